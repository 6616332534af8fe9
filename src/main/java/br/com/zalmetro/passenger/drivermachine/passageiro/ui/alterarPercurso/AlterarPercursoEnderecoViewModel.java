/*
 * Per-row state for one route address, computed once at construction from the entry, its position
 * and the list size. Being first or last picks the row icon, and the last row shows an add action
 * while the route is below the limit and a delete action otherwise. The visibility getters combine
 * this state with the shared drag mode and the client's multi-destination setting. Clicks go to
 * the handler with the position stored at bind time.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;

public class AlterarPercursoEnderecoViewModel extends ViewModel {

    private final MutableLiveData<String> _endereco = new MutableLiveData<>();
    public LiveData<String> endereco = _endereco;

    private final MutableLiveData<Boolean> _primeiro = new MutableLiveData<>();
    public LiveData<Boolean> primeiro = _primeiro;

    private final MutableLiveData<Boolean> _ultimo = new MutableLiveData<>();
    public LiveData<Boolean> ultimo = _ultimo;

    private final MutableLiveData<Boolean> _podeEditar = new MutableLiveData<>();
    public LiveData<Boolean> podeEditar = _podeEditar;

    private final MutableLiveData<Integer> _leftContentVisibility = new MutableLiveData<>(View.VISIBLE);
    public LiveData<Integer> leftContentVisibility;

    /**
     * The adapter's shared drag flag, so every row sees the same value.
     */
    public LiveData<Boolean> dragMode;

    private SolicitacaoEnderecoObj enderecoObj;
    private OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler;
    private int index, qtd_total;

    /**
     * Actions reported to the activity: ACTION_ADD is 1 and ACTION_DELETE is -1.
     */
    public interface OnClickAlterarEnderecoHandler {

        public final static int ACTION_ADD = 1;
        public final static int ACTION_DELETE = -1;

        void onClickAcaoEndereco(EnderecoObj enderecoObj, int action, int index);
        void onClickEndereco(EnderecoObj enderecoObj);
    }

    public AlterarPercursoEnderecoViewModel(SolicitacaoEnderecoObj enderecoObj, int index, int qtd_total, MutableLiveData<Boolean> dragMode, OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler) {
        this.enderecoObj = enderecoObj;
        this.onClickAlterarEnderecoHandler = onClickAlterarEnderecoHandler;
        this.index = index;
        this.qtd_total = qtd_total;

        _endereco.setValue(enderecoObj.recuperarEnderecoPequenoParaVisualizar());
        // With total 3, index 0 is first and index 2 is last; a single-entry list is both first
        // and last.
        _primeiro.setValue(index == 0);
        _ultimo.setValue(index == qtd_total - 1);
        _podeEditar.setValue(enderecoObj.isEditavel());
        this.dragMode = dragMode;

    }

    public Drawable getImgItem(View view) {
        Context context = view.getContext();

        // First is checked before last, so a single-entry list shows the origin icon.
        if (Boolean.TRUE == primeiro.getValue()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_partida);
        } else if (Boolean.TRUE == ultimo.getValue()) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_destino);
            // The destination icon is tinted with the theme's primary colour.
            DrawableCompat.setTint(drawable, StyleUtil.getThemeColorPrimary(context));
            return drawable;
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_parada);
        }
    }

    public int getExibirAcaoItem(View view) {
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(view.getContext());
        // When the client does not allow multiple destinations, the action is removed from the
        // layout.
        if(!clienteSetupObj.getPermitirMultidestinos()){
            return View.GONE;
        }
        // The action shows only on editable rows when no drag is in progress; INVISIBLE keeps its
        // space so rows don't shift.
        return podeEditar.getValue() && !dragMode.getValue() ? View.VISIBLE : View.INVISIBLE;
    }

    private boolean isAcaoAdicionar() {
        // The last row offers add while the total count, origin included, is at most
        // QUANTIDADE_MAXIMA_DESTINOS; above that it offers delete.
        return Boolean.TRUE == ultimo.getValue() && qtd_total <= ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS;
    }

    public Drawable getImgAcaoItem(View view) {
        Context context = view.getContext();

        if (isAcaoAdicionar()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_plus);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_trash);
        }
    }

    public int getExibirMoverItem(View view) {
        // With only origin and destination there is nothing to reorder, so the handle is removed
        // from the layout.
        if (qtd_total == 2) {
            return View.GONE;
        }
        // Non-editable rows keep the handle's space but hide it.
        return !podeEditar.getValue() ? View.INVISIBLE : View.VISIBLE;
    }

    public void onClickAcao(View view) {
        if (onClickAlterarEnderecoHandler != null) {
            // The same isAcaoAdicionar test that picks the icon picks the action, so the plus and
            // trash icons always match what the click does.
            onClickAlterarEnderecoHandler.onClickAcaoEndereco(enderecoObj, isAcaoAdicionar() ? OnClickAlterarEnderecoHandler.ACTION_ADD : OnClickAlterarEnderecoHandler.ACTION_DELETE, index);
        }
    }

    public void onClickEndereco(View view) {
        if (onClickAlterarEnderecoHandler != null) {
            onClickAlterarEnderecoHandler.onClickEndereco(enderecoObj);
        }
    }

}
