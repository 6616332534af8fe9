/*
 * Hosts DetalhesCorridaFragment in the container view. On first launch it creates the fragment and
 * commits it. After recreation, the FragmentManager has already restored the fragment, so it is
 * only looked up. The header back button finishes the activity with a fade.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

public class DetalhesCorridaActivity extends BaseFragmentActivity {

    DetalhesCorridaFragment detalhesCorridaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_corrida_activity);

        // A null bundle means a first creation. Adding the fragment again on recreation would
        // stack a second copy over the restored one.
        if (savedInstanceState == null) {
            detalhesCorridaFragment = DetalhesCorridaFragment.newInstance();
            // commitNow applies the transaction synchronously, so the fragment is attached before
            // onCreate continues.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, detalhesCorridaFragment)
                    .commitNow();
        } else {
            try {
                // If the lookup or cast fails, the exception is logged and the field stays null.
                detalhesCorridaFragment = (DetalhesCorridaFragment ) getSupportFragmentManager().findFragmentById(R.id.container);
            } catch (Exception e){
                CrashUtil.logException(e);
            }

        }

        ((TextView)findViewById(R.id.txtHeader)).setText(R.string.detalhes);
        ((Button)findViewById(R.id.btnBackHeader)).setOnClickListener(v -> {
            finish();
            // This call must come right after finish() to replace the default exit animation with
            // the fade.
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        });
    }

}
