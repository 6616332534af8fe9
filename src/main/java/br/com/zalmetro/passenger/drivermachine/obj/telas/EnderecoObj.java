/*
 * Holds one address (text parts, coordinates, a role of origin, stop or destination, and a tag for
 * where the data came from) and fills it from several inputs: a geocoding JSON result, an
 * android.location.Address, a Places Place, a history entry, a saved-address JSON, another
 * instance or the current GPS position. Static getters hand out shared origin, destination and
 * search objects that callers change in place, so every holder of one of them sees the same data.
 * The geocoder, Address and Place loaders clear first only when limpar is true and return this.
 * setInstance and both copyDataFrom overloads always clear first. The display helpers build
 * strings from whichever of endereco, logradouro, numero, bairro and cidade are filled, falling
 * back in a fixed order.
 */
package br.com.zalmetro.passenger.drivermachine.obj.telas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;

import androidx.appcompat.content.res.AppCompatResources;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.json.GeocodeObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable so the whole object can be passed along; the shared instances and ID_INDEX are
 * static and so are not part of the serialized form.
 */
@SuppressWarnings("unused")
public class EnderecoObj implements Serializable {

    /**
     * Length limit passed to Util.addressCompressor in match before this endereco is compared with
     * a saved address string.
     */
    public static final int MAXIMO_CARACTERES_ENDERECO = 100;
    /**
     * Values of tipo_endereco; an object built with new keeps the int default 0, which matches
     * none of these until a setter or getInstance assigns one.
     */
    public static final int TIPO_ENDERECO_ORIGEM = 1;
    public static final int TIPO_ENDERECO_PARADA = 2;
    public static final int TIPO_ENDERECO_DESTINO = 3;
    private static final long serialVersionUID = -8246621030066547265L;
    /**
     * Created lazily and then returned as the same reference on every call, until
     * limparInstanceOrigem drops the origin one.
     */
    private static EnderecoObj instanceOrigem, instanceDestino, instanceAux;
    /**
     * Static counter read and advanced once per construction, giving each object its own
     * internal_id.
     */
    private static int ID_INDEX;
    protected String endereco;
    protected Double lat;
    protected Double lng;
    protected String numero;
    protected String logradouro;
    protected String place_id;
    protected String bairro;
    protected String complemento;
    protected String cep;
    protected String cidade;
    protected String uf;
    protected String apelido;
    protected String pais;
    /**
     * Carried over by clone and copyDataFrom; setInstance, the history-entry loader and
     * montarFromEnderecoJson force it to false, and apagar leaves it as is.
     */
    protected Boolean fromGPS = false;
    private int tipo_endereco;
    /**
     * True when the address was explicitly left out; see setNaoInformado for how it interacts with
     * apagar.
     */
    private boolean naoInformado = false;
    /**
     * True for objects built with new; the shared instances are switched to false right after
     * creation.
     */
    private Boolean novo = true;
    /**
     * Taken from the static counter at construction, so clone and every new object get a different
     * value; setInternal_id can overwrite it.
     */
    private Integer internal_id = ID_INDEX++;
    /**
     * Holds one of the PROVIDER_ constants or whatever setProvider or copyDataFrom assigns; apagar
     * resets it to the empty string.
     */
    private String provider;

    /**
     * Synchronized so two threads cannot both find a slot null and create two shared objects. The
     * type is reset on every call, so a shared instance whose type was changed elsewhere comes
     * back as destino or origem again.
     */
    private static synchronized EnderecoObj getInstance(boolean isDestino) {
        if (isDestino) {
            if (instanceDestino == null) {
                instanceDestino = new EnderecoObj();
                instanceDestino.setNovo(false);
            }
            instanceDestino.setTipoEnderecoDestino();
            return instanceDestino;
        } else {
            if (instanceOrigem == null) {
                instanceOrigem = new EnderecoObj();
                instanceOrigem.setNovo(false);
            }
            instanceOrigem.setTipoEnderecoOrigem();
            return instanceOrigem;
        }
    }

    public static EnderecoObj getInstanceDestino() {
        EnderecoObj e = getInstance(true);
        return e;
    }

    public static EnderecoObj getInstanceOrigem() {
        EnderecoObj e = getInstance(false);
        return e;
    }

    /**
     * Only drops the static reference; objects already handed out keep their data, and the next
     * getInstanceOrigem builds a fresh empty one.
     */
    public static void limparInstanceOrigem(){
        instanceOrigem = null;
    }

