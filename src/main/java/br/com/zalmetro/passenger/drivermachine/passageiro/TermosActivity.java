/*
 * Shows the terms-of-use page in a WebView with JavaScript enabled. The address is the base URL
 * from Util with the termos path appended, and the trimmed app key is sent as an App-Key header.
 * The back button closes the screen with a fade.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class TermosActivity extends BaseFragmentActivity {
    /**
     * Appended directly to Util.getURL with no separator added. For a base ending in "/api/", the
     * request goes to ".../api/termos".
     */
    private static final String URL_TERMOS_USO = "termos";
    private Map<String, String> headerMap;
    private WebView wvtermos;
    private Button btnBackHeader;
    private TextView txtHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            getIntent().getBooleanExtra("br.com.zalmetro.passenger.drivermachine", false);
        }      
        setContentView(R.layout.termos);
        inicializarView();
    }
    private void inicializarView() {
        this.headerMap = new HashMap<String, String>();
        headerMap.put("App-Key", Util.getAppKey(this).trim());
        wvtermos = findViewById(R.id.wvtermos);
        wvtermos.getSettings().setJavaScriptEnabled(true);
        // No WebViewClient is set here, so what happens when links inside the page are followed is
        // left to the WebView's default handling.
        wvtermos.loadUrl(Util.getURL(TermosActivity.this) + URL_TERMOS_USO, headerMap);
        this.txtHeader = (TextView) findViewById(R.id.txtHeader);
        this.txtHeader.setText(R.string.termos);
        this.btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        this.btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() to replace the default exit animation with the fade pair.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }

}
