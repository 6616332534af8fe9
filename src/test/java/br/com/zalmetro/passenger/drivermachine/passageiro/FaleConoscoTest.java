/*
 * Checks two web screens after a reset and a new passenger from HistoricoTestSupport. The contact
 * page opened from AjudaActivity loads its configured address with an App-Key header. Its
 * WebViewClient sends tel: links to a dial intent and mailto: links to a send-to intent, and loads
 * other web addresses in the same WebView. The marketplace screen loads its page with the same
 * header, turns a market: link into the store's web page when no app can take it, and closes from
 * its home button.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;

@RunWith(RobolectricTestRunner.class)
public class FaleConoscoTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        HistoricoTestSupport.novoPassageiro();
    }

    @Test
    public void helpOpensContactUsOnTheConfiguredPageAndItsPhoneAndMailLinks() {
        AjudaActivity ajuda = Robolectric.buildActivity(AjudaActivity.class).setup().get();
        assertEquals(View.VISIBLE, ajuda.findViewById(R.id.clFaleConosco).getVisibility());
        ajuda.findViewById(R.id.clFaleConosco).performClick();
        // proximaTela waits up to 5000 ms for the next started screen; the cast fails if a
        // different activity opened.
        SobrePassageiroActivity sobre = (SobrePassageiroActivity) AppTestSupport.proximaTela(5000);

        WebView wvSobre = sobre.findViewById(R.id.wvSobre);
        ShadowWebView pagina = shadowOf(wvSobre);
        assertEquals("https://www.zalmetro.example/fale-conosco", pagina.getLastLoadedUrl());
        assertEquals("00zalmetro-passageiro", pagina.getLastAdditionalHttpHeaders().get("App-Key"));

        WebViewClient cliente = pagina.getWebViewClient();
        // Only the side effect is checked (the started intent or the loaded URL), not the method's
        // return value.
        cliente.shouldOverrideUrlLoading(wvSobre, "tel:02133334444");
        assertEquals(Intent.ACTION_DIAL, shadowOf(sobre).getNextStartedActivity().getAction());
        cliente.shouldOverrideUrlLoading(wvSobre, "mailto:contato@zalmetro.example");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(sobre).getNextStartedActivity().getAction());
        cliente.shouldOverrideUrlLoading(wvSobre, "https://www.zalmetro.example/faq");
        // A plain web link is loaded in the same WebView, as getLastLoadedUrl shows.
        assertEquals("https://www.zalmetro.example/faq", pagina.getLastLoadedUrl());
    }

    @Test
    public void theMarketplaceOpensItsPageAndSendsStoreLinksToTheWebStore() {
        MarketplaceActivity marketplace = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        WebView wvMarketplace = marketplace.findViewById(R.id.wvMarketplace);
        ShadowWebView pagina = shadowOf(wvMarketplace);
        assertEquals("https://www.zalmetro.example/promocoes", pagina.getLastLoadedUrl());
        assertEquals("00zalmetro-passageiro", pagina.getLastAdditionalHttpHeaders().get("App-Key"));

        // without the Play Store app, a market:// link opens the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pagina.getWebViewClient().shouldOverrideUrlLoading(wvMarketplace, "market://details?id=br.com.parceiro");
        // The web address keeps the id query from the market link.
        assertEquals("http://play.google.com/store/apps/details?id=br.com.parceiro", pagina.getLastLoadedUrl());

        marketplace.findViewById(R.id.clInicio).performClick();
        // The home button finishes the marketplace screen.
        assertTrue(marketplace.isFinishing());
    }
}