    public static EnderecoObj getInstanceSearch() {
        return getInstanceSearch(false);
    }

    /**
     * Unlike getInstance, this leaves tipo_endereco untouched, so the search object keeps whatever
     * type was last set on it.
     */
    public static EnderecoObj getInstanceSearch(boolean setTipoOrigem) {
        if (instanceAux == null) {
            instanceAux = new EnderecoObj();
            instanceAux.setNovo(false);
        }
        return instanceAux;
    }

    public boolean isEnderecoOrigem() {
        return tipo_endereco == TIPO_ENDERECO_ORIGEM;
    }

    public void setTipoEnderecoOrigem() {
        this.tipo_endereco = TIPO_ENDERECO_ORIGEM;
    }

    public boolean isEnderecoParada() {
        return tipo_endereco == TIPO_ENDERECO_PARADA;
    }

    public void setTipoEnderecoParada() {
        this.tipo_endereco = TIPO_ENDERECO_PARADA;
    }

    public boolean isEnderecoDestino() {
        return tipo_endereco == TIPO_ENDERECO_DESTINO;
    }

    public void setTipoEnderecoDestino() {
        this.tipo_endereco = TIPO_ENDERECO_DESTINO;
    }

    /**
     * Order matters: apagar itself sets naoInformado to false, so the assignment must follow it
     * for a true value to stick. Passing false only lowers the flag and keeps every field.
     */
    public void setNaoInformado(boolean naoInformado) {
        if (naoInformado)
            apagar();
        this.naoInformado = naoInformado;
    }

    public boolean isNaoInformado() {
        return naoInformado;
    }

    /**
     * Text fields become empty strings rather than null and coordinates become 0.0, which isValid
     * treats as no position. tipo_endereco, fromGPS, novo and internal_id are not touched.
     */
    public void apagar() {
        provider = "";
        pais = "";
        uf = "";
        logradouro = "";
        apelido = "";
        numero = "";
        cidade = "";
        cep = "";
        complemento = "";
        bairro = "";
        endereco = "";
        place_id = "";
        naoInformado = false;
        lat = lng = 0.0D;
    }

    /**
     * Copies the address and its type after clearing. provider and naoInformado are not copied, so
     * they keep the values apagar gives them, and fromGPS is forced to false. cep is read through
     * getCep, so its filtered form is what gets stored.
     */
    public void setInstance(EnderecoObj origem) {
        apagar();
        this.endereco = origem.getEndereco();
        this.numero = origem.getNumero();
        this.tipo_endereco = origem.tipo_endereco;
        this.bairro = origem.getBairro();
        this.complemento = origem.getComplemento();
        this.cep = origem.getCep();
        this.cidade = origem.getCidade();
        this.apelido = origem.getApelido();
        this.uf = origem.getUf();
        this.lat = origem.getLat();
        this.lng = origem.getLng();
        this.logradouro = origem.getLogradouro();
        this.pais = origem.getPais();
        this.fromGPS = false;
        this.place_id = origem.getPlace_id();
    }

