package br.com.zalmetro.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.function.Function;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

/** A test's own data through the app's services (a new passenger, rides taken to their end) and the app's message dialog. */
public final class CarteiraTestSupport {

    private CarteiraTestSupport() {
    }

    /** Loads the brand's configuration as the splash screen does before the login, then logs in. */
    public static ClienteSetupObj entrar(String login, String senha) {
        // The configuration must load before login, as on the splash screen. The callback sets
        // pronto whatever the value of sucesso.
        final boolean[] pronto = {false};
        RefreshDataUtil.refreshConfigData(ctx(), false, (msg, sucesso) -> pronto[0] = true);
        if (!AppTestSupport.esperar(() -> pronto[0], 10000)) {
            throw new IllegalStateException("sem configuração");
        }
        return AppTestSupport.entrar(login, senha);
    }

    /** Signs up a new passenger with a unique e-mail and phone, and logs in as the app does. */
    public static ClienteSetupObj novoPassageiro() {
        // The last 8 digits of nanoTime keep the e-mail and phone unique between runs. For
        // example, n = 12345 gives the phone "(021) 900012345".
        String n = String.valueOf(System.nanoTime() % 100000000L);
        String email = "teste" + n + "@mail.example";
        TratarPassageiroObj obj = new TratarPassageiroObj();
        obj.setOp("insert");
        obj.setNome_razao("Passageiro " + n);
        obj.setEmail(email);
        obj.setLogin(email);
        obj.setTelefone("(021) 9" + String.format("%08d", Long.parseLong(n)));
        obj.setSenha("senha123");
        obj.setTermo_enviado(true);
        obj.setTermos_uso_id("5");
        obj.setPolitica_privacidade_id("3");
        TratarPassageiroObj resposta = (TratarPassageiroObj) enviar(cb -> new TratarPassageiroService(ctx(), cb), obj);
        if (!resposta.isSuccess()) {
            throw new IllegalStateException("cadastro recusado: " + email);
        }
        // Logs in with the password just registered.
        return entrar(email, "senha123");
    }

    /** Requests a ride from Copacabana to Santos Dumont for the logged-in passenger and polls it until it is finished. */
    public static String corridaFinalizada(String tipoPagamento, int categoriaId) {
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx());
        SolicitarTaxiObj pedido = AppTestSupport.pedidoDeCorrida(tipoPagamento, categoriaId);
        SolicitarTaxiObj resposta = (SolicitarTaxiObj) enviar(cb -> new SolicitarTaxiService(ctx(), cb), pedido);
        if (!resposta.isSuccess()) {
            throw new IllegalStateException("pedido recusado");
        }
        String id = resposta.getResponse().getId();
        // Polls at most 30 times, and each poll waits for its own answer. The ride counts as
        // finished only on status "F".
        for (int i = 0; i < 30; i++) {
            DetalhesCorridaClienteObj consulta = new DetalhesCorridaClienteObj();
            consulta.setId(id);
            consulta.setCliente_id(cliente.getClienteID());
            DetalhesCorridaClienteObj detalhes = (DetalhesCorridaClienteObj) enviar(cb -> new DetalhesCorridaClienteService(ctx(), cb), consulta);
            if ("F".equals(detalhes.getResponse().getStatusSolicitacao().getStatus())) {
                return id;
            }
        }
        throw new IllegalStateException("a corrida " + id + " não terminou");
    }

    /** Sends through one of the app's services and waits for its answer. */
    public static Serializable enviar(Function<ICallback, CoreCommJ> servico, DefaultObj obj) {
        final Serializable[] resposta = new Serializable[1];
        // The callback only keeps the answer and drops msg.
        CoreCommJ service = servico.apply((msg, objeto) -> resposta[0] = objeto);
        service.setShowProgress(false);
        service.setShowError(false);
        service.enviar(obj);
        // The limit is 10 s, and a null answer counts as no answer.
        if (!AppTestSupport.esperar(() -> resposta[0] != null, 10000)) {
            throw new IllegalStateException("sem resposta do servidor");
        }
        return resposta[0];
    }

    /** The message of the last dialog the app showed (its txm_dialog), or null. */
    public static String mensagemDoDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when it is no longer showing, or when it has no
        // R.id.message.
        TextView message = dialogo == null || !dialogo.isShowing() ? null : dialogo.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses OK on the last dialog and runs what the button posts. */
    public static void confirmarDialogo() {
        // Throws NullPointerException if no dialog has been shown yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // One second of looper time runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }
}
