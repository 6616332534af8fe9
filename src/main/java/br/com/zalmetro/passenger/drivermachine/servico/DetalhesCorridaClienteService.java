/*
 * Fetches the current details of a passenger ride from the solicitacao20 endpoint and writes a
 * trace of each call to the ride log (LogCorrida). enviar logs the request id and keeps the
 * request object. prepareToSend builds the user, client and request id parameters and copies those
 * ids into c_id, u_id and s_id. prepareToReceive parses the reply, puts the saved ids back onto
 * it, tags its response with the index origin, and logs either the errors or a short status
 * summary.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesCorridaClienteService extends CoreCommJ {
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "id";
    private static final String URL_INDEX = "solicitacao20";

    // Campos temporários para o cache
    private String c_id, u_id, s_id;

    private DetalhesCorridaClienteObj objeto;

    public DetalhesCorridaClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_INDEX, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        Gson gson = new Gson();

        this.objeto = gson.fromJson(result, DetalhesCorridaClienteObj.class);
        this.objeto.setStaticResponse(this.objeto.getResponse());
        // Restores the ids that prepareToSend captured, since the parsed reply holds only what the
        // server's JSON contains. If no request was built on this instance, these ids are null.
        this.objeto.setCliente_id(this.c_id);
        this.objeto.setId(this.s_id);
        this.objeto.setUser_id(this.u_id);

        // A reply without a response body still gets its ids but no apiOrigem tag.
        if (this.objeto.getResponse() != null) {
            this.objeto.getResponse().setApiOrigem("index");
        }

        registrarRespostaNoLogCorrida();

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        addParam(params, USER_ID, this.objeto.getUser_id());
        addParam(params, CLIENTE_ID, this.objeto.getCliente_id());
        addParam(params, SOLICITACAO_ID, this.objeto.getId());
        // Cache
        this.c_id = this.objeto.getCliente_id();
        this.u_id = this.objeto.getUser_id();
        this.s_id = this.objeto.getId();

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj)
    {
        this.objeto = (DetalhesCorridaClienteObj) obj;
        LogCorrida.getInstance().registrarMensagem(ctx, "Acionando API solicitacao20 com solicitacao_id " + this.objeto.getId() + "...");
        return super.enviar();
    }

    /**
     * Builds one log line per reply. All error sources are joined with "; ": errorMessage first,
     * then each entry of erros, then each validation error as "field - message". For example,
     * errorMessage "Falha" plus a validation error on placa with message "invalida" gives "Falha;
     * placa - invalida; ". Any error text takes the place of the success summary.
     */
    private void registrarRespostaNoLogCorrida() {
        if (this.objeto == null) {
            return;
        }

        StringBuilder error = new StringBuilder();

        //Mensagens de erro
        if (!Util.ehVazio(this.objeto.getErrorMessage())) {
            error.append(this.objeto.getErrorMessage());
            error.append("; ");
        }

        if (!Util.ehVazio(this.objeto.getErros())) {
            for (String erro : this.objeto.getErros()) {
                error.append(erro);
                error.append("; ");
            }
        }

        if (!Util.ehVazio(this.objeto.getValidationErrors())) {
            for (ValidationErrors validacao : this.objeto.getValidationErrors()) {
                error.append(validacao.getField());
                error.append(" - ");
                error.append(validacao.getMessage());
                error.append("; ");
            }
        }

        if (!Util.ehVazio(error.toString())) {
            LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu erro da API solicitacao20: " + error);
        } else {
            // This branch is reached only when there is no error text. A missing status or driver
            // appears as the literal null in the summary, because StringBuilder.append prints null
            // references that way.
            DetalhesCorridaClienteObj.DetalhesCorridaJson response = this.objeto.getResponse();
            if (response != null) {
                StringBuilder sb = new StringBuilder("");
                sb.append(" Id: ");
                sb.append(response.getId());

                sb.append(" Status: ");
                sb.append(response.getStatusSolicitacao() != null ?
                        response.getStatusSolicitacao().getStatus() :
                        null);

                sb.append(" Taxista_id: ");
                sb.append(response.getTaxista() != null ?
                        response.getTaxista().getId() :
                        null);

                sb.append(" LatLng condutor: (");
                sb.append(response.getLat_taxi());
                sb.append(", ");
                sb.append(response.getLng_taxi());
                sb.append(")");

                LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu resposta da API solicitacao20: " + sb.toString());
            } else {
                LogCorrida.getInstance().registrarMensagem(ctx, "Resposta da API solicitacao20 nula");
            }
        }
    }
}
