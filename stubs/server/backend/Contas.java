package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import static backend.Backend.erro;
import static backend.Backend.invalido;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.somenteDigitos;

/** Passageiros: verificação de login, login (senha, SMS, Facebook), sessão, cadastro e dados pessoais */
class Contas {

    static class Cliente {
        String id;
        String nome;
        String email;
        String telefone;
        String cpf;
        String genero;
        String senha;
        String fbToken;
        String codigoIndicacao;
        String termosUsoId;
        String politicaPrivacidadeId;
        String urlFoto;
        byte[] foto;
        String temporaryAccessToken;
        String delecaoSolicitada;
        JsonObject funcionario = new JsonObject();
        Float cobrancaPendente;
        int ultimaNotificacao;
    }

    private final Backend b;
    final Map<String, Cliente> clientes = new LinkedHashMap<>();
    private final Map<String, String> codigosSms = new HashMap<>();
    private final Map<String, String> tokensSms = new HashMap<>();
    private final Set<String> fluxos = new HashSet<>();
    /** aparelho (user_id) -> último login verificado, para reconhecer quem entra pelo Facebook */
    private final Map<String, String> ultimoLogin = new HashMap<>();
    private final Random random = new Random();

    Contas(Backend b) {
        this.b = b;
        for (JsonElement el : b.dados.getAsJsonArray("passageiros")) {
            JsonObject d = el.getAsJsonObject();
            Cliente c = new Cliente();
            c.id = b.novoId();
            c.nome = texto(d, "nome");
            c.email = texto(d, "email");
            c.telefone = texto(d, "telefone");
            c.cpf = texto(d, "cpf");
            c.genero = texto(d, "genero");
            c.senha = texto(d, "senha");
            c.codigoIndicacao = texto(d, "codigo_indicacao");
            if (d.has("funcionario")) {
                c.funcionario = d.getAsJsonObject("funcionario");
            }
            JsonObject termos = b.dados.getAsJsonObject("termos");
            c.termosUsoId = texto(termos, "termos_uso_id");
            c.politicaPrivacidadeId = texto(termos, "politica_privacidade_id");
            clientes.put(c.id, c);
        }
    }

    void registrar() {
        b.rota("passageiro/verificarLogin", this::verificarLogin);
        b.rota("passageiro/login20", this::login);
        b.rota("self-service/login/api", this::fluxoLogin);
        b.rota("self-service/login", this::loginIdentidade);
        b.rota("passageiro/tokenAtivacao", this::tokenAtivacao);
        b.rota("passageiro/cadastro", this::cadastro);
        b.rota("passageiro/esqueci", this::esqueci);
        b.rota("passageiro/atualizarDadosPessoais", this::atualizarDadosPessoais);
        b.rota("passageiro/atualizarSenha", this::atualizarSenha);
        b.rota("passageiro/verificarCamposCadastro", this::verificarCampos);
        b.rota("passageiro/uploadFoto", this::uploadFoto);
        b.rota("foto", this::foto);
        b.rota("passageiro/solicitarDelecaoConta", this::solicitarDelecao);
        b.rota("passageiro/obterDadosCliente", this::obterDadosCliente);
        b.rota("sms/verification/send", this::enviarSms);
        b.rota("sms/verification/verify", this::verificarSms);
    }

    // ------------------------------------------------------------------ busca

    Cliente cliente(String id) {
        return id == null ? null : clientes.get(id);
    }

