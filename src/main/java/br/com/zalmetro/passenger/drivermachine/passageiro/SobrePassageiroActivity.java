/*
 * Shows a web page whose address comes from the stored client setup, inside a WebView that sends
 * the trimmed app key as an App-Key header on the first load. A WebViewClient shows a progress bar
 * while each page loads and routes links. Mailto links go to an email app, tel links to the
 * dialer, whatsapp links to any app that views that scheme, and all other links are reloaded in
 * the same WebView. When the configured address is empty, or is itself a mailto or tel link, the
 * screen closes instead of showing the page.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SobrePassageiroActivity extends BaseFragmentActivity {
    /**
     * Holds the App-Key header, which is passed only to the initial loadUrl. Links followed later
     * through shouldOverrideUrlLoading are loaded with no extra headers.
     */
    private Map<String, String> headerMap;
    private WebView wvSobre;
    private Button btnBackHeader;
    private AppCompatTextView txtHeader;
    private ProgressBar pbLoadingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            getIntent().getBooleanExtra("br.com.zalmetro.passenger.drivermachine", false);
        }      
        // The layout must be set before inicializarView, because its findViewById calls would
        // otherwise find no views.
        setContentView(R.layout.sobre_passageiro);
        inicializarView();
    }
    private void inicializarView() {
        this.txtHeader = (AppCompatTextView) findViewById(R.id.txtHeader);
        this.txtHeader.setText(R.string.faleConosco);
        this.headerMap = new HashMap<String, String>();

        // Trimmed so that leading or trailing whitespace is not sent as part of the header value.
        String appKey = Util.getAppKey(this).trim();
        headerMap.put("App-Key", appKey);

        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);

        pbLoadingUrl = (ProgressBar) findViewById(R.id.pbLoadingUrl);

        wvSobre = (WebView) findViewById(R.id.wvSobre);
        wvSobre.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every navigation, including the ones started by view.loadUrl in the
                // overrides below.
                pbLoadingUrl.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (pbLoadingUrl.getVisibility() == View.VISIBLE){
                    pbLoadingUrl.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pbLoadingUrl.getVisibility() == View.VISIBLE){
                    pbLoadingUrl.setVisibility(View.GONE);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SobrePassageiroActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("tel:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SobrePassageiroActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("whatsapp://")) {
                    // Unlike the mailto and tel branches, this one stops the current load before
                    // starting the external app.
                    view.stopLoading();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SobrePassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Ordinary links are reloaded in this same WebView without headerMap.
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (uri.toString().startsWith("mailto:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SobrePassageiroActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                } else if (uri.toString().startsWith("tel:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SobrePassageiroActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                } else if (uri.toString().startsWith("whatsapp://")) {
                    view.stopLoading();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SobrePassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.loadUrl(uri.toString());
                }
                return true;
            }
        });
        wvSobre.getSettings().setJavaScriptEnabled(true);
        wvSobre.getSettings().setBuiltInZoomControls(true);
        wvSobre.getSettings().setDisplayZoomControls(false);
        wvSobre.getSettings().setLoadWithOverviewMode(true);

        // An empty configured address leaves nothing to show, so the activity finishes right away.
        if (!Util.ehVazio(clienteSetupObj.getUrlSobre())) {
            Uri uri = Uri.parse(clienteSetupObj.getUrlSobre());

            // A configured address such as a mailto or tel link starts the matching external app,
            // or shows a toast if none exists. The screen then finishes, because there is no page
            // to display.
            if (uri.toString().startsWith("mailto:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SobrePassageiroActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                }
                finish();
            } else if (uri.toString().startsWith("tel:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SobrePassageiroActivity.this, R.string.aplicativo_nao_encontrado, Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                // Only this initial load carries the App-Key header.
                wvSobre.loadUrl(clienteSetupObj.getUrlSobre(), headerMap);
            }
        } else {
            finish();
        }

        // finish() above does not end this method, so the back button is still wired up even when
        // the screen is closing.
        this.btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        this.btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so the fade pair replaces the default exit transition.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }
}
