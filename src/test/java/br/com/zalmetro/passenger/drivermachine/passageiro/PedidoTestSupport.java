package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;

/** A passenger of one's own at Copacabana Palace, the trip to Santos Dumont, and the app's dialogs. */
final class PedidoTestSupport {

    /** The confirmation screen of the last confirmarCorrida */
    static ConfirmarCorridaActivity confirmacao;

    /**
     * Static helpers only; never instantiated.
     */
    private PedidoTestSupport() {
    }

    /** Signs up a new passenger on the backend (one active ride per passenger there), logs in through the app
     * and loads the brand's configuration as the main screen does after the login. */
    static ClienteSetupObj novoPassageiro() {
        // The last eight digits of nanoTime make the email and phone differ between calls; e.g. n
        // = 12345678 gives "(021) 91234-5678".
        long n = System.nanoTime() % 100000000L;
        String email = "pedido" + n + "@mail.example";
        String cliente = "{\"nome\":\"Paula Pedido\",\"email\":\"" + email + "\",\"genero\":\"F\",\"senha\":\"senha123\",\"telefone\":\""
                + String.format("(021) 9%04d-%04d", n / 10000 % 10000, n % 10000) + "\"}";
        // The JSON travels as one form field, so it is URL-encoded.
        String resposta = post("passageiro/cadastro", "cliente=" + URLEncoder.encode(cliente, StandardCharsets.UTF_8)
                + "&termos_uso_id=5&politica_privacidade_id=3");
        // Any answer without "success":true stops the test with the server's text.
        if (!resposta.contains("\"success\":true")) {
            throw new IllegalStateException(resposta);
        }
        ClienteSetupObj logado = AppTestSupport.entrar(email, "senha123");
        // already asked once for a profile photo, so the main screen does not ask again
        logado.setPrimeiraVezSolicitandoFoto(RuntimeEnvironment.getApplication(), false);
        // configuracao reads the passenger just logged in, so it comes after entrar.
        configuracao();
        return logado;
    }

    /** Loads the brand's configuration for the logged-in passenger where the phone is, as the main screen does after the login. */
    static void configuracao() {
        // The array lets the callback set the result; null means no answer yet, so true and false
        // both end the wait, and neither is asserted.
        final Boolean[] carregou = new Boolean[1];
        RefreshDataUtil.refreshConfigData(RuntimeEnvironment.getApplication(), false, (id, sucesso) -> carregou[0] = sucesso);
        AppTestSupport.esperar(() -> carregou[0] != null, 10000);
    }

