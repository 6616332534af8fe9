package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

/** A passenger of one's own with a ride going, as the sign-up and request screens leave them. */
final class CorridaTestSupport {

    /** The ride of the current test */
    static String corridaId;

    /**
     * Holds only static helpers and the shared ride id, so it is never instantiated.
     */
    private CorridaTestSupport() {
    }

    /** Loads the brand's settings as the splash screen does on a new install, signs up a new passenger and logs in. */
    static ClienteSetupObj novoPassageiro() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the callback lambda set a flag, since lambdas capture only
        // effectively final locals.
        final boolean[] configurado = new boolean[1];
        RefreshDataUtil.refreshConfigData(app, false, (id, sucesso) -> configurado[0] = true);
        AppTestSupport.esperar(() -> configurado[0], 10000);
        // Eight digits at most, so each run signs up a new e-mail and phone; n = 12345678 gives
        // "(021) 91234-5678".
        long n = System.nanoTime() % 100000000L;
        String email = "corrida" + n + "@mail.example";
        TratarPassageiroObj cadastro = new TratarPassageiroObj();
        cadastro.setOp("insert");
        cadastro.setNome_razao("Passageiro Corrida");
        cadastro.setEmail(email);
        cadastro.setTelefone(String.format("(021) 9%04d-%04d", n / 10000 % 10000, n % 10000));
        cadastro.setSenha("senha123");
        cadastro.setGenero("F");
        cadastro.setTermos_uso_id("5");
        cadastro.setPolitica_privacidade_id("3");
        final Serializable[] resposta = new Serializable[1];
        TratarPassageiroService servico = new TratarPassageiroService(app, (ICallback) (msg, obj) -> resposta[0] = obj);
        servico.setShowProgress(false);
        servico.enviar(cadastro);
        AppTestSupport.esperar(() -> resposta[0] != null, 10000);
        return AppTestSupport.entrar(email, "senha123");
    }

    /** Requests a ride now (Copacabana Palace to Santos Dumont) and keeps it as the request screen does. */
    static SolicitarTaxiObj pedirCorrida(String tipoPagamento) {
        Application app = RuntimeEnvironment.getApplication();
        ClienteSetupObj cliente = ClienteSetupObj.carregar(app);
        SolicitarTaxiObj chamada = AppTestSupport.pedidoDeCorrida(tipoPagamento, 1);
        final Serializable[] resposta = new Serializable[1];
        SolicitarTaxiService servico = new SolicitarTaxiService(app, (ICallback) (msg, obj) -> resposta[0] = obj);
        servico.setShowProgress(false);
        servico.enviar(chamada);
        AppTestSupport.esperar(() -> resposta[0] != null, 10000);
        SolicitarTaxiObj obj = (SolicitarTaxiObj) resposta[0];
        // A null object means the 10-second wait ran out without any answer.
        if (obj == null || !obj.isSuccess()) {
            throw new IllegalStateException("pedido recusado");
        }
        // The answer is saved as the request screen saves it, because status() and the polling
        // service read this setup.
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(app);
        solObj.setSolicitacao(obj.getResponse());
        solObj.setClienteID(cliente.getClienteID());
        solObj.setTimestampSolicitacao(System.currentTimeMillis());
        EnderecoSolicitacaoSetupObj endereco = EnderecoSolicitacaoSetupObj.carregar(app);
        endereco.setEndereco("Avenida Atlântica, 1702");
        endereco.setBairro("Copacabana");
        endereco.setCidade("Rio de Janeiro");
        endereco.setLat(-22.9671);
        endereco.setLng(-43.1785);
        solObj.setEndereco(endereco);
        solObj.salvar(app);
        // Kept so encerrar() can cancel this ride after the test.
        corridaId = obj.getResponse().getId();
        return obj;
    }

    /** Polls the ride as the polling service does, keeping each answer, until the driver reaches the status (and record). */
    static void avancarAte(String status, String registro) {
        Application app = RuntimeEnvironment.getApplication();
        // At most 12 polls, each waiting up to 10 s, before giving up.
        for (int i = 0; i < 12; i++) {
            final Serializable[] resposta = new Serializable[1];
            FactoryPollingService.getInstance().getService(app).executeWithCallback((msg, obj) -> resposta[0] = obj);
            AppTestSupport.esperar(() -> resposta[0] != null, 10000);
            SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(app);
            // Saving each answer is what makes status() and the ride record below reflect the
            // poll.
            solObj.updateFromDetalhesCorrida(app, resposta[0]);
            String reg = solObj.getRegistroCorrida() == null ? null : solObj.getRegistroCorrida().getRegistro();
            // A null record accepts any record once the status matches.
            if (status.equals(status()) && (registro == null || registro.equals(reg))) {
                return;
            }
        }
        throw new IllegalStateException("a corrida não chegou a " + status);
    }

    /** Stops the polling and cancels the ride if it is still going, so its driver is free for the next tests. */
    static void encerrar() {
        Application app = RuntimeEnvironment.getApplication();
        // Polling stops even when there is no ride to cancel.
        MessageController.getInstance(app).stopDetalhePolling(app);
        String status = corridaId == null ? null : AppTestSupport.backend().getStatusCorrida(corridaId);
        // Only the one-letter statuses R, D, A or E lead to a cancellation; any other status
        // returns here.
        if (status == null || !"RDAE".contains(status)) {
            return;
        }
        CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
        obj.setId(corridaId);
        obj.setCliente_id(ClienteSetupObj.carregar(app).getClienteID());
        obj.setMotivo_cancelamento_id("1");
        obj.setVisualizouTaxaCancelamento(true);
        obj.setConfirmouMensagem(true);
        final Serializable[] resposta = new Serializable[1];
        CancelarCorridaPassageiroService servico = new CancelarCorridaPassageiroService(app, (ICallback) (msg, o) -> resposta[0] = o);
        servico.setShowProgress(false);
        servico.enviar(obj);
        AppTestSupport.esperar(() -> resposta[0] != null, 10000);
        // Cleared so a later encerrar() does not try to cancel the same ride again.
        corridaId = null;
    }

    /** Binding the polling service gives the app the service itself, as Android does. */
    static void ligarPolling() {
        Application app = RuntimeEnvironment.getApplication();
        // Built through Robolectric so the service's onCreate has run before onBind.
        SolicitacaoPollingService servico = Robolectric.buildService(SolicitacaoPollingService.class).create().get();
        // From here on, binding to this component hands back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SolicitacaoPollingService.class),
                servico.onBind(new Intent(app, SolicitacaoPollingService.class)));
    }

    static MainPassageiroActivity abrirPrincipal() {
        return Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
    }

    static String textos(Activity tela) {
        return AppTestSupport.textosVisiveis(tela.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text. */
    static boolean mostra(Activity tela, String texto, long millis) {
        return AppTestSupport.esperar(() -> textos(tela).contains(texto), millis);
    }

    /** Does the action and waits for the dialog it shows. */
    static Dialog dialogo(Runnable acao) {
        // Remembered so an older dialog still on record is not taken for the new one.
        Dialog anterior = ShadowDialog.getLatestDialog();
        acao.run();
        // the service's ProgressDialog may show first: wait for the dialog the action opens
        AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() != anterior && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 5000);
        // If the wait runs out, this is whatever dialog is latest, possibly the earlier one or a
        // progress dialog.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Null when no request is saved or it has no status yet.
     */
    static String status() {
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication());
        return solObj.getSolicitacao() == null || solObj.getSolicitacao().getStatusSolicitacao() == null
                ? null : solObj.getSolicitacao().getStatusSolicitacao().getStatus();
    }
}
