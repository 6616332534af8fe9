/*
 * Shows a full-screen modal listing numbered steps, with a title, two optional descriptions and up
 * to two action buttons, all filled from a PassosModalObj passed in the launching intent. onCreate
 * sets the layout, then inicializarView binds the views, wires the buttons and builds the step
 * list. Each way out finishes with RESULT_OK and a fade-out exit. The caller tells the exits apart
 * by which boolean extra the result carries: positive, negative, or none for the back button.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.obj.PassosModalObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class PassosFullScreenModalActivity extends BaseFragmentActivity {

    /**
     * Result extra keys that the negative and positive buttons set to true; DADOS_ALIMENTAR_TELA
     * is the input extra that holds the PassosModalObj.
     */
    public static final String PRESSIONOU_ACAO_NEGATIVA = "PRESSIONOU_ACAO_NEGATIVA";
    public static final String PRESSIONOU_ACAO_POSITIVA = "PRESSIONOU_ACAO_POSITIVA";
    public static final String DADOS_ALIMENTAR_TELA = "DADOS_ALIMENTAR_TELA";

    private TextView txtTitulo;
    private TextView txtDescricaoPrimaria;
    private TextView txtDescricaoSecundaria;
    private Button acaoNegativaBtn;
    private Button acaoPositivaBtn;
    private LinearLayout layContentPassos;
    private TextView layModalTitle;
    private ImageButton layVoltarModalBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passos_full_screen_modal);
        inicializarView();
    }

    public void inicializarView() {
        layModalTitle = findViewById(R.id.layModalTitle);
        txtTitulo = findViewById(R.id.txtTitulo);
        txtDescricaoPrimaria = findViewById(R.id.txtDescricaoPrimaria);
        txtDescricaoSecundaria = findViewById(R.id.txtDescricaoSecundaria);
        acaoPositivaBtn = findViewById(R.id.btnAcaoPositiva);
        acaoNegativaBtn = findViewById(R.id.btnAcaoNegativa);
        layContentPassos = findViewById(R.id.layContentPassos);
        layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);

        // Clears the header title and any existing step views, so the container holds only the
        // steps generated below.
        layModalTitle.setText("");
        layContentPassos.removeAllViews();

        acaoPositivaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra(PRESSIONOU_ACAO_POSITIVA, true);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        acaoNegativaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra(PRESSIONOU_ACAO_NEGATIVA, true);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        layVoltarModalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the same RESULT_OK as the action buttons but with no extras, so a caller
                // has to check the extras, not the result code, to learn whether an action was
                // pressed.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        // The screen is filled only when the intent carries extras; the configuration object is
        // then read from DADOS_ALIMENTAR_TELA.
        if (getIntent().getExtras() != null) {
            PassosModalObj configuracoes = (PassosModalObj) getIntent().getSerializableExtra(DADOS_ALIMENTAR_TELA);

            txtTitulo.setText(configuracoes.getTitulo());

            // Each description is hidden with GONE when empty, so it takes no space, and is shown
            // with its text otherwise.
            if (Util.ehVazio(configuracoes.getDescricaoPrimaria())) {
                txtDescricaoPrimaria.setVisibility(View.GONE);
            } else {
                txtDescricaoPrimaria.setVisibility(View.VISIBLE);
                txtDescricaoPrimaria.setText(configuracoes.getDescricaoPrimaria());
            }

            if (Util.ehVazio(configuracoes.getDescricaoSecundaria())) {
                txtDescricaoSecundaria.setVisibility(View.GONE);
            } else {
                txtDescricaoSecundaria.setVisibility(View.VISIBLE);
                txtDescricaoSecundaria.setText(configuracoes.getDescricaoSecundaria());
            }

            String tituloBotaoPrimario = configuracoes.getAcaoPositivaTitulo();
            String tituloBotaoSecundario = configuracoes.getAcaoNegativaTitulo();

            // An empty button title hides that button; a non-empty title only sets the text and
            // keeps whatever visibility the layout gives the button.
            if (Util.ehVazio(tituloBotaoPrimario)) {
                acaoPositivaBtn.setVisibility(View.GONE);
            } else {
                acaoPositivaBtn.setText(tituloBotaoPrimario);
            }

            if (Util.ehVazio(tituloBotaoSecundario)) {
                acaoNegativaBtn.setVisibility(View.GONE);
            } else {
                acaoNegativaBtn.setText(tituloBotaoSecundario);
            }

            // Step numbers start at 1 and follow list order, so the third item shows "3".
            int i = 1;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (PassosModalObj.PassosObj item : configuracoes.getPassos()) {
                // Inflated without a parent, so the item root's layout_ attributes are not
                // applied; the container's default layout params are used when the view is added.
                View stepView = inflater.inflate(R.layout.item_custom_passo, null);

                TextView txtNumero = stepView.findViewById(R.id.txtNumeroDoPasso);
                TextView txtDescricao = stepView.findViewById(R.id.txtDescricaoDoPasso);
                TextView txtSubdescricao =  stepView.findViewById(R.id.txtSubdescricaoDoPasso);

                txtNumero.setText(String.valueOf(i));
                txtDescricao.setText(item.getDescricao());

                String subdescricao = item.getSubdescricao();
                // The subdescription row is made visible only when there is text; otherwise it
                // stays as the item layout defines it.
                if (!Util.ehVazio(subdescricao)) {
                    stepView.findViewById(R.id.laySubdescricaoDoPasso).setVisibility(View.VISIBLE);
                    txtSubdescricao.setText(subdescricao);
                }

                // A spacer is added before every step except the first, so spacers fall only
                // between steps: three steps give two spacers.
                if (i > 1) {
                    View espacoAdicionado = new View(this);

                    int dp = 20;
                    float density = getResources().getDisplayMetrics().density;
                    // Converts 20dp to pixels, rounded to nearest. At density 2.75, 20 * 2.75 +
                    // 0.5 = 55.5, truncated to 55 px; at density 1.5 it gives 30.5, so 30 px.
                    int alturaDeEspaco = (int) (dp * density + 0.5f);

                    espacoAdicionado.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            alturaDeEspaco
                    ));

                    layContentPassos.addView(espacoAdicionado);
                }

                layContentPassos.addView(stepView);
                i++;
            }
        }
    }

}
