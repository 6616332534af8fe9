// Stand-in for SingleDateAndTimePicker (com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog): Android's DatePickerDialog followed by its TimePickerDialog.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private Listener listener;
    private String title;
    private Date defaultDate;
    private Date minDate;
    private boolean displayHours = true;
    private boolean displayMinutes = true;

    private Dialog dialogAtual;
    private boolean exibindo;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.title = builder.title;
        this.defaultDate = builder.defaultDate;
        this.minDate = builder.minDate;
        this.displayHours = builder.displayHours;
        this.displayMinutes = builder.displayMinutes;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDefaultDate(Date defaultDate) {
        this.defaultDate = defaultDate;
    }

    public boolean isDisplaying() {
        return exibindo;
    }

    /**
     * Shows Android's date dialog and then its time dialog instead of the library's single wheel
     * picker. The user confirms twice, and cancelling at either step leaves the listener uncalled.
     */
    public void display() {
        exibindo = true;
        final Calendar calendario = Calendar.getInstance();
        if (defaultDate != null)
            calendario.setTime(defaultDate);

        DatePickerDialog dialogData = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int ano, int mes, int dia) {
                calendario.set(ano, mes, dia);
                if (displayHours)
                    escolherHora(calendario);
                else
                    selecionar(calendario);
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
        if (minDate != null)
            dialogData.getDatePicker().setMinDate(minDate.getTime());
        if (title != null)
            dialogData.setTitle(title);
        mostrar(dialogData);
    }

    private void escolherHora(final Calendar calendario) {
        TimePickerDialog dialogHora = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hora, int minuto) {
                calendario.set(Calendar.HOUR_OF_DAY, hora);
                // Android's time dialog still shows its minute spinner when displayMinutes is
                // false, whereas the library hides its minute wheel. Here the chosen minute is
                // simply dropped to 0.
                calendario.set(Calendar.MINUTE, displayMinutes ? minuto : 0);
                selecionar(calendario);
            }
        }, calendario.get(Calendar.HOUR_OF_DAY), calendario.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
        if (title != null)
            dialogHora.setTitle(title);
        mostrar(dialogHora);
    }

    private void mostrar(Dialog dialog) {
        dialogAtual = dialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                exibindo = false;
                dialogAtual = null;
            }
        });
        dialog.show();
    }

    private void selecionar(Calendar calendario) {
        exibindo = false;
        dialogAtual = null;
        calendario.set(Calendar.SECOND, 0);
        calendario.set(Calendar.MILLISECOND, 0);
        Date data = calendario.getTime();
        // A roda do componente original nao deixa escolher antes da data minima
        if (minDate != null && data.before(minDate))
            data = minDate;
        if (listener != null)
            listener.onDateSelected(data);
    }

    public void close() {
        if (dialogAtual != null)
            dialogAtual.dismiss();
        dialogAtual = null;
        exibindo = false;
    }

    public static class Builder {
        private final Context context;
        private Listener listener;
        private String title;
        private Date defaultDate;
        private Date minDate;
        private boolean displayHours = true;
        private boolean displayMinutes = true;

        public Builder(Context context) {
            this.context = context;
        }

        // Aparencia da roda do componente original: os dialogos do Android mantem o tema do app
        public Builder bottomSheet() {
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder mainColor(int mainColor) {
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            return this;
        }

        public Builder bottomSheetHeight(int bottomSheetHeight) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            this.displayHours = displayHours;
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            this.displayMinutes = displayMinutes;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public SingleDateAndTimePickerDialog build() {
            return new SingleDateAndTimePickerDialog(this);
        }
    }
}
