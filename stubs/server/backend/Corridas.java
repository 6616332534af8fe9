/*
 * Serves the passenger app's ride endpoints from in-memory maps: fare estimates, booking now or
 * scheduled, tracking, cancellation fees, history, PDF receipts, ratings and favourite or blocked
 * drivers, with drivers drawn from a fixed list in the loaded data. Unlike a live dispatch server,
 * a ride's status here advances only when the app polls it, after a configured number of polls per
 * stage. The ride is accepted by the nearest free matching driver, who arrives, starts and
 * finishes, and the taxi's position is interpolated along the route on each poll.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.arredondar;
import static backend.Backend.dataHora;
import static backend.Backend.distanciaKm;
import static backend.Backend.erro;
import static backend.Backend.invalido;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Contas.opcional;
import static backend.Contas.texto;

/**
 * Corridas: estimativas, pedido (agora ou agendado), acompanhamento com um motorista simulado que aceita,
 * chega, inicia e finaliza a corrida conforme a app consulta (polling), cancelamento com taxa, histórico,
 * recibo, avaliação e motoristas favoritos.
 */
class Corridas {

    static class Ponto {
        double lat;
        double lng;
        String endereco;
        String bairro;
        String complemento;
        String cep;
        String cidade;
        String uf;
        String apelido;
    }

    static class Trajeto {
        Ponto origem;
        List<Ponto> paradas = new ArrayList<>();
        Ponto destino;

        double km() {
            double km = 0;
            Ponto anterior = origem;
            List<Ponto> pontos = new ArrayList<>(paradas);
            if (destino != null) {
                pontos.add(destino);
            }
            for (Ponto p : pontos) {
                km += distanciaKm(anterior.lat, anterior.lng, p.lat, p.lng);
                anterior = p;
            }
            return km;
        }

        List<double[]> pontos() {
            List<double[]> lista = new ArrayList<>();
            lista.add(new double[]{origem.lat, origem.lng});
            for (Ponto p : paradas) {
                lista.add(new double[]{p.lat, p.lng});
            }
            if (destino != null) {
                lista.add(new double[]{destino.lat, destino.lng});
            }
            return lista;
        }
    }

    static class Corrida {
        String id;
        String clienteId;
        String status;
        String registro;
        Trajeto trajeto;
        JsonObject categoria;
        String tipoPagamento;
        String ccId;
        String observacao;
        String data;
        String hora;
        String taxistaEscolhido;
        Map<String, Boolean> filtros = new HashMap<>();
        Map<String, Object> cupom;
        float percDesconto;
        double valorEstimado;
        Double valorFinal;
        JsonObject motorista;
        double[] inicioTaxi;
        double latTaxi;
        double lngTaxi;
        int pollsEtapa;
        long criada;
        long aceite;
        long chegada;
        long inicio;
        long fim;
        long cancelamento;
        boolean canceladaPeloCliente;
        JsonObject motivoCancelamento;
        Float taxaCancelamento;
        String statusPagamentoCancelamento;
        String contestacao;
        String avaliacao;
        String observacaoAvaliacao;
        String autorizacao;
        String numeroAutorizacao;
        String justificativa;
        String pix;
        long pixExpira;
        /** Cobranças pendentes de corridas anteriores que o pedido desta quitou, somadas ao seu valor */
        float pendencias;
        int trajetoAlterado;
        int recalculos;
        /** Já entregue ao app como encerrada (ativa ou acompanhamento) */
        boolean encerradaEntregue;
        final List<Map<String, Object>> eventos = new ArrayList<>();
        final List<String> logs = new ArrayList<>();
    }

    private final Backend b;
    final Map<String, Corrida> corridas = new LinkedHashMap<>();
    /** cliente -> (taxista -> F favorito | B bloqueado) */
    private final Map<String, Map<String, String>> relacoes = new HashMap<>();
    private final Map<String, String> idsRelacao = new HashMap<>();

    Corridas(Backend b) {
        this.b = b;
    }

    void registrar() {
        b.rota("solicitacao/estimativasCorrida", this::estimativaCorrida);
        b.rota("solicitacao20/estimativasCorrida", this::estimativasCategorias);
        b.rota("solicitacao/estimativaValor", this::estimativaValor);
        b.rota("solicitacao20/nova", this::nova);
        b.rota("solicitacao20/ativa", this::ativa);
        b.rota("solicitacao20", this::acompanhar);
        b.rota("solicitacao20/TaxistasPartida", this::taxistasPartida);
        b.rota("taxi/proximos", this::taxisProximos);
        b.rota("motivoCancelamento/cliente20", this::motivosCancelamento);
        b.rota("solicitacao/cancelamento", this::cancelar);
        b.rota("solicitacao/cancelamentoProgramada", this::cancelarProgramada);
        b.rota("solicitacao20/listaProgramadasPassageiro", this::programadas);
        b.rota("solicitacao/alterarTrajeto", this::alterarTrajeto);
        b.rota("solicitacao20/recalculoRota", this::recalcularRota);
        b.rota("solicitacao/avaliacaoTaxista", this::avaliar);
        b.rota("passageiro/marcarTaxista", this::marcarTaxista);
        b.rota("solicitacao/listaTaxistasFavoritos", this::favoritos);
        b.rota("solicitacao/detalhesTaxista", this::detalhesTaxista);
        b.rota("solicitacao/historico", this::historico);
        b.rota("solicitacao/exportarRecibo", this::recibo);
        b.rota("solicitacao/contestarCobranca", this::contestar);
        b.rota("solicitacao/pendenteAutorizacao", this::pendenteAutorizacao);
        b.rota("solicitacao/aceitarFinalizacao", r -> autorizar(r, true));
        b.rota("solicitacao/rejeitarFinalizacao", r -> autorizar(r, false));
        b.rota("solicitacao/ligarViaIntegracao", this::ligar);
        b.rota("solicitacao/logSolicitacao", this::log);
        b.rota("solicitacao/logCorridaPassageiro", this::log);
        b.rota("solicitacao/registroCorrida", this::registroCorrida);
    }

    private JsonObject sim() {
        return b.dados.getAsJsonObject("simulacao");
    }

    Corrida corrida(String id) {
        return id == null ? null : corridas.get(id);
    }

    private static boolean ativa(Corrida c) {
        return "RDAES".contains(c.status) && c.data == null;
    }

    private static boolean encerrada(Corrida c) {
        return "FCN".contains(c.status);
    }

    // ------------------------------------------------------------------ valores

    double valor(JsonObject categoria, Trajeto t) {
        double km = t.km();
        double minutos = km / sim().get("velocidade_kmh").getAsDouble() * 60;
        double valor = categoria.get("bandeirada").getAsDouble() + km * categoria.get("valor_km").getAsDouble()
                + minutos * categoria.get("valor_minuto").getAsDouble();
        return arredondar(Math.max(valor, categoria.get("valor_minimo").getAsDouble()));
    }

    private int minutos(Trajeto t) {
        return (int) Math.ceil(t.km() / sim().get("velocidade_kmh").getAsDouble() * 60);
    }

    /** Por tipo de pagamento, as opções de desconto (o maior primeiro) com quantos motoristas as aceitam */
    Map<String, Object> estimativasPagamento(JsonObject categoria, double valor, Trajeto t) {
        Map<String, Object> porTipo = new LinkedHashMap<>();
        JsonArray descontos = sim().getAsJsonArray("descontos_app");
        for (JsonElement tp : b.config.tiposPagamento()) {
            List<Object> opcoes = new ArrayList<>();
            for (int i = descontos.size() - 1; i >= 0; i--) {
                float perc = descontos.get(i).getAsFloat();
                int qtd = 0;
                for (JsonObject mot : candidatos(t.origem, categoria, new HashMap<>(), null, null)) {
                    if (mot.get("desconto_maximo").getAsFloat() >= perc) {
                        qtd++;
                    }
                }
                if (qtd > 0 || perc == 0) {
                    opcoes.add(m("perc_desconto", perc, "qtd_motoristas", qtd, "valor_estimativa", (float) arredondar(valor * (1 - perc / 100))));
                }
            }
            porTipo.put(texto(tp.getAsJsonObject(), "tipo"), opcoes);
        }
        return porTipo;
    }

    /** Desconto de um cupom sobre um valor */
    static double descontoCupom(Map<String, Object> cupom, double valor) {
        if (cupom == null) {
            return 0;
        }
        double desconto = ((Number) cupom.get("valor_desconto")).doubleValue() > 0
                ? ((Number) cupom.get("valor_desconto")).doubleValue()
                : valor * ((Number) cupom.get("perc_desconto")).doubleValue() / 100;
        double maximo = ((Number) cupom.get("valor_maximo")).doubleValue();
        return arredondar(Math.min(valor, maximo > 0 ? Math.min(desconto, maximo) : desconto));
    }

