/*
 * Runs the coupons screen. It lists the customer's coupons from a service when the coupon wall is
 * enabled, redeems a typed code, shows one coupon's details, and stores the chosen coupon in the
 * persisted payment setup. onCreate binds views and loads three persisted setup objects, then
 * opens either the entry panel or the list. onResume reloads the list. The entry, list and detail
 * panels are switched by visibility in the callbacks and in onBackPressed, which works as back
 * navigation inside the screen. After a coupon is used or redeemed, intent extras and the wall
 * flag decide which screen opens next.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ResgatarCupomObj.ResgatarCupomJson;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ListarCuponsObj.CupomObj;
import br.com.zalmetro.passenger.drivermachine.servico.ResgatarCupomService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CuponsActivity extends BaseFragmentActivity {

    /**
     * Boolean extra. When true, the screen opens straight on the entry panel, and back press
     * leaves the activity instead of returning to the list.
     */
    public static final String EXTRA_SOMENTE_ADICIONAR_CUPOM = "EXTRA_SOMENTE_ADICIONAR_CUPOM";
    /**
     * Boolean extra. When set and the address-selection extra is not, using a coupon from the list
     * opens the categories screen instead of finishing.
     */
    public static final String EXTRA_FROM_TELA_PAGAMENTOS = "EXTRA_FROM_TELA_PAGAMENTOS";
    /**
     * Boolean extra. When true, using a listed coupon skips the payment-type check, clears the
     * stored addresses and opens SelecaoEnderecosActivity with a coupon alert flag.
     */
    public static final String EXTRA_PROXIMA_TELA_SELECAO_ENDERECOS = "EXTRA_PROXIMA_TELA_SELECAO_ENDERECOS";

    /**
     * Created on the first redeem and reused afterwards, so its callback is built only once.
     */
    private ResgatarCupomService resgatarCupomService;
    private TextView txtError, txtTitulo;
    private EditText edtCupom;
    /**
     * Persisted payment setup loaded in onCreate. The automatic first-trip coupon and any coupon
     * the user picks are written into it and saved.
     */
    private FormaPagamentoSetupObj pagamentoObj;
    /**
     * Supplies the token sent as the user id when a code is redeemed.
     */
    private FcmConfigObj configObj;
    /**
     * Its coupon wall flag decides whether the list is requested at all. It also stores the banner
     * count and supplies the currency code for amounts.
     */
    private ClienteSetupObj clienteObj;
    private ConstraintLayout clTelaInserirCupom, clListaCupons, clAdicionarCupom;
    private LinearLayout laySemCupons, layErro;
    private ScrollView scrollListaCupons;
    private RecyclerView recyclerCupons;
    private ConstraintLayout layDetalhesCupom;
    private LinearLayout layCodigo;
    private TextView txtCodigo;
    private TextView txtDesconto;
    private LinearLayout layValorMaximo;
    private TextView txtValorMaximo;
    private LinearLayout layValidade;
    private TextView txtValidade;
    private TextView txtLimiteUso;
    private LinearLayout layMetodosPagamento;
    private TextView txtMetodosPagamento;
    /**
     * Holds the last list from the service, replaced by its sorted copy. The adapter callbacks
     * look coupons up by id in this field, so a reload changes what they search.
     */
    private CupomObj[] listaCupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManagerUtil.setStatusBarTransparente(this, false);

        setContentView(R.layout.activity_cupons);

        txtTitulo = findViewById(R.id.layModalTitle);
        txtTitulo.setText(R.string.cupons);

        // Routes the header back arrow through onBackPressed, so the in-screen panel navigation
        // applies to it too.
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        txtError = findViewById(R.id.txtError);
        edtCupom = findViewById(R.id.edtCupom);

        clTelaInserirCupom = findViewById(R.id.clTelaInserirCupom);
        clListaCupons = findViewById(R.id.clListaCupons);
        clAdicionarCupom = findViewById(R.id.clAdicionarCupom);

        StyleUtil.corrigirContrasteTexto(this, findViewById(R.id.txtInserirCupom));

        laySemCupons = findViewById(R.id.laySemCupons);
        layErro = findViewById(R.id.layErro);
        scrollListaCupons = findViewById(R.id.scrollListaCupons);
        recyclerCupons = findViewById(R.id.recyclerCupons);

        layDetalhesCupom = findViewById(R.id.layDetalhesCupom);
        layCodigo = findViewById(R.id.layCodigo);
        txtCodigo = findViewById(R.id.txtCodigo);
        txtDesconto = findViewById(R.id.txtDesconto);
        layValorMaximo = findViewById(R.id.layValorMaximo);
        txtValorMaximo = findViewById(R.id.txtValorMaximo);
        layValidade = findViewById(R.id.layValidade);
        txtValidade = findViewById(R.id.txtValidade);
        txtLimiteUso = findViewById(R.id.txtLimiteUso);
        layMetodosPagamento = findViewById(R.id.layMetodosPagamento);
        txtMetodosPagamento = findViewById(R.id.txtMetodosPagamento);

        Button btnAdicionar = findViewById(R.id.btnAdicionarCupom);
        StyleUtil.corrigirContrasteTextoButton(this, btnAdicionar);
        btnAdicionar.setOnClickListener(view -> {
            // A blank entry shows an inline error and sends no request.
            if ( edtCupom.getText() == null || Util.ehVazio(edtCupom.getText().toString()) ){
                txtError.setVisibility(View.VISIBLE);
                txtError.setText(getString(R.string.campo_nao_pode_ser_vazio));

                return;
            }

            resgatarCupom(edtCupom.getText().toString());
        });
        // Losing focus hides the keyboard; gaining focus clears any error being shown.
        edtCupom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    Util.hideKeyboard(view);
                } else {
                    txtError.setVisibility(View.GONE);
                }
            }
        });
        // Any edit hides the error, so a message about the previous text does not linger.
        edtCupom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // The add tile swaps the list panel for the entry panel; onBackPressed swaps them back.
        clAdicionarCupom.setOnClickListener(view -> {
            clTelaInserirCupom.setVisibility(View.VISIBLE);
            clListaCupons.setVisibility(View.GONE);
        });

        // Loaded before the branch below, because listarCupons and every callback read these
        // objects.
        pagamentoObj = FormaPagamentoSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);

        // The entry-only extra takes priority over the wall flag. If neither applies, no panel is
        // changed and no list request is made here.
        if (getIntent().getBooleanExtra(EXTRA_SOMENTE_ADICIONAR_CUPOM, false)){
            clTelaInserirCupom.setVisibility(View.VISIBLE);
            clListaCupons.setVisibility(View.GONE);
        } else if ( clienteObj.isExibirMuralCupons() ){
            listarCupons();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recarrega a lista para estar atualizada
        if ( clienteObj.isExibirMuralCupons() ){
            listarCupons();
        }
    }

    /**
     * Sends the client id, plus latitude and longitude when a current location is known. The
     * callback has three outcomes: a null response or null payload shows the error layout; an
     * empty list shows the empty state; otherwise it counts coupons, may save a first-trip coupon,
     * sorts the list and attaches the adapter.
     */
    private void listarCupons() {
        ListarCuponsService service = new ListarCuponsService(this, new ICallback() {
            @Override
            public void callback(String json, Serializable response) {
                if ( response != null ){
                    ListarCuponsObj retorno = (ListarCuponsObj) response;
                    if ( retorno.getResponse() != null ){
                        listaCupons = retorno.getResponse().getCupons();

                        // In this branch, the banner count is reset to 0 only for a zero-length
                        // array; a null list leaves the saved count unchanged.
                        if ( Util.ehVazio(listaCupons) ){
                            laySemCupons.setVisibility(View.VISIBLE);
                            scrollListaCupons.setVisibility(View.GONE);

                            if ( listaCupons != null && listaCupons.length == 0 ){
                                clienteObj.salvarQtdCuponsBanner(CuponsActivity.this, 0);
                            }

                            return;
                        }

                        // Read once before the loop and not refreshed inside it. If no coupon was
                        // set yet and there are several first-trip coupons, each one is saved in
                        // turn, so the last one in server order ends up stored.
                        ResgatarCupomJson cupom = pagamentoObj.getCupom();
                        int qtdCupons = 0;

                        // Lógica para definir primeira viagem
                        for (CupomObj cupomObj : listaCupons) {
                            // The banner counts only non-expired coupons. For example, three
                            // coupons with one expired save a count of 2.
                            if ( !cupomObj.isExpirado() ){
                                qtdCupons++;
                            }

                            /*
                            Só salva o cupom de primeira viagem no objeto do pagamento se:
                                * Não estiver marcado para sobrescrever o cupom automático.
                                * E ainda não houver um cupom definido.
                            */
                            if ( !pagamentoObj.isSobrescreverCupomAutomatico()
                                    && cupomObj.isPrimeiraViagem()
                                    && ( cupom == null || Util.ehVazio(cupom.getCupomDescontoId()) ) ){
                                salvarCupomNoPagObj(cupomObj);
                            }
                        }

                        clienteObj.salvarQtdCuponsBanner(CuponsActivity.this, qtdCupons);

                        scrollListaCupons.setVisibility(View.VISIBLE);
                        laySemCupons.setVisibility(View.GONE);
                        layErro.setVisibility(View.GONE);

                        // Sorting happens after counting. The adapter gets the sorted array, and
                        // the field now points to it.
                        listaCupons = ordenarCupons(listaCupons);

                        CuponsAdapter adapter = new CuponsAdapter(CuponsActivity.this, listaCupons, new ISimpleCallback<String>() {
                            @Override
                            public void callback(String id) {
                                // Abre tela de detalhe
                                for (CupomObj cupom : listaCupons) {
                                    if (cupom.getId().equals(id)){
                                        layDetalhesCupom.setVisibility(View.VISIBLE);
                                        clTelaInserirCupom.setVisibility(View.GONE);
                                        clListaCupons.setVisibility(View.GONE);
                                        popularDetalhesCupom(cupom);
                                        break;
                                    }
                                }
                            }
                        }, new ISimpleCallback<String>() {
                            @Override
                            public void callback(String id) {
                                // Usar cupom selecionado
                                for (CupomObj cupom : listaCupons) {
                                    if (cupom.getId().equals(id)){
                                        // Verifica lógica dos tipos de pagamento
                                        if ( !cupom.possuiTipoPagamento(pagamentoObj.getTipoPagamento()) && !getIntent().getBooleanExtra(EXTRA_PROXIMA_TELA_SELECAO_ENDERECOS, false) ){
                                            StringBuilder tipos = new StringBuilder();
                                            for (TipoPagamentoObj tipo : cupom.getTiposPagamento()) {
                                                tipos.append("<br>").append("- ").append(tipo.getNome());
                                            }

                                            ModalBottomSheet.show(CuponsActivity.this, getString(R.string.aviso), String.format(getString(R.string.cupomLimitadoPagamento), tipos));

                                            return;
                                        }

                                        salvarCupomNoPagObj(cupom);

                                        break;
                                    }
                                }

                                // Runs even when no coupon matched the id, in which case nothing
                                // was saved. Navigation priority is address selection first, then
                                // the payment screen, otherwise the activity finishes.
                                if ( getIntent().getBooleanExtra(EXTRA_PROXIMA_TELA_SELECAO_ENDERECOS, false) ){
                                    limparEnderecos();

                                    Intent it = new Intent(CuponsActivity.this, SelecaoEnderecosActivity.class);
                                    it.putExtra("EXTRA_EXIBIR_ALERTA_CUPOM", true);
                                    startActivity(it);
                                } else if ( getIntent().getBooleanExtra(EXTRA_FROM_TELA_PAGAMENTOS, false) ){
                                    abrirTelaCategorias();
                                } else {
                                    finish();
                                }
                            }
                        });

                        recyclerCupons.setAdapter(adapter);

                        return;
                    }
                }

                // Reached when the response or its payload is null. Hides the list and shows the
                // error layout.
                layErro.setVisibility(View.VISIBLE);
                scrollListaCupons.setVisibility(View.GONE);
            }
        });

        ListarCuponsObj obj = new ListarCuponsObj();
        obj.setClienteId(clienteObj.getClienteID());

        // Location is optional; without it, latitude and longitude stay unset on the request.
        Location location = LocationGooglePlayRetriever.getInstance(this).getCurrentLocation();
        if ( location != null ) {
            obj.setLat(location.getLatitude());
            obj.setLng(location.getLongitude());
        }

        service.enviar(obj);
    }

    /**
     * Boolean.compare puts false before true, so valid coupons come first. Collections.sort is
     * stable, so server order is kept within each group. For example, [expired A, valid B, expired
     * C, valid D] becomes [B, D, A, C].
     */
    private CupomObj[] ordenarCupons(CupomObj[] cupons) {
        List<CupomObj> list = new ArrayList<>(Arrays.asList(cupons));

        Collections.sort(list, new Comparator<CupomObj>() {
            @Override
            public int compare(CupomObj obj1, CupomObj obj2) {
                boolean p1 = obj1.isExpirado();
                boolean p2 = obj2.isExpirado();

                return Boolean.compare(p1, p2);
            }
        });

        return list.toArray(new CupomObj[0]);
    }

    /** Salva cupom automático ou selecionado no objeto de pagamento */
    private void salvarCupomNoPagObj(CupomObj cupom) {
        // The automatic flag mirrors the first-trip flag. The payment types are copied so later
        // type checks can read them. The setup is saved at once, replacing any coupon set before.
        ResgatarCupomJson resgatarCupomObj = new ResgatarCupomJson();
        resgatarCupomObj.setCodigo(cupom.getCodigo());
        resgatarCupomObj.setAutomatico(cupom.isPrimeiraViagem());
        resgatarCupomObj.setCupomDescontoId(cupom.getId());
        resgatarCupomObj.setTipos_pagamento(cupom.getTiposPagamento());
        pagamentoObj.setCupom(resgatarCupomObj);
        pagamentoObj.salvar(this);
    }

    /**
     * First-trip coupons hide the code, validity and payment-method rows and show only the
     * first-ride usage text. Other coupons fill each of those rows.
     */
    private void popularDetalhesCupom(CupomObj cupom) {
        if ( cupom.isPrimeiraViagem() ){
            layCodigo.setVisibility(View.GONE);
            layValidade.setVisibility(View.GONE);
            layMetodosPagamento.setVisibility(View.GONE);
            txtLimiteUso.setText(R.string.apenas_primeira_corrida);
        } else {
            layCodigo.setVisibility(View.VISIBLE);
            txtCodigo.setText(cupom.getCodigo());

            // Validade
            if ( cupom.getValidade() != null ){
                layValidade.setVisibility(View.VISIBLE);
                txtValidade.setText(Util.getDataFormatadaSemHoras(cupom.getValidade()));
            } else {
                layValidade.setVisibility(View.GONE);
            }

            // Qtd de uso, ou se for sem repetição
            if ( cupom.getQtdUsosCupom() == 1 || cupom.isUsoUnico() ){
                txtLimiteUso.setText(R.string.apenas_uma_vez);
            } else if ( cupom.getLimiteUsoIndividual() <= 0 ) {
                txtLimiteUso.setText(R.string.sem_limite);
            } else {
                if ( cupom.getQtdUsosCupom() <= 0 ){
                    txtLimiteUso.setText(getString(R.string.n_usos, cupom.getLimiteUsoIndividual()));
                } else {
                    txtLimiteUso.setText(String.format("%d/%d", cupom.getQtdUsosCupom(), cupom.getLimiteUsoIndividual()));
                }
            }

            // Tipos de pagamento
            layMetodosPagamento.setVisibility(View.VISIBLE);
            // Joins the accepted payment type names with commas, for example "A, B". An empty type
            // list leaves the text blank.
            StringBuilder tipos = new StringBuilder();
            for (TipoPagamentoObj tipoPagamento : cupom.getTiposPagamento()) {
                if ( tipos.length() > 0 ){
                    tipos.append(", ");
                }
                tipos.append(tipoPagamento.getNome());
            }
            txtMetodosPagamento.setText(tipos);
        }

        // A percentage takes priority over a fixed value. With no minimum fraction digits, 10.0
        // shows as "10%", while 12.5 keeps its fraction in the device locale's format.
        if ( cupom.getPercDesconto() > 0 ){
            NumberFormat formatter = DecimalFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(0);
            String str = formatter.format(cupom.getPercDesconto()) + "%";
            txtDesconto.setText(str);

            // The maximum-value row appears only for percentage coupons with a positive cap;
            // fixed-value coupons always hide it.
            if ( cupom.getValorMaximo() > 0 ){
                layValorMaximo.setVisibility(View.VISIBLE);
                txtValorMaximo.setText(Util.formatarMoeda(cupom.getValorMaximo(), clienteObj.getSiglaMoeda()));
            } else {
                layValorMaximo.setVisibility(View.GONE);
            }
        } else if ( cupom.getValorDesconto() > 0){
            txtDesconto.setText(Util.formatarMoeda(cupom.getValorDesconto(), clienteObj.getSiglaMoeda()));
            layValorMaximo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if ( clienteObj.isExibirMuralCupons()
                && clTelaInserirCupom.getVisibility() == View.VISIBLE
                && !getIntent().getBooleanExtra(EXTRA_SOMENTE_ADICIONAR_CUPOM, false) ){
            edtCupom.setText("");

            clTelaInserirCupom.setVisibility(View.GONE);
            clListaCupons.setVisibility(View.VISIBLE);
        } else if ( layDetalhesCupom.getVisibility() == View.VISIBLE ){
            layDetalhesCupom.setVisibility(View.GONE);

            clTelaInserirCupom.setVisibility(View.GONE);
            clListaCupons.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the typed code with the config token. The callback first hides the error, then handles
     * success, a failed result, or a null response.
     */
    private void resgatarCupom(String cupom) {
        if ( resgatarCupomService == null ){
            resgatarCupomService = new ResgatarCupomService(this, new ICallback() {
                @Override
                public void callback(String json, Serializable response) {
                    txtError.setVisibility(View.GONE);

                    if (response != null) {
                        ResgatarCupomObj retorno = (ResgatarCupomObj) response;
                        if ( retorno.isSuccess() && retorno.getResponse() != null ){
                            ResgatarCupomJson obj = retorno.getResponse();

                            // With the wall off, a coupon that does not accept the current payment
                            // type shows an error listing the allowed types, one per line, and
                            // nothing is saved.
                            if ( !clienteObj.isExibirMuralCupons() && !obj.possuiTipoPagamento(pagamentoObj.getTipoPagamento()) ){
                                StringBuilder tipos = new StringBuilder();
                                for (TipoPagamentoObj tipoPagamento : obj.getTipos_pagamento()) {
                                    if ( tipos.length() > 0 ){
                                        tipos.append("\n");
                                    }
                                    tipos.append("- ").append(tipoPagamento.getNome());
                                }

                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(String.format(getString(R.string.cupomLimitadoPagamento), tipos));
                            } else {
                                edtCupom.setText("");

                                // With the wall on, a successful redeem returns to the list and
                                // reloads it from the service. With the wall off, the redeemed
                                // coupon goes straight into the payment setup and the categories
                                // screen opens.
                                if ( clienteObj.isExibirMuralCupons() ){
                                    clTelaInserirCupom.setVisibility(View.GONE);
                                    clListaCupons.setVisibility(View.VISIBLE);

                                    listarCupons();
                                } else {
                                    pagamentoObj.setCupom(obj);
                                    pagamentoObj.salvar(CuponsActivity.this);

                                    abrirTelaCategorias();
                                }
                            }
                        } else {
                            txtError.setVisibility(View.VISIBLE);
                            // A non-empty json text from the callback is shown as the error
                            // message; otherwise a generic redeem error is shown.
                            if ( !Util.ehVazio(json) ){
                                txtError.setText(json);
                            } else {
                                txtError.setText(getString(R.string.erroResgatarCupom));
                            }
                        }
                    } else {
                        // A null response shows the generic server error notice instead of the
                        // inline error.
                        Util.showMessageAviso(CuponsActivity.this, R.string.internet_error_500);
                    }
                }
            });
        }

        ResgatarCupomObj obj = new ResgatarCupomObj();
        obj.setUser_id(configObj.getToken());
        obj.setCodigoCupom(cupom);

        resgatarCupomService.enviar(obj);
    }

    private void abrirTelaCategorias() {
        Intent it = new Intent(this, EstimativasCategoriasActivity.class);
        // CLEAR_TOP removes any activities above an existing categories instance in the task, so
        // the user does not stack a second copy on top of this screen.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    /**
     * Erases the destination and resets the stored request. The current origin instance is marked
     * as the origin again and set after limpar, so the saved request keeps it.
     */
    private void limparEnderecos() {
        EnderecoObj enderecoDestino = EnderecoObj.getInstanceDestino();
        enderecoDestino.apagar();

        EnderecoObj enderecoOrigem = EnderecoObj.getInstanceOrigem();

        NovaSolicitacaoSetupObj solicitacao = NovaSolicitacaoSetupObj.carregar(this);
        solicitacao.limpar(this);

        enderecoOrigem.setTipoEnderecoOrigem();
        solicitacao.setEnderecoOrigem(enderecoOrigem);

        solicitacao.salvar(this);
    }

}
