/*
 * Lists the user's favorite addresses, lets the host receive a tapped one and lets the user delete
 * one after confirming. onViewCreated binds the views and calls atualizarLista, which rebuilds the
 * adapter items from EnderecoUtil using the origin of the stored new request. Deleting resolves
 * the address, asks for confirmation, deletes it through EnderecoUtil and, on success, removes the
 * row and rebuilds the list. The select listener is chosen when the items are built, so
 * setCallbacks must run before atualizarLista.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class EnderecosFavoritosFragment extends Fragment {

    private RecyclerView recyclerFavoritos;
    private TextView txtNenhumFavorito;
    private ListaGenericaAdapter adapter;

    /**
     * Receives the address of a tapped row. If it is null when the list is built, rows get no
     * select listener.
     */
    private ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado;
    private IBasicCallback onBackPressed;


    public EnderecosFavoritosFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; behaviour depends on setCallbacks and on stored setup.
     */
    public static EnderecosFavoritosFragment newInstance() {
        EnderecosFavoritosFragment fragment = new EnderecosFavoritosFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enderecos_favoritos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button only acts through the callback; with none set, a tap does nothing.
        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> {
            if (onBackPressed != null) {
                onBackPressed.callback();
            }
        });
        ((TextView) view.findViewById(R.id.layModalTitle)).setText(R.string.meusFavoritos);

        recyclerFavoritos = view.findViewById(R.id.recyclerFavoritos);
        txtNenhumFavorito = view.findViewById(R.id.txtNenhumFavorito);

        atualizarLista();
    }

    public void setCallbacks(IBasicCallback onBackPressed, ISimpleCallback<DadosEnderecoObj> onEnderecoSelecionado) {
        this.onBackPressed = onBackPressed;
        this.onEnderecoSelecionado = onEnderecoSelecionado;
    }

    /**
     * Empties and refills the list on each call. The adapter is created once, then cleared and
     * reattached if the RecyclerView holds another one. It needs onViewCreated to have bound
     * recyclerFavoritos, and it returns early without a context.
     */
    public void atualizarLista() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (adapter == null) {
            adapter = new ListaGenericaAdapter(context, new ArrayList<>());
            recyclerFavoritos.setAdapter(adapter);
        } else {
            adapter.setItensList(new ArrayList<>());
            if (recyclerFavoritos.getAdapter() != adapter) {
                recyclerFavoritos.setAdapter(adapter);
            }
        }

        // Addresses are fetched relative to the origin of the stored new request, with 0.0 as the
        // last argument.
        ListaEnderecosObj.EnderecoJson[] meusEnderecos =
                EnderecoUtil.getMeusEnderecosDesejados(context, NovaSolicitacaoSetupObj.carregar(context).getEnderecoOrigem().getLatLng(), 0.0);
        // A null or empty result shows the empty message instead; notifyDataSetChanged runs after
        // either branch.
        if (!Util.ehVazio(meusEnderecos)) {
            txtNenhumFavorito.setVisibility(View.GONE);
            for (int i = 0; i < meusEnderecos.length; i++) {
                ListaEnderecosObj.EnderecoJson enderecoJson = meusEnderecos[i];
                final DadosEnderecoObj endr = new DadosEnderecoObj();
                endr.setFavorito(true);
                endr.preencherFromEnderecoJson(enderecoJson);
                // finalIndex becomes the item id, which is the address's position in
                // meusEnderecos. Deletion looks a row up by this id rather than by its adapter
                // position.
                final int finalIndex = i;
                final Context ctx = context;
                // Each row shows the favorites icon and a trash icon. The first listener selects
                // the address, the second starts deletion.
                adapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(i, endr.getPrimeiraLinha(), endr.getSegundaLinha(), R.drawable.ic_favoritos, R.drawable.icon_lixeira, ContextCompat.getColor(context, R.color.cinza_medio_escuro), ContextCompat.getColor(context, R.color.gray3),
                        onEnderecoSelecionado != null ? v -> {
                            onEnderecoSelecionado.callback(endr);
                        } : null, v -> EnderecoUtil.obterEnderecoPelosDados(ctx, endr, false, new ISimpleCallback<EnderecoObj>() {
                    @Override
                    public void callback(EnderecoObj endereco) {
                        // Finds the row's current adapter position by its id; it stays -1 if the
                        // row is no longer in the list.
                        int posAdapter = -1;
                        for (int i = 0; i < adapter.getItensList().size(); i++) {
                            ListaGenericaAdapter.ItemGenericoView itemView = adapter.getItensList().get(i);
                            if (itemView.getId() == finalIndex) {
                                posAdapter = i;
                                break;
                            }
                        }

                        // Deletion needs both a resolved address and a row found; otherwise the
                        // address is logged and a warning is shown.
                        if (endereco != null && posAdapter >= 0) {
                            final int finalPos = posAdapter;
                            // Excluir runs the deletion and cancelar closes the sheet with no
                            // action.
                            ModalBottomSheet.show(ctx, getString(R.string.confirmarExcluirEnderecoFavorito), null, 0, 0, getString(R.string.excluir), () -> EnderecoUtil.excluirEnderecoFavorito(ctx, endereco, new ISimpleCallback<Boolean>() {
                                @Override
                                public void callback(Boolean retorno) {
                                    if (retorno) {
                                        // remover do adapter
                                        if (adapter != null && adapter.getItemCount() > finalPos) {
                                            adapter.getItensList().remove(finalPos);
                                            adapter.notifyItemRemoved(finalPos);
                                            // The rebuild fetches the list again, so ids once more
                                            // match positions in the new result.
                                            atualizarLista();
                                        }
                                    }
                                }
                            }), getString(R.string.cancelar), null);
                        } else {
                            CrashUtil.logException(new Exception("Erro ao obter endereço: " + endr.getEnderecoCompleto().getEndereco()));
                            ModalBottomSheet.show(ctx, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                        }
                    }
                })));
            }
        } else {
            txtNenhumFavorito.setVisibility(View.VISIBLE);
        }
        // Redraws every row after the items were replaced in bulk.
        adapter.notifyDataSetChanged();
    }
}
