/*
 * Saves a passenger address on the server and mirrors the outcome in the locally stored address
 * list. prepareToSend posts the user id and the address serialized as JSON text. prepareToReceive
 * takes the address from the sent request before the parsed reply replaces the field, then chooses
 * insert or update by whether that address already had an id. On success it writes the server's id
 * into the address and updates the local list.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarEnderecoService extends CoreCommJ {

    private static final String URL ="endereco";
    private static final String USER_ID ="user_id";
    private static final String ENDERECO ="endereco";

    private TratarEnderecoObj objeto;

    public TratarEnderecoService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // Supplies the text for the progress indicator enabled in the constructor, read from
        // string resources.
        return ctx.getResources().getString(R.string.salvandoEndereco);
    }

    @Override
    protected Serializable prepareToReceive(String s) {

        Gson gson = new Gson();

        TratarEnderecoObj novoAoObjeto = objeto;

        // Kept from the sent request because the parsed reply replaces objeto below. This local
        // address is the object that receives the server id and gets stored.
        TratarEnderecoObj.MeuEnderecoObj enderObj = novoAoObjeto.getEndereco();

        // An empty id marks an insertion: an address sent without an id is added to the list as
        // new, while one with an id updates an existing entry.
        boolean ehInsercao = Util.ehVazio(enderObj.getId());

        objeto = gson.fromJson(
                s, TratarEnderecoObj.class);

        // On failure nothing is written locally, so the saved list stays as it was.
        if (objeto.isSuccess()) {
            // Copies the server-assigned id onto the local address before the list update, so a
            // new entry is stored with its id.
            enderObj.setId(objeto.getResponse().getId());
            EnderecoUtil.atualizarListaEnderecos(ctx, enderObj, ehInsercao);
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, ENDERECO, gson.toJson(objeto.getEndereco()));
        return params;
    }

    @Override
    public boolean enviar(DefaultObj Objeto) {
        this.objeto = (TratarEnderecoObj)Objeto;
        return super.enviar();
    }

}
