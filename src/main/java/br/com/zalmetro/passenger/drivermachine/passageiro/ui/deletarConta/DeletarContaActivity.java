/*
 * Hosts the account-deletion screen. It binds the layout to DeletarContaViewModel and registers
 * itself as that view model's success callback. When the deletion request succeeds, it opens
 * DeletarContaRespostaActivity and closes itself. The header back button is made visible and
 * behaves like the system back action.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.databinding.ActivityDeletarContaBinding;

public class DeletarContaActivity extends BaseFragmentActivity implements DeletarContaViewModel.OnSuccessCallback {

    private ActivityDeletarContaBinding mBinding;
    private DeletarContaViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_deletar_conta);


        // The provider is scoped to this activity, so the same view model survives configuration
        // changes. Registering the callback again on every onCreate points it at the current
        // activity instance.
        mViewModel = new ViewModelProvider(this).get(DeletarContaViewModel.class);
        mBinding.setViewmodel(mViewModel);
        // Without a lifecycle owner, LiveData bound in the layout, such as aceite, would not push
        // its changes to the views.
        mBinding.setLifecycleOwner(this);
        mViewModel.setOnSuccessCallback(this);

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.deletar_conta);

        Button btnBack = findViewById(R.id.btnBackHeader);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this, DeletarContaRespostaActivity.class);
        // The finish() below removes this screen, so going back from the response screen does not
        // return to the deletion form.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
