/*
 * Runs the passenger flow for reporting a lost object, switching one screen between three steps:
 * choosing a finished ride, listing lost-object reports, and filling in a report form. onCreate
 * reads the reports, ride history and an optional ride id from the launching Intent and picks the
 * first step. Each exibir* method hides the other step layouts and records the current step in
 * etapa, which onBackPressed reads to decide where to go back to. Text watchers and focus
 * listeners validate the form fields with a delay and enable the send button. A successful send
 * adds the new report to the local lists and returns the updated list to the caller as the
 * activity result.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.InformarObjetoPerdidoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ObjetosPerdidosAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ResumoHistoricoSolicitacaoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.zalmetro.passenger.drivermachine.servico.InformarObjetoPerdidoService;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.DataTextWatcher;
import br.com.calnovan.PhoneTextWatcher;

public class ObjetosPerdidosActivity extends BaseFragmentActivity {

    /**
     * Values stored in etapa; onBackPressed compares against them to choose the previous step.
     */
    private static final int ETAPA_SELECIONAR_CORRIDA = 0;
    private static final int ETAPA_OBJETOS_PERDIDOS = 1;
    private static final int ETAPA_FORMULARIO = 2;

    /**
     * Intent extra keys: the first two carry the input arrays, INTENT_RESULT carries the updated
     * report list back, RESTRICAO_ALCANCADA is read on input and written on output, and
     * SOLICITACAO_ID preselects a ride.
     */
    public static final String INTENT_OCORRENCIAS = "INTENT_OCORRENCIAS";
    public static final String INTENT_HISTORICO = "INTENT_HISTORICO";
    public static final String INTENT_RESULT = "INTENT_RESULT";
    public static final String RESTRICAO_ALCANCADA = "RESTRICAO_ALCANCADA";
    public static final String SOLICITACAO_ID = "SOLICITACAO_ID";

    // Etapa
    private int etapa;
    /**
     * True only while the list shows the reports of one ride chosen in the selection step, so back
     * returns to ride selection instead of closing.
     */
    private boolean exibindoObjetosCorridaEspecifica;
    /**
     * Set on a successful send and cleared when the list or the ride selection is shown again;
     * while true, enviarFormulario ignores further taps.
     */
    private boolean formularioEnviado;
    /**
     * When true and the flow did not start from a ride id, the full list shows the daily-limit
     * panel instead of the report button.
     */
    private boolean restricaoDiariaAlcancada;

    // Header
    private TextView txtTitle;

    private ConstraintLayout clSelecionarCorrida;
    private ConstraintLayout clObjetosPerdidos;
    private ConstraintLayout clFormulario;
    private ConstraintLayout clNenhumaCorrida;
    private ConstraintLayout clLimiteDiarioAlcancado;
    private ConstraintLayout clObjetoJaRegistrado;

    // Lista de corridas (seleção)
    private RecyclerView recyclerCorridas;
    /**
     * Shown below the ride list only when the list cannot scroll further down, and hidden when no
     * rides exist.
     */
    private View viewShadowCorridas;
    private View viewSpacingCorridas;
    private View viewBackgroundCorridas;

    // Lista de objetos perdidos
    private RecyclerView recyclerObjetosPerdidos;
    private View viewShadowObjetosPerdidos;
    private View viewBackgroundObjetosPerdidos;

    // Formulário
    private String solicitacaoId;
    /**
     * True when the activity was opened with a ride id; the form is then reached directly and back
     * never goes to ride selection.
     */
    private boolean fluxoHistoricoCorridas;
    private EditText edtData;
    private EditText edtDescricao;
    private EditText edtTelefone;
    private TextView txtDescricao;
    private TextView txtErroData;
    private TextView txtErroTelefone;
    private TextView txtDataOcorrido;
    private TextView txtErroDescricao;
    private Button btnNaoLembro;
    private Button btnInformarObjetoPerdido;
    private Button btnEnviar;
    private InformarObjetoPerdidoService service;

    // Internal
    private Runnable verificarTelefoneRunnable;
    private Runnable verificarDataRunnable;
    /**
     * Debounce delay: a field is validated only after this many milliseconds without further
     * typing, or at once when it loses focus.
     */
    private static final int DELAY_VERIFICAR_INPUT_MS = 800;
    /**
     * Raised while exibirFormulario fills the fields, so the watchers and focus listeners do not
     * show errors for text set by code; lowered again on the next handler message.
     */
    private boolean impedirVerificacoes;

    /**
     * Rides offered in the selection step; the lost-object arrays inside them are updated in place
     * after a successful send.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;
    /**
     * Every report known to the screen, newest first after a send; null or empty means the list
     * step is skipped on start.
     */
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] todosObjetosPerdidos;
    private HistoricoCorridasFinalizadasService historicoService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_objetos_perdidos);

        ManagerUtil.setStatusBarTransparente(this, false);

        txtTitle = findViewById(R.id.layModalTitle);
        // The header back button goes through the same step logic as the system back key.
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        clSelecionarCorrida = findViewById(R.id.clSelecionarCorrida);
        clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);
        clFormulario = findViewById(R.id.clFormulario);
        clNenhumaCorrida = findViewById(R.id.clNenhumaCorrida);

        recyclerCorridas = findViewById(R.id.recyclerCorridas);
        recyclerObjetosPerdidos = findViewById(R.id.recyclerObjetosPerdidos);

        viewShadowCorridas = findViewById(R.id.viewShadowCorridas);
        viewSpacingCorridas = findViewById(R.id.viewSpacingCorridas);
        viewBackgroundCorridas = findViewById(R.id.viewBackgroundCorridas);
        viewShadowObjetosPerdidos = findViewById(R.id.viewShadowObjetosPerdidos);
        viewBackgroundObjetosPerdidos = findViewById(R.id.viewBackgroundObjetosPerdidos);

        edtData = findViewById(R.id.edtData);
        edtDescricao = findViewById(R.id.edtDescricao);
        edtTelefone = findViewById(R.id.edtTelefone);
        txtDescricao = findViewById(R.id.txtDescricao);
        txtErroData = findViewById(R.id.txtErroData);
        txtErroDescricao = findViewById(R.id.txtErroDescricao);
        txtErroTelefone = findViewById(R.id.txtErroTelefone);
        txtDataOcorrido = findViewById(R.id.txtDataOcorrido);
        btnNaoLembro = findViewById(R.id.btnNaoLembro);
        btnInformarObjetoPerdido = findViewById(R.id.btnInformarObjetoPerdido);
        btnEnviar = findViewById(R.id.btnEnviar);
        clObjetoJaRegistrado = findViewById(R.id.clObjetoJaRegistrado);
        clLimiteDiarioAlcancado = findViewById(R.id.clLimiteDiarioAlcancado);

        // "Don't remember" means no specific ride, so the id is cleared and the form then asks for
        // the date of the event.
        btnNaoLembro.setOnClickListener(v -> {
            solicitacaoId = null;
            exibirFormulario();
        });
        btnInformarObjetoPerdido.setOnClickListener(v -> {
            // Without a ride id, and outside the history flow, the user must first choose a ride;
            // otherwise the form opens for the ride already known.
            if (Util.ehVazio(solicitacaoId) && !fluxoHistoricoCorridas) {
                exibirSelecaoCorrida();
            } else {
                exibirFormulario();
            }
        });
        StyleUtil.corrigirContrasteTextoButton(this, btnInformarObjetoPerdido);
        btnEnviar.setOnClickListener(v -> enviarFormulario());
        StyleUtil.corrigirContrasteTextoButton(this, btnEnviar);

        // Phone check run after the debounce delay or on focus loss: it shows either the
        // empty-field text or the invalid-phone text and a red border, then recomputes whether
        // sending is allowed.
        verificarTelefoneRunnable = () -> {
            if (impedirVerificacoes) {
                return;
            }

            String telefoneFormatado = Util.obterTelefoneFormatadoSemZero(edtTelefone.getText().toString());
            if (Util.validarTelefoneFormatado(telefoneFormatado)) {
                txtErroTelefone.setVisibility(View.GONE);
            } else {
                txtErroTelefone.setVisibility(View.VISIBLE);
                if (Util.ehVazio(edtTelefone.getText().toString().trim())) {
                    txtErroTelefone.setText(R.string.campo_nao_pode_ser_vazio);
                } else {
                    txtErroTelefone.setText(R.string.telefoneInvalido);
                }
                edtTelefone.setBackgroundResource(R.drawable.edit_text_border_error_red);
            }

            verificarFormulario();
        };
        // The mask watcher is added before the validation watcher, so it is notified first on each
        // change.
        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, edtTelefone.getTypeface(), edtTelefone.getTypeface()));
        edtTelefone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the previous error right away; the full check runs again only
                // after typing pauses.
                txtErroTelefone.setVisibility(View.GONE);
                edtTelefone.setBackgroundResource(R.drawable.edit_text_border_focused);

                if (impedirVerificacoes) {
                    return;
                }

                // Removing the pending runnable before reposting restarts the delay, so typing
                // three digits quickly triggers a single check 800 ms after the last one.
                verificarFormulario();
                handler.removeCallbacks(verificarTelefoneRunnable);
                handler.postDelayed(verificarTelefoneRunnable, DELAY_VERIFICAR_INPUT_MS);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        edtTelefone.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                edtTelefone.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_escuro);
                // Leaving the field cancels the pending delayed check and runs it now, so the
                // error appears immediately on blur.
                handler.removeCallbacks(verificarTelefoneRunnable);
                verificarTelefoneRunnable.run();
            } else {
                edtTelefone.setBackgroundResource(R.drawable.edit_text_border_focused);
            }
        });

        // Same flow as the phone check, using the day/month/two-digit-year pattern built from a
        // string resource.
        verificarDataRunnable = () -> {
            if (impedirVerificacoes) {
                return;
            }

            String dataFormatada = edtData.getText().toString();
            if (Util.validarData(dataFormatada, getString(R.string.dataDiaMesAno, "dd", "MM", "yy"), false)) {
                txtErroData.setVisibility(View.GONE);
            } else {
                txtErroData.setVisibility(View.VISIBLE);

                // The regex drops every character that is not a digit, dots included, so a masked
                // but blank field yields an empty string and gets the empty-field message instead
                // of the invalid-date one.
                String text = dataFormatada.replaceAll("[^\\d.]|\\.", "");
                if (Util.ehVazio(text)) {
                    txtErroData.setText(R.string.campo_nao_pode_ser_vazio);
                } else {
                    txtErroData.setText(R.string.data_invalida_revise);
                }
                edtData.setBackgroundResource(R.drawable.edit_text_border_error_red);
            }

            verificarFormulario();
        };
        edtData.addTextChangedListener(new DataTextWatcher(this, edtData));
        // Mirrors the phone watcher: hide the error while typing, recompute the button, and
        // debounce the full date check.
        edtData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtErroData.setVisibility(View.GONE);
                edtData.setBackgroundResource(R.drawable.edit_text_border_focused);

                if (impedirVerificacoes) {
                    return;
                }
                verificarFormulario();
                handler.removeCallbacks(verificarDataRunnable);
                handler.postDelayed(verificarDataRunnable, DELAY_VERIFICAR_INPUT_MS);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        edtData.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                edtData.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_escuro);
                handler.removeCallbacks(verificarDataRunnable);
                verificarDataRunnable.run();
            } else {
                edtData.setBackgroundResource(R.drawable.edit_text_border_focused);

                // Ajusta a posição do cursor sem "/"
                Editable text = edtData.getText();
                // Moves the cursor to just after the typed digits, skipping the separators the
                // mask adds after two and four digits; e.g. "12/05/__" gives 4 digits, the loop
                // adds 1 at i=2 and i=4, so the cursor goes no further than position 6, after the
                // second slash.
                int len = text.toString().replaceAll("[^\\d.]|\\.", "").length();
                int posicao = len;
                for (int i = 2; i <= len && i < 6; i += 2) {
                    posicao++;
                }
                // The cursor is only pulled back, never pushed forward, when it sits past the last
                // digit.
                if (edtData.getSelectionStart() > posicao) {
                    edtData.setSelection(posicao);
                }
            }
        });
        // Custom backspace for the masked date: it deletes the nearest digit to the left of the
        // cursor, skipping '/' and '_' mask characters, and consumes the key so the default
        // deletion does not also run.
        edtData.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && v instanceof EditText) {
                // Only a collapsed cursor that is not at the start is handled; selections and
                // other keys fall through to default handling by returning false.
                if (edtData.getSelectionStart() > 0 && edtData.getSelectionStart() == edtData.getSelectionEnd()) {
                    Editable text = edtData.getText();
                    String textString = text.toString();
                    int length = textString.length();
                    int posicaoEditText = edtData.getSelectionStart();
                    // Clamps the cursor to the text length so the charAt calls below stay in
                    // range.
                    if (posicaoEditText > length) {
                        posicaoEditText = length;
                    }

                    if (length > 0 && posicaoEditText > 0) {
                        StringBuilder s = new StringBuilder(textString);
                        // Example: "12/05/__" with the cursor at 6 steps back over the '/' to 5,
                        // then deletes index 4 (the '5'), giving "12/0/__" before the text
                        // watchers reformat it.
                        while (posicaoEditText > 0 && (s.charAt(posicaoEditText - 1) == '/' || s.charAt(posicaoEditText - 1) == '_')) {
                            posicaoEditText--;
                        }

                        // If only mask characters lie left of the cursor the position reaches 0
                        // and nothing is deleted, but the text is still set again and the cursor
                        // goes to the start.
                        if (posicaoEditText > 0) {
                            s.deleteCharAt(posicaoEditText - 1);
                        }

                        // setText passes the new string through both date watchers, so the mask
                        // and the debounced validation both see the deletion.
                        edtData.setText(s.toString());
                        edtData.setSelection(Math.max((posicaoEditText - 1), 0));
                        return true;
                    }
                    return true;
                }
            }
            return false;
        });

        // On blur an empty or whitespace-only description shows its error; focus changes caused by
        // clearFocus in exibirFormulario are skipped while impedirVerificacoes is set.
        edtDescricao.setOnFocusChangeListener((v, hasFocus) -> {
            if (impedirVerificacoes) {
                return;
            }
            if (!hasFocus) {
                String descricao = edtDescricao.getText().toString().trim();
                if (Util.ehVazio(descricao)) {
                    txtErroDescricao.setVisibility(View.VISIBLE);
                    edtDescricao.setBackgroundResource(R.drawable.edit_text_border_error_red);
                } else {
                    txtErroDescricao.setVisibility(View.GONE);
                    edtDescricao.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_escuro);
                }

                verificarFormulario();
            } else {
                edtDescricao.setBackgroundResource(R.drawable.edit_text_border_focused);
            }
        });
        // Unlike the other two watchers, this one does not check impedirVerificacoes, so clearing
        // the description in exibirFormulario still runs verificarFormulario and disables the send
        // button.
        edtDescricao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtErroDescricao.setVisibility(View.GONE);
                edtDescricao.setBackgroundResource(R.drawable.edit_text_border_focused);

                String text = s.toString();
                String regexEmoticons = "/([0-9|#][\\x{20E3}])|"
                        + "[\\x{00ae}|\\x{00a9}|\\x{203C}|\\x{2047}|\\x{2048}|\\x{2049}|\\x{3030}|\\x{303D}|\\x{2139}|\\x{2122}|\\x{3297}|\\x{3299}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{2190}-\\x{21FF}][\\x{FE00}-\\x{FEFF}]?|" // Arrows
                        + "[\\x{2300}-\\x{23FF}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{2460}-\\x{24FF}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{25A0}-\\x{25FF}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{2600}-\\x{27BF}][\\x{FE00}-\\x{FEFF}]?|" // Misc symbols
                        + "[\\x{2600}-\\x{27BF}][\\x{1F000}-\\x{1FEFF}]?|" // Dingbats
                        + "[\\x{2900}-\\x{297F}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{2B00}-\\x{2BF0}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{1F000}-\\x{1F9FF}][\\x{FE00}-\\x{FEFF}]?|"
                        + "[\\x{1F000}-\\x{1F9FF}][\\x{1F000}-\\x{1FEFF}]?]/u";
                // Text matching the pattern above is removed, then the two code points in the
                // second pattern are removed as well.
                text = text.replaceAll(regexEmoticons, "");
                text = text.replaceAll("[\\u200D\\uFE0F]", "");
                // Text is set again only when something was stripped; the setText re-enters this
                // watcher, but the second pass finds nothing to remove and stops.
                if (!text.equals(s.toString())) {
                    edtDescricao.setText(text);
                    // The cursor goes to the end because the removed characters may have come from
                    // anywhere in the text.
                    edtDescricao.setSelection(text.length());
                }
                verificarFormulario();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Each extra is removed from the Intent after it is read, so the Intent no longer carries
        // it.
        if (getIntent().getSerializableExtra(INTENT_OCORRENCIAS) != null) {
            todosObjetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]) getIntent().getSerializableExtra(INTENT_OCORRENCIAS);
            restricaoDiariaAlcancada = getIntent().getBooleanExtra(RESTRICAO_ALCANCADA, false);
            getIntent().removeExtra(INTENT_OCORRENCIAS);
        }

        if (getIntent().getSerializableExtra(INTENT_HISTORICO) != null) {
            historicoCorridas = (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[]) getIntent().getSerializableExtra(INTENT_HISTORICO);
            getIntent().removeExtra(INTENT_HISTORICO);
        }

        // An incoming ride id marks the history flow, where the user came from a known ride and no
        // ride selection is shown.
        if (!Util.ehVazio(getIntent().getStringExtra(SOLICITACAO_ID))) {
            solicitacaoId = getIntent().getStringExtra(SOLICITACAO_ID);
            fluxoHistoricoCorridas = true;
            getIntent().removeExtra(SOLICITACAO_ID);
        }

        // Start step: the report list when reports were passed in; otherwise ride selection, or
        // the form directly when a ride id is known.
        if (Util.ehVazio(todosObjetosPerdidos)) {
            if (Util.ehVazio(solicitacaoId) && !fluxoHistoricoCorridas) {
                exibirSelecaoCorrida();
            } else {
                exibirFormulario();
            }
        } else {
            exibirOcorrencias();
        }
    }

    @Override
    public void onBackPressed() {
        // From a ride-specific list, back returns to ride selection; from the full list it closes
        // the activity.
        if (etapa == ETAPA_OBJETOS_PERDIDOS) {
            if (exibindoObjetosCorridaEspecifica) {
                exibindoObjetosCorridaEspecifica = false;
                solicitacaoId = null;
                exibirSelecaoCorrida();
            } else {
                super.onBackPressed();
            }
        } else if (etapa == ETAPA_SELECIONAR_CORRIDA) {
            // From ride selection, back returns to the full list only if one exists.
            if (Util.ehVazio(todosObjetosPerdidos)) {
                super.onBackPressed();
            } else {
                exibirOcorrencias();
            }
        } else if (etapa == ETAPA_FORMULARIO) {
            // From the form in the history flow, back goes to the full list or closes; outside
            // that flow it returns to ride selection.
            if (fluxoHistoricoCorridas) {
                if (Util.ehVazio(todosObjetosPerdidos)) {
                    super.onBackPressed();
                } else {
                    exibirOcorrencias();
                }
            } else {
                exibirSelecaoCorrida();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the ride selection step, or the empty-history panel when there are no rides, and
     * resets the ride id and the sent flag.
     */
    private void exibirSelecaoCorrida() {
        txtTitle.setText(R.string.objeto_perdido);

        clObjetosPerdidos.setVisibility(View.GONE);
        clFormulario.setVisibility(View.GONE);
        etapa = ETAPA_SELECIONAR_CORRIDA;
        solicitacaoId = null;
        formularioEnviado = false;
        // ADJUST_NOTHING is used for list steps and ADJUST_RESIZE for the form step, so the layout
        // resizes for the keyboard only while typing in the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        edtData.clearFocus();
        edtTelefone.clearFocus();
        edtDescricao.clearFocus();
        ManagerUtil.hideSoftKeyboard(this);
        Util.hideKeyboard(edtData);
        Util.hideKeyboard(edtTelefone);
        Util.hideKeyboard(edtDescricao);

        if (Util.ehVazio(historicoCorridas)) {
            clNenhumaCorrida.setVisibility(View.VISIBLE);
            viewSpacingCorridas.setVisibility(View.GONE);
        } else {
            clSelecionarCorrida.setVisibility(View.VISIBLE);

            ResumoHistoricoSolicitacaoAdapter solicitacaoAdapter = new ResumoHistoricoSolicitacaoAdapter(
                    this,
                    historicoCorridas,
                    solicitacaoId -> {
                        this.solicitacaoId = solicitacaoId;

                        // Verifica se tem objetos perdidos dessa corrida
                        for (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson c : historicoCorridas) {
                            if (solicitacaoId.equals(c.getId())) {
                                if (c.getObjetosPerdidos() != null && c.getObjetosPerdidos().length > 0) {
                                    exibirOcorrencias(c.getObjetosPerdidos());
                                } else {
                                    exibirFormulario();
                                }
                                // Returns after the first ride with a matching id, so later
                                // duplicates are never considered.
                                return;
                            }
                        }
                    }
            );
            recyclerCorridas.setAdapter(solicitacaoAdapter);
            recyclerCorridas.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A top shadow appears once the list has content above the visible area; while
                    // more content lies below, the bottom background and the button are raised by
                    // the 20dp dimension and the spacing is hidden.
                    viewShadowCorridas.setVisibility(recyclerView.canScrollVertically(-1)? View.VISIBLE : View.GONE);
                    viewBackgroundCorridas.setElevation(recyclerView.canScrollVertically(1) ? getResources().getDimension(R.dimen.dimen_20dp) : 0);
                    btnNaoLembro.setElevation(recyclerView.canScrollVertically(1) ? getResources().getDimension(R.dimen.dimen_20dp) : 0);
                    viewSpacingCorridas.setVisibility(recyclerView.canScrollVertically(1) ? View.GONE : View.VISIBLE);
                }
            });
            // Verifica se precisa da sombra na inicialização
            recyclerCorridas.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself on its first layout, so the initial shadow check
                    // runs once, when the list size is first known.
                    recyclerCorridas.removeOnLayoutChangeListener(this);
                    if (recyclerCorridas.canScrollVertically(1)) {
                        viewBackgroundCorridas.setElevation(getResources().getDimension(R.dimen.dimen_20dp));
                        viewBackgroundCorridas.setBackgroundColor(ContextCompat.getColor(ObjetosPerdidosActivity.this, R.color.solid_white));
                        btnNaoLembro.setBackgroundResource(R.drawable.ripple_btn_colored_border);
                    }
                }
            });
            viewSpacingCorridas.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets and shows the form; the date field and its label are shown only when no ride id is
     * set, because a known ride already carries its date.
     */
    private void exibirFormulario() {
        txtTitle.setText(R.string.objeto_perdido);

        clSelecionarCorrida.setVisibility(View.GONE);
        clObjetosPerdidos.setVisibility(View.GONE);
        clNenhumaCorrida.setVisibility(View.GONE);
        clFormulario.setVisibility(View.VISIBLE);
        etapa = ETAPA_FORMULARIO;
        // Raised before any setText below so the phone and date watchers skip validation for text
        // set by code.
        impedirVerificacoes = true;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The phone is prefilled from the stored customer setup; date and description always start
        // empty.
        edtTelefone.setText(ClienteSetupObj.carregar(this).getTelefone());
        edtData.setText("");
        edtDescricao.setText("");
        edtTelefone.clearFocus();
        edtData.clearFocus();
        edtDescricao.clearFocus();
        ((ConstraintLayout.LayoutParams) txtDescricao.getLayoutParams()).topMargin = Util.ehVazio(solicitacaoId) ? getResources().getDimensionPixelSize(R.dimen.dimen_20dp) : 0;
        edtTelefone.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_escuro);
        edtData.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_escuro);
        edtDescricao.setBackgroundResource(R.drawable.edit_text_selector_bigger_radius_escuro);
        txtDataOcorrido.setVisibility(Util.ehVazio(solicitacaoId) ? View.VISIBLE : View.GONE);
        edtData.setVisibility(Util.ehVazio(solicitacaoId) ? View.VISIBLE : View.GONE);
        txtErroData.setVisibility(View.GONE);

        // Lowered on a later handler message, after the focus and text callbacks caused by the
        // lines above have run with checks suppressed.
        handler.post(() -> impedirVerificacoes = false);
    }


    /**
     * Shows the full report list; the null argument selects the full-list mode of the overload
     * below.
     */
    private void exibirOcorrencias() {
        exibirOcorrencias(null);
    }

    private void exibirOcorrencias(OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] ocorrencias) {
        if (ocorrencias == null) {
            ocorrencias = todosObjetosPerdidos;
            exibindoObjetosCorridaEspecifica = false;
            // In the history flow the report button is hidden, since the ride is fixed and back
            // leads out of the screen instead.
            if (fluxoHistoricoCorridas) {
                clLimiteDiarioAlcancado.setVisibility(View.GONE);
                btnInformarObjetoPerdido.setVisibility(View.GONE);
            } else {
                clLimiteDiarioAlcancado.setVisibility(restricaoDiariaAlcancada ? View.VISIBLE : View.GONE);
                btnInformarObjetoPerdido.setVisibility(restricaoDiariaAlcancada ? View.GONE : View.VISIBLE);
            }
            clObjetoJaRegistrado.setVisibility(View.GONE);
        } else {
            exibindoObjetosCorridaEspecifica = true;
            btnInformarObjetoPerdido.setVisibility(View.GONE);
            clObjetoJaRegistrado.setVisibility(View.VISIBLE);
            clLimiteDiarioAlcancado.setVisibility(View.GONE);
        }


        txtTitle.setText(R.string.objetos_perdidos);
        etapa = ETAPA_OBJETOS_PERDIDOS;
        formularioEnviado = false;
        edtData.clearFocus();
        edtTelefone.clearFocus();
        edtDescricao.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ManagerUtil.hideSoftKeyboard(this);
        Util.hideKeyboard(edtData);
        Util.hideKeyboard(edtTelefone);
        Util.hideKeyboard(edtDescricao);
        clSelecionarCorrida.setVisibility(View.GONE);
        clObjetosPerdidos.setVisibility(View.VISIBLE);
        clFormulario.setVisibility(View.GONE);
        clNenhumaCorrida.setVisibility(View.GONE);

        ObjetosPerdidosAdapter objetosPerdidosAdapter = new ObjetosPerdidosAdapter(this, ocorrencias);
        recyclerObjetosPerdidos.setAdapter(objetosPerdidosAdapter);
        recyclerObjetosPerdidos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same shadow rules as the ride list: a top shadow when scrolled down, and a
                // raised background and button while more items lie below.
                viewShadowObjetosPerdidos.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.GONE);
                viewBackgroundObjetosPerdidos.setElevation(recyclerView.canScrollVertically(1) ? getResources().getDimension(R.dimen.dimen_20dp) : 0);
                btnInformarObjetoPerdido.setElevation(recyclerView.canScrollVertically(1) ? getResources().getDimension(R.dimen.dimen_20dp) : 0);
            }
        });
        // Verifica se precisa da sombra na inicialização
        recyclerObjetosPerdidos.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // One-shot check after the first layout, as for the ride list.
                recyclerObjetosPerdidos.removeOnLayoutChangeListener(this);
                if (recyclerObjetosPerdidos.canScrollVertically(1)) {
                    viewBackgroundObjetosPerdidos.setElevation(getResources().getDimension(R.dimen.dimen_20dp));
                    viewBackgroundObjetosPerdidos.setBackgroundColor(ContextCompat.getColor(ObjetosPerdidosActivity.this, R.color.solid_white));
                }
            }
        });
    }

    /**
     * Enables the send button only when the phone is valid, the date is valid if no ride is
     * selected, and the trimmed description is not empty; after the first failing check the later
     * checks are skipped.
     */
    private void verificarFormulario() {
        boolean validado = true;

        // Telefone
        String telefone = Util.obterTelefoneFormatadoSemZero(edtTelefone.getText().toString());
        if (!Util.validarTelefoneFormatado(telefone)) {
            validado = false;
        }

        // Data de informação
        String dataInformacao = edtData.getText().toString();
        if (validado && Util.ehVazio(solicitacaoId) && !Util.validarData(dataInformacao, getString(R.string.dataDiaMesAno,"dd","MM","yy"), false)) {
            validado = false;
        }

        // Descrição
        String descricao = edtDescricao.getText().toString().trim();
        if (validado && Util.ehVazio(descricao)) {
            validado = false;
        }

        btnEnviar.setEnabled(validado);
    }

    private void enviarFormulario() {
        // Ignores taps while a request is running or after a report has been sent, so one form
        // cannot be submitted twice.
        if ((service != null && service.isRunning()) || formularioEnviado) {
            return;
        }

        // The date is sent only when no ride is selected, parsed with the form's
        // day/month/two-digit-year pattern and converted to an SQL date string; with a ride id it
        // is null.
        String data = Util.ehVazio(solicitacaoId) ? Util.getSQLDate(Util.getDateFromString(edtData.getText().toString(), getString(R.string.dataDiaMesAno, "dd", "MM", "yy"))) : null;
        String telefone = edtTelefone.getText().toString();
        // Validation uses the phone without the leading zero, while the request gets the version
        // with it.
        String telefoneFormatado = Util.obterTelefoneFormatadoComZero(telefone);
        String descricao = edtDescricao.getText().toString();

        InformarObjetoPerdidoObj request = new InformarObjetoPerdidoObj();
        request.setData(data);
        request.setDescricao(descricao);
        request.setTelefone(telefoneFormatado);
        request.setSolicitacaoId(solicitacaoId);

        this.service = new InformarObjetoPerdidoService(this, (erro, response) -> {
            // A non-empty error, or a missing response, shows a warning with the error text or the
            // generic unexpected-error text.
            if (!Util.ehVazio(erro) || response == null) {
                ModalBottomSheet.show(this, getString(R.string.aviso), Util.ehVazio(erro) ? getString(R.string.erroinesperado) : erro);
            } else {
                formularioEnviado = true;

                InformarObjetoPerdidoObj obj = (InformarObjetoPerdidoObj) response;
                OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson dados = obj.getResponse();

                if (dados != null) {
                    restricaoDiariaAlcancada = dados.isRestricaoDiariaAlcancada();

                    // Atualiza a lista local
                    if (todosObjetosPerdidos == null) {
                        // With no local list yet the server's array becomes the list; otherwise
                        // only the first returned report is prepended.
                        todosObjetosPerdidos = dados.getObjetosPerdidos();
                    } else {
                        // Prepends the new report so the newest comes first; e.g. a local list of
                        // 2 becomes a new array of 3 with the old items at indexes 1 and 2 and the
                        // new one at 0.
                        OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] atualizado = new OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[todosObjetosPerdidos.length + 1];
                        System.arraycopy(todosObjetosPerdidos, 0, atualizado, 1, todosObjetosPerdidos.length);
                        atualizado[0] = dados.getObjetosPerdidos()[0];
                        todosObjetosPerdidos = atualizado;
                    }

                    // The result carries the updated list and the daily-limit flag so the calling
                    // screen can refresh without asking the server again.
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_RESULT, todosObjetosPerdidos);
                    intent.putExtra(RESTRICAO_ALCANCADA, restricaoDiariaAlcancada);
                    setResult(Activity.RESULT_OK, intent);

                    // The adapter swap is posted to the handler, so it runs after this callback
                    // returns.
                    handler.post(() -> {
                        // Substitui o adapter
                        ObjetosPerdidosAdapter adapter = new ObjetosPerdidosAdapter(this, todosObjetosPerdidos);
                        recyclerObjetosPerdidos.setAdapter(adapter);
                    });

                    // Outside the history flow the ride id is cleared, so a later report tap goes
                    // through ride selection again.
                    if (!fluxoHistoricoCorridas) {
                        solicitacaoId = null;
                    }

                    formularioEnviado = true;
                    // Closing the success sheet calls the no-argument exibirOcorrencias, which
                    // shows the full list with the new report.
                    ModalBottomSheet.showSucess(this, getString(R.string.formulario_enviado_sucesso), getString(R.string.entraremos_em_contato_em_breve), this::exibirOcorrencias);

                    // Atualiza o histórico de corridas
                    if (historicoCorridas != null) {
                        // The report is added to the ride whose id matches the returned report, so
                        // choosing that ride again opens its ride-specific list instead of the
                        // form.
                        String solicitacaoId = dados.getObjetosPerdidos()[0].getSolicitacaoId();
                        for (int i = 0; i < historicoCorridas.length; i++) {
                            HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida = historicoCorridas[i];
                            if (solicitacaoId != null && solicitacaoId.equals(corrida.getId())) {
                                OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] op = corrida.getObjetosPerdidos();
                                // Same prepend as for the full list; a ride without reports simply
                                // takes the returned array.
                                if (op == null) {
                                    corrida.setObjetosPerdidos(dados.getObjetosPerdidos());
                                } else {
                                    OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] atualizado = new OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[op.length + 1];
                                    System.arraycopy(op, 0, atualizado, 1, op.length);
                                    atualizado[0] = dados.getObjetosPerdidos()[0];
                                    corrida.setObjetosPerdidos(atualizado);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // A response without data is handled like a failure and shows the generic
                    // warning.
                    ModalBottomSheet.show(this, getString(R.string.aviso), Util.ehVazio(erro) ? getString(R.string.erroinesperado) : erro);
                }
            }
        });

        // A false return from enviar means the request was not sent, which is reported with the
        // no-internet message.
        if (!service.enviar(request)) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
        }
    }
}
