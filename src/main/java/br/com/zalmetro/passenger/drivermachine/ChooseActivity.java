/*
 * Entry routing activity that opens the screenshot activity when the intent asks for it, warns and
 * closes when the device is offline, or otherwise refreshes the push token if needed and hands
 * over to the splash screen. Every branch finishes this activity, so it does not stay on the back
 * stack.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.screengrab.ScreengrabActivity;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class ChooseActivity extends BaseFragmentActivity {
    public static final String INTENT_ABRIR_SCREENGRAB = "INTENT_ABRIR_SCREENGRAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose);

        if (getIntent().getBooleanExtra(INTENT_ABRIR_SCREENGRAB, false)) {
            startActivity(new Intent(this, ScreengrabActivity.class));
            finish();
            // The return skips the connectivity check and the splash launch.
            return;
        }

        if (!ManagerUtil.isDeviceOnline(this)) {
            // In the offline case, the activity closes only after the user dismisses the warning.
            Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {
                @Override
                public void callback(String statusCode, Serializable response) {
                    finish();
                }
            });
        } else {
            int versaoAtualizada = FcmConfigObj.carregar(this).getVersion();
            int versaoApp = ManagerUtil.getAppVersionCode(this);
            // Only a positive stored version that differs from the installed version code triggers
            // a refresh, for example 1049 stored against 1050 installed; a stored value of 0 or
            // below never does.
            if (versaoAtualizada > 0 && versaoAtualizada != versaoApp) {
                ManagerUtil.refreshPushToken(this);
            }

            Intent it = new Intent(this, SplashActivity.class);
            startActivity(it);
            finish();
        }
    }

    private void inicializarView() {
        TextView txtNomeCentral = (TextView) findViewById(R.id.txtNavBarNomeCentral);
        txtNomeCentral.setText(R.string.app_name);
        findViewById(R.id.layHeaderBtnDireito).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.imgHeaderMenu)).setVisibility(View.GONE);
    }
}
