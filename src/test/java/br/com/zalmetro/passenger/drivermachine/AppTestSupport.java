package br.com.zalmetro.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Joins the app to its host here: the backend stand-in, the main looper and the screens it starts. */
public final class AppTestSupport {

    private static Backend backend;

    private AppTestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        }
        return backend;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds or the time is up. */
    public static boolean esperar(BooleanSupplier condicao, long millis) {
        long fim = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condicao.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condicao.getAsBoolean();
    }

    /** Waits for the next screen that the app starts and brings it up as Android would. */
    public static Activity proximaTela(long millis) {
        final Intent[] proxima = new Intent[1];
        esperar(() -> (proxima[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        if (proxima[0] == null || proxima[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> tela = Class.forName(proxima[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(tela, proxima[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen. */
    public static String textosVisiveis(View view) {
        StringBuilder sb = new StringBuilder();
        coletar(view, sb);
        return sb.toString().trim();
    }

    private static void coletar(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence texto = ((TextView) view).getText();
            if (texto != null && texto.length() > 0) {
                sb.append(texto).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                coletar(grupo.getChildAt(i), sb);
            }
        }
    }
}
