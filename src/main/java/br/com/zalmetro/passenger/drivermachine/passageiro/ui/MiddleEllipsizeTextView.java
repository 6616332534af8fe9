/*
 * Shortens multi-line text that runs past the visible lines by cutting characters from the middle
 * and inserting an ellipsis. After each measure pass it counts the characters laid out on the
 * visible lines. If the full text is longer, it replaces the text with a trimmed version built so
 * that the kept characters plus the three dots match that count.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

/**
 * Adiciona reticencias ao meio do texto quando ele nao cabe nas linhas visiveis
 */
public class MiddleEllipsizeTextView extends AppCompatTextView {
    private final String RETICENCIAS = "...";
    private final int RETICENCIAS_LENGTH = RETICENCIAS.length();

    public MiddleEllipsizeTextView(Context context) {
        super(context);
    }

    public MiddleEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Single-line text is left alone; only views allowing more than one line are trimmed.
        if (getMaxLines() > 1) {
            int l = getText().length();
            int vislen = getVisibleLength();
            if (l > vislen) {
                // Room is reserved for the three dots so the result is about as long as the
                // visible length.
                setText(smartTrim(getText().toString(), vislen - RETICENCIAS_LENGTH));
            }
        }
    }

    private String smartTrim(String text, int vislen) {
        if (text==null) return null;
        // A budget below 1 leaves the text unchanged, which happens when fewer than four
        // characters are visible.
        if (vislen<1) return text;
        if (text.length()<=vislen) return text;
        if (vislen==1) return text.charAt(0) + RETICENCIAS;
        // Example: length 10 and vislen 6 give ini 5, sobrou 4 and tirar 2, so characters 0 to 2
        // and 7 to 9 are kept around the dots.
        int ini = (int) Math.ceil(text.length()/2f);
        int sobrou = text.length() - vislen;
        int tirar = (int) Math.ceil(sobrou/2f);

        return (
                text.substring(0, ini - tirar) +
                        RETICENCIAS +
                        text.substring(ini + sobrou - tirar)
        );
    }

    private int getVisibleLength() {
        int regionStart = getLayout().getLineStart(0);
        // The visible lines are the lesser of the laid-out lines and the max-lines limit.
        int maxLines = (getLineCount() < getMaxLines()) ? getLineCount() : getMaxLines();

        // getLineEnd pode falhar; nesse caso registra o contexto e usa o texto inteiro
        int regionEnd;
        try {
            regionEnd = getLayout().getLineEnd(maxLines - 1);
        } catch (Exception e) {
            CrashUtil.logException(new Exception("Falha ao obter LineEnd: " + e));
            CrashUtil.log("MaxLines: " + getMaxLines());
            CrashUtil.log("LineCount: " + getLineCount());
            CrashUtil.log("Texto: " + getText().toString());
            // Returning the full length makes onMeasure see no overflow, so the text stays as it
            // is.
            return getText().toString().length();
        }

        return getText().toString().substring(regionStart, regionEnd).length();
    }
}
