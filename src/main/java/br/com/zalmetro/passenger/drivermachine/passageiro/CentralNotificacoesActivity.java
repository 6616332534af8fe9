/*
 * Shows the user's notification history in a list fetched through HistoricoNotificacoesService.
 * onResume reloads the client setup and starts a fetch whenever the list has no adapter yet. The
 * callback, posted to the handler, shows an error panel, an empty-state text or the list. After a
 * non-empty result, it records the newest notification's id as both the last seen and the latest.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoNotificacoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import java.io.Serializable;

public class CentralNotificacoesActivity extends BaseFragmentActivity {

    private RecyclerView recyclerNotificacoes;

    private TextView txtNenhumaNotificacao;

    private HistoricoNotificacoesService service;

    private ClienteSetupObj cliObj;

    private ConstraintLayout clErro;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_central_notificacoes);
        ManagerUtil.setStatusBarTransparente(this, false);
        TextView layModalTitle = findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.notificacoes);
        View layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        // The modal's back arrow goes through the normal back handling.
        layVoltarModalBtn.setOnClickListener(view -> onBackPressed());
        recyclerNotificacoes = findViewById(R.id.recyclerNotificacoes);
        txtNenhumaNotificacao = findViewById(R.id.txtNenhumaNotificacao);
        clErro = findViewById(R.id.clErro);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the id read by the adapter comes from the currently stored
        // setup.
        cliObj = ClienteSetupObj.carregar(this);
        // An adapter is set only after a successful non-empty fetch, so empty or failed results
        // are fetched again on the next resume.
        if(recyclerNotificacoes.getAdapter() == null) {
            carregarNotificacoes();
        }
    }

    private void carregarNotificacoes(){
        service = new HistoricoNotificacoesService(this, new ICallback() {
            @Override
            public void callback(String s, Serializable serializable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and an isSuccess of false both fall through to the error
                        // panel at the end.
                        if(serializable != null) {
                            HistoricoNotificacoesObj historicoNotificacoesObj = (HistoricoNotificacoesObj) serializable;
                            if(historicoNotificacoesObj.isSuccess()){
                                clErro.setVisibility(View.GONE);
                                if(historicoNotificacoesObj.getResponse() == null || historicoNotificacoesObj.getResponse().getNotificacoes() == null || historicoNotificacoesObj.getResponse().getNotificacoes().length == 0){
                                    txtNenhumaNotificacao.setVisibility(View.VISIBLE);
                                    recyclerNotificacoes.setVisibility(View.GONE);
                                    return;
                                }
                                txtNenhumaNotificacao.setVisibility(View.GONE);
                                recyclerNotificacoes.setVisibility(View.VISIBLE);
                                // The adapter receives the previously seen id before it is
                                // overwritten below. Element 0's id is then stored as both the
                                // last seen and the latest; the list is known to be non-empty
                                // here.
                                HistoricoNotificacoesAdapter adapter = new HistoricoNotificacoesAdapter(CentralNotificacoesActivity.this, historicoNotificacoesObj.getResponse().getNotificacoes(), cliObj.getIdUltimaNotificacaoVisualizada());
                                recyclerNotificacoes.setAdapter(adapter);
                                cliObj.salvarIdUltimaNotificacaoVisualizada(CentralNotificacoesActivity.this, historicoNotificacoesObj.getResponse().getNotificacoes()[0].getId());
                                cliObj.salvarIdUltimaNotificacao(CentralNotificacoesActivity.this, historicoNotificacoesObj.getResponse().getNotificacoes()[0].getId());
                                return;
                            }
                        }
                        clErro.setVisibility(View.VISIBLE);
                        recyclerNotificacoes.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The request is sent with no payload.
        service.enviar(null);
    }
}
