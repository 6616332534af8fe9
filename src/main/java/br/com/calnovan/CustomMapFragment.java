/*
 * Lays a transparent full-size layer over the map view built by SupportMapFragment, so every touch
 * on the map passes through it first. On finger down and finger up, the inner wrapper calls the
 * listener stored by setOnTouchListener. It then hands the event on unchanged. A listener has to
 * be set before the map gets touched, because the wrapper calls it directly.
 */
package br.com.calnovan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        final View layout = super.onCreateView(inflater, parent, savedInstanceState);

        // Camada transparente sobre o mapa para capturar os toques
        if (getActivity() != null) {
            final TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            // The view from super is cast to ViewGroup so the layer can be added as its last
            // child, which draws it on top with MATCH_PARENT size.
            if (layout != null) {
                ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return layout;

    }

    public void setOnTouchListener(final OnTouchListener listener) {
        this.mListener = listener;
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only down and up reach the listener; moves and other actions pass through silently.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // Returning the parent's result leaves the map's own gestures working, because the
            // layer only observes.
            return super.dispatchTouchEvent(event);
        }
    }

    public interface OnTouchListener {
        void onTouch();
    }
}
