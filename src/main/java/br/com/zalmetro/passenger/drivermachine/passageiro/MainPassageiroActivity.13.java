package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.NPSReviewModalActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver
{
    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;
    interface IModalPopup { void onViewAdded(View view); }
    private Integer ultimoStatusFragmentPix;
    private boolean isPaused = false, registrarAcao = true, isNPSAberto = false, ultimoEstadoMinimizado = false, exibindoAguardandoAceite = false;
    private AguardandoAceiteBottomSheetFragment aguardandoAceiteFragment;
    private PagamentoPixFragment pagamentoPixFragment;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;
    private BitmapDrawableCache drawableCache;
    private ConstraintLayout clBottomSheetAcoes,clTelaEscura, clAnuncio;
    private LinearLayout layBannerCupons;
    private TextView txtCuponsDisponiveis;
    private RelativeLayout layCancelamentoButton;
    private BottomSheetBehavior behaviorAcoes, behaviorAguardandoAceite;
    private ImageButton imgCancelarSolicitacao;
    private ImageView imgAnuncio;
    private Button[] npsDigits;
    private CoordinatorLayout coordAguardandoAceite;
    private RelativeLayout layGps;

    private void apresentarNPSReviewPopup()
    {
        isNPSAberto = true;
        apresentarModalPopup(R.string.nps_convite, R.layout.teclado_numerico_avaliacao, new IModalPopup() {
            @Override
            public void onViewAdded(View view) {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final View layTecladoNumerico = findViewById(R.id.layTecladoNumericoAvaliacao);
                layTecladoNumerico.setVisibility(View.INVISIBLE);
                int px15 = (int) (15 * displayMetrics.density);
                int px20 = (int) (20 * displayMetrics.density);
                layTecladoNumerico.setPadding(0, px15, 0, px20);
                Button btnTecladoNumericoDigito0 = findViewById(R.id.btnTecladoNumericoDigito0);
                Button btnTecladoNumericoDigito1 = findViewById(R.id.btnTecladoNumericoDigito1);
                Button btnTecladoNumericoDigito2 = findViewById(R.id.btnTecladoNumericoDigito2);
                Button btnTecladoNumericoDigito3 = findViewById(R.id.btnTecladoNumericoDigito3);
                Button btnTecladoNumericoDigito4 = findViewById(R.id.btnTecladoNumericoDigito4);
                Button btnTecladoNumericoDigito5 = findViewById(R.id.btnTecladoNumericoDigito5);
                Button btnTecladoNumericoDigito6 = findViewById(R.id.btnTecladoNumericoDigito6);
                Button btnTecladoNumericoDigito7 = findViewById(R.id.btnTecladoNumericoDigito7);
                Button btnTecladoNumericoDigito8 = findViewById(R.id.btnTecladoNumericoDigito8);
                Button btnTecladoNumericoDigito9 = findViewById(R.id.btnTecladoNumericoDigito9);
                Button btnTecladoNumericoDigito10 = findViewById(R.id.btnTecladoNumericoDigito10);
                npsDigits = new Button[]{btnTecladoNumericoDigito0, btnTecladoNumericoDigito1, btnTecladoNumericoDigito2, btnTecladoNumericoDigito3, btnTecladoNumericoDigito4, btnTecladoNumericoDigito5, btnTecladoNumericoDigito6, btnTecladoNumericoDigito7, btnTecladoNumericoDigito8, btnTecladoNumericoDigito9, btnTecladoNumericoDigito10};
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedDigit = (int) v.getTag();
                        for(int i = 0; i < npsDigits.length; i++) npsDigits[i].setSelected(i == selectedDigit);
                        Intent intent = new Intent(MainPassageiroActivity.this , NPSReviewModalActivity.class);
                        intent.putExtra("NPS_DIGITO_SELECIONADO",selectedDigit);
                        startActivityForResult(intent,2);
                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                    }
                };
                for(int i = 0; i < 11; i++) {
                    npsDigits[i].setTag(i);
                    npsDigits[i].setOnClickListener(onClickListener);
                }

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int alturaHeaderPopup = 24;
                        int espacoHorizontalEntreNumeros = 6;
                        int alturaFooterPopup = (int) (65 + 50);
                        int larguraMaximaDigitos = 46;
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        float larguraLayout = (displayMetrics.widthPixels / displayMetrics.density) - alturaHeaderPopup - alturaFooterPopup;
                        larguraLayout /= espacoHorizontalEntreNumeros;
                        larguraLayout = Math.min(larguraLayout, larguraMaximaDigitos);
                        for (Button button : npsDigits) {
                            ViewGroup.LayoutParams params = button.getLayoutParams();
                            params.width = (int) (displayMetrics.density * larguraLayout);
                            button.setLayoutParams(params);
                        }
                        layTecladoNumerico.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, true);
    }

    private void verificarInAppAcaoPendenteMostrarPopup()
    {
        InAppAcaoPendenteEnum inAppAcao = clienteObj.getInAppAcaoPendente(this);
        if(inAppAcao == InAppAcaoPendenteEnum.DISLIKE || inAppAcao == InAppAcaoPendenteEnum.LIKE)
        {
            Boolean gostou = inAppAcao==InAppAcaoPendenteEnum.LIKE;
            registrarAcao(gostou? RegistrarAcaoAppReviewService.ACOES.GOSTEI : RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                @Override
                public void run() {
                    clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this,InAppAcaoPendenteEnum.NONE);
                    if(gostou){
                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                    }
                }
            }, null);
        }
        else apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR);
    }

    private void verificarNPSAcaoPendenteMostrarPopup()
    {
        NPSAcaoPendenteEnum npsAcao = clienteObj.getNPSAcaoPendente(this);
        if(npsAcao == NPSAcaoPendenteEnum.PENDING)
        {
            if(!Util.ehVazio(clienteObj.getClienteID()))
            {
                String[] avaliacaoString = clienteObj.getNPSRespostaPendente(this);
                EnviarAvaliacaoNPSObj avaliacaoObj = new EnviarAvaliacaoNPSObj();
                avaliacaoObj.setCliente_id(clienteObj.getClienteID());
                avaliacaoObj.setNegado(false);
                avaliacaoObj.setNota(Integer.parseInt(avaliacaoString[0]));
                avaliacaoObj.setJustificativa(avaliacaoString[1]);

                EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, new ICallback() {
                    @Override
                    public void callback(String errorText, Serializable result) {
                        if ((result != null ? ((EnviarAvaliacaoNPSObj)result).isSuccess() : false)){
                            clienteObj.setNPSAcaoPendente(MainPassageiroActivity.this, NPSAcaoPendenteEnum.NONE);
                        }
                    }
                });
                service.setShowError(false);
                service.enviar(avaliacaoObj);
            }
        }
        else{
            apresentarNPSReviewPopup();
        }
    }

    private void configurarBottomSheets()
    {
        if(isPaused) return;

        // Passenger ETA in minutes
        int tempoEstimadoMinutos = Integer.MAX_VALUE;
        String segundos;
        if (DetalhesCorridaClienteObj.getStaticResponse() != null && !Util.ehVazio(segundos=DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro())) {
            tempoEstimadoMinutos = (int) (Double.parseDouble(segundos) / 60.0);
        }

        boolean mostrarAcoes = false;

        if(clienteObj.isDinamizarBuscaPorMotoristas() &&  StatusSolicitacaoEnum.isSolicitacaoDespachando(this))
        {
            if(aguardandoAceiteFragment == null)
            {
                aguardandoAceiteFragment = AguardandoAceiteBottomSheetFragment.newInstance();
                aguardandoAceiteFragment.setCallbacks(() -> {
                    behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    doCancelamentoButtonPressed();
                });
            }
            if(!aguardandoAceiteFragment.isVisible() || coordAguardandoAceite.getVisibility()!=View.VISIBLE)
            {
                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, aguardandoAceiteFragment).commitNow();

                int altura = (int) getResources().getDimension(R.dimen.aguardando_aceite_peek_height);
                behaviorAguardandoAceite.setPeekHeight(altura);
                behaviorAguardandoAceite.setDraggable(true);
                animarBottomSheetAguardandoAceite();
            }
            aguardandoAceiteFragment.atualizarDados();
            exibindoAguardandoAceite = true;
            clBottomSheetAcoes.setVisibility(View.GONE);
            layCancelamentoButton.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
        }
        else if(clienteObj.isDestacarVeiculoCondutor() &&
                StatusSolicitacaoEnum.isAceito(this) &&
                (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()) || tempoEstimadoMinutos<=3))
        {
            super.enabledGesture();
            if(dadosCorridaFragment == null)
            {
                dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
            }
            if(!dadosCorridaFragment.isVisible() || coordAguardandoAceite.getVisibility()!=View.VISIBLE)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, dadosCorridaFragment).commitNow();
                behaviorAguardandoAceite.setDraggable(false);
                animarBottomSheetAguardandoAceite();
            }
            View v = dadosCorridaFragment.getView();
            if (v != null) {
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9) {
                        v.removeOnLayoutChangeListener(this);
                        behaviorAguardandoAceite.setPeekHeight(v.getHeight());
                        handler.postDelayed(() -> setupDefaultCamera(true),701);
                    }
                });
            }
            dadosCorridaFragment.atualizarDados();
            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            travarClTelaEscura(false);
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
        }
        else if(StatusSolicitacaoEnum.isAguardandoPagamento(this) && TipoPagamentoEnum.PIX_AUTOMATICO.getData().equals(solObj.getTipo_pagamento())){
            if(pagamentoPixFragment == null)
            {
                pagamentoPixFragment = PagamentoPixFragment.newInstance();
                pagamentoPixFragment.setCallbacks(new IBasicCallback() {
                    @Override
                    public void callback() {
                        doCancelamentoButtonPressed();
                    }
                }, new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer status) {
                        imgCancelarSolicitacao.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
            if(!pagamentoPixFragment.isVisible() || coordAguardandoAceite.getVisibility()!=View.VISIBLE)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, pagamentoPixFragment).commitNow();
                behaviorAguardandoAceite.setDraggable(false);
                animarBottomSheetAguardandoAceite();
                pagamentoPixFragment.setStatus(0);
            }
            View v = pagamentoPixFragment.getView();
            if (v != null) {
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9) {
                        v.removeOnLayoutChangeListener(this);
                        behaviorAguardandoAceite.setPeekHeight(v.getHeight());
                        if  (
                            ultimoStatusFragmentPix == null  ||
                            ultimoStatusFragmentPix == 1  ||
                            pagamentoPixFragment.getStatus()== 1
                        ) ultimoStatusFragmentPix = pagamentoPixFragment.getStatus();
                    }
                });
            }
            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(pagamentoPixFragment.getStatus()==0? View.VISIBLE : View.GONE);
            clTelaEscura.setVisibility(View.VISIBLE);
            layGps.setVisibility(View.GONE);
            travarClTelaEscura(true);
            updateMapPadding(getBottomSheetHeight());
            registrarAcao = false;
            fecharModalPopup(false);
        }
        else
        {
            mostrarAcoes = true;

            behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
            behaviorAcoes.setDraggable(true);
            behaviorAcoes.setHideable(false);
            ultimoEstadoMinimizado = false;
            if(!Util.ehVazio(clienteObj.getUrlFotoAnuncio())){
                ativarBottomSheetAcoes(true);
                carregarAnuncio();
            }
            else ativarBottomSheetAcoes(false);
            int qtdCupons = clienteObj.getQtdCuponsBanner();
            if(clienteObj.isExibirMuralCupons() && qtdCupons > 0)
            {
                layBannerCupons.setVisibility(View.VISIBLE);
                if(qtdCupons>1)txtCuponsDisponiveis.setText(String.format(getString(R.string.voce_tem_n_cupons_para_usar), qtdCupons));
                else txtCuponsDisponiveis.setText(getString(R.string.voce_tem_1_cupom_para_usar));
            }
            else
            {
                layBannerCupons.setVisibility(View.GONE);
            }
            super.enabledGesture();
            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.VISIBLE);
            coordAguardandoAceite.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            int bottomPadding = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
            int areaVisivelMapa = getAreaVisivelMapa() - bottomPadding;
            if(areaVisivelMapa>((int) getResources().getDimension(R.dimen.dimen_20dp))) layGps.setVisibility(View.VISIBLE);
            updateMapPadding(getBottomSheetHeight());
            updateActions();

        }

        if(!StatusSolicitacaoEnum.isAguardandoPagamento(this))
        {
            clTelaEscura.setVisibility(View.GONE);
            travarClTelaEscura(false);
        }

        // Esconder BottomSheets que não devem estar visíveis
        if(mostrarAcoes)
        {
            ArrayList<Fragment> a = new ArrayList<>();
            if(pagamentoPixFragment!=null && pagamentoPixFragment.isVisible()) a.add(pagamentoPixFragment);
            if(aguardandoAceiteFragment!=null && aguardandoAceiteFragment.isVisible()) a.add(aguardandoAceiteFragment);
            if(dadosCorridaFragment!=null && dadosCorridaFragment.isVisible()) a.add(dadosCorridaFragment);
            if(!a.isEmpty())
            {
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                for(Fragment fragment : a) f = f.remove(fragment);
                f.commit();
                updateMapPadding(getBottomSheetHeight());
            }
        }
    }

    private void carregarAnuncio()
    {
        String md5Url = Util.md5(clienteObj.getUrlFotoAnuncio());
        BitmapDrawable cacheDrawable = drawableCache.getDrawable(md5Url);

        if (cacheDrawable != null) {
            clAnuncio.setVisibility(View.VISIBLE);
            final Bitmap originalBitmap = cacheDrawable.getBitmap();
            Drawable dr = getDrawableArredondado(originalBitmap);
            imgAnuncio.setImageDrawable(dr);
        } else {
            clAnuncio.setVisibility(View.GONE);
            Glide.with(this)
                    .asDrawable()
                    .load(Uri.parse(clienteObj.getUrlFotoAnuncio()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            clAnuncio.setVisibility(View.VISIBLE);
                            final Bitmap originalBitmap = ((BitmapDrawable) resource).getBitmap();
                            Drawable dr = getDrawableArredondado(originalBitmap);
                            imgAnuncio.setImageDrawable(dr);

                            // Salva o drawable no cache
                            drawableCache.salvarDrawable(md5Url, resource);
                            behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
                            updateMapPadding(getBottomSheetHeight());

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            clAnuncio.setVisibility(View.GONE);
                            drawableCache.apagarDrawable(md5Url);
                            updateMapPadding(getBottomSheetHeight());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Nenhuma ação necessária quando a limpeza é chamada
                        }
                    });
        }
    }
}
