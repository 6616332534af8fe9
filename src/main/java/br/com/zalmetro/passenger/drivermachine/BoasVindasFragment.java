/*
 * Welcome dialog fragment that shows the app name and logo over the theme's primary colour, with a
 * start button that moves a LoginActivity host on to its login screen. onViewCreated binds the
 * views, picks black or white text by contrast with the primary colour, wires the button, and then
 * fills in the name and logo through atualizarView.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;

public class BoasVindasFragment extends DialogFragment {
    private ConstraintLayout clComecar;
    private Context ctx;
    private ImageView imgCentral;
    private TextView txtBemVindo, txtMensagemBoasVindas, txtNomeCentral;

    public BoasVindasFragment() {
    }

    public static BoasVindasFragment newInstance() {
        BoasVindasFragment f = new BoasVindasFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boas_vindas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clComecar = view.findViewById(R.id.layComecar);
        imgCentral = view.findViewById(R.id.imgCentral);
        txtNomeCentral = view.findViewById(R.id.txtNomeCentral);
        txtBemVindo = view.findViewById(R.id.txtBemVindo);
        txtMensagemBoasVindas = view.findViewById(R.id.txtMensagemBoasVindas);

        ctx = getContext();
        // Without an attached context, the text colours, click handler and logo are not set, and
        // the inflated layout stays as it is.
        if (ctx == null) {
            return;
        }

        @ColorInt int corPrimary = StyleUtil.getThemeColorPrimary(ctx);
        // The contrast ratio runs from 1, for identical colours, to 21. A primary colour close to
        // white, below 1.75, would make white text hard to read, so black is used instead; pure
        // white, for example, gives 1.0 and gets black text.
        double contraste = ColorUtils.calculateContrast(corPrimary, Color.WHITE);
        if (contraste < 1.75) {
            txtNomeCentral.setTextColor(Color.BLACK);
            txtBemVindo.setTextColor(Color.BLACK);
            txtMensagemBoasVindas.setTextColor(Color.BLACK);
        } else {
            txtNomeCentral.setTextColor(Color.WHITE);
            txtBemVindo.setTextColor(Color.WHITE);
            txtMensagemBoasVindas.setTextColor(Color.WHITE);
        }

        clComecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In any other host activity, the button does nothing.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).avancarTelaLogin();
                }
            }
        });

        atualizarView();
    }

    public void atualizarView() {
        super.onResume();

        txtNomeCentral.setText(R.string.app_name);

        Bitmap myBitmap;
        // The logo is looked up by name at runtime, and getIdentifier returns 0 when the name is
        // missing, so a build without an ic_logo drawable falls back to the launcher icon.
        int id = getResources().getIdentifier("ic_logo", "drawable", ctx.getPackageName());
        if (id > 0) {
            myBitmap = BitmapFactory.decodeResource(getResources(), id);
            imgCentral.setImageBitmap(myBitmap);
        } else {
            myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            imgCentral.setImageBitmap(myBitmap);
        }
    }
}
