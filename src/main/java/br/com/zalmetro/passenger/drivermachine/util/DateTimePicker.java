/*
 * Dialog fragment for picking a future date and time for a scheduled ride. The fragment-wide
 * calendar seeds the date and time pickers when the view is created and receives the confirmed
 * value, so callers can preset it through getCalendar before showing the dialog. Confirm calls the
 * callback with (null, calendar) and cancel calls it with (null, null). When no callback is set,
 * either button just dismisses the dialog; when one is set, the fragment does not dismiss itself.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import java.util.Calendar;

/**
 * Seleção de data e hora de uma corrida agendada.
 */
public class DateTimePicker {

    public static class DateTimePickerFragment extends DialogFragment {

        private ICallback callback;
        /**
         * Starts at the moment the fragment is constructed. It is changed in place, never
         * replaced, so a reference taken from getCalendar sees the confirmed value afterwards.
         */
        private final Calendar calendar = Calendar.getInstance();

        private DatePicker datePicker;
        private TimePicker timePicker;

        public void setCallback(ICallback callback) {
            this.callback = callback;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_date_time_picker, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            datePicker = view.findViewById(R.id.datePickerAgendamento);
            timePicker = view.findViewById(R.id.timePickerAgendamento);
            Button btnConfirmar = view.findViewById(R.id.btnConfirmarAgendamento);
            Button btnCancelar = view.findViewById(R.id.btnCancelarAgendamento);
            ((TextView) view.findViewById(R.id.txtTituloAgendamento)).setText(R.string.data_hora_agendamento);
            btnConfirmar.setText(R.string.ok);
            btnCancelar.setText(R.string.cancelar);

            // Datas passadas não podem ser escolhidas
            Calendar agora = Calendar.getInstance();
            // The minimum is one second before now and limits only the day. Earlier hours of today
            // can still be chosen in the pickers, so confirmar rejects those.
            datePicker.setMinDate(agora.getTimeInMillis() - 1000);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            btnConfirmar.setOnClickListener(v -> confirmar());
            // Cancel reports two nulls, which lets the callback tell it apart from a confirmation.
            btnCancelar.setOnClickListener(v -> {
                if (callback != null) {
                    callback.callback(null, null);
                } else {
                    dismiss();
                }
            });
        }

        private void confirmar() {
            // Seconds and milliseconds are zeroed. Example: picking 14:30 today when the clock
            // reads 14:30:20 gives 14:30:00.000, which is not after now. The warning is shown and
            // the dialog stays open.
            Calendar escolhido = Calendar.getInstance();
            escolhido.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            escolhido.set(Calendar.MILLISECOND, 0);

            if (escolhido.getTimeInMillis() <= System.currentTimeMillis()) {
                Util.showMessageAviso(getContext(), R.string.dataAgendamentoInvalida);
                return;
            }

            // The shared calendar is copied only after validation, so a rejected choice leaves the
            // previous value untouched.
            calendar.setTimeInMillis(escolhido.getTimeInMillis());
            if (callback != null) {
                callback.callback(null, calendar);
            } else {
                dismiss();
            }
        }
    }
}
