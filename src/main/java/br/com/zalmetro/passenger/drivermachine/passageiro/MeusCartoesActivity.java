/*
 * Lists the passenger's saved cards and removes a card after a confirmation dialog and a
 * deactivation service call. It also closes the screen when a pending-validation check fails. On
 * creation that check runs only when the saved setup says the client is not validated. Each
 * onResume reloads the config and the card list and rebuilds one row per card, tagging each row
 * with its array index so the trash handler can find the card again. A successful removal updates
 * the shared card object and rebuilds the rows, and the back key opens the settings screen.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.zalmetro.passenger.drivermachine.FooterControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DesativarCartaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.DesativarCartaoService;
import br.com.zalmetro.passenger.drivermachine.servico.VerificarPendenciasCartaoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class MeusCartoesActivity extends FooterControllerActivity {
    private Button btnAdicionarCartao;
    private Handler handler;
    private LayoutInflater mInflater;
    FcmConfigObj configObj;
    ClienteCartoesObj cartoesObj;
    /**
     * Cards drawn by the last preencherCartoes call; row tags index into this array, so it must
     * match the rows on screen when a removal is confirmed.
     */
    private ClienteCartoesObj.CartaoObj[] lista;
    private TextView txtMensagem;
    private VerificarPendenciasCartaoService validarPendenciasService;
    private DefaultObj validarPendenciasObj;
    private AppCompatTextView txtHeader;
    private AlertDialog avisoCartaoPendente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chamarServicePendencias();
    }

    private void chamarServicePendencias() {
        validarPendenciasService = new VerificarPendenciasCartaoService(this, new ICallback() {
            @Override
            public void callback(String mensagem, Serializable obj) {
                // A null response is treated as no connection, and a failed one lists each server
                // error on its own line; both sheets finish the activity when dismissed, so an
                // unvalidated account cannot stay on this screen.
                if (obj != null) {
                    validarPendenciasObj = (DefaultObj) obj;
                    if (!validarPendenciasObj.isSuccess()) {
                        StringBuilder erros = new StringBuilder();
                        for (int i = 0; i < validarPendenciasObj.getErros().length; i++) {
                            erros.append(validarPendenciasObj.getErros()[i]).append("\n");
                        }
                        ModalBottomSheet.show(MeusCartoesActivity.this,
                                getString(R.string.necessarioValidarConta),
                                erros.toString(), false, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        finish();
                                    }
                                });
                    }
                } else {
                    ModalBottomSheet.show(MeusCartoesActivity.this,
                            getString(R.string.aviso),
                            getString(R.string.internetNOK), false, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                }
            }
        });


        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(this);
        // The request is sent only when the flag is explicitly false; a missing setup or a null
        // flag skips the check and leaves the screen usable.
        if(clienteSetup != null && clienteSetup.isClienteValidado() != null && !clienteSetup.isClienteValidado()) {
            this.validarPendenciasObj = new DefaultObj();
            validarPendenciasService.enviar(validarPendenciasObj);
        }
    }


    @Override
    public void setContentView() {
        // The inflater is prepared here because preencherCartoes needs it in onResume to inflate
        // each row.
        this.handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.meus_cartoes);
    }

    @Override
    protected void doMainButtonPressed() {
        // CLEAR_TOP brings an existing main screen forward and removes the activities above it.
        Intent intent = new Intent(this, MainPassageiroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void doHistoricoPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The CheckApp running flag follows this screen's visibility: false on pause, true again
        // on resume.
        CheckApp.setRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        // Config and cards are reloaded on every resume, so a card added in CartaoActivity appears
        // when the user comes back.
        this.configObj = FcmConfigObj.carregar(this);
        this.cartoesObj = ClienteCartoesObj.getInstance(this);
        preencherCartoes();
    }

    private void preencherCartoes() {
        lista = this.cartoesObj.getCartoes();

        ViewGroup layCartoes = (ViewGroup) findViewById(R.id.layCartoes);
        // Rows are cleared first, so each call rebuilds the list instead of appending duplicates.
        layCartoes.removeAllViews();

        // A null or empty list shows the message text instead of rows.
        if (lista != null && lista.length >= 1) {
            this.txtMensagem.setVisibility(View.GONE);
            int i = 0;
            for (ClienteCartoesObj.CartaoObj item : lista) {
                View cartaoView = mInflater.inflate(R.layout.meus_cartoes_row, layCartoes, false);
                // Index tag: the second card gets tag 1, which removerClickListener reads back to
                // pick lista[1].
                cartaoView.setTag(i++);

                // Only rows whose status is "P" respond to taps, and the tap shows the
                // pending-card notice.
                if ("P".equals(item.getStatus())){
                    cartaoView.setOnClickListener(pendenteClickListener);
                }

                layCartoes.addView(alimentarView(item, cartaoView));
            }
        } else
            this.txtMensagem.setVisibility(View.VISIBLE);

    }

    @Override
    public void inicializarView() {
        super.inicializarView();

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.meusCartoes);

        txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        btnAdicionarCartao = (Button) findViewById(R.id.btnAdicionarCartao);
        StyleUtil.drawThemeColoredButton(this, btnAdicionarCartao);
        btnAdicionarCartao.setTypeface(Util.getCustomFontMedium(this), Util.getCustomFontBold(this).getStyle());
        btnAdicionarCartao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MeusCartoesActivity.this, CartaoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));
    }

    private View alimentarView(ClienteCartoesObj.CartaoObj item, View cartaoView) {
        TextView txtBandeiraCartao = (TextView) cartaoView.findViewById(R.id.txtBandeiraCartao);
        txtBandeiraCartao.setTypeface(Util.getCustomFontMedium(this));

        TextView txtCartaoPrincipal = (TextView) cartaoView.findViewById(R.id.txtCartaoPrincipal);
        txtCartaoPrincipal.setTypeface(Util.getCustomFontMedium(this));

        RelativeLayout layLixeiraCartao = (RelativeLayout) cartaoView.findViewById(R.id.layLixeiraCartao);
        RelativeLayout layBackground = (RelativeLayout) cartaoView.findViewById(R.id.layBackground);
        String status = "";
        // Pending cards get no trash icon, so they cannot be removed from this screen.
        if (item.isPendente()) {
            layLixeiraCartao.setVisibility(View.GONE);
        } else {
            layLixeiraCartao.setOnClickListener(removerClickListener);
            layLixeiraCartao.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ImageView icLixeira = view.findViewById(R.id.imgLixeiraCartao);
                    // Tints the trash icon grey while pressed and clears it on release; returning
                    // false lets the click listener still fire.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            icLixeira.setColorFilter(Color.rgb(150, 150, 150));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            icLixeira.clearColorFilter();
                            break;
                    }
                    return false;
                }
            });
        }
        // Shows the brand, a masked number and the last digits, such as the brand followed by "
        // **** **** **** " and the digits.
        txtBandeiraCartao.setText(item.getOperadora() + " **** **** **** " + item.getUltimos_digitos());
        // Rows start fully opaque; pending cards are faded to 70% with a grey tint and get a
        // pending label before the holder's name.
        layBackground.setAlpha(1);
        if (item.isPendente()) {
            layBackground.setAlpha((float) .7);
            layBackground.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DADADA")));
            status = getString(R.string.cartaoStatusPendente) + " / ";
        }
        txtCartaoPrincipal.setText(status + item.getNome_portador());
        return cartaoView;
    }

    private View.OnClickListener pendenteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new notice opens only when none is showing, so repeated taps on a pending card
            // don't stack dialogs.
            if (avisoCartaoPendente == null || !avisoCartaoPendente.isShowing())
                avisoCartaoPendente = Util.showMessageAviso(MeusCartoesActivity.this, R.string.clickCartaoPendente);
        }
    };

    View.OnClickListener removerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The trash layout's parent is the row view tagged in preencherCartoes, and its tag
            // gives the card's index in lista.
            ViewGroup parent = (ViewGroup) view.getParent();
            final int id = (int) parent.getTag();

            // The service call below runs only inside the dialog's callback, after the user
            // confirms.
            Util.showMessageAviso(MeusCartoesActivity.this, getString(R.string.removerCartaoMessage), true, new ICallback() {
                @Override
                public void callback(String mensagem, Serializable obj) {
                    // Será removido caso o usuario clique no ok!
                    ICallback2 removerCallback = new ICallback2() {
                        @Override
                        public void callback(String mensagem, Serializable obj, boolean semInternet) {
                            DesativarCartaoObj responseObj = null;
                            boolean sucesso = false;
                            // A null response counts as failure, the same as a response whose
                            // success flag is false.
                            if (obj != null) {
                                responseObj = ((DesativarCartaoObj) obj);
                                sucesso = responseObj.isSuccess();
                            }

                            if (!sucesso) {
                                // Without internet a generic warning appears; otherwise the server
                                // message is shown only when it is not empty, and an empty message
                                // shows nothing.
                                if (semInternet) {
                                    Util.showMessageAviso(MeusCartoesActivity.this, getResources().getString(R.string.internetNOK));
                                } else if (!Util.ehVazio(mensagem)) {
                                    Util.showMessageAviso(MeusCartoesActivity.this, mensagem);
                                }
                                return;
                            } else {
                                // cartoesObj is normally set in onResume; it is loaded here if
                                // missing, and the card is then removed using the id returned by
                                // the server.
                                if (cartoesObj == null) {
                                    cartoesObj = ClienteCartoesObj.getInstance(MeusCartoesActivity.this);
                                }
                                cartoesObj.removeCartao(responseObj.getCartao_cliente_id());
                                Util.showMessage(MeusCartoesActivity.this, R.string.cartaoCriadoTitlulo, 0, R.string.removerCartaoOk);

                                // Rebuilding refreshes lista and renumbers the row tags, so a
                                // later removal indexes the updated array.
                                preencherCartoes();
                            }
                        }
                    };
                    DesativarCartaoService removerService = new DesativarCartaoService(MeusCartoesActivity.this, removerCallback);
                    // The index is resolved when the user confirms, against whatever lista holds
                    // at that moment.
                    String cartao_cliente_id = MeusCartoesActivity.this.lista[id].getId();
                    DesativarCartaoObj removerCartaoObj = new DesativarCartaoObj();
                    removerCartaoObj.setCartao_cliente_id(cartao_cliente_id);
                    // The config token is sent as the user id; configObj is loaded in onResume.
                    removerCartaoObj.setUser_id(configObj.getToken());
                    removerService.enviar(removerCartaoObj);
                }
            }, null);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is tracked and consumed here, and repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a tracked, uncanceled release navigates, so a back press that started elsewhere or
        // was canceled does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK 
                && event.isTracking()
                && !event.isCanceled()) {
            back();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        // CLEAR_TOP reuses a settings screen already in the task, if there is one, and removes the
        // activities stacked above it.
        Intent intent = new Intent(this, ConfiguracaoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