    private List<Object> detalhesValor(JsonObject categoria, Trajeto t, double desconto, double cupom) {
        double km = t.km();
        List<Object> lista = new ArrayList<>();
        lista.add(m("id", "1", "nome", "Bandeirada", "valor", categoria.get("bandeirada").getAsFloat()));
        lista.add(m("id", "2", "nome", String.format(Locale.ROOT, "Distância (%.1f km)", km), "valor", (float) arredondar(km * categoria.get("valor_km").getAsDouble())));
        lista.add(m("id", "3", "nome", "Tempo (" + minutos(t) + " min)", "valor", (float) arredondar(minutos(t) * categoria.get("valor_minuto").getAsDouble())));
        if (desconto > 0) lista.add(m("id", "4", "nome", "Desconto", "valor", (float) -desconto));
        if (cupom > 0) lista.add(m("id", "5", "nome", "Cupom", "valor", (float) -cupom));
        return lista;
    }

    /** Cobranças do cliente ainda a pagar (taxas de cancelamento): a estimativa as lista e o pedido as quita pelos ids */
    private List<Object> pendencias(String clienteId) {
        List<Object> lista = new ArrayList<>();
        for (Corrida c : doCliente(clienteId)) {
            if ("A".equals(c.statusPagamentoCancelamento)) {
                lista.add(m("id", c.id, "nome", "Taxa de cancelamento (corrida " + c.id + ")", "valor", c.taxaCancelamento));
            }
        }
        return lista;
    }

    // ------------------------------------------------------------------ estimativas

    private static Ponto ponto(Double lat, Double lng) {
        if (lat == null || lng == null) {
            return null;
        }
        Ponto p = new Ponto();
        p.lat = lat;
        p.lng = lng;
        return p;
    }

    /** Trajeto das estimativas: lat/lng de partida e destino e latlng_paradas "lat,lng|lat,lng" */
    private static Trajeto trajetoEstimativa(Backend.Req req) {
        Trajeto t = new Trajeto();
        t.origem = ponto(req.dbl("lat_partida"), req.dbl("lng_partida"));
        t.destino = ponto(req.dbl("lat_desejado"), req.dbl("lng_desejado"));
        for (String par : req.get("latlng_paradas", "").split("\\|")) {
            String[] ll = par.split(",");
            if (ll.length == 2) {
                t.paradas.add(ponto(Double.valueOf(ll[0]), Double.valueOf(ll[1])));
            }
        }
        return t;
    }

    private Object estimativaCorrida(Backend.Req req) {
        Trajeto t = trajetoEstimativa(req);
        if (t.origem == null) {
            return invalido("lat_partida", "Informe o endereço de partida");
        }
        if (t.destino == null) {
            return invalido("lat_desejado", "Informe o destino");
        }
        JsonObject cat = b.config.categoria(req.get("categoria_id") == null ? null : req.num("categoria_id", 0));
        if (cat == null) {
            return invalido("categoria_id", "Categoria inválida");
        }
        Map<String, Object> cupom = null;
        if (req.get("codigo_cupom") != null) {
            String problema = b.carteira.problemaCupom(req.get("codigo_cupom"), req.get("cliente_id"));
            if (problema != null) {
                return invalido("codigo_cupom", problema);
            }
            cupom = b.carteira.cupom(req.get("codigo_cupom"));
        }
        double integral = valor(cat, t);
        double perc = req.dbl("perc_desconto") == null ? 0 : req.dbl("perc_desconto");
        double desconto = arredondar(integral * perc / 100);
        double descCupom = descontoCupom(cupom, integral - desconto);
        Contas.Cliente cliente = b.contas.cliente(req.get("cliente_id"));
        double pendente = cliente == null || cliente.cobrancaPendente == null ? 0 : cliente.cobrancaPendente;
        double valor = arredondar(integral - desconto - descCupom + pendente);
        return ok(m("estimativa_id", Integer.valueOf(b.novoId()),
                "estimativa_valor", (float) valor,
                "estimativa_minutos", String.valueOf(minutos(t)),
                "estimativa_km", String.format(Locale.ROOT, "%.1f", t.km()),
                "tarifa_categoria_id", cat.get("id").getAsInt(),
                "tarifa_categoria_nome", texto(cat, "nome"),
                "categoria_nome", texto(cat, "nome"),
                "porcentagem_desconto", (float) perc,
                "diferenca_desconto", (float) desconto,
                "estimativa_valor_sem_desconto", (float) integral,
                "diferenca_cupom", (float) descCupom,
                "estimativa_valor_trajeto", (float) integral,
                "solicitacao_valor_detalhes", pendencias(req.get("cliente_id"))));
    }

    private Object estimativasCategorias(Backend.Req req) {
        Trajeto t = trajetoEstimativa(req);
        if (t.origem == null) {
            return invalido("lat_partida", "Informe o endereço de partida");
        }
        if (t.destino == null) {
            t.destino = t.origem;
        }
        Contas.Cliente cliente = b.contas.cliente(req.get("cliente_id"));
        JsonObject config = b.config.configuracao();
        JsonObject padrao = b.config.categoria(null);
        Map<String, Object> cupom = req.get("cupom_desconto_id") == null ? null : b.carteira.cupomPorId(req.get("cupom_desconto_id"));
        List<Map<String, Object>> categorias = b.config.categorias(t);
        if (cupom != null) {
            for (Map<String, Object> cat : categorias) {
                for (Object opcoes : ((Map<?, ?>) cat.get("estimativa_pagamentos")).values()) {
                    for (Object o : (List<?>) opcoes) {
                        @SuppressWarnings("unchecked") Map<String, Object> op = (Map<String, Object>) o;
                        float v = (Float) op.get("valor_estimativa");
                        op.put("valor_estimativa", (float) arredondar(v - descontoCupom(cupom, v)));
                    }
                }
            }
        }
        double valorPadrao = valor(padrao, t);
        JsonObject cashback = b.dados.getAsJsonObject("cashback");
        Map<String, Object> resposta = m("estimativa_id", Integer.valueOf(b.novoId()),
                "estimativa_minutos", String.valueOf(minutos(t)),
                "estimativa_km", String.format(Locale.ROOT, "%.1f", t.km()),
                "valor_pendente", cliente == null ? null : cliente.cobrancaPendente,
                "serie_voucher_obrigatoria", config.get("serie_voucher_obrigatoria"),
                "exibe_serie_voucher", config.get("exibe_serie_voucher"),
                "numero_voucher_obrigatorio", config.get("numero_voucher_obrigatorio"),
                "apenas_eticket", config.get("apenas_eticket"),
                "permite_agendamento_app", config.get("permite_agendamento_app"),
                "exibir_estimativa_corrida", config.get("exibir_estimativa_corrida"),
                "estimativa_prefixada_app", config.get("estimativa_prefixada_app"),
                "sigla_moeda", config.get("sigla_moeda"),
                "exibir_mensagem_dinamica_ativa", false,
                "filtros_solicitacao", b.dados.get("filtros_solicitacao"),
                "tipos_pagamento", b.config.tiposPagamento(),
                "categorias", categorias,
                "solicitacao_valor_detalhes", pendencias(req.get("cliente_id")),
                "permitir_reestimativa_opcional_com_retorno", false,
                "selecionar_desconto_automaticamente", false,
                "cupom_automatico", cupom == null ? null : b.carteira.resgate(cupom),
                "cashback", m("id", texto(cashback, "id"),
                        "valor_cashback", (float) arredondar(Math.min(valorPadrao * cashback.get("percentual").getAsDouble() / 100, cashback.get("valor_maximo").getAsDouble())),
                        "percentual_cashback", cashback.get("percentual").getAsFloat(),
                        "valor_maximo", cashback.get("valor_maximo").getAsFloat()),
                "cupom_desconto_id", cupom == null ? null : cupom.get("id"),
                "antecedencia_minutos_agendamento", sim().get("antecedencia_minutos_agendamento").getAsInt(),
                "saldo_creditos_mpay", cliente == null ? null : (float) b.carteira.saldo(cliente.id),
                "rota_polyline", polyline(t.pontos()));
        return ok(resposta);
    }

