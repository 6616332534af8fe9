package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/** A passenger of the test's own (signed up on the backend stand-in, logged in through the app) and the app's message dialog. */
public final class ContaTestSupport {

    public static final String SENHA = "senha-teste1";
    private static final Random RANDOM = new Random();

    private ContaTestSupport() {
    }

    public static String novoEmail() {
        return "passageiro." + System.nanoTime() + "@mail.example";
    }

    public static String novoTelefone() {
        return String.format("(031) 9%04d-%04d", RANDOM.nextInt(10000), RANDOM.nextInt(10000));
    }

    /** A CPF with valid check digits that nobody has yet */
    public static String novoCpf() {
        int[] d = new int[11];
        for (int i = 0; i < 9; i++) {
            d[i] = RANDOM.nextInt(10);
        }
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += d[i] * (n + 1 - i);
            }
            d[n] = soma * 10 % 11 % 10;
        }
        StringBuilder cpf = new StringBuilder();
        for (int x : d) {
            cpf.append(x);
        }
        return cpf.toString();
    }

    /** Signs up a passenger without CPF (and with the given gender, or none) and logs in as the login screen does */
    public static ClienteSetupObj novoPassageiro(String genero) {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        String email = novoEmail();
        String cliente = "{\"nome\":\"Ana Souza\",\"email\":\"" + email + "\",\"telefone\":\"" + novoTelefone() + "\",\"senha\":\"" + SENHA + "\""
                + (genero == null ? "" : ",\"genero\":\"" + genero + "\"") + "}";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(Util.getURL(ctx) + "passageiro/cadastro").openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(("cliente=" + URLEncoder.encode(cliente, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            String resposta = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!resposta.contains("\"success\":true")) {
                throw new IllegalStateException(resposta);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        AppTestSupport.entrar(email, SENHA);
        // the brand's configuration, as the splash loads it
        final boolean[] carregou = new boolean[1];
        RefreshDataUtil.refreshConfigData(ctx, false, (id, sucesso) -> carregou[0] = sucesso);
        if (!AppTestSupport.esperar(() -> carregou[0], 10000)) {
            throw new IllegalStateException("configuração não carregada");
        }
        return ClienteSetupObj.carregar(ctx);
    }

    public static ClienteSetupObj novoPassageiro() {
        return novoPassageiro("F");
    }

    /** The message of the app's dialog that is showing (Util.showMessage), or null */
    public static String mensagemDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo == null || !dialogo.isShowing() || dialogo.findViewById(R.id.message) == null) {
            return null;
        }
        return ((TextView) dialogo.findViewById(R.id.message)).getText().toString();
    }

    /** Waits for the app's dialog with this message and presses its OK */
    public static boolean confirmarDialogo(String mensagem, long millis) {
        if (!AppTestSupport.esperar(() -> mensagem.equals(mensagemDialogo()), millis)) {
            return false;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AppTestSupport.esperar(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000);
        return true;
    }
}
