/*
 * Reads the stored client's email once at construction and exposes it as LiveData for the layout.
 * It forwards the confirm click to whichever callback the activity registered.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;

public class DeletarContaRespostaViewModel extends AndroidViewModel {
    public interface OnClickCallback{
        void onClick();
    }
    private DeletarContaRespostaViewModel.OnClickCallback onClickCallback;

    /**
     * The private mutable field and the public read-only view are the same object, so the layout
     * can observe the value but cannot write it.
     */
    private final MutableLiveData<String> _email = new MutableLiveData<>();
    public LiveData<String> email = _email;


    public DeletarContaRespostaViewModel(Application application) {
        super(application);
        // The email is loaded only once, so later changes to the stored client are not reflected
        // on this screen.
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(application);

        _email.setValue(clienteObj.getEmail());
    }

    public void onClickEntendi(){
        // A click that arrives before any callback is registered is ignored.
        if(onClickCallback != null)
            onClickCallback.onClick();
    }


    public void setOnSuccessCallback(DeletarContaRespostaViewModel.OnClickCallback onSuccessCallback){
        this.onClickCallback = onSuccessCallback;
    }
}
