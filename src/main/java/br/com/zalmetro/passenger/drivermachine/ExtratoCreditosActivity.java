/*
 * Shows the passenger's credit wallet: the balance cached in ClienteSetupObj appears at once, then
 * the statement is fetched page by page through ObterExtratoCreditosService and appended to the
 * ExtratoAdapter list. A page is requested in onCreate and again whenever the list is scrolled to
 * its end and settles. The scroll listener and the service callback share three fields: carregando
 * blocks overlapping requests, fimExtrato stops paging after a short page, and posicaoPartida is
 * the offset for the next page. Each successful reply also refreshes and saves the cached balance.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ExtratoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.ObterExtratoCreditosService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Extrato da carteira de créditos do passageiro (saldo e movimentações).
 */
public class ExtratoCreditosActivity extends BaseFragmentActivity {

    /**
     * When true, only the back button's icon becomes a close icon; the button still calls
     * onBackPressed.
     */
    public static final String INTENT_ABERTA_FROM_PAGAMENTOS = "INTENT_ABERTA_FROM_PAGAMENTOS";

    private ClienteSetupObj clienteObj;
    private ObterExtratoCreditosService service;
    private ExtratoAdapter adapter;

    private TextView txtSaldo, txtSiglaMoeda, txtMensagem;
    private RecyclerView recyclerExtrato;
    private ProgressBar pbCarregandoExtrato;
    private View clErro;

    /**
     * Count of statement items received so far, sent as the next page's start offset.
     */
    private int posicaoPartida = 0;
    /**
     * True while a request is pending, so scrolls to the bottom in the meantime do nothing.
     */
    private boolean carregando = false;
    private boolean fimExtrato = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato_creditos);
        ManagerUtil.setStatusBarTransparente(this, false);

        clienteObj = ClienteSetupObj.carregar(this);

        TextView layModalTitle = findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.carteira);

        ImageButton layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        layVoltarModalBtn.setOnClickListener(v -> onBackPressed());
        if (getIntent().getBooleanExtra(INTENT_ABERTA_FROM_PAGAMENTOS, false)) {
            layVoltarModalBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_modal_close_button));
        }

        txtSaldo = findViewById(R.id.txtSaldo);
        txtSiglaMoeda = findViewById(R.id.txtSiglaMoeda);
        txtMensagem = findViewById(R.id.txtMensagem);
        pbCarregandoExtrato = findViewById(R.id.pbCarregandoExtrato);
        clErro = findViewById(R.id.clErro);

        txtSiglaMoeda.setText(clienteObj.getSiglaMoeda());
        exibirSaldo(clienteObj.getSaldoCreditos());

        recyclerExtrato = findViewById(R.id.recyclerExtrato);
        recyclerExtrato.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ExtratoAdapter(this, new ArrayList<>());
        recyclerExtrato.setAdapter(adapter);
        recyclerExtrato.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // chegou no final da lista
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs only when nothing more lies below and scrolling has stopped; extra
                    // calls are dropped by the guards in carregarExtrato.
                    carregarExtrato();
                }
            }
        });

        carregarExtrato();
    }

    private void carregarExtrato() {
        if (carregando || fimExtrato) {
            return;
        }
        carregando = true;
        pbCarregandoExtrato.setVisibility(View.VISIBLE);

        // A new service is created for each request and kept in the field so onPause can hide its
        // progress.
        service = new ObterExtratoCreditosService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the reply is checked, so a failed page can be asked for
                        // again by the next scroll to the end.
                        carregando = false;
                        pbCarregandoExtrato.setVisibility(View.GONE);

                        ObterExtratoCreditoObj obj = (ObterExtratoCreditoObj) resposta;
                        // On failure fimExtrato and posicaoPartida stay unchanged, so the same
                        // page is requested again later.
                        if (obj == null || !obj.isSuccess() || obj.getResponse() == null) {
                            clErro.setVisibility(View.VISIBLE);
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(ExtratoCreditosActivity.this, msgErro);
                            }
                            return;
                        }

                        clErro.setVisibility(View.GONE);
                        exibirSaldo(obj.getResponse().getSaldo());
                        // Saving the balance lets the next opening of the screen show it before
                        // its own request finishes.
                        clienteObj.setSaldoCreditos(obj.getResponse().getSaldo());
                        clienteObj.salvar(ExtratoCreditosActivity.this);

                        ObterExtratoCreditoObj.ExtratoItem[] itens = obj.getResponse().getExtrato();
                        // A page shorter than QTD_ITENS_EXTRATO_PADRAO, or an empty one, ends
                        // paging; if the total is an exact multiple of the page size, one extra
                        // request comes back empty and then sets the flag.
                        if (Util.ehVazio(itens) || itens.length < ObterExtratoCreditoObj.QTD_ITENS_EXTRATO_PADRAO) {
                            fimExtrato = true;
                        }
                        if (!Util.ehVazio(itens)) {
                            // For example, with 20 rows shown and 12 arriving, inicio is 20, row
                            // 19 is rebound, rows 20 to 31 are inserted and posicaoPartida grows
                            // by 12.
                            int inicio = adapter.getExtratoList().size();
                            adapter.getExtratoList().addAll(Arrays.asList(itens));
                            posicaoPartida += itens.length;
                            if (inicio > 0) {
                                adapter.notifyItemChanged(inicio - 1);
                            }
                            adapter.notifyItemRangeInserted(inicio, itens.length);
                        }

                        // The empty-state text shows only when no row has been loaded at all, not
                        // when a later page is empty.
                        txtMensagem.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });

        ObterExtratoCreditoObj obj = new ObterExtratoCreditoObj();
        obj.setQtd(ObterExtratoCreditoObj.QTD_ITENS_EXTRATO_PADRAO);
        obj.setPosicaoPartida(posicaoPartida);
        service.enviar(obj);
    }

    private void exibirSaldo(Float saldo) {
        // Two decimals in the device locale: 12.5 shows as 12,50 under a Portuguese locale and as
        // 12.50 under US English, and null shows as zero.
        txtSaldo.setText(String.format(Locale.getDefault(), "%.2f", saldo != null ? saldo : 0.0F));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) {
            service.hideProgress();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
