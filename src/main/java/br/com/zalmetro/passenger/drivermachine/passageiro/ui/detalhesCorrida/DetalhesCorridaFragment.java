/*
 * Shows the ride details screen. It binds the layout to DetalhesCorridaViewModel, fills the
 * address list through DetalhesCorridaEnderecoAdapter, and listens to MessageController only while
 * resumed. A push payload, or a successful ride-details message with a response, triggers
 * updateData. On the main thread, updateData refreshes the list and the view model while the
 * request is accepted, in progress or waiting. In any other status it finishes the host activity.
 * The view model's cancel callback returns to MainPassageiroActivity.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.databinding.DetalhesCorridaFragmentBinding;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;

public class DetalhesCorridaFragment extends Fragment implements DetalhesCorridaViewModel.OnCancelarCorridaCallback, IMessageReceiver {

    private DetalhesCorridaViewModel mViewModel;
    private DetalhesCorridaFragmentBinding binding;
    private MessageController messageController;
    /**
     * Loaded in onCreateView. The adapter loads its own separate copy.
     */
    SolicitacaoSetupObj solicitacaoSetupObj;

    public static DetalhesCorridaFragment newInstance() {
        return new DetalhesCorridaFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.detalhes_corrida_fragment, container, false);

        // The view model is scoped to this fragment, so it survives configuration changes of the
        // fragment.
        mViewModel = new ViewModelProvider(this).get(DetalhesCorridaViewModel.class);
        binding.setViewmodel(mViewModel);
        binding.setLifecycleOwner(this);
        // Registers this fragment to handle ride cancellation raised by the view model.
        mViewModel.setOnCancelarCorridaCallback(this);

        solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A vertical list that is not reversed, so the departure row is at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);

        binding.listEnderecos.setLayoutManager(layoutManager);

        // The view model is first filled here, before the adapter is set. onResume then refreshes
        // it again.
        mViewModel.updateData(getContext());

        DetalhesCorridaEnderecoAdapter adapter = new DetalhesCorridaEnderecoAdapter(getContext());
        binding.listEnderecos.setAdapter(adapter);

        // The controller is obtained here because onResume, which runs after onActivityCreated,
        // uses it right away.
        messageController = MessageController.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
        // The receiver is added in onResume and removed in onPause, so messages arrive only while
        // the screen is visible.
        messageController.addClientReceiver(this);
    }

    private void updateData(){
        // Messages may arrive off the main thread. In that case the method reposts itself through
        // runOnUiThread and runs the main-thread branch there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(StatusSolicitacaoEnum.isAceito(getContext())
                    || StatusSolicitacaoEnum.isEmAndamento(getContext())
                    || StatusSolicitacaoEnum.isEmEspera(getContext())) {
                // notifyDataSetChanged makes the list recount and rebind every row from the
                // adapter's data.
                binding.listEnderecos.getAdapter().notifyDataSetChanged();
                mViewModel.updateData(getContext());
            } else {
                // Any other request status ends this screen.
                getActivity().finish();
            }
        } else {
            getActivity().runOnUiThread(this::updateData);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        messageController.removeClientReceiver(this);
    }

    @Override
    public void onCancelarCorrida() {
        Intent intent = new Intent(getContext(), MainPassageiroActivity.class);
        // Puts Boolean TRUE under the Intent.EXTRA_INTENT key. CLEAR_TOP and finish() below then
        // leave this screen for the main activity.
        intent.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public boolean notificationCallback(Object obj) {
        // Returns true only for DetalhesCorridaClienteObj, which is logged whether or not it
        // succeeded. A push payload triggers a refresh but still returns false. Any other object
        // is ignored.
        if(obj instanceof DetalhesCorridaClienteObj) {
            DetalhesCorridaClienteObj detalhesCorridaClienteObj = (DetalhesCorridaClienteObj)obj;
            if(detalhesCorridaClienteObj.isSuccess()) {
                onDetalhesCorridaUpdate(detalhesCorridaClienteObj);
            }
            LogDesenhoMarcadorService.log(getContext(), detalhesCorridaClienteObj.getResponse(), "DetalhesFragment");
            return true;
        } else if(obj instanceof PushPayloadObj) {
            updateData();
        }

        return false;
    }

    public void onDetalhesCorridaUpdate(DetalhesCorridaClienteObj detalhesCorridaClienteObj) {
        // The refresh runs only when the result reports success and carries a non-null response.
        if(detalhesCorridaClienteObj.isSuccess() && detalhesCorridaClienteObj.getResponse() != null) {
            updateData();
        }
    }


}
