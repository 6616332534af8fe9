/*
 * Sends JSON requests with a new AsyncHttpClient per call and reports their lifecycle through
 * ICallback3. The constructor either uses the handler it is given or builds one that routes start,
 * finish, success and failure to the overridable doOn* methods, which forward to callback3 when it
 * is set. Each public doGet, doPost and doPut stores the timeout and then calls doVerbRequest.
 * doVerbRequest turns the header map into Header objects and dispatches on the verb.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class CoreCommRest {
    /**
     * Seconds, multiplied by 1000 for client.setTimeout; each public request method overwrites it.
     */
    protected int timeoutInSeconds;
    private Context ctx;
    private ICallback3 callback3;

    private static final String MIME_TYPE_JSON = "application/json";

    /**
     * Variável para uso interno da classe
     */
    protected AsyncHttpResponseHandler responseHandler = null;
    protected String objeto = null;

    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    public void setTimeoutInSeconds(final int timeoutInSeconds) {
        this.timeoutInSeconds = timeoutInSeconds;
    }

    public ICallback3 getCallback3() {
        return callback3;
    }

    public void setCallback3(ICallback3 callback3) {
        this.callback3 = callback3;
    }

    public CoreCommRest(Context context, AsyncHttpResponseHandler responseHandler, final ICallback3 callback3, final int timeoutInSeconds) {
        this.ctx = context;
        this.callback3 = callback3;
        this.timeoutInSeconds = timeoutInSeconds;

        // The built-in handler is used only when the caller passes no handler; a handler the
        // caller passes does not call the doOn* methods.
        if (responseHandler == null) {
            this.responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                    doOnStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    doOnFinish();
                }

                @Override
                public void onSuccess(int status, String content) {
                    super.onSuccess(status, content);
                    doOnSuccess(status, content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failure whose content equals "Method Not Allowed" is dropped: neither
                    // super.onFailure nor doOnFailure runs, so callback3 never hears of it.
                    if (content != null && content.equals("Method Not Allowed")) {
                        return;
                    }
                    super.onFailure(error, content);
                    // The status reaching callbacks from this path is always -1.
                    doOnFailure(-1, content, error);
                }
            };
        } else {
            this.responseHandler = responseHandler;
        }
    }

    protected void doOnStart() {
        if (callback3 != null) {
            callback3.httpStart();
        }
    }

    protected void doOnFinish() {
        if (callback3 != null) {
            callback3.httpFinish();
        }
    }

    protected void doOnSuccess(int status, String content) {
        if (callback3 != null) {
            callback3.httpSuccess(status, content);
        }
    }

    protected void doOnFailure(int status, String content, Throwable throwable) {
        if (callback3 != null) {
            // Calls getMessage on the throwable, so callers must pass a non-null throwable.
            callback3.httpFailure(status, content, throwable.getMessage());
        }
    }

    private enum CoreCommHttpMethod {
        GET, POST, PUT, DELETE;
    }

    /**
     * The array is sized to the map and filled in the map's iteration order.
     */
    private Header[] buildHeadersFromMap(Map<String, String> headersMap) {
        Header[] h = new Header[headersMap.size()];

        Set<Map.Entry<String, String>> entries = headersMap.entrySet();

        int i = 0;
        for (Map.Entry<String, String> m : entries) {
            h[i++] = new BasicHeader(m.getKey(), m.getValue());
        }

        return h;
    }

    private void doVerbRequest(CoreCommHttpMethod httpMethod, String url, String data, Map<String, String> headers) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeoutInSeconds * 1000);

        Header[] h = null;
        if (headers != null) {
            h = buildHeadersFromMap(headers);
        }

        try {
            // GET não tem corpo
            StringEntity entity = data != null ? new StringEntity(data) : null;

            switch (httpMethod) {
                case GET: {
                    // No request params are passed, so any query has to be already in url.
                    client.get(ctx, url, h, null, responseHandler);
                    break;
                }
                case PUT: {
                    client.put(ctx, url, h, entity, MIME_TYPE_JSON, responseHandler);
                    break;
                }
                case POST: {
                    client.post(ctx, url, h, entity, MIME_TYPE_JSON, responseHandler);
                    break;
                }
                case DELETE: {
                    client.delete(ctx, url, h, responseHandler);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception is only logged under the tag COMM, and no callback is called.
            Log.e("COMM", e.getMessage());
        }
    }

    public void doGet(String url, Map<String, String> headers, int timeout) {
        setTimeoutInSeconds(timeout);

        doVerbRequest(CoreCommHttpMethod.GET, url, null, headers);
    }

    public void doPost(String url, String payload, Map<String, String> headers, int timeout) {
        setTimeoutInSeconds(timeout);

        doVerbRequest(CoreCommHttpMethod.POST, url, payload, headers);
    }

    public void doPut(String url, String payload, Map<String, String> headers, int timeout) {
        setTimeoutInSeconds(timeout);

        doVerbRequest(CoreCommHttpMethod.PUT, url, payload, headers);
    }
}
