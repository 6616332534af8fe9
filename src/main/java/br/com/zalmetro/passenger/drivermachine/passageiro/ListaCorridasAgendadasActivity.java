/*
 * Shows the passenger's scheduled rides and lets each one be cancelled. Every onResume starts a
 * new list and sends a fresh request through one reused CorridasAgendadasService. Its callback is
 * posted to the main-thread handler, copies the rides into the list and calls preencherTela, which
 * inflates one row per ride into the container. Each row's cancel link opens a confirmation dialog
 * whose callback calls eliminarAgendamento; that sends an ExcluirAgendamentoService request and
 * hides the row on success. Both requests identify the user by the stored client id and FCM token,
 * and a one-shot global layout listener moves the header title clear of the back button.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirAgendamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj.CorridaAgendadaJson;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.CorridasAgendadasService;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirAgendamentoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class ListaCorridasAgendadasActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Created on the first onResume and reused for every later fetch; its callback reads this
     * activity's lista field when it runs, so it fills whichever list the latest fetch created.
     */
    private CorridasAgendadasService service;
    /**
     * Replaced by a new service on each cancellation; kept in a field so onPause can hide its
     * progress indicator.
     */
    private ExcluirAgendamentoService serviceExclusao;
    /**
     * Rides of the latest fetch; a new empty list is assigned at the start of every fetch, and it
     * is cleared again before a successful response is copied in.
     */
    private ArrayList<CorridaAgendadaJson> lista;
    private LayoutInflater mInflater;
    private Handler handler;
    private TextView txtHeader;
    private TextView txtMensagem;
    private ClienteSetupObj cliSetupObj;
    private RelativeLayout relativeLayout;
    private Button btnBackHeader;

    /**
     * Set after the first global layout pass so the header adjustment runs only once.
     */
    private boolean hitted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_corridas_agendadas);
        // Created in onCreate on the main thread, so runnables posted to it from service callbacks
        // run on the UI thread.
        handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inicializarView();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Either service can still be null if the screen pauses before any fetch or cancellation
        // has been made, hence the checks.
        if(service != null){
            service.hideProgress();
        }
        if(serviceExclusao != null){
            serviceExclusao.hideProgress();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Fetching here rather than in onCreate reloads the rides each time the screen returns to
        // the foreground.
        buscarCorridasAgendadas();
    }


    private void inicializarView(){

        txtHeader = ((TextView) findViewById(R.id.txtHeader));
        txtHeader.setText(R.string.corridasAgendadas);

        btnBackHeader = ((Button) findViewById(R.id.btnBackHeader));
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the fade animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        // The activity itself is the listener; see onGlobalLayout.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    private void buscarCorridasAgendadas(){

        // A new list per fetch; rows already on screen keep their own ride objects and do not
        // depend on this list.
        lista = new ArrayList<CorridaAgendadaJson>();

        // The service and its callback are built once; later calls only send a new request on the
        // existing service.
        if (service == null) {
            service = new CorridasAgendadasService(this, new ICallback() {

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // Posting to the handler runs the list update and any message dialog on the
                    // thread that created the handler, the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null response, or one whose isSuccess is false, falls through to
                            // the error message, shown only when msgErro is not empty;
                            // preencherTela is not called, so the rows drawn earlier stay on
                            // screen.
                            if (resposta != null) {
                                ListaCorridasAgendadasObj obj = (ListaCorridasAgendadasObj) resposta;
                                // Cleared before copying so the list holds only this response's
                                // rides.
                                lista.clear();
                                if(obj.isSuccess()){
                                    for (CorridaAgendadaJson json : obj.getResponse().getProgramadas()) {
                                        lista.add(json);
                                    }
                                    preencherTela();
                                    return;
                                }
                            }
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
                            }
                        }
                    });
                }
            });
        }

        // Client id and FCM token are read from stored settings on every fetch, so each request
        // uses their current values.
        FcmConfigObj fcmConfig = FcmConfigObj.carregar(this);
        ClienteSetupObj cliente = ClienteSetupObj.carregar(this);

        ListaCorridasAgendadasObj requisicao = new ListaCorridasAgendadasObj();
        requisicao.setCliente_id(cliente.getClienteID());
        requisicao.setUser_id(fcmConfig.getToken());
        service.enviar(requisicao);
    }



    private void preencherTela(){

        // Looked up here and kept in a field because eliminarAgendamento later shows it when the
        // last ride is removed.
        txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));

        ViewGroup layAgendamentos = (ViewGroup) findViewById(R.id.layAgendamentos);
        // Rows from a previous fetch are removed first, so a refresh from onResume does not
        // duplicate them.
        layAgendamentos.removeAllViews();

        // With no rides, only the empty message is shown.
        if(!verificarExistenciaItens()){
            txtMensagem.setVisibility(View.VISIBLE);
            return;
        }
        txtMensagem.setVisibility(View.GONE);
        for(CorridaAgendadaJson corrida : lista){
            // Rides without a date get no row, although they still count toward
            // verificarExistenciaItens above.
            if(Util.ehVazio(corrida.getData())){
                continue;
            }
            // Inflated with the container as parent but attachToRoot false, so the row gets layout
            // params for that container and addView attaches it.
            View linha = mInflater.inflate(R.layout.corrida_agendada_row, layAgendamentos, false);
            linha = alimentarView(corrida, linha);
            layAgendamentos.addView(linha);
        }
    }



    /**
     * Fills one inflated row from a ride and returns the same view; each optional section is
     * hidden together with its label and divider when the ride has no value for it.
     */
    private View alimentarView(final CorridaAgendadaJson corrida, final View linha){

        final Typeface ctf = Util.getCustomFontMedium(this);

        // Date and time are joined with one space before formatting; the same joined string is
        // reused in the cancel confirmation.
        final String dataCompleta = corrida.getData() + " " + corrida.getHora();

        final String data = Util.getDataFormatada(dataCompleta);

        ((TextView) linha.findViewById(R.id.txtData)).setText(data);
        ((TextView) linha.findViewById(R.id.txtEnderecoOrigem)).setText(corrida.getEndereco_partida());

        RelativeLayout layParada = (RelativeLayout) linha.findViewById(R.id.layParada);
        TextView txtLabelParada = (TextView) linha.findViewById(R.id.txtLabelParada);
        TextView txtEnderecoParada = (TextView) linha.findViewById(R.id.txtEnderecoParada);
        View dividerParadas = linha.findViewById(R.id.dividerParadas);

        int qtdParadas = corrida.getQtdParadas();

        // Zero stops hides the whole stop section; one stop uses the singular string and more use
        // the plural, each filled with the count, e.g. 3 stops fills qtd_paradas with 3.
        if(qtdParadas == 0){
            txtLabelParada.setVisibility(View.GONE);
            txtEnderecoParada.setVisibility(View.GONE);
            layParada.setVisibility(View.GONE);
            dividerParadas.setVisibility(View.GONE);
        }
        else if(qtdParadas == 1){
            txtEnderecoParada.setText(getString(R.string.qtd_parada, corrida.getQtdParadas()));
        }
        else{
            txtEnderecoParada.setText(getString(R.string.qtd_paradas, corrida.getQtdParadas()));
        }

        RelativeLayout layDestino = (RelativeLayout) linha.findViewById(R.id.layDestino);
        TextView txtLabelDestino = (TextView)linha.findViewById(R.id.txtLabelDestino);
        TextView txtEnderecoDestino = (TextView) linha.findViewById(R.id.txtEnderecoDestino);
        View dividerDestino = linha.findViewById(R.id.dividerDestino);
        if (Util.ehVazio(corrida.getEnderecoDesejado())) {
            txtLabelDestino.setVisibility(View.GONE);
            txtEnderecoDestino.setVisibility(View.GONE);
            dividerDestino.setVisibility(View.GONE);
            layDestino.setVisibility(View.GONE);
        } else {
            txtEnderecoDestino.setText(corrida.getEnderecoDesejado());
        }

        TextView txtLabelValEst = (TextView) linha.findViewById(R.id.txtLabelValEst);
        TextView txtValEst = (TextView) linha.findViewById(R.id.txtValEst);
        View dividerValEstimativa = linha.findViewById(R.id.dividerValEstimativa);
        // Reloaded for every row, and stored in the field, to get the currency code for the
        // estimate.
        cliSetupObj = ClienteSetupObj.carregar(this);
        // A null estimate hides the value section; otherwise its toString is formatted with the
        // client's currency code.
        if(corrida.getEstimativaValor() != null){
            String valor = Util.getCurrencyValue(corrida.getEstimativaValor().toString(), cliSetupObj.getSiglaMoeda(), false);
            txtValEst.setText(valor);
        }else{
            txtLabelValEst.setVisibility(View.GONE);
            txtValEst.setVisibility(View.GONE);
            dividerValEstimativa.setVisibility(View.GONE);
        }


        TextView txtLabelTipoPag = (TextView) linha.findViewById(R.id.txtLabelTipoPag);
        TextView txtTipoPag = (TextView) linha.findViewById(R.id.txtTipoPag);
        View dividerTipoPagamento = linha.findViewById(R.id.dividerTipoPagamento);
        if(Util.ehVazio(corrida.getTipoPagamento())){
            txtLabelTipoPag.setVisibility(View.GONE);
            txtTipoPag.setVisibility(View.GONE);
            dividerTipoPagamento.setVisibility(View.GONE);
        }else{
            // The raw payment type code is turned into a display name through TipoPagamentoEnum.
            txtTipoPag.setText(TipoPagamentoEnum.getNomeForTipoPag(this, corrida.getTipoPagamento()));
        }

        TextView txtLabelCateg = (TextView) linha.findViewById(R.id.txtLabelCateg);
        TextView txtCateg = (TextView) linha.findViewById(R.id.txtCateg);
        View dividerCategoria = linha.findViewById(R.id.dividerCategoria);
        if(Util.ehVazio(corrida.getCategoriaNome())){
            txtLabelCateg.setVisibility(View.GONE);
            txtCateg.setVisibility(View.GONE);
            dividerCategoria.setVisibility(View.GONE);
        }else{
            txtCateg.setText(corrida.getCategoriaNome());
        }

        TextView txtLabelObs = (TextView) linha.findViewById(R.id.txtLabelObs);
        TextView txtObs = (TextView) linha.findViewById(R.id.txtObs);
        View divider = linha.findViewById(R.id.divider);
        if(Util.ehVazio(corrida.getObservacao())){
            txtObs.setVisibility(View.GONE);
            txtLabelObs.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }else{
            txtObs.setText(corrida.getObservacao());
        }


        final TextView txtCancelar = (TextView) linha.findViewById(R.id.txtCancelar);
        // Uses the medium custom font with the style taken from the bold custom font.
        txtCancelar.setTypeface(ctf, Util.getCustomFontBold(this).getStyle());
        StyleUtil.corrigirContrasteTexto(this, txtCancelar);
        txtCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmation text, a blank line, then this ride's origin address and formatted
                // date and time.
                String msg = getString(R.string.confirmarCancelamentoAgendamento) + "\n\n"
                        + corrida.getEndereco_partida() + "\n" + Util.getDataFormatada(dataCompleta);
                Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msg, true, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // The row view is passed along so the success handler hides exactly this
                        // row.
                        eliminarAgendamento(corrida, linha);
                    }
                }, null);

            }
        });

        return linha;
    }


    private void eliminarAgendamento(final CorridaAgendadaJson agendamento, final View linha){

        // A fresh service per cancellation, so each callback keeps its own ride and row.
        serviceExclusao = new ExcluirAgendamentoService(this, new ICallback() {

            @Override
            public void callback(String msgErro, Serializable resposta) {
                // When isSuccess is false, msgErro is shown only if not empty and the row stays
                // visible; a null response shows msgErro the same way.
                if (resposta != null) {
                    ExcluirAgendamentoObj obj = (ExcluirAgendamentoObj) resposta;
                    if(!obj.isSuccess()){
                        if(!Util.ehVazio(msgErro)){
                            Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
                        }
                        return;
                    }
                    // The row is hidden, not removed; removeAllViews in the next preencherTela
                    // discards it.
                    linha.setVisibility(View.GONE);
                    lista.remove(lista.size()-1);
                    // When no entries remain, the empty message that preencherTela looked up is
                    // shown.
                    if(!verificarExistenciaItens()){
                        txtMensagem.setVisibility(View.VISIBLE);
                    }
                }else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
                }
            }
        });


        ClienteSetupObj cliente = ClienteSetupObj.carregar(linha.getContext());
        FcmConfigObj fcmConfig = FcmConfigObj.carregar(linha.getContext());

        ExcluirAgendamentoObj requisicao = new ExcluirAgendamentoObj();
        // The ride's id selects the booking to delete; client id and FCM token identify the user
        // as in the fetch.
        requisicao.setId(agendamento.getId());
        requisicao.setCliente_id(cliente.getClienteID());
        requisicao.setUser_id(fcmConfig.getToken());
        serviceExclusao.enviar(requisicao);
    }



    /**
     * True when the list exists and holds at least one ride; a null list counts as empty.
     */
    private boolean verificarExistenciaItens(){

        if(lista != null && lista.size() >= 1){
            return true;
        }
        return false;
    }


    // Moves the title to the right of the back button when they overlap.
    @Override
    public void onGlobalLayout() {
        // The listener stays registered, so later layout passes, including the one triggered by
        // setLayoutParams below, return here at once.
        if (hitted) return;

        // Both positions come from getLeft, relative to each view's parent; e.g. a title starting
        // at 40 and a button at 0 with width 56 gives 40 < 56, so the title is moved.
        int inicioTxtTitulo = txtHeader.getLeft();
        int fimBotao = btnBackHeader.getLeft() + btnBackHeader.getWidth();

        if (inicioTxtTitulo < fimBotao) {
            // The new params replace the old ones entirely: the title sits right of the back
            // button, centred vertically, with a 10-pixel left margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.btnBackHeader);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = 10;
            txtHeader.setLayoutParams(params);
        }

        // Set even when no change was needed, so the check never repeats.
        hitted = true;
    }
}
