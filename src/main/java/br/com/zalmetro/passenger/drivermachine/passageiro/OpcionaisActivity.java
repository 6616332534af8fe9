package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.OpcionaisAdapter;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

// Activity para exibir os filtros opcionais ao cliente
// Cada filtro vai ser adicionado como um item selecionável, quando a lista já vai ser carregada com os filtros que estavam marcados previamente
// Além disso, existe também a possibilidade do usuário acrescentar uma observação como texto

public class OpcionaisActivity extends BaseFragmentActivity {

    private OpcionaisAdapter adapter;
    private EstimativasCategoriasObj.FiltroSolicitacao[] filtrosSolicitacao;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opcionais);
        ManagerUtil.setStatusBarTransparente(this, false);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        TextView layModalTitle = findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.opcionais);

        TextView txtObservacaoDescricao = findViewById(R.id.txtObservacaoDescricao);
        txtObservacaoDescricao.setText(Util.getStringSubstituida(this, R.string.descricaoObservacao));

        // A null filter array means the client setup could not supply filters. The warning closes
        // the screen on dismiss, and the return keeps the adapter and setup objects unset.
        filtrosSolicitacao = ClienteSetupObj.carregar(this).getFiltros_solicitacao();
        if (filtrosSolicitacao == null) {
            // Houve uma falha na obtencao de filtros

            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erroObterFiltros), false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }

        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, filtrosSolicitacao);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        RecyclerView recyclerFiltros = findViewById(R.id.recyclerFiltros);
        // Instancia a lista de filtros (Opcionais) ao cliente
        if (!Util.ehVazio(filtrosSolicitacao)) {
            ArrayList<OpcionaisAdapter.OpcionalView> listaOpcionais = new ArrayList<>();
            for (int i = 0; i < filtrosSolicitacao.length; i++) {
                final EstimativasCategoriasObj.FiltroSolicitacao filtro = filtrosSolicitacao[i];
                // The position is captured so each click toggles the adapter item at the same
                // index as its filter. The adapter field is read at click time, after it has been
                // assigned below.
                final int index = i;
                // Each item starts checked or unchecked from the value saved for that filter's
                // identifier.
                listaOpcionais.add(new OpcionaisAdapter.OpcionalView(filtro.getLabel(), filtrosSetupObj.getValue(filtro.getStringIdentifier()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.alternarSelecaoItem(index);
                    }
                }));
            }
            adapter = new OpcionaisAdapter(this, listaOpcionais);
            recyclerFiltros.setAdapter(adapter);
        } else {
            // With no filters the list is hidden and the adapter stays null. That is why the Done
            // handler checks both before reading selections.
            recyclerFiltros.setVisibility(View.GONE);
        }

        final EditText edtObservacao = findViewById(R.id.edtObservacao);
        if (!Util.ehVazio(novaSetupObj.getObservacao())) {
            // Caso haja alguma observação no objeto de nova solicitação, exibe o texto
            edtObservacao.setText(novaSetupObj.getObservacao());
        }

        Button btnPronto = findViewById(R.id.btnPronto);
        StyleUtil.corrigirContrasteTextoButton(this, btnPronto);
        btnPronto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ao clicar no botão pronto, vai ser salvo localmente o valor do filtro selecionado
                // Vai verificar se existe algum filtro setado

                if (!Util.ehVazio(filtrosSolicitacao) && adapter != null) {
                    // Obtém o array com as seleções dos filtros de solicitação
                    Boolean[] switches = adapter.getCheckArray();

                    // The check array is indexed like filtrosSolicitacao because the adapter items
                    // were built from it in the same order. Both arrays must keep that one-to-one
                    // order.
                    for (int i = 0; i < filtrosSolicitacao.length; i++) {
                        // Salva para cada filtro o valor selecionado pelo cliente
                        String filtroAtual = filtrosSolicitacao[i].getStringIdentifier();
                        filtrosSetupObj.setValue(filtroAtual, switches[i]);
                    }
                }


                // Checa se foi inserido alguma observação
                String observacao = edtObservacao.getText().toString().trim();
                // Text that is empty or only whitespace after trimming clears the observation to
                // null instead of storing a blank string.
                if (!Util.ehVazio(observacao)) {
                    // Caso tenha sido inserida uma observação, atualiza e salva no setupObj
                    novaSetupObj.setObservacao(observacao);
                } else {
                    novaSetupObj.setObservacao(null);
                }

                // No result is returned. The choices are handed back only through the setup
                // objects updated above.
                finish();
            }
        });
    }
}
