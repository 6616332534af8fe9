/*
 * Lists the passenger's driver ratings under month headers and opens a detail screen for the
 * tapped one. Every resume sends a new request through ListarAvaliacoesService with the client id
 * and FCM token. The callback is posted to the main thread through the Handler; it copies the
 * returned items into lista and rebuilds the rows with preencherTela. Each row is tagged with its
 * position in lista, and the shared click listener uses that tag to pick the item it passes to
 * MinhasAvaliacoesDetalheActivity. A one-time layout check moves the header title to the right of
 * the back button when the two overlap.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.ListarAvaliacoesService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MinhasAvaliacoesActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Items from the latest successful response. Row tags index into this list, so rows stay valid
     * only while it holds the items they were built from.
     */
    private ArrayList<ListaAvaliacoesObj.AvaliacaoJson> lista;
    /**
     * Created in onCreate on the main thread, so runnables posted from the service callback run
     * there and can touch views.
     */
    private Handler handler;
    private LayoutInflater mInflater;
    private TextView txtHeader;
    private Button btnBackHeader;
    private RelativeLayout relativeLayout;
    /**
     * Set after the first onGlobalLayout pass, so the overlap check runs once even though the
     * listener stays registered.
     */
    private boolean hitted = false;
    private ListarAvaliacoesService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhas_avaliacoes);

        handler = new Handler();

        mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inicializarView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // service is null until the first onResume. A request still in flight may be showing a
        // progress indicator, which this hides.
        if (service != null) {
            service.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the detail screen reloads the ratings.
        buscarAvaliacoes();
    }

    private void inicializarView() {
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.minhasavaliacoes);

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        // The listener fires on every layout pass; hitted limits the work to the first one.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void buscarAvaliacoes() {
        lista = new ArrayList<>();

        service = new ListarAvaliacoesService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response falls through to the error message. A response without
                        // success also falls through, after lista has been cleared, and the screen
                        // is not rebuilt.
                        if (resposta != null) {
                            ListaAvaliacoesObj listaAvaliacoes = (ListaAvaliacoesObj) resposta;

                            lista.clear();

                            if (listaAvaliacoes.isSuccess()) {
                                for (ListaAvaliacoesObj.AvaliacaoJson a : listaAvaliacoes.getResponse()) {
                                    lista.add(a);
                                }

                                preencherTela();
                                return;
                            }
                        }

                        // Nothing is shown when the service gives no error text.
                        if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(MinhasAvaliacoesActivity.this, msgErro);
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
        ListaAvaliacoesObj requestObj = new ListaAvaliacoesObj();
        requestObj.setCliente_id(clienteObj.getClienteID());
        requestObj.setUser_id(fcmConfigObj.getToken());
        service.enviar(requestObj);
    }

    private void preencherTela() {
        TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        ViewGroup layAvaliacoes = (ViewGroup) findViewById(R.id.layAvaliacoes);

        // Clearing first keeps repeated resumes from stacking duplicate rows. An empty list leaves
        // only the empty-state message visible.
        layAvaliacoes.removeAllViews();

        if (lista == null || lista.size() < 1) {
            txtMensagem.setVisibility(View.VISIBLE);
            return;
        }

        txtMensagem.setVisibility(View.GONE);

        // index follows the position in lista, not the count of added views, so it still advances
        // for skipped entries. If the second item has no date, the third row gets tag 2 and a tap
        // maps to lista.get(2).
        int index = 0;
        String mesAnoAnterior = "";

        for (ListaAvaliacoesObj.AvaliacaoJson obj : lista) {
            if (Util.ehVazio(obj.getData_hora_avaliacao())) {
                index++;
                continue;
            }

            // The first seven characters of the rating timestamp are the month key. A header is
            // added whenever the key differs from the previous dated entry's key, so entries share
            // one header only when they are adjacent in lista.
            if (!mesAnoAnterior.equals(obj.getData_hora_avaliacao().substring(0, 7)) ) {

                mesAnoAnterior = obj.getData_hora_avaliacao().substring(0, 7);
                mostrarMesAno(mesAnoAnterior, layAvaliacoes);
            }

            View viewRow = mInflater.inflate(R.layout.minhas_avaliacoes_row, layAvaliacoes, false);

            viewRow.setTag(index);
            viewRow.setOnClickListener(clickListenerAvaliacao);
            View completeView = alimentarView(obj, viewRow);
            layAvaliacoes.addView(completeView);

            index++;
        }
    }

    private void mostrarMesAno(String mesAnoAnterior, ViewGroup layAvaliacoes) {
        // Inflated with attachToRoot false so the row takes layAvaliacoes' layout params; it is
        // then added explicitly.
        View mesAnoRow = mInflater.inflate(R.layout.mes_ano_row, layAvaliacoes, false);
        TextView txtLabelMesAnoObj = (TextView) mesAnoRow.findViewById(R.id.txtLabelMesAno);
        txtLabelMesAnoObj.setTypeface(Util.getCustomFontNextHeavy(this));

        txtLabelMesAnoObj.setText(Util.formataMesAno(mesAnoAnterior));
        layAvaliacoes.addView(mesAnoRow);
    }

    private View alimentarView(ListaAvaliacoesObj.AvaliacaoJson obj, View viewRow) {
        TextView txtNomeTaxista = (TextView) viewRow.findViewById(R.id.txtNomeTaxista);
        txtNomeTaxista.setTypeface(Util.getCustomFontMedium(this));
        txtNomeTaxista.setText(obj.getTaxista().getNome());

        ImageView imgCoracao1 = (ImageView) viewRow.findViewById(R.id.imgCoracao1);
        ImageView imgCoracao2 = (ImageView) viewRow.findViewById(R.id.imgCoracao2);
        ImageView imgCoracao3 = (ImageView) viewRow.findViewById(R.id.imgCoracao3);
        ImageView imgCoracao4 = (ImageView) viewRow.findViewById(R.id.imgCoracao4);
        ImageView imgCoracao5 = (ImageView) viewRow.findViewById(R.id.imgCoracao5);

        ImageView[] imgCoracoes = new ImageView[]{imgCoracao1, imgCoracao2, imgCoracao3, imgCoracao4, imgCoracao5};

        // Stays 0 when the rating is missing or not a number, so all five hearts are drawn empty.
        double nota = 0;

        try {
            nota = Double.parseDouble(obj.getAvaliacao());

        } catch (Exception e) {}

        // Hearts before the floor are full, the one that holds a fractional part is half, and the
        // rest are empty. For 3.5, indices 0–2 are full, index 3 is half because 3 − 3.5 < 0, and
        // index 4 is empty because 4 − 3.5 = 0.5. For 4.0 the fifth is empty because 4 − 4 = 0.
        int notaInteira = (int) Math.floor(nota);

        for (int i = 0; i < imgCoracoes.length; i++) {
            if (i < notaInteira) {
                imgCoracoes[i].setImageResource(R.drawable.ic_favorite_full);
                continue;
            }

            if (i - nota < 0) {
                imgCoracoes[i].setImageResource(R.drawable.ic_favorite_half);
                continue;
            }

            imgCoracoes[i].setImageResource(R.drawable.ic_favorite);
        }

        return viewRow;
    }

    //
    // Listener para verificar se existe parte do texto do titulo sendo exibido por baixo do botão na esquerda.
    // Isso acontece em telas de baixa resolução
    //
    @Override
    public void onGlobalLayout() {

        if (hitted) {
            return;
        }

        // This is the right edge of the back button in parent coordinates; a header that starts
        // left of it is drawn underneath the button.
        int check = btnBackHeader.getLeft() + btnBackHeader.getWidth();
        if (txtHeader.getLeft() < check) {
            // Replaces the header's placement with one anchored to the right of the back button,
            // vertically centred, with a 10-pixel left margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.btnBackHeader);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = 10;
            txtHeader.setLayoutParams(params);
        }

        hitted = true;
    }

    private View.OnClickListener clickListenerAvaliacao = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent detalheActIntent = new Intent(MinhasAvaliacoesActivity.this, MinhasAvaliacoesDetalheActivity.class);
            // The tag holds the row's index in lista as an Integer, set in preencherTela.
            detalheActIntent.putExtra(Intent.EXTRA_INTENT, (Serializable) lista.get((int) v.getTag()));
            startActivity(detalheActIntent);
        }
    };
}
