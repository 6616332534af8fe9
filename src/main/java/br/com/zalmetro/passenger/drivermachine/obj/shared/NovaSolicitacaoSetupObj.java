/*
 * Keeps the ride request the passenger is building (stops, origin, note, pickup reference,
 * category, coupon, discount and cashback) in one shared in-memory instance and mirrors it to the
 * "SHARED_PREFS" preferences file. carregar creates that instance once and fills it from the file,
 * and every later call returns the same object. Setters only change memory, so callers must call
 * salvar for a change to reach the file. apagar and limparParadas save on their own, and so do
 * limpar and removerParada. apagar clears the fare-related fields, while limpar clears the stops
 * and the origin.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.HashMapJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;

public class NovaSolicitacaoSetupObj {

    /**
     * Shared instance, created by the first carregar call; later Context arguments are not used
     * for loading.
     */
    private static NovaSolicitacaoSetupObj instance = null;

    /**
     * Put in front of every key below so these entries do not clash with other objects stored in
     * the same preferences file.
     */
    private static String SP_PREFIX = "NovaSolicitacaoSetupObj_";

    /**
     * Ordered stops, with the last entry treated as the destination by getEnderecoDestino.
     */
    private LinkedList<EnderecoObj> listaParadas;

    private EnderecoObj enderecoOrigem;

    private String observacao;

    private String referenciaPartida;

    private CategoriaObj categoriaObj;

    private String codigo_cupom;

    private String cupom_desconto_id;

    private Float perc_desconto;

    private EstimativasCategoriasObj.Cashback cashback;

    private static final String LISTA_PARADAS = "listaParadasJson";
    private static final String ENDERECO_ORIGEM = "enderecoOrigemJson";
    private static final String OBSERVACAO = "observacao";
    private static final String REFERENCIA_PARTIDA = "referencia_partida";
    private static final String CATEGORIA = "categoria";
    private static final String CODIGO_CUPOM = "codigo_cupom";
    private static final String ID_CUPOM = "id_cupom";
    private static final String PERC_DESCONTO = "perc_desconto";
    private static final String CASHBACK = "cashback";

    private NovaSolicitacaoSetupObj() {
    }

    /**
     * The stop list and the origin are always written as Gson JSON, even when null (Gson writes a
     * null as the text null). Each other field is written when set and its key is removed when
     * null, so a null survives a reload as a missing key. commit writes synchronously.
     */
    public void salvar(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Gson gson = new Gson();

        // Salva usando gson
        String listaParadasJson = gson.toJson(listaParadas);
        editor.putString(SP_PREFIX+ LISTA_PARADAS, listaParadasJson);

        // Salva usando gson
        String enderecoOrigemJson = gson.toJson(enderecoOrigem);
        editor.putString(SP_PREFIX+ ENDERECO_ORIGEM, enderecoOrigemJson);

        if (observacao != null) {
            editor.putString(SP_PREFIX+ OBSERVACAO, observacao);
        } else {
            editor.remove(SP_PREFIX+ OBSERVACAO);
        }

        if (referenciaPartida != null) {
            editor.putString(SP_PREFIX+ REFERENCIA_PARTIDA, referenciaPartida);
        } else {
            editor.remove(SP_PREFIX+ REFERENCIA_PARTIDA);
        }

        if (this.categoriaObj != null) {
            String categoriaJson = gson.toJson(this.categoriaObj);
            editor.putString(SP_PREFIX+ CATEGORIA, categoriaJson);
        } else {
            editor.remove(SP_PREFIX+ CATEGORIA);
        }

        if (codigo_cupom != null) {
            editor.putString(SP_PREFIX+ CODIGO_CUPOM, codigo_cupom);
        } else {
            editor.remove(SP_PREFIX+ CODIGO_CUPOM);
        }

        if (cupom_desconto_id != null) {
            editor.putString(SP_PREFIX+ ID_CUPOM, cupom_desconto_id);
        } else {
            editor.remove(SP_PREFIX+ ID_CUPOM);
        }

        if (perc_desconto != null) {
            editor.putFloat(SP_PREFIX+ PERC_DESCONTO, perc_desconto);
        } else {
            editor.remove(SP_PREFIX+ PERC_DESCONTO);
        }

        if (cashback != null) {
            String cashbackJson = gson.toJson(this.cashback);
            editor.putString(SP_PREFIX+ CASHBACK, cashbackJson);
        } else {
            editor.remove(SP_PREFIX+ CASHBACK);
        }

        editor.commit();
    }

    /**
     * Lazy singleton: only the first call reads preferences, so a later call does not pick up
     * changes made to the file by other code.
     */
    public static NovaSolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new NovaSolicitacaoSetupObj();
            instance.carregarDasPreferences(context);
        }

        return instance;
    }

    /**
     * Overwrites the fields of this instance from preferences. Missing keys turn into defaults,
     * not errors.
     */
    public void carregarDasPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // The custom adapters apply to every Boolean and HashMap met while parsing. HashMap values
        // are read as CategoriaObj.EstimativaPagamentoObj arrays.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<CategoriaObj.EstimativaPagamentoObj[]>(CategoriaObj.EstimativaPagamentoObj[].class))
                .create();

        // Carrega usando gson
        String listaParadasJson = sp.getString(SP_PREFIX+ LISTA_PARADAS, "");
        if (!Util.ehVazio(listaParadasJson)) {
            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise lose, so the elements come back as EnderecoObj.
            listaParadas = gson.fromJson(listaParadasJson, new TypeToken<LinkedList<EnderecoObj>>() {
            }.getType());
        } else {
            // An empty list, never null, lets the stop methods work on a fresh install without
            // null checks.
            listaParadas = new LinkedList<>();
        }

        // Carrega usando gson
        String enderecoOrigemJson = sp.getString(SP_PREFIX+ ENDERECO_ORIGEM, "");
        if (!Util.ehVazio(enderecoOrigemJson)) {
            enderecoOrigem = gson.fromJson(enderecoOrigemJson, EnderecoObj.class);
        } else {
            // With no saved origin, the origin starts as a clone of
            // EnderecoObj.getInstanceOrigem() rather than that shared object itself.
            enderecoOrigem = EnderecoObj.getInstanceOrigem().clone();
        }

        observacao = sp.getString(SP_PREFIX+ OBSERVACAO, null);
        referenciaPartida = sp.getString(SP_PREFIX+ REFERENCIA_PARTIDA, null);
        String categoriaJson = sp.getString(SP_PREFIX+ CATEGORIA, null);
        // With no saved category, categoriaObj keeps whatever value it already held in memory; it
        // is not reset to null.
        if (!Util.ehVazio(categoriaJson)) {
            categoriaObj = gson.fromJson(categoriaJson, CategoriaObj.class);
        }
        codigo_cupom = sp.getString(SP_PREFIX+ CODIGO_CUPOM, null);
        cupom_desconto_id = sp.getString(SP_PREFIX+ ID_CUPOM, null);
        // The default 0.0f means a cleared discount reloads as 0.0, not null. For example, apagar
        // saves a null percentage (the key is removed), and the next load reads 0.0.
        perc_desconto = sp.getFloat(SP_PREFIX+ PERC_DESCONTO, 0.0f);
        // contains tells a missing key apart from a stored one, so cashback comes back null only
        // when nothing was saved.
        String cashbackJson = sp.contains(SP_PREFIX+ CASHBACK) ? sp.getString(SP_PREFIX+ CASHBACK, "") : null;
        if (cashbackJson != null) {
            cashback = gson.fromJson(cashbackJson, EstimativasCategoriasObj.Cashback.class);
        } else {
            cashback = null;
        }
    }

    /**
     * Clears only the fare and note fields. Stops and origin stay, and the result is saved at
     * once.
     */
    public void apagar(Context context) {
        observacao = null;
        referenciaPartida = null;
        categoriaObj = null;
        codigo_cupom = null;
        cupom_desconto_id = null;
        perc_desconto = null;
        cashback = null;
        salvar(context);
    }

    /**
     * Returns the destination, which is the last stop. With no stops it appends a blank
     * EnderecoObj and returns it, so callers edit an entry already in the list. The append is not
     * saved here.
     */
    public EnderecoObj getEnderecoDestino() {
        if (listaParadas.size() == 0) {
            EnderecoObj enderecoObj = new EnderecoObj();
            listaParadas.add(enderecoObj);
            return enderecoObj;
        } else {
            return listaParadas.getLast();
        }
    }

    public LinkedList<EnderecoObj> getListaParadas() {
        return listaParadas;
    }

    public void setListaParadas(LinkedList<EnderecoObj> listaParadas) {
        this.listaParadas = listaParadas;
    }

    /**
     * A null stop is ignored. Nothing is saved until salvar runs.
     */
    public void addParada(EnderecoObj parada) {
        if (parada == null) return;

        listaParadas.add(parada);
    }

    public void limparParadas(Context context) {
        listaParadas.clear();
        salvar(context);
    }

    /**
     * Linear search by internal id. Returns null when no stop matches.
     */
    public EnderecoObj getParada(Integer internal_id) {
        for (EnderecoObj enderecoObj : listaParadas) {
            if (enderecoObj.getInternal_id() == internal_id) {
                return enderecoObj;
            }
        }

        return null;
    }

    /**
     * When no stop matches, remove receives null and changes nothing unless the list holds a null
     * entry. The state is saved either way.
     */
    public void removerParada(Context context, int internal_id) {
        EnderecoObj enderecoObj = getParada(internal_id);
        listaParadas.remove(enderecoObj);

        salvar(context);
    }

    public EnderecoObj getEnderecoOrigem() {
        // Refills an origin cleared by limpar or reloaded as null with a fresh clone of the
        // default origin.
        if(enderecoOrigem == null) {
            setEnderecoOrigem(EnderecoObj.getInstanceOrigem().clone());
        }
        return enderecoOrigem;
    }

    public void setEnderecoOrigem(EnderecoObj enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        // Non-empty text is trimmed before it is stored. Null and empty values are kept as given.
        this.observacao = !Util.ehVazio(observacao) ? observacao.trim() : observacao;
    }

    public String getReferenciaPartida() {
        return referenciaPartida;
    }

    public void setReferenciaPartida(String referenciaPartida) {
        this.referenciaPartida = referenciaPartida;
    }

    public CategoriaObj getCategoriaObj() {
        return categoriaObj;
    }

    public void setCategoriaObj(CategoriaObj categoriaObj) {
        this.categoriaObj = categoriaObj;
    }

    public String getCodigo_cupom() {
        return codigo_cupom;
    }

    public void setCodigo_cupom(String codigo_cupom) {
        this.codigo_cupom = codigo_cupom;
    }

    public String getCupomDescontoId() {
        return cupom_desconto_id;
    }

    public void setCupomDescontoId(String cupom_desconto_id) {
        this.cupom_desconto_id = cupom_desconto_id;
    }

    public Float getPerc_desconto() {
        return perc_desconto;
    }

    public void setPercDesconto(Float perc_desconto) {
        this.perc_desconto = perc_desconto;
    }

    /**
     * Counterpart of apagar: empties the stops and drops the origin but leaves coupon, category
     * and note, then saves. The origin is written as JSON null and rebuilt by getEnderecoOrigem.
     */
    public void limpar(Context context) {
        if (listaParadas != null) {
            listaParadas.clear();
        } else {
            listaParadas = new LinkedList<>();
        }
        enderecoOrigem = null;
        salvar(context);
    }

    public EstimativasCategoriasObj.Cashback getCashback() {
        return cashback;
    }

    public void setCashback(EstimativasCategoriasObj.Cashback cashback) {
        this.cashback = cashback;
    }
}
