package br.com.zalmetro.passenger.drivermachine.obj.json;

/**
 * Corpo de erro de uma resposta HTTP recusada ({"error": {"code": 401, ...}})
 */
public class ErrorUnauthorized {

    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
