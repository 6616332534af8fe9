package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.arredondar;
import static backend.Backend.erro;
import static backend.Backend.invalido;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.somenteDigitos;
import static backend.Contas.texto;

/**
 * Carteira e extras: cartões (guarda só o final do número e a bandeira), cupons, créditos e cashback,
 * código de indicação, objetos perdidos, avaliações pendentes (NPS e loja) e os registros que a app envia.
 */
class Carteira {

    private final Backend b;
    /** cliente -> cartões (o principal primeiro) */
    private final Map<String, List<Map<String, Object>>> cartoes = new HashMap<>();
    /** cliente -> lançamentos de crédito, o mais recente primeiro */
    private final Map<String, List<Map<String, Object>>> extratos = new HashMap<>();
    private final Map<String, Double> cashbacks = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> objetosPerdidos = new HashMap<>();
    private final Map<String, String> acaoAppReview = new HashMap<>();
    private final Map<String, Integer> corridasNaAcao = new HashMap<>();
    private final Map<String, Map<String, Object>> respostasNps = new HashMap<>();
    private final List<Map<String, Object>> registros = new ArrayList<>();

    Carteira(Backend b) {
        this.b = b;
    }

    void registrar() {
        b.rota("cartao/viabilidadeCadastroCartaoCliente", this::viabilidade);
        b.rota("cartao/cadastrar20", this::cadastrarCartao);
        b.rota("cartao/desativar", this::desativarCartao);
        b.rota("cartao/definirPrincipal", this::definirPrincipal);
        b.rota("passageiro/listarCupons", this::listarCupons);
        b.rota("solicitacao20/resgatarCupom", this::resgatarCupom);
        b.rota("passageiro/obterExtratoCreditos", this::extrato);
        b.rota("passageiro/validarCodigoIndicacao", this::validarIndicacao);
        b.rota("objetoPerdido/index", r -> ok(ocorrencias(r.get("cliente_id"))));
        b.rota("objetoPerdido/informar", this::informarObjeto);
        b.rota("avaliacao/obterPendentes", this::pendentes);
        b.rota("avaliacao/registrarAcao", this::registrarAcao);
        b.rota("nps/salvarResposta", this::salvarNps);
        b.rota("log/exibicaoMarcador", r -> registrar("marcador", r));
        b.rota("marcaAplicativo/notificarRecebimentoPush", r -> registrar("push", r));
    }

    // ------------------------------------------------------------------ cartões

    List<Map<String, Object>> cartoes(String clienteId) {
        return cartoes.getOrDefault(clienteId, new ArrayList<>());
    }