    private Object estimativaValor(Backend.Req req) {
        Double metros = req.dbl("distancia_metros");
        if (metros == null) {
            return invalido("distancia_metros", "Informe a distância");
        }
        JsonObject cat = b.config.categoria(null);
        double km = metros / 1000;
        double minutos = km / sim().get("velocidade_kmh").getAsDouble() * 60;
        double valor = Math.max(cat.get("valor_minimo").getAsDouble(), cat.get("bandeirada").getAsDouble()
                + km * cat.get("valor_km").getAsDouble() + minutos * cat.get("valor_minuto").getAsDouble());
        return m("success", true, "estimativa_valor", String.format(Locale.ROOT, "%.2f", valor));
    }

    // ------------------------------------------------------------------ motoristas

    /** Posição de um motorista em volta de um ponto (distância e ângulo do dados.json) */
    static double[] emVolta(JsonObject motorista, double lat, double lng) {
        double km = motorista.get("distancia_km").getAsDouble();
        double ang = Math.toRadians(motorista.get("angulo").getAsDouble());
        return new double[]{lat + km * Math.cos(ang) / 111.32, lng + km * Math.sin(ang) / (111.32 * Math.cos(Math.toRadians(lat)))};
    }

    private boolean ocupado(JsonObject motorista) {
        for (Corrida c : corridas.values()) {
            if (c.motorista == motorista && ativa(c)) {
                return true;
            }
        }
        return false;
    }

    /** Motoristas livres da categoria, com os filtros pedidos, não bloqueados pelo cliente, no raio de busca */
    private List<JsonObject> candidatos(Ponto origem, JsonObject categoria, Map<String, Boolean> filtros, String clienteId, String taxistaId) {
        List<JsonObject> lista = new ArrayList<>();
        Map<String, String> rel = relacoes.getOrDefault(clienteId, new HashMap<>());
        for (JsonElement el : b.dados.getAsJsonArray("motoristas")) {
            JsonObject mot = el.getAsJsonObject();
            String id = texto(mot, "id");
            if (ocupado(mot) || "B".equals(rel.get(id)) || taxistaId != null && !taxistaId.equals(id)
                    || mot.get("distancia_km").getAsDouble() > sim().get("raio_busca_km").getAsDouble()) {
                continue;
            }
            if (categoria != null && !mot.getAsJsonArray("categorias").contains(categoria.get("id"))) {
                continue;
            }
            boolean atende = true;
            for (Map.Entry<String, Boolean> f : filtros.entrySet()) {
                if (Boolean.TRUE.equals(f.getValue()) && !mot.getAsJsonArray("filtros").toString().contains("\"" + f.getKey() + "\"")) {
                    atende = false;
                }
            }
            if (atende) {
                lista.add(mot);
            }
        }
        // favoritos primeiro, depois os mais próximos
        lista.sort((x, y) -> {
            boolean fx = "F".equals(rel.get(texto(x, "id")));
            boolean fy = "F".equals(rel.get(texto(y, "id")));
            return fx != fy ? (fx ? -1 : 1) : Double.compare(x.get("distancia_km").getAsDouble(), y.get("distancia_km").getAsDouble());
        });
        return lista;
    }

    JsonObject motorista(String id) {
        for (JsonElement el : b.dados.getAsJsonArray("motoristas")) {
            if (texto(el.getAsJsonObject(), "id").equals(id)) {
                return el.getAsJsonObject();
            }
        }
        return null;
    }

    private Object taxisProximos(Backend.Req req) {
        Double lat = req.dbl("lat");
        Double lng = req.dbl("lng");
        if (lat == null || lng == null) {
            return invalido("lat", "Informe a posição");
        }
        List<Object> lista = new ArrayList<>();
        for (JsonElement el : b.dados.getAsJsonArray("motoristas")) {
            JsonObject mot = el.getAsJsonObject();
            if (!ocupado(mot)) {
                double[] pos = emVolta(mot, lat, lng);
                lista.add(m("id", mot.get("id").getAsInt(), "lat", pos[0], "lng", pos[1], "status_taxi", "L"));
            }
        }
        return m("success", true, "force_logout", false, "response", lista);
    }

    private Object taxistasPartida(Backend.Req req) {
        Corrida c = corrida(req.get("solicitacao_id"));
        if (c == null) {
            return erro("Solicitação não encontrada");
        }
        List<Object> lista = new ArrayList<>();
        if ("D".equals(c.status)) {
            for (JsonObject mot : candidatos(c.trajeto.origem, c.categoria, c.filtros, c.clienteId, c.taxistaEscolhido)) {
                double[] pos = emVolta(mot, c.trajeto.origem.lat, c.trajeto.origem.lng);
                lista.add(m("lat", pos[0], "lng", pos[1]));
            }
        }
        return ok(lista);
    }

    // ------------------------------------------------------------------ pedido

    private static Ponto pontoDe(JsonObject s, String sufixo) {
        if (!s.has("lat_" + sufixo) || s.get("lat_" + sufixo).isJsonNull() || !s.has("lng_" + sufixo) || s.get("lng_" + sufixo).isJsonNull()) {
            return null;
        }
        Ponto p = ponto(s.get("lat_" + sufixo).getAsDouble(), s.get("lng_" + sufixo).getAsDouble());
        p.endereco = opcional(s, "endereco_" + sufixo);
        p.bairro = opcional(s, "bairro_" + sufixo);
        p.complemento = opcional(s, "complemento_" + sufixo);
        p.cep = opcional(s, "cep_" + sufixo);
        p.cidade = opcional(s, "nome_cidade_" + sufixo);
        p.uf = opcional(s, "nome_uf_" + sufixo);
        p.apelido = opcional(s, "apelido_endereco_" + sufixo);
        return p;
    }

    private static List<Ponto> paradas(JsonArray lista) {
        List<Ponto> paradas = new ArrayList<>();
        if (lista != null) {
            for (JsonElement el : lista) {
                Ponto p = pontoDe(el.getAsJsonObject(), "parada");
                if (p != null) {
                    paradas.add(p);
                }
            }
        }
        return paradas;
    }

    private Object nova(Backend.Req req) {
        JsonObject s = req.obj("solicitacao");
        Contas.Cliente cliente = b.contas.cliente(texto(s, "cliente_id"));
        if (cliente == null) {
            return erro("Cliente não encontrado");
        }
        Trajeto t = new Trajeto();
        t.origem = pontoDe(s, "partida");
        t.destino = pontoDe(s, "desejado");
        t.paradas = paradas(s.has("paradas") && s.get("paradas").isJsonArray() ? s.getAsJsonArray("paradas") : null);
        if (t.origem == null) {
            return invalido("endereco_partida", "Informe o endereço de partida");
        }
        boolean agendada = !texto(s, "data").isEmpty();
        for (Corrida c : corridas.values()) {
            if (!agendada && c.clienteId.equals(cliente.id) && ativa(c)) {
                return erro("Você já tem uma solicitação em andamento");
            }
        }
        String tipo = texto(s, "tipo_pagamento");
        if (!b.config.aceitaPagamento(tipo)) {
            return invalido("tipo_pagamento", "Forma de pagamento não aceita");
        }
        if ("A".equals(tipo) && !b.carteira.cartaoAtivo(cliente.id, texto(s, "cc_id"))) {
            return invalido("cc_id", "Cartão inválido");
        }
        if ("T".equals(tipo) && cliente.funcionario.get("aceita_ticket") == null) {
            return invalido("tipo_pagamento", "Você não está autorizado a pedir corridas por e-ticket");
        }
        JsonObject categoria = b.config.categoria(s.has("categoria_id") && !s.get("categoria_id").isJsonNull() ? s.get("categoria_id").getAsInt() : null);
        if (categoria == null) {
            return invalido("categoria_id", "Categoria inválida");
        }
        Map<String, Object> cupom = null;
        if (!texto(s, "codigo_cupom").isEmpty()) {
            String problema = b.carteira.problemaCupom(texto(s, "codigo_cupom"), cliente.id);
            if (problema != null) {
                return invalido("codigo_cupom", problema);
            }
            cupom = b.carteira.cupom(texto(s, "codigo_cupom"));
        }
        Map<String, Boolean> filtros = new HashMap<>();
        if (s.has("filtros_solicitacao") && s.get("filtros_solicitacao").isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : s.getAsJsonObject("filtros_solicitacao").entrySet()) {
                filtros.put(f.getKey(), f.getValue().getAsBoolean());
            }
        }
        if (s.has("motorista_mulher") && s.get("motorista_mulher").getAsBoolean()) {
            filtros.put("motorista_mulher", true);
        }
        String taxistaId = texto(s, "taxista_id").isEmpty() ? null : texto(s, "taxista_id");

