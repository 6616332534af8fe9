/*
 * Gives the four login types one-letter codes and offers a test for each code.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum TipoLoginEnum {

    SENHA("S"),
    SMS("M"),
    CADASTRO("C"),
    FACEBOOK("F");

    private final String tipoLogin;

    TipoLoginEnum(String tipoLogin){
        this.tipoLogin = tipoLogin;
    }

    public String getData() {
        return tipoLogin;
    }

    /**
     * Each is* test puts the constant's code first, so a null tipoLogin gives false instead of
     * throwing.
     */
    public static boolean isSenha(String tipoLogin) {
        return SENHA.getData().equals(tipoLogin);
    }

    public static boolean isSms(String tipoLogin) {
        return SMS.getData().equals(tipoLogin);
    }

    public static boolean isCadastro(String tipoLogin) {
        return CADASTRO.getData().equals(tipoLogin);
    }

    public static boolean isFacebook(String tipoLogin) {
        return FACEBOOK.getData().equals(tipoLogin);
    }
}