    boolean cartaoAtivo(String clienteId, String id) {
        for (Map<String, Object> c : cartoes(clienteId)) {
            if (c.get("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> cartaoInfo(String id) {
        for (List<Map<String, Object>> lista : cartoes.values()) {
            for (Map<String, Object> c : lista) {
                if (c.get("id").equals(id)) {
                    return m("operadora", c.get("operadora"), "ultimos_digitos", c.get("ultimos_digitos"));
                }
            }
        }
        return null;
    }

    private Object viabilidade(Backend.Req req) {
        Contas.Cliente c = b.contas.cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        if (c.cobrancaPendente != null) {
            return erro("Você tem uma cobrança pendente. Regularize-a antes de cadastrar um cartão.");
        }
        if (cartoes(c.id).size() >= b.dados.getAsJsonObject("simulacao").get("limite_cartoes").getAsInt()) {
            return erro("Você atingiu o limite de cartões cadastrados");
        }
        return ok();
    }

    private Object cadastrarCartao(Backend.Req req) {
        Contas.Cliente c = b.contas.cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        String numero = somenteDigitos(req.get("numero_cartao"));
        if (numero.length() < 13 || !luhn(numero)) {
            return invalido("numero_cartao", "Número do cartão inválido");
        }
        if (req.get("nome_portador") == null) {
            return invalido("nome_portador", "Informe o nome impresso no cartão");
        }
        int mes = req.num("mes_expiracao", 0);
        int ano = req.num("ano_expiracao", 0);
        ano = ano < 100 ? 2000 + ano : ano;
        if (mes < 1 || mes > 12) {
            return invalido("mes_expiracao", "Validade inválida");
        }
        if (LocalDate.of(ano, mes, 1).plusMonths(1).isBefore(LocalDate.now().plusDays(1))) {
            return invalido("ano_expiracao", "Cartão vencido");
        }
        if (!somenteDigitos(req.get("codigo_verificacao")).matches("\\d{3,4}")) {
            return invalido("codigo_verificacao", "Código de segurança inválido");
        }
        if (b.config.configuracao().get("exigir_cpf_portador_cartao").getAsBoolean() && !Contas.cpfValido(req.get("cpf_portador", ""))) {
            return invalido("cpf_portador", "CPF do titular inválido");
        }
        String final4 = numero.substring(numero.length() - 4);
        String operadora = operadora(numero);
        for (Map<String, Object> x : cartoes(c.id)) {
            if (final4.equals(x.get("ultimos_digitos")) && operadora.equals(x.get("operadora"))) {
                return invalido("numero_cartao", "Este cartão já está cadastrado");
            }
        }
        Map<String, Object> cartao = m("id", b.novoId(), "status", "A", "cpf_portador", req.get("cpf_portador"),
                "nome_portador", req.get("nome_portador"), "operadora", operadora, "ultimos_digitos", final4);
        cartoes.computeIfAbsent(c.id, k -> new ArrayList<>()).add(cartao);
        return ok(cartao);
    }

    static boolean luhn(String numero) {
        int soma = 0;
        for (int i = 0; i < numero.length(); i++) {
            int d = numero.charAt(numero.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            soma += d;
        }
        return soma % 10 == 0;
    }

    static String operadora(String numero) {
        if (numero.matches("^(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) return "Elo";
        if (numero.matches("^(606282|3841).*")) return "Hipercard";
        if (numero.matches("^3[47].*")) return "Amex";
        if (numero.matches("^4.*")) return "Visa";
        if (numero.matches("^(5[1-5]|2[2-7]).*")) return "Mastercard";
        return "Outra";
    }

    private Object desativarCartao(Backend.Req req) {
        for (List<Map<String, Object>> lista : cartoes.values()) {
            if (lista.removeIf(c -> c.get("id").equals(req.get("cartao_cliente_id")))) {
                return ok();
            }
        }
        return erro("Cartão não encontrado");
    }

    private Object definirPrincipal(Backend.Req req) {
        for (List<Map<String, Object>> lista : cartoes.values()) {
            for (Map<String, Object> c : lista) {
                if (c.get("id").equals(req.get("cartao_cliente_id"))) {
                    lista.remove(c);
                    lista.add(0, c);
                    return ok();
                }
            }
        }
        return erro("Cartão não encontrado");
    }

    // ------------------------------------------------------------------ cupons

    private JsonObject cupomDados(String codigoOuId, boolean porId) {
        for (JsonElement el : b.dados.getAsJsonArray("cupons")) {
            JsonObject c = el.getAsJsonObject();
            if (porId ? texto(c, "id").equals(codigoOuId) : texto(c, "codigo").equalsIgnoreCase(codigoOuId)) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> cupom(String codigo) {
        JsonObject c = cupomDados(codigo, false);
        return c == null ? null : m("id", texto(c, "id"), "codigo", texto(c, "codigo"),
                "perc_desconto", c.get("perc_desconto").getAsDouble(), "valor_desconto", c.get("valor_desconto").getAsDouble(),
                "valor_maximo", c.get("valor_maximo").getAsDouble());
    }

    Map<String, Object> cupomPorId(String id) {
        JsonObject c = cupomDados(id, true);
        return c == null ? null : cupom(texto(c, "codigo"));
    }

    private int usos(String codigo, String clienteId) {
        int usos = 0;
        for (Corridas.Corrida c : b.corridas.doCliente(clienteId)) {
            if (c.cupom != null && codigo.equalsIgnoreCase((String) c.cupom.get("codigo")) && !"CN".contains(c.status)) {
                usos++;
            }
        }
        return usos;
    }

    private int finalizadas(String clienteId) {
        int n = 0;
        for (Corridas.Corrida c : b.corridas.doCliente(clienteId)) {
            if ("F".equals(c.status)) {
                n++;
            }
        }
        return n;
    }

    private static boolean expirado(JsonObject c) {
        return texto(c, "validade").compareTo(Backend.agora()) < 0;
    }

    /** Por que o cupom não vale para o cliente, ou null */
    String problemaCupom(String codigo, String clienteId) {
        JsonObject c = cupomDados(codigo, false);
        if (c == null) {
            return "Cupom inválido";
        }
        if (expirado(c)) {
            return "Este cupom expirou";
        }
        if (clienteId != null && (c.get("uso_apenas_novo_cliente").getAsBoolean() || c.get("primeira_viagem").getAsBoolean())
                && finalizadas(clienteId) > 0) {
            return "Este cupom vale só para a primeira viagem";
        }
        int limite = c.get("uso_unico").getAsBoolean() ? 1 : c.get("limite_uso_individual").getAsInt();
        if (clienteId != null && limite > 0 && usos(codigo, clienteId) >= limite) {
            return "Você já usou este cupom o número de vezes permitido";
        }
        return null;
    }

    private JsonArray tiposDoCupom(JsonObject c) {
        JsonArray tipos = new JsonArray();
        for (JsonElement el : b.config.tiposPagamento()) {
            if (c.getAsJsonArray("tipos_pagamento").contains(el.getAsJsonObject().get("tipo"))) {
                tipos.add(el);
            }
        }
        return tipos;
    }

    /** ResgatarCupomJson */
    Map<String, Object> resgate(Map<String, Object> cupom) {
        JsonObject c = cupomDados((String) cupom.get("codigo"), false);
        return m("codigo", texto(c, "codigo"), "cupom_desconto_id", texto(c, "id"), "tipos_pagamento", tiposDoCupom(c), "automatico", false);
    }

    private Object resgatarCupom(Backend.Req req) {
        String problema = problemaCupom(req.get("codigo_cupom", ""), req.get("cliente_id"));
        if (problema != null) {
            return invalido("codigo_cupom", problema);
        }
        return ok(resgate(cupom(req.get("codigo_cupom"))));
    }

    private Object listarCupons(Backend.Req req) {
        String clienteId = req.get("cliente_id");
        List<Object> lista = new ArrayList<>();
        for (JsonElement el : b.dados.getAsJsonArray("cupons")) {
            JsonObject c = el.getAsJsonObject();
            lista.add(m("id", texto(c, "id"), "codigo", texto(c, "codigo"),
                    "perc_desconto", c.get("perc_desconto").getAsDouble(), "valor_desconto", c.get("valor_desconto").getAsDouble(),
                    "valor_maximo", c.get("valor_maximo").getAsDouble(), "validade", texto(c, "validade"),
                    "limite_uso_individual", c.get("limite_uso_individual").getAsInt(),
                    "uso_apenas_novo_cliente", c.get("uso_apenas_novo_cliente").getAsBoolean(),
                    "uso_unico", c.get("uso_unico").getAsBoolean(),
                    "qtd_usos_cupom", clienteId == null ? 0 : usos(texto(c, "codigo"), clienteId),
                    "primeira_viagem", c.get("primeira_viagem").getAsBoolean(),
                    "expirado", expirado(c),
                    "tipos_pagamento", tiposDoCupom(c)));
        }
        return ok(m("cupons", lista));
    }

    // ------------------------------------------------------------------ créditos

    private void lancar(String clienteId, String nome, double valor, String fato) {
        extratos.computeIfAbsent(clienteId, k -> new ArrayList<>()).add(0, m("nome", nome,
                "valor", String.format(Locale.ROOT, "%.2f", valor), "estornado", false, "data_hora", Backend.agora(),
                "tipo_fato_gerador", fato));
    }

    double saldo(String clienteId) {
        double saldo = 0;
        for (Map<String, Object> l : extratos.getOrDefault(clienteId, new ArrayList<>())) {
            saldo += Double.parseDouble((String) l.get("valor"));
        }
        return arredondar(saldo);
    }

    void creditarIndicacao(Contas.Cliente indicador, Contas.Cliente novo) {
        double bonus = b.dados.getAsJsonObject("simulacao").get("bonus_indicacao").getAsDouble();
        lancar(indicador.id, "Indicação de " + novo.nome, bonus, "indicacao");
        lancar(novo.id, "Bônus por indicação de " + indicador.nome, bonus, "indicacao");
    }

    /** Pagamento pela carteira e cashback das categorias que o dão */
    void corridaFinalizada(Corridas.Corrida c) {
        if ("R".equals(c.tipoPagamento)) {
            lancar(c.clienteId, "Corrida " + c.id, -c.valorFinal, "corrida");
        }
        if (c.categoria.get("permitir_cashback").getAsBoolean()) {
            JsonObject cb = b.dados.getAsJsonObject("cashback");
            double valor = arredondar(Math.min(c.valorFinal * cb.get("percentual").getAsDouble() / 100, cb.get("valor_maximo").getAsDouble()));
            cashbacks.put(c.id, valor);
            lancar(c.clienteId, "Cashback da corrida " + c.id, valor, "cashback");
            b.mensagens.notificar(c.clienteId, "Você ganhou " + b.dinheiro(valor) + " de cashback na corrida " + c.id);
        }
    }

    Double cashbackDe(String corridaId) {
        return cashbacks.get(corridaId);
    }

    private Object extrato(Backend.Req req) {
        Contas.Cliente c = b.contas.cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        List<Map<String, Object>> lista = extratos.getOrDefault(c.id, new ArrayList<>());
        int de = Math.min(lista.size(), Math.max(0, req.num("posicao_partida", 0)));
        int ate = Math.min(lista.size(), de + req.num("qtd", 20));
        return ok(m("extrato", lista.subList(de, ate), "saldo", (float) saldo(c.id)));
    }

    private Object validarIndicacao(Backend.Req req) {
        if (b.contas.porCodigoIndicacao(req.get("codigo_indicacao")) == null) {
            return invalido("codigo_indicacao", "Código de indicação inválido");
        }
        return ok();
    }

    // ------------------------------------------------------------------ objetos perdidos

    List<Map<String, Object>> objetosPerdidos(String clienteId, String corridaId) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> o : objetosPerdidos.getOrDefault(clienteId, new ArrayList<>())) {
            if (corridaId == null || corridaId.equals(o.get("solicitacao_id"))) {
                lista.add(o);
            }
        }
        return lista;
    }

    private Map<String, Object> ocorrencias(String clienteId) {
        int hoje = 0;
        for (Map<String, Object> o : objetosPerdidos(clienteId, null)) {
            if (((String) o.get("data")).startsWith(LocalDate.now().toString())) {
                hoje++;
            }
        }
        return m("objetos_perdidos", objetosPerdidos(clienteId, null),
                "restricao_diaria_alcancada", hoje >= b.dados.getAsJsonObject("simulacao").get("limite_diario_objetos_perdidos").getAsInt());
    }

    private Object informarObjeto(Backend.Req req) {
        String clienteId = req.get("cliente_id");
        Corridas.Corrida c = b.corridas.corrida(req.get("solicitacao_id"));
        if (c == null || !c.clienteId.equals(clienteId) || !"F".equals(c.status)) {
            return invalido("solicitacao_id", "Escolha uma corrida finalizada");
        }
        if (req.get("descricao") == null) {
            return invalido("descricao", "Descreva o objeto perdido");
        }
        if ((Boolean) ocorrencias(clienteId).get("restricao_diaria_alcancada")) {
            return erro("Você já informou o número máximo de objetos perdidos hoje");
        }
        objetosPerdidos.computeIfAbsent(clienteId, k -> new ArrayList<>()).add(0, m("data", Backend.agora(),
                "descricao", req.get("descricao"), "status", "A", "telefone_contato", req.get("telefone"),
                "data_informada", req.get("data"), "solicitacao_id", c.id));
        return ok(ocorrencias(clienteId));
    }

    // ------------------------------------------------------------------ avaliações pendentes

    private Object pendentes(Backend.Req req) {
        String clienteId = req.get("cliente_id");
        if (b.contas.cliente(clienteId) == null) {
            return erro("Cliente não encontrado");
        }
        JsonObject sim = b.dados.getAsJsonObject("simulacao");
        int feitas = finalizadas(clienteId);
        String acao = acaoAppReview.get(clienteId);
        boolean mostrarReview = feitas >= sim.get("app_review_apos_corridas").getAsInt()
                && !"AVALIAR".equals(acao) && !"NAO_OBRIGADO".equals(acao)
                && (!"PERGUNTAR_DEPOIS".equals(acao) || feitas > corridasNaAcao.get(clienteId));
        return ok(m("appReview", m("mostrar", mostrarReview, "etapa", "GOSTEI".equals(acao) ? "CONVIDADO" : "PERGUNTAR"),
                "nps_mostrar", feitas >= sim.get("nps_apos_corridas").getAsInt() && !respostasNps.containsKey(clienteId)));
    }

    Map<String, Object> respostaNps(String clienteId) {
        return respostasNps.get(clienteId);
    }

    String acaoAppReview(String clienteId) {
        return acaoAppReview.get(clienteId);
    }

    private Object registrarAcao(Backend.Req req) {
        String acao = req.get("acao", "");
        if (!Arrays.asList("PERGUNTAR", "FECHAR", "GOSTEI", "NAO_GOSTEI", "PERGUNTAR_DEPOIS", "AVALIAR", "NAO_OBRIGADO").contains(acao)) {
            return invalido("acao", "Ação inválida");
        }
        if (b.contas.cliente(req.get("cliente_id")) == null) {
            return erro("Cliente não encontrado");
        }
        acaoAppReview.put(req.get("cliente_id"), acao);
        corridasNaAcao.put(req.get("cliente_id"), finalizadas(req.get("cliente_id")));
        return ok();
    }

    private Object salvarNps(Backend.Req req) {
        if (b.contas.cliente(req.get("cliente_id")) == null) {
            return erro("Cliente não encontrado");
        }
        int nota = req.num("nota", -1);
        if (!req.sim("negado") && (nota < 0 || nota > 10)) {
            return invalido("nota", "Dê uma nota de 0 a 10");
        }
        respostasNps.put(req.get("cliente_id"), m("nota", nota, "negado", req.sim("negado"),
                "justificativa", req.get("justificativa"), "data", Backend.agora()));
        return ok();
    }

    private Object registrar(String tipo, Backend.Req req) {
        if ("push".equals(tipo) && req.get("push_id") == null) {
            return invalido("push_id", "Informe o push recebido");
        }
        Map<String, Object> registro = new LinkedHashMap<>(req.p);
        registro.put("tipo", tipo);
        registros.add(registro);
        return ok();
    }
}
