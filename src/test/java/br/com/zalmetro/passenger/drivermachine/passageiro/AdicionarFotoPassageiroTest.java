/*
 * Tests for adding a profile photo from the gallery. The test draws a bitmap, with or without a
 * face-like shape, saves it as a PNG and hands it back as the gallery's result. It then checks
 * whether the screen accepts the picture, and the photo URL stored after the upload.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;

/**
 * NATIVE graphics mode makes Bitmap and Canvas really draw pixels, which the face check needs in
 * order to see the shapes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdicionarFotoPassageiroTest {

    @Before
    public void setUp() {
        // When the port is already taken, the tests of this class use the backend that is already
        // running.
        try {
            AppTestSupport.novaInstalacao();
        } catch (IllegalStateException portaOcupada) {
            // native graphics give this class its own sandbox: a backend started in an earlier sandbox already answers on the app's port
        }
    }

    /**
     * Runs once after all the tests of this class.
     */
    @AfterClass
    public static void liberarPorta() {
        try {
            AppTestSupport.backend().stop(); // frees the app's port for the sandboxes of the next classes
        } catch (IllegalStateException naoEraDesteSandbox) {
            // the backend belongs to another sandbox
        }
    }

    /** Opens the screen as Configuração does and picks a picture from the gallery */
    private Activity escolherDaGaleria(boolean comRosto) throws IOException {
        // The same extras Configuração would send: the logged-in flow, with errors shown on the
        // screen.
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AdicionarFotoPassageiroActivity.class);
        it.putExtra(AdicionarFotoPassageiroActivity.FLUXO_LOGADO, true);
        it.putExtra(AdicionarFotoPassageiroActivity.EXIBIR_ERRO_TELA, true);
        Activity tela = Robolectric.buildActivity(AdicionarFotoPassageiroActivity.class, it).setup().get();
        tela.findViewById(R.id.layAdicionarFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva2).performClick(); // selecionar da galeria
        // The gallery request is only recorded, not opened; its result is delivered by hand at
        // 369.
        ShadowActivity.IntentForResult galeria = shadowOf(tela).getNextStartedActivityForResult();

        // A 400×400 picture with a flat pale background. The face is an oval from x 110 to 290 and
        // y 80 to 320, centred at x 200. It has two dark eyes of radius 12 at y 170, 80 px apart
        // and symmetric about x 200.
        Bitmap foto = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.rgb(230, 230, 240));
        if (comRosto) {
            Paint pele = new Paint();
            pele.setColor(Color.rgb(200, 150, 120));
            new Canvas(foto).drawOval(110, 80, 290, 320, pele);
            pele.setColor(Color.rgb(40, 30, 30));
            new Canvas(foto).drawCircle(160, 170, 12, pele);
            new Canvas(foto).drawCircle(240, 170, 12, pele);
        }
        // PNG is lossless, so the quality of 100 has no effect; the pixels reach the app exactly
        // as drawn.
        File arquivo = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file URI comes back as the data of a RESULT_OK gallery result, just as a real picker
        // would return it.
        shadowOf(tela).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
        // The condition never holds, so this only gives the app 300 ms to load and check the
        // picture.
        AppTestSupport.esperar(() -> false, 300);
        return tela;
    }

    @Test
    public void aPhotoWithAFaceIsSavedAsTheProfilePhoto() throws IOException {
        ClienteSetupObj cliente = ContaTestSupport.novoPassageiro();
        Activity tela = escolherDaGaleria(true);
        // Accepted picture: the error panel is gone and Continuar is enabled.
        assertEquals(View.GONE, tela.findViewById(R.id.layErroImagem).getVisibility());
        assertTrue(tela.findViewById(R.id.btnContinuar).isEnabled());

        tela.findViewById(R.id.btnContinuar).performClick();
        // Continuar uploads the photo and closes the screen with RESULT_OK. The stored URL must
        // then point at this client's photo on the backend.
        assertTrue(AppTestSupport.esperar(tela::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        String url = ClienteSetupObj.carregar(tela).getUrlFotoPassageiro();
        // The URL is also the failure message, so a mismatch shows what was saved.
        assertTrue(url, url.contains("/api/foto?id=" + cliente.getClienteID()));
    }

    @Test
    public void aFlatPhotoWithoutAFaceIsRejected() throws IOException {
        ContaTestSupport.novoPassageiro();
        Activity tela = escolherDaGaleria(false);
        // Without a face, the error panel shows rostoNaoIdentificado, Continuar stays disabled and
        // the screen stays open.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layErroImagem).getVisibility());
        assertEquals(tela.getString(R.string.rostoNaoIdentificado), ((TextView) tela.findViewById(R.id.txtErroImagem)).getText().toString());
        assertFalse(tela.findViewById(R.id.btnContinuar).isEnabled());
        assertFalse(tela.isFinishing());
    }
}
