/*
 * Holds one route's values as set once in the constructor, with only getters after that. Distance
 * and duration are boxed Integer values, so they can be null when the caller has none. The point
 * list is stored and returned as the same reference the caller passed.
 */
package br.com.zalmetro.passenger.drivermachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * Uma rota sugerida pelo Google Directions: distância (m), duração (s), endereços de início e fim e os pontos do trajeto.
 */
public class RotaObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer distancia;
    private Integer duracao;
    private String enderecoInicio;
    private String enderecoFim;
    /**
     * Changes made to this list through the getter are seen by every holder of the same RotaObj.
     */
    private List<LatLng> routeList;

    public RotaObj(Integer distancia, Integer duracao, String enderecoInicio, String enderecoFim, List<LatLng> routeList) {
        this.distancia = distancia;
        this.duracao = duracao;
        this.enderecoInicio = enderecoInicio;
        this.enderecoFim = enderecoFim;
        this.routeList = routeList;
    }

    public Integer getDistancia() {
        return distancia;
    }

    public Integer getDuracao() {
        return duracao;
    }

    public String getEnderecoInicio() {
        return enderecoInicio;
    }

    public String getEnderecoFim() {
        return enderecoFim;
    }

    public List<LatLng> getRouteList() {
        return routeList;
    }
}
