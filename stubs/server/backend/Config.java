package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.erro;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Contas.texto;

/** Configuração da bandeira, cidades, UFs, idiomas e termos de uso, tudo do dados.json */
class Config {

    private final Backend b;

    Config(Backend b) {
        this.b = b;
    }

    void registrar() {
        b.rota("configuracao/passageiro", this::configuracao);
        b.rota("configuracao/obterCidadesBandeira", r -> ok(b.dados.get("cidades")));
        b.rota("configuracao/obterDadosCadastroPassageiro", this::dadosCadastro);
        b.rota("uf", this::ufs);
        b.rota("cidade", this::cidades);
        b.rota("idioma", r -> ok(b.dados.get("idiomas")));
        b.rota("termos/obterTermos", r -> ok(b.dados.get("termos")));
        b.rota("termos/aceitarTermos", this::aceitarTermos);
        b.rota("ambientes", this::ambientes);
    }

    int bandeiraId() {
        return b.dados.getAsJsonObject("bandeira").get("id").getAsInt();
    }

    JsonObject configuracao() {
        return b.dados.getAsJsonObject("configuracao");
    }

    /** Configuração da bandeira (BandeiraConfiguracaoObj.Configuracao); geocode e autocomplete apontam para este servidor */
    private Object configuracao(Backend.Req req) {
        JsonObject resposta = configuracao().deepCopy();
        resposta.addProperty("bandeira_configuracao_id", String.valueOf(bandeiraId()));
        resposta.addProperty("geocode_api_url", "http://" + req.host);
        resposta.addProperty("autocomplete_api_url", "http://" + req.host);
        resposta.add("categorias", b.gson.toJsonTree(categorias(null)));
        resposta.add("tipo_pagamento", b.dados.get("tipos_pagamento"));
        resposta.add("filtros_solicitacao", b.dados.get("filtros_solicitacao"));
        resposta.add("bandeirasVoucher", b.dados.get("bandeiras_voucher"));
        return ok(resposta);
    }

    /** Lista de ambientes da troca de ambiente das telas de login (EnvironmentUtil): este servidor, com a sua bandeira */
    private Object ambientes(Backend.Req req) {
        JsonObject bandeira = b.dados.getAsJsonObject("bandeira");
        return ok(List.of(m("nome", "Local", "url", "http://" + req.host + "/api/",
                "bandeiras", List.of(m("nome", texto(bandeira, "nome"), "appkey", texto(bandeira, "appkey"))))));
    }

    private Object dadosCadastro(Backend.Req req) {
        if (req.get("bandeira_id") != null && !ehBandeira(req.num("bandeira_id", -1))) {
            return erro("Bandeira não encontrada");
        }
        JsonObject c = configuracao();
        return ok(m("exigir_confirmacao_telefone", c.get("exigir_confirmacao_telefone"),
                "exigir_cpf_passageiro", c.get("exigir_cpf_passageiro"),
                "exibir_foto_cliente", c.get("exibir_foto_cliente"),
                "exigir_foto_cliente", c.get("exigir_foto_cliente"),
                "permitir_indicacao", c.get("permitir_indicacao")));
    }

    /** A app guarda a cidade escolhida no cadastro como a bandeira: o id de uma cidade vale como o da bandeira */
    private boolean ehBandeira(int id) {
        for (JsonElement el : b.dados.getAsJsonArray("cidades")) {
            if (el.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return id == bandeiraId();
    }

    private Object ufs(Backend.Req req) {
        List<Object> lista = new ArrayList<>();
        for (JsonElement el : b.dados.getAsJsonArray("ufs")) {
            JsonObject uf = el.getAsJsonObject();
            lista.add(m("id", texto(uf, "id"), "sigla", texto(uf, "sigla"), "nome", texto(uf, "nome")));
        }
        return ok(lista);
    }

    private Object cidades(Backend.Req req) {
        for (JsonElement el : b.dados.getAsJsonArray("ufs")) {
            JsonObject uf = el.getAsJsonObject();
            if (texto(uf, "id").equals(req.get("uf_id")) || texto(uf, "sigla").equalsIgnoreCase(req.get("uf_id", ""))) {
                return ok(uf.get("cidades"));
            }
        }
        return erro("UF não encontrada");
    }

    private Object aceitarTermos(Backend.Req req) {
        Contas.Cliente c = b.contas.cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        JsonObject termos = b.dados.getAsJsonObject("termos");
        String termosUso = req.get("termos_uso_id");
        String politica = req.get("politica_privacidade_id");
        if (termosUso != null && !termosUso.equals(texto(termos, "termos_uso_id"))
                || politica != null && !politica.equals(texto(termos, "politica_privacidade_id"))) {
            return erro("Os termos foram atualizados. Leia a versão atual antes de aceitar.");
        }
        if (termosUso != null) c.termosUsoId = termosUso;
        if (politica != null) c.politicaPrivacidadeId = politica;
        return ok();
    }

    // ------------------------------------------------------------------ categorias e pagamento

    /** Categoria do dados.json pelo id, ou a padrão */
    JsonObject categoria(Integer id) {
        JsonObject padrao = null;
        for (JsonElement el : b.dados.getAsJsonArray("categorias")) {
            JsonObject cat = el.getAsJsonObject();
            if (id != null && cat.get("id").getAsInt() == id) {
                return cat;
            }
            if (padrao == null || cat.get("padrao").getAsBoolean()) {
                padrao = cat;
            }
        }
        return id == null ? padrao : null;
    }

    /** Categorias como a app as lê (CategoriaObj), com as estimativas por tipo de pagamento quando há um trajeto */
    List<Map<String, Object>> categorias(Corridas.Trajeto trajeto) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (JsonElement el : b.dados.getAsJsonArray("categorias")) {
            JsonObject cat = el.getAsJsonObject();
            Map<String, Object> saida = m("id", texto(cat, "id"),
                    "nome", texto(cat, "nome"),
                    "descricao", texto(cat, "descricao"),
                    "descricao_longa", texto(cat, "descricao_longa"),
                    "maximo_passageiros", texto(cat, "maximo_passageiros"),
                    "permitir_cashback", cat.get("permitir_cashback").getAsBoolean(),
                    "padrao", cat.get("padrao").getAsBoolean());
            if (trajeto != null) {
                double valor = b.corridas.valor(cat, trajeto);
                saida.put("estimativa_original", (float) valor);
                saida.put("estimativa_pagamentos", b.corridas.estimativasPagamento(cat, valor, trajeto));
            }
            lista.add(saida);
        }
        return lista;
    }

    JsonArray tiposPagamento() {
        return b.dados.getAsJsonArray("tipos_pagamento");
    }

    boolean aceitaPagamento(String tipo) {
        for (JsonElement el : tiposPagamento()) {
            if (texto(el.getAsJsonObject(), "tipo").equals(tipo)) {
                return true;
            }
        }
        return false;
    }
}
