/*
 * Keeps each client's saved addresses in an in-memory map and answers the geocode, autocomplete,
 * place-details and nearby-search routes in Google's response shape, built from the lugares list
 * in b.dados. registrar must run first so that all seven handlers are wired to their routes. Text
 * search strips accents, case and punctuation, then keeps the places whose text contains every
 * query word at the start of a word. When a centre is given, those places are sorted by distance
 * from it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.distanciaKm;
import static backend.Backend.erro;
import static backend.Backend.invalido;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Contas.opcional;
import static backend.Contas.texto;

/**
 * Endereços salvos do passageiro e as respostas no formato do Google (geocode, autocomplete, detalhes e
 * lugares próximos) que a busca de endereços pede, a partir do pequeno gazetteer do dados.json.
 */
class Enderecos {

    private final Backend b;
    /** cliente -> endereços salvos (EnderecoJson) */
    private final Map<String, List<Map<String, Object>>> salvos = new HashMap<>();

    Enderecos(Backend b) {
        this.b = b;
    }

    void registrar() {
        b.rota("endereco/lista", this::lista);
        b.rota("endereco", this::salvar);
        b.rota("endereco/exclusao", this::excluir);
        b.rota("maps/api/geocode/json", this::geocode);
        b.rota("maps/api/place/autocomplete/json", this::autocomplete);
        b.rota("maps/api/place/details/json", this::detalhes);
        b.rota("maps/api/place/nearbysearch/json", this::proximos);
    }

    // ------------------------------------------------------------------ endereços salvos

    private Object lista(Backend.Req req) {
        if (b.contas.cliente(req.get("cliente_id")) == null) {
            return erro("Cliente não encontrado");
        }
        return ok(salvos.getOrDefault(req.get("cliente_id"), new ArrayList<>()));
    }

    private Object salvar(Backend.Req req) {
        JsonObject e = req.obj("endereco");
        String clienteId = texto(e, "cliente_id");
        if (b.contas.cliente(clienteId) == null) {
            return erro("Cliente não encontrado");
        }
        if (texto(e, "endereco").isEmpty() || !e.has("lat") || e.get("lat").isJsonNull() || !e.has("lng") || e.get("lng").isJsonNull()) {
            return invalido("endereco", "Endereço incompleto");
        }
        List<Map<String, Object>> lista = salvos.computeIfAbsent(clienteId, k -> new ArrayList<>());
        String id = texto(e, "id");
        Map<String, Object> existente = null;
        for (Map<String, Object> x : lista) {
            if (x.get("id").equals(id)) {
                existente = x;
            }
        }
        if (!id.isEmpty() && existente == null) {
            return erro("Endereço não encontrado");
        }
        if (existente == null) {
            id = b.novoId();
        }
        String cidade = texto(e, "nome_cidade").isEmpty() && e.has("cidade") && e.get("cidade").isJsonObject()
                ? texto(e.getAsJsonObject("cidade"), "nome_cidade") : texto(e, "nome_cidade");
        cidade = cidade.isEmpty() ? null : cidade;
        Map<String, Object> endereco = m("id", id, "cliente_id", clienteId, "apelido", opcional(e, "apelido"),
                "endereco", texto(e, "endereco"), "complemento", opcional(e, "complemento"), "bairro", opcional(e, "bairro"),
                "cep", opcional(e, "cep"), "nome_cidade", cidade, "nome_uf", opcional(e, "nome_uf"), "pais", "Brasil",
                "lat", e.get("lat").getAsDouble(), "lng", e.get("lng").getAsDouble(),
                "cidade", m("nome_cidade", cidade, "uf", m("sigla", opcional(e, "nome_uf"))));
        if (existente != null) {
            lista.set(lista.indexOf(existente), endereco);
        } else {
            lista.add(endereco);
        }
        return ok(m("id", id));
    }

    private Object excluir(Backend.Req req) {
        List<Map<String, Object>> lista = salvos.getOrDefault(req.get("cliente_id"), new ArrayList<>());
        if (!lista.removeIf(x -> x.get("id").equals(req.get("id")))) {
            return erro("Endereço não encontrado");
        }
        return ok();
    }

