/*
 * Device and UI helpers used across the app: package version and device name, connectivity and
 * foreground checks, FCM token refresh, runtime permissions, the soft keyboard, enabled-state
 * styling, status bar color, the user map marker, sounds and vibration. The only shared state is
 * somHorn, a single horn MediaPlayer that is created lazily and reused. The chat sound instead
 * creates a new player on each play and releases it when playback completes.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

public class ManagerUtil {

    // 15: request code tratado em AdicionarFotoPassageiroActivity.onRequestPermissionsResult
    public static final int PERMISSION_REQUEST_CAMERA = 15;
    /**
     * Request code used when asking for notification permission; the result comes back through the
     * activity's onRequestPermissionsResult with this value.
     */
    public static final int PERMISSION_REQUEST_NOTIFICATION = 1608;

    /**
     * Opacity applied by setButtonEnabled so a disabled button looks faded.
     */
    private static final float ALPHA_DESABILITADO = 0.5f;

    /**
     * Created with the application context and kept for the process lifetime, so it holds no
     * reference to an activity.
     */
    private static MediaPlayer somHorn;

    public static String getAppVersion(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // Returns an empty string, not null, when the package info or its version name is missing.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // Returns 0 when the package info cannot be read. refreshPushToken stores this value next
        // to the token.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    public static String getSOVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the manufacturer. Example: manufacturer "acme" with model "Acme X1" gives
     * "Acme X1", while model "X1" gives "Acme X1" as well. The comparison ignores case.
     */
    public static String getDeviceName() {
        String fabricante = Build.MANUFACTURER;
        String modelo = Build.MODEL;
        if (modelo.toLowerCase(Locale.ROOT).startsWith(fabricante.toLowerCase(Locale.ROOT))) {
            return capitalize(modelo);
        }
        return capitalize(fabricante) + " " + modelo;
    }

    /**
     * Primeira letra maiúscula, o resto como está.
     */
    public static String capitalize(String texto) {
        if (texto == null || texto.isEmpty()) {
            return texto;
        }
        // Only the first character changes case; null and empty input come back unchanged.
        return texto.substring(0, 1).toUpperCase() + texto.substring(1);
    }

    /**
     * FLAG_IMMUTABLE onde existe (API 23+), exigido nas PendingIntents a partir do Android 12.
     */
    public static int getSafeImmutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Online means there is an active network marked as connected. This does not check that a
        // server is actually reachable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isApplicationInForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processos = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (processos == null) {
            return false;
        }
        // Only the process whose name equals the package name counts, at foreground importance. A
        // missing service or a null process list gives false.
        for (ActivityManager.RunningAppProcessInfo processo : processos) {
            if (processo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && ctx.getPackageName().equals(processo.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Obtém o token do FCM e o grava com a versão atual do app; avisa quem aguarda um novo token.
     */
    public static void refreshPushToken(Context ctx) {
        // The application context is captured so the asynchronous listener keeps no activity
        // alive. Only a success listener is attached, so a failed fetch leaves the stored
        // configuration unchanged.
        final Context appCtx = ctx.getApplicationContext();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            if (Util.ehVazio(token)) {
                CrashUtil.logException(new Exception("Erro ao se registrar para notificações push."));
                return;
            }
            // The token and the current version code are saved before MessageController is
            // notified of the new token.
            FcmConfigObj fcmConfig = FcmConfigObj.carregar(appCtx);
            fcmConfig.setToken(token);
            fcmConfig.setVersion(getAppVersionCode(appCtx));
            fcmConfig.salvar(appCtx);

            MessageController.getInstance(appCtx).instanceIdFromFCMArrived(new TxmFirebaseMessagingService.FcmToken(token));
        });
    }

    /**
     * No Android 13+ pede a permissão de notificações se ainda não foi concedida.
     */
    public static void verificarPermissaoNotificacao(Activity activity, boolean solicitar) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. With solicitar set to false
        // the method does nothing on any version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (solicitar && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_NOTIFICATION);
        }
    }

    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
    }

    /**
     * Abre a tela de detalhes do app nas configurações do sistema (para o usuário conceder permissões).
     */
    public static void abrirDetalhesApp(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" Uri so the settings screen opens on this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void abrirAvaliacaoLoja(Activity activity) {
        Util.callPlayStoreUpdate(activity);
    }

    public static void showSoftKeyboard(Context ctx, EditText editText) {
        if (editText == null) {
            return;
        }
        // Focus is requested first because the keyboard is shown for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Context ctx) {
        // Only an Activity has a window to take a token from; other contexts are ignored. With
        // nothing focused, the decor view's token is used.
        if (!(ctx instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) ctx;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setButtonEnabled(Button button, boolean habilitado) {
        button.setEnabled(habilitado);
        // Changes both interaction and appearance, so callers do not need to set the alpha
        // themselves.
        button.setAlpha(habilitado ? 1f : ALPHA_DESABILITADO);
    }

    public static void setEditTextEnabled(EditText editText, boolean habilitado) {
        editText.setEnabled(habilitado);
        // Focus is removed along with enabled, so a disabled field cannot take focus by touch.
        // Passing true restores both.
        editText.setFocusable(habilitado);
        editText.setFocusableInTouchMode(habilitado);
    }

    /**
     * Barra de status na cor do tema do app.
     */
    public static void setStatusBarColorida(Activity activity) {
        // Example: pure yellow has a contrast of about 1.07 against white, below 1.75, so the
        // icons are dark. Black has a contrast of 21, so the icons stay white.
        int cor = StyleUtil.getThemeColorPrimary(activity);
        // Ícones escuros quando a cor do tema é clara demais para ícones brancos (mesmo critério dos botões)
        setStatusBarCor(activity, cor, ColorUtils.calculateContrast(Color.WHITE, cor) < 1.75);
    }

    /**
     * Barra de status vermelha (sem conexão).
     */
    public static void setStatusBarVermelha(Activity activity) {
        setStatusBarCor(activity, ContextCompat.getColor(activity, R.color.vermelho_theme_color_primary), false);
    }

    /**
     * Barra de status transparente sobre o fundo da tela.
     *
     * @param iconesClaros ícones brancos (fundo escuro) ou escuros (fundo claro)
     */
    public static void setStatusBarTransparente(Activity activity, boolean iconesClaros) {
        // Light icons suit a dark background, so the flag is inverted into the dark-icons
        // parameter.
        setStatusBarCor(activity, Color.TRANSPARENT, !iconesClaros);
    }

    private static void setStatusBarCor(Activity activity, int cor, boolean iconesEscuros) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and the draws-background flag added so that
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(cor);
        View decorView = window.getDecorView();
        // Read, modify, write: only the light-status-bar bit changes, and the other system UI
        // flags are preserved.
        int flags = decorView.getSystemUiVisibility();
        if (iconesEscuros) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Ícone do marcador da posição do passageiro no mapa.
     */
    public static BitmapDescriptor getUserPinMarkerIcon(Context ctx) {
        // The drawable Util.generateMarker builds from the marker layout is cast and its bitmap is
        // wrapped as a map icon.
        BitmapDrawable drawable = (BitmapDrawable) Util.generateMarker(ctx, R.layout.item_marcador_local_atual);
        return BitmapDescriptorFactory.fromBitmap(drawable.getBitmap());
    }

    /**
     * Som de nova mensagem do chat.
     */
    public static void playBlimblom(Context ctx) {
        // A fresh player for each notification, released by tocar when playback ends. A failed
        // create returns null, which tocar ignores.
        tocar(MediaPlayer.create(ctx, R.raw.notification), true);
    }

    /**
     * Deixa o som da buzina carregado para tocar sem atraso quando o status da corrida mudar.
     */
    public static synchronized void prepararSomHorn(Context ctx) {
        // Synchronized so concurrent callers create only one player.
        if (somHorn == null) {
            somHorn = MediaPlayer.create(ctx.getApplicationContext(), R.raw.zalmetro_buzina);
        }
    }

    public static synchronized void playHorn(Context ctx) {
        prepararSomHorn(ctx);
        if (somHorn != null) {
            // Rewinds so each horn plays from the start. The player is never released because it
            // is reused.
            somHorn.seekTo(0);
        }
        tocar(somHorn, false);
    }

    private static void tocar(MediaPlayer player, boolean liberarAoTerminar) {
        // A null player, meaning creation failed, makes playback a silent no-op.
        if (player == null) {
            return;
        }
        if (liberarAoTerminar) {
            player.setOnCompletionListener(MediaPlayer::release);
        }
        player.start();
    }

    /**
     * Vibra {@code vezes} vezes por {@code duracaoMs}, com {@code intervaloMs} entre elas.
     */
    public static void vibrate(Context ctx, int duracaoMs, int vezes, int intervaloMs) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator() || vezes <= 0) {
            return;
        }
        // The pattern alternates pauses and pulses, starting with a zero pause. Example: 3 times,
        // 500 ms each, 200 ms apart gives [0, 500, 200, 500, 200, 500]. A repeat index of -1 plays
        // it once.
        long[] padrao = new long[vezes * 2];
        for (int i = 0; i < vezes; i++) {
            padrao[i * 2] = i == 0 ? 0 : intervaloMs;
            padrao[i * 2 + 1] = duracaoMs;
        }
        // VibrationEffect exists from API 26; older devices use the long-array overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(padrao, -1));
        } else {
            vibrator.vibrate(padrao, -1);
        }
    }
}