        if (agendada) {
            String quando = texto(s, "data") + " " + texto(s, "hora");
            if (quando.length() == 16) {
                quando += ":00";
            }
            if (quando.compareTo(Backend.agora()) <= 0) {
                return invalido("data", "A data do agendamento deve ser futura");
            }
        } else if (candidatos(t.origem, categoria, filtros, cliente.id, taxistaId).isEmpty()) {
            if (!filtros.isEmpty() && !candidatos(t.origem, categoria, new HashMap<>(), cliente.id, taxistaId).isEmpty()) {
                return invalido("filtros", "Nenhum motorista próximo atende aos filtros escolhidos");
            }
            return invalido("taxistas", "Nenhum motorista disponível próximo ao local de partida");
        }

        Corrida c = new Corrida();
        c.id = b.novoId();
        c.clienteId = cliente.id;
        c.trajeto = t;
        c.categoria = categoria;
        c.tipoPagamento = tipo;
        c.ccId = texto(s, "cc_id");
        c.observacao = texto(s, "observacao");
        c.filtros = filtros;
        c.taxistaEscolhido = taxistaId;
        c.cupom = cupom;
        c.percDesconto = s.has("perc_desconto") && !s.get("perc_desconto").isJsonNull() ? s.get("perc_desconto").getAsFloat() : 0;
        List<Corrida> quitadas = new ArrayList<>();
        if (s.has("solicitacao_pendencias_ids") && s.get("solicitacao_pendencias_ids").isJsonArray()) {
            for (JsonElement el : s.getAsJsonArray("solicitacao_pendencias_ids")) {
                Corrida p = corrida(el.getAsString());
                if (p != null && p.clienteId.equals(cliente.id) && "A".equals(p.statusPagamentoCancelamento)) {
                    quitadas.add(p);
                    c.pendencias += p.taxaCancelamento;
                }
            }
        }
        c.valorEstimado = valorCorrida(c);
        if ("R".equals(tipo) && b.carteira.saldo(cliente.id) < c.valorEstimado) {
            return invalido("tipo_pagamento", "Saldo insuficiente na carteira");
        }
        c.criada = System.currentTimeMillis();
        if (agendada) {
            c.data = texto(s, "data");
            c.hora = texto(s, "hora");
            c.status = "P";
        } else if ("I".equals(tipo)) {
            c.status = "R";
            c.pix = codigoPix(c);
            c.pixExpira = System.currentTimeMillis() + sim().get("tempo_expiracao_pix").getAsLong() * 1000;
        } else {
            c.status = "D";
        }
        corridas.put(c.id, c);
        for (Corrida p : quitadas) {
            encerrarCobranca(p, "F");
        }
        evento(c);
        b.mensagens.abrirConversa(c);

