package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.erro;
import static backend.Backend.invalido;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Contas.texto;

/** Conversa passageiro-motorista de cada corrida (o motorista simulado responde) e central de notificações */
class Mensagens {

    static class Conversa {
        String id;
        Corridas.Corrida corrida;
        final List<Map<String, Object>> mensagens = new ArrayList<>();
        int lidasCliente;
    }

    private final Backend b;
    private final Map<String, Conversa> porCorrida = new HashMap<>();
    private final Map<String, Conversa> porId = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> notificacoes = new HashMap<>();
    private int sequenciaNotificacao = 100;

    Mensagens(Backend b) {
        this.b = b;
    }

    void registrar() {
        b.rota("mensagem/conversaSolicitacao", this::conversaSolicitacao);
        b.rota("mensagem/listaMensagens", this::listaMensagens);
        b.rota("mensagem/listaAnteriores", this::listaAnteriores);
        b.rota("mensagem/enviaMensagem", this::enviaMensagem);
        b.rota("notificacaoCliente/index", this::notificacoes);
    }

    void abrirConversa(Corridas.Corrida corrida) {
        Conversa c = new Conversa();
        c.id = b.novoId();
        c.corrida = corrida;
        porCorrida.put(corrida.id, c);
        porId.put(c.id, c);
    }

    String conversaId(String corridaId) {
        Conversa c = porCorrida.get(corridaId);
        return c == null ? null : c.id;
    }

    int naoLidas(String corridaId) {
        Conversa c = porCorrida.get(corridaId);
        return c == null ? 0 : c.mensagens.size() - c.lidasCliente;
    }

    private static boolean encerrada(Conversa c) {
        return "FCN".contains(c.corrida.status);
    }

    private static int sq(Map<String, Object> msg) {
        return Integer.parseInt((String) msg.get("sq"));
    }

    private Map<String, Object> mensagem(Conversa c, String texto, boolean doCliente) {
        String autor = doCliente ? b.contas.cliente(c.corrida.clienteId).nome
                : c.corrida.motorista == null ? "" : texto(c.corrida.motorista, "nome");
        Map<String, Object> msg = m("sq", String.format("%06d", c.mensagens.size() + 1), "tx", texto, "au", autor,
                "tu", doCliente ? "2" : "3", "dt", Backend.agora(), "eu", doCliente);
        c.mensagens.add(msg);
        return msg;
    }

    private Conversa conversa(Backend.Req req) {
        Conversa c = porId.get(req.get("conversa_id", ""));
        return c == null || !c.corrida.clienteId.equals(req.get("cliente_id", c.corrida.clienteId)) ? null : c;
    }

    private Object conversaSolicitacao(Backend.Req req) {
        Conversa c = porCorrida.get(req.get("solicitacao_id", ""));
        if (c == null || !c.corrida.clienteId.equals(req.get("cliente_id", c.corrida.clienteId))) {
            return erro("Conversa não encontrada");
        }
        int naoLidas = c.mensagens.size() - c.lidasCliente;
        c.lidasCliente = c.mensagens.size();
        String motorista = c.corrida.motorista == null ? "" : " - " + texto(c.corrida.motorista, "nome");
        return ok(m("id", c.id, "assunto", "Corrida " + c.corrida.id + motorista, "nao_lidas", String.valueOf(naoLidas),
                "encerrada", encerrada(c),
                "mensagens", c.mensagens.subList(Math.max(0, c.mensagens.size() - 20), c.mensagens.size())));
    }

    private Object listaMensagens(Backend.Req req) {
        Conversa c = conversa(req);
        if (c == null) {
            return erro("Conversa não encontrada");
        }
        int ultima = req.num("ultima", 0);
        List<Object> novas = new ArrayList<>();
        for (Map<String, Object> msg : c.mensagens) {
            if (sq(msg) > ultima) {
                novas.add(msg);
            }
        }
        c.lidasCliente = c.mensagens.size();
        return ok(novas);
    }

    private Object listaAnteriores(Backend.Req req) {
        Conversa c = conversa(req);
        if (c == null) {
            return erro("Conversa não encontrada");
        }
        int primeira = req.num("primeira", Integer.MAX_VALUE);
        List<Object> anteriores = new ArrayList<>();
        for (Map<String, Object> msg : c.mensagens) {
            if (sq(msg) < primeira) {
                anteriores.add(msg);
            }
        }
        return ok(anteriores.subList(Math.max(0, anteriores.size() - 20), anteriores.size()));
    }

    private Object enviaMensagem(Backend.Req req) {
        Conversa c = conversa(req);
        if (c == null) {
            return erro("Conversa não encontrada");
        }
        if (encerrada(c)) {
            return erro("Esta conversa foi encerrada");
        }
        if (req.get("texto") == null || req.get("texto").trim().isEmpty()) {
            return invalido("texto", "Digite a mensagem");
        }
        List<Object> novas = new ArrayList<>();
        novas.add(mensagem(c, req.get("texto").trim(), true));
        if (c.corrida.motorista != null) {
            novas.add(mensagem(c, texto(b.dados.getAsJsonObject("simulacao"), "resposta_motorista"), false));
        }
        c.lidasCliente = c.mensagens.size();
        return ok(novas);
    }

    // ------------------------------------------------------------------ notificações

    void notificar(String clienteId, String mensagem) {
        notificacoes.computeIfAbsent(clienteId, k -> new ArrayList<>())
                .add(0, m("id", ++sequenciaNotificacao, "data", new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()), "mensagem", mensagem));
    }

    int ultimaNotificacao(String clienteId) {
        int ultima = 0;
        for (Object n : lista(clienteId)) {
            ultima = Math.max(ultima, (Integer) ((Map<?, ?>) n).get("id"));
        }
        return ultima;
    }

    private List<Object> lista(String clienteId) {
        List<Object> lista = new ArrayList<>(notificacoes.getOrDefault(clienteId, new ArrayList<>()));
        for (JsonElement el : b.dados.getAsJsonArray("notificacoes")) {
            JsonObject n = el.getAsJsonObject();
            lista.add(m("id", n.get("id").getAsInt(), "data", texto(n, "data"), "mensagem", texto(n, "mensagem")));
        }
        return lista;
    }

    private Object notificacoes(Backend.Req req) {
        if (b.contas.cliente(req.get("cliente_id")) == null) {
            return erro("Cliente não encontrado");
        }
        return ok(m("notificacoes", lista(req.get("cliente_id"))));
    }
}
