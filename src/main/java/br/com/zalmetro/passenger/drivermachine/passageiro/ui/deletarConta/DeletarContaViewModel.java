/*
 * Tracks the acceptance checkbox and sends the account-deletion request. onClickDeletar disables
 * the clicked view and loads the client ID and FCM token from stored setup. It then builds a
 * SolicitarDelecaoContaObj and sends it through a cached service. The service callback re-enables
 * the view on an error, on missing data, or on an unsuccessful DefaultObj. It calls onSuccess only
 * when the response reports success. The activity must have registered its callback for navigation
 * to happen.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarDelecaoContaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitarDelecaoContaService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DeletarContaViewModel extends ViewModel {
    public interface OnSuccessCallback{
        void onSuccess();
    }

    private OnSuccessCallback onSuccessCallback;
    private SolicitarDelecaoContaService solicitarDelecaoContaService;
    /**
     * The view captured by the cached service's callback. It is compared on each click so the
     * service is rebuilt when a different view triggers it.
     */
    private View viewDeletar;

    private final MutableLiveData<Boolean> _aceite = new MutableLiveData<>();
    public LiveData<Boolean> aceite = _aceite;


    public DeletarContaViewModel() {
        super();
        // Starting at false keeps the negation in onCheckedChanged from unboxing null.
        _aceite.setValue(false);
    }

    public void onCheckedChanged(){
        // This flips the stored value instead of reading the checkbox, so successive calls go
        // false, true, false. It stays in step only if each checkbox change calls it exactly once.
        _aceite.setValue(!aceite.getValue());
    }

    public void onClickDeletar(View view) {
        // Disabling the button blocks repeated submissions while the request is in flight.
        view.setEnabled(false);
        Context ctx = view.getContext();

        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(ctx);
        FcmConfigObj configObj = FcmConfigObj.carregar(ctx);
        // The service is created lazily and reused. It is rebuilt when the view differs, for
        // example after the layout is recreated, so the callback re-enables the current button
        // rather than a stale one.
        if(solicitarDelecaoContaService == null || view != viewDeletar){
            viewDeletar = view;
            solicitarDelecaoContaService = new SolicitarDelecaoContaService(ctx, new ICallback() {
                @Override
                public void callback(String error, Serializable data) {
                    if(error != null){
                        // The error is shown and the button re-enabled so the user can retry.
                        Util.showMessageAviso(ctx, error);
                        view.setEnabled(true);
                    }else if(data != null){
                        // The cast relies on the service delivering a DefaultObj as its data.
                        DefaultObj obj = (DefaultObj)data;
                        if(obj.isSuccess()){
                            if(onSuccessCallback != null)
                                onSuccessCallback.onSuccess();
                        }else{
                            view.setEnabled(true);
                        }
                    } else {
                        view.setEnabled(true);
                    }
                }
            });
        }
        SolicitarDelecaoContaObj obj = new SolicitarDelecaoContaObj();
        obj.setCliente_id(clienteObj.getClienteID());
        // The request's user_id field carries the FCM token taken from FcmConfigObj.
        obj.setUser_id(configObj.getToken());
        solicitarDelecaoContaService.enviar(obj);
    }

    public void setOnSuccessCallback(OnSuccessCallback onSuccessCallback){
        this.onSuccessCallback = onSuccessCallback;
    }
}
