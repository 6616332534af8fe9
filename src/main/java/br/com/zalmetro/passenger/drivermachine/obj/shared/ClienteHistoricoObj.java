/*
 * Keeps a passenger's ride history and two address lists derived from it, one of origins and one
 * of destinations, and stores all three as JSON in SharedPreferences. The constructor loads the
 * stored state, getInstance keeps one shared object, and every mutator calls salvar to write all
 * three back at once. setHistorico replaces the raw rides and rebuilds both lists, while the add
 * methods only prepend to one list. The search methods read the raw rides to find an address for a
 * coordinate, the most frequent nearby point, or a short list of tagged address suggestions.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

// classe que mantem o historico de partida e desejado do cliente e oferece serviços para este objeto
public class ClienteHistoricoObj {

    /**
     * Raw rides as received; index 0 is read by the suggestions as the last ride. Never null after
     * the constructor.
     */
    private HistoricoPassageiro[] historico;
    private static ClienteHistoricoObj instance;
    /**
     * Origins derived from historico with near-duplicates dropped, or prepended by
     * addHistoricoPartida; newest manual additions sit at index 0.
     */
    private ArrayList<HistoricoEndereco> historicoPartida;
    /**
     * Destinations, built like historicoPartida but only from rides that have a destination
     * address.
     */
    private ArrayList<HistoricoEndereco> historicoDesejado;

    /**
     * Each preference key is the class's toString ("class " plus the full class name) with a
     * suffix, so salvar must build the keys the same way. A missing or empty value leaves an empty
     * array or list, so later code never has to handle null here.
     */
    public ClienteHistoricoObj(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String sbj = sharedPreferences.getString(getClass().toString()+"_historico", "");
        String sbjPartida = sharedPreferences.getString(getClass().toString()+"_historicoPartida", "");
        String sbjDesejado = sharedPreferences.getString(getClass().toString()+"_historicoDesejado", "");

        if(!Util.ehVazio(sbj)){
            this.historico = gson.fromJson(sbj, HistoricoPassageiro[].class);
        }else{
            this.historico = new HistoricoPassageiro[0];
        }

        if(!Util.ehVazio(sbjPartida)){
            HistoricoEndereco[] historicoArray = gson.fromJson(sbjPartida, HistoricoEndereco[].class);
            this.historicoPartida = ArrayUtils.toArrayList(historicoArray);
        }else{
            this.historicoPartida = new ArrayList<HistoricoEndereco>();
        }

        if(!Util.ehVazio(sbjDesejado)){
            HistoricoEndereco[] historicoArray = gson.fromJson(sbjDesejado, HistoricoEndereco[].class);
            this.historicoDesejado = ArrayUtils.toArrayList(historicoArray);
        }else{
            this.historicoDesejado = new ArrayList<HistoricoEndereco>();
        }
    }

    /**
     * Fields that are null are skipped, so their previously stored value stays in the preferences.
     * commit writes synchronously before returning.
     */
    public void salvar(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();

        if(historico != null) {
            String sbj = gson.toJson(historico);
            editor.putString(getClass().toString()+"_historico", sbj);
        }
        if(historicoPartida != null) {
            String sbj = gson.toJson(historicoPartida.toArray());
            editor.putString(getClass().toString()+"_historicoPartida", sbj);
        }

        if(historicoDesejado != null) {
            String sbj = gson.toJson(historicoDesejado.toArray());
            editor.putString(getClass().toString()+"_historicoDesejado", sbj);
        }
        editor.commit();
    }


    /**
     * Built lazily on the first call; the Context of later calls is ignored because the first load
     * is reused.
     */
    public static ClienteHistoricoObj getInstance(Context context){
        if(instance == null){
            instance = new ClienteHistoricoObj(context);
        }

        return instance;
    }


    /**
     * Clears both derived lists and rebuilds them from the new array in its order, so earlier
     * addHistoricoPartida or addHistoricoDesejado entries are dropped. contains uses
     * HistoricoEndereco.equals, so an address is skipped when its text matches or it lies within 1
     * metre of one already kept. A new entry whose address text is null never equals anything and
     * is always added.
     */
    public void setHistorico(HistoricoPassageiro[] historico, Context context) {
        this.historico = historico;

        this.historicoDesejado.clear();
        this.historicoPartida.clear();

        for(int i=0;i<historico.length;i++){
            HistoricoPassageiro p = (HistoricoPassageiro) historico[i];
            HistoricoEndereco e = new HistoricoEndereco(p.getLat_partida(),p.getLng_partida(),p.getEndereco_partida(),p.getBairro_partida(),p.getCidade_partida(),p.getUf_partida(),p.apelido_endereco_partida);
            if(!historicoPartida.contains(e))
                historicoPartida.add(e);

            // Rides without a destination address add only an origin.
            if(!Util.ehVazio(p.endereco_desejado)){
                e = new HistoricoEndereco(p.getLat_desejado(),p.getLng_desejado(),p.getEndereco_desejado(),p.getBairro_desejado(),p.getCidade_desejado(),p.getUf_desejado(),p.apelido_endereco_desejado);
                if(!historicoDesejado.contains(e))
                    historicoDesejado.add(e);
            }
        }

        salvar(context);
    }

    /**
     * Prepends without a duplicate check, so the same place can appear twice until the next
     * setHistorico.
     */
    public void addHistoricoPartida(Context context, double lat, double lng, String endereco, String bairro, String nome_cidade, String nome_uf, String apelido) {
        HistoricoEndereco e = new HistoricoEndereco(lat, lng, endereco, bairro, nome_cidade, nome_uf, apelido);
        this.historicoPartida.add(0, e);
        salvar(context);
    }

    public void addHistoricoDesejado(Context context,double lat, double lng, String endereco, String bairro, String nome_cidade, String nome_uf, String apelido) {
        HistoricoEndereco e = new HistoricoEndereco(lat, lng, endereco, bairro, nome_cidade, nome_uf, apelido);
        this.historicoDesejado.add(0, e);
        salvar(context);
    }

    /**
     * Counts rides whose destination address is non-empty; an empty history gives 0.
     */
    private int countHistoricoDesejado(){
        int count = 0;

        for(HistoricoPassageiro p:historico){
            if(!Util.ehVazio(p.endereco_desejado))
                count++;
        }

        return count;
    }

    /**
     * Scans rides in array order and, for each ride, tests the origin before the destination,
     * returning a newly built address for the first LatLongObj that is equal. Returns null when
     * nothing matches.
     */
    public HistoricoEndereco getEnderecoFromLatLngObj(LatLongObj llo){
        if(llo == null || historico == null)
            return null;

        for(int i=0;i<historico.length;i++){
            LatLongObj obj = historico[i].getLatLongObjPartida();
            if(obj != null && obj.equals(llo))
                return historico[i].getPartidaHistoricoEndereco();

            obj = historico[i].getLatLongObjDesejado();
            if(obj != null && obj.equals(llo))
                return historico[i].getDesejadoHistoricoEndereco();
        }

        return null;
    }

    // Retorna a coordenada que mais ocorreu em um raio de mts metros, considerando partida e desejado
    public LatLongObj getBestLimitedPositionFrom(LatLongObj llo, float mts) {

        if(historico == null || historico.length == 0)
            return null;

        HashMap<LatLongObj, Integer> map = new HashMap<>();
        int val = 0;
        LatLongObj llReturn = null;

        // carrega a contagem de ocorrencias ao redor do llo para partida e desejado
        for(HistoricoPassageiro p:historico) {
            LatLongObj llObj = p.getLatLongObjPartida();
            // The distance helper takes both longitudes first, then both latitudes.
            if(Util.calcularDistanciaMetrosByLongLat(llo.getLng(),llObj.getLng(),llo.getLat(),llObj.getLat())<mts){
                map.put(llObj,map.containsKey(llObj)?map.get(llObj)+1:1);
            }

            // Origins are used as stored, but a destination is counted only if
            // Util.invalidPosition rejects it as a position.
            llObj = p.getLatLongObjDesejado();
            if(!Util.invalidPosition(llObj.getLng(),llObj.getLat()) && Util.calcularDistanciaMetrosByLongLat(llo.getLng(),llObj.getLng(),llo.getLat(),llObj.getLat())<mts){
                map.put(llObj,map.containsKey(llObj)?map.get(llObj)+1:1);
            }
        }

        // encontra a maior contagem
        for(LatLongObj l:map.keySet()){
            int i = map.get(l);
            if(val<i){
                llReturn = l;
                val = i;
            }
        }

        if(llReturn == null)
            return null;
        else
            return llReturn;
    }


    /**
     * Returns a new array, but its elements are the stored objects, so changing one, for example
     * with setTag, changes the list that salvar persists.
     */
    public HistoricoEndereco[] getHistoricoPartida(){
        if(this.historicoPartida == null)
            return new HistoricoEndereco[0];

        HistoricoEndereco[] ep = new HistoricoEndereco[this.historicoPartida.size()];
        this.historicoPartida.toArray(ep);

        return ep;
    }
    public HistoricoEndereco[] getHistoricoDesejado(){
        if(this.historicoDesejado == null)
            return new HistoricoEndereco[0];

        HistoricoEndereco[] ed = new HistoricoEndereco[this.historicoDesejado.size()];
        this.historicoDesejado.toArray(ed);

        return ed;
    }
    /**
     * Threshold in degrees, compared separately with the latitude and the longitude difference in
     * isEnderecoProximo.
     */
    private static final double DISTANCIA_50M = 0.005;

    /**
     * Returns null for a missing or invalid user position or an empty history; otherwise at most
     * five suggestions in this order: up to two frequent destinations, one return to the last
     * origin, and up to two recent destinations. Each suggestion is tagged with a string resource.
     * Later steps skip addresses close to an earlier suggestion, so the order of the steps decides
     * which tag wins.
     */
    public LinkedList<HistoricoEndereco> getSugestoesEndereco(Context context, LatLng llPartidaUsuario, int raioPartidaMetros, int raioDesejadoMetros) {

        if (llPartidaUsuario == null || Util.invalidPosition(llPartidaUsuario.longitude,llPartidaUsuario.latitude) || historico == null || historico.length == 0)
            return null;

        LinkedList<HistoricoEndereco> sugeridos = new LinkedList<>();

        LinkedList<HistoricoPassageiro> l = new LinkedList<>();

        // Keeps only rides whose origin is valid, has an address and lies within raioPartidaMetros
        // of the user; only their destinations are counted below.
        for(int i=0;i<historico.length;i++){
            if(!Util.invalidPosition(historico[i].getLatLongPartida()) && !Util.ehVazio(historico[i].endereco_partida) && Util.calcularDistanciaMetrosByLongLat(llPartidaUsuario.longitude, historico[i].lng_partida, llPartidaUsuario.latitude, historico[i].lat_partida)<raioPartidaMetros) {
                l.addLast(historico[i]);
            }
        }

        // encontra os desejados mais frequentes na regiao
        HashMap<HistoricoPassageiro,Integer> map = new HashMap<>();
        // conta a ocorrencia de desejados
        for (int i=0;i<l.size();i++) {
            HistoricoPassageiro hist = (HistoricoPassageiro) l.get(i);
            if(!Util.invalidPosition(hist.getLat_desejado(),hist.getLng_desejado()) && !Util.ehVazio(hist.getEndereco_desejado())) {
                boolean ehRepetido = false;
                for (HistoricoPassageiro p:map.keySet()){
                    if(Util.invalidPosition(p.getLat_desejado(),p.getLng_desejado()))
                        continue;

                    if(Util.calcularDistanciaMetrosByLongLat(hist.getLng_desejado(), p.getLng_desejado(), hist.getLat_desejado(), p.getLat_desejado())<raioDesejadoMetros){
                        ehRepetido = true;
                        map.put(p,map.get(p)+1);
                        break;
                    }
                }
                if(!ehRepetido) {
                    map.put(hist,1);
                }
            }
        }

        // Keeps the two highest counts in one pass. For counts met in the order 3, 5, 2: 3 sets
        // the first place, 5 moves 3 to second and takes first, and 2 beats neither. An equal
        // count, such as 4 then 4, goes to second place.
        HistoricoPassageiro hp1 = null,hp2 = null;
        int i0 = 0,i1 = 0;
        for (HistoricoPassageiro h:map.keySet()){
            int i = map.get(h);
            if(i > i0){
                i1 = i0;
                hp2 = hp1;
                i0 = i;
                hp1 = h;
            }else if(i > i1) {
                i1 = i;
                hp2 = h;
            }
        }
        if(hp1 != null) {
            // A new HistoricoEndereco is built for each suggestion, so the tag does not touch
            // stored data.
            HistoricoEndereco h = hp1.getDesejadoHistoricoEndereco();
            h.setTag(context.getString(R.string.fa_sugestao_mais_chamado));
            sugeridos.addLast(h);
        }
        if(hp2 != null) {
            HistoricoEndereco h = hp2.getDesejadoHistoricoEndereco();
            h.setTag(context.getString(R.string.fa_sugestao_mais_chamado));
            sugeridos.addLast(h);
        }

        // no maximo 1 sugestao de retorno a partida da ultima corrida
        if(historico!= null && historico.length>0 && !Util.ehVazio(historico[0].getPartidaHistoricoEndereco().endereco) && Util.calcularDistanciaMetrosByLongLat(historico[0].getLatLongDesejado(), llPartidaUsuario) < 100 && !isEnderecoProximo(sugeridos, historico[0].getPartidaHistoricoEndereco())) {
            HistoricoEndereco h = (HistoricoEndereco) historico[0].getPartidaHistoricoEndereco();
            h.setTag(context.getString(R.string.fa_sugestao_retorno));
            sugeridos.addLast(h);
        }

        int countr = 0;

        // mais 2 sugestões de enderecos desejados recentes
        if(historicoDesejado != null && historicoDesejado.size()>0) {
            for (int u = 0; u < historicoDesejado.size() && countr<2; u++) {
                HistoricoEndereco e = historicoDesejado.get(u);
                if(!Util.invalidPosition(e.getLat(),e.getLng()) && !Util.ehVazio(e.endereco) && (Util.calcularDistanciaMetrosByLongLat(e.getLng(), llPartidaUsuario.longitude,e.getLat(), llPartidaUsuario.latitude) > 100) && !isEnderecoProximo(sugeridos, e)) {
                    // This entry is the stored object itself, so the tag stays on it in memory and
                    // is saved by the next salvar.
                    e.setTag(context.getString(R.string.fa_sugestao_recente));
                    sugeridos.addLast(e);
                    countr++;
                }
            }
        }

        return sugeridos;
    }

    /**
     * Compares absolute degree differences on each axis, so the test area is a box, not a circle.
     * Differences of 0.003 and 0.004 count as near; 0.003 and 0.006 do not. An empty list gives
     * false.
     */
    private boolean isEnderecoProximo(LinkedList<HistoricoEndereco> sugeridos, HistoricoEndereco h) {

        for (HistoricoEndereco h1 : sugeridos) {
            
            double d = (double) Math.abs(h1.getLat() - h.getLat());
            double d1 = (double) Math.abs(h1.getLng() - h.getLng());
            
            if (d < DISTANCIA_50M && d1 < DISTANCIA_50M) {
                return true;
            }

        }
        return false;
    }

    /**
     * One ride read from and written by Gson, which matches fields by name, so renaming a field
     * changes the stored JSON keys and leaves earlier saved data unread.
     */
    public class HistoricoPassageiro {
        private String endereco_partida;
        private String endereco_desejado;
        private double lat_partida;
        private double lng_partida;
        private double lat_desejado;
        private double lng_desejado;
        private String bairro_partida;
        private String apelido_endereco_partida;
        private String apelido_endereco_desejado;

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getEndereco_desejado() {
            return endereco_desejado;
        }

        public void setEndereco_desejado(String endereco_desejado) {
            this.endereco_desejado = endereco_desejado;
        }

        public double getLat_partida() {
            return lat_partida;
        }

        public void setLat_partida(double lat_partida) {
            this.lat_partida = lat_partida;
        }

        public double getLng_partida() {
            return lng_partida;
        }

        public void setLng_partida(double lng_partida) {
            this.lng_partida = lng_partida;
        }

        public double getLat_desejado() {
            return lat_desejado;
        }

        public void setLat_desejado(double lat_desejado) {
            this.lat_desejado = lat_desejado;
        }

        public double getLng_desejado() {
            return lng_desejado;
        }

        public void setLng_desejado(double lng_desejado) {
            this.lng_desejado = lng_desejado;
        }

        /**
         * Each coordinate getter returns a new object from the two stored doubles, so callers may
         * keep or change it.
         */
        public LatLongObj getLatLongObjPartida() {
            return new LatLongObj(this.lat_partida, this.lng_partida);
        }

        public LatLongObj getLatLongObjDesejado() {
            return new LatLongObj(this.lat_desejado, this.lng_desejado);
        }

        public LatLng getLatLongDesejado() {
            return new LatLng(this.lat_desejado, this.lng_desejado);
        }

        public LatLng getLatLongPartida() {
            return new LatLng(this.lat_partida, this.lng_partida);
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        public String getBairro_desejado() {
            return bairro_desejado;
        }

        public void setBairro_desejado(String bairro_desejado) {
            this.bairro_desejado = bairro_desejado;
        }

        public String getCidade_partida() {
            return cidade_partida;
        }

        public void setCidade_partida(String cidade_partida) {
            this.cidade_partida = cidade_partida;
        }

        public String getCidade_desejado() {
            return cidade_desejado;
        }

        public void setCidade_desejado(String cidade_desejado) {
            this.cidade_desejado = cidade_desejado;
        }

        private String bairro_desejado;
        private String cidade_partida;
        private String cidade_desejado;
        private String uf_partida;

        public String getUf_partida() {
            return uf_partida;
        }

        public void setUf_partida(String uf_partida) {
            this.uf_partida = uf_partida;
        }

        public String getUf_desejado() {
            return uf_desejado;
        }

        public void setUf_desejado(String uf_desejado) {
            this.uf_desejado = uf_desejado;
        }

        private String uf_desejado;

        public String getApelido_endereco_partida() {
            return apelido_endereco_partida;
        }

        public void setApelido_endereco_partida(String apelido_endereco_partida) {
            this.apelido_endereco_partida = apelido_endereco_partida;
        }

        public String getApelido_endereco_desejado() {
            return apelido_endereco_desejado;
        }

        public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
            this.apelido_endereco_desejado = apelido_endereco_desejado;
        }

        /**
         * Builds a new origin address on each call; the tag is left unset.
         */
        public HistoricoEndereco getPartidaHistoricoEndereco(){
            return new HistoricoEndereco(this.getLat_partida(), this.getLng_partida(), this.getEndereco_partida(), this.getBairro_partida(), this.getCidade_partida(), this.getUf_partida(), this.getApelido_endereco_partida());
        }

        public HistoricoEndereco getDesejadoHistoricoEndereco(){
            return new HistoricoEndereco(this.getLat_desejado(), this.getLng_desejado(), this.getEndereco_desejado(), this.getBairro_desejado(), this.getCidade_desejado(), this.getUf_desejado(), this.getApelido_endereco_desejado());
        }

        /**
         * Gives the Gson JSON of this ride.
         */
        @Override
        public String toString(){
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * An address entry used in the derived lists and suggestions; tag is set only by
     * getSugestoesEndereco and is saved with the lists.
     */
    public class HistoricoEndereco {
        private double lat;
        private double lng;
        private String endereco;
        private String bairro;
        private String nome_cidade;
        private String nome_uf;
        private String apelido;
        private String tag;

        public HistoricoEndereco(double lat, double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
            this.lat = lat;
            this.lng = lng;
            this.endereco = endereco;
            this.bairro = bairro;
            this.nome_cidade = cidade;
            this.nome_uf = uf;
            this.apelido = apelido;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        /**
         * Two entries are equal when their address text matches, or, failing that, when they lie
         * within 1 metre. The receiver's address text must be non-null, so an entry with null text
         * never equals anything. contains in setHistorico depends on this rule.
         */
        @Override
        public boolean equals(Object object) {
            boolean sameSame = false;

            if (object != null && endereco != null && object instanceof HistoricoEndereco)
            {
                HistoricoEndereco e = (HistoricoEndereco) object;
                if(this.endereco.equals(e.getEndereco())) {
                    sameSame = true;
                }else if(Util.calcularDistanciaMetrosByLongLat(this.lng,e.lng,this.lat,e.lat)<=1){
                    sameSame = true;
                }
            }

            return sameSame;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public String getNome_uf() {
            return nome_uf;
        }

        public void setNome_uf(String nome_uf) {
            this.nome_uf = nome_uf;
        }

        public String getApelido() {
            return apelido;
        }

        public void setApelido(String apelido) {
            this.apelido = apelido;
        }

        /**
         * Prefers the nickname when it is non-empty; otherwise returns the address text, which may
         * be null.
         */
        public String getEnderecoPrincipal(){
            if(!Util.ehVazio(apelido))
                return apelido;
            else
                return endereco;
        }

        /**
         * Adds the street only when a nickname already fills the main line, then the
         * neighbourhood, or the city when that is empty. With nickname "Casa", address "Rua X" and
         * neighbourhood "Centro" it gives " Rua X - Centro"; with no nickname or neighbourhood and
         * city "Y" it gives " - Y". The leading space or dash is part of the result.
         */
        public String getEnderecoComplemento(){

            String s = "";

            if(!Util.ehVazio(apelido))
                s+=" "+endereco;

            if(!Util.ehVazio(bairro))
                s+=" - "+bairro;
            else if(!Util.ehVazio(nome_cidade))
                s+=" - "+nome_cidade;

            return s;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
