// Stand-in for petrov.kristiyan's ColorPicker (petrov.kristiyan.colorpicker.ColorPicker): a list of colour swatches in an Android AlertDialog.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    /**
     * Stays empty until setColors is called, so show() would list nothing, where the library falls
     * back to its own default palette.
     */
    private int[] colors = new int[0];
    private String title;
    private boolean roundColorButton;
    private OnChooseColorListener onChooseColorListener;
    private int selecionada = -1;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setColors(int... colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean roundColorButton) {
        this.roundColorButton = roundColorButton;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.onChooseColorListener = listener;
        return this;
    }

    public void show() {
        // Builds a single-choice text list, one tinted glyph plus hex code per colour, instead of
        // the library's grid of colour buttons.
        CharSequence[] itens = new CharSequence[colors.length];
        for (int i = 0; i < colors.length; i++) {
            SpannableString item = new SpannableString((roundColorButton ? "\u25CF" : "\u25A0") + "  " + String.format("#%06X", colors[i] & 0xFFFFFF));
            item.setSpan(new ForegroundColorSpan(colors[i]), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itens[i] = item;
        }
        selecionada = -1;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(itens, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selecionada = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onChooseColorListener != null)
                            onChooseColorListener.onChooseColor(selecionada, selecionada >= 0 ? colors[selecionada] : 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onChooseColorListener != null)
                            onChooseColorListener.onCancel();
                    }
                })
                .show();
    }
}
