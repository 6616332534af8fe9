package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import java.util.HashMap;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    /**************************
     * Variaveis de marcador
     ***************************/

    private Marker enderecoMarker, destinoPassageiroMarker, taxiConfirmadoMarker, destinoTaxiMarker;
    private MarkerOptions enderecoMarkerOption, destinoPassageiroMarkerOption, destinoTaxiMarkerOption;

    private HashMap<Integer, Marker> aguardandoAceiteMarkers;

    private RotaManager rotaManager;

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;
    private RelativeLayout layGps;

    private boolean criandoActivity = true;
    private StatusSolicitacaoEnum currentStatus;

    private RegistroCorridaEnum registroEnum = null;

    private LatLng latLngMotoristaMaisProximo;

    private boolean primeiraVezEmAndamento = true;
    
    /**
     * Trata de acordo com o status da corrida.
     */
    protected void tratarNotificacao(final DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
        if (obj == null) {
            return;
        }

        this.registroEnum = null;
        if (obj.getRegistroCorrida() != null && obj.getRegistroCorrida().getRegistro() != null) {
            if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistroCorrida().getRegistro())) {
                registroEnum = RegistroCorridaEnum.CHEGADA_AO_LOCAL;
            } else if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistroCorrida().getRegistro())) {
                registroEnum = RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU;
            }
        }
            
        if (!obj.getId().equals(solObj.getSolicitacaoID()) || obj.getStatusSolicitacao() == null
                || Util.ehVazio(obj.getStatusSolicitacao().getStatus())) {
            handler.post(new Runnable() {
                public void run() {
                    contextualizacaoInicial();
                }
            });
            return;
        }

        if (!Util.ehVazio(obj.getStatusSolicitacao().getStatus())) {
            StatusSolicitacaoEnum statusSolicitacao = StatusSolicitacaoEnum.getEnumData(obj.getStatusSolicitacao().getStatus());
            if ((rotaManager.possuiRota() || rotaManager.possuiLinha()) && currentStatus != statusSolicitacao) {
                if (statusSolicitacao == StatusSolicitacaoEnum.ACEITO && currentStatus == StatusSolicitacaoEnum.EM_ESPERA) {
                    // Mantem Polyline
                } else {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }
            }
            currentStatus = statusSolicitacao;
        } else {
            currentStatus = null;
        }

        limparMapa(false, new Runnable() {
            @Override
            public void run() {
                if (!hasGoogleMapController()) {
                    if (StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) {
                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Deixando de atualizar a posição porque o mapa não está carregado ainda");
                    }
                    LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj, "sem mapa");
                    return;
                }

                if (StatusSolicitacaoEnum.ACEITO == currentStatus) {
                    jaAnimouAceite = false;
                    jaAnimouPendente = false;
                    statusAnimacaoDinamizar = 0;
                    taxiAcaminho(obj);
                    primeiraVezEmAndamento = true;
                } else if (StatusSolicitacaoEnum.EM_ESPERA == currentStatus) {
                    taxiAcaminho(obj);
                    mostrarEnderecoFinalizandoCorrida(obj);    //Marca o Marcador quadrado do Google Maps, onde está o endereço final //
                    primeiraVezEmAndamento = true;
                } else if (StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus) {
                    corridaEmAndamento(obj);
                } else if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE == currentStatus) {
                    mostrarTaxistasChamados(obj);

                    if(clienteObj.isDinamizarBuscaPorMotoristas()) {
                        if (!jaAnimouAceite && !isAnimandoAceite) {
                            dinamizarSolicitacaoDespachando();
                        } else {
                            dinamizarTaxistasAguardandoAceite();
                        }
                    }

                    primeiraVezEmAndamento = true;
                } else if (StatusSolicitacaoEnum.DISTRIBUINDO == currentStatus || StatusSolicitacaoEnum.PENDENTE == currentStatus) {
                    mostrarEnderecoPartida();
                    exibirTaxistasProximosCategoria();

                    if(clienteObj.isDinamizarBuscaPorMotoristas()) {
                        if (!jaAnimouAceite && !isAnimandoAceite && StatusSolicitacaoEnum.DISTRIBUINDO == currentStatus) {
                            dinamizarSolicitacaoDespachando();
                        } else if (!jaAnimouPendente && StatusSolicitacaoEnum.PENDENTE == currentStatus) {
                            jaAnimouPendente = true;
                            dinamizarEnderecosETaxistasProximos();
                        }
                    }
                    
                } else {
                    jaAnimouAceite = false;
                    jaAnimouPendente = false;
                    statusAnimacaoDinamizar = 0;
                    if (taxiConfirmadoMarker != null) {
                        taxiConfirmadoMarker.hideInfoWindow();
                    }
                    qtdTaxisChamados = 0;
                    primeiraVezEmAndamento = true;
                }

                contextualizarAmbiente();
            }
        });
    }

    private void mostrarEnderecoFinalizandoCorrida(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {

        destinoTaxiMarkerOption = null;

        /*
         * Mostra o destino informado pelo táxi
         */

        if (obj.getLat_destino_taxi() != null && obj.getLng_destino_taxi() != null) {

            GPSDataObj currentGPSTaxi = new GPSDataObj(obj.getLng_destino_taxi(), obj.getLat_destino_taxi());
            if (destinoTaxiMarker != null) {
                destinoTaxiMarker.setPosition(currentGPSTaxi.getLatLng());
            } else {
                try {
                    Drawable d = Util.generateMarker(this, R.layout.item_marcador_quadrado_colorido);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                    Bitmap b = bitmapDrawable.getBitmap();
                    destinoTaxiMarkerOption = new MarkerOptions().position(currentGPSTaxi.getLatLng()).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(b));
                    destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
                } catch (Throwable t) {
                    CrashUtil.logException(t);
                }
            }
        }
    }
    
    private void mostrarTaxistasChamados(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
        removerTaxistasDespachando();

        if (obj.getEventoSolicitacaos() == null || obj.getEventoSolicitacaos().length == 0) {
            return;
        }

        DetalhesCorridaClienteObj.EventoSolicitacao eventoSolicitacao = obj.getEventoSolicitacaos()[0];

        LatLng[] latLngTaxistas = new LatLng[eventoSolicitacao.getTaxistaEventoSolicitacaos().length + 1];
        int index = 0;

        GoogleMap mMap = getGoogleMapController();

        this.removerTaxistasAguardandoAceite();
        latLngMotoristaMaisProximo = null;
        try {
            int c = 0;
            double menorDistancia = Double.POSITIVE_INFINITY;
            for (DetalhesCorridaClienteObj.EventoSolicitacao.TaxistaEventoSolicitacao t : eventoSolicitacao.getTaxistaEventoSolicitacaos()) {
                GPSDataObj currentGPSTaxi = new GPSDataObj(t.getLng(), t.getLat());
                
                double distanciaCS = SphericalUtil.computeDistanceBetween(currentGPSTaxi.getLatLng(), new LatLng(obj.getLat_partida(), obj.getLng_partida()));
                if (distanciaCS < menorDistancia) {
                    menorDistancia = distanciaCS;
                    latLngMotoristaMaisProximo = currentGPSTaxi.getLatLng();
                }

                Marker marker = mMap.addMarker(new MarkerOptions().position(currentGPSTaxi.getLatLng()).anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f)
                        .icon(Util.getBitmapDescriptorCondutor(this, false)));
                aguardandoAceiteMarkers.put(c, marker);
                c++;
                latLngTaxistas[index] = new LatLng(t.getLat(), t.getLng());
                index++;
            }
        } catch (Throwable t) {
            CrashUtil.logException(t);
            return;
        }
        /*
         * Mostra o endereço de partida.
         */

        enderecoMarkerOption = null;
        if (solObj.getEndereco().getLat() != null) {
            GPSDataObj currentGPSTaxi = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
            mostrarEnderecoPartida();
            latLngTaxistas[index] = currentGPSTaxi.getLatLng();
        } else if (index > 0) {
            latLngTaxistas[index] = latLngTaxistas[index - 1];
        }

        if (qtdTaxisChamados != eventoSolicitacao.getTaxistaEventoSolicitacaos().length) {
            qtdTaxisChamados = eventoSolicitacao.getTaxistaEventoSolicitacaos().length;
            if(!clienteObj.isDinamizarBuscaPorMotoristas()) {
                zoomSpan(0, latLngTaxistas);
            }
        }
    }


    private boolean precisaDinamizarTaxistas;
    private int qtdTaxisChamados;
    private int statusAnimacaoDinamizar = 0;
    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isAnimandoAceite = false;

    private void dinamizarTaxistasAguardandoAceite() {
        if (aguardandoAceiteMarkers.size() > 0 && !isAnimandoAceite) {
            precisaDinamizarTaxistas = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (enderecoMarker != null && enderecoMarker.getPosition() != null) {
                builder.include(enderecoMarker.getPosition());
            }

            int padding = (int) getResources().getDimension(R.dimen.dimen_96dp);
            for (int c = 0; c < aguardandoAceiteMarkers.size(); c++) {
                if (aguardandoAceiteMarkers.get(c) != null && aguardandoAceiteMarkers.get(c).getPosition() != null) {
                    builder.include(aguardandoAceiteMarkers.get(c).getPosition());
                }
            }

            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            getGoogleMapController().animateCamera(cu, 3000, null);
        } else {
            precisaDinamizarTaxistas = true;
        }
    }

    /**
     * Mostra o endereço de partida da corrida no Google Maps.
     */

    private void mostrarEnderecoPartida() {

        float marcadorEnderecoPartidaHeight;
        BitmapDescriptor icon;

        enderecoMarkerOption = null;
        if (solObj.getEndereco().getLat() != null) {
            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                marcadorEnderecoPartidaHeight = 0.85f;
                Drawable d = Util.generateMarker(this, R.layout.item_marcador_partida);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                Bitmap b = bitmapDrawable.getBitmap();
                icon = BitmapDescriptorFactory.fromBitmap(b);
            } else {
                marcadorEnderecoPartidaHeight = 0.5f;
                icon = ManagerUtil.getUserPinMarkerIcon(this);
            }
            GPSDataObj currentGPSTaxi = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
            if (enderecoMarker != null) {
                enderecoMarker.setPosition(currentGPSTaxi.getLatLng());
                enderecoMarker.setIcon(icon);
                enderecoMarker.setAnchor(0.5f, marcadorEnderecoPartidaHeight);
            } else {
                try {
                    enderecoMarkerOption = new MarkerOptions().position(currentGPSTaxi.getLatLng()).anchor(0.5f, marcadorEnderecoPartidaHeight)
                            .icon(icon);
                    enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
                } catch (Throwable t) {
                    CrashUtil.logException(t);
                }
            }
        }
    }

    /**
     * Mostra o endereço de destino no Google Maps.
     */
    private void mostrarEnderecoDestino() {

        if (getGoogleMapController() != null) {
            if (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null) {

                LatLng endereco_destino_passageiro = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
                if (destinoPassageiroMarker != null) {
                    destinoPassageiroMarker.setPosition(endereco_destino_passageiro);
                } else {

                    Drawable d = Util.generateMarker(this, R.layout.item_marcador_destino);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                    Bitmap b = bitmapDrawable.getBitmap();
                    destinoPassageiroMarkerOption = new MarkerOptions().position(endereco_destino_passageiro).anchor(0.5f, 0.88f)
                            .icon(BitmapDescriptorFactory.fromBitmap(b));
                    destinoPassageiroMarker = getGoogleMapController().addMarker(destinoPassageiroMarkerOption);
                }
            }
        }
    }

    private void dinamizarSolicitacaoDespachando() {
        if (getGoogleMapController() != null) {
            if (!criandoActivity) {

                if (StatusSolicitacaoEnum.isDistribuindo(this)) {
                    super.disabledGesture();
                    layGps.setVisibility(View.GONE);
                }
                isAnimandoAceite = true;

                mostrarEnderecoDestino();

                if (statusAnimacaoDinamizar == 0) {
                    if (enderecoMarker != null) {
                        dinamizarEnderecoPartida();
                    } else {
                        isAnimandoAceite = false;
                    }
                } else if ((statusAnimacaoDinamizar == 1 && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado())
                ) || statusAnimacaoDinamizar == 3) {
                    dinamizarEnderecosETaxistasProximos();
                } else if(StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)){
                    dinamizarTaxistasAguardandoAceite();
                }
            }
        }
    }


    private void dinamizarEnderecoPartida() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(enderecoMarker.getPosition()).zoom(17).bearing(0).tilt(0).build();
        getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                statusAnimacaoDinamizar = 1;
                if (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null) {
                    dinamizarEnderecoDestino();
                } else {
                    jaAnimouAceite = true;
                    isAnimandoAceite = false;
                    MainPassageiroActivity.super.enabledGesture();
                    layGps.setVisibility(View.VISIBLE);

                    if(StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)) {
                        dinamizarTaxistasAguardandoAceite();
                    } else if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
                        dinamizarEnderecosETaxistasProximos();
                    }
                }
            }

            @Override
            public void onCancel() {
                MainPassageiroActivity.super.enabledGesture();
                layGps.setVisibility(View.VISIBLE);
                isAnimandoAceite = false;
            }
        });
    }

    private void dinamizarEnderecoDestino() {
        LatLng endereco_destino_passageiro = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
        if (destinoPassageiroMarker != null) {
            destinoPassageiroMarker.setPosition(endereco_destino_passageiro);
        } else {
            this.mostrarEnderecoDestino();
        }

        this.dinamizarExibicaoPartidaDestino();
    }

    private void dinamizarExibicaoPartidaDestino() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(enderecoMarker.getPosition());
        int padding = (int) getResources().getDimension(R.dimen.dimen_96dp);
        builder.include(destinoPassageiroMarker.getPosition());

        LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        getGoogleMapController().animateCamera(cu, 3000, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
                    statusAnimacaoDinamizar = 2;
                } else {
                    statusAnimacaoDinamizar = 3;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainPassageiroActivity.super.enabledGesture();
                        layGps.setVisibility(View.VISIBLE);

                        if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
                            jaAnimouPendente = true;
                        } else {
                            jaAnimouAceite = true;
                        }
                        isAnimandoAceite = false;
                        dinamizarTaxistasAguardandoAceite();
                    }
                }, 500);
            }

            @Override
            public void onCancel() {
                MainPassageiroActivity.super.enabledGesture();
                layGps.setVisibility(View.VISIBLE);
                isAnimandoAceite = false;
            }
        });
    }
}
