/*
 * Shows a marketplace web page in a WebView, loading the address saved in the client setup with an
 * App-Key header, and closes itself when no address is set. While a page loads, a progress bar and
 * a loading label with cycling dots cover the hidden WebView. Page start posts the dot animation
 * on a main-thread handler, and page finish cancels it and reveals the page. Link requests are
 * sorted by scheme: store, mail, phone, WhatsApp and other non-HTTP links go to external apps,
 * touch-started links to other pages open in a Custom Tab, and the rest load in the WebView.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class MarketplaceActivity extends BaseFragmentActivity {
    private static final String URL_PLAY_STORE = "http://play.google.com/store/apps/";
    private TextView txtCarregando;
    private ProgressBar pbLoadingUrl;
    private WebView wvMarketplace;
    private Map<String, String> headerMap;
    /**
     * True while the dot animation loop runs; it is checked before posting updateTextRunnable so
     * page starts never queue a second loop, and it is cleared on page finish.
     */
    private boolean atualizandoCarregando;
    private String reticencias = ".";
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by any touch on the WebView; shouldOverrideUrlLoading uses it to choose Custom Tab
     * opening and to decide whether unknown-app toasts appear.
     */
    private boolean usuarioInteragiu = false;
    private ConstraintLayout clInicio;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketplace);
        inicializarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StyleUtil.configurarEstiloTabBar(false, this);
    }

    private void inicializarView() {
        pbLoadingUrl = findViewById(R.id.pbLoadingUrl);
        StyleUtil.configurarEstiloTabBar(false, this);

        txtCarregando = findViewById(R.id.txtCarregando);
        txtCarregando.setVisibility(View.VISIBLE);

        clInicio = findViewById(R.id.clInicio);
        clInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
        wvMarketplace = findViewById(R.id.wvMarketplace);
        // Kept invisible until onPageFinished, so the user sees the loading label instead of a
        // half-drawn page.
        wvMarketplace.setVisibility(View.INVISIBLE);
        wvMarketplace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usuarioInteragiu = true;
                // Returning false leaves the touch to the WebView, so scrolling and taps still
                // work and the listener only records the input.
                return false;
            }
        });
        wvMarketplace.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each page start, redirects included, hides the WebView again behind the progress
                // bar and starts the animation only if it is not already running.
                if (!atualizandoCarregando)
                    handler.post(updateTextRunnable);

                pbLoadingUrl.setVisibility(View.VISIBLE);
                txtCarregando.setVisibility(View.VISIBLE);
                wvMarketplace.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                atualizandoCarregando = false;
                handler.removeCallbacks(updateTextRunnable);

                // Visibility is swapped only while the progress bar shows, so repeated finish
                // callbacks for one load change nothing more.
                if (pbLoadingUrl.getVisibility() == View.VISIBLE) {
                    pbLoadingUrl.setVisibility(View.GONE);
                    txtCarregando.setVisibility(View.GONE);
                    wvMarketplace.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // If no app handles the market: link, the same product is opened as a Play Store
                // web page inside this WebView.
                if (uri.getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        Activity host = (Activity) view.getContext();
                        host.startActivity(intent);
                        return true;
                    } catch (android.content.ActivityNotFoundException e) {
                        Uri uri2 = Uri.parse(url);
                        view.loadUrl(URL_PLAY_STORE + uri2.getHost() + "?" + uri2.getQuery());
                        return false;
                    }
                } else if (url.startsWith("mailto:")) {
                    try {
                        // ACTION_SENDTO opens an email composer and ACTION_DIAL below opens the
                        // dialer without placing a call; true keeps these links out of the WebView
                        // even when only a toast could be shown.
                        startActivity(new Intent(Intent.ACTION_SENDTO,
                                Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MarketplaceActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MarketplaceActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("whatsapp://")) {
                    // Stops the current load before handing the link to WhatsApp; if the app is
                    // missing, a toast is shown and control falls through to the WebView load at
                    // the end.
                    view.stopLoading();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MarketplaceActivity.this, R.string.whatsapp_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                } else if (url.matches("^[a-zA-Z0-9]+:.*") && !url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        if (usuarioInteragiu)
                            Toast.makeText(MarketplaceActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (usuarioInteragiu && !view.getUrl().equals(url)) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(MarketplaceActivity.this, Uri.parse(url));
                    usuarioInteragiu = false;
                    return true;
                }

                view.loadUrl(url);
                return false;
            }
        });

        wvMarketplace.setWebChromeClient(new WebChromeClient());

        // JavaScript and DOM storage serve the page's scripts, and the wide viewport with overview
        // mode fits the page width to the screen.
        wvMarketplace.getSettings().setDomStorageEnabled(true);
        wvMarketplace.getSettings().setJavaScriptEnabled(true);
        wvMarketplace.getSettings().setBuiltInZoomControls(false);
        wvMarketplace.getSettings().setDisplayZoomControls(false);
        wvMarketplace.getSettings().setLoadWithOverviewMode(true);
        wvMarketplace.getSettings().setUseWideViewPort(true);

        headerMap = new HashMap<String, String>();
        // This header goes only with the first load below; the loadUrl calls in the client pass no
        // headers.
        headerMap.put("App-Key", Util.getAppKey(this).trim());

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);

        // With no custom panel or an empty marketplace URL there is nothing to show, so the
        // activity finishes at once.
        if (clienteSetupObj.getPainelPersonalizado() != null && !Util.ehVazio(clienteSetupObj.getPainelPersonalizado().getUrlMarketplace())){
            pbLoadingUrl.setVisibility(View.VISIBLE);

            String urlMarketplace = clienteSetupObj.getPainelPersonalizado().getUrlMarketplace();
            wvMarketplace.loadUrl(urlMarketplace, headerMap);

            if (!atualizandoCarregando)
                handler.post(updateTextRunnable);
        } else
            finish();
    }

    /**
     * Redraws the label by reposting itself on the handler until onPageFinished removes it.
     */
    private Runnable updateTextRunnable = new Runnable() {
        @Override
        public void run() {
            atualizandoCarregando = true;
            atualizarTextoCarregando();
            handler.postDelayed(this, 500); // tempo que cada . ficara na tela em mSegundos
        }
    };

    private void atualizarTextoCarregando() {
        // Cycles the suffix ".", "..", "...", then back to "."; any other length also resets it to
        // one dot.
        if (reticencias.length() == 1) {
            reticencias = "..";
        } else if (reticencias.length() == 2) {
            reticencias = "...";
        } else reticencias = ".";
        String carregandoText = getResources().getString(R.string.carregando) + reticencias;
        txtCarregando.setText(carregandoText);
    }
}
