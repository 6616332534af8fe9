/*
 * Shows a location-permission prompt with allow and deny buttons and reports the choice to the
 * host as true or false through a callback. The host registers that callback with the setter. Taps
 * made before it is set are ignored, and the buttons are not wired when the fragment has no
 * context.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;

public class PermissaoLocalizacaoFragment extends Fragment {
    /**
     * Set by the host; it may stay null, which every click handler checks.
     */
    private ISimpleCallback<Boolean> onOpcaoSelecionada;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissao_localizacao, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context the view stays unwired, so neither button reports anything.
        if (getContext() == null) return;

        Button btnPermitir = view.findViewById(R.id.btnPermitir);
        Button btnNegar = view.findViewById(R.id.btnNegar);

        // Only the allow button gets the contrast adjustment.
        StyleUtil.corrigirContrasteTextoButton(getContext(), btnPermitir);

        btnPermitir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (onOpcaoSelecionada != null) onOpcaoSelecionada.callback(true);
            }
        });

        btnNegar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (onOpcaoSelecionada != null) onOpcaoSelecionada.callback(false);
            }
        });
    }

    /**
     * It can be called before or after the view exists, because the handlers read the field when
     * they are clicked.
     */
    public void setOnOpcaoSelecionadaCallback(ISimpleCallback<Boolean> callback) {
        this.onOpcaoSelecionada = callback;
    }
}
