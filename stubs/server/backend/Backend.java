/*
 * Stand-in for the Zalmetro/Machine platform backend (the Gaudium "Machine" taxi platform that the
 * passenger app talks to through CoreCommJ/CoreCommRest at the base URL of res/raw/url).
 * A small HTTP server (com.sun.net.httpserver + Gson) on 127.0.0.1 that answers the app's services
 * from state kept in memory and from the brand's data file backend/dados.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public static final int PORTA_PADRAO = 8089;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject dados;
    final Contas contas;
    final Config config;
    final Enderecos enderecos;
    final Corridas corridas;
    final Mensagens mensagens;
    final Carteira carteira;

    private final HttpServer server;
    private final Map<String, Rota> rotas = new HashMap<>();
    private final Map<String, Sessao> sessoes = new HashMap<>();
    private final AtomicInteger sequencia = new AtomicInteger(1000);

    interface Rota {
        Object atender(Req req) throws Exception;
    }

    static class Sessao {
        String clienteId;
        long expira;
    }

    /** Resposta que não é JSON (recibo em PDF, foto) */
    static class Arquivo {
        final String tipo;
        final byte[] bytes;

        Arquivo(String tipo, byte[] bytes) {
            this.tipo = tipo;
            this.bytes = bytes;
        }
    }

    public Backend(int porta) throws IOException {
        dados = lerDados();
        contas = new Contas(this);
        config = new Config(this);
        enderecos = new Enderecos(this);
        corridas = new Corridas(this);
        mensagens = new Mensagens(this);
        carteira = new Carteira(this);
        contas.registrar();
        config.registrar();
        enderecos.registrar();
        corridas.registrar();
        mensagens.registrar();
        carteira.registrar();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::tratar);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static Backend start(int porta) {
        try {
            Backend backend = new Backend(porta);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Não foi possível abrir a porta " + porta, e);
        }
    }

    /** Porta da propriedade de sistema backend.porta, ou 8089 */
    public static Backend start() {
        return start(Integer.getInteger("backend.porta", PORTA_PADRAO));
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPorta() {
        return server.getAddress().getPort();
    }

    /** Base das APIs, como em res/raw/url */
    public String getUrl() {
        return "http://127.0.0.1:" + getPorta() + "/api/";
    }

    /** Último código SMS enviado para o telefone (o que o SMS levaria) */
    public String getCodigoSms(String telefone) {
        synchronized (this) {
            return contas.codigoSms(telefone);
        }
    }

    /** Justificativa com que o passageiro rejeitou o valor de uma corrida por e-ticket, ou null */
    public String getJustificativaRejeicao(String corridaId) {
        synchronized (this) {
            Corridas.Corrida c = corridas.corrida(corridaId);
            return c == null || !"R".equals(c.autorizacao) ? null : c.justificativa;
        }
    }

    /** Os motoristas terminam as corridas que ficaram em andamento (entre um teste e outro) */
    public void encerrarCorridasEmAndamento() {
        synchronized (this) {
            for (Corridas.Corrida c : corridas.corridas.values()) {
                if ("RDAES".contains(c.status) && c.data == null) {
                    c.status = "F";
                }
            }
        }
    }

    /** Status de uma corrida (D, A, E, F, C...), ou null */
    public String getStatusCorrida(String corridaId) {
        synchronized (this) {
            Corridas.Corrida c = corridas.corrida(corridaId);
            return c == null ? null : c.status;
        }
    }

    /** Taxa cobrada no cancelamento de uma corrida, ou null se não houve */
    public Float getTaxaCancelamento(String corridaId) {
        synchronized (this) {
            Corridas.Corrida c = corridas.corrida(corridaId);
            return c == null ? null : c.taxaCancelamento;
        }
    }

    /** Endereços das paradas e do destino de uma corrida, em ordem */
    public java.util.List<String> getPercursoCorrida(String corridaId) {
        synchronized (this) {
            java.util.List<String> percurso = new java.util.ArrayList<>();
            Corridas.Corrida c = corridas.corrida(corridaId);
            for (Corridas.Ponto p : c.trajeto.paradas) {
                percurso.add(p.endereco);
            }
            percurso.add(c.trajeto.destino == null ? null : c.trajeto.destino.endereco);
            return percurso;
        }
    }

    /** Última resposta NPS do cliente (nota, negado, justificativa, data), ou null */
    public Map<String, Object> getRespostaNps(String clienteId) {
        synchronized (this) {
            return carteira.respostaNps(clienteId);
        }
    }

    /** Última ação do cliente no convite para avaliar o app na loja, ou null */
    public String getAcaoAppReview(String clienteId) {
        synchronized (this) {
            return carteira.acaoAppReview(clienteId);
        }
    }

    /** Como a corrida foi pedida: categoria, tipo_pagamento, cupom, perc_desconto e data (agendada); null se não existe */
    public Map<String, Object> getPedidoCorrida(String corridaId) {
        synchronized (this) {
            Corridas.Corrida c = corridas.corrida(corridaId);
            return c == null ? null : m("categoria", c.categoria.get("nome").getAsString(), "tipo_pagamento", c.tipoPagamento,
                    "cupom", c.cupom == null ? null : c.cupom.get("codigo"), "perc_desconto", c.percDesconto, "data", c.data);
        }
    }

    public static void main(String[] args) {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.porta", PORTA_PADRAO);
        Backend backend = start(porta);
        System.out.println("[backend] Machine (Zalmetro) ouvindo em " + backend.getUrl());
    }

    void rota(String servico, Rota rota) {
        rotas.put(servico, rota);
    }

    // ------------------------------------------------------------------ HTTP

    private void tratar(HttpExchange ex) throws IOException {
        int codigo = 200;
        Object resposta;
        try {
            Req req = ler(ex);
            Rota rota = rotas.get(req.servico);
            System.out.println("[backend] " + req.metodo + " " + req.servico + " " + req.p.keySet());
            if (rota == null) {
                codigo = 404;
                resposta = erro("Serviço não encontrado: " + req.servico);
            } else if (req.api && !sessaoValida(req.sessionToken)) {
                codigo = 401;
                resposta = m("success", false, "error", m("code", 401, "message", "Sessão inválida ou expirada"));
            } else {
                synchronized (this) {
                    resposta = rota.atender(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            codigo = 500;
            resposta = erro("Erro interno: " + e);
        }

        byte[] corpo;
        String tipo;
        if (resposta instanceof Arquivo) {
            corpo = ((Arquivo) resposta).bytes;
            tipo = ((Arquivo) resposta).tipo;
        } else {
            corpo = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
            tipo = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(corpo);
        }
    }

    /** Uma requisição: serviço (caminho sem /api/), parâmetros da query, do multipart, do form ou do JSON */
    static class Req {
        String metodo;
        String servico;
        String host;
        String sessionToken;
        String temporaryAccessToken;
        boolean api;
        Headers headers;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> arquivos = new HashMap<>();

        String get(String chave) {
            String valor = p.get(chave);
            return valor == null || valor.isEmpty() || "null".equals(valor) ? null : valor;
        }

        String get(String chave, String padrao) {
            String valor = get(chave);
            return valor == null ? padrao : valor;
        }

        Double dbl(String chave) {
            try {
                return get(chave) == null ? null : Double.valueOf(get(chave).replace(',', '.'));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int num(String chave, int padrao) {
            try {
                return get(chave) == null ? padrao : (int) Double.parseDouble(get(chave));
            } catch (NumberFormatException e) {
                return padrao;
            }
        }

        boolean sim(String chave) {
            String valor = get(chave);
            return "1".equals(valor) || "true".equalsIgnoreCase(valor);
        }

        /** Parâmetro que a app manda como JSON (solicitacao, cliente, endereco...) */
        JsonObject obj(String chave) {
            try {
                JsonElement el = JsonParser.parseString(get(chave, "{}"));
                return el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    private Req ler(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.metodo = ex.getRequestMethod();
        req.headers = ex.getRequestHeaders();
        req.host = ex.getRequestHeaders().getFirst("Host");
        if (req.host == null) {
            req.host = "127.0.0.1:" + getPorta();
        }
        req.sessionToken = ex.getRequestHeaders().getFirst("X-Session-Token");
        req.temporaryAccessToken = ex.getRequestHeaders().getFirst("temporary-access-token");

        String caminho = ex.getRequestURI().getRawPath();
        req.api = caminho.startsWith("/api/");
        req.servico = caminho.substring(req.api ? 5 : 1);
        while (req.servico.endsWith("/")) {
            req.servico = req.servico.substring(0, req.servico.length() - 1);
        }

        // a app codifica os valores antes do loopj codificar de novo: na /api/ decodifica duas vezes
        lerUrlencoded(ex.getRequestURI().getRawQuery(), req, req.api ? 2 : 1);

        byte[] corpo = lerTudo(ex.getRequestBody());
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (corpo.length > 0 && tipo != null) {
            String tipoMin = tipo.toLowerCase();
            if (tipoMin.startsWith("multipart/form-data")) {
                lerMultipart(corpo, atributo(tipo, "boundary"), req);
            } else if (tipoMin.startsWith("application/json")) {
                JsonElement json = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        req.p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else if (tipoMin.startsWith("application/x-www-form-urlencoded")) {
                lerUrlencoded(new String(corpo, StandardCharsets.UTF_8), req, 1);
            }
        }
        return req;
    }

    private static void lerUrlencoded(String texto, Req req, int vezes) {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            String chave = i < 0 ? par : par.substring(0, i);
            String valor = i < 0 ? "" : par.substring(i + 1);
            for (int n = 0; n < vezes; n++) {
                chave = decodificar(chave);
                valor = decodificar(valor);
            }
            req.p.put(chave, valor);
        }
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void lerMultipart(byte[] corpo, String boundary, Req req) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] fimCabecalho = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(corpo, delim, 0);
        while (pos >= 0) {
            int inicio = pos + delim.length;
            if (inicio + 1 < corpo.length && corpo[inicio] == '-' && corpo[inicio + 1] == '-') {
                break;
            }
            inicio += 2;
            int fimCab = indexOf(corpo, fimCabecalho, inicio);
            int prox = fimCab < 0 ? -1 : indexOf(corpo, delim, fimCab + 4);
            if (prox < 0) {
                break;
            }
            String cabecalho = new String(corpo, inicio, fimCab - inicio, StandardCharsets.UTF_8);
            byte[] valor = Arrays.copyOfRange(corpo, fimCab + 4, Math.max(fimCab + 4, prox - 2));
            String nome = atributo(cabecalho, "name");
            if (nome != null) {
                if (atributo(cabecalho, "filename") != null) {
                    req.arquivos.put(nome, valor);
                } else {
                    req.p.put(nome, new String(valor, StandardCharsets.UTF_8));
                }
            }
            pos = prox;
        }
    }

    private static String atributo(String cabecalho, String nome) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + nome + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(cabecalho);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] dados, byte[] alvo, int de) {
        fora:
        for (int i = Math.max(de, 0); i <= dados.length - alvo.length; i++) {
            for (int j = 0; j < alvo.length; j++) {
                if (dados[i + j] != alvo[j]) {
                    continue fora;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] lerTudo(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject lerDados() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("dados.json");
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("backend.dados", "stubs/server/backend/dados.json")));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ sessões

    /** Sem token (login, configuração, ...) passa; um token enviado tem de ser conhecido e válido */
    private synchronized boolean sessaoValida(String token) {
        if (token == null || token.isEmpty() || "null".equals(token)) {
            return true;
        }
        Sessao sessao = sessoes.get(token);
        return sessao != null && sessao.expira > System.currentTimeMillis();
    }

    /** Abre uma sessão para o cliente e devolve o token */
    String novaSessao(String clienteId) {
        Sessao sessao = new Sessao();
        sessao.clienteId = clienteId;
        sessao.expira = System.currentTimeMillis() + dados.get("sessao_dias").getAsLong() * 24 * 3600 * 1000L;
        String token = UUID.randomUUID().toString();
        sessoes.put(token, sessao);
        return token;
    }

    Sessao sessao(String token) {
        return token == null ? null : sessoes.get(token);
    }

    // ------------------------------------------------------------------ utilitários das respostas

    String novoId() {
        return String.valueOf(sequencia.incrementAndGet());
    }

    static Map<String, Object> m(Object... chavesValores) {
        Map<String, Object> mapa = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            if (chavesValores[i + 1] != null) {
                mapa.put((String) chavesValores[i], chavesValores[i + 1]);
            }
        }
        return mapa;
    }

    static Map<String, Object> ok(Object response) {
        return m("success", true, "response", response);
    }

    static Map<String, Object> ok() {
        return m("success", true);
    }

    static Map<String, Object> erro(String mensagem) {
        return m("success", false, "errors", new String[]{mensagem});
    }

    static Map<String, Object> invalido(String campo, String mensagem) {
        return m("success", false, "validationErrors", List.of(m("field", campo, "message", mensagem)));
    }

    static String agora() {
        return dataHora(System.currentTimeMillis());
    }

    static String dataHora(long momento) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(momento));
    }

    static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double arredondar(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    /** Valor em dinheiro como a app mostra: "R$ 7,50" */
    String dinheiro(double valor) {
        return dados.getAsJsonObject("configuracao").get("sigla_moeda").getAsString() + " "
                + String.format(java.util.Locale.ROOT, "%.2f", valor).replace('.', ',');
    }

    static String somenteDigitos(String texto) {
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }
}