    /** Login por e-mail, telefone (com ou sem máscara/zero) ou CPF */
    Cliente porLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String l = login.trim();
        String digitos = somenteDigitos(l);
        for (Cliente c : clientes.values()) {
            if (l.equalsIgnoreCase(c.email)) {
                return c;
            }
            if (!l.contains("@") && !digitos.isEmpty()) {
                if (telefone(digitos).equals(telefone(c.telefone)) || digitos.equals(somenteDigitos(c.cpf))) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Telefone só com os dígitos nacionais: sem zeros à esquerda nem o 55 do país */
    static String telefone(String numero) {
        String d = somenteDigitos(numero).replaceFirst("^0+", "");
        if (d.length() > 11 && d.startsWith("55")) {
            d = d.substring(2);
        }
        return d.replaceFirst("^0+", "");
    }

    private Cliente outroCom(String campo, String valor, Cliente exceto) {
        if (valor == null || valor.isEmpty()) {
            return null;
        }
        for (Cliente c : clientes.values()) {
            if (c == exceto) {
                continue;
            }
            if ("email".equals(campo) && valor.equalsIgnoreCase(c.email)
                    || "telefone".equals(campo) && !telefone(valor).isEmpty() && telefone(valor).equals(telefone(c.telefone))
                    || "cpf".equals(campo) && !somenteDigitos(valor).isEmpty() && somenteDigitos(valor).equals(somenteDigitos(c.cpf))) {
                return c;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ login

    private Object verificarLogin(Backend.Req req) {
        String login = req.get("login");
        if (login == null) {
            return invalido("login", "Informe o e-mail ou o telefone");
        }
        if (req.get("user_id") != null) {
            ultimoLogin.put(req.get("user_id"), login);
        }
        Cliente c = porLogin(login);
        String etapa;
        if (c == null) {
            etapa = "C";
        } else if (!login.contains("@") && !somenteDigitos(login).isEmpty() && somenteDigitos(login).length() >= 10
                && !somenteDigitos(login).equals(somenteDigitos(c.cpf))) {
            etapa = "M";
        } else if (c.senha == null && c.fbToken != null) {
            etapa = "F";
        } else {
            etapa = "S";
        }
        return ok(m("proxima_etapa", etapa, "bandeira_id", b.config.bandeiraId()));
    }

    private Object login(Backend.Req req) {
        String login = req.get("login");
        Cliente c;
        if (req.get("fb_access_token") != null) {
            c = null;
            for (Cliente x : clientes.values()) {
                if (req.get("fb_access_token").equals(x.fbToken)) {
                    c = x;
                }
            }
            if (c == null && req.get("user_id") != null) {
                // o token do Facebook muda a cada entrada: vale a conta ligada ao Facebook que este aparelho acabou de verificar
                Cliente ligado = porLogin(ultimoLogin.get(req.get("user_id")));
                if (ligado != null && ligado.fbToken != null) {
                    c = ligado;
                    c.fbToken = req.get("fb_access_token");
                }
            }
            if (c == null) {
                return invalido("fb_email", "Não há cadastro ligado a esta conta do Facebook. Complete o seu cadastro.");
            }
        } else if (req.get("txm_sms_token") != null) {
            String tel = tokensSms.get(req.get("txm_sms_token"));
            if (tel == null || !tel.equals(telefone(login))) {
                return invalido("sms_code", "Código SMS inválido ou expirado");
            }
            c = porLogin(login);
            if (c == null) {
                return invalido("login", "Telefone não cadastrado");
            }
        } else {
            c = porLogin(login);
            if (c == null || c.senha == null || !c.senha.equals(req.get("senha"))) {
                return invalido("login", "Login ou senha inválidos");
            }
        }
        return m("success", true, "response", loginJson(c));
    }

    /** LoginJson do cliente, como o obj/json/LoginJson lê */
    Map<String, Object> loginJson(Cliente c) {
        JsonObject termos = b.dados.getAsJsonObject("termos");
        boolean aceitePendente = !texto(termos, "termos_uso_id").equals(c.termosUsoId)
                || !texto(termos, "politica_privacidade_id").equals(c.politicaPrivacidadeId);
        JsonObject config = b.dados.getAsJsonObject("configuracao");
        Float cobranca = c.cobrancaPendente;
        return m("id", c.id,
                "email", c.email,
                "nome", c.nome,
                "telefone", c.telefone,
                "identity_login", identidade(c),
                "exigir_ativacao_cliente", "0",
                "status_cliente", "A",
                "aceite_pendente", aceitePendente,
                "renovar_token_push", "0",
                "historico", b.corridas.historicoPassageiro(c.id),
                "cartoes", b.carteira.cartoes(c.id),
                "avaliacao_media", "5.0",
                "funcionario", c.funcionario,
                "cpf", c.cpf,
                "genero", c.genero,
                "bandeira", m("agregadora", "0"),
                "permite_alterar_senha", c.senha != null,
                "permite_alterar_email", true,
                "fcm_topics", new String[]{"bandeira_" + b.config.bandeiraId()},
                "url_foto", c.urlFoto,
                "foto_removida", false,
                "desconto_cupom_primeira_solicitacao", config.get("desconto_cupom_primeira_solicitacao"),
                "valor_maximo_cupom_primeira_solicitacao", config.get("valor_maximo_cupom_primeira_solicitacao"),
                "tipo_cobranca_pendente", cobranca != null ? "C" : null,
                "possui_cobranca_pendente", cobranca != null,
                "valor_pago_cobranca_pendente", cobranca != null ? 0f : null,
                "valor_final_cobranca_pendente", cobranca,
                "id_ultima_notificacao", b.mensagens.ultimaNotificacao(c.id),
                "cliente_validado", true);
    }

    /** Identificador no servidor de identidade (self-service/login) */
    private static String identidade(Cliente c) {
        return "passageiro-" + c.id;
    }

    private Object fluxoLogin(Backend.Req req) {
        String fluxo = UUID.randomUUID().toString();
        fluxos.add(fluxo);
        return m("success", true, "id", fluxo);
    }

    /** Login no servidor de identidade: senha, sha1 do token do Facebook ou sha1 do token do SMS */
    private Object loginIdentidade(Backend.Req req) {
        if (!fluxos.remove(req.get("flow", ""))) {
            return erro("Fluxo de login inválido ou expirado");
        }
        Cliente c = null;
        for (Cliente x : clientes.values()) {
            if (identidade(x).equals(req.get("identifier"))) {
                c = x;
            }
        }
        String senha = req.get("password");
        boolean confere = c != null && senha != null && (senha.equals(c.senha) || senha.equals(sha1(c.fbToken)));
        if (c != null && !confere) {
            for (Map.Entry<String, String> e : tokensSms.entrySet()) {
                if (e.getValue().equals(telefone(c.telefone)) && senha != null && senha.equals(sha1(e.getKey()))) {
                    confere = true;
                }
            }
        }
        if (!confere) {
            return erro("As credenciais informadas são inválidas");
        }
        String token = b.novaSessao(c.id);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return m("success", true, "session_token", token,
                "session", m("expires_at", iso.format(new java.util.Date(b.sessao(token).expira))));
    }

    private Object tokenAtivacao(Backend.Req req) {
        Cliente c = porLogin(req.get("login"));
        if (c == null) {
            return invalido("login", "Login não encontrado");
        }
        System.out.println("[backend] E-mail de ativação para " + c.email);
        return ok(m("mensagem", "Enviamos um e-mail de ativação para " + c.email + "."));
    }

    // ------------------------------------------------------------------ cadastro e dados

    private Object cadastro(Backend.Req req) {
        JsonObject d = req.obj("cliente");
        String nome = texto(d, "nome");
        String email = texto(d, "email");
        String tel = texto(d, "telefone");
        String cpf = texto(d, "cpf");
        if (nome.isEmpty()) {
            return invalido("nome", "Informe o seu nome");
        }
        Object invalido = validarCampos(email, tel, cpf, null);
        if (invalido != null) {
            return invalido;
        }
        if (email.isEmpty()) {
            return invalido("email", "Informe o seu e-mail");
        }
        if (telefone(tel).length() < 10) {
            return invalido("telefone", "Telefone inválido");
        }
        if (req.get("fb_access_token") == null && req.get("txm_sms_token") == null && texto(d, "senha").length() < 6) {
            return invalido("senha", "A senha deve ter ao menos 6 caracteres");
        }
        if (req.get("txm_sms_token") != null && !telefone(tel).equals(tokensSms.get(req.get("txm_sms_token")))) {
            return invalido("sms_code", "Código SMS inválido ou expirado");
        }
        String indicacao = texto(d, "codigo_indicacao");
        if (!indicacao.isEmpty() && porCodigoIndicacao(indicacao) == null) {
            return invalido("codigo_indicacao", "Código de indicação inválido");
        }

        Cliente c = new Cliente();
        c.id = b.novoId();
        c.nome = nome;
        c.email = email;
        c.telefone = tel;
        c.cpf = cpf.isEmpty() ? null : cpf;
        c.genero = texto(d, "genero").isEmpty() ? null : texto(d, "genero");
        c.senha = texto(d, "senha").isEmpty() ? null : texto(d, "senha");
        c.fbToken = req.get("fb_access_token");
        c.codigoIndicacao = (nome.split(" ")[0] + c.id).toUpperCase();
        c.termosUsoId = req.get("termos_uso_id");
        c.politicaPrivacidadeId = req.get("politica_privacidade_id");
        c.temporaryAccessToken = UUID.randomUUID().toString();
        clientes.put(c.id, c);
        if (!indicacao.isEmpty()) {
            b.carteira.creditarIndicacao(porCodigoIndicacao(indicacao), c);
        }
        Map<String, Object> resposta = loginJson(c);
        resposta.put("temporary_access_token", c.temporaryAccessToken);
        return ok(resposta);
    }

    Cliente porCodigoIndicacao(String codigo) {
        for (Cliente c : clientes.values()) {
            if (codigo != null && codigo.equalsIgnoreCase(c.codigoIndicacao)) {
                return c;
            }
        }
        return null;
    }

    private Object esqueci(Backend.Req req) {
        Cliente c = porLogin(req.get("login"));
        if (c == null) {
            return invalido("login", "Login não encontrado");
        }
        System.out.println("[backend] E-mail para " + c.email + ": link para definir uma nova senha");
        return ok(m("email", c.email));
    }

    private Object atualizarDadosPessoais(Backend.Req req) {
        Cliente c = cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        JsonObject d = req.obj("cliente");
        Object invalido = validarCampos(texto(d, "email"), texto(d, "telefone"), texto(d, "cpf"), c);
        if (invalido != null) {
            return invalido;
        }
        if (!texto(d, "telefone").isEmpty() && req.get("txm_sms_token") != null
                && !telefone(texto(d, "telefone")).equals(tokensSms.get(req.get("txm_sms_token")))) {
            return invalido("sms_code", "Código SMS inválido ou expirado");
        }
        if (!texto(d, "nome").isEmpty()) c.nome = texto(d, "nome");
        if (!texto(d, "email").isEmpty()) c.email = texto(d, "email");
        if (!texto(d, "telefone").isEmpty()) c.telefone = texto(d, "telefone");
        // com a confirmação por SMS a app manda só o token: vale o telefone que o token validou
        else if (req.get("txm_sms_token") != null && tokensSms.containsKey(req.get("txm_sms_token"))) c.telefone = tokensSms.get(req.get("txm_sms_token"));
        if (!texto(d, "cpf").isEmpty()) c.cpf = texto(d, "cpf");
        if (!texto(d, "genero").isEmpty()) c.genero = texto(d, "genero");
        return ok(loginJson(c));
    }

    private Object atualizarSenha(Backend.Req req) {
        Cliente c = cliente(req.get("cliente_id"));
        if (c == null) {
            c = porLogin(texto(req.obj("cliente"), "login"));
        }
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        JsonObject d = req.obj("cliente");
        if (c.senha != null && !c.senha.equals(texto(d, "senha_atual"))) {
            return invalido("senha_atual", "A senha atual não confere");
        }
        if (texto(d, "senha_nova").length() < 6) {
            return invalido("senha_nova", "A nova senha deve ter ao menos 6 caracteres");
        }
        c.senha = texto(d, "senha_nova");
        return ok(loginJson(c));
    }

    private Object verificarCampos(Backend.Req req) {
        Object invalido = validarCampos(req.get("email", ""), req.get("telefone", ""), req.get("cpf", ""), null);
        return invalido != null ? invalido : ok();
    }

    /** Formato e unicidade de e-mail, telefone e CPF (contra os outros clientes) */
    private Object validarCampos(String email, String tel, String cpf, Cliente exceto) {
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return invalido("email", "E-mail inválido");
        }
        if (outroCom("email", email, exceto) != null) {
            return invalido("email", "Este e-mail já está cadastrado");
        }
        if (!tel.isEmpty() && telefone(tel).length() < 10) {
            return invalido("telefone", "Telefone inválido");
        }
        if (outroCom("telefone", tel, exceto) != null) {
            return invalido("telefone", "Este telefone já está cadastrado");
        }
        if (!cpf.isEmpty() && !cpfValido(cpf)) {
            return invalido("cpf", "CPF inválido");
        }
        if (outroCom("cpf", cpf, exceto) != null) {
            return invalido("cpf", "Este CPF já está cadastrado");
        }
        return null;
    }

    static boolean cpfValido(String cpf) {
        String d = somenteDigitos(cpf);
        if (d.length() != 11 || d.chars().distinct().count() == 1) {
            return false;
        }
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (d.charAt(i) - '0') * (n + 1 - i);
            }
            int dv = (soma * 10) % 11 % 10;
            if (dv != d.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    private Object uploadFoto(Backend.Req req) {
        Cliente c = cliente(req.get("cliente_id"));
        if (c == null && req.temporaryAccessToken != null) {
            for (Cliente x : clientes.values()) {
                if (req.temporaryAccessToken.equals(x.temporaryAccessToken)) {
                    c = x;
                }
            }
        }
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        byte[] foto = req.arquivos.get("foto_passageiro");
        if (foto == null || foto.length == 0) {
            return invalido("foto_passageiro", "Envie uma foto");
        }
        c.foto = foto;
        c.urlFoto = "http://" + req.host + "/api/foto?id=" + c.id + "&v=" + foto.length;
        return ok(m("foto_passageiro_url", c.urlFoto));
    }

    private Object foto(Backend.Req req) {
        Cliente c = cliente(req.get("id"));
        if (c == null || c.foto == null) {
            return erro("Foto não encontrada");
        }
        return new Backend.Arquivo("image/jpeg", c.foto);
    }

    private Object solicitarDelecao(Backend.Req req) {
        Cliente c = cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        c.delecaoSolicitada = Backend.agora();
        System.out.println("[backend] Exclusão da conta de " + c.email + " solicitada");
        return ok();
    }

    private Object obterDadosCliente(Backend.Req req) {
        Cliente c = cliente(req.get("cliente_id"));
        if (c == null) {
            return erro("Cliente não encontrado");
        }
        return ok(loginJson(c));
    }

    // ------------------------------------------------------------------ SMS

    private Object enviarSms(Backend.Req req) {
        String tel = telefone(req.get("phoneNumber"));
        if (tel.length() < 10) {
            return m("success", false, "msg", "Número de telefone inválido");
        }
        String codigo = String.format("%04d", random.nextInt(10000));
        codigosSms.put(tel, codigo);
        System.out.println("[backend] SMS para " + req.get("phoneNumber") + ": seu código de verificação é " + codigo);
        return m("success", true, "msg", "Código enviado");
    }

    private Object verificarSms(Backend.Req req) {
        String tel = telefone(req.get("phoneNumber"));
        String codigo = codigosSms.get(tel);
        if (codigo == null || !codigo.equals(req.get("validationCode"))) {
            return m("success", false, "msg", "Código inválido");
        }
        codigosSms.remove(tel);
        String token = UUID.randomUUID().toString();
        tokensSms.put(token, tel);
        return m("success", true, "msg", "Telefone validado", "data", token);
    }

    String codigoSms(String telefone) {
        return codigosSms.get(telefone(telefone));
    }

    // ------------------------------------------------------------------ utilitários

    static String texto(JsonObject o, String chave) {
        JsonElement el = o == null ? null : o.get(chave);
        return el == null || el.isJsonNull() ? "" : el.isJsonPrimitive() ? el.getAsString().trim() : el.toString();
    }

    /** Texto do campo, ou null se ausente ou vazio */
    static String opcional(JsonObject o, String chave) {
        String valor = texto(o, chave);
        return valor.isEmpty() ? null : valor;
    }

    static String sha1(String texto) {
        if (texto == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : hash) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
