package br.com.zalmetro.passenger.drivermachine.util;

public class IdentifierUtil {

    /**
     * Valida um CPF (somente números) pelos dois dígitos verificadores.
     */
    public static boolean validaCPF(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}")) {
            return false;
        }
        // Sequências de um só dígito passam no cálculo, mas não são CPFs válidos
        if (cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        return digitoVerificador(cpf, 9) == cpf.charAt(9) - '0'
                && digitoVerificador(cpf, 10) == cpf.charAt(10) - '0';
    }

    private static int digitoVerificador(String cpf, int quantidadeDigitos) {
        int soma = 0;
        for (int i = 0; i < quantidadeDigitos; i++) {
            soma += (cpf.charAt(i) - '0') * (quantidadeDigitos + 1 - i);
        }
        int resto = (soma * 10) % 11;
        return resto == 10 ? 0 : resto;
    }
}