        Map<String, Object> resposta = m("id", c.id, "statusSolicitacao", statusSolicitacao(c.status));
        if (c.pix != null) {
            resposta.put("pix_copia_cola", c.pix);
            resposta.put("valor_pix", String.format(Locale.ROOT, "%.2f", c.valorEstimado));
            resposta.put("tempo_expiracao", sim().get("tempo_expiracao_pix").getAsInt());
        }
        return ok(resposta);
    }

    /** Valor do trajeto da corrida com o desconto escolhido e o cupom, mais as cobranças pendentes que ela quitou */
    private double valorCorrida(Corrida c) {
        double integral = valor(c.categoria, c.trajeto.destino == null ? semDestino(c.trajeto) : c.trajeto);
        double comDesconto = integral * (1 - c.percDesconto / 100);
        return arredondar(comDesconto - descontoCupom(c.cupom, comDesconto) + c.pendencias);
    }

    private static Trajeto semDestino(Trajeto t) {
        Trajeto x = new Trajeto();
        x.origem = t.origem;
        x.paradas = t.paradas;
        x.destino = t.origem;
        return x;
    }

    // ------------------------------------------------------------------ simulação

    /** Cada consulta da app avança a corrida: após polls_por_etapa consultas ela passa à etapa seguinte */
    private void avancar(Corrida c) {
        if (!ativa(c)) {
            return;
        }
        int porEtapa = sim().get("polls_por_etapa").getAsInt();
        c.pollsEtapa++;
        if (c.pollsEtapa >= porEtapa) {
            c.pollsEtapa = 0;
            long agora = System.currentTimeMillis();
            if ("R".equals(c.status)) {
                c.status = "D";
            } else if ("D".equals(c.status)) {
                List<JsonObject> livres = candidatos(c.trajeto.origem, c.categoria, c.filtros, c.clienteId, c.taxistaEscolhido);
                if (livres.isEmpty()) {
                    c.status = "N";
                } else {
                    c.motorista = livres.get(0);
                    c.inicioTaxi = emVolta(c.motorista, c.trajeto.origem.lat, c.trajeto.origem.lng);
                    c.status = "A";
                    c.aceite = agora;
                }
            } else if ("A".equals(c.status) && c.registro == null) {
                c.registro = "C";
                c.chegada = agora;
            } else if ("A".equals(c.status)) {
                c.status = "E";
                c.registro = "E";
                c.inicio = agora;
            } else if ("E".equals(c.status)) {
                finalizar(c, agora);
            }
            posicionarTaxi(c);
            evento(c);
            return;
        }
        posicionarTaxi(c);
    }

    private void finalizar(Corrida c, long agora) {
        c.status = "F";
        c.registro = "S";
        c.fim = agora;
        c.valorFinal = valorCorrida(c);
        if ("T".equals(c.tipoPagamento)) {
            c.autorizacao = "P";
        }
        b.carteira.corridaFinalizada(c);
        b.mensagens.notificar(c.clienteId, "Sua corrida " + c.id + " foi finalizada. Valor: " + b.dinheiro(c.valorFinal));
    }

    private void posicionarTaxi(Corrida c) {
        int porEtapa = sim().get("polls_por_etapa").getAsInt();
        double frac = Math.min(1, (c.pollsEtapa + 1) / (double) porEtapa);
        List<double[]> caminho = new ArrayList<>();
        if ("A".equals(c.status) && c.registro == null) {
            caminho.add(c.inicioTaxi);
            caminho.add(new double[]{c.trajeto.origem.lat, c.trajeto.origem.lng});
        } else if ("A".equals(c.status)) {
            caminho.add(new double[]{c.trajeto.origem.lat, c.trajeto.origem.lng});
            frac = 1;
        } else if ("E".equals(c.status)) {
            caminho = (c.trajeto.destino == null ? semDestino(c.trajeto) : c.trajeto).pontos();
        } else if ("F".equals(c.status)) {
            caminho = (c.trajeto.destino == null ? semDestino(c.trajeto) : c.trajeto).pontos();
            frac = 1;
        } else {
            return;
        }
        double[] pos = aoLongo(caminho, frac);
        c.latTaxi = pos[0];
        c.lngTaxi = pos[1];
    }

    /** Ponto a uma fração do comprimento de um caminho */
    private static double[] aoLongo(List<double[]> caminho, double frac) {
        double total = 0;
        for (int i = 1; i < caminho.size(); i++) {
            total += distanciaKm(caminho.get(i - 1)[0], caminho.get(i - 1)[1], caminho.get(i)[0], caminho.get(i)[1]);
        }
        double alvo = total * frac;
        for (int i = 1; i < caminho.size(); i++) {
            double[] a = caminho.get(i - 1);
            double[] z = caminho.get(i);
            double trecho = distanciaKm(a[0], a[1], z[0], z[1]);
            if (alvo <= trecho && trecho > 0) {
                double f = alvo / trecho;
                return new double[]{a[0] + (z[0] - a[0]) * f, a[1] + (z[1] - a[1]) * f};
            }
            alvo -= trecho;
        }
        return caminho.get(caminho.size() - 1);
    }

    private void evento(Corrida c) {
        c.eventos.add(0, m("id", b.novoId(), "tipo_evento_solicitacao", c.status, "data_hora", Backend.agora(),
                "status_solicitacao", c.status,
                "lat", c.motorista != null ? c.latTaxi : c.trajeto.origem.lat,
                "lng", c.motorista != null ? c.lngTaxi : c.trajeto.origem.lng,
                "registroCorrida", c.registro == null ? null : registroCorrida(c.registro),
                "expirado", false));
    }

    private Map<String, Object> statusSolicitacao(String status) {
        JsonObject s = b.dados.getAsJsonObject("status_solicitacao").getAsJsonObject(status);
        return m("status", status, "nome", texto(s, "nome"), "nome_en", texto(s, "nome_en"), "nome_es", texto(s, "nome_es"),
                "mensagem_cliente", texto(s, "mensagem_cliente"), "mensagem_cliente_en", texto(s, "mensagem_cliente_en"),
                "mensagem_cliente_es", texto(s, "mensagem_cliente_es"));
    }

    private Map<String, Object> registroCorrida(String registro) {
        JsonObject r = b.dados.getAsJsonObject("registros_corrida").getAsJsonObject(registro);
        return m("registro", registro, "nome", texto(r, "nome"), "nome_en", texto(r, "nome_en"), "nome_es", texto(r, "nome_es"));
    }

    // ------------------------------------------------------------------ acompanhamento

    /** DetalhesCorridaJson, como a app o lê */
    Map<String, Object> detalhes(Corrida c) {
        Trajeto t = c.trajeto;
        Map<String, Object> d = m("id", c.id,
                "aceite", c.aceite > 0 ? dataHora(c.aceite) : null,
                "cancelamento", c.cancelamento > 0 ? dataHora(c.cancelamento) : null,
                "statusSolicitacao", statusSolicitacao(c.status),
                "taxista", c.motorista == null ? null : taxista(c.motorista),
                "eventoSolicitacaos", c.eventos,
                "motivoCancelamento", c.motivoCancelamento == null ? null : m("id", texto(c.motivoCancelamento, "id"),
                        "motivo", texto(c.motivoCancelamento, "motivo"), "motivo_en", texto(c.motivoCancelamento, "motivo_en"),
                        "motivo_es", texto(c.motivoCancelamento, "motivo_es"), "valor_cancelamento", c.taxaCancelamento),
                "lat_taxi", c.motorista == null ? null : c.latTaxi,
                "lng_taxi", c.motorista == null ? null : c.lngTaxi,
                "tempo_posicao_taxi", c.motorista == null ? null : System.currentTimeMillis(),
                "registroCorrida", c.registro == null ? null : registroCorrida(c.registro),
                "endereco_partida", t.origem.endereco,
                "complemento_partida", t.origem.complemento,
                "cep_partida", t.origem.cep,
                "bairro_partida", t.origem.bairro,
                "apelido_endereco_partida", t.origem.apelido,
                "lat_partida", t.origem.lat,
                "lng_partida", t.origem.lng,
                "cidadePartida", cidade(t.origem),
                "estimativa_valor", String.format(Locale.ROOT, "%.2f", c.valorEstimado),
                "valor_corrida", c.valorFinal == null ? null : String.format(Locale.ROOT, "%.2f", c.valorFinal),
                "numero_autorizacao", c.numeroAutorizacao,
                "cancelada_pelo_cliente", c.canceladaPeloCliente,
                "tipo_pagamento", c.tipoPagamento,
                "tempo_atualizacao", sim().get("tempo_atualizacao").getAsInt(),
                "permite_alterar_destino", "AE".contains(c.status) ? 1 : 0,
                "trajeto_alterado", c.trajetoAlterado,
                "ligacao_via_integracao", sim().get("ligacao_via_integracao").getAsBoolean(),
                "conversa_nao_lidas", String.valueOf(b.mensagens.naoLidas(c.id)),
                "exibir_rota_status_aceita", true,
                "exibir_rota_status_em_andamento", true,
                "qtd_recalculo_rota", sim().get("qtd_recalculo_rota").getAsInt(),
                "qtd_recalculo_rota_em_andamento", sim().get("qtd_recalculo_rota").getAsInt(),
                "utilizar_carteira_creditos", "R".equals(c.tipoPagamento),
                "primeira_solicitacao", primeira(c));
        if ("AE".contains(c.status)) {
            d.put("url_compartilhamento", b.getUrl().replace("/api/", "/acompanhar/") + c.id);
        }
        if (t.destino != null) {
            d.put("endereco_desejado", t.destino.endereco);
            d.put("apelido_endereco_desejado", t.destino.apelido);
            d.put("bairro_desejado", t.destino.bairro);
            d.put("nome_cidade_desejado", t.destino.cidade);
            d.put("nome_uf_desejado", t.destino.uf);
            d.put("lat_desejado", t.destino.lat);
            d.put("lng_desejado", t.destino.lng);
        }
        if (c.motorista != null && "A".equals(c.status)) {
            double km = distanciaKm(c.latTaxi, c.lngTaxi, t.origem.lat, t.origem.lng);
            d.put("lat_destino_taxi", t.origem.lat);
            d.put("lng_destino_taxi", t.origem.lng);
            d.put("estimativa_km_passageiro", String.format(Locale.ROOT, "%.1f", km));
            d.put("estimativa_segundos_passageiro", String.valueOf((int) (km / sim().get("velocidade_kmh").getAsDouble() * 3600)));
        } else if (c.motorista != null && "E".equals(c.status) && t.destino != null) {
            d.put("lat_destino_taxi", t.destino.lat);
            d.put("lng_destino_taxi", t.destino.lng);
        }
        List<Object> paradas = new ArrayList<>();
        int passadas = "F".equals(c.status) ? t.paradas.size() : 0;
        if ("E".equals(c.status)) {
            for (Ponto p : t.paradas) {
                if (distanciaKm(t.origem.lat, t.origem.lng, p.lat, p.lng) <= distanciaKm(t.origem.lat, t.origem.lng, c.latTaxi, c.lngTaxi)) {
                    passadas++;
                }
            }
        }
        for (int i = 0; i < t.paradas.size(); i++) {
            Ponto p = t.paradas.get(i);
            paradas.add(m("lat_parada", p.lat, "lng_parada", p.lng, "endereco_parada", p.endereco, "bairro_parada", p.bairro,
                    "nome_cidade_parada", p.cidade, "nome_uf_parada", p.uf, "apelido_endereco_parada", p.apelido,
                    "status_parada", i < passadas ? "S" : "P"));
        }
        d.put("solicitacaoParadas", paradas);
        if ("R".equals(c.status)) {
            d.put("codigo_pix_copia_cola", c.pix);
            d.put("tempo_expiracao_pix", (int) Math.max(0, (c.pixExpira - System.currentTimeMillis()) / 1000));
            d.put("valor_pix", String.format(Locale.ROOT, "%.2f", c.valorEstimado));
        }
        return d;
    }

    private boolean primeira(Corrida c) {
        for (Corrida x : corridas.values()) {
            if (x.clienteId.equals(c.clienteId) && !x.id.equals(c.id) && x.criada <= c.criada && "F".equals(x.status)) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> taxista(JsonObject mot) {
        return m("id", texto(mot, "id"), "nome", texto(mot, "nome"), "telefone", texto(mot, "telefone"),
                "sexo", texto(mot, "sexo"), "email", texto(mot, "email"),
                "avaliacao_media", mot.get("avaliacao_media").getAsDouble(),
                "veiculo", mot.get("veiculo"),
                "foto_rosto_url", opcional(mot, "foto_rosto_url"),
                "foto_rosto_id", texto(mot, "id"));
    }

    private Map<String, Object> cidade(Ponto p) {
        if (p.cidade == null || p.cidade.isEmpty()) {
            return null;
        }
        String id = null;
        String nomeUf = null;
        for (JsonElement el : b.dados.getAsJsonArray("ufs")) {
            JsonObject uf = el.getAsJsonObject();
            if (texto(uf, "sigla").equalsIgnoreCase(p.uf)) {
                nomeUf = texto(uf, "nome");
                for (JsonElement ce : uf.getAsJsonArray("cidades")) {
                    if (texto(ce.getAsJsonObject(), "nome").equalsIgnoreCase(p.cidade)) {
                        id = texto(ce.getAsJsonObject(), "id");
                    }
                }
            }
        }
        return m("id", id, "nome_cidade", p.cidade, "uf", m("sigla", p.uf, "nome", nomeUf));
    }

    private Corrida ultimaDoCliente(String clienteId) {
        Corrida ultima = null;
        for (Corrida c : corridas.values()) {
            if (c.clienteId.equals(clienteId) && c.data == null) {
                ultima = c;
            }
        }
        return ultima;
    }

    /**
     * A corrida mais recente do cliente (as agendadas ficam de fora) enquanto em andamento; encerrada, só até
     * ser avaliada ou entregue ao app como encerrada uma vez
     */
    private Object ativa(Backend.Req req) {
        if (b.contas.cliente(req.get("cliente_id")) == null) {
            return erro("Cliente não encontrado");
        }
        Corrida c = ultimaDoCliente(req.get("cliente_id"));
        if (c == null || encerrada(c) && (c.encerradaEntregue || c.avaliacao != null)) {
            return ok();
        }
        avancar(c);
        return ok(entregar(c));
    }

    private Object acompanhar(Backend.Req req) {
        Corrida c = corrida(req.get("id"));
        if (c == null || !c.clienteId.equals(req.get("cliente_id", c.clienteId))) {
            return erro("Solicitação não encontrada");
        }
        avancar(c);
        return ok(entregar(c));
    }

    private Map<String, Object> entregar(Corrida c) {
        c.encerradaEntregue |= encerrada(c);
        return detalhes(c);
    }

    // ------------------------------------------------------------------ cancelamento

    /** Taxa: corrida aceita há mais que os minutos de isenção, ou com o motorista já no local */
    private float taxa(Corrida c) {
        JsonObject canc = b.dados.getAsJsonObject("cancelamento");
        boolean cobra = "AE".contains(c.status) && c.data == null && (c.registro != null
                || System.currentTimeMillis() - c.aceite >= canc.get("minutos_isencao").getAsLong() * 60000);
        return cobra ? canc.get("taxa").getAsFloat() : 0f;
    }

    private Object motivosCancelamento(Backend.Req req) {
        Corrida c = corrida(req.get("solicitacao_id"));
        float taxa = c == null ? 0f : taxa(c);
        List<Object> motivos = new ArrayList<>();
        for (JsonElement el : b.dados.getAsJsonArray("motivos_cancelamento")) {
            JsonObject mc = el.getAsJsonObject();
            motivos.add(m("id", texto(mc, "id"), "motivo", texto(mc, "motivo"), "motivo_en", texto(mc, "motivo_en"),
                    "motivo_es", texto(mc, "motivo_es"), "valor_cancelamento", taxa));
        }
        return ok(m("motivos", motivos, "taxa_cancelamento", (double) taxa));
    }

    private Object cancelar(Backend.Req req) {
        Corrida c = corrida(req.get("id"));
        if (c == null || !c.clienteId.equals(req.get("cliente_id"))) {
            return invalido("id", "Solicitação não encontrada");
        }
        if (encerrada(c)) {
            return invalido("id", "Esta solicitação não pode mais ser cancelada");
        }
        JsonObject motivo = null;
        for (JsonElement el : b.dados.getAsJsonArray("motivos_cancelamento")) {
            if (texto(el.getAsJsonObject(), "id").equals(req.get("motivo_cancelamento_id"))) {
                motivo = el.getAsJsonObject();
            }
        }
        if (motivo == null) {
            return invalido("motivo_cancelamento_id", "Escolha o motivo do cancelamento");
        }
        float taxa = taxa(c);
        if (taxa > 0 && !req.sim("visualizou_taxa_cancelamento")) {
            return invalido("visualizou_taxa_cancelamento", "Este cancelamento terá uma taxa de " + b.dinheiro(taxa));
        }
        if ("C".equals(c.registro) && !req.sim("confirmou_mensagem_cancelamento")) {
            return invalido("confirmou_mensagem_cancelamento", "O motorista já chegou ao local de partida. Deseja mesmo cancelar?");
        }
        c.status = "C";
        c.cancelamento = System.currentTimeMillis();
        c.canceladaPeloCliente = true;
        c.motivoCancelamento = motivo;
        if (taxa > 0) {
            c.taxaCancelamento = taxa;
            c.statusPagamentoCancelamento = "A";
            Contas.Cliente cliente = b.contas.cliente(c.clienteId);
            cliente.cobrancaPendente = (cliente.cobrancaPendente == null ? 0f : cliente.cobrancaPendente) + taxa;
        }
        evento(c);
        return ok();
    }

    private Object cancelarProgramada(Backend.Req req) {
        Corrida c = corrida(req.get("id"));
        if (c == null || c.data == null || !c.clienteId.equals(req.get("cliente_id"))) {
            return erro("Agendamento não encontrado");
        }
        if (!"P".equals(c.status)) {
            return erro("Este agendamento não pode mais ser cancelado");
        }
        c.status = "C";
        c.cancelamento = System.currentTimeMillis();
        c.canceladaPeloCliente = true;
        evento(c);
        return ok();
    }

    private Object programadas(Backend.Req req) {
        List<Corrida> lista = new ArrayList<>();
        for (Corrida c : corridas.values()) {
            if (c.clienteId.equals(req.get("cliente_id")) && c.data != null && "P".equals(c.status)) {
                lista.add(c);
            }
        }
        lista.sort((x, y) -> (x.data + x.hora).compareTo(y.data + y.hora));
        List<Object> saida = new ArrayList<>();
        for (Corrida c : lista) {
            // hora como o banco a devolve (TIME): HH:mm:ss
            saida.add(m("id", c.id, "data", c.data, "hora", c.hora.length() == 5 ? c.hora + ":00" : c.hora, "endereco_partida", c.trajeto.origem.endereco,
                    "endereco_desejado", c.trajeto.destino == null ? null : c.trajeto.destino.endereco,
                    "qtd_paradas", c.trajeto.paradas.size(),
                    "estimativa_valor", String.format(Locale.ROOT, "%.2f", c.valorEstimado),
                    "tipo_pagamento", c.tipoPagamento, "categoria_nome", texto(c.categoria, "nome"),
                    "observacao", c.observacao));
        }
        return ok(m("programadas", saida));
    }

    // ------------------------------------------------------------------ trajeto e rota

    private Object alterarTrajeto(Backend.Req req) {
        JsonObject s = req.obj("solicitacao");
        Corrida c = corrida(texto(s, "id"));
        if (c == null || !c.clienteId.equals(req.get("cliente_id", c.clienteId))) {
            return erro("Solicitação não encontrada");
        }
        if (!"AE".contains(c.status)) {
            return erro("O percurso só pode ser alterado com a corrida aceita ou em andamento");
        }
        Ponto destino = pontoDe(s, "desejado");
        if (destino == null) {
            return invalido("lat_desejado", "Informe o destino");
        }
        c.trajeto.destino = destino;
        c.trajeto.paradas = paradas(s.has("solicitacaoParada") && s.get("solicitacaoParada").isJsonArray() ? s.getAsJsonArray("solicitacaoParada") : null);
        c.valorEstimado = valorCorrida(c);
        c.trajetoAlterado++;
        return ok();
    }

    private Object recalcularRota(Backend.Req req) {
        Corrida c = corrida(req.get("solicitacao_id"));
        if (c == null || c.motorista == null || !"AE".contains(c.status)) {
            return erro("Não há rota para recalcular");
        }
        c.recalculos++;
        List<double[]> pontos = new ArrayList<>();
        pontos.add(new double[]{c.latTaxi, c.lngTaxi});
        double[] alvo;
        List<Object> paradas = new ArrayList<>();
        if ("A".equals(c.status)) {
            alvo = new double[]{c.trajeto.origem.lat, c.trajeto.origem.lng};
        } else {
            for (Ponto p : c.trajeto.paradas) {
                pontos.add(new double[]{p.lat, p.lng});
                paradas.add(m("lat", p.lat, "lng", p.lng));
            }
            Ponto fim = c.trajeto.destino == null ? c.trajeto.origem : c.trajeto.destino;
            alvo = new double[]{fim.lat, fim.lng};
        }
        pontos.add(alvo);
        return ok(m("rota_polyline", polyline(pontos), "rota_paradas", paradas, "lat_taxista", c.latTaxi, "lng_taxista", c.lngTaxi,
                "lat_destino_taxi_rota", alvo[0], "lng_destino_taxi_rota", alvo[1]));
    }

    /** Polyline codificada (algoritmo do Google) passando pelos pontos, com pontos intermediários a cada ~100 m */
    static String polyline(List<double[]> pontos) {
        List<double[]> densos = new ArrayList<>();
        for (int i = 0; i < pontos.size(); i++) {
            double[] a = pontos.get(i);
            if (i > 0) {
                double[] z = pontos.get(i - 1);
                int passos = Math.max(1, (int) (distanciaKm(z[0], z[1], a[0], a[1]) * 10));
                for (int k = 1; k < passos; k++) {
                    densos.add(new double[]{z[0] + (a[0] - z[0]) * k / passos, z[1] + (a[1] - z[1]) * k / passos});
                }
            }
            densos.add(a);
        }
        StringBuilder sb = new StringBuilder();
        long latAnt = 0;
        long lngAnt = 0;
        for (double[] p : densos) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            codificar(lat - latAnt, sb);
            codificar(lng - lngAnt, sb);
            latAnt = lat;
            lngAnt = lng;
        }
        return sb.toString();
    }

    private static void codificar(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ------------------------------------------------------------------ avaliação e favoritos

    private Object avaliar(Backend.Req req) {
        JsonObject s = req.obj("solicitacao");
        Corrida c = corrida(texto(s, "id"));
        if (c == null || !"F".equals(c.status)) {
            return erro("Só é possível avaliar corridas finalizadas");
        }
        int nota;
        try {
            nota = (int) Double.parseDouble(texto(s, "avaliacao"));
        } catch (NumberFormatException e) {
            nota = 0;
        }
        if (nota < 1 || nota > 5) {
            return invalido("avaliacao", "Dê uma nota de 1 a 5");
        }
        c.avaliacao = String.valueOf(nota);
        c.observacaoAvaliacao = texto(s, "observacao_avaliacao");
        return ok();
    }

    private Object marcarTaxista(Backend.Req req) {
        String clienteId = req.get("cliente_id");
        String taxistaId = req.get("taxista_id");
        String tipo = req.get("tipo_relacionamento", "");
        if (b.contas.cliente(clienteId) == null || motorista(taxistaId) == null) {
            return erro("Cliente ou motorista não encontrado");
        }
        Map<String, String> rel = relacoes.computeIfAbsent(clienteId, k -> new LinkedHashMap<>());
        if ("N".equals(tipo)) {
            rel.remove(taxistaId);
        } else if ("F".equals(tipo) || "B".equals(tipo)) {
            rel.put(taxistaId, tipo);
            idsRelacao.putIfAbsent(clienteId + "/" + taxistaId, b.novoId());
        } else {
            return invalido("tipo_relacionamento", "Marcação inválida");
        }
        return ok();
    }

    private Map<String, Object> relacionamento(String clienteId, String taxistaId) {
        String tipo = relacoes.getOrDefault(clienteId, new HashMap<>()).get(taxistaId);
        return tipo == null ? null : m("id", idsRelacao.get(clienteId + "/" + taxistaId), "tipo_relacionamento", tipo);
    }

    private Object favoritos(Backend.Req req) {
        List<Object> lista = new ArrayList<>();
        for (Map.Entry<String, String> e : relacoes.getOrDefault(req.get("cliente_id"), new HashMap<>()).entrySet()) {
            if ("F".equals(e.getValue())) {
                JsonObject mot = motorista(e.getKey());
                // a app abre o favorito pela última corrida avaliada com ele (detalhesTaxista por id da solicitação)
                String id = idsRelacao.get(req.get("cliente_id") + "/" + e.getKey());
                for (Corrida c : doCliente(req.get("cliente_id"))) {
                    if (c.motorista == mot && c.avaliacao != null) {
                        id = c.id;
                    }
                }
                lista.add(m("id", id,
                        "taxista", m("id", texto(mot, "id"), "nome", texto(mot, "nome"),
                                "avaliacao_media", texto(mot, "avaliacao_media"),
                                "status_taxi", ocupado(mot) ? "O" : "L",
                                "relacionamentoCliente", relacionamento(req.get("cliente_id"), e.getKey()))));
            }
        }
        return ok(lista);
    }

    private Object detalhesTaxista(Backend.Req req) {
        Corrida c = corrida(req.get("id"));
        if (c == null || c.motorista == null || !c.clienteId.equals(req.get("cliente_id", c.clienteId))) {
            return erro("Solicitação não encontrada");
        }
        JsonObject mot = c.motorista;
        Trajeto t = c.trajeto;
        Map<String, Object> d = m("id", c.id,
                "taxista", m("id", texto(mot, "id"), "nome", texto(mot, "nome"), "telefone", texto(mot, "telefone"),
                        "avaliacao_media", texto(mot, "avaliacao_media"), "foto_rosto_id", texto(mot, "id"),
                        "foto_rosto_url", opcional(mot, "foto_rosto_url"),
                        "relacionamentoCliente", relacionamento(c.clienteId, texto(mot, "id"))),
                "nome_bandeira", texto(b.dados.getAsJsonObject("bandeira"), "nome"),
                "numero_autorizacao", c.numeroAutorizacao,
                "avaliacao", c.avaliacao == null ? "0" : c.avaliacao,
                "observacao_avaliacao", c.observacaoAvaliacao,
                "conversa_id", b.mensagens.conversaId(c.id),
                "conversa_nao_lidas", b.mensagens.naoLidas(c.id),
                "estimativa_km_aceite", String.format(Locale.ROOT, "%.1f", mot.get("distancia_km").getAsDouble()),
                "estimativa_segundos_aceite", String.valueOf((int) (mot.get("distancia_km").getAsDouble() / sim().get("velocidade_kmh").getAsDouble() * 3600)),
                "chegada_local_partida", c.chegada > 0 ? dataHora(c.chegada) : null,
                "inicio_corrida", c.inicio > 0 ? dataHora(c.inicio) + ".000" : null,
                "final_corrida", c.fim > 0 ? dataHora(c.fim) + ".000" : null,
                "distancia_percorrida_km", c.fim > 0 ? arredondar(t.km()) : null,
                "endereco_partida", t.origem.endereco,
                "complemento_partida", t.origem.complemento,
                "bairro_partida", t.origem.bairro,
                "lat_partida", t.origem.lat,
                "lng_partida", t.origem.lng,
                "cidadePartida", cidade(t.origem));
        if (t.destino != null) {
            d.put("endereco_destino", t.destino.endereco);
            d.put("complemento_destino", t.destino.complemento);
            d.put("bairro_destino", t.destino.bairro);
            d.put("lat_destino", t.destino.lat);
            d.put("lng_destino", t.destino.lng);
            d.put("cidadeDestino", cidade(t.destino));
        }
        return ok(d);
    }

    // ------------------------------------------------------------------ histórico e recibo

    List<Object> historicoPassageiro(String clienteId) {
        List<Object> lista = new ArrayList<>();
        for (Corrida c : corridas.values()) {
            if (c.clienteId.equals(clienteId) && "F".equals(c.status) && c.trajeto.destino != null) {
                Trajeto t = c.trajeto;
                lista.add(0, m("endereco_partida", t.origem.endereco, "endereco_desejado", t.destino.endereco,
                        "lat_partida", t.origem.lat, "lng_partida", t.origem.lng,
                        "lat_desejado", t.destino.lat, "lng_desejado", t.destino.lng,
                        "bairro_partida", t.origem.bairro, "cidade_partida", t.origem.cidade, "uf_partida", t.origem.uf,
                        "bairro_desejado", t.destino.bairro, "cidade_desejado", t.destino.cidade, "uf_desejado", t.destino.uf,
                        "apelido_endereco_partida", t.origem.apelido, "apelido_endereco_desejado", t.destino.apelido));
            }
        }
        return lista.subList(0, Math.min(5, lista.size()));
    }

    private Object historico(Backend.Req req) {
        List<Corrida> lista = new ArrayList<>();
        for (Corrida c : corridas.values()) {
            if (c.clienteId.equals(req.get("cliente_id")) && c.data == null
                    && ("F".equals(c.status) || "C".equals(c.status) && !req.sim("apenas_finalizadas"))) {
                lista.add(0, c);
            }
        }
        int porPagina = 10;
        int pagina = Math.max(1, req.num("pagina", 1));
        List<Object> saida = new ArrayList<>();
        for (int i = (pagina - 1) * porPagina; i < Math.min(lista.size(), pagina * porPagina); i++) {
            saida.add(corridaFinalizada(lista.get(i)));
        }
        return ok(saida);
    }

    private Map<String, Object> corridaFinalizada(Corrida c) {
        Trajeto t = c.trajeto;
        double integral = valor(c.categoria, t.destino == null ? semDestino(t) : t);
        double cupom = c.valorFinal == null ? 0 : descontoCupom(c.cupom, integral * (1 - c.percDesconto / 100));
        Map<String, Object> d = m("id", c.id,
                "data_hora_solicitacao", dataHora(c.criada),
                "inicio_corrida", c.inicio > 0 ? dataHora(c.inicio) + ".000" : null,
                "final_corrida", c.fim > 0 ? dataHora(c.fim) + ".000" : null,
                "apelido_endereco_partida", t.origem.apelido,
                "endereco_partida", t.origem.endereco,
                "complemento_partida", t.origem.complemento,
                "cep_partida", t.origem.cep,
                "bairro_partida", t.origem.bairro,
                "lat_partida", t.origem.lat,
                "lng_partida", t.origem.lng,
                "cidadePartida", cidade(t.origem),
                "duracao", c.fim > 0 ? (int) ((c.fim - c.inicio) / 1000) : null,
                "distancia_percorrida_km", c.fim > 0 ? arredondar(t.km()) : null,
                "valor_corrida_integral", c.valorFinal == null ? null : integral,
                "valor_corrida", c.valorFinal,
                "codigo_cupom", c.cupom == null ? null : c.cupom.get("codigo"),
                "valor_cupom", c.valorFinal == null || c.cupom == null ? null : cupom,
                "valor_desconto", c.valorFinal == null ? null : arredondar(integral * c.percDesconto / 100),
                "valor_cashback", c.valorFinal == null ? null : b.carteira.cashbackDe(c.id),
                "status_solicitacao", c.status,
                "aceite", c.aceite > 0 ? dataHora(c.aceite) : null,
                "tipo_pagamento", c.tipoPagamento,
                "cartao_info", "A".equals(c.tipoPagamento) ? b.carteira.cartaoInfo(c.ccId) : null,
                "numero_autorizacao", c.numeroAutorizacao,
                "status_pagamento_cancelamento", c.statusPagamentoCancelamento,
                "valor_cancelamento", c.taxaCancelamento == null ? null : c.taxaCancelamento.doubleValue(),
                "valor_carteira_creditos", "R".equals(c.tipoPagamento) && c.valorFinal != null ? String.format(Locale.ROOT, "%.2f", c.valorFinal) : null,
                "nome_taxista", c.motorista == null ? null : texto(c.motorista, "nome"),
                "objetos_perdidos", b.carteira.objetosPerdidos(c.clienteId, c.id));
        if (t.destino != null) {
            d.put("endereco_destino", t.destino.endereco);
            d.put("bairro_destino", t.destino.bairro);
            d.put("lat_destino", t.destino.lat);
            d.put("lng_destino", t.destino.lng);
        }
        if (c.valorFinal != null) {
            List<Object> detalhes = new ArrayList<>();
            for (Object o : detalhesValor(c.categoria, t.destino == null ? semDestino(t) : t, arredondar(integral * c.percDesconto / 100), cupom)) {
                @SuppressWarnings("unchecked") Map<String, Object> x = (Map<String, Object>) o;
                detalhes.add(m("nome", x.get("nome"), "valor", x.get("valor")));
            }
            if (c.pendencias > 0) {
                detalhes.add(m("nome", "Cobranças pendentes", "valor", c.pendencias));
            }
            d.put("solicitacao_valor_detalhes", detalhes);
        }
        return d;
    }

    /** Recibo da corrida em PDF (uma página, texto em Helvetica) */
    private Object recibo(Backend.Req req) {
        Corrida c = corrida(req.get("solicitacao_id"));
        if (c == null || !"F".equals(c.status) || !c.clienteId.equals(req.get("cliente_id", c.clienteId))) {
            return erro("Recibo não encontrado");
        }
        Contas.Cliente cliente = b.contas.cliente(c.clienteId);
        List<String> linhas = new ArrayList<>();
        linhas.add("Recibo da corrida " + c.id + " - " + texto(b.dados.getAsJsonObject("bandeira"), "nome"));
        linhas.add("Passageiro: " + cliente.nome);
        linhas.add("Motorista: " + texto(c.motorista, "nome") + " - " + texto(c.motorista.getAsJsonObject("veiculo"), "placa"));
        linhas.add("Inicio: " + dataHora(c.inicio) + "   Fim: " + dataHora(c.fim));
        linhas.add("Partida: " + c.trajeto.origem.endereco);
        linhas.add("Destino: " + (c.trajeto.destino == null ? "" : c.trajeto.destino.endereco));
        linhas.add(String.format(Locale.ROOT, "Distancia: %.1f km", c.trajeto.km()).replace('.', ','));
        String pagamento = c.tipoPagamento;
        for (JsonElement tp : b.config.tiposPagamento()) {
            if (texto(tp.getAsJsonObject(), "tipo").equals(c.tipoPagamento)) {
                pagamento = texto(tp.getAsJsonObject(), "nome");
            }
        }
        linhas.add("Pagamento: " + pagamento);
        linhas.add("Valor: " + b.dinheiro(c.valorFinal));
        return new Backend.Arquivo("application/pdf", pdf(linhas));
    }

    static byte[] pdf(List<String> linhas) {
        StringBuilder texto = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : linhas) {
            String ascii = java.text.Normalizer.normalize(l, java.text.Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
            texto.append('(').append(ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        texto.append("ET");
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objetos.length];
        for (int i = 0; i < objetos.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            pdf.append(String.format("%010d 00000 n \n", off));
        }
        pdf.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private Object contestar(Backend.Req req) {
        Corrida c = corrida(req.get("id"));
        if (c == null || !c.clienteId.equals(req.get("cliente_id"))) {
            return erro("Solicitação não encontrada");
        }
        if (c.taxaCancelamento == null || !"A".equals(c.statusPagamentoCancelamento)) {
            return erro("Não há cobrança a contestar nesta solicitação");
        }
        if (req.get("motivo") == null) {
            return invalido("motivo", "Informe o motivo da contestação");
        }
        c.contestacao = req.get("motivo");
        encerrarCobranca(c, "D");
        return ok();
    }

    /** A taxa de cancelamento da corrida deixa de estar pendente no cliente: contestada (D) ou paga (F) */
    private void encerrarCobranca(Corrida c, String status) {
        c.statusPagamentoCancelamento = status;
        Contas.Cliente cliente = b.contas.cliente(c.clienteId);
        float resta = cliente.cobrancaPendente - c.taxaCancelamento;
        cliente.cobrancaPendente = resta > 0.001 ? resta : null;
    }

    // ------------------------------------------------------------------ e-ticket, ligação, registros

    private Object pendenteAutorizacao(Backend.Req req) {
        for (Corrida c : corridas.values()) {
            if (c.clienteId.equals(req.get("cliente_id")) && "P".equals(c.autorizacao)) {
                return ok(detalhes(c));
            }
        }
        return ok();
    }

    private Object autorizar(Backend.Req req, boolean aceitar) {
        JsonObject s = req.obj("solicitacao");
        Corrida c = corrida(texto(s, "id"));
        if (c == null || !"P".equals(c.autorizacao)) {
            return erro("Não há finalização a autorizar nesta solicitação");
        }
        if (aceitar) {
            c.autorizacao = "A";
            c.numeroAutorizacao = String.format("%06d", Integer.parseInt(c.id) * 7 % 1000000);
        } else {
            if (texto(s, "justificativa_passageiro").isEmpty()) {
                return invalido("justificativa_passageiro", "Informe o motivo da rejeição");
            }
            c.autorizacao = "R";
            c.justificativa = texto(s, "justificativa_passageiro");
        }
        return ok();
    }

    private Object ligar(Backend.Req req) {
        Corrida c = corrida(req.get("solicitacao_id"));
        if (c == null || c.motorista == null || !"AE".contains(c.status)) {
            return erro("Não há motorista para ligar nesta solicitação");
        }
        // No call is placed here: the request is only printed to standard output, and success is
        // returned whenever a driver is assigned and the ride is accepted or under way.
        System.out.println("[backend] Ligação do " + req.get("responsavel", "cliente") + " para " + texto(c.motorista, "telefone")
                + " (corrida " + c.id + ")");
        return m("success", true, "solicitacaoId", c.id);
    }

    private Object log(Backend.Req req) {
        Corrida c = corrida(req.get("solicitacao_id"));
        if (c == null) {
            return erro("Solicitação não encontrada");
        }
        c.logs.add(req.get("log_corrida", req.get("erro_obtencao_log", "")));
        return ok();
    }

    private Object registroCorrida(Backend.Req req) {
        Corrida c = corrida(req.get("id"));
        if (c == null || !"AE".contains(c.status)) {
            return erro("Solicitação não encontrada ou encerrada");
        }
        if (!b.dados.getAsJsonObject("registros_corrida").has(req.get("registro", ""))) {
            return invalido("registro", "Registro inválido");
        }
        c.registro = req.get("registro");
        evento(c);
        return ok();
    }

    // ------------------------------------------------------------------ pix

    /** Código Pix copia e cola (BR Code EMV) com o valor e o id da corrida */
    private String codigoPix(Corrida c) {
        JsonObject pix = b.dados.getAsJsonObject("pix");
        String conta = emv("00", "br.gov.bcb.pix") + emv("01", texto(pix, "chave"));
        String payload = emv("00", "01") + emv("26", conta) + emv("52", "0000") + emv("53", "986")
                + emv("54", String.format(Locale.ROOT, "%.2f", c.valorEstimado)) + emv("58", "BR")
                + emv("59", texto(pix, "nome")) + emv("60", texto(pix, "cidade"))
                + emv("62", emv("05", "CORRIDA" + c.id)) + "6304";
        int crc = 0xFFFF;
        for (byte x : payload.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (x & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return payload + String.format("%04X", crc & 0xFFFF);
    }

    private static String emv(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    List<Corrida> doCliente(String clienteId) {
        List<Corrida> lista = new ArrayList<>();
        for (Corrida c : corridas.values()) {
            if (c.clienteId.equals(clienteId)) {
                lista.add(c);
            }
        }
        return lista;
    }
}