    /**
     * Builds a new object through the setters, so it gets its own internal_id and novo is true.
     * setNaoInformado runs last: when the source is marked not informed, that call runs apagar,
     * and the clone ends up with empty fields and the flag set.
     */
    @Override
    public EnderecoObj clone() {
        EnderecoObj instance = new EnderecoObj();
        instance.setEndereco(this.endereco);
        instance.setBairro(this.bairro);
        instance.setComplemento(this.complemento);
        instance.setCep(this.cep);
        instance.setCidade(this.cidade);
        instance.setApelido(this.apelido);
        instance.setUf(this.uf);
        instance.setNumero(this.numero);
        instance.setLogradouro(this.logradouro);
        instance.setLat(this.lat);
        instance.setLng(this.lng);
        instance.setFromGPS(this.fromGPS);
        instance.setTipoEndereco(this.tipo_endereco);
        instance.setPais(this.pais);
        instance.setPlace_id(this.place_id);
        instance.setProvider(this.provider);
        instance.setNaoInformado(this.naoInformado);
        return instance;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    /**
     * Reads go through Util.apenasAlfanumericos while setCep stores the raw value, so the value
     * read back can differ from the one set.
     */
    public String getCep() {
        return Util.apenasAlfanumericos(cep);
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public int getTipoEndereco() {
        return tipo_endereco;
    }

    public void setTipoEndereco(int tipo_endereco) {
        this.tipo_endereco = tipo_endereco;
    }

    /**
     * IMPORTANTE: utilize o retorno da função no chamador.
     */
    public EnderecoObj carregarJsonFromGeocode(JSONObject results, boolean limpar) {
        // Fills this object from a geocoding JSON response and returns it. With limpar false,
        // fields the response lacks keep their old values. Only the provider changes unless the
        // parsed status is OK. A null results returns before the provider is set.
        if (limpar) {
            apagar();
        }
        if (results == null) return this;
        GeocodeObj geocode = new GeocodeObj();
        // GeocodeObj parses the response into the component getters read below.
        geocode.getAddress(results, 9);

        try {
            if (geocode.getStatus().equalsIgnoreCase("OK")) {
                setPais(geocode.getCountry());

                // Neighbourhood falls back first to administrative_area_level_3 and then to
                // sublocality, each used only when the earlier choice is empty.
                setBairro(Util.ehVazio(geocode.getNeighborhood()) ? geocode.getAdministrative_area_level_3() : geocode.getNeighborhood());
                if (Util.ehVazio(this.getBairro())) {
                    setBairro(geocode.getSublocality());
                }

                this.setCep(geocode.getPostal_code());

                // City prefers administrative_area_level_2 and uses locality only when that is
                // empty.
                setCidade(Util.ehVazio(geocode.getAdministrative_area_level_2()) ? geocode.getLocality() : geocode.getAdministrative_area_level_2());
                // UF tries three sources in turn: the component short name, a lookup from the long
                // name, then a lookup from the CEP read back through getCep.
                this.setUf(geocode.getAdministrative_area_level_1_ShortName());
                if (Util.ehVazio(getUf())) {
                    this.setUf(EnderecoUtil.getUFFromAdministrativeArea(geocode.getAdministrative_area_level_1_LongName()));
                }
                if (Util.ehVazio(getUf())) {
                    this.setUf(EnderecoUtil.getUFByCEP(getCep()));
                }

                this.setNumero(geocode.getStreet_number());

                // With a route, endereco is rebuilt from the components by montarEnderecoCompleto;
                // otherwise the formatted address supplies the text.
                if (!Util.ehVazio(geocode.getRoute())) {
                    this.setLogradouro(geocode.getRoute());
                    montarEnderecoCompleto();
                } else if (!Util.ehVazio(geocode.getFormatted_address())) {
                    // The first comma field becomes logradouro and endereco keeps everything
                    // before the last comma. Example: 'Rua A, 10 - Centro, Cidade - UF, 70000-000,
                    // Brasil' gives logradouro 'Rua A' and endereco 'Rua A, 10 - Centro, Cidade -
                    // UF, 70000-000'.
                    String[] head = geocode.getFormatted_address().split(",");
                    if (head != null && head.length > 0) {
                        this.setLogradouro(head[0]);
                        int indexUltimaVirgula = geocode.getFormatted_address().lastIndexOf(",");
                        this.setEndereco(geocode.getFormatted_address().substring(0, indexUltimaVirgula));
                        // Remove o CEP do final do endereço, caso o penúltimo campo seja um CEP
                        try {
                            // Continuing the example, the next-to-last field is '70000-000': nine
                            // characters with a hyphen at index 5. The last hyphen in endereco
                            // belongs to the CEP, and seven characters before it is the comma in
                            // front of ', 70000-000', so the cut leaves 'Rua A, 10 - Centro,
                            // Cidade - UF'. Any exception here is swallowed and endereco stays as
                            // already set.
                            String preCep = head[head.length - 2].trim();
                            if (preCep.length() == 9 && "-".equals(preCep.substring(5, 6))) {
                                // Está no formato "00000-000"
                                int indexAnteUltimoHifen = this.endereco.lastIndexOf("-");
                                setEndereco(this.endereco.substring(0, indexAnteUltimoHifen-7));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        this.setEndereco(geocode.getFormatted_address());
                    }
                } else {
                    // Reached only when route and formatted address are both empty; an
                    // establishment name then serves as logradouro, and the street number is
                    // appended to endereco after a comma.
                    if (!Util.ehVazio(geocode.getEstablishment())) {
                        this.setLogradouro(geocode.getEstablishment());
                        this.setEndereco(geocode.getEstablishment()
                            + (Util.ehVazio(geocode.getStreet_number()) ? "" : ", " + geocode.getStreet_number()));
                    } else if (!Util.ehVazio(geocode.getRoute())) {
                        this.setLogradouro(geocode.getRoute());
                        this.setEndereco(geocode.getRoute()
                                + (Util.ehVazio(geocode.getStreet_number()) ? "" : ", " + geocode.getStreet_number()));
                    }
                }

                // Runs after endereco is final so the sublocality_level_5 prefix goes in front of
                // the finished text; logradouro is replaced by that prefix joined to the route.
                if ("DF".equalsIgnoreCase(getUf()) && !Util.ehVazio(geocode.getSublocality_level_5())) {
                    // Tratar endereços do DF como abaixo:
                    // Bairro (Asa Sul) - [Logradouro -] Endereço
                    this.setLogradouro(geocode.getSublocality_level_5() + " - " + geocode.getRoute());
                    this.setEndereco(
                        geocode.getSublocality_level_5() + " - " + getEndereco()
                    );
                }

                // Coordinates and place_id are written last, so an exception in the steps above
                // leaves them at their earlier values.
                this.setLat(geocode.getGeometry().getLocation().getLat());
                this.setLng(geocode.getGeometry().getLocation().getLng());
                this.setPlace_id(geocode.getPlace_id());
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        // Outside the try, so a non-OK status or a failed parse still tags the object as coming
        // from the api.
        setProvider(PROVIDER_API);
        return this;
    }

    /**
     * Tags stored in provider: geocoding JSON response, history or saved-address data, and the
     * platform Address object.
     */
    public final static String PROVIDER_API = "api";
    public final static String PROVIDER_HISTORICO = "historico";
    public final static String PROVIDER_NATIVO = "nativo";

    /**
     * IMPORTANTE: utilize o retorno da função no chamador.
     */
    public EnderecoObj carregarFromGeocodeAddress(Address addr, boolean limpar) {
        // Same contract as carregarJsonFromGeocode but fed by an android.location.Address; a null
        // addr returns after the optional clear and leaves provider unchanged.
        if (limpar) {
            apagar();
        }

        if (addr == null) return this;

        this.setPais(addr.getCountryName());
        // Sub-locality fills bairro, else the sub-admin area; the city likewise falls back to the
        // sub-admin area when locality is empty.
        this.setBairro(Util.ehVazio(addr.getSubLocality()) ? addr.getSubAdminArea() : addr.getSubLocality());
        this.setCep(addr.getPostalCode());
        this.setCidade(Util.ehVazio(addr.getLocality()) ? addr.getSubAdminArea() : addr.getLocality());
        // UF is looked up from the postal code only when none is set yet, so with limpar false an
        // earlier UF is kept.
        if (Util.ehVazio(getUf())) {
            this.setUf(EnderecoUtil.getUFByCEP(addr.getPostalCode()));
        }

        this.setNumero(addr.getSubThoroughfare());

        // Same choice as the JSON loader: with a thoroughfare, endereco is rebuilt from
        // components; otherwise the first address line is stored whole and its first comma field
        // becomes logradouro.
        if (!Util.ehVazio(addr.getThoroughfare())) {
            this.setLogradouro(addr.getThoroughfare());
            montarEnderecoCompleto();
        } else if (!Util.ehVazio(addr.getAddressLine(0))) {
            String[] head = addr.getAddressLine(0).split(",");
            if (head != null && head.length > 0) {
                this.setLogradouro(head[0]);
            }
            this.setEndereco(addr.getAddressLine(0));
        } else {
            this.setEndereco(addr.getAddressLine(0));
        }

        // Address returns primitive doubles, so lat and lng are non-null after this loader runs.
        this.setLat(addr.getLatitude());
        this.setLng(addr.getLongitude());
        setProvider(PROVIDER_NATIVO);
        return this;
    }

    /**
     * IMPORTANTE: utilize o retorno da função no chamador.
     */
    public EnderecoObj carregarFromPlace(Place place, boolean limpar){
        // Unlike the other loaders, a null place returns before clearing, so the object stays
        // untouched even with limpar true. provider is not set by this loader.
        if(place == null) return this;
        if(limpar){
            apagar();
        }

        Util.log("carregarFromPlace: "+place.toString());
        try {
            // All reads sit in one try; a failure part-way is logged and keeps the fields already
            // written.
            this.setLng(place.getLatLng().longitude);
            this.setLat(place.getLatLng().latitude);
            this.setApelido(place.getName().toString());
            this.setPlace_id(place.getId());

            String address = place.getAddress().toString();
            this.setEndereco(address);
            // Logradouro is the text before the first comma or hyphen, so 'Av. X, 100 - Centro'
            // gives 'Av. X'.
            this.setLogradouro(address.split(",|-")[0]);
            // normalizarEnderecoPlaces parses the Places address string, and the CEP, country,
            // neighbourhood and city are read back from it.
            ListaEnderecosObj.EnderecoJson enderecoJson = new ListaEnderecosObj.EnderecoJson();
            enderecoJson.normalizarEnderecoPlaces(address);
            this.setCep(enderecoJson.getCep());
            this.setPais(enderecoJson.getPais());
            this.setBairro(enderecoJson.getBairro());
            // Plain city-name strings win; otherwise the nested city object supplies the name and,
            // when present, the UF sigla. If neither exists, cidade and uf keep their current
            // values.
            if (!Util.ehVazio(enderecoJson.getNomeCidade())) {
                setCidade(enderecoJson.getNomeCidade());
                setUf(enderecoJson.getNomeUf());
            } else if (enderecoJson.getCidade() != null) {
                setCidade(enderecoJson.getCidade().getNome_cidade());
                if (enderecoJson.getCidade().getUf() != null) {
                    this.setUf(enderecoJson.getCidade().getUf().getSigla());
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return this;
    }

    public Boolean isFromGPS() {
        return fromGPS;
    }

    public void setFromGPS(Boolean fromGPS) {
        this.fromGPS = fromGPS;
    }

    public Boolean isNovo() {
        return novo;
    }

    public void setNovo(Boolean novo) {
        this.novo = novo;
    }

    /**
     * Rebuilds endereco from the components first, overwriting any stored text, then asks
     * EnderecoUtil to geocode it, passing 1 for an origin and 2 for any other type.
     */
    public void carregarCoordenadasFromEndereco(Context context, ICallback callback) {
        montarEnderecoCompleto();
        Util.log("carregarCoordenadasFromEndereco: "+getLat()+","+getLng()+"\n"+getEnderecoNumero());
        EnderecoUtil.buscarCoordenadasFromEndereco(context, endereco, null, isEnderecoOrigem() ? 1 : 2, new ICallback() {
            @Override
            public void callback(String msg, Serializable baseObj) {
                boolean concluiu = false;
                if (baseObj != null && (baseObj instanceof GPSDataObj)) {
                    GPSDataObj gpsDataObj = (GPSDataObj) baseObj;
                    EnderecoObj.this.setLat(gpsDataObj.getLatitude());
                    EnderecoObj.this.setLng(gpsDataObj.getLongitude());
                    concluiu = true;
                }
                // When the search answers, callback receives a null message and a Boolean as the
                // Serializable, true only if a GPSDataObj arrived and the coordinates were
                // replaced.
                callback.callback(null, concluiu);
            }
        });
    }

    /**
     * Obtém o endereço da localização atual e copia seus dados para este objeto.
     */
    public void carregarFromGPS(Context context, int tipoGPS, ICallbackAddress callback){
        // Asks LocationGooglePlayRetriever for the address of the current position; on reply the
        // data is copied into this object, and the received object, not this one, is passed on to
        // callback.
        LocationGooglePlayRetriever.getInstance(context)
                .getEndereco(context, tipoGPS, new ICallbackAddress() {
                    @Override
                    public void callback(EnderecoObj endereco) {
                        copyDataFrom(endereco);
                        callback.callback(endereco);
                    }
                });
    }

    public void copyDataFrom(EnderecoObj enderecoObj) {
        // Null and self are ignored; copying from itself would run apagar on the source before any
        // field is read. tipo_endereco, pais and naoInformado are not copied, so the last two end
        // up as apagar left them.
        if (enderecoObj == null || enderecoObj == this)
            return;
        apagar();
        this.setEndereco(enderecoObj.getEndereco());
        this.setBairro(enderecoObj.getBairro());
        this.setComplemento(enderecoObj.getComplemento());
        this.setCep(enderecoObj.getCep());
        this.setCidade(enderecoObj.getCidade());
        this.setUf(enderecoObj.getUf());
        this.setLogradouro(enderecoObj.getLogradouro());
        this.setApelido(enderecoObj.getApelido());
        this.setNumero(enderecoObj.getNumero());
        this.setLat(enderecoObj.getLat());
        this.setLng(enderecoObj.getLng());
        this.setFromGPS(enderecoObj.isFromGPS());
        this.setPlace_id(enderecoObj.getPlace_id());
        this.setProvider(enderecoObj.getProvider());
    }

    public LatLng getLatLng() {
        // Returns null when Util.invalidPosition rejects this object, so callers must check before
        // use; equals relies on this null.
        if (Util.invalidPosition(this))
            return null;
        return new LatLng(this.lat, this.lng);
    }

    public String toString() {
        return "Latitude:" + getLat() + "\nLongitude:" + getLng();
    }

    /**
     * Label 'logradouro, numero - bairro' with empty parts omitted; an empty logradouro yields an
     * empty string even when other fields are filled.
     */
    public String recuperarEnderecoPequenoParaVisualizar() {
        if (!Util.ehVazio(getLogradouro())) {
            return getLogradouro() + (Util.ehVazio(getNumero()) ? "" : ", " + getNumero())+ (Util.ehVazio(getBairro()) ? "" : " - " + getBairro());
        } else
            return "";
    }

    public String recuperarLogradouroComNumero() {
        if (!Util.ehVazio(getLogradouro())) {
            return getLogradouro() + (Util.ehVazio(getNumero()) ? "" : ", " + getNumero());
        } else
            return "";
    }

    /**
     * Prefers the stored endereco; otherwise assembles one from logradouro, numero, complemento,
     * bairro and cidade, and returns a fixed Portuguese message when neither source has text.
     */
    public String recuperarMelhorEnderecoCompleto() {
        // seu endereço completo
        if (!Util.ehVazio(getEndereco())) {
            return getEndereco();
        } else if (!Util.ehVazio(getLogradouro())) {
            return getLogradouro()//
                    + (Util.ehVazio(getNumero()) ? "" : ", " + getNumero())//
                    + (Util.ehVazio(getComplemento()) ? "" : ", " + getComplemento())//
                    + (Util.ehVazio(getBairro()) ? "" : " - " + getBairro())//
                    + (Util.ehVazio(getCidade()) ? "" : ", " + getCidade());
        } else
            return "Endereço não disponível";
    }

    /**
     * Like recuperarMelhorEnderecoCompleto but adds one locality part only: bairro if present,
     * else cidade. Even with endereco set, the text comes from logradouro and numero via
     * getEnderecoNumero rather than from endereco.
     */
    public String recuperarEnderecoCurto() {
        if (!Util.ehVazio(getEndereco())) {
            String nivelEnderecoLog = getEnderecoNumero();
            if (!Util.ehVazio(getBairro()))
                return nivelEnderecoLog + " - " + getBairro();
            else if (!Util.ehVazio(getCidade()))
                return nivelEnderecoLog + " - " + getCidade();
            return nivelEnderecoLog;
        } else if (!Util.ehVazio(getLogradouro())) {
            String nivelEnderecoLog = getLogradouro()//
                    + (Util.ehVazio(getNumero()) ? "" : ", " + getNumero())//
                    + (Util.ehVazio(getComplemento()) ? "" : ", " + getComplemento());
            if (!Util.ehVazio(getBairro()))
                return nivelEnderecoLog + " - " + getBairro();
            else if (!Util.ehVazio(getCidade()))
                return nivelEnderecoLog + " - " + getCidade();
            return nivelEnderecoLog;
        } else
            return "Erro ao obter dados do endereço";
    }

    /**
     * Faz a comparação entre este endereço e o json fornecido.
     * @param endereco
     * @return True, se os endereços casarem.
     */
    public boolean match(ListaEnderecosObj.EnderecoJson endereco) {
        // Both sides need coordinates before any test runs; otherwise the result is false. The
        // tests run in order: apelido, then logradouro with number, then the whole text, then
        // exact coordinates, and the first hit returns true.
        if(endereco != null && endereco.getLat() != null && endereco.getLng() != null && lat != null && lng != null){
            try{
                String apelido = endereco.getApelido();
                if(!Util.ehVazio(apelido)){
                    if(apelido.equals(this.getApelido())){
                        // Comparação por apelido.
                        return true;
                    }
                }

                // Comparação por logradouro e número
                // Exemplo de endereco enviado: 'Rua 14, 123 - Asa Norte, Brasília - Distrito Federal, 70716-700, Brasil'
                String[] logradouroNum = endereco.getEndereco().split(",");
                // The first two comma fields are compared, ignoring case, with logradouro and
                // numero; for the example above they are 'Rua 14' and '123 - Asa Norte'.
                if(logradouroNum.length > 1){
                    String logradouro = logradouroNum[0].trim();
                    String numero = logradouroNum[1].trim();

                    if(logradouro.equalsIgnoreCase(this.logradouro) && numero.equalsIgnoreCase(this.numero)){
                        return true;
                    }
                }

                // This endereco is shortened by Util.addressCompressor to
                // MAXIMO_CARACTERES_ENDERECO before the case-insensitive comparison.
                if(endereco.getEndereco().equalsIgnoreCase(Util.addressCompressor(this.endereco, MAXIMO_CARACTERES_ENDERECO))){
                    return true;
                }

                // Comparar endereço por coordenadas.
                if(Double.compare(endereco.getLat(), lat) == 0 &&
                   Double.compare(endereco.getLng(), lng) == 0){
                    return true;
                }else{
                    return false;
                }

            }catch (Exception e){
                // Exceptions, such as a null endereco text in the JSON making split fail, are
                // logged and the method falls through to false.
                CrashUtil.logException(e);
            }
        }
        return false;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    /**
     * Example: logradouro 'Rua A', numero '10', bairro 'Centro', cidade 'Brasília', uf 'DF', pais
     * 'Brasil' give 'Rua A, 10, Centro, Brasília - DF, Brasil'; empty parts are skipped with their
     * separators. Both geocode loaders and carregarCoordenadasFromEndereco rely on it overwriting
     * endereco.
     */
    public void montarEnderecoCompleto() {
        this.setEndereco(getLogradouro()//
                + (Util.ehVazio(getNumero()) ? "" : ", " + getNumero())//
                + (Util.ehVazio(getBairro()) ? "" : ", " + getBairro())//
                + (Util.ehVazio(getCidade()) ? "" : ", " + getCidade())//
                + (Util.ehVazio(getUf()) ? "" : " - " + getUf())
                + (Util.ehVazio(getPais()) ? "" : ", " + getPais()));
    }

    public String getEnderecoNumero() {
        String enderecoNumero = getLogradouro();
        if (!Util.ehVazio(getNumero()))
            enderecoNumero += ", " + getNumero();
        return enderecoNumero;
    }

    /**
     * Gives 'bairro - cidade', bairro alone when cidade is empty, and cidade alone when bairro is
     * empty.
     */
    public String getBairroCidade() {
        if (!Util.ehVazio(this.bairro)) {
            String bairroCidade = getBairro();
            if (!Util.ehVazio(getCidade()))
                bairroCidade += " - " + getCidade();
            return bairroCidade;
        } else
            return getCidade();
    }

    @Override
    public boolean equals(Object otherObject) {
        boolean equals = false;
        // Text fields play no part: two addresses are equal when both getLatLng results are equal
        // LatLng values, or when both are null, since getLatLng builds a new LatLng each call and
        // == only holds for two nulls. Any two objects without a valid position therefore compare
        // equal.
        if (otherObject != null && (otherObject instanceof EnderecoObj)) {
            if (this == otherObject)
                return true;
            else if (this.getLatLng() == ((EnderecoObj) otherObject).getLatLng())
                return true;
            else if (this.getLatLng() != null && ((EnderecoObj) otherObject).getLatLng() != null
                    && this.getLatLng().equals(((EnderecoObj) otherObject).getLatLng()))
                return true;
        }
        return equals;
    }

    /**
     * Puts apelido in front: apelido 'Casa' and logradouro 'Rua A' give 'Casa, Rua A';
     * getDisplayNameComNumero then appends numero, as 'Casa, Rua A, 10'.
     */
    public String getDisplayName() {
        String displayName = getLogradouro();
        if (!Util.ehVazio(getApelido()))
            displayName = getApelido() + ", " + displayName;
        return displayName;
    }

    public String getDisplayNameComNumero() {
        String displayName = getDisplayName();
        if (!Util.ehVazio(getNumero()))
            displayName += ", " + getNumero();
        return displayName;
    }

    public String getDisplayNameResumido() {
        return getDisplayNameResumido(null);
    }

    /**
     * The not-informed label needs a Context, so the no-argument overload never returns it and
     * falls through to apelido or logradouro with number.
     */
    public String getDisplayNameResumido(Context context) {
        if(context != null && naoInformado){
            return context.getString(R.string.naoInformar);
        }
        if (!Util.ehVazio(this.apelido))
            return this.apelido;
        return recuperarLogradouroComNumero();
    }

    /**
     * Stops share the destination resources; origin and any other type value, including the 0 of
     * an object built with new, get ic_room_colorido here and the partida label below.
     */
    public Drawable getIconeTipoEndereco(Context context) {
        return AppCompatResources.getDrawable(
                context,
                (isEnderecoDestino() || isEnderecoParada()) ?
                        R.drawable.ic_flag : R.drawable.ic_room_colorido);
    }

    public String getTipoEnderecoStr(Context context) {
        return context.getString(
                (isEnderecoDestino() || isEnderecoParada()) ?
                        R.string.destino : R.string.enderecopartidaCAP);
    }

    /**
     * Loads a history entry after clearing; logradouro receives the whole endereco text, and
     * numero, cep, pais and place_id stay empty.
     */
    public void copyDataFrom(Context context, ClienteHistoricoObj.HistoricoEndereco obj) {
        if (obj == null) return;
        apagar();
        this.setEndereco(obj.getEndereco());
        this.setBairro(obj.getBairro());
        this.setCidade(obj.getNome_cidade());
        this.setUf(obj.getNome_uf());
        this.setLogradouro(obj.getEndereco());
        this.setApelido(obj.getApelido());
        this.setLat(obj.getLat());
        this.setLng(obj.getLng());
        this.setFromGPS(false);
        setProvider(PROVIDER_HISTORICO);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * The stop text is logradouro plus number rather than the full endereco, and apelido is set
     * only when non-empty.
     */
    public SolicitacaoBaseObj.EnderecoParada toEnderecoParada() {
        SolicitacaoBaseObj.EnderecoParada parada = new SolicitacaoBaseObj.EnderecoParada();
        parada.setLat_parada(getLat());
        parada.setLng_parada(getLng());
        parada.setEndereco_parada(recuperarLogradouroComNumero());
        if (!Util.ehVazio(getApelido()))
            parada.setApelido_endereco_parada(getApelido());
        parada.setBairro_parada(getBairro());
        parada.setNome_cidade_parada(getCidade());
        parada.setNome_uf_parada(getUf());
        parada.setEndereco_parada_provider(getProvider());
        return parada;
    }

    public int getInternal_id() {
        return internal_id;
    }

    public void setInternal_id(int internal_id) {
        this.internal_id = internal_id;
    }

    /**
     * Rejects missing coordinates and any point where both lat and lng lie strictly within 0.01 of
     * zero, which covers the 0.0 written by apagar; lat 0.005 with lng -47.9 still counts as
     * valid.
     */
    public boolean isValid() {
        return lat != null && lng != null &&
               !(lat > -0.01 && lat < 0.01 && lng > -0.01 && lng < 0.01);
    }

    /**
     * Does not clear first, so fields left unset here, such as place_id and naoInformado, keep
     * their old values; cidade and uf also stay when the JSON has neither city names nor a city
     * object.
     */
    public void montarFromEnderecoJson(ListaEnderecosObj.EnderecoJson enderecoJson) {
        if (!Util.ehVazio(enderecoJson.getNomeCidade())) {
            setCidade(enderecoJson.getNomeCidade());
            setUf(enderecoJson.getNomeUf());
        } else if (enderecoJson.getCidade() != null) {
            setCidade(enderecoJson.getCidade().getNome_cidade());
            if (enderecoJson.getCidade().getUf() != null) {
                this.setUf(enderecoJson.getCidade().getUf().getSigla());
            }
        }

        setApelido(enderecoJson.getApelido());
        setBairro(enderecoJson.getBairro());
        setCep(enderecoJson.getCep());
        setComplemento(enderecoJson.getComplemento());
        setEndereco(enderecoJson.getEnderecoMaiorParaVisualizar());
        setFromGPS(false);
        setLat(enderecoJson.getLat());
        setLng(enderecoJson.getLng());
        setPais(enderecoJson.getPais());
        setProvider(PROVIDER_HISTORICO);
        // Logradouro and numero come from the first two comma fields of getEndereco: 'Rua 14, 123
        // - Asa Norte' gives 'Rua 14' and '123 - Asa Norte'; with no comma the number becomes
        // empty.
        String[] enderecoNumero = enderecoJson.getEndereco().split(",");
        if (enderecoNumero.length > 0) {
            if (enderecoNumero.length >= 2) {
                setLogradouro(enderecoNumero[0].trim());
                setNumero(enderecoNumero[1].trim());
            } else {
                setLogradouro(enderecoNumero[0].trim());
                setNumero("");
            }
        } else {
            setLogradouro(enderecoJson.getEndereco());
            setNumero("");
        }
    }
}
