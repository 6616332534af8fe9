package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnvironmentResponseObj.EnvironmentBandeira;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import java.util.Locale;
import java.util.Properties;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Ambiente de backend (URL da API e chave do app) que substitui o de res/raw/url nas versões de teste,
 * escolhido pela troca de ambiente oculta das telas de login.
 */
public class EnvironmentUtil {

    /** Chave opcional de res/raw/url com o endereço da lista de ambientes; sem ela, {@code <url>ambientes}. */
    private static final String PROPRIEDADE_URL_AMBIENTES = "url.ambientes";
    private static final String URL_AMBIENTES = "ambientes";

    /** Prefixos de host dos backends que não são de produção. */
    private static final String[] PREFIXOS_NAO_PRODUCAO = {"dev", "desenv", "homolog", "hml", "qa", "teste", "test", "staging", "stage", "local"};

    private static final String PREF_URL = "EnvironmentUtil_url";
    private static final String PREF_APPKEY = "EnvironmentUtil_appkey";
    private static final String PREF_BANDEIRA = "EnvironmentUtil_bandeira";
    private static final String PREF_INPUT_IP = "EnvironmentUtil_input_ip";
    private static final String PREF_INPUT_APPKEY = "EnvironmentUtil_input_appkey";

    /**
     * A troca de ambiente só é oferecida quando o app foi gerado para um backend que não é de produção.
     */
    public static boolean permiteAlterarAmbiente(Context ctx) {
        return !isProd(Util.getPropertiesURL(ctx));
    }

    public static boolean isProd(String url) {
        if (Util.ehVazio(url) || url.startsWith("http://")) {
            return false;
        }
        String prefixo = getPrefixoUrl(url);
        for (String naoProducao : PREFIXOS_NAO_PRODUCAO) {
            if (prefixo.startsWith(naoProducao)) {
                return false;
            }
        }
        return !prefixo.isEmpty() && !Character.isDigit(prefixo.charAt(0));
    }

    public static boolean isTrial(String url) {
        return !Util.ehVazio(url) && getPrefixoUrl(url).contains("trial");
    }

    /** URL escolhida na troca de ambiente, ou null. */
    public static String getEnvironmentUrl(Context ctx) {
        return getPrefs(ctx).getString(PREF_URL, null);
    }

    /** Chave do app escolhida na troca de ambiente, ou null. */
    public static String getEnvironmentAppKey(Context ctx) {
        return getPrefs(ctx).getString(PREF_APPKEY, null);
    }

    /** Nome da bandeira escolhida na troca de ambiente, ou null. */
    public static String getEnvironmentBandeira(Context ctx) {
        return getPrefs(ctx).getString(PREF_BANDEIRA, null);
    }

    public static void setEnvironment(Context ctx, String url, EnvironmentBandeira bandeira) {
        // o ambiente atual reconhecido na lista não muda nada: os serviços já criados continuam com o endereço
        boolean mudou = !url.equals(Util.getURL(ctx)) || !bandeira.getAppkey().equals(Util.getAppKey(ctx));
        getPrefs(ctx).edit()
                .putString(PREF_URL, url)
                .putString(PREF_APPKEY, bandeira.getAppkey())
                .putString(PREF_BANDEIRA, bandeira.getNome())
                .apply();
        if (mudou) {
            Util.limparDadosAmbientes();
        }
    }

    /**
     * Identificação da bandeira contida na chave do app (entre o 2º caractere e o primeiro '-').
     */
    public static String getBandeiraPelaAppKey(Context ctx) {
        String appKey = Util.getAppKey(ctx);
        if (appKey == null || appKey.length() < 2) {
            return appKey;
        }
        int fim = appKey.indexOf("-");
        if (fim < 2) {
            fim = appKey.length();
        }
        return appKey.substring(2, fim);
    }

    /** Primeira parte do host do backend atual (ex.: "homolog" em https://homolog.dominio.com/api/). */
    public static String getBackendUrlPrefix(Context ctx) {
        return getPrefixoUrl(Util.getURL(ctx));
    }

    /** Host do backend atual. */
    public static String getBackendDomain(Context ctx) {
        return getHost(Util.getURL(ctx));
    }

    public static String getAppVersionFormated(Context ctx) {
        String versao = "v" + ManagerUtil.getAppVersion(ctx);
        String url = Util.getURL(ctx);
        if (!isProd(url)) {
            versao += " (" + getPrefixoUrl(url) + ")";
        }
        return versao;
    }

    public static String loadSavedInputIP(Context ctx) {
        return getPrefs(ctx).getString(PREF_INPUT_IP, "");
    }

    public static String loadSavedInputAppKey(Context ctx) {
        return getPrefs(ctx).getString(PREF_INPUT_APPKEY, "");
    }

    /**
     * Guarda o ambiente atual para preencher os campos da próxima troca manual.
     */
    public static void saveInputIpAndAppKey(Context ctx) {
        getPrefs(ctx).edit()
                .putString(PREF_INPUT_IP, getEnvironmentUrl(ctx))
                .putString(PREF_INPUT_APPKEY, getEnvironmentAppKey(ctx))
                .apply();
    }

    /**
     * Baixa a lista de ambientes e bandeiras; responde na thread principal com um EnvironmentResponseObj
     * (null e a mensagem de erro se falhar).
     */
    public static void loadEnvironmentsList(Context ctx, ICallback callback) {
        final Context appCtx = ctx.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            EnvironmentResponseObj resposta = null;
            String erro = null;
            try {
                Request request = new Request.Builder()
                        .url(getUrlListaAmbientes(appCtx))
                        .addHeader("App-Key", Util.getAppKey(appCtx))
                        .addHeader("App-Version", ManagerUtil.getAppVersion(appCtx))
                        .addHeader("App-Type", "P")
                        .build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    resposta = EnvironmentResponseObj.fromJson(response.body() != null ? response.body().string() : null);
                }
                if (resposta == null) {
                    erro = appCtx.getString(R.string.mensagem_erro_obter_ambientes);
                }
            } catch (Exception e) {
                erro = e.getLocalizedMessage();
                CrashUtil.logException(e);
            }
            final EnvironmentResponseObj resultado = resposta;
            final String mensagemErro = erro;
            handler.post(() -> callback.callback(mensagemErro, resultado));
        }).start();
    }

    private static String getUrlListaAmbientes(Context ctx) {
        Properties p = Util.getProperties(ctx, R.raw.url);
        if (p != null && p.containsKey(PROPRIEDADE_URL_AMBIENTES)) {
            return p.getProperty(PROPRIEDADE_URL_AMBIENTES);
        }
        return Util.getPropertiesURL(ctx) + URL_AMBIENTES;
    }

    private static String getHost(String url) {
        String host = Util.ehVazio(url) ? null : Uri.parse(url).getHost();
        return host != null ? host : (url != null ? url : "");
    }

    private static String getPrefixoUrl(String url) {
        String host = getHost(url).toLowerCase(Locale.ROOT);
        if (host.isEmpty() || Character.isDigit(host.charAt(0))) {
            return host; // endereço IP: usa o host inteiro
        }
        int ponto = host.indexOf('.');
        return ponto > 0 ? host.substring(0, ponto) : host;
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
