package br.com.zalmetro.passenger.drivermachine.passageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import br.com.zalmetro.passenger.drivermachine.AppTestSupport;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * Job 4 (redesign path, taken when the server turns usar_tela_estimativas_categorias on): the screen is opened
 * with the addresses its callers leave saved; discount (job 6) and scheduling date (job 5) on it.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimativasCategoriasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
        PedidoTestSupport.localizacao();
        PedidoTestSupport.novoPassageiro();
        PedidoTestSupport.enderecos();
    }

    @Test
    public void aRideIsRequestedForTheChosenCategoryAndDiscount() {
        EstimativasCategoriasActivity tela = abrir();
        RecyclerView categorias = tela.findViewById(R.id.recyclerCategorias);
        System.out.println("[dbg] " + AppTestSupport.textosVisiveis(tela.getWindow().getDecorView()).replace('\n', '|'));
        clicar(tela, "Comum");
        tela.findViewById(R.id.btnSolicitar).performClick();
        AppTestSupport.esperar(() -> false, 1000);
        System.out.println("[dbg] " + AppTestSupport.textosVisiveis(tela.getWindow().getDecorView()).replace('\n', '|'));
    }

    private EstimativasCategoriasActivity abrir() {
        EstimativasCategoriasActivity tela = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get();
        assertTrue(AppTestSupport.esperar(() -> tela.findViewById(R.id.btnSolicitar).isEnabled(), 10000));
        return tela;
    }

    private static void clicar(EstimativasCategoriasActivity tela, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        tela.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        View v = achados.get(0);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppTestSupport.esperar(() -> false, 300);
    }
}