    /** The phone is at Copacabana Palace, with the location and notification permissions granted. */
    static void localizacao() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission prompt stops the screens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        // The same point as the origin in enderecos and lat_partida in cancelarComTaxa; change
        // them together.
        local.setLatitude(-22.9671);
        local.setLongitude(-43.1785);
        local.setAccuracy(10);
        local.setTime(System.currentTimeMillis());
        // Both timestamps are now, so the fix reads as current rather than stale.
        local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
    }

    /** Origin and destination as the address search leaves them for the request screens. */
    static void enderecos() {
        Application app = RuntimeEnvironment.getApplication();
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(app);
        // Cleared first so the saved request holds only this origin and one stop.
        nova.limpar(app);
        EnderecoObj origem = endereco("Avenida Atlântica", "1702", "Copacabana", -22.9671, -43.1785);
        origem.setTipoEnderecoOrigem();
        nova.setEnderecoOrigem(origem);
        EnderecoObj destino = endereco("Praça Senador Salgado Filho", null, "Centro", -22.9105, -43.1631);
        destino.setApelido("Aeroporto Santos Dumont");
        destino.setTipoEnderecoDestino();
        nova.addParada(destino);
        nova.salvar(app);
    }

    private static EnderecoObj endereco(String logradouro, String numero, String bairro, double lat, double lng) {
        EnderecoObj e = new EnderecoObj();
        e.setLogradouro(logradouro);
        e.setNumero(numero);
        e.setBairro(bairro);
        e.setCidade("Rio de Janeiro");
        e.setUf("RJ");
        e.setPais("Brasil");
        e.setLat(lat);
        e.setLng(lng);
        // Builds the full address from the fields set above, so it comes last.
        e.montarEnderecoCompleto();
        return e;
    }

    /** Opens ChamarTaxi on the saved addresses; answers once it is ready (its Avançar button is enabled). */
    static ActivityController<ChamarTaxiActivity> abrirChamarTaxi() {
        ActivityController<ChamarTaxiActivity> tela = Robolectric.buildActivity(ChamarTaxiActivity.class).setup();
        // Avançar is enabled once the screen is ready; up to 10 s.
        assertTrue(AppTestSupport.esperar(() -> tela.get().findViewById(R.id.layAvancar).isEnabled(), 10000));
        return tela;
    }

    /** Goes on to ConfirmarCorrida, confirms the estimate the server gave and hands its answer back to ChamarTaxi. */
    static String confirmarCorrida(ChamarTaxiActivity chamar) {
        chamar.findViewById(R.id.layAvancar).performClick();
        Intent intent = shadowOf(chamar).getNextStartedActivity();
        // Opens ConfirmarCorrida on the intent ChamarTaxi started, kept in confirmacao for later
        // checks.
        ConfirmarCorridaActivity confirmar = confirmacao = Robolectric.buildActivity(ConfirmarCorridaActivity.class, intent).setup().get();
        TextView valor = confirmar.findViewById(R.id.txtValorValue);
        // An empty value means the server's estimate has not arrived yet.
        assertTrue(AppTestSupport.esperar(() -> valor.getText().length() > 0, 10000));
        confirmar.findViewById(R.id.btnConfirmarCorrida).performClick();
        // Activities built apart do not pass results to each other, so the result is handed back
        // by hand.
        shadowOf(chamar).receiveResult(intent, shadowOf(confirmar).getResultCode(), shadowOf(confirmar).getResultIntent());
        return valor.getText().toString();
    }

    /** A ride of the passenger's that the driver accepted and reached, then cancelled with the fee: a pending charge. */
    static String cancelarComTaxa(ClienteSetupObj cliente) {
        String c = "cliente_id=" + cliente.getClienteID();
        String nova = post("solicitacao20/nova", "solicitacao=" + URLEncoder.encode("{\"cliente_id\":\"" + cliente.getClienteID()
                + "\",\"lat_partida\":-22.9671,\"lng_partida\":-43.1785,\"tipo_pagamento\":\"D\"}", StandardCharsets.UTF_8));
        // Takes the digits of response.id; with no match the whole answer is left as it was.
        String id = nova.replaceAll(".*\"response\":\\{\"id\":\"(\\d+)\".*", "$1");
        // Four calls bring the ride to driver-there, and only then does the cancellation carry the
        // fee.
        for (int i = 0; i < 4; i++) {
            post("solicitacao20", "id=" + id + "&" + c); // each look at the ride moves it on: accepted, then driver there
        }
        // visualizou_taxa_cancelamento and confirmou_mensagem_cancelamento are sent as 1, as for a
        // cancellation with the fee accepted.
        post("solicitacao/cancelamento", "id=" + id + "&" + c + "&motivo_cancelamento_id=1&visualizou_taxa_cancelamento=1&confirmou_mensagem_cancelamento=1");
        return id;
    }

    /** Cancels the ride the test made, if any, so that its driver is free for the tests that follow. */
    static void cancelarCorrida() {
        Application app = RuntimeEnvironment.getApplication();
        String id = SolicitacaoSetupObj.carregar(app).getSolicitacaoID();
        // No ride saved, nothing to cancel.
        if (id != null) {
            post("solicitacao/cancelamento", "id=" + id + "&cliente_id=" + ClienteSetupObj.carregar(app).getClienteID() + "&motivo_cancelamento_id=1");
        }
    }

    /** A call to the backend as the app makes it (form post under /api/); answers the JSON text. */
    static String post(String servico, String corpo) {
        try {
            // servico is appended to the backend URL as it is, e.g. "solicitacao/cancelamento".
            HttpURLConnection con = (HttpURLConnection) new URL(AppTestSupport.backend().getUrl() + servico).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // corpo must already be form-encoded; callers encode only the JSON values.
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an HTTP error status, which surfaces as
            // IllegalStateException.
            return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the row (the nearest clickable view) that shows the text, as a finger would. */
    static void clicar(Activity tela, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        tela.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        // The text must be on screen: with no match get(0) throws.
        View v = achados.get(0);
        // Climbs from the text to the row that owns the click.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The condition never holds, so this waits the whole 300 ms for the click's work.
        AppTestSupport.esperar(() -> false, 300);
    }

    /** The dialog on screen, or null. */
    static Dialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one counts.
        return d != null && d.isShowing() ? d : null;
    }

    /** The message of the app's dialog on screen (txm_dialog), or null. */
    static String mensagem() {
        Dialog d = dialogo();
        TextView txt = d == null ? null : d.findViewById(R.id.message);
        return txt == null ? null : txt.getText().toString();
    }

    /** Clicks OK on the app's dialog on screen and lets its delayed action run. */
    static void ok() {
        // Throws if no dialog is showing.
        dialogo().findViewById(R.id.btnOK).performClick();
        // 600 ms covers the action OK schedules after closing.
        AppTestSupport.esperar(() -> false, 600);
    }
}
