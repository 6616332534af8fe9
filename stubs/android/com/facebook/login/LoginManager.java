// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): signing in answers the registered callback with an access token made on the device.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Vale o ultimo callback registrado: o da tela que esta pedindo o login. */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Unlike the Facebook SDK, which opens a sign-in screen and reports back through the
     * CallbackManager, this makes a random token on the device and ignores the activity and the
     * permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        byte[] bytes = new byte[96];
        new SecureRandom().nextBytes(bytes);
        final AccessToken token = new AccessToken("EAA" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        AccessToken.setCurrentAccessToken(token);
        final LoginResult resultado = new LoginResult(token);
        final FacebookCallback<LoginResult> destino;
        synchronized (this) {
            destino = callback;
        }
        if (destino == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                destino.onSuccess(resultado);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
