package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Locale;

/**
 * BottomSheet da tela principal que destaca o condutor e o veículo quando ele está chegando ou chegou ao local.
 */
public class DadosCorridaBottomSheetFragment extends Fragment {

    private SolicitacaoSetupObj solObj;
    private BitmapDrawableCache drawableCache;
    private Context ctx;

    private TextView txtMensagemStatus;
    private ImageView imgFotoTaxista;
    private TextView txtNomeTaxista;
    private TextView txtAvaliacaoTaxista;
    private TextView txtModeloVeiculo;
    private TextView txtPlacaVeiculo;
    private TextView txtMensagensNaoLidas;

    private String urlFotoExibida;

    public static DadosCorridaBottomSheetFragment newInstance() {
        return new DadosCorridaBottomSheetFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dados_corrida, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ctx = getContext();
        drawableCache = BitmapDrawableCache.getInstance(ctx);

        txtMensagemStatus = view.findViewById(R.id.txtMensagemStatus);
        imgFotoTaxista = view.findViewById(R.id.imgFotoTaxista);
        txtNomeTaxista = view.findViewById(R.id.txtNomeTaxista);
        txtAvaliacaoTaxista = view.findViewById(R.id.txtAvaliacaoTaxista);
        txtModeloVeiculo = view.findViewById(R.id.txtModeloVeiculo);
        txtPlacaVeiculo = view.findViewById(R.id.txtPlacaVeiculo);
        txtMensagensNaoLidas = view.findViewById(R.id.txtMensagensNaoLidas);

        view.findViewById(R.id.clMensagens).setOnClickListener(v -> {
            Intent intent = new Intent(ctx, MensagensActivity.class);
            startActivity(intent);
        });

        view.findViewById(R.id.clVerDetalhes).setOnClickListener(v -> {
            Intent intent = new Intent(ctx, DetalhesCorridaActivity.class);
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });

        atualizarDados();
    }

    public void atualizarDados() {
        if (txtMensagemStatus == null || ctx == null) return;

        solObj = SolicitacaoSetupObj.carregar(ctx);

        exibirStatus();
        exibirTaxista();
        atualizarMensagens();
    }

    public void atualizarMensagens() {
        if (txtMensagensNaoLidas == null || ctx == null) return;

        int naoLidas = SolicitacaoSetupObj.carregar(ctx).getNaoLidas();
        txtMensagensNaoLidas.setVisibility(naoLidas > 0 ? View.VISIBLE : View.GONE);
        txtMensagensNaoLidas.setText(String.valueOf(naoLidas));
    }

    private void exibirStatus() {
        // Condutor no local: destaca a chegada
        if (solObj.getRegistroCorrida() != null
                && RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())) {
            txtMensagemStatus.setText(Util.getStringSubstituida(ctx, R.string.titulo_status_chegou_local));
            return;
        }

        // Condutor a caminho: tempo estimado de chegada
        DetalhesCorridaClienteObj.DetalhesCorridaJson detalhes = DetalhesCorridaClienteObj.getStaticResponse();
        if (detalhes != null && !Util.ehVazio(detalhes.getEstimativa_segundos_passageiro())) {
            int minutos = (int) Math.max(1, Math.round(Double.parseDouble(detalhes.getEstimativa_segundos_passageiro()) / 60.0));
            txtMensagemStatus.setText(String.format(Util.getStringSubstituida(ctx, R.string.condutor_chega_em_minutos), minutos));
        } else if (solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null) {
            txtMensagemStatus.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
        }
    }

    private void exibirTaxista() {
        DetalhesCorridaClienteObj.Taxista taxista = solObj.getTaxista();
        if (taxista == null) return;

        txtNomeTaxista.setText(taxista.getNomeReduzido());

        if (taxista.getAvaliacao_media() != null && taxista.getAvaliacao_media() > 0) {
            txtAvaliacaoTaxista.setVisibility(View.VISIBLE);
            txtAvaliacaoTaxista.setText(String.format(Locale.getDefault(), "%.1f", taxista.getAvaliacao_media()));
        } else {
            txtAvaliacaoTaxista.setVisibility(View.GONE);
        }

        if (taxista.getVeiculo() != null) {
            String modelo = Util.ehVazio(taxista.getVeiculo().getModelo()) ? "" : taxista.getVeiculo().getModelo();
            if (!Util.ehVazio(taxista.getVeiculo().getNome_cor())) {
                modelo += (Util.ehVazio(modelo) ? "" : " · ") + taxista.getVeiculo().getNome_cor();
            }
            txtModeloVeiculo.setText(modelo);
            txtPlacaVeiculo.setText(taxista.getVeiculo().getPlaca());
        }

        exibirFoto(taxista.getFoto_rosto_url());
    }

    private void exibirFoto(String fotoUrl) {
        if (Util.ehVazio(fotoUrl)) {
            imgFotoTaxista.setImageResource(R.drawable.ic_user_novo);
            return;
        }

        String url = Util.getUrlWithHttps(fotoUrl);
        if (url.equals(urlFotoExibida)) return;

        String md5Url = Util.md5(url);
        BitmapDrawable bmCarregado = drawableCache.getDrawable(md5Url);
        if (bmCarregado != null) {
            urlFotoExibida = url;
            imgFotoTaxista.setImageDrawable(bmCarregado);
            return;
        }

        Glide.with(this).asDrawable().load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                urlFotoExibida = url;
                imgFotoTaxista.setImageDrawable(resource);
                drawableCache.salvarDrawable(md5Url, resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) { }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                imgFotoTaxista.setImageResource(R.drawable.ic_user_novo);
                drawableCache.apagarDrawable(md5Url);
            }
        });
    }
}
