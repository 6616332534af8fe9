package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private AppCompatTextView txtSnippet;
    private AppCompatTextView txtCondutorLabel;
    private String taxiConfirmadoOrigemPosicao;
    private AppCompatTextView txtCondutorNome;
    private AppCompatTextView txtPlaca;
    private AppCompatTextView txtTitle;

    private boolean primeiraVezEmAndamento = true;

    private MapWrapperLayout mapWrapperLayout;
    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteObj;

    private Marker taxiConfirmadoMarker;
    private HashMap<Integer, Marker> despachandoMarkers;

    private MarkerOptions taxiConfirmadoMarkerOption;

    private ArrayList<LatLng> paradasAnteriores;

    private EnderecoViewManager enderecoViewManager;
    private boolean localRequisitado = true;

    private Marker enderecoMarker;
    private Marker destinoPassageiroMarker;

    private MarkerOptions enderecoMarkerOption;

    private AppCompatTextView txtVeiculoModelo;
    private RelativeLayout layLocationContent;
    private RelativeLayout layDadosMotorista;

    private LatLng ultimaLatLngDestino;

    private Marker destMarkerAndamento;

    List<Marker> listaParadas = new ArrayList<>();

    private MarkerOptions destMarkerAndamentoOption;

    private RotaManager rotaManager;

    private void dinamizarEnderecosETaxistasProximos() {

        // Reúno o endereço, o destino e os taxistas próximos em um único LatLngBounds
        boolean possuiLatlngs = false;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Se possui um endereço, adiciono ele ao construtor de LatLngBounds
        if (enderecoMarker != null && !Util.invalidPosition(enderecoMarker.getPosition())) {
            builder.include(enderecoMarker.getPosition());
            possuiLatlngs = true;
        }

        if (destinoPassageiroMarker != null && !Util.invalidPosition(destinoPassageiroMarker.getPosition())) {
            builder.include(destinoPassageiroMarker.getPosition());
            possuiLatlngs = true;
        }

        // Se possui taxistas próximos, adiciono todos eles ao construtor de LatLngBounds
        for (Marker latM : despachandoMarkers.values()) {
            if (!Util.invalidPosition(latM.getPosition())) {
                builder.include(latM.getPosition());
                possuiLatlngs = true;
            }
        }

        if (possuiLatlngs) {

            // Recupero a dimensão para adicionar o padding ao mapa apresentado
            int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);

            // Enquadro todos os pontos reunidos na câmera do mapa
            getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } else {
            CrashUtil.logException(new Exception("Tentativa de construir LatLngBounds sem coordenada"));
        }
    }

    private synchronized void zoomSpan(final int delay, final LatLng[] points, boolean focarPrimeiroPonto) {
        if (delay > 400)
            return;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    GPSDataObj.zoomSpan(points, getGoogleMapController(), 70, 200, true, focarPrimeiroPonto);
                } catch (Exception e) {

                    int tentarNovamente = delay == 0 ? 300 : (int) (delay * 1.10);

                    zoomSpan(tentarNovamente, points, focarPrimeiroPonto);
                }

            }
        }, delay);
    }

    private void zoomSpan(int delay, final LatLng[] points) {
        zoomSpan(delay, points, false);
    }

    private void taxiAcaminho(final DetalhesCorridaClienteObj.DetalhesCorridaJson temp) {

        if (enderecoMarker != null && enderecoViewManager != null) {

            enderecoViewManager.removeMarkerView(enderecoMarker);

            enderecoMarker.hideInfoWindow();

        } else {
            CrashUtil.logException(new Exception("enderecoViewManager ou enderecoMarker não inicializados ainda"));
        }

        Double lat_taxi = temp.getLat_taxi();
        Double lng_taxi = temp.getLng_taxi();

        if (lat_taxi != null && lng_taxi != null) {

            layLocationContent.setClickable(false);

            handler.post(() -> desenharTaxiChegando(temp, true));

            atualizarNovaMensagemAlert();

            return;
        }

        LogDesenhoMarcadorService.log(this, temp, "latlng nulas");
    }

    private void desenharTaxiChegando(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonResp, boolean localRequisitado) {

        if (!hasGoogleMapController()) {
            return;
        }

        BitmapDescriptor icone = null;

        // Limpando a option para não usar os dados do passado
        enderecoMarkerOption = null;

        // Preparando a option com o endereço correto
        if (solObj.getEndereco().getLat() != null) {

            GPSDataObj gps = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());

            LatLng coordenadas = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());

            float ancora = 0.5f;

            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                Bitmap bmp = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida)).getBitmap();

                icone = BitmapDescriptorFactory.fromBitmap(bmp);

                ancora = 0.85f;

            } else {
                icone = ManagerUtil.getUserPinMarkerIcon(this);
            }

            try {
                enderecoMarkerOption = new MarkerOptions().position(gps.getLatLng()).anchor(0.5f, ancora).icon(icone);
            } catch (Throwable e) {
                LogDesenhoMarcadorService.log(this, jsonResp, "exception");
                CrashUtil.logException(e);
                return;
            }
        }

        desenharMarcadoresTaxiConfirmado(new LatLng(jsonResp.getLat_taxi(), jsonResp.getLng_taxi()), true, jsonResp.getApiOrigem());

        desenharMarcadoresEnderecos();

        // Sem registro de corrida, reposiciono a câmera padrão
        if (solObj.getRegistroCorrida() == null || Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) {
            setupDefaultCamera(true);
        }

    }

    private void updateInfoCorrida() {

        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            return;
        }

        String modelo;
        String placa;
        String nomeCondutor;

        if (solObj.getTaxista() != null && solObj.getTaxista().getVeiculo() != null) {
            DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
            modelo = veiculo.getModelo();

            // Adicionando a cor, se existir
            if (!Util.ehVazio(veiculo.getNome_cor())) {
                modelo += " (" + veiculo.getNome_cor() + ")";
            }

            placa = veiculo.getPlaca();
            nomeCondutor = solObj.getTaxista().getNomeReduzido();
        } else {
            modelo = "";
            placa = "";
            nomeCondutor = "";
        }

        layDadosMotorista.setVisibility(RelativeLayout.VISIBLE);

        txtVeiculoModelo.setText(modelo);

        layLocationContent.setClickable(true);

        // Rótulo do condutor conforme o tipo de serviço
        if (Util.isMotoTaxi(this)) {
            txtCondutorLabel.setText(R.string.moto_condutor);
        } else if (Util.isTaxiExecutivo(this)) {
            txtCondutorLabel.setText(R.string.carro_condutor);
        } else {
            txtCondutorLabel.setText(R.string.taxi_condutor);
        }
        txtCondutorNome.setText(nomeCondutor);
        txtPlaca.setText(placa);
        txtSnippet.setVisibility(View.VISIBLE);

        if (StatusSolicitacaoEnum.isAceito(this)) {

            // Caso o condutor tenha chegado ao local, não exibo outras informações
            if (solObj.getRegistroCorrida() != null
              && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())
                || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {

                // Chegou onde esta/ No local informado
                if (getString(R.string.titulo_status_chegou_local_backend).equalsIgnoreCase(solObj.getRegistroCorrida().getNomeCorreto())) {
                    txtTitle.setText(Util.getStringSubstituida(this, R.string.titulo_status_chegou_local));
                }

                txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));

                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));

                txtSnippet.setText(R.string.mensagem_status_chegou_local);
            } else {

                txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());

                txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));

                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

                if (DetalhesCorridaClienteObj.getStaticResponse() != null) {

                    String segundosEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                    String kmEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();

                    if (!Util.ehVazio(kmEstimados) && !Util.ehVazio(segundosEstimados)) {

                        StringBuilder sb = new StringBuilder();

                        sb.append(getResources().getString(R.string.previsao));
                        sb.append(" %1$s - %2$s");

                        String formatado = String.format(sb.toString(),
                          Util.formataTempo(this, String.valueOf(segundosEstimados)),
                          Util.getDistanciaFormatada(Double.parseDouble(kmEstimados) * 1000));

                        txtSnippet.setText(formatado);
                    }
                }
            }

        } else if (StatusSolicitacaoEnum.isEmAndamento(this)) {

            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));
            txtSnippet.setText(R.string.mensagem_status_em_andamento);

        } else if (StatusSolicitacaoEnum.isEmEspera(this)) {

            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

            if (DetalhesCorridaClienteObj.getStaticResponse() != null) {

                String segundosEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                String kmEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();

                if (!Util.ehVazio(kmEstimados) && !Util.ehVazio(segundosEstimados)) {

                    StringBuilder sb = new StringBuilder();

                    sb.append(getResources().getString(R.string.previsao));
                    sb.append(" %1$s - %2$s");

                    String formatado = String.format(sb.toString(),
                      Util.formataTempo(this, String.valueOf(segundosEstimados)),
                      Util.getDistanciaFormatada(Double.parseDouble(kmEstimados) * 1000));

                    txtSnippet.setText(formatado);
                }
            }
        } else {
            txtSnippet.setVisibility(RelativeLayout.GONE);
        }
    }

    private void inserirMarcadoresParadas(List<SolicitacaoParadaObj> paradas) {
        limparMarcadoresParadas();
        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                LatLng paradaLatLng = new LatLng(parada.getLat_parada(), parada.getLng_parada());
                listaParadas.add(getGoogleMapController().addMarker(configurarMarkerOptionsParadas(paradaLatLng)));
                paradasAnteriores.add(paradaLatLng);
            }
        }
        if (rotaManager.possuiRota() && StatusSolicitacaoEnum.isEmAndamento(this)) {
            if (!EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
                rotaManager.removerPolyline(getGoogleMapController(), true);
            }
        }
    }

    private void limparMarcadoresParadas() {
        for (Marker marker : listaParadas) {
            marker.remove();
        }
        listaParadas.clear();
        paradasAnteriores = new ArrayList<>();
    }

    private void verificarMarcadoresParadas(SolicitacaoParadaObj[] paradas) {
        List<SolicitacaoParadaObj> filtrados = new ArrayList<>();
        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                filtrados.add(parada);
            }
        }
        if (paradasAnteriores == null) {
            paradasAnteriores = new ArrayList<>();
        }

        if (paradasAnteriores.size() != filtrados.size()) {
            inserirMarcadoresParadas(filtrados);
            return;
        }

        for (int i = 0; i < filtrados.size(); i++) {
            if (paradasAnteriores.get(i).latitude != filtrados.get(i).getLat_parada()
              || paradasAnteriores.get(i).longitude != filtrados.get(i).getLng_parada()) {
                inserirMarcadoresParadas(filtrados);
                return;
            }
        }
    }

    private MarkerOptions configurarMarkerOptionsParadas(LatLng newLatLng) {
        Bitmap bmp = ((BitmapDrawable) Util.generateMarker(MainPassageiroActivity.this, R.layout.item_marcador_parada)).getBitmap();
        return new MarkerOptions()
          .position(newLatLng)
          .anchor(0.5f, 0.82f)
          .icon(BitmapDescriptorFactory.fromBitmap(bmp));
    }

    private void corridaEmAndamento(final DetalhesCorridaClienteObj.DetalhesCorridaJson temp) {

        BitmapDescriptor icone;

        Double lat_taxi = temp.getLat_taxi();
        Double lng_taxi = temp.getLng_taxi();

        verificarMarcadoresParadas(temp.getSolicitacaoParadas());

        if (lat_taxi != null && lng_taxi != null) {

            final GPSDataObj gps = new GPSDataObj(lng_taxi, lat_taxi);

            if (primeiraVezEmAndamento) {

                final String marcadorTitle = getResources().getString(R.string.localizacaoAtual);
                final String marcadorSnippet = getResources().getString(R.string.atualizando);

                desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, temp.getApiOrigem());

                if (taxiConfirmadoMarkerOption == null) {
                    taxiConfirmadoMarkerOption = new MarkerOptions();
                }

                taxiConfirmadoMarkerOption
                        .position(gps.getLatLng())
                        .title(marcadorTitle)
                        .snippet(marcadorSnippet);

                taxiConfirmadoOrigemPosicao = temp.getApiOrigem();

                try {
                    icone = Util.getBitmapDescriptorCondutor(this, true);
                    taxiConfirmadoMarkerOption.icon(icone);
                    taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f);
                } catch (Throwable e) {
                    CrashUtil.logException(e);
                    return;
                }

                if (taxiConfirmadoMarker != null) {

                    // Animando o marcador já existente até a nova posição
                    animateMarkerToGB(taxiConfirmadoMarker, gps.getLatLng(), new LatLngInterpolator.Linear(), solObj.getTempoAtualizacaoMillis(), null);

                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), Double.valueOf(gps.getLatitude()), Double.valueOf(gps.getLongitude()), Boolean.valueOf(true), Boolean.valueOf(false), "E1", temp.getApiOrigem());

                    // Atualizando o título e o snippet do marcador já existente
                    taxiConfirmadoMarker.setTitle(marcadorTitle);

                    taxiConfirmadoMarker.setSnippet(marcadorSnippet);

                    String marcadores = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();

                    LogCorrida.getInstance().registrarMensagem(this, "Animando marcador: " + marcadores);
                } else {

                    // Adicionar a posição do marcador ao criar
                    taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);

                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarker.getPosition().latitude, taxiConfirmadoMarker.getPosition().longitude, false, false, "E2", taxiConfirmadoOrigemPosicao);

                    LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
                }

                if (temp.getLat_desejado() != null && temp.getLng_desejado() != null) {

                    LatLng latLng = new LatLng(temp.getLat_desejado(), temp.getLng_desejado());

                    // Mudou o destino do passageiro em andamento
                    if (ultimaLatLngDestino != null && (ultimaLatLngDestino.latitude != latLng.latitude || ultimaLatLngDestino.longitude != latLng.longitude)) {

                        if (rotaManager.possuiRota()) {
                            rotaManager.removerPolyline(getGoogleMapController(), true);
                        }
                    }

                    ultimaLatLngDestino = latLng;

                    if (destMarkerAndamento != null) {
                        destMarkerAndamentoOption.position(latLng);
                        destMarkerAndamento.setPosition(latLng);

                    } else {

                        Bitmap bmp = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino)).getBitmap();

                        destMarkerAndamento = getGoogleMapController().addMarker(destMarkerAndamentoOption = new MarkerOptions()
                                .position(latLng)
                                .anchor(0.5f, 0.88f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                    }
                } else {
                    // Sem destino definido
                    ultimaLatLngDestino = null;
                }

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(gps.getLatLng()) // Centraliza o mapa na posição do condutor
                        .zoom(mapWrapperLayout.getMap().getCameraPosition().zoom)     // Mantém o zoom atual
                        .bearing(0)            // Orientação para o norte
                        .tilt(0)               // Sem inclinação
                        .build();

                getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }

            buscarEndereco(gps, new ICallback() {
                @Override
                public void callback(String callbackTag, final Serializable resposta) {

                    MainPassageiroActivity.this.handler.post(new Runnable() {

                        @Override
                        public void run() {

                            final String marcadorTitle = getResources().getString(R.string.localizacaoAtual);

                            final String marcadorSnippet = (String) resposta;

                            desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, temp.getApiOrigem());
                            primeiraVezEmAndamento = false;

                            if (localRequisitado || StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                                setupDefaultCamera(true);
                            }

                        }
                    });

                }
            });
        }
    }
}
