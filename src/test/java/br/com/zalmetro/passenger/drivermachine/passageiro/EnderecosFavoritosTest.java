/*
 * Tests favourite addresses end to end, and how a Places answer is split into address fields. The
 * first test searches a destination on SelecaoEnderecosActivity, stars it, and uses
 * enderecosNoServidor to confirm the server holds its nickname, street and district. It then finds
 * the address under the favourites option and deletes it through a confirmation dialog. The second
 * test builds EnderecoObj values from hand-made Place objects via deUmPlace and checks the fields
 * taken from full, numberless and street-only strings. Rows are found by title with item and
 * esperarItem, since their positions are not fixed.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

@RunWith(RobolectricTestRunner.class)
public class EnderecosFavoritosTest {

    /**
     * Application context handed to EnderecoUtil both to refresh the saved addresses and to read
     * them.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    /** The row of the list whose title is this text, or null */
    private static View item(RecyclerView lista, String titulo) {
        // getChildCount covers only the rows the RecyclerView has attached, so a title not yet
        // bound or scrolled away is not found.
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView txt = lista.getChildAt(i).findViewById(R.id.txtItemTitulo);
            // Rows without a txtItemTitulo view are skipped instead of failing.
            if (txt != null && titulo.equals(txt.getText().toString())) {
                return lista.getChildAt(i);
            }
        }
        return null;
    }

    private static View esperarItem(RecyclerView lista, String titulo) {
        // The wait's result is ignored, so on timeout this returns null and the caller's click
        // throws a NullPointerException.
        AppTestSupport.esperar(() -> item(lista, titulo) != null, 10000);
        return item(lista, titulo);
    }

    /** The saved addresses as the server has them, loaded by the app's own service */
    private ListaEnderecosObj.EnderecoJson[] enderecosNoServidor() {
        ListaEnderecosObj.setStaticResponse(null);
        EnderecoUtil.setMeusEnderecos(ctx);
        // Waits at most 3000 ms for a non-empty list. After a deletion the list stays empty, so
        // that case spends the whole wait and then returns the empty array.
        AppTestSupport.esperar(() -> EnderecoUtil.getMeusEnderecos(ctx).length > 0, 3000);
        return EnderecoUtil.getMeusEnderecos(ctx);
    }

    @Test
    public void aSearchedAddressIsStarredListedAndDeleted() {
        ContaTestSupport.novoPassageiro();
        ListaEnderecosObj.setStaticResponse(null);
        SelecaoEnderecosActivity tela = Robolectric.buildActivity(SelecaoEnderecosActivity.class).setup().get();
        RecyclerView campos = tela.findViewById(R.id.recyclerEnderecos);
        // Two address fields: index 0 is the origin and index 1 the destination, as the later
        // steps use them.
        AppTestSupport.esperar(() -> campos.getChildCount() == 2, 3000);

        // search the destination and pick the Places answer
        EditText destino = campos.getChildAt(1).findViewById(R.id.edtEndereco);
        destino.requestFocus();
        destino.setText("Shopping Rio Sul");
        // The suggestion is picked by its title, not its position in the autocomplete list.
        esperarItem(tela.findViewById(R.id.recyclerAutocomplete), "Shopping Rio Sul").performClick();
        // The star is clicked only once it is visible on the destination row, after the suggestion
        // has been taken.
        assertTrue(AppTestSupport.esperar(() -> campos.getChildAt(1).findViewById(R.id.imgFavorito).getVisibility() == View.VISIBLE, 10000));

        // star it
        campos.getChildAt(1).findViewById(R.id.imgFavorito).performClick();
        // The local list reaching one entry shows the save finished; the server copy is fetched
        // again to check its fields.
        assertTrue(AppTestSupport.esperar(() -> EnderecoUtil.getMeusEnderecos(ctx).length == 1, 10000));
        ListaEnderecosObj.EnderecoJson salvo = enderecosNoServidor()[0];
        assertEquals("Shopping Rio Sul", salvo.getApelido());
        assertEquals("Rua Lauro Müller, 116", salvo.getEndereco());
        assertEquals("Botafogo", salvo.getBairro());

        // "Meus favoritos" lists it
        ((EditText) campos.getChildAt(0).findViewById(R.id.edtEndereco)).requestFocus();
        // The favourites entry is matched by the meusFavoritos string resource in the initial
        // options shown once the origin field has focus.
        esperarItem(tela.findViewById(R.id.recyclerOpcoesIniciais), tela.getString(R.string.meusFavoritos)).performClick();
        // The favourites list exists only after the click, so it is looked up after this wait, not
        // before.
        AppTestSupport.esperar(() -> tela.findViewById(R.id.recyclerFavoritos) != null, 3000);
        RecyclerView favoritos = tela.findViewById(R.id.recyclerFavoritos);
        View favorito = esperarItem(favoritos, "Shopping Rio Sul");
        // On failure, the assertion message lists every visible text of the favourites list.
        assertNotNull(AppTestSupport.textosVisiveis(favoritos), favorito);

        // the bin deletes it after the confirmation
        favorito.findViewById(R.id.imgTailing).performClick();
        // Waits until a dialog is both created and showing before pressing its positive button.
        AppTestSupport.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva).performClick();
        assertTrue(AppTestSupport.esperar(() -> tela.findViewById(R.id.txtNenhumFavorito).getVisibility() == View.VISIBLE, 10000));
        // The empty-state text alone is not enough; the server's list must also come back with
        // zero entries.
        assertEquals(0, enderecosNoServidor().length);
    }

    /**
     * Only the name and address vary between calls; the id and coordinates are fixed, and true is
     * passed to carregarFromPlace as is.
     */
    private static EnderecoObj deUmPlace(String nome, String endereco) {
        return new EnderecoObj().carregarFromPlace(new Place() {
            public String getId() { return "lugar-1"; }
            public CharSequence getName() { return nome; }
            public CharSequence getAddress() { return endereco; }
            public LatLng getLatLng() { return new LatLng(-23.55, -46.65); }
        }, true);
    }

    @Test
    public void aPlacesAddressIsSplitIntoStreetDistrictCityStateAndPostcode() {
        // Traced: the name becomes the nickname; the text after the first " - " gives the
        // district, then the city; the next " - " gives SP as the state; 01304-001 loses its
        // hyphen to become 01304001; the country comes last.
        EnderecoObj completo = deUmPlace("Edifício Augusta", "R. Augusta, 1500 - Consolação, São Paulo - SP, 01304-001, Brasil");
        assertEquals("Edifício Augusta", completo.getApelido());
        assertEquals("Consolação", completo.getBairro());
        assertEquals("São Paulo", completo.getCidade());
        assertEquals("SP", completo.getUf());
        assertEquals("01304001", completo.getCep());
        assertEquals("Brasil", completo.getPais());

        // With no street number and no postcode, the district, city and state still come out and
        // the postcode is empty.
        EnderecoObj semNumero = deUmPlace("Aeroporto Santos Dumont", "Praça Senador Salgado Filho - Centro, Rio de Janeiro - RJ, Brasil");
        assertEquals("Centro", semNumero.getBairro());
        assertEquals("Rio de Janeiro", semNumero.getCidade());
        assertEquals("RJ", semNumero.getUf());
        assertTrue(Util.ehVazio(semNumero.getCep()));

        // A bare street with no separators leaves the district and city empty rather than
        // throwing.
        EnderecoObj soRua = deUmPlace("Rua", "Avenida Atlântica");
        assertTrue(Util.ehVazio(soRua.getBairro()));
        assertTrue(Util.ehVazio(soRua.getCidade()));
    }
}
