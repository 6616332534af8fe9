/*
 * Holds the success flag, plain error messages and field validation errors of a network response,
 * and merges them into one display message. getErrorMessage uses the plain errors when there are
 * any and otherwise the validation errors, while getCampoPrimeiroErro exposes the field of the
 * first validation error.
 */
package br.com.zalmetro.passenger.drivermachine.obj;

import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Objeto padrão para conteinerizar o resultado de serviços de rede
 * Estas propriedades são padrão no payload de um json de sucesso ou erro
 */
public class DefaultObj implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 3951621082754628110L;

    private boolean success;
    private String[] errors;
    private ValidationErrors[] validationErrors;

    /**
     * Indica se o retorno foi de sucesso
     *
     * @return boolean
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String[] getErros() {
        return errors;
    }

    public void setErros(String[] erros) {
        this.errors = erros;
    }

    public ValidationErrors[] getValidationErrors() {
        return validationErrors;
    }

    /**
     * Returns null when the array is null or empty; otherwise only the first element's field is
     * read.
     */
    public String getCampoPrimeiroErro() {
        return validationErrors != null && validationErrors.length > 0 ? validationErrors[0].getField() : null;
    }

    public void setValidationErrors(ValidationErrors[] validationErrors) {
        this.validationErrors = validationErrors;
    }

    /**
     * Plain errors win: with errors {"A","B"} the result is "A\nB" and validation errors are
     * ignored. Null is returned when both arrays are null or empty.
     */
    public String getErrorMessage() {
        String mensagem = null;

        if (errors != null && errors.length > 0) {
            mensagem = "";
            for (int i = 0; i < errors.length; i++) {
                // A newline goes before each entry unless Util.ehVazio holds for the text built so
                // far.
                mensagem += (Util.ehVazio(mensagem) ? "" : "\n") + errors[i];
            }
            return mensagem;
        }

        if (validationErrors != null && validationErrors.length > 0) {
            mensagem = "";
            for (int i = 0; i < validationErrors.length; i++) {
                // Each validation error is appended through string concatenation, so its text
                // comes from that object's toString.
                mensagem += (Util.ehVazio(mensagem) ? "" : "\n") + validationErrors[i];
            }
            return mensagem;
        }

        return null;
    }
}
