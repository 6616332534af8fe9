package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.List;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private ConstraintLayout clBottomSheetAcoes;

    private FrameLayout containerMapa;
    private BottomSheetBehavior behaviorAcoes;
    private SolicitacaoSetupObj solObj;
    private RotaManager rotaManager;
    private Circle circleLocalAtual;
    private MarkerOptions taxiConfirmadoMarkerOption;
    private Marker taxiConfirmadoMarker;
    private MarkerOptions destinoTaxiMarkerOption;
    private Marker destinoTaxiMarker;
    private LatLng latLngMotoristaMaisProximo;
    private MarkerOptions enderecoMarkerOption;
    private Marker enderecoMarker;
    private Marker destinoPassageiroMarker;
    private Marker destMarkerAndamento;
    private EnderecoViewManager enderecoViewManager;
    private int larguraWindowOrigem = 0, alturaWindowOrigem = 0;
    private int larguraWindowDestino = 0, alturaWindowDestino = 0;
    private boolean taxiConfirmadoAlinhado = false;

    private Runnable animarPrecisaoGpsRunnable;
    private RelativeLayout layGps;
    private PagamentoPixFragment pagamentoPixFragment;

    private void atualizarPosicaoCondutor(boolean doAnimation, String origem) {
        if (taxiConfirmadoMarkerOption == null || getGoogleMapController() == null) {
            LogCorrida.getInstance().registrarMensagem(this,
                    "Desistindo de animar marcador por conta de nulos - mo:" + (taxiConfirmadoMarkerOption == null ? 0 : 1) + " gmc:" + (getGoogleMapController() == null ? 0 : 1));
            return;
        }
        if (taxiConfirmadoMarker != null) {
            taxiConfirmadoMarker.setVisible(true);
            if (doAnimation) {
                if (!rotaManager.isAnimandoTransicao()) {
                    ISimpleCallback<LatLng> listenerAnimacao = new ISimpleCallback<LatLng>() {
                        @Override
                        public void callback(LatLng value) {
                            rotaManager.atualizarLinhaReta(getGoogleMapController(), value);
                        }
                    };
                    animateMarkerToGB(taxiConfirmadoMarker, taxiConfirmadoMarkerOption.getPosition(), new LatLngInterpolator.LinearFixed(), solObj.getTempoAtualizacaoMillis(), listenerAnimacao);
                    String s = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
                    LogCorrida.getInstance().registrarMensagem(this, "Animando marcador:" + s);
                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, true, taxiConfirmadoAlinhado, "A1", origem);
                } else {
                    LogCorrida.getInstance().registrarMensagem(this, "Ignorando posição, rota em transição: " + taxiConfirmadoMarkerOption.getPosition());
                }
            } else {
                rotaManager.cancelarAnimacaoPendente();
                String s = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
                taxiConfirmadoMarker.setTag(null);
                taxiConfirmadoMarker.setPosition(taxiConfirmadoMarkerOption.getPosition());
                LogCorrida.getInstance().registrarMensagem(this, "Movendo marcador:" + s);
                LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado, "A2", origem);
            }

            taxiConfirmadoMarker.setTitle(taxiConfirmadoMarkerOption.getTitle());
            taxiConfirmadoMarker.setSnippet(taxiConfirmadoMarkerOption.getSnippet());
        } else if (getGoogleMapController() != null) {
            taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
            LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
            LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado, "A3", origem);
        }
        rotaManager.atualizarLinhaReta(getGoogleMapController(), taxiConfirmadoMarker.getPosition());
    }

    List<Marker> listaParadas = new ArrayList<>();

    private ArrayList<Marker> obterListaMarcadoresParadas() {
        ArrayList<Marker> listaMarcadores = new ArrayList<>();
        if (destMarkerAndamento != null) {
            listaMarcadores.add(destMarkerAndamento);
            if (listaParadas != null) {
                listaMarcadores.addAll(0, listaParadas);
            }
            return listaMarcadores;
        }
        return null;
    }

    private void desenharMarcadoresEnderecos() {
        if (enderecoMarkerOption != null) {
            if (enderecoMarker != null) {
                enderecoMarker.setPosition(enderecoMarkerOption.getPosition());
                enderecoMarker.setTitle(enderecoMarkerOption.getTitle());
                enderecoMarker.setSnippet(enderecoMarkerOption.getSnippet());
            } else if (getGoogleMapController() != null) {
                enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
            }
        }
        if (destinoTaxiMarkerOption != null) {
            if (destinoTaxiMarker != null) {
                destinoTaxiMarker.setPosition(destinoTaxiMarkerOption.getPosition());
                destinoTaxiMarker.setTitle(destinoTaxiMarkerOption.getTitle());
                destinoTaxiMarker.setSnippet(destinoTaxiMarkerOption.getSnippet());
            } else if (getGoogleMapController() != null) {
                destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
            }
        }
    }

    private float[] obterAncorasMarcadores(
            Marker marcaOrigem, Marker marcaDestino,
            int larguraOrigem, int alturaOrigem,
            int larguraDestino, int alturaDestino) {

        if (!hasGoogleMapController() || containerMapa == null || containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) {
            return null;
        }

        Projection projection = getGoogleMapController().getProjection();
        Point organPoint = projection.toScreenLocation(marcaOrigem.getPosition());
        Point destPoint = projection.toScreenLocation(marcaDestino.getPosition());

        int l = containerMapa.getWidth() - 10;
        int a = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;
        if (a <= 0) {
            CrashUtil.log("Altura do mapa menor ou igual a zero.");
        }
        Point topLeft = new Point(0, 0);
        Point bottomRight = new Point(l, a);

        organPoint.y -= mapTopPadding;
        destPoint.y -= mapTopPadding;

        organPoint.x -= 5;
        destPoint.x -= 5;

        int larguraMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
        int alturaMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

        // ancoras candidatas (x, y) para as janelas, ao redor do marcador
        float[][] ancoras = new float[][]{
                {-0.10f, 1.05f},
                {-0.10f, 0.90f},
                {-0.10f, 0.70f},
                {-0.10f, 0.50f},
                {-0.10f, 0.30f},
                {-0.10f, 0.10f}, // fim da esquerda
                {-0.10f, -0.05f}, // canto superior esquerdo
                {0.15f, -0.05f},
                {0.35f, -0.05f},
                {0.55f, -0.05f},
                {0.75f, -0.05f},
                {0.95f, -0.05f}, // fim da parte de  cima
                {1.05f, -0.05f}, // canto superior direito
                {1.05f, 0.10f},
                {1.10f, 0.30f},
                {1.10f, 0.50f},
                {1.10f, 0.70f},
                {1.10f, 0.90f},
                {1.10f, 1.10f}, // canto inferior direito
                {-0.10f, 1.10f},
                {0.70f, 1.80f},
                {0.50f, 1.80f},
                {0.30f, 1.80f},
                {0.10f, 1.80f},
        };

        ArrayList<float[]> ancoraOrigens = new ArrayList<>();
        ArrayList<float[]> ancoraDestinos = new ArrayList<>();

        for (int i = 0; i < ancoras.length; i++) {
            float offsetX = 0.5f - ancoras[i][0];
            float offsetY = 0.5f - ancoras[i][1];
            Point organPontoTopLeft = new Point((int) (organPoint.x + offsetX * larguraOrigem), (int) (organPoint.y + offsetY * alturaOrigem));
            Point destinoPontoTopLeft = new Point((int) (destPoint.x + offsetX * larguraDestino), (int) (destPoint.y + offsetY * alturaDestino));

            if (100 == EstimativasCategoriasActivity.calcularOverlapJanelas(
                            organPontoTopLeft, destPoint, larguraOrigem, alturaOrigem, larguraMarcador, alturaMarcador)
                            && 100 == EstimativasCategoriasActivity.calcularDistanciaMarcadores(
                            organPontoTopLeft, organPoint, destPoint, larguraOrigem, alturaOrigem)) {
                ancoraOrigens.add(ancoras[i]);
            }
            if (100 == EstimativasCategoriasActivity.calcularOverlapJanelas(
                            destinoPontoTopLeft, organPoint, larguraDestino, alturaDestino, larguraMarcador, alturaMarcador)
                            && 100 == EstimativasCategoriasActivity.calcularDistanciaMarcadores(
                            destinoPontoTopLeft, destPoint, organPoint, larguraDestino, alturaDestino)) {
                ancoraDestinos.add(ancoras[i]);
            }
        }

        int maiorPontuacao = 0;
        float[] ancoraOrigemVencedora = null, ancoraDestinoVencedora = null;
        for (int iDestino = 0; iDestino < ancoraDestinos.size(); iDestino++) {
            float ancoraDestinoX = ancoraDestinos.get(iDestino)[0];
            float ancoraDestinoY = ancoraDestinos.get(iDestino)[1];
            for (int iOrigem = 0; iOrigem < ancoraOrigens.size(); iOrigem++) {
                float ancoraOrigemX = ancoraOrigens.get(iOrigem)[0];
                float ancoraOrigemY = ancoraOrigens.get(iOrigem)[1];
                Point pontoTopLeftOrigem = new Point((int) (organPoint.x + (0.5f - ancoraOrigemX) * larguraOrigem), (int) (organPoint.y + (0.5f - ancoraOrigemY) * alturaOrigem));
                Point pontoTopLeftDestino = new Point((int) (destPoint.x + (0.5f - ancoraDestinoX) * larguraDestino), (int) (destPoint.y + (0.5f - ancoraDestinoY) * alturaDestino));

                int visiblePctOrig = EstimativasCategoriasActivity.calcularVisibilidadeJanela(pontoTopLeftOrigem, larguraOrigem, alturaOrigem, topLeft, bottomRight);
                int overlapPctOrig = EstimativasCategoriasActivity.calcularOverlapJanelas(
                        pontoTopLeftOrigem, pontoTopLeftDestino, larguraOrigem, alturaOrigem, larguraDestino, alturaDestino);
                overlapPctOrig = (int) (overlapPctOrig * visiblePctOrig / 100.0f);

                int visiblePctDest = EstimativasCategoriasActivity.calcularVisibilidadeJanela(pontoTopLeftDestino, larguraDestino, alturaDestino, topLeft, bottomRight);
                int overlapPctDest = EstimativasCategoriasActivity.calcularOverlapJanelas(
                        pontoTopLeftDestino, pontoTopLeftOrigem, larguraDestino, alturaDestino, larguraOrigem, alturaOrigem);
                overlapPctDest = (int) (overlapPctDest * visiblePctDest / 100.0f);

                int pontuacao = (int) (overlapPctOrig * overlapPctDest / 100.0f);

                if (pontuacao > 0 && pontuacao > maiorPontuacao) {
                    ancoraOrigemVencedora = ancoraOrigens.get(iOrigem);
                    ancoraDestinoVencedora = ancoraDestinos.get(iDestino);
                    maiorPontuacao = pontuacao;
                }
            }
        }

        if (ancoraOrigemVencedora != null && ancoraDestinoVencedora != null) {
            return new float[]{ancoraOrigemVencedora[0], ancoraOrigemVencedora[1], ancoraDestinoVencedora[0], ancoraDestinoVencedora[1]};
        }
        return null;
    }

    private void configurarAncorasMarcadores() {
        if (!hasGoogleMapController() || enderecoMarker == null || enderecoViewManager == null) {
            return;
        }
        // tenta posicionar as janelas dinamicamente; sem resultado, usa ancoras fixas
        if (destinoPassageiroMarker != null && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null
                && alturaWindowOrigem > 0 && alturaWindowDestino > 0) {
            float[] ancoras = obterAncorasMarcadores(
                    enderecoMarker, destinoPassageiroMarker,
                    larguraWindowOrigem, alturaWindowOrigem,
                    larguraWindowDestino, alturaWindowDestino);
            if (ancoras != null) {
                enderecoViewManager.setAncoraJanela(enderecoMarker, ancoras[0], ancoras[1], true);
                enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoras[2], ancoras[3], true);
                return;
            }
        }

        boolean comEnderecos = solObj.getEndereco().getLatLng() != null && solObj.getEndereco_desejado().getLatLng() != null;
        if (enderecoMarker != null) {
            float ancoraPassageiroX = 0.55f, ancoraPassageiroY = 1.7f;
            if (destinoPassageiroMarker != null && comEnderecos) {
                ancoraPassageiroX = solObj.getEndereco_desejado().getLng() < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
                ancoraPassageiroY = solObj.getEndereco_desejado().getLat() < solObj.getEndereco().getLat() ? 1.7f : -0.70000005f;
            } else if (latLngMotoristaMaisProximo != null && solObj.getEndereco().getLatLng() != null) {
                ancoraPassageiroX = latLngMotoristaMaisProximo.longitude < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
                ancoraPassageiroY = latLngMotoristaMaisProximo.latitude < solObj.getEndereco().getLat() ? 1.7f : -0.70000005f;
            } else {
                ancoraPassageiroX = -0.05f;
                ancoraPassageiroY = 0.50f;
            }
            enderecoViewManager.setAncoraJanela(enderecoMarker, ancoraPassageiroX, ancoraPassageiroY, true);
        }
        if (destinoPassageiroMarker != null) {
            float ancoraDestinoX = 0.55f, ancoraDestinoY = -0.70000005f;
            if (enderecoMarker != null && comEnderecos) {
                ancoraDestinoX = solObj.getEndereco().getLng() < solObj.getEndereco_desejado().getLng() ? 0.45f : 0.55f;
                ancoraDestinoY = solObj.getEndereco().getLat() < solObj.getEndereco_desejado().getLat() ? 1.7f : -0.70000005f;
            }
            enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoraDestinoX, ancoraDestinoY, true);
        }
    }

    @Override
    public void measurementTaken(final GPSDataObj gpsData, final boolean isOffline) {
        super.measurementTaken(gpsData, isOffline);

        if (!hasGoogleMapController() || circleLocalAtual == null) {
            return;
        }
        // anima o raio da precisão do GPS em cerca de 30 passos
        handler.removeCallbacks(animarPrecisaoGpsRunnable);

        final double targetRadius = gpsData.getAcuracia();
        final double velocidade = Math.abs(targetRadius - circleLocalAtual.getRadius()) / 30.0d;

        animarPrecisaoGpsRunnable = new Runnable() {
            @Override
            public void run() {
                if (circleLocalAtual == null) {
                    return;
                }
                double currentRadius = circleLocalAtual.getRadius();
                if (Math.abs(currentRadius - targetRadius) <= velocidade) {
                    circleLocalAtual.setRadius(targetRadius);
                } else {
                    // If the current radius is less than the target, increase it.
                    // If the current radius is greater than the target, decrease it.
                    double newRadius = (currentRadius < targetRadius) ?
                            currentRadius + velocidade : currentRadius - velocidade;
                    circleLocalAtual.setRadius(newRadius);
                    // Re-post the runnable to continue the animation.
                    handler.postDelayed(animarPrecisaoGpsRunnable, 16);
                }
            }
        };
        handler.post(animarPrecisaoGpsRunnable);
    }

    private void exibirCirculoLocalAtual(LatLng latLng) {
        if (circleLocalAtual == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(00)
                    .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
                    .strokeWidth(2f)
                    .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
            circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
        } else {
            circleLocalAtual.setCenter(latLng);
        }
    }

    @Override
    public void updateMapPadding(int additionalBottomPadding) {
        if (clBottomSheetAcoes.getVisibility() == View.VISIBLE) {
            int innerPadding = additionalBottomPadding <= 0 ? clBottomSheetAcoes.getHeight() : additionalBottomPadding;
            int totalPadding = innerPadding + getAlturaLayGps();
            int areaVisivelMapa = getAreaVisivelMapa();
            if (totalPadding > areaVisivelMapa) {
                layGps.setVisibility(View.GONE);
                additionalBottomPadding = areaVisivelMapa - (int) getResources().getDimension(R.dimen.dimen_20dp);
            } else if (behaviorAcoes.getState() != BottomSheetBehavior.STATE_DRAGGING && behaviorAcoes.getState() != BottomSheetBehavior.STATE_SETTLING) {
                handler.postDelayed(() -> {
                    int finalTotalPadding = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
                    if (getAreaVisivelMapa() - finalTotalPadding > (int) getResources().getDimension(R.dimen.dimen_20dp)) {
                        layGps.setVisibility(View.VISIBLE);
                    } else {
                        layGps.setVisibility(View.GONE);
                    }
                }, 200);
            }
        } else {
            layGps.setVisibility(View.VISIBLE);
        }
        if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible() && StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
            super.updateMapPadding(0, 0);
        } else {
            super.updateMapPadding(additionalBottomPadding);
        }
    }

    private int getAreaVisivelMapa() {
        return findViewById(R.id.main_content).getHeight() - findViewById(R.id.layHeaderSpace).getHeight();
    }

    private int getAlturaLayGps() {
        return (int) (layGps.getHeight() + getResources().getDimension(R.dimen.dimen_12dp));
    }

    private static class StatusAnimacaoDinamizar {
        public static final int PRONTA = 0;
        public static final int ANIMOU_PARTIDA = 1;
        public static final int ANIMOU_DESTINO = 2;
        public static final int PRONTA_PENDENTE = 3;
    }

    @Override
    protected void doCalculadoraPressed() {
    }

    interface IModalPopup {
        void onViewAdded(View view);
    }
}
