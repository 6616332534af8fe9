/*
 * Response holder for an array of UFJson entries, each with id, sigla and nome; neither class has
 * setters, so the values are only read here and response stays null until populated.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class UFObj extends DefaultObj {

    private UFJson[] response;

    public UFJson[] getResponse() {
        return response;
    }

    public class UFJson {
        private String id;
        private String sigla;
        private String nome;

        public String getId() {
            return id;
        }

        public String getSigla() {
            return sigla;
        }

        public String getNome() {
            return nome;
        }
    }
}
