/*
 * Shows the confirmation screen after a deletion request. The layout is bound to a view model that
 * holds the client's email. The view model's confirm handler calls back into onClick, which leaves
 * through onBackPressed. The header back button is hidden, so the confirm action or the system
 * back are the only ways out.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.databinding.ActivityDeletarContaRespostaBinding;

public class DeletarContaRespostaActivity extends BaseFragmentActivity implements DeletarContaRespostaViewModel.OnClickCallback {

    private ActivityDeletarContaRespostaBinding mBinding;
    private DeletarContaRespostaViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_deletar_conta_resposta);

        mViewModel = new ViewModelProvider(this).get(DeletarContaRespostaViewModel.class);
        mBinding.setViewmodel(mViewModel);
        mBinding.setLifecycleOwner(this);
        // Despite the setter's name, this registers the activity as the view model's
        // OnClickCallback.
        mViewModel.setOnSuccessCallback(this);

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.deletar_conta);

        View btnBack = findViewById(R.id.btnBackHeader);
        // GONE hides the shared header's back button and also frees the space it would take.
        btnBack.setVisibility(View.GONE);

    }

    @Override
    public void onClick() {
        // Closing by the confirm action goes through onBackPressed, so it behaves exactly like the
        // system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
