/*
 * Queues a file download with Android's DownloadManager, sending the same version parameters and
 * app headers as CoreCommJ requests. A subclass supplies the query parameters through
 * prepareToSend and the file name through getFileName. enviar() checks connectivity, builds the
 * query string, adds the headers and optionally the session token, and enqueues the request into
 * the public Downloads folder. The id it returns is kept in downloadId. The URL is fixed at
 * construction, from either CoreCommJ's shared base URL or a base URL the caller gives.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class DownloadService {
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";
    protected final Context ctx;
    private final String url;
    private final DownloadManager downloadManager;
    private boolean enviarSessionToken = true;

    private long downloadId;

    public DownloadService(Context ctx, String url) {
        // Keeps the application context rather than the context passed in.
        this.ctx = ctx.getApplicationContext();
        this.downloadManager = (DownloadManager) this.ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // CoreCommJ.URL is read at this moment; if it is still empty, url holds only the path.
        this.url = CoreCommJ.URL + url;
    }

    public DownloadService(Context ctx, String url, String contingencia) {
        this.ctx = ctx.getApplicationContext();
        this.downloadManager = (DownloadManager) this.ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        this.url = contingencia + url;
    }

    public void setEnviarSessionToken(boolean enviarSessionToken) {
        this.enviarSessionToken = enviarSessionToken;
    }

    public abstract String getFileName();

    protected abstract Map<String, Object> prepareToSend();

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public long getDownloadId() {
        return downloadId;
    }

    protected void addParam(Map<String, Object> params, String chave, Object valor) {
        if ((valor instanceof String) ? !Util.ehVazio((String) valor) : valor != null) {
            params.put(chave, valor);
        }
    }

    public boolean enviar() {
        // Returns false only when the device is offline; every other path ends with the request
        // enqueued and true.
        if (!ManagerUtil.isDeviceOnline(ctx)) return false;

        Map<String, Object> parametrosEntrada = prepareToSend();

        if (parametrosEntrada == null) {
            parametrosEntrada = new HashMap<>();
        }

        String appVersion = ManagerUtil.getAppVersion(ctx).replaceAll("\\.([a-zA-Z])+\\.", ".");

        // Unlike addParam, these are put even when empty.
        parametrosEntrada.put(VERSAO, appVersion);

        String SOVersion = ManagerUtil.getSOVersion();
        parametrosEntrada.put(VERSAO_SO, SOVersion);

        RequestParams requestParams = new RequestParams();
        for (String chave : parametrosEntrada.keySet()) {
            try {
                // A null value makes toString throw here; the catch ignores it, so that key is
                // left out of the query.
                byte[] utf8Bytes = parametrosEntrada.get(chave).toString().getBytes(StandardCharsets.UTF_8);
                String valor = new String(utf8Bytes);
                valor = URLEncoder.encode(valor, "UTF-8");
                requestParams.put(chave, valor);
            } catch (Exception ignore) {
            }
        }

        // The query string is RequestParams.toString applied to values that were already
        // URL-encoded above.
        String urlStr = url + "?" + requestParams;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlStr));
        request.addRequestHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
        request.addRequestHeader("App-Key", Util.getAppKey(ctx));
        request.addRequestHeader("App-Version", ManagerUtil.getAppVersion(ctx));
        request.addRequestHeader("App-Type", "P");
        request.addRequestHeader("App-Flags", "D");
        request.addRequestHeader("App-Sec", "S");

        if (enviarSessionToken) {
            request.addRequestHeader("X-Session-Token", ClienteSetupObj.carregar(ctx).getSessionToken());
        }

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // getFileName is called twice, for the destination and the title, so it should return the
        // same name both times.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName());
        request.setTitle(getFileName());

        // downloadId holds 0 until this line runs; after it, the id can be used with
        // getDownloadManager to query or remove the download.
        downloadId = downloadManager.enqueue(request);
        return true;
    }
}
