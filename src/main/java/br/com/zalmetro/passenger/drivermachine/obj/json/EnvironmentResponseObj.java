/*
 * Parses a JSON list of environments, each with a name, a URL and a set of bandeiras that pair a
 * name with an app key. fromJson is the entry point and reduces every failure to a null result.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import com.google.gson.Gson;

public class EnvironmentResponseObj extends DefaultObj {

    /**
     * Returns null both for null input and for any Throwable raised while parsing, so callers
     * cannot tell malformed JSON from absent JSON and must null-check the result.
     */
    public static EnvironmentResponseObj fromJson(String json) {
        if (json == null) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(json, EnvironmentResponseObj.class);
        }
        catch (Throwable t) {}
        return null;
    }

    private EnvironmentResponseJson[] response;

    public EnvironmentResponseJson[] getResponse() {
        return response;
    }
    public void setResponse(EnvironmentResponseJson[] response) {
        this.response = response;
    }

    public static class EnvironmentResponseJson {

        private EnvironmentBandeira[] bandeiras;
        private String nome;
        private String url;

        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }

        public EnvironmentBandeira[] getBandeiras() {
            return bandeiras;
        }
        public void setBandeiras(EnvironmentBandeira[] bandeiras) {
            this.bandeiras = bandeiras;
        }

        public String getNome() {
            return nome;
        }
        public void setNome(String nome) {
            this.nome = nome;
        }

    }

    /**
     * The one-argument constructor makes appkey equal to nome; Gson can build this class without
     * running either constructor, so parsed entries take appkey only from the JSON.
     */
    public static class EnvironmentBandeira {

        private String nome;
        private String appkey;

        public EnvironmentBandeira(String nome) {
            this.nome = nome;
            this.appkey = nome;
        }

        public EnvironmentBandeira(String nome, String appkey) {
            this.nome = nome;
            this.appkey = appkey;
        }

        public String getNome() {
            return nome;
        }
        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getAppkey() {
            return appkey;
        }
        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }
    }
}
