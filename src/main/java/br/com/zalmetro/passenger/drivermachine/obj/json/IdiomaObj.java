/*
 * Response carrying an array of IdiomaJson entries, each an id and a name as strings, with getters
 * only.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class IdiomaObj extends DefaultObj {

    private IdiomaJson[] response;

    public IdiomaJson[] getResponse() {
        return response;
    }

    public class IdiomaJson {
        private String id;
        private String nome;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }
    }
}
