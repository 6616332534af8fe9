/*
 * Checks the ride history against the backend. The first test opens a finished ride's details,
 * shows its receipt and downloads it. Under Robolectric the DownloadManager only records the
 * request, so baixar fetches the URL with the request's headers, writes the file where the request
 * points and marks it successful. A DOWNLOAD_COMPLETE broadcast then makes the screen share the
 * PDF. The second test cancels a ride once its record is C, paying a fee, then contests that
 * charge twice, expecting success first and a refusal second. proximoDialogo waits for a newer
 * dialog that holds a given view.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;

@RunWith(RobolectricTestRunner.class)
public class MinhasCorridasTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    @Test
    public void aFinishedRideIsListedAndOpensItsDetails() throws Exception {
        DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = HistoricoTestSupport.corridaFinalizada();
        String id = corrida.getId();

        MinhasCorridasActivity historico = Robolectric.buildActivity(MinhasCorridasActivity.class).setup().get();
        RecyclerView lista = historico.findViewById(R.id.recyclerViewHistorico);
        // Both the adapter count and the laid-out child count must be one before the row can be
        // clicked.
        assertTrue(AppTestSupport.esperar(() -> lista.getAdapter().getItemCount() == 1 && lista.getChildCount() == 1, 10000));
        assertTrue(AppTestSupport.textosVisiveis(lista).contains("Avenida Atlântica, 1702"));

        lista.getChildAt(0).performClick();
        MinhasCorridasDetalhesActivity detalhes = (MinhasCorridasDetalhesActivity) AppTestSupport.proximaTela(5000);
        TextView txtNome = detalhes.findViewById(R.id.txtNome);
        // The details load asynchronously; a non-empty name means they have arrived.
        assertTrue(AppTestSupport.esperar(() -> txtNome.getText().length() > 0, 10000));
        String tela = AppTestSupport.textosVisiveis(detalhes.getWindow().getDecorView());
        assertEquals(id, ((TextView) detalhes.findViewById(R.id.txtOS)).getText().toString());
        assertTrue(tela, tela.contains(corrida.getTaxista().getNome()) && tela.contains("Finalizada") && tela.contains("Praça Senador Salgado Filho"));

        // the receipt: shown, then downloaded by the DownloadManager and shared as a PDF
        detalhes.findViewById(R.id.txtVerRecibo).performClick();
        // Running the main looper lets the receipt view appear before the download control is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        detalhes.findViewById(R.id.clBaixarRecibo).performClick();
        DownloadManager dm = (DownloadManager) detalhes.getSystemService(Context.DOWNLOAD_SERVICE);
        // An unfiltered query returns every recorded download; the first row is taken as the
        // receipt request.
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest pedido = shadowOf(shadowOf(dm).getRequest(downloadId));
        // The request URL must name this ride's receipt export.
        assertTrue(pedido.getUri().toString().contains("solicitacao/exportarRecibo?solicitacao_id=" + id));

        // The file must be in place and the request marked successful before the completion
        // broadcast is sent.
        baixar(pedido);
        // The broadcast carries the same download id, so it refers to the receipt request found
        // above.
        detalhes.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // Idling the looper delivers the broadcast, after which the share activity must have been
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent compartilhar = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartilhar.getAction());
        assertEquals("application/pdf", compartilhar.getType());
        // The title is recibo_os, the ride id and .pdf; for example, an id of 123 gives
        // recibo_os123.pdf.
        assertEquals("recibo_os" + id + ".pdf", compartilhar.getStringExtra(Intent.EXTRA_TITLE));
        // The stream must be a content URI under the app's provider authority.
        assertTrue(compartilhar.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://br.com.zalmetro.passenger.drivermachine.provider/"));
    }

    /** Does the DownloadManager's part: fetches the request from the stand-in into its destination. */
    private static void baixar(ShadowDownloadManager.ShadowRequest pedido) throws Exception {
        // on Android the public Downloads folder lies inside external storage; Robolectric keeps the two apart
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The request's headers are copied onto the connection, so the server gets the same
        // request the app built.
        HttpURLConnection con = (HttpURLConnection) new URL(pedido.getUri().toString()).openConnection();
        for (Pair<String, String> cabecalho : pedido.getRequestHeaders()) {
            con.setRequestProperty(cabecalho.first, cabecalho.second);
        }
        byte[] pdf = con.getInputStream().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
        // %PDF signature.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        File destino = new File(pedido.getDestination().getPath());
        // The destination's parent folders are created first so that the write has a folder to go
        // into.
        destino.getParentFile().mkdirs();
        Files.write(destino.toPath(), pdf);
        // Marking the request successful sets the status the download is given when it is queried.
        pedido.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    @Test
    public void aChargedCancellationIsContestedOnce() {
        HistoricoTestSupport.novoPassageiro();
        String id = HistoricoTestSupport.pedirCorrida();
        // Polls until the ride record is C, the point after which cancelling costs a fee.
        DetalhesCorridaClienteObj chegou = HistoricoTestSupport.acompanhar(id,
                d -> d.getRegistroCorrida() != null && "C".equals(d.getRegistroCorrida().getRegistro()));
        // the main screen keeps the ride it polls, then opens its details
        SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication()).updateFromDetalhesCorrida(RuntimeEnvironment.getApplication(), chegou);
        DetalhesCorridaActivity corrida = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        View tela = corrida.getWindow().getDecorView();
        DetalhesCorridaClienteObj.Taxista taxista = chegou.getResponse().getTaxista();
        assertEquals(taxista.getNome(), ((TextView) tela.findViewById(R.id.txtNomeMotorista)).getText().toString());
        // The plate line joins the plate, model and colour name as "plate - model colour".
        assertEquals(taxista.getVeiculo().getPlaca() + " - " + taxista.getVeiculo().getModelo() + " " + taxista.getVeiculo().getNome_cor(),
                ((TextView) tela.findViewById(R.id.txtPlaca)).getText().toString());
        assertEquals(id, ((TextView) tela.findViewById(R.id.txtNumOsValue)).getText().toString());

        // cancelling after the driver arrived costs a fee and a confirmation
        tela.findViewById(R.id.btnCancelar).performClick();
        // The reasons dialog is recognised by its list; its text must show the fee, with either
        // decimal separator.
        Dialog motivos = proximoDialogo(null, R.id.list);
        assertTrue(AppTestSupport.textosVisiveis(motivos.getWindow().getDecorView()).matches("(?s).*R\\$ 7[.,]50.*"));
        ListView lista = motivos.findViewById(R.id.list);
        // Picks the first reason and presses OK; the next dialog with a message view is the fee
        // confirmation, whose OK cancels the ride and finishes the screen.
        lista.performItemClick(null, 0, 0);
        motivos.findViewById(R.id.btnOK).performClick();
        proximoDialogo(motivos, R.id.message).findViewById(R.id.btnOK).performClick();
        assertTrue(AppTestSupport.esperar(corrida::isFinishing, 10000));

        MinhasCorridasActivity historico = Robolectric.buildActivity(MinhasCorridasActivity.class).setup().get();
        RecyclerView linhas = historico.findViewById(R.id.recyclerViewHistorico);
        // The cancelled ride must be the only history row, showing the fee before the cancelled
        // label.
        assertTrue(AppTestSupport.esperar(() -> linhas.getChildCount() == 1, 10000));
        String linha = AppTestSupport.textosVisiveis(linhas.getChildAt(0));
        assertTrue(linha, linha.matches("(?s).*R\\$ 7[.,]50.*Corrida cancelada.*"));

        // the reason is required, then the charge is contested; a second contest finds nothing to contest
        for (String esperado : new String[]{historico.getString(R.string.contestar_acao_sucesso), "Não há cobrança a contestar nesta solicitação"}) {
            // Each pass opens the contest dialog from the row; the first pass expects the success
            // text, the second the server's refusal.
            linhas.getChildAt(0).performClick();
            Dialog contestar = ShadowDialog.getLatestDialog();
            Button ok = contestar.findViewById(R.id.btnOK);
            // OK stays disabled until a reason is typed.
            assertFalse(ok.isEnabled());
            ((EditText) contestar.findViewById(R.id.editText)).setText("O motorista não estava no local");
            assertTrue(ok.isEnabled());
            ok.performClick();
            // The result is the next dialog after the contest dialog that has a message view.
            assertEquals(esperado, ((TextView) proximoDialogo(contestar, R.id.message).findViewById(R.id.message)).getText().toString());
        }
    }

    /** The next dialog the app shows after the given one, known by one of its views (progress dialogs aside). */
    private static Dialog proximoDialogo(Dialog anterior, int view) {
        // Waits for the latest dialog to differ from the given one and to contain the view; a null
        // previous dialog accepts any. A progress dialog without the view does not end the wait,
        // which lasts until the wanted dialog is the latest one.
        assertTrue(AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != anterior
                && ShadowDialog.getLatestDialog().findViewById(view) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }
}