    // ------------------------------------------------------------------ formato Google

    private List<JsonObject> lugares() {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement el : b.dados.getAsJsonArray("lugares")) {
            lista.add(el.getAsJsonObject());
        }
        return lista;
    }

    private static String normalizar(String texto) {
        return Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").trim();
    }

    private static String rua(JsonObject l) {
        return texto(l, "logradouro") + (texto(l, "numero").isEmpty() ? "" : ", " + texto(l, "numero"));
    }

    private static String formatado(JsonObject l) {
        return rua(l) + " - " + texto(l, "bairro") + ", " + texto(l, "cidade") + " - " + texto(l, "uf") + ", " + texto(l, "cep") + ", Brasil";
    }

    /** Lugares cujo texto contém todas as palavras da busca, os mais próximos do centro primeiro */
    private List<JsonObject> buscar(String texto, Double lat, Double lng) {
        String[] palavras = normalizar(texto).split("\\s+");
        List<JsonObject> achados = new ArrayList<>();
        for (JsonObject l : lugares()) {
            String alvo = " " + normalizar(texto(l, "nome") + " " + rua(l) + " " + texto(l, "bairro") + " " + texto(l, "cidade") + " " + texto(l, "uf") + " " + texto(l, "cep")) + " ";
            boolean todas = true;
            for (String p : palavras) {
                if (!p.isEmpty() && !alvo.contains(" " + p)) {
                    todas = false;
                }
            }
            if (todas) {
                achados.add(l);
            }
        }
        if (lat != null && lng != null) {
            achados.sort((x, y) -> Double.compare(distanciaKm(lat, lng, x.get("lat").getAsDouble(), x.get("lng").getAsDouble()),
                    distanciaKm(lat, lng, y.get("lat").getAsDouble(), y.get("lng").getAsDouble())));
        }
        return achados;
    }

    private JsonObject porPlaceId(String placeId) {
        for (JsonObject l : lugares()) {
            if (texto(l, "place_id").equals(placeId)) {
                return l;
            }
        }
        return null;
    }

    private static double[] latLng(String valor) {
        if (valor == null) {
            return null;
        }
        String[] ll = valor.split(",");
        try {
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> componente(String longo, String curto, String... tipos) {
        return m("long_name", longo, "short_name", curto, "types", tipos);
    }

    private static Map<String, Object> resultado(JsonObject l) {
        List<Object> componentes = new ArrayList<>();
        if (!texto(l, "nome").isEmpty()) componentes.add(componente(texto(l, "nome"), texto(l, "nome"), "establishment", "point_of_interest"));
        if (!texto(l, "numero").isEmpty()) componentes.add(componente(texto(l, "numero"), texto(l, "numero"), "street_number"));
        componentes.add(componente(texto(l, "logradouro"), texto(l, "logradouro"), "route"));
        componentes.add(componente(texto(l, "bairro"), texto(l, "bairro"), "sublocality_level_1", "sublocality", "political"));
        componentes.add(componente(texto(l, "cidade"), texto(l, "cidade"), "administrative_area_level_2", "political"));
        componentes.add(componente(texto(l, "uf_nome"), texto(l, "uf"), "administrative_area_level_1", "political"));
        componentes.add(componente("Brasil", "BR", "country", "political"));
        componentes.add(componente(texto(l, "cep"), texto(l, "cep"), "postal_code"));
        return m("address_components", componentes, "formatted_address", formatado(l),
                "geometry", m("location", m("lat", l.get("lat").getAsDouble(), "lng", l.get("lng").getAsDouble()), "location_type", "ROOFTOP"),
                "place_id", texto(l, "place_id"), "name", texto(l, "nome").isEmpty() ? rua(l) : texto(l, "nome"),
                "types", texto(l, "nome").isEmpty() ? new String[]{"street_address"} : new String[]{"establishment", "point_of_interest"});
    }

    /** Geocodificação: latlng (o lugar mais próximo, até o raio do dados.json), address ou place_id */
    private Object geocode(Backend.Req req) {
        List<Object> resultados = new ArrayList<>();
        double[] ll = latLng(req.get("latlng"));
        if (req.get("place_id") != null && porPlaceId(req.get("place_id")) != null) {
            resultados.add(resultado(porPlaceId(req.get("place_id"))));
        } else if (ll != null) {
            JsonObject maisPerto = null;
            double menor = b.dados.getAsJsonObject("simulacao").get("raio_geocode_km").getAsDouble();
            for (JsonObject l : lugares()) {
                double d = distanciaKm(ll[0], ll[1], l.get("lat").getAsDouble(), l.get("lng").getAsDouble());
                if (d <= menor) {
                    menor = d;
                    maisPerto = l;
                }
            }
            if (maisPerto != null) {
                Map<String, Object> r = resultado(maisPerto);
                r.put("geometry", m("location", m("lat", ll[0], "lng", ll[1]), "location_type", "APPROXIMATE"));
                resultados.add(r);
            }
        } else if (req.get("address") != null) {
            for (JsonObject l : buscar(req.get("address"), null, null)) {
                resultados.add(resultado(l));
            }
        } else {
            return m("status", "INVALID_REQUEST", "results", resultados, "error_message", "Informe latlng, address ou place_id");
        }
        return m("status", resultados.isEmpty() ? "ZERO_RESULTS" : "OK", "results", resultados);
    }

    private Object autocomplete(Backend.Req req) {
        if (req.get("input") == null) {
            return m("status", "INVALID_REQUEST", "predictions", new ArrayList<>());
        }
        double[] centro = latLng(req.get("location"));
        List<Object> previsoes = new ArrayList<>();
        for (JsonObject l : buscar(req.get("input"), centro == null ? null : centro[0], centro == null ? null : centro[1])) {
            String principal = texto(l, "nome").isEmpty() ? rua(l) : texto(l, "nome");
            String secundario = (texto(l, "nome").isEmpty() ? "" : rua(l) + " - ") + texto(l, "bairro") + ", " + texto(l, "cidade") + " - " + texto(l, "uf");
            previsoes.add(m("description", principal + ", " + secundario, "place_id", texto(l, "place_id"),
                    "structured_formatting", m("main_text", principal, "secondary_text", secundario),
                    "types", texto(l, "nome").isEmpty() ? new String[]{"route", "geocode"} : new String[]{"establishment", "point_of_interest"}));
            if (previsoes.size() == 5) {
                break;
            }
        }
        return m("status", previsoes.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", previsoes);
    }

    private Object detalhes(Backend.Req req) {
        JsonObject l = porPlaceId(req.get("place_id", req.get("placeid", "")));
        return l == null ? m("status", "NOT_FOUND") : m("status", "OK", "result", resultado(l));
    }

    private Object proximos(Backend.Req req) {
        double[] centro = latLng(req.get("location"));
        if (centro == null) {
            return m("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        // A request with no radius searches 200 metres here, whereas Google's Nearby Search
        // answers INVALID_REQUEST when radius is missing and results are not ranked by distance.
        double raioKm = req.num("radius", 200) / 1000.0;
        List<Object> resultados = new ArrayList<>();
        for (JsonObject l : lugares()) {
            if (!texto(l, "nome").isEmpty() && distanciaKm(centro[0], centro[1], l.get("lat").getAsDouble(), l.get("lng").getAsDouble()) <= raioKm) {
                resultados.add(m("place_id", texto(l, "place_id"), "name", texto(l, "nome"), "vicinity", rua(l) + ", " + texto(l, "bairro"),
                        "geometry", m("location", m("lat", l.get("lat").getAsDouble(), "lng", l.get("lng").getAsDouble())),
                        "types", new String[]{"establishment", "point_of_interest"}));
            }
        }
        return m("status", resultados.isEmpty() ? "ZERO_RESULTS" : "OK", "results", resultados);
    }
}
