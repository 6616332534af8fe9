/*
 * Connects tests to the app running under Robolectric: a Backend started once and shared, a reset
 * of the app's static singletons, a login and a ride request built the way the app builds them,
 * and helpers that run the main looper. Everything that waits goes through esperar, which idles
 * the main looper between checks so that work the app posts there can run. Call novaInstalacao
 * first, then entrar, because pedidoDeCorrida reads the ClienteSetupObj that entrar saves.
 */
package br.com.zalmetro.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.LoginFacade;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

import backend.Backend;

/** Joins the app to its host here: the backend stand-in, the main looper and the screens it starts. */
public final class AppTestSupport {

    /**
     * Created on the first call to backend() and then kept for the rest of the JVM, so every test
     * in the process shares it.
     */
    private static Backend backend;

    private AppTestSupport() {
    }

    /**
     * Synchronized so that two first calls made at the same moment still start only one Backend.
     */
    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        }
        return backend;
    }

    /** The app keeps its saved objects in static singletons: a new test starts from a new install. */
    public static void novaInstalacao() {
        // Names are relative to the app's base package, and each class must declare a static field
        // named exactly "instance"; a missing class or field ends in the IllegalStateException
        // below.
        String[] classes = {"obj.shared.NovaSolicitacaoSetupObj", "obj.shared.FcmConfigObj", "obj.shared.EnderecoSolicitacaoSetupObj",
                "obj.shared.ClienteHistoricoObj", "obj.shared.ClienteSolicitacaoSetupObj", "obj.shared.ClienteSetupObj",
                "obj.shared.ClienteCartoesObj", "obj.shared.TaxiSetupObj", "obj.shared.FormaPagamentoSetupObj",
                "obj.shared.FiltrosSolicitacaoSetupObj", "obj.shared.CidadeSavedObj", "obj.shared.SolicitacaoSetupObj",
                "obj.shared.UFSavedObj", "obj.shared.AvaliacaoSetupObj", "obj.shared.MessageVoiceSetupObj",
                "obj.shared.ConnectivityObj", "obj.telas.FotoClienteBufferObj", "obj.telas.CorridasDisponiveisTaxiObj",
                "obj.GCM.MessageController", "util.LogCorrida", "util.IdiomaUtil", "util.LoginFacade",
                "util.LocationGooglePlayRetriever", "servico.rota.DesenharRota"};
        try {
            for (String nome : classes) {
                Field instance = Class.forName("br.com.zalmetro.passenger.drivermachine." + nome).getDeclaredField("instance");
                instance.setAccessible(true);
                // Nulling the static field makes a lazy getter, such as IdiomaUtil.getInstance,
                // build and load a new object on its next call.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs after the reset; on a process's first test this call also starts the Backend.
        backend().encerrarCorridasEmAndamento();
    }

    /** Logs in through the app's LoginFacade and keeps the answer as the login screens do. */
    public static ClienteSetupObj entrar(String login, String senha) {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        LoginObj envio = new LoginObj();
        envio.setLogin(login);
        envio.setSenha(senha);
        envio.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        envio.setVersao(ManagerUtil.getAppVersion(ctx));
        // One-element holder because the anonymous callback can only capture effectively final
        // locals; the callback writes it and the polling condition reads it.
        final Serializable[] resposta = new Serializable[1];
        LoginFacade.getInstance(ctx).doLogin(envio, new ICallback2() {
            @Override
            public void callback(String msg, Serializable objeto, boolean falhaConexao) {
                resposta[0] = objeto;
            }
        });
        // Throws both when no answer arrives within 10 s and when the answer is not successful;
        // the cast assumes the answer is a LoginObj.
        if (!esperar(() -> resposta[0] != null, 10000) || !((LoginObj) resposta[0]).isSuccess()) {
            throw new IllegalStateException("login recusado: " + login);
        }
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        // Saves the answer into ClienteSetupObj; later helpers read the client id and name from
        // there.
        cliente.carregarFromLoginObj(ctx, (LoginObj) resposta[0], login, senha, null, null);
        return cliente;
    }

    /** A ride now for the logged-in passenger, from Copacabana Palace to Santos Dumont, as the request screen builds it. */
    public static SolicitarTaxiObj pedidoDeCorrida(String tipoPagamento, int categoriaId) {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
        // SolicitacaoObj is a non-static inner class, so it needs an outer SolicitacaoBaseObj
        // instance to be created.
        SolicitacaoBaseObj.SolicitacaoObj s = new SolicitacaoBaseObj().new SolicitacaoObj();
        s.setCliente_id(cliente.getClienteID());
        s.setNome_passageiro(cliente.getNome());
        s.setPassageiros(1);
        // An empty map rather than null, so the request carries no filters.
        s.setFiltros_solicitacao(new java.util.HashMap<>());
        s.setEndereco_partida("Avenida Atlântica, 1702");
        s.setBairro_partida("Copacabana");
        s.setNome_cidade_partida("Rio de Janeiro");
        s.setNome_uf_partida("RJ");
        s.setLat_partida(-22.9671);
        s.setLng_partida(-43.1785);
        s.setEndereco_desejado("Praça Senador Salgado Filho");
        s.setBairro_desejado("Centro");
        s.setNome_cidade_desejado("Rio de Janeiro");
        s.setNome_uf_desejado("RJ");
        s.setLat_desejado(-22.9105);
        s.setLng_desejado(-43.1631);
        s.setTipo_pagamento(tipoPagamento);
        s.setCategoria_id(categoriaId);
        SolicitarTaxiObj pedido = new SolicitarTaxiObj();
        pedido.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        pedido.setVersao(ManagerUtil.getAppVersion(ctx));
        pedido.setSolicitacao(s);
        return pedido;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds or the time is up. */
    public static boolean esperar(BooleanSupplier condicao, long millis) {
        // The deadline is on the wall clock, but each pass also moves the looper's simulated clock
        // by 100 ms while sleeping only 20 ms. A 10000 ms wait can therefore run delayed posts
        // well more than 10 s ahead.
        long fim = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condicao.getAsBoolean()) {
                return true;
            }
            try {
                // A short real pause gives threads outside the main looper time to deliver before
                // the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condicao.getAsBoolean();
    }

    /** Waits for the next screen that the app starts and brings it up as Android would. */
    public static Activity proximaTela(long millis) {
        final Intent[] proxima = new Intent[1];
        // The assignment inside the condition keeps the intent found. getNextStartedActivity
        // removes it from the queue, so each started screen is returned only once.
        esperar(() -> (proxima[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        // Null when nothing starts in time, or when the intent names no component.
        // AppStart.iniciar stops following screens on this null.
        if (proxima[0] == null || proxima[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> tela = Class.forName(proxima[0].getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through its creation lifecycle with the intent it was
            // started with.
            return Robolectric.buildActivity(tela, proxima[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen. */
    public static String textosVisiveis(View view) {
        StringBuilder sb = new StringBuilder();
        coletar(view, sb);
        // trim drops the newline after the last text.
        return sb.toString().trim();
    }

    private static void coletar(View view, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence texto = ((TextView) view).getText();
            // Empty texts are skipped, and each other text gets its own line, in depth-first order
            // of the view tree; buttons count too, being TextView subclasses.
            if (texto != null && texto.length() > 0) {
                sb.append(texto).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                coletar(grupo.getChildAt(i), sb);
            }
        }
    }
}
