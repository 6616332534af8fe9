/*
 * Edits the on/off values of the request filters listed in the saved client setup, storing them
 * through FiltrosSolicitacaoSetupObj. FiltrosAdapter supplies the list rows and a Boolean check
 * array. Saving copies check i into the setup under the string identifier of filter i, then closes
 * the screen. A null filter array shows a warning sheet that finishes the activity when dismissed.
 * An empty array hides the list and the save button and shows the empty view instead.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.FiltrosAdapter;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class FiltrosActivity extends BaseFragmentActivity {

    private ClienteSetupObj clienteObj;
    private FiltrosAdapter adapter;
    private FiltrosSolicitacaoSetupObj filtrosSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtros_dialog);
        inicializarView();
    }

    private void inicializarView() {
        clienteObj = ClienteSetupObj.carregar(this);
        // The current filter values are loaded against the same filter array the adapter later
        // receives. This array is not null-checked at this point.
        filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(this,clienteObj.getFiltros_solicitacao());

        ListView listFiltros = (ListView) findViewById(R.id.listFiltros);
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(this.getResources().getString(R.string.filtroLabel));

        Button btnCancelar = (Button) findViewById(R.id.btnBackHeader);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        Button btnSalvar = (Button) findViewById(R.id.btnSalvarFiltros);

        StyleUtil.drawThemeColoredButton(this,btnSalvar);

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check array and the filter array are matched by index, so the adapter must
                // keep the order of the array it was given. For example, check 0 is stored under
                // the identifier of filter 0.
                Boolean[] array = adapter.getCheckArray();
                EstimativasCategoriasObj.FiltroSolicitacao[] filtrosArray = clienteObj.getFiltros_solicitacao();

                for (int i = 0; i < filtrosArray.length; i++){
                    String chave = filtrosArray[i].getStringIdentifier();
                    filtrosSetup.setValue(chave, array[i]);
                }
                // Nothing is returned to the caller; the saved values exist only in filtrosSetup.
                back();
            }
        });

        EstimativasCategoriasObj.FiltroSolicitacao[] filtrosSolicitacaoArray = clienteObj.getFiltros_solicitacao();

        if (filtrosSolicitacaoArray == null){
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erroObterFiltros), false,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        } else {
            // The Bold and NextHeavy fonts are only applied when the array is non-null, which is
            // also the only case where the adapter exists.
            adapter = new FiltrosAdapter(this, filtrosSolicitacaoArray);
            listFiltros.setAdapter(adapter);
            btnSalvar.setTypeface(Util.getCustomFontBold(this));
            TextView emptyView = (TextView)findViewById(R.id.empty_view);
            emptyView.setTypeface(Util.getCustomFontNextHeavy(this));

            // Zero rows means nothing can be saved, so the save button is hidden along with the
            // list.
            if(adapter.getCount() == 0){
                listFiltros.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                btnSalvar.setVisibility(View.GONE);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key-down is consumed and tracked. Repeats from a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unlike the key-down handler, this falls through to super even after back() has run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            back();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes with a fade-out and sets no result. Both the header button and the back key end up
     * here.
     */
    public void back(){
        finish();
        overridePendingTransition(R.anim.anim_no_slide,
                R.anim.anim_fade_out);
    }
}
