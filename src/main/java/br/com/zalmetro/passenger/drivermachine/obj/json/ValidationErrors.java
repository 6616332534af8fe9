package br.com.zalmetro.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Erro de validação de um campo, como vem no payload (validationErrors) das respostas
 */
public class ValidationErrors implements Serializable {

    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

    // DefaultObj.getErrorMessage() concatena os erros de validação como texto
    @Override
    public String toString() {
        return message;
    }
}
