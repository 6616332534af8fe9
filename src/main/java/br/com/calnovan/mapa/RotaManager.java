/*
 * Keeps a single route polyline on a Google map. It decodes encoded routes, adds intermediate
 * points, and trims the route as the driver's position advances, optionally animating the driver
 * marker along it with a Handler runnable. Decoded routes are cached in memory, keyed by their
 * first and last point. The encoded string and a save date are also stored in SharedPreferences,
 * and entries older than a day are purged when the singleton is first built. When no route
 * polyline exists, dashed straight lines per ride status are kept in polylineMap instead.
 * Instances exist only through carregar, which sets the context, colour and cache the other
 * methods use.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.widget.Toast;

import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.PolylineUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RotaManager {
    /**
     * Key prefixes in the "SHARED_PREFS_ROTAS" preferences file; both are followed by the same
     * "lat,lng|lat,lng" suffix, so apagarRotasInativas can derive a route's polyline key from its
     * date key.
     */
    private static final String ROTA_POLYLINE = "Rota_polyline_";
    private static final String ROTA_DATA = "Rota_data_";
    /**
     * Pattern used to parse stored save dates; parsing depends on it matching what
     * Util.getDataAtualFormatada writes.
     */
    private static final String FORMATO_DATA = "dd/MM/yy hh:mm:ss";
    /**
     * Stored routes whose save date is older than now minus this many days are deleted on first
     * load.
     */
    private static final int LIMITE_DIAS_ROTA_INATIVA = 1;

    /**
     * Largest distance in metres between the current position and its projection on the route
     * before percorrerPolyline gives up; also the tolerance for finding the marker on the path.
     * TOLERANCIA_CACHE_METROS is how close origin and destinations must lie to a cached segment.
     */
    public static final double TOLERANCIA_METROS = 50;
    public static final double TOLERANCIA_CACHE_METROS = 50;
    /**
     * Wider tolerance used to locate the taxi destination or the active stop on the path, and to
     * snap waypoint markers onto the route.
     */
    private static final double TOLERANCIA_METROS_WAYPOINTS = 250;
    /**
     * Without an animation, the marker only jumps to the aligned position when it is more than
     * this many metres away from it.
     */
    public static final int TOLERANCIA_ANIMACAO_METROS = 200;

    /**
     * Created lazily by carregar and reused for every later call.
     */
    private static RotaManager instance;
    /**
     * Holds the application context, so the singleton keeps no reference to the caller's Activity.
     */
    private Context ctx;

    /**
     * Main route line; null means no route is drawn (possuiRota), and it is trimmed to start at
     * the driver as the ride progresses.
     */
    private Polyline polyline;
    /**
     * Dashed straight lines keyed by ACEITO, EM_ANDAMENTO or EM_ESPERA; the whole map is set to
     * null whenever a route polyline is drawn or removed.
     */
    private HashMap<StatusSolicitacaoEnum, Polyline> polylineMap;
    /**
     * True while the animation runnable is moving the marker; cleared on cancel or when the last
     * segment is reached.
     */
    private boolean animandoTransicao = false;
    /**
     * Decoded route points keyed by montarStringLatLng of their first and last point; filled from
     * preferences on creation and by both obterPolyline overloads.
     */
    private HashMap<String, List<LatLng>> rotasEmCache;

    /**
     * The runnable currently allowed to run; each run checks it is still this instance, so
     * replacing or clearing the field stops older runnables.
     */
    private Runnable animarMarcadorMotoristaRunnable;
    /**
     * Metres per second over the whole animated path (total length divided by duracao, which is
     * therefore taken as seconds).
     */
    private double velocidade;
    /**
     * Recreated for each animation with the no-argument constructor, so it posts to the looper of
     * the thread that started the animation.
     */
    private Handler handler;
    private Marker markerTaxista;
    private Polyline polylineTransicao;
    /**
     * Uptime in milliseconds at which the current animated segment began; reset to null each time
     * a segment is finished.
     */
    private Long inicioAnimacaoMarcador;
    /**
     * First the total animated length, then overwritten with each segment's length inside the
     * runnable.
     */
    private double distancia;

    /**
     * Theme primary colour applied to every line drawn here.
     */
    private int appColor;

    /**
     * Enables debug Toasts; carregar ANDs it with EnvironmentUtil.permiteAlterarAmbiente, so it
     * can be switched off here but never on.
     */
    public static boolean ALLOW_DEBUG;

    private RotaManager() {
    }

    /**
     * Returns the singleton, building it on first call; the colour is re-read on every call so a
     * changed theme applies to lines drawn later.
     */
    public static RotaManager carregar(Context ctx) {
        if (instance == null) {
            instance = new RotaManager();
            instance.ctx = ctx.getApplicationContext();

            // Purging must come before loading, otherwise expired routes would still be decoded
            // into the in-memory cache.
            instance.apagarRotasInativas();

            instance.carregarRotasPreferences();

            instance.appColor = StyleUtil.getThemeColorPrimary(ctx);
        }

        instance.appColor = StyleUtil.getThemeColorPrimary(ctx);
        ALLOW_DEBUG = ALLOW_DEBUG && EnvironmentUtil.permiteAlterarAmbiente(ctx);

        return instance;
    }

    public boolean possuiRota() {
        return polyline != null;
    }

    /**
     * True when at least one dashed straight line is on the map.
     */
    public boolean possuiLinha() {
        return !Util.ehVazio(polylineMap);
    }

    /**
     * Decodes an encoded route into drawable options, inserting points on long segments; returns
     * null, after logging, when decoding fails or yields fewer than two points. Outside the
     * waiting status the encoded string is persisted and the raw decoded points cached.
     */
    public PolylineOptions obterPolyline(String polilinhaCodificada) {
        List<LatLng> rotaPontos = obterPontosRota(polilinhaCodificada);

        if (rotaPontos == null || rotaPontos.size() < 2) {
            CrashUtil.log("PolylineCodificada: " + polilinhaCodificada);
            CrashUtil.logException(new Exception("Polyline da rota inválida ou com menos de 2 elementos"));
            return null;
        }

        List<LatLng> classPointList = new ArrayList<>();

        // Each segment's start point is added followed by its intermediate points; the route's
        // last point is appended after the loop.
        for (int i = 0; i < rotaPontos.size() - 1; i++) {
            LatLng anterior = rotaPontos.get(i);
            LatLng proximo = rotaPontos.get(i + 1);

            classPointList.add(anterior);

            // trechos maiores que 75 metros recebem pontos intermediários igualmente espaçados
            double dist = SphericalUtil.computeDistanceBetween(anterior, proximo);
            // Example: a 200 m segment gives num = floor(200 / 75) = 2, adding points at 1/3 and
            // 2/3 of the way; a 70 m segment gets none.
            double size = 75.0;
            if (dist > size) {
                double num = Math.floor(dist / size);
                for (int c = 1; c <= num; c++) {
                    // Interpolation is linear in degrees of latitude and longitude.
                    double pointLat = anterior.latitude + ((proximo.latitude - anterior.latitude) * c / (num + 1));
                    double pointLng = anterior.longitude + ((proximo.longitude - anterior.longitude) * c / (num + 1));
                    LatLng ponto = new LatLng(pointLat, pointLng);
                    classPointList.add(ponto);
                }
            }
        }

        LatLng ultimoPonto = rotaPontos.get(rotaPontos.size() - 1);
        classPointList.add(ultimoPonto);

        // acrescenta ao final um ponto levemente deslocado do último ponto da rota
        LatLng ponto2 = classPointList.get(classPointList.size() - 2);
        if (ultimoPonto.latitude != ponto2.latitude + 0.00000001 ||
                ultimoPonto.longitude != ponto2.longitude + 0.00000001) {
            ultimoPonto = new LatLng(
                    ultimoPonto.latitude + 0.00000001,
                    ultimoPonto.longitude + 0.00000001);
            classPointList.add(ultimoPonto);
        }

        PolylineOptions options = new PolylineOptions();
        options.addAll(classPointList);
        options.color(appColor);
        options.jointType(JointType.ROUND);

        // Persists and caches the decoded points, not the densified ones, keyed by the decoded
        // first and last points.
        if (!Util.ehVazio(rotaPontos) && !StatusSolicitacaoEnum.isEmEspera(ctx)) {
            LatLng origem = rotaPontos.get(0);
            LatLng destino = rotaPontos.get(rotaPontos.size() - 1);
            salvarPolylineRota(origem, destino, polilinhaCodificada);
            rotasEmCache.put(montarStringLatLng(origem, destino), rotaPontos);
        } else if (Util.ehVazio(rotaPontos)) {
            CrashUtil.logException(new Exception("Pontos da polyline da rota vazia: " + polilinhaCodificada));
        }

        return options;
    }

    /**
     * Builds options from the points as given, with no densifying, and caches them in memory only
     * under their first and last point; used for routes cut from the cache.
     */
    public PolylineOptions obterPolyline(List<LatLng> pontosRota) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(pontosRota);
        options.color(appColor);
        options.jointType(JointType.ROUND);

        if (!Util.ehVazio(pontosRota)) {
            LatLng origem = pontosRota.get(0);
            LatLng destino = pontosRota.get(pontosRota.size() - 1);

            rotasEmCache.put(montarStringLatLng(origem, destino), pontosRota);
        }

        return options;
    }

    /**
     * Draws a decoded route at 4 dp width, reusing the existing polyline by replacing its points;
     * once a route is shown, every dashed straight line is removed.
     */
    public void desenharPolyline(String polilinhaCodificada, GoogleMap mapa) {
        PolylineOptions options = obterPolyline(polilinhaCodificada);

        if (mapa == null || options == null) {
            return;
        }

        options.width((float) (ctx.getResources().getDisplayMetrics().density * 4));

        if (polyline == null) {
            polyline = mapa.addPolyline(options);
        } else {
            List<LatLng> points = options.getPoints();
            polyline.setPoints(points);
        }

        if (!Util.ehVazio(polylineMap)) {
            for (Polyline polyline : polylineMap.values()) {
                polyline.remove();
            }
            polylineMap = null;
        }
    }

    /**
     * Tries to draw a route taken from the in-memory cache instead of requesting one. The target
     * is the desired address while in progress and the pickup address otherwise; it gives up while
     * waiting or when an in-progress ride has stops. Returns true only when a cached route was
     * drawn.
     */
    public boolean desenharPolylineCache(LatLng origemAtual, GoogleMap googleMap) {
        if (googleMap == null) return false;
        SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(ctx);

        if (StatusSolicitacaoEnum.isEmEspera(ctx)) return false;

        LatLng destino;
        LatLng destinoFinalViagem = setup.getLatLngDestinoTaxi();

        if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            if (Util.ehVazio(setup.getListaParadas())) {
                destino = setup.getEndereco_desejado().getLatLng();
            } else {
                return false;
            }
        } else {
            destino = setup.getEndereco_partida().getLatLng();
        }

        PolylineOptions options = obterRotaQueContemCache(origemAtual, destino, destinoFinalViagem);

        if (options == null) return false;

        if (polyline == null) {
            polyline = googleMap.addPolyline(options);
        } else {
            polyline.setPoints(options.getPoints());
        }

        return true;
    }

    /**
     * Cancels the animation first so its runnable cannot set points on a removed polyline; with a
     * null map the references are only dropped, without calling remove.
     */
    public void removerPolyline(
            GoogleMap mapa,
            @SuppressWarnings("unused") boolean async) {
        cancelarAnimacaoPendente();

        if (polyline != null) {
            if (mapa != null) {
                polyline.remove();
            }
            polyline = null;
        }

        if (!Util.ehVazio(polylineMap)) {
            for (Polyline polyline : polylineMap.values()) {
                if (mapa != null) {
                    polyline.remove();
                }
            }
            polylineMap = null;
        }
    }

    /**
     * Projects a point onto the route segment found within the tolerance; returns null with no
     * route, a null point or no matching segment, and the last route point itself when the match
     * is the final index.
     */
    public LatLng pontoAlinhadoNaRota(LatLng ponto, double tolerancia) {
        if (ponto == null || polyline == null || Util.ehVazio(polyline.getPoints())) return null;
        int index = PolylineUtil.indexOnPath(ponto, polyline.getPoints(), false, tolerancia);
        if (index == -1) return null;
        else if (index == polyline.getPoints().size() - 1) return polyline.getPoints().get(index);

        LatLng posicaoInicio = polyline.getPoints().get(index);
        LatLng posicaoFim = polyline.getPoints().get(index + 1);

        return pontoMaisProximoDaRetaNoIntervalo(posicaoInicio, posicaoFim, ponto);
    }


    /**
     * Aligns the driver position to the route and trims the route to start there, animating or
     * moving the marker. Returns null, changing nothing, when the route has fewer than two points
     * or the aligned point lies beyond TOLERANCIA_METROS. Otherwise returns the aligned position
     * and whether the marker was animated or moved.
     */
    public PercorrerPolylineResponse percorrerPolyline(
            LatLng posicaoAtual,
            int duracao,
            Marker marker,
            ArrayList<Marker> listaMarkersWayPoint,
            String origemLog) {
        if (posicaoAtual == null || polyline == null || Util.ehVazio(polyline.getPoints()) || polyline.getPoints().size() == 1) {
            return null;
        }

        List<LatLng> points = polyline.getPoints();

        int indexDestinoAnimacao = -1;

        // Each pair is one route segment; sorting them puts the segment nearest the current
        // position first.
        List<Pair<LatLng, LatLng>> paresPontos = new LinkedList<>();
        for (int i = 0; i < points.size() - 1; i++) {
            paresPontos.add(new Pair<>(points.get(i), points.get(i + 1)));
        }

        Collections.sort(paresPontos, (o1, o2) -> {
            LatLng angulo1 = pontoMaisProximoDaRetaNoIntervalo(o1.first, o1.second, posicaoAtual);

            // A pair whose projection Util.invalidPosition rejects is ordered ahead of the other
            // pair.
            if (Util.invalidPosition(angulo1)) return -1;

            Double dist1 = Util.calcularDistanciaMetrosByLongLat(angulo1, posicaoAtual);
            LatLng angulo2 = pontoMaisProximoDaRetaNoIntervalo(o2.first, o2.second, posicaoAtual);

            if (Util.invalidPosition(angulo2)) return 1;

            return dist1.compareTo(Util.calcularDistanciaMetrosByLongLat(angulo2, posicaoAtual));
        });

        int indexPrimeiroLugarOrdenado = 0;

        if (StatusSolicitacaoEnum.isEmEspera(ctx)) {
            SolicitacaoSetupObj dadosSolicitacao = SolicitacaoSetupObj.carregar(ctx);
            // If the taxi destination is not on the path, the index is -1, every segment is
            // skipped below, and the nearest segment overall (index 0) stays selected.
            int indexDestinoWaypoint = PolylineUtil.indexOnPath(dadosSolicitacao.getLatLngDestinoTaxi(), polyline.getPoints(), false, TOLERANCIA_METROS_WAYPOINTS);

            // primeiro segmento (o mais próximo da posição) que fica antes do destino
            for (int i = 0; i < paresPontos.size(); i++) {
                Pair<LatLng, LatLng> par = paresPontos.get(i);
                // indexOf returns the first occurrence, so a coordinate repeated along the route
                // maps to its earliest index.
                int indiceScript = points.indexOf(par.first);

                if (indiceScript > indexDestinoWaypoint) continue;

                indexDestinoAnimacao = indiceScript;
                indexPrimeiroLugarOrdenado = i;
                break;
            }
        } else if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            ArrayList<SolicitacaoParadaObj> paradas = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoParadasAtivas();
            if (!Util.ehVazio(paradas)) {
                SolicitacaoParadaObj paradaAtiva = paradas.get(0);
                LatLng destinoWaypoint = new LatLng(paradaAtiva.getLat_parada(), paradaAtiva.getLng_parada());
                int indexDestinoWaypoint = PolylineUtil.indexOnPath(destinoWaypoint, polyline.getPoints(), false, TOLERANCIA_METROS_WAYPOINTS);

                // primeiro segmento (o mais próximo da posição) que fica antes da parada
                for (int i = 0; i < paresPontos.size(); i++) {
                    Pair<LatLng, LatLng> par = paresPontos.get(i);
                    int indiceScript = points.indexOf(par.first);

                    if (indiceScript > indexDestinoWaypoint) continue;

                    indexDestinoAnimacao = indiceScript;
                    indexPrimeiroLugarOrdenado = i;
                    break;
                }
            }

            // Keeps the waypoint markers on the route: the last one goes to the route's end and
            // the others are projected within 250 m, left in place when no segment is that close.
            if (listaMarkersWayPoint != null) {
                for (int w = 0; w < listaMarkersWayPoint.size(); w++) {
                    Marker markerWayPoint = listaMarkersWayPoint.get(w);

                    if (w == listaMarkersWayPoint.size() - 1) {
                        // o último waypoint fica no último ponto da polyline
                        markerWayPoint.setPosition(polyline.getPoints().get(polyline.getPoints().size() - 1));
                        continue;
                    }

                    LatLng pontoAlinhado = pontoAlinhadoNaRota(markerWayPoint.getPosition(), RotaManager.TOLERANCIA_METROS_WAYPOINTS);
                    if (pontoAlinhado == null) continue;
                    markerWayPoint.setPosition(pontoAlinhado);
                }
            }
        }

        Pair<LatLng, LatLng> par = paresPontos.get(indexPrimeiroLugarOrdenado);

        LatLng pontoMaisProximo = pontoMaisProximoDaRetaNoIntervalo(
                par.first,
                par.second,
                posicaoAtual);

        double distanciaMetros = Util.calcularDistanciaMetrosByLongLat(
                pontoMaisProximo,
                posicaoAtual);

        if (distanciaMetros > TOLERANCIA_METROS) {
            if (ALLOW_DEBUG)
                Toast.makeText(ctx, "Ponto mais próximo está além do limite", Toast.LENGTH_SHORT).show();

            return null; // não realizar o clear e nem o set do marker
        }

        // Unless a waypoint rule chose it, the animation target is the start index of the nearest
        // segment.
        indexDestinoAnimacao = indexDestinoAnimacao < 0 ? points.indexOf(paresPontos.get(indexPrimeiroLugarOrdenado).first) : indexDestinoAnimacao;

        boolean marcadorAtualizado = false;

        if (marker != null) {
            LatLng posicaoMarker = pontoMaisProximo;
            // When no animation is scheduled the route is trimmed directly. Example: points P0..P5
            // with the chosen segment starting at P2 become [aligned point, P3, P4, P5].
            if (!iniciarAnimacaoTransicao(indexDestinoAnimacao, duracao, marker, pontoMaisProximo, origemLog)) {
                List<LatLng> pontos = new ArrayList<>(polyline.getPoints().subList(indexDestinoAnimacao, polyline.getPoints().size()));
                pontos.set(0, pontoMaisProximo);

                polyline.setPoints(pontos);
                marker.setTag(null);

                double distanciaMetrosMarker = Util.calcularDistanciaMetrosByLongLat(
                        marker.getPosition(),
                        posicaoMarker);

                if (distanciaMetrosMarker > RotaManager.TOLERANCIA_ANIMACAO_METROS) {
                    marcadorAtualizado = true;
                    marker.setPosition(posicaoMarker);

                    String descricao = marker.getPosition() + " -> " + posicaoMarker;
                    LogCorrida.getInstance().registrarMensagem(ctx, "RotaManager - Movendo marcador:" + descricao);

                    LogDesenhoMarcadorService.log(
                            ctx,
                            SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID(),
                            posicaoMarker.latitude,
                            posicaoMarker.longitude,
                            false,
                            true,
                            "R2",
                            origemLog);
                }
            } else {
                // An animation was scheduled, so the marker counts as updated even though it has
                // not moved yet.
                marcadorAtualizado = true;
            }
        } else {
            // Without a marker only the route is trimmed to start at the aligned point.
            List<LatLng> pontos = new ArrayList<>(polyline.getPoints().subList(indexDestinoAnimacao, polyline.getPoints().size()));
            pontos.set(0, pontoMaisProximo);
            polyline.setPoints(pontos);
        }

        return new PercorrerPolylineResponse(pontoMaisProximo, marcadorAtualizado);
    }

    /**
     * Draws dashed straight lines while no route polyline exists. It returns early for a null map,
     * invalid pickup or origin, an existing route, when podeSolicitarRecalculoRota reports true,
     * or when setup flags hide lines for the current status. Example while waiting: the ACEITO
     * line goes from origem to the taxi destination and the EM_ESPERA line from there to the
     * pickup address.
     */
    public void atualizarLinhaReta(GoogleMap googleMap, LatLng origem) {
        SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(ctx);

        if (googleMap == null || Util.invalidPosition(setup.getEndereco_partida()) || Util.invalidPosition(origem))
            return;

        if (polyline != null) return;

        if (setup.podeSolicitarRecalculoRota(ctx)) return;

        if (!setup.isExibirRotaStatusAceita() &&
                (StatusSolicitacaoEnum.isAceito(ctx) || StatusSolicitacaoEnum.isEmEspera(ctx))
        ) return;

        if (!setup.isExibirRotaStatusEmAndamento() &&
                StatusSolicitacaoEnum.isEmAndamento(ctx))
            return;

        cancelarAnimacaoPendente();

        LatLng destinoFinal = StatusSolicitacaoEnum.isEmAndamento(ctx) ? setup.getEndereco_desejado().getLatLng() : setup.getEndereco_partida().getLatLng();

        List<LatLng> waypoints = new ArrayList<>();
        // Waiting adds the taxi destination as the only waypoint; an in-progress ride adds every
        // active stop in order.
        if (StatusSolicitacaoEnum.isEmEspera(ctx)) {
            waypoints.add(setup.getLatLngDestinoTaxi());
        } else if (StatusSolicitacaoEnum.isEmAndamento(ctx) && setup.possuiParadaAtiva()) {
            List<SolicitacaoParadaObj> paradas = setup.getSolicitacaoParadasAtivas();
            for (SolicitacaoParadaObj parada : paradas)
                waypoints.add(new LatLng(parada.getLat_parada(), parada.getLng_parada()));
        }

        if (polylineMap == null) {
            polylineMap = new HashMap<>();
        }

        Polyline polylineAceito = polylineMap.get(StatusSolicitacaoEnum.ACEITO);
        Polyline polylineEmAndamento = polylineMap.get(StatusSolicitacaoEnum.EM_ANDAMENTO);

        // The ACEITO line is shown while accepted or waiting, from origem to the first waypoint
        // or, with none, to the final destination.
        if (!StatusSolicitacaoEnum.isAceito(ctx) && !StatusSolicitacaoEnum.isEmEspera(ctx)) {
            if (polylineAceito != null) {
                polylineAceito.remove();
                polylineMap.remove(StatusSolicitacaoEnum.ACEITO);
            }
        } else {
            if (polylineAceito == null) {
                polylineAceito = googleMap.addPolyline(linhaRetaPolylineOptionsSettings());
                polylineMap.put(StatusSolicitacaoEnum.ACEITO, polylineAceito);
            }
            polylineAceito.setPoints(ArrayUtils.toArrayList(new LatLng[]{origem, waypoints.isEmpty() ? destinoFinal : waypoints.get(0)}));
        }

        // In progress, the line runs origem, then every stop, then the desired address; waypoints
        // is changed in place, so it is no longer the plain list below.
        if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            if (polylineEmAndamento == null) {
                polylineEmAndamento = googleMap.addPolyline(linhaRetaPolylineOptionsSettings());
                polylineMap.put(StatusSolicitacaoEnum.EM_ANDAMENTO, polylineEmAndamento);
            }
            waypoints.add(0, origem);
            waypoints.add(destinoFinal);
            polylineEmAndamento.setPoints(waypoints);
        } else if (polylineEmAndamento != null) {
            polylineEmAndamento.remove();
            polylineMap.remove(StatusSolicitacaoEnum.EM_ANDAMENTO);
        }

        Polyline polylineEmEspera = polylineMap.get(StatusSolicitacaoEnum.EM_ESPERA);
        // The EM_ESPERA line joins the taxi destination to the pickup address; outside the waiting
        // status it is removed.
        if (!waypoints.isEmpty() && StatusSolicitacaoEnum.isEmEspera(ctx)) {
            if (polylineEmEspera == null) {
                polylineEmEspera = googleMap.addPolyline(linhaRetaPolylineOptionsSettings());
                polylineMap.put(StatusSolicitacaoEnum.EM_ESPERA, polylineEmEspera);
            }

            polylineEmEspera.setPoints(ArrayUtils.toArrayList(new LatLng[]{waypoints.get(0), destinoFinal}));
        } else if (polylineEmEspera != null) {
            polylineEmEspera.remove();
            polylineMap.remove(StatusSolicitacaoEnum.EM_ESPERA);
        }
    }

    public boolean isAnimandoTransicao() {
        return animandoTransicao;
    }

    /**
     * Clearing the field also makes an already posted runnable return at its identity check;
     * handler is set whenever the field is, since both are assigned in animarPolylineTransicao.
     */
    public void cancelarAnimacaoPendente() {
        animandoTransicao = false;
        if (animarMarcadorMotoristaRunnable != null) {
            handler.removeCallbacks(animarMarcadorMotoristaRunnable);
            animarMarcadorMotoristaRunnable = null;
        }
    }

    /**
     * Adds the points PolylineUtil.getBounds yields for the route, skipping invalid ones.
     */
    public void setupPolylineBounds(LatLngBounds.Builder boundsBuilder) {
        if (polyline != null) {
            for (LatLng ponto : PolylineUtil.getBounds(polyline)) {
                if (!Util.invalidPosition(ponto)) {
                    boundsBuilder.include(ponto);
                }
            }
        }
    }

    /**
     * After trimming, this first point is the driver's aligned position; null when there is no
     * route or the point is invalid.
     */
    public LatLng getInicioPolyline() {
        if (polyline == null) return null;

        List<LatLng> pontos = polyline.getPoints();

        if (pontos.size() > 0) {
            LatLng origem = pontos.get(0);

            if (!Util.invalidPosition(origem)) return origem;
        }

        return null;
    }

    /**
     * Closest point to p on segment a-b, treating longitude as x and latitude as y on a flat
     * plane; null if any input is null, and a when a equals b, which avoids dividing by zero.
     */
    private LatLng pontoMaisProximoDaRetaNoIntervalo(LatLng a, LatLng b, LatLng p) {
        if (a == null || b == null || p == null) return null;
        LatLng point = null;

        if (a.equals(b)) {
            point = a;
        } else {
            //============ Find the nearest point on the line segment ==================
            double U = ((p.longitude - a.longitude) * (b.longitude - a.longitude)
                    + (p.latitude - a.latitude) * (b.latitude - a.latitude))
                    / ((b.longitude - a.longitude) * (b.longitude - a.longitude)
                    + (b.latitude - a.latitude) * (b.latitude - a.latitude));

            //This is the point on the line segment that is closest
            double Px = a.longitude + U * (b.longitude - a.longitude);
            // Example: a = (lat 0, lng 0), b = (0, 10), p = (1, 4) gives U = (4·10 + 1·0) / 100 =
            // 0.4 and the point (0, 4); U below 0 or above 1 clamps to a or b.
            double Py = a.latitude + U * (b.latitude - a.latitude);

            if (U < 0) {
                point = a;
            } else if (U > 1) {
                point = b;
            } else {
                point = new LatLng(Py, Px);
            }
        }
        return point;
    }

    /**
     * Looks for a cached route that passes within TOLERANCIA_CACHE_METROS of the current origin
     * and, further along, of the destination. For each cached route it scans segments in order:
     * origin matches are taken only before a destination is found, real-destination matches need
     * an origin, and destination matches need an origin and, when destinoReal is given,
     * indexDestinoReal greater than zero. The first route found with origin index below
     * destination index is returned; HashMap order decides which one.
     */
    private PolylineOptions obterRotaQueContemCache(LatLng origemAtual, LatLng destinoAtual, LatLng destinoReal) {

        for (Map.Entry<String, List<LatLng>> entry : rotasEmCache.entrySet()) {
            List<LatLng> pontos = entry.getValue();
            if (Util.ehVazio(pontos)) {
                CrashUtil.logException(new Exception("Rota vazia salva em cache"));
                continue;
            }

            int indexOrigem = -1, indexDestino = -1, indexDestinoReal = -1;
            LatLng pontoOrigemContorno = null, pontoDestinoContorno = null;

            double distOrigemContorno = Double.POSITIVE_INFINITY;
            double distDestinoContorno = Double.POSITIVE_INFINITY;
            double distDestinoRealContorno = Double.POSITIVE_INFINITY;

            for (int i = 0; i < pontos.size() - 1; i++) {
                LatLng pontoRota = pontos.get(i);
                LatLng pontoRotaProximo = pontos.get(i + 1);

                LatLng pontoContornoPosicao = pontoMaisProximoDaRetaNoIntervalo(pontoRota, pontoRotaProximo, origemAtual);
                double distPosicaoAtual = Util.calcularDistanciaMetrosByLongLat(pontoContornoPosicao, origemAtual);
                if (distPosicaoAtual < TOLERANCIA_CACHE_METROS &&
                        distPosicaoAtual < distOrigemContorno && indexDestino < 0) {
                    pontoOrigemContorno = pontoContornoPosicao;
                    indexOrigem = i;
                    distOrigemContorno = distPosicaoAtual;
                    // A segment that matches the origin is not tested against either destination.
                    continue;
                } else if (destinoReal != null) {
                    pontoContornoPosicao = pontoMaisProximoDaRetaNoIntervalo(pontos.get(i), pontos.get(i + 1), destinoReal);
                    distPosicaoAtual = Util.calcularDistanciaMetrosByLongLat(pontoContornoPosicao, destinoReal);
                    if (distPosicaoAtual < TOLERANCIA_CACHE_METROS &&
                            distPosicaoAtual < distDestinoRealContorno && indexOrigem >= 0 && indexDestino < 0) {
                        indexDestinoReal = i;
                        distDestinoRealContorno = distPosicaoAtual;
                        continue;
                    }
                }

                pontoContornoPosicao = pontoMaisProximoDaRetaNoIntervalo(pontos.get(i), pontos.get(i + 1), destinoAtual);
                distPosicaoAtual = Util.calcularDistanciaMetrosByLongLat(pontoContornoPosicao, destinoAtual);
                if (distPosicaoAtual < TOLERANCIA_CACHE_METROS &&
                        distPosicaoAtual < distDestinoContorno && indexOrigem >= 0 && (destinoReal == null || indexDestinoReal > 0)) {
                    pontoDestinoContorno = pontoContornoPosicao;
                    indexDestino = i;
                    distDestinoContorno = distPosicaoAtual;
                }
            }

            if (indexOrigem >= 0 && indexDestino >= 0 && indexOrigem < indexDestino) {
                if (ALLOW_DEBUG)
                    Toast.makeText(ctx, "Retornando rota do cache", Toast.LENGTH_SHORT).show();
                // Example: origin on segment 2 and destination on segment 7 keeps points 3 to 7,
                // then adds the two projections at the ends.
                List<LatLng> pontosCache = new ArrayList<>(entry.getValue().subList(indexOrigem + 1, indexDestino + 1));

                if (pontoOrigemContorno != null)
                    pontosCache.add(0, pontoOrigemContorno);

                if (pontoDestinoContorno != null)
                    pontosCache.add(pontoDestinoContorno);

                return obterPolyline(pontosCache);
            }

        }
        return null;
    }

    /**
     * Null or empty input gives null; a decoding exception is logged and also gives null.
     */
    private List<LatLng> obterPontosRota(String polilinhaCodificada) {
        List<LatLng> rotaPontos = null;
        if (!Util.ehVazio(polilinhaCodificada)) {
            try {
                rotaPontos = PolyUtil.decode(polilinhaCodificada);
            } catch (Exception e) {
                CrashUtil.logException(e);
                rotaPontos = null;
            }
        }
        return rotaPontos;
    }

    /**
     * Builds the cache and preference key from plain double text, e.g. "-23.5,-46.6|-23.6,-46.7";
     * null if either point is null.
     */
    private String montarStringLatLng(LatLng origem, LatLng destino) {
        if (origem == null || destino == null) return null;
        return origem.latitude + "," + origem.longitude + "|" + destino.latitude + "," + destino.longitude;
    }

    private String montarStringRotaPolyline(LatLng origem, LatLng destino) {
        return ROTA_POLYLINE + montarStringLatLng(origem, destino);
    }

    private String montarStringRotaData(LatLng origem, LatLng destino) {
        return ROTA_DATA + montarStringLatLng(origem, destino);
    }

    /**
     * Saves the encoded route and the current date under matching keys with apply, which writes
     * asynchronously. Nothing is saved while waiting or when an in-progress ride has an active
     * stop.
     */
    private synchronized void salvarPolylineRota(LatLng origem, LatLng destino, String polilinha) {
        if (origem == null || destino == null || Util.ehVazio(polilinha)) return;

        if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(ctx);
            if (solicitacaoSetup.possuiParadaAtiva()) return;
        } else if (StatusSolicitacaoEnum.isEmEspera(ctx)) {
            return;
        }

        // não salvar rotas de esperas
        if (StatusSolicitacaoEnum.isEmEspera(ctx)) {
            return;
        }

        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS_ROTAS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(montarStringRotaPolyline(origem, destino), polilinha);

        String data = Util.getDataAtualFormatada();
        editor.putString(montarStringRotaData(origem, destino), data);

        editor.apply();
    }

    private synchronized String carregarPolylineRota(LatLng origem, LatLng destino) {
        if (origem == null || destino == null) return null;

        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS_ROTAS", Context.MODE_PRIVATE);
        return pref.getString(montarStringRotaPolyline(origem, destino), "");
    }

    private synchronized void salvarDataRotaAtiva(LatLng origem, LatLng destino) {
        if (origem == null || destino == null) return;

        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS_ROTAS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(montarStringRotaData(origem, destino), Util.getDataAtualFormatada());
        editor.commit();
    }

    private synchronized Date carregarDataRotaAtiva(LatLng origem, LatLng destino) {
        if (origem == null || destino == null) return null;

        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS_ROTAS", Context.MODE_PRIVATE);
        String data = pref.getString(montarStringRotaData(origem, destino), "");
        return Util.getDateFromString(data, FORMATO_DATA);
    }

    /**
     * Passes every stored entry through the decoder; entries yielding no points are logged and
     * skipped, and the cache key is rebuilt from the decoded first and last point, not from the
     * preference key.
     */
    private synchronized void carregarRotasPreferences() {
        if (rotasEmCache == null)
            rotasEmCache = new HashMap<>();

        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS_ROTAS", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = pref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String poly = pref.getString(entry.getKey(), "");
            List<LatLng> rotaPontos = obterPontosRota(poly);

            if (Util.ehVazio(rotaPontos)) {
                CrashUtil.logException(new Exception("Rota vazia salva nas preferences - " + poly));
                continue;
            }

            LatLng origem = rotaPontos.get(0);
            LatLng destino = rotaPontos.get(rotaPontos.size() - 1);
            rotasEmCache.put(montarStringLatLng(origem, destino), rotaPontos);
        }
    }

    /**
     * Values that do not parse as dates are skipped. A date older than now minus one day removes
     * its key and, for ROTA_DATA keys, the matching ROTA_POLYLINE key. Example: a route saved two
     * days ago is deleted with its polyline. The edit is committed synchronously so the reload
     * that follows sees it.
     */
    private void apagarRotasInativas() {
        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS_ROTAS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Map<String, ?> allEntries = pref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String chave = entry.getKey();
            Date data = Util.getDateFromString(entry.getValue().toString(), FORMATO_DATA);

            if (data == null) continue;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -LIMITE_DIAS_ROTA_INATIVA);

            Date dataValidade = calendar.getTime();
            if (dataValidade.after(data)) {
                editor.remove(chave);
                if (chave.startsWith(ROTA_DATA))
                    editor.remove(ROTA_POLYLINE + chave.substring(ROTA_DATA.length()));
            }
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, LIMITE_DIAS_ROTA_INATIVA);
        }

        editor.commit();
    }

    /**
     * Schedules a marker animation only when duracao is non-zero, the target index is valid, and
     * the marker lies on the route within TOLERANCIA_METROS at or before the target. The route is
     * first trimmed to start at the marker. Example: marker at index 3 and target 6 animate over 3
     * segments. Returns false so the caller falls back to trimming and jumping.
     */
    private boolean iniciarAnimacaoTransicao(int destinoAnimacao, int duracao, Marker marker, LatLng posicaoAtual, String origemLog) {
        cancelarAnimacaoPendente();
        boolean agendouAnimacao = false;

        if (marker != null && destinoAnimacao >= 0 && duracao != 0) {
            int indexMarker = PolylineUtil.indexOnPath(marker.getPosition(), polyline.getPoints(), false, TOLERANCIA_METROS);
            if (indexMarker != -1 && destinoAnimacao >= indexMarker) {

                List<LatLng> duplicates = new ArrayList<>(polyline.getPoints().subList(indexMarker, polyline.getPoints().size()));

                LatLng posicaoMarker = marker.getPosition();

                duplicates.set(0, posicaoMarker);

                polyline.setPoints(duplicates);

                animandoTransicao = true;
                markerTaxista = marker;
                agendouAnimacao = true;
                marker.setTag(null);

                String descricao = posicaoMarker + " -> " + posicaoAtual;
                LogCorrida.getInstance().registrarMensagem(ctx, "RotaManager - Animando marcador na polyline:" + descricao);

                animarPolylineTransicao(destinoAnimacao - indexMarker, duracao, posicaoAtual, origemLog);
            }
        }

        return agendouAnimacao;
    }

    /**
     * The animated path is the route's points 0 to indiceDestino plus posicaoAtual; speed is its
     * length over duracao. Example: 100 m over 2 s gives 50 m/s, so a 25 m segment takes
     * 1000·25/50 = 500 ms.
     */
    private void animarPolylineTransicao(int indiceDestino, int duracao, LatLng posicaoAtual, String origemLog) {
        handler = new Handler();
        //permite atualizar o polyline durante a animação de deslocamento do marcador
        PolylineOptions polylineTransicaoOption = new PolylineOptions();
        if (indiceDestino <= 0) {
            polylineTransicaoOption.add(polyline.getPoints().get(0));
        } else {
            for (int i = 0; i <= indiceDestino; i++) {
                polylineTransicaoOption.add(polyline.getPoints().get(i));
            }
        }
        polylineTransicaoOption.add(posicaoAtual);

        distancia = PolylineUtil.calcularDistanciaPolyline(polylineTransicaoOption);
        velocidade = distancia / duracao;

        // cópia dos pontos da polyline, atualizada a cada passo da animação
        final List<LatLng> pontosPolyline = new ArrayList<>();
        for (LatLng ponto : polyline.getPoints()) {
            pontosPolyline.add(new LatLng(ponto.latitude, ponto.longitude));
        }

        LogDesenhoMarcadorService.log(
                ctx,
                SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID(),
                posicaoAtual.latitude,
                posicaoAtual.longitude,
                true,
                true,
                "R1",
                origemLog);

        animarMarcadorMotoristaRunnable = new Runnable() {
            @Override
            public void run() {
                if (animarMarcadorMotoristaRunnable != this) {
                    return;
                }

                if (inicioAnimacaoMarcador == null) {
                    inicioAnimacaoMarcador = SystemClock.uptimeMillis();
                }

                // Each run interpolates the marker along the first segment of the path by elapsed
                // time, writing the result into the head of the point copy.
                LatLng pontoAtual = polylineTransicaoOption.getPoints().get(0);
                LatLng proximoPonto = polylineTransicaoOption.getPoints().get(1);
                distancia = SphericalUtil.computeDistanceBetween(pontoAtual, proximoPonto);
                double tempo = 1000 * distancia / velocidade;

                long elapse = SystemClock.uptimeMillis() - inicioAnimacaoMarcador;

                if (tempo > 0) {
                    double lat = pontoAtual.latitude + (proximoPonto.latitude - pontoAtual.latitude) * elapse / tempo;
                    double lng = pontoAtual.longitude + (proximoPonto.longitude - pontoAtual.longitude) * elapse / tempo;
                    pontosPolyline.set(0, new LatLng(lat, lng));
                } else {
                    pontosPolyline.set(0, proximoPonto);
                }

                boolean finalizado = false;
                // The negated test also catches NaN, which a zero-length path gives (0 / 0 speed),
                // so zero-length segments are passed at once. When a segment ends, the head of
                // both the path and the copy is dropped, keeping them aligned. At the last segment
                // the head becomes posicaoAtual.
                if (!(tempo > 0) || elapse >= tempo) {
                    inicioAnimacaoMarcador = null;
                    polylineTransicaoOption.getPoints().remove(0);
                    if (polylineTransicaoOption.getPoints().size() == 1) {
                        pontosPolyline.set(0, proximoPonto);
                        finalizado = true;
                    } else {
                        pontosPolyline.remove(0);
                    }
                }

                // After a cancel the flag is false, so nothing is drawn and the runnable is not
                // posted again; otherwise it reposts every 10 ms until finished.
                if (animandoTransicao) {
                    if (polyline != null) polyline.setPoints(pontosPolyline);
                    markerTaxista.setPosition(pontosPolyline.get(0));

                    if (!finalizado) {
                        handler.postDelayed(this, 10);
                    } else {
                        animandoTransicao = false;
                    }
                }

            }
        };
        handler.post(animarMarcadorMotoristaRunnable);
    }

    /**
     * Dashed straight line: 4 dp wide, round caps and joints, 26 px dashes with 17 px gaps, and
     * zIndex 1, above lines left at the default zIndex of 0.
     */
    private PolylineOptions linhaRetaPolylineOptionsSettings() {
        PolylineOptions options = new PolylineOptions();
        options.width((float) (ctx.getResources().getDisplayMetrics().density * 4));
        options.startCap(new RoundCap()).endCap(new RoundCap());
        options.zIndex(1);
        options.jointType(JointType.ROUND);
        options.color(appColor);
        options.pattern(Arrays.asList(new Dash(26), new Gap(17)));
        return options;
    }

    /**
     * Result of percorrerPolyline: the aligned driver position and whether the marker was animated
     * or moved.
     */
    public static class PercorrerPolylineResponse {
        public LatLng posicaoAlinhada;
        public boolean marcadorAtualizado;

        public PercorrerPolylineResponse(LatLng posicaoAlinhada, boolean marcadorAtualizado) {
            this.posicaoAlinhada = posicaoAlinhada;
            this.marcadorAtualizado = marcadorAtualizado;
        }
    }

    /**
     * Includes only the route points before the marker's segment, found within 250 m; with a null
     * marker it includes the whole route. Example: segment index 4 adds points 0 to 3, and -1 adds
     * none.
     */
    public void setupPolylineBounds(LatLngBounds.Builder boundsBuilder, LatLng markerPosition) {
        if (markerPosition == null) {
            setupPolylineBounds(boundsBuilder);
            return;
        }

        if (polyline != null) {
            List<LatLng> points = polyline.getPoints();
            int qtdPontosParaIncluirNoBounds = PolylineUtil.indexOnPath(
                    markerPosition,
                    points,
                    false,
                    250);
            for (int a = 0; a < qtdPontosParaIncluirNoBounds; a++) {
                LatLng ponto = points.get(a);
                boundsBuilder.include(ponto);
            }
        }
    }
}
