/*
 * Keeps static, process-wide caches of states (UFs), their cities and CEP ranges, and works on the
 * user's saved addresses. setListaUFs loads the CEP-range resource at once and fills listaUFs
 * later from an asynchronous UFService reply. setCidadesFromUF, getIdFromUF, getStringArrayUFs and
 * getUFFromAdministrativeArea all read that map, so they only give results once the reply has
 * arrived. Saved addresses are read and replaced as whole arrays through
 * ListaEnderecosObj.getStaticResponse and setStaticResponse; the favorite and delete calls talk to
 * the server, while atualizarListaEnderecos and excluirListaEnderecos update that array locally
 * without a reload.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.json.CidadeObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.UFObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.CidadeService;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.ListarEnderecosService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.UFService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnderecoUtil {

    /**
     * Keyed by the state abbreviation (sigla) from the server reply; empty until the first
     * successful UFService reply, and every lookup below treats empty as "not loaded yet".
     */
    private static HashMap<String, UFObj.UFJson> listaUFs = new HashMap<>();
    /**
     * Lazily filled per abbreviation by setCidadesFromUF; a key is present only after a successful
     * city request for that state.
     */
    private static HashMap<String, CidadeObj.CidadeJson[]> listaCidadesPorUF = new HashMap<>();
    /**
     * Each entry is read by getUFByCEP as "start/end/abbreviation" split on '/'; stays an empty
     * array until setListaUFs runs with a non-null context.
     */
    private static String[] ufs_ceps = new String[]{};

    public static void setListaUFs(final Context context) {
        // Only the first call that finds the map empty sends a request; if an earlier reply failed
        // or has not arrived yet, a later call sends another request.
        if (listaUFs.size() > 0) return;
        if (context == null) return;

        // The CEP ranges load synchronously here, before the request, so getUFByCEP works even if
        // the UF request fails.
        ufs_ceps = context.getResources().getStringArray(R.array.ufs_cep);
        final UFService ufService = new UFService(context, new ICallback() {
            @Override
            public void callback(String message, Serializable obj) {
                if (obj != null) {
                    UFObj resposta = (UFObj) obj;
                    if (resposta.isSuccess()) {
                        // Clearing before refilling keeps the map from mixing entries of two
                        // replies that both arrive while the map is empty.
                        listaUFs.clear();
                        for (UFObj.UFJson uf : resposta.getResponse()) {
                            listaUFs.put(uf.getSigla(), uf);
                        }
                    }
                }
            }
        });

        UFObj ufObj = new UFObj();
        ufService.setShowProgress(false);
        ufService.setShowError(false);
        ufService.enviar(ufObj);
    }

    public static CidadeObj.CidadeJson[] getCidadesFromUF(String uf) {
        return listaCidadesPorUF.get(uf);
    }

    /**
     * Returns the running service only when a request is really sent; every other path returns
     * null, so a null return does not mean failure.
     */
    public static CidadeService setCidadesFromUF(final Context context, final String uf, final ICallback callback) {
        if (context == null) return null;
        if (Util.ehVazio(uf)) return null;
        // The city request needs the state's server id, so without a loaded state map, or for an
        // unknown abbreviation, nothing is sent and the callback is not called.
        if (listaUFs.size() == 0) return null;
        if (!listaUFs.containsKey(uf)) return null;
        if (listaCidadesPorUF.containsKey(uf)) {
            // A cached state calls the callback synchronously, before this method returns, so
            // callers must be ready to handle it during the call.
            if (callback != null) callback.callback(null, null);
            return null;
        }

        CidadeService cidadeService = new CidadeService(context, new ICallback() {
            @Override
            public void callback(String message, Serializable obj) {
                if (obj != null) {
                    CidadeObj cidadeObj = (CidadeObj) obj;
                    if (cidadeObj.isSuccess()) {
                        listaCidadesPorUF.put(uf, cidadeObj.getResponse());
                    }
                    // The caller is notified whether or not the reply was successful, but only
                    // when a reply object came back; then it should read the result through
                    // getCidadesFromUF, because the callback itself carries no data.
                    if (callback != null) callback.callback(null, null);
                }
            }
        });
        cidadeService.setShowProgress(false);
        cidadeService.setShowError(false);

        CidadeObj request = new CidadeObj();
        request.setUf_id(listaUFs.get(uf).getId());

        cidadeService.enviar(request);

        return cidadeService;
    }

    public static String getIdFromUF(String uf) {
        if (listaUFs.size() == 0) return null;
        if (Util.ehVazio(uf)) return null;
        if (listaUFs.get(uf) == null) return null;
        return listaUFs.get(uf).getId();
    }

    /**
     * Builds "abbreviation - name" strings; because the abbreviation leads, the alphabetical sort
     * orders by abbreviation, e.g. "AC - ..." comes before "BA - ...".
     */
    public static String[] getStringArrayUFs() {
        if (listaUFs.size() == 0) return new String[]{};

        int i = 0;
        String[] retornar = new String[listaUFs.size()];
        for (Map.Entry<String, UFObj.UFJson> entry : listaUFs.entrySet()) {
            retornar[i] = entry.getKey() + " - " + entry.getValue().getNome();
            i++;
        }

        Arrays.sort(retornar);
        return retornar;
    }

    /**
     * The callback gets a GPSDataObj built from the geocoded point, or null in its object argument
     * when nothing was found; the callback must not be null.
     */
    public static void buscarCoordenadasFromEndereco(Context context, String enderecoNumero, String cidadeUf, final int tipo, final ICallback callback) {
        LocationGooglePlayRetriever.getInstance(context).getEndereco(context, enderecoNumero, cidadeUf, ClienteSetupObj.carregar(context).getUsar_geocode_nativo_input(), tipo, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj response) {
                if (response == null ||
                        (response.getLat() == 0 && response.getLng() == 0) ) {
                    callback.callback(null, null);
                } else {
                    // GPSDataObj takes longitude first, then latitude, so the argument order is
                    // the reverse of the getters' usual order.
                    GPSDataObj gpsDataObj = new GPSDataObj(
                            response.getLng(), response.getLat()
                    );
                    callback.callback(null, gpsDataObj);
                }
            }
        });
    }

    /**
     * Returns the saved addresses within proximidadeMaximaMetros of localizacao, nearest first;
     * with a null location the whole list is returned unsorted and unfiltered.
     */
    public static ListaEnderecosObj.EnderecoJson[] getMeusEnderecosProximos(Context context, LatLng localizacao, double proximidadeMaximaMetros) {
        ListaEnderecosObj.EnderecoJson[] retornar = ListaEnderecosObj.getStaticResponse(context);

        if (localizacao == null) return retornar;

        final GPSDataObj gpsObj = new GPSDataObj(localizacao);
        // Arrays.asList is a fixed-size view over retornar, so sorting temp reorders the array
        // obtained from getStaticResponse in place.
        List<ListaEnderecosObj.EnderecoJson> temp = Arrays.<ListaEnderecosObj.EnderecoJson> asList(retornar);

        // The distance is computed and stored on each address only as a side effect of
        // comparisons, so an address gets its distancia value only if the sort actually compares
        // it.
        Collections.sort(temp, new Comparator<ListaEnderecosObj.EnderecoJson>() {

            // calcula a distancia ate a localizacao e guarda no proprio endereco
            private double getDistancia(ListaEnderecosObj.EnderecoJson enderecoJson){
                double metros = Util.calcularDistanciaMetrosByLongLat(gpsObj.getLongitude(), enderecoJson.getLng(),
                        gpsObj.getLatitude(), enderecoJson.getLat());
                enderecoJson.setDistancia(metros);
                return metros;
            }

            @Override
            public int compare(ListaEnderecosObj.EnderecoJson first, ListaEnderecosObj.EnderecoJson second) {
                return getDistancia(first) - getDistancia(second) < 0 ? -1 : 1;
            }
        });

        // Two passes over the sorted list: the first counts matches to size the result array, the
        // second copies them in order, e.g. a 500 m limit with distances 120, 480 and 900 gives a
        // two-element array [120 m, 480 m].
        int saida = 0;

        for (ListaEnderecosObj.EnderecoJson obj: temp) {
            if (obj.getDistancia() <= proximidadeMaximaMetros) saida ++;
        }
        retornar = new ListaEnderecosObj.EnderecoJson[saida];
        int i = 0;

        for (ListaEnderecosObj.EnderecoJson obj: temp) {
            if (obj.getDistancia() <= proximidadeMaximaMetros) {
                retornar[i] = obj;
                i++;
            }
        }

        return retornar;
    }

    /**
     * An address counts as saved when a cached entry has the same street text and neighbourhood,
     * or exactly equal latitude and longitude objects; the first such hit stops the search.
     */
    public static boolean isFavoritado(ListaEnderecosObj.EnderecoJson obj, Context context) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        boolean achou = false;
        for(int i = 0; i < enderecos.length; i++){
            if(enderecos[i].getLat() == obj.getLat()){
                enderecos[i].getLng();
                obj.getLng();
            }
            if (enderecos[i].getEndereco().equals(obj.getEndereco())
                    && enderecos[i].getBairro().equals(obj.getBairro())){
                achou = true;
                break;
            }
            // equals compares the boxed coordinate values exactly, so points that differ by any
            // rounding do not match here; getFavoritoPeloLatLng uses a distance tolerance instead.
            if(enderecos[i].getLat().equals(obj.getLat())
                    && enderecos[i].getLng().equals(obj.getLng())){
                achou = true;
                break;
            }
        }
        return achou;
    }

    /**
     * Returns the first saved address, in cache order, that lies less than one metre from the
     * given point, or null if none does.
     */
    public static ListaEnderecosObj.EnderecoJson getFavoritoPeloLatLng(Context context, double latitude, double longitude) {
        ListaEnderecosObj.EnderecoJson[] enderecos = ListaEnderecosObj.getStaticResponse(context);
        for(int i = 0; i < enderecos.length; i++){
            if(Util.calcularDistanciaMetrosByLongLat(enderecos[i].getLng(), longitude, enderecos[i].getLat(),
                    latitude) < 1){
                return enderecos[i];
            }
        }
        return null;
    }

    /**
     * Keeps saved addresses whose stored distancia is at least proximidadeMinimaMetros, preserving
     * cache order; the distances are not computed here, so it relies on values already stored,
     * such as those set by getMeusEnderecosProximos, and localizacao is only checked for null.
     */
    public static ListaEnderecosObj.EnderecoJson[] getMeusEnderecosDesejados(Context context, LatLng localizacao, double proximidadeMinimaMetros) {
        ListaEnderecosObj.EnderecoJson[] retornar = ListaEnderecosObj.getStaticResponse(context);

        if (localizacao == null) return retornar;

        List<ListaEnderecosObj.EnderecoJson> temp = Arrays.asList(retornar);

        int saida = 0;

        for (ListaEnderecosObj.EnderecoJson obj: temp) {
            if (obj.getDistancia() >= proximidadeMinimaMetros) saida++;
        }
        retornar = new ListaEnderecosObj.EnderecoJson[saida];
        int i = 0;

        for (ListaEnderecosObj.EnderecoJson obj: temp) {
            if (obj.getDistancia() >= proximidadeMinimaMetros) {
                retornar[i] = obj;
                i++;
            }
        }

        return retornar;
    }

    public static ListaEnderecosObj.EnderecoJson[] getMeusEnderecos(Context context) {
        return ListaEnderecosObj.getStaticResponse(context);
    }

    /**
     * Without a client id the cached list is reset to an empty array straight away; otherwise a
     * list request is sent.
     */
    public static void setMeusEnderecos(final Context context) {
        if (context == null) return;
        final ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(context);
        if (Util.ehVazio(clienteSetupObj.getClienteID())) {
            ListaEnderecosObj.setStaticResponse(new ListaEnderecosObj.EnderecoJson[]{});
            return;
        }
        // No callback is passed, so this method itself never updates the cached list from the
        // reply.
        ListarEnderecosService listarEnderecosService = new ListarEnderecosService(context, null);
        listarEnderecosService.setShowProgress(false);
        listarEnderecosService.setShowError(false);

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(context);

        ListaEnderecosObj obj = new ListaEnderecosObj();
        // The user id sent to the server is the stored FCM token, and the same pairing of token
        // and client id is used by the favorite and delete requests below.
        obj.setUser_id(fcmConfigObj.getToken());
        obj.setCliente_id(clienteSetupObj.getClienteID());
        listarEnderecosService.enviar(obj);
    }

    /**
     * Metodo que verifica se um endereco faz parte dos enderecos salvos pelo usuario
     * @param endereco - endereco a ser verificado
     * @return vazio quando nao e favorito e retorna o id e apelido separado por # quando e favorito
     */
    public static String isMeuEndereco(Context context, EnderecoObj endereco) {
        if (endereco == null) return "";
        ListaEnderecosObj.EnderecoJson[] enderecosCache = getMeusEnderecos(context);
        String id = "";
        String apelido = "";
        // The first cached entry that EnderecoObj.match accepts wins, e.g. an entry with id "15"
        // and nickname "Casa" gives "15#Casa"; a null nickname would yield "15#null" by string
        // concatenation.
        for(ListaEnderecosObj.EnderecoJson objCache : enderecosCache) {
            if(endereco.match(objCache)) {
                id = objCache.getId();
                apelido = objCache.getApelido();
                break;
            }
        }
        // An entry matched with an empty id is reported the same as no match.
        if (Util.ehVazio(id)) return "";
        return id + "#" + apelido;
    }

    public static boolean isFavorito(Context context, EnderecoObj endereco){
        return !Util.ehVazio(isMeuEndereco(context, endereco));
    }

    /**
     * Removes every cached entry whose id equals idEndereco, duplicates included, and stores a new
     * array; no server request is made.
     */
    public static void excluirListaEnderecos(Context context, String idEndereco) {
        if (Util.ehVazio(idEndereco)) return;
        ListaEnderecosObj.EnderecoJson[] array = ListaEnderecosObj.getStaticResponse(context);

        int i = 0;

        ArrayList<ListaEnderecosObj.EnderecoJson> temp = new ArrayList<>();
        for (ListaEnderecosObj.EnderecoJson obj: array) {
            if (!idEndereco.equals(obj.getId())) {
                temp.add(obj);
            }
        }

        array = new ListaEnderecosObj.EnderecoJson[temp.size()];
        for (ListaEnderecosObj.EnderecoJson obj: temp) {
            array[i] = obj;
            i++;
        }
        ListaEnderecosObj.setStaticResponse(array);
    }

    /**
     * Sends a create request for the address and reports true to the callback only when the reply
     * exists and isSuccess is true; any other outcome shows the message (when a context exists)
     * and reports false.
     */
    public static void favoritarEndereco(final Context ctx, EnderecoObj obj, final ISimpleCallback<Boolean> callback){
        TratarEnderecoObj.MeuEnderecoObj dado = new TratarEnderecoObj().new MeuEnderecoObj();

        TratarEnderecoService service = new TratarEnderecoService(ctx, new ICallback() {
            @Override
            public void callback(String message, Serializable obj) {
                if (obj != null ? ((TratarEnderecoObj) obj).isSuccess() : false) {
                    callback.callback(true);
                } else {
                    if (ctx != null) {
                        Util.showMessageAviso(ctx, message);
                    }
                    callback.callback(false);
                }
            }
        });

        TratarEnderecoObj request = new TratarEnderecoObj();
        request.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        dado.setApelido(obj.getApelido());
        // A null id marks this as a new saved address rather than an update of an existing one.
        dado.setId(null);
        dado.setBairro(obj.getBairro());
        dado.setCep(obj.getCep());
        dado.setCliente_id(ClienteSetupObj.carregar(ctx).getClienteID());
        dado.setComplemento(obj.getComplemento());
        // The street and number text is passed through Util.addressCompressor with a limit of 60
        // before being sent.
        dado.setEndereco(Util.addressCompressor(obj.recuperarLogradouroComNumero(), 60));
        dado.setLat(obj.getLat());
        dado.setLng(obj.getLng());
        // The city name is sent twice, inside a nested Cidade object and as nome_cidade, and the
        // state travels only as a name.
        TratarEnderecoObj.Cidade cidade = new TratarEnderecoObj().new Cidade();
        cidade.setNome_cidade(obj.getCidade());
        dado.setCidade(cidade);
        dado.setNome_cidade(obj.getCidade());
        dado.setNome_uf(obj.getUf());
        request.setEndereco(dado);

        service.enviar(request);
    }

    /**
     * Deletes on the server the saved entry that isMeuEndereco finds for obj; when obj is not a
     * saved address the method returns without a request and without calling the callback.
     */
    public static void excluirEnderecoFavorito(final Context ctx, EnderecoObj obj, final ISimpleCallback<Boolean> callback){
        String resposta = isMeuEndereco(ctx, obj); // retorna "id#apelido"
        if (Util.ehVazio(resposta)) return;

        ExcluirEnderecoService servicoExcluirEndereco = new ExcluirEnderecoService(ctx, new ICallback() {
            @Override
            public void callback(String message, Serializable obj) {
                if (obj != null ? ((ExcluirEnderecoObj) obj).isSuccess() : false) {
                    callback.callback(true);
                } else {
                    if (!Util.ehVazio(message)) {
                        if (ctx != null) {
                            Util.showMessageAviso(ctx, message);
                        }
                        callback.callback(false);
                    }
                }
            }
        });

        // The id is the part before the first '#' of the "id#nickname" string built by
        // isMeuEndereco.
        String[] separar = resposta.split("#");
        String id = separar[0];
        servicoExcluirEndereco.enviar(new ExcluirEnderecoObj(FcmConfigObj.carregar(ctx).getToken(), ClienteSetupObj.carregar(ctx).getClienteID(), id));
    }

    /**
     * metodo para atualizar a lista em memória de enderecos sem ter que dar reload do metodo que carrega via endpoint
     * @param context
     * @param obj obj com os dados de input
     * @param favoritar true == adicionar; false == substituir o endereco de mesmo id;
     */
    public static void atualizarListaEnderecos(Context context, TratarEnderecoObj.MeuEnderecoObj obj, boolean favoritar){

        // favoritar true appends the converted entry to the end of the cached list; false swaps it
        // in for every cached entry with the same id, so a missing id leaves the list unchanged.
        // Each cached entry must have a non-null id, because getId().equals is called on it.
        if(obj == null) return;

        ListaEnderecosObj.EnderecoJson[] array = ListaEnderecosObj.getStaticResponse(context);
        ArrayList<ListaEnderecosObj.EnderecoJson> temp = new ArrayList<>();
        if(favoritar) {
            for (ListaEnderecosObj.EnderecoJson enderecos : array) {
                temp.add(enderecos);
            }
            temp.add(preencherEnderecoJson(obj));
        }else{
            for (ListaEnderecosObj.EnderecoJson enderecos : array) {
                if(enderecos.getId().equals(obj.getId())){
                    temp.add(preencherEnderecoJson(obj));
                }else{
                    temp.add(enderecos);
                }
            }
        }
        array = new ListaEnderecosObj.EnderecoJson[temp.size()];
        int i = 0;
        for (ListaEnderecosObj.EnderecoJson enderecos : temp) {
            array[i] = enderecos;
            i++;
        }

        ListaEnderecosObj.setStaticResponse(array);

    }

    /**
     * Converts a request-side address into a cache entry; a non-empty nome_cidade is copied with
     * nome_uf as plain fields, otherwise a nested Cidade is built from obj's Cidade with an empty
     * UF object, and with neither the entry has no city at all.
     */
    private static ListaEnderecosObj.EnderecoJson preencherEnderecoJson(TratarEnderecoObj.MeuEnderecoObj obj){

        ListaEnderecosObj.EnderecoJson result = new ListaEnderecosObj.EnderecoJson();
        result.setApelido(obj.getApelido());
        result.setBairro(obj.getBairro());
        result.setCep(obj.getCep());

        if(!Util.ehVazio(obj.getNome_cidade())) {
            result.setNomeCidade(obj.getNome_cidade());
            result.setNomeUf(obj.getNome_uf());
        }else{
            ListaEnderecosObj.Cidade cidade = new ListaEnderecosObj.Cidade();
            if(obj.getCidade() != null) {
                cidade.setNome_cidade(obj.getCidade().getNome_cidade());
                ListaEnderecosObj.UF uf = new ListaEnderecosObj.UF();
                cidade.setUf(uf);
                result.setCidade(cidade);
            }
        }

        result.setCliente_id(obj.getCliente_id());
        result.setComplemento(obj.getComplemento());
        result.setEndereco(obj.getEndereco());
        result.setId(obj.getId());
        result.setLat(obj.getLat());
        result.setLng(obj.getLng());

        return result;

    }

    /**
     * Retorna a UF com base no codigo postal
     * @param cep
     * @return uf, ou vazio caso nao localiza
     */
    public static String getUFByCEP(String cep){
        // The CEP is reduced with Util.apenasAlfanumericos and parsed as an int, then compared
        // with each "start/end/abbreviation" range in resource order; the first range holding it
        // gives the abbreviation.
        String cepTratado = Util.apenasAlfanumericos(cep);
        try {
            // Leading zeros disappear in the int, e.g. "01310100" parses to 1310100, so the range
            // bounds are compared as numbers, not as text.
            int campoCep = Integer.parseInt(cepTratado);      // transformar de string em int para posterior comparacao
            for(int i = 0; i < ufs_ceps.length; i++){
                String ufsString = ufs_ceps[i];
                String[] separado = ufsString.split("/");     // separar os dados por barras
                int cepInicial = Integer.parseInt(separado[0]);
                int cepFinal = Integer.parseInt(separado[1]);
                if (campoCep >= cepInicial && campoCep <= cepFinal) {
                    return separado[2];
                }
            }
        }catch(Exception e){}
        return "";
    }

    /**
     * Converter nome do administrativeArea para sigla, caso nao encontre ou houve erro retorna vazio
     * @param administrativeArea
     */
    public static String getUFFromAdministrativeArea(String administrativeArea){
        // Matches the full state name case-insensitively, uppercasing both sides with the
        // Brazilian locale, against the names in listaUFs; while that map is still empty this
        // always returns "".
        if(Util.ehVazio(administrativeArea)) return "";
        String nomeUF = administrativeArea.toUpperCase(Util.getBrasilLocale());
        String siglaUF = "";
        for(String sigla : listaUFs.keySet()){
            String nome = listaUFs.get(sigla).getNome().toUpperCase(Util.getBrasilLocale());
            if(nomeUF.equals(nome)){
                siglaUF = sigla;
                break;
            }
        }
        return siglaUF;
    }

    /**
     * An address is empty when it is null, when both coordinates are null, or when both are
     * exactly 0.
     */
    public static boolean ehVazio(EnderecoObj endereco) {
        if (endereco == null) return true;
        if (endereco.getLat() == null && endereco.getLng() == null) return true;
        if (endereco.getLat() == 0 && endereco.getLng() == 0) return true;
        return false;
    }

    /**
     * Uses the stored address as it is when it is already complete; otherwise it reverse-geocodes
     * its coordinates and merges the result back into dadosEndereco before calling the callback
     * with it, or with null when geocoding finds nothing.
     */
    public static void obterEnderecoPelosDados(final Context context, final DadosEnderecoObj dadosEndereco, final boolean ehPartida, final ISimpleCallback<EnderecoObj> callback){

        ListaEnderecosObj.EnderecoJson enderecoJson;

        // Complete means: non-empty street text, a city given as an object or as a name, and
        // either no Cidade object or one with a UF object, or a non-empty state name.
        if( (!Util.ehVazio(dadosEndereco.getEnderecoCompleto().getEndereco()))
                && (dadosEndereco.getEnderecoCompleto().getCidade() != null || (!Util.ehVazio(dadosEndereco.getEnderecoCompleto().getNomeCidade())))
                && ( dadosEndereco.getEnderecoCompleto().getCidade() == null ||
                     dadosEndereco.getEnderecoCompleto().getCidade().getUf() != null ||
                     (!Util.ehVazio(dadosEndereco.getEnderecoCompleto().getNomeUf()))
                    )
        ) {
            enderecoJson = dadosEndereco.getEnderecoCompleto(); // ja possui dados configurados
            EnderecoObj enderecoObj = new EnderecoObj();
            enderecoObj.montarFromEnderecoJson(enderecoJson);
            enderecoObj.setNovo(false);     // nao precisa salvar na lista, usaremos os dados existentes
            callback.callback(enderecoObj);

        } else {    // necessario montar o endereco completo
            LocationGooglePlayRetriever.getInstance(context).getEndereco(context, dadosEndereco.getEnderecoCompleto().getLat(), dadosEndereco.getEnderecoCompleto().getLng(),
                    ClienteSetupObj.carregar(context).getUsar_geocode_nativo_gps(), ehPartida ? 1 : 2, new ICallbackAddress() {
                        @Override
                        public void callback(EnderecoObj obj) {
                            if (obj != null) {

                                ListaEnderecosObj.EnderecoJson enderecoJsonEndereco = dadosEndereco.getEnderecoCompleto();
                                enderecoJsonEndereco.preencherFromEnderecoObj(obj);

                                // Addresses that are neither favorites nor recent take the first
                                // display line as their nickname, so a favorite's or recent's own
                                // nickname is not overwritten.
                                if (!dadosEndereco.isFavorito() && !dadosEndereco.isRecente()) {
                                    enderecoJsonEndereco.setApelido(dadosEndereco.getPrimeiraLinha());
                                }
                                dadosEndereco.setEnderecoCompleto(enderecoJsonEndereco);
                                ListaEnderecosObj.EnderecoJson enderecoAtualizado = dadosEndereco.getEnderecoCompleto();
                                // obj is rebuilt from the merged entry so that the caller gets the
                                // same data now stored in dadosEndereco, with its street text
                                // copied explicitly afterwards.
                                obj.montarFromEnderecoJson(enderecoAtualizado);
                                obj.setEndereco(enderecoAtualizado.getEndereco());
                                obj.setNovo(false);
                                callback.callback(obj);
                            } else {
                                callback.callback(null);
                            }
                        }
                    });
        }

    }

}
