package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

/** A new passenger and rides of their own, through the services the app uses; the stand-in's driver moves on as polls go by. */
final class HistoricoTestSupport {

    private HistoricoTestSupport() {
    }

    /** Signs up and logs in a new passenger, with the brand's configuration loaded as the app loads it at start. */
    static ClienteSetupObj novoPassageiro() {
        long n = System.nanoTime() % 100000000L;
        TratarPassageiroObj cadastro = new TratarPassageiroObj();
        // The same ids as the app sends, so the stored setup, the polls and the rating screen all
        // see this passenger.
        cadastro.setOp("I");
        cadastro.setNome_razao("Paula Historico");
        cadastro.setEmail("historico" + n + "@mail.example");
        cadastro.setTelefone(String.format("(021) 9%04d-%04d", n / 10000 % 10000, n % 10000));
        cadastro.setSenha("senha123");
        enviar(cb -> new TratarPassageiroService(app(), cb), cadastro);
        ClienteSetupObj cliente = AppTestSupport.entrar("historico" + n + "@mail.example", "senha123");
        // Null means no answer yet, so a load that answers false also ends the wait; the outcome
        // itself is never checked.
        final Boolean[] carregou = new Boolean[1];
        RefreshDataUtil.refreshConfigData(app(), false, (id, ok) -> carregou[0] = ok);
        AppTestSupport.esperar(() -> carregou[0] != null, 10000);
        return cliente;
    }

    /** Requests a ride now, paid in cash, from Copacabana Palace to Santos Dumont; answers its id. */
    static String pedirCorrida() {
        SolicitarTaxiObj pedido = AppTestSupport.pedidoDeCorrida("D", 1);
        return ((SolicitarTaxiObj) enviar(cb -> new SolicitarTaxiService(app(), cb), pedido)).getResponse().getId();
    }

    /** Follows the ride as the app polls it until the condition holds; answers the last details. */
    static DetalhesCorridaClienteObj acompanhar(String id, Predicate<DetalhesCorridaClienteObj.DetalhesCorridaJson> ate) {
        // At most 20 polls, each waiting up to 10 s in enviar. The ride only moves on as it is
        // polled, so a target state needing more steps ends in the exception below.
        for (int i = 0; i < 20; i++) {
            DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
            obj.setId(id);
            // Both ids are read back from the stored setup on each poll, not captured once.
            obj.setCliente_id(ClienteSetupObj.carregar(app()).getClienteID());
            obj.setUser_id(FcmConfigObj.carregar(app()).getToken());
            DetalhesCorridaClienteObj resposta = (DetalhesCorridaClienteObj) enviar(cb -> new DetalhesCorridaClienteService(app(), cb), obj);
            if (ate.test(resposta.getResponse())) {
                return resposta;
            }
        }
        throw new IllegalStateException("a corrida " + id + " não chegou ao estado esperado");
    }

    /** A new passenger with one ride requested and let run to its end; answers the ride's last details. */
    static DetalhesCorridaClienteObj.DetalhesCorridaJson corridaFinalizada() {
        novoPassageiro();
        return acompanhar(pedirCorrida(), d -> "F".equals(d.getStatusSolicitacao().getStatus())).getResponse();
    }

    /** Sends through the service as the app does, with the callback the test waits on. */
    static DefaultObj enviar(Function<ICallback, CoreCommJ> servico, DefaultObj pedido) {
        // Null until the callback fires. On a timeout it stays null, fails the instanceof check
        // and ends as "recusado" like a refused answer.
        final Serializable[] resposta = new Serializable[1];
        CoreCommJ s = servico.apply((msg, obj) -> resposta[0] = obj);
        // Keeps the service from showing its progress dialog while the test drives it.
        s.setShowProgress(false);
        s.enviar(pedido);
        AppTestSupport.esperar(() -> resposta[0] != null, 10000);
        if (!(resposta[0] instanceof DefaultObj) || !((DefaultObj) resposta[0]).isSuccess()) {
            throw new IllegalStateException("recusado: " + s.getClass().getSimpleName());
        }
        return (DefaultObj) resposta[0];
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
