package br.com.calnovan.mapa;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Toque num elemento da janela de informação de um marcador: troca o fundo enquanto pressionado e,
 * ao soltar dentro do elemento, chama onClickConfirmed e redesenha a janela.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    /** Tempo em que o fundo pressionado continua visível depois de soltar. */
    private static final long TEMPO_FIM_PRESSAO_MS = 150;

    private final View view;
    private final Drawable bgDrawablePressed;
    private final Drawable bgDrawableNormal;
    private final Handler handler = new Handler();

    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawablePressed, Drawable bgDrawableNormal) {
        this.view = view;
        this.bgDrawablePressed = bgDrawablePressed;
        this.bgDrawableNormal = bgDrawableNormal;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                // Pequeno atraso para o usuário ver o fundo pressionado
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, TEMPO_FIM_PRESSAO_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // O toque saiu do elemento
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            trocarFundo(bgDrawablePressed);
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            trocarFundo(bgDrawableNormal);
            if (marker != null) {
                // Redesenha a janela de informação com o fundo atualizado
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    private void trocarFundo(Drawable fundo) {
        if (fundo != null) {
            view.setBackground(fundo);
        }
    }

    /**
     * Chamado quando o toque no elemento foi confirmado como clique.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
