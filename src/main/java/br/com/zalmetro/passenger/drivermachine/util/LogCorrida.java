/*
 * Keeps a text log of the current ride in the app's internal files directory. registrarMensagem
 * appends timestamped lines and trims the file when it grows too large. criarNovoLogCorrida may
 * send the previous ride's log, stores the new ride id in shared preferences, empties the file and
 * writes its first line. enviarLogSolicitacao reads the whole file and hands it to
 * LogCorridaService. Every public method is synchronized on the singleton, so within the process
 * writes, trims and reads do not interleave.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.json.LogCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.LogCorridaService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log da corrida atual, gravado num arquivo do app. É enviado ao servidor quando ele o pede por push (pid 220)
 * e, se a bandeira estiver configurada para isso, quando uma nova corrida começa.
 */
public class LogCorrida {

    private static final String ARQUIVO_LOG = "log_corrida.txt";
    /**
     * Holds the id of the ride whose log is in the file, so the next new ride knows which id to
     * send the old log under.
     */
    private static final String PREF_SOLICITACAO_ID = "LogCorrida_solicitacao_id";
    /** Acima deste tamanho só a metade mais recente do log é mantida. */
    private static final int TAMANHO_MAXIMO = 256 * 1024;

    private static LogCorrida instance;

    /**
     * Used only inside the synchronized registrarMensagem, so only one thread formats at a time.
     */
    private final SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LogCorrida() {
    }

    public static synchronized LogCorrida getInstance() {
        if (instance == null) {
            instance = new LogCorrida();
        }
        return instance;
    }

    public synchronized void registrarMensagem(Context ctx, String mensagem) {
        File arquivo = getArquivo(ctx);
        try {
            // The check compares the file length in bytes with 262144. The rewrite keeps the last
            // 131072 characters of the decoded text and then appends the new line.
            if (arquivo.length() > TAMANHO_MAXIMO) {
                String log = lerLog(ctx);
                gravar(arquivo, log.substring(Math.max(0, log.length() - TAMANHO_MAXIMO / 2)), false);
            }
            gravar(arquivo, formatoData.format(new Date()) + " - " + mensagem + "\n", true);
        } catch (IOException e) {
            Util.log("LogCorrida: " + e.getMessage());
        }
    }

    /**
     * Começa o log de uma nova corrida (a que acabou de ser salva no SolicitacaoSetupObj).
     */
    public synchronized void criarNovoLogCorrida(Context ctx) {
        // Sending happens before the file is emptied below. enviarLogSolicitacao reads the file
        // synchronously, so the previous ride's content is captured first.
        String solicitacaoAnterior = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE).getString(PREF_SOLICITACAO_ID, null);
        if (!Util.ehVazio(solicitacaoAnterior) && ClienteSetupObj.carregar(ctx).isEnviarLogsCorrida()) {
            enviarLogSolicitacao(ctx, solicitacaoAnterior, false);
        }

        String solicitacaoId = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();
        ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(PREF_SOLICITACAO_ID, solicitacaoId).apply();
        try {
            gravar(getArquivo(ctx), "", false);
        } catch (IOException e) {
            Util.log("LogCorrida: " + e.getMessage());
        }
        registrarMensagem(ctx, "Nova corrida: " + solicitacaoId);
    }

    /**
     * Envia o log gravado para o servidor.
     *
     * @param viaPush true quando o envio foi pedido pelo servidor por push
     */
    public synchronized void enviarLogSolicitacao(Context ctx, String solicitacaoId, boolean viaPush) {
        // If the file cannot be read, the exception text is sent in place of the log, so the
        // server still receives a record.
        LogCorridaObj obj = new LogCorridaObj();
        obj.setUserId(FcmConfigObj.carregar(ctx).getToken());
        obj.setClienteId(ClienteSetupObj.carregar(ctx).getClienteID());
        obj.setSolicitacaoId(solicitacaoId);
        try {
            obj.setLogCorrida(lerLog(ctx));
        } catch (IOException e) {
            obj.setErroObtencaoLog(e.toString());
        }
        new LogCorridaService(ctx, viaPush, null).enviar(obj);
    }

    private String lerLog(Context ctx) throws IOException {
        File arquivo = getArquivo(ctx);
        if (!arquivo.exists()) {
            return "";
        }
        ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
        try (InputStream entrada = new FileInputStream(arquivo)) {
            // Bytes are collected in 8 KB chunks and decoded once at the end, so multi-byte UTF-8
            // characters that span chunk boundaries decode correctly.
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                conteudo.write(buffer, 0, lidos);
            }
        }
        return new String(conteudo.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * acrescentar set to true appends, while false truncates and overwrites. The writer is closed
     * after every call.
     */
    private static void gravar(File arquivo, String texto, boolean acrescentar) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(arquivo, acrescentar), StandardCharsets.UTF_8)) {
            writer.write(texto);
        }
    }

    private static File getArquivo(Context ctx) {
        return new File(ctx.getFilesDir(), ARQUIVO_LOG);
    }
}
