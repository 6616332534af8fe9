package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.CustomApplication;
import br.com.zalmetro.passenger.drivermachine.obj.json.IdiomaObj;
import br.com.zalmetro.passenger.drivermachine.servico.IdiomaService;

/**
 * Idiomas que o passageiro pode pedir que o motorista fale (lista do servidor, serviço "idioma").
 */
public class IdiomaUtil {

    private static IdiomaUtil instance;

    private IdiomaObj.IdiomaJson[] idiomas = new IdiomaObj.IdiomaJson[0];

    private IdiomaUtil() {
    }

    /**
     * Na primeira chamada pede a lista ao servidor; até a resposta chegar a lista fica vazia.
     */
    public static synchronized IdiomaUtil getInstance() {
        if (instance == null) {
            instance = new IdiomaUtil();
            instance.carregarIdiomas(CustomApplication.getInstance());
        }
        return instance;
    }

    private void carregarIdiomas(Context ctx) {
        IdiomaService service = new IdiomaService(ctx, (msg, resposta) -> {
            if (resposta instanceof IdiomaObj && ((IdiomaObj) resposta).isSuccess() && ((IdiomaObj) resposta).getResponse() != null) {
                idiomas = ((IdiomaObj) resposta).getResponse();
            }
        });
        // Contexto da aplicação: sem diálogo de progresso nem mensagem de erro
        service.setShowProgress(false);
        service.setShowError(false);
        service.enviar(new IdiomaObj());
    }

    public String[] getTextoIdiomas() {
        String[] textos = new String[idiomas.length];
        for (int i = 0; i < idiomas.length; i++) {
            textos[i] = idiomas[i].getNome();
        }
        return textos;
    }

    public String getIdFromIndex(int index) {
        return (index >= 0 && index < idiomas.length) ? idiomas[index].getId() : null;
    }
}
