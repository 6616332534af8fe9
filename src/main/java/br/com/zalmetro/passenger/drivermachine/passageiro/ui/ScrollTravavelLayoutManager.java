/*
 * Linear layout manager whose horizontal and vertical scrolling can each be switched off at
 * runtime; both axes start enabled.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Permite travar a rolagem da lista em cada eixo
 */
public class ScrollTravavelLayoutManager extends LinearLayoutManager {

    private boolean scrollAtivoX = true;
    private boolean scrollAtivoY = true;

    public ScrollTravavelLayoutManager(Context context) {
        super(context);
    }

    public void setScrollAtivoX(boolean scrollAtivoX){
        this.scrollAtivoX = scrollAtivoX;
    }

    public void setScrollAtivoY(boolean scrollAtivoY){
        this.scrollAtivoY = scrollAtivoY;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag can only disable scrolling: the result is also false whenever the orientation
        // itself does not scroll on this axis.
        return scrollAtivoY && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollAtivoX && super.canScrollHorizontally();
    }
}
