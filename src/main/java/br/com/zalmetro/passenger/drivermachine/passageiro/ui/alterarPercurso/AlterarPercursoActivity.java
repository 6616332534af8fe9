/*
 * Lets the passenger reorder, add, edit and remove the addresses of the current ride, then send
 * the new route. onCreate loads the saved request and builds one LinkedList of origin, stops and
 * destination, and the adapter gets that same instance. The activity's handlers and the adapter's
 * drag moves therefore change one list, and each change needs a matching adapter notification.
 * Additions and edits go out to BuscarEnderecoActivity and come back through onActivityResult.
 * Saving asks for confirmation and sends the middle entries as stops and the last as destination
 * through AlterarTrajetoService. On success it refreshes the ride details through the polling
 * service before finishing, and on failure it brings the main passenger screen forward.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.OnStartDragListener;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.zalmetro.passenger.drivermachine.databinding.AlterarPercursoActivityBinding;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AlterarTrajetoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler;
import br.com.zalmetro.passenger.drivermachine.servico.AlterarTrajetoService;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.LinkedList;

public class AlterarPercursoActivity extends BaseFragmentActivity implements AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler, AlterarPercursoViewModel.OnClickAlterarPercursoHandler, OnStartDragListener {

    /**
     * Request code for picking a new address to append; onActivityResult compares it with
     * ALTERAR_ENDERECO_REQUEST_CODE to choose its branch, so the two values must differ.
     */
    public static int ADICIONAR_ENDERECO_REQUEST_CODE = 1508;
    public static int ALTERAR_ENDERECO_REQUEST_CODE = 2508;
    /**
     * Saved ride request loaded in onCreate; it supplies the starting addresses and the request id
     * sent on save.
     */
    private SolicitacaoSetupObj solObj;

    @Nullable
    private AlterarPercursoActivityBinding binding = null;
    /**
     * Ordered route: index 0 is the origin, the last entry is the destination and everything
     * between is a stop. The adapter holds this same instance, so any removal or insertion here
     * must be followed by an adapter notify call.
     */
    private LinkedList<SolicitacaoEnderecoObj> enderecos;
    /**
     * Created on the first save and reused afterwards, so its result callback is built only once.
     */
    private AlterarTrajetoService alterarTrajetoService;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before the view model is attached and before listEnderecos is
        // configured below.
        this.binding = DataBindingUtil.setContentView(this, R.layout.alterar_percurso_activity);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.alterar_percurso_header);
        ((Button) findViewById(R.id.btnBackHeader)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterarPercursoActivity.this.finish();
                AlterarPercursoActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        // The provider keeps this view model across configuration changes, so the handler is set
        // again on every onCreate to point at the current activity.
        AlterarPercursoViewModel viewModel = new ViewModelProvider(this).get(AlterarPercursoViewModel.class);
        viewModel.setOnClickAlterarPercursoHandler(this);
        binding.setViewmodel(viewModel);
        binding.setLifecycleOwner(this);

        solObj = SolicitacaoSetupObj.carregar(this);

        // Transforma os endereços em LinkedList para poder manipular a ordem
        enderecos = new LinkedList<>();
        // The origin goes first and is not editable, so the adapter refuses it as a drag target
        // and its row hides the move handle.
        enderecos.add(new SolicitacaoEnderecoObj(solObj.getEndereco_partida(), false));
        if (solObj.getSolicitacaoParadas() != null) {
            for (SolicitacaoParadaObj solicitacaoParadaObj : solObj.getSolicitacaoParadas()) {
                // A stop is editable unless its status equals "S" ignoring case; a null status
                // gives false from equalsIgnoreCase, so such a stop stays editable.
                enderecos.add(new SolicitacaoEnderecoObj(
                        solicitacaoParadaObj.getEnderecoParadaObj(),
                        !"S".equalsIgnoreCase(solicitacaoParadaObj.getStatus_parada())
                ));
            }
        }
        // The destination is appended only when present and valid; otherwise the last entry is the
        // last stop or the origin.
        if(solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()) {
            enderecos.add(new SolicitacaoEnderecoObj(solObj.getEndereco_desejado(), true));
        }

        // The activity acts both as the row click handler and as the drag starter for the move
        // handle.
        AlterarPercursoEnderecoAdapter alterarPercursoEnderecoAdapter = new AlterarPercursoEnderecoAdapter(this, enderecos, this, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.listEnderecos.setLayoutManager(linearLayoutManager);
        binding.listEnderecos.setAdapter(alterarPercursoEnderecoAdapter);

        SimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new SimpleItemTouchHelperCallback(alterarPercursoEnderecoAdapter);
        // Swipe and long-press drag are off, so a drag starts only through onStartDrag from the
        // handle's touch, and the adapter gets touch events to switch drag mode.
        simpleItemTouchHelperCallback.setAllowSwipe(false);
        simpleItemTouchHelperCallback.setAllowLongPressDrag(false);
        simpleItemTouchHelperCallback.setOnTouchCallback(alterarPercursoEnderecoAdapter);

        // Kept in a field because onStartDrag needs it later to start a drag for a given row.
        touchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
        touchHelper.attachToRecyclerView(binding.listEnderecos);
    }

    private ItemTouchHelper touchHelper;

    // Editando um endereço existente
    @Override
    public void onClickEndereco(EnderecoObj enderecoObj) {
        // The current address is sent so the search screen can edit it; the result comes back
        // under ALTERAR_ENDERECO_REQUEST_CODE and is matched by internal id.
        Intent i = new Intent(this, BuscarEnderecoActivity.class);
        i.putExtra("EXTRA_ENDERECO_SERIALIZED", enderecoObj);
        i.putExtra("EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY", true);
        startActivityForResult(i, ALTERAR_ENDERECO_REQUEST_CODE);
    }

    @Override
    public void onClickAcaoEndereco(EnderecoObj enderecoObj, int action, int index) {
        // ACTION_ADD opens the search with no address; the chosen one is appended as the new
        // destination in onActivityResult.
        if (action == OnClickAlterarEnderecoHandler.ACTION_ADD) {
            Intent i = new Intent(this, BuscarEnderecoActivity.class);
            i.putExtra("EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY", true);
            startActivityForResult(i, ADICIONAR_ENDERECO_REQUEST_CODE);
        } else if (action == OnClickAlterarEnderecoHandler.ACTION_DELETE) {
            // The bounds check drops positions that no longer exist, since a row's index is fixed
            // when it was bound.
            if (index >= 0 && index < enderecos.size()) {
                enderecos.remove(index);

                if (binding.listEnderecos.getAdapter() != null) {
                    binding.listEnderecos.getAdapter().notifyItemRemoved(index);
                    // Notificar que os indexes dos elementos seguintes foram alterados
                    for (int i = index; i < enderecos.size(); i++) {
                        binding.listEnderecos.getAdapter().notifyItemChanged(i);
                    }
                    binding.listEnderecos.getAdapter().notifyItemRangeChanged(index, enderecos.size() - index);
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (enderecos == null) {
            CrashUtil.logException(new Exception("Tentando alterar percurso sem endereços válidos"));
            finish();
        }

        // A cancelled pick can return without data, in which case nothing changes.
        if (data == null) return;

        if (requestCode == ADICIONAR_ENDERECO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (!data.hasExtra("EXTRA_ENDERECO_SERIALIZED")) {
                return;
            }
            EnderecoObj enderecoObj = (EnderecoObj) data.getSerializableExtra("EXTRA_ENDERECO_SERIALIZED");
            // The new address becomes the destination; with 3 entries it lands at index 3, and row
            // 2 is refreshed so it loses the destination icon and its add action.
            enderecos.addLast(new SolicitacaoEnderecoObj(enderecoObj, true));

            if (binding.listEnderecos.getAdapter() != null) {
                // O ponto é adicionado ao final do trajeto
                binding.listEnderecos.getAdapter().notifyItemInserted(enderecos.size() - 1);
                // O ponto anteriormente era destino
                binding.listEnderecos.getAdapter().notifyItemChanged(enderecos.size() - 2);
            }

        } else if (requestCode == ALTERAR_ENDERECO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (!data.hasExtra("EXTRA_ENDERECO_SERIALIZED")) {
                return;
            }
            EnderecoObj enderecoObj = (EnderecoObj) data.getSerializableExtra("EXTRA_ENDERECO_SERIALIZED");
            for (int i = 0; i < enderecos.size(); i++) {
                // Matching by internal id replaces the entry at the same position, marked
                // editable; only the first match is replaced and no match leaves the list as it
                // was.
                if (enderecos.get(i).getInternal_id() == enderecoObj.getInternal_id()) {
                    enderecos.remove(i);
                    enderecos.add(i, new SolicitacaoEnderecoObj(enderecoObj, true));
                    if (binding.listEnderecos.getAdapter() != null) {
                        binding.listEnderecos.getAdapter().notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }


    @Override
    public void onClickSalvar() {
        if (alterarTrajetoService == null) {
            // On a successful DefaultObj the ride details are refreshed; otherwise the message is
            // the url, or the server's error text when that is not empty, and closing the dialog
            // brings the main screen forward.
            alterarTrajetoService = new AlterarTrajetoService(this, (url, response) -> {
                String message = url;

                if (response instanceof DefaultObj) {
                    DefaultObj result = (DefaultObj) response;
                    if (result.isSuccess()) {
                        voltarAtualizandoDetalhesCorrida();
                        return;
                    }
                    // Exibir o erro retornado no objeto
                    String errorMessage = result.getErrorMessage();
                    if (!Util.ehVazio(errorMessage)) {
                        message = errorMessage;
                    }
                }

                Util.showMessageAviso(AlterarPercursoActivity.this, message, (s, o) -> recontextualizarApp());
            });
        }

        alterarTrajetoService.setShowError(false);

        // The request is built only after the user confirms the warning, reading the list at that
        // moment, so any reordering up to then is included.
        Util.showMessageAviso(this, getString(R.string.alterar_percurso_aviso_popup), true, (dialog, which) -> {

            AlterarTrajetoObj alterarTrajetoObj = new AlterarTrajetoObj();
            // detalhes gerais
            alterarTrajetoObj.setSolicitacaoId(solObj.getSolicitacaoID());
            alterarTrajetoObj.setCliente_id(ClienteSetupObj.carregar(AlterarPercursoActivity.this).getClienteID());
            // The FCM token is sent as the user id.
            alterarTrajetoObj.setUser_id(FcmConfigObj.carregar(AlterarPercursoActivity.this).getToken());


            // Paradas
            EnderecoObj[] paradas = null;
            // Stops are the entries between the first and the last; with 4 entries there are 2
            // stops, taken from indexes 1 and 2, and with 2 entries the array is empty.
            int qtd_paradas = enderecos.size() - 2;
            if (enderecos.size() >= 2) {
                paradas = new EnderecoObj[qtd_paradas];
                for (int i = 0; i < qtd_paradas; i++) {
                    // The offset of one skips the origin, which is not sent in the request.
                    paradas[i] = enderecos.get(i + 1);
                }
            }

            alterarTrajetoObj.setEnderecoParadas(paradas);

            // Destino
            alterarTrajetoObj.setEnderecoDesejado(enderecos.getLast());

            alterarTrajetoService.enviar(alterarTrajetoObj);
        }, null);


    }

    /**
     * Refreshes the ride details after a successful change and finishes only when the response
     * succeeds with a non-null body. Otherwise it logs and brings the main screen forward. When no
     * polling service is returned, nothing happens and this screen stays open.
     */
    private void voltarAtualizandoDetalhesCorrida() {

        ServiceExecutor service = FactoryPollingService.getInstance().getService(this);
        if(service != null) {
            service.executeWithCallback((url, responseObject) -> {

                // The url is the fallback text, replaced by the server's error message when that
                // is not empty.
                String errorMessage = url;
                if (responseObject instanceof DetalhesCorridaClienteObj) {
                    DetalhesCorridaClienteObj detalhesCorridaClienteObj = (DetalhesCorridaClienteObj) responseObject;
                    if (detalhesCorridaClienteObj.isSuccess() && detalhesCorridaClienteObj.getResponse() != null) {
                        // Se atualizou, volta
                        finish();
                        return;
                    } else if (!Util.ehVazio(detalhesCorridaClienteObj.getErrorMessage())) {
                        errorMessage = detalhesCorridaClienteObj.getErrorMessage();
                    }
                }
                CrashUtil.log(errorMessage);
                CrashUtil.logException(new Exception("Erro ao obter detalhes da corrida após alteração de trajeto"));

                recontextualizarApp();
            });
        }
    }

    public void recontextualizarApp(){
        // Brings the main passenger activity forward, used after any failed save or refresh.
        MessageController.getInstance(AlterarPercursoActivity.this).bringMainPassageiroActivityToFront();

    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The helper is set in onCreate, so the null check covers a touch arriving before that.
        if (touchHelper != null) {
            touchHelper.startDrag(viewHolder);
        }
    }

}
