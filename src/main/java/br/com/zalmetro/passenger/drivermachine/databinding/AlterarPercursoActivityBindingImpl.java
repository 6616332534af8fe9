/*
 * Maps the views out of the layout, pushes the view model's description into txtDescricao and
 * routes save-button clicks to the view model. State lives in mDirtyFlags: bit 0x1 means the view
 * model changed and bit 0x2 means a full refresh. setViewmodel and invalidateAll set bits and
 * request a rebind. executeBindings then takes and clears the bits under the lock and updates only
 * the views those bits cover. Clicks reach _internalCallbackOnClick through mCallback1, which
 * reads mViewmodel at click time.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.generated.callback.OnClickListener;

public class AlterarPercursoActivityBindingImpl extends AlterarPercursoActivityBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have an id but no binding expression get fixed slots 3, 4 and 5 in the
        // bindings array. Slots 0, 1 and 2 (the root, txtDescricao and btnSalvar) are found
        // through binding tags, which the constructor then clears with setTag(null).
        sViewsWithIds.put(R.id.btnBackHeader, 3);
        sViewsWithIds.put(R.id.txtHeader, 4);
        sViewsWithIds.put(R.id.listEnderecos, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // values
    // listeners
    // Inverse Binding Event Handlers

    public AlterarPercursoActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the two bound views and the three id-mapped views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AlterarPercursoActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means this layout observes no LiveData, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.btnSalvar.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtDescricao.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone still passes the 0x3 checks in executeBindings, so the description is
                // recomputed; it is also the only bit that attaches the save click listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the all-ones start value, means a binding pass is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the "viewmodel" variable
        if (2 == variableId) {
            setViewmodel((br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Only bit 0x1 is set, so the next pass refreshes the description but does not
            // reattach the click listener, which needs no change because it reads mViewmodel when
            // clicked.
            mDirtyFlags |= 0x1L;
        }
        // Notifies registered property-change callbacks that the viewmodel property, id 2,
        // changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock, so a setter running meanwhile sets fresh bits for
            // the next pass instead of having them wiped after this pass reads them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel viewmodel = mViewmodel;
        android.text.SpannableStringBuilder viewmodelGetDescricaoTxtDescricao = null;

        // After setViewmodel alone, dirtyFlags is 0x1. Then 0x1 & 0x3 is nonzero, so the
        // description is read and set, while 0x1 & 0x2 is zero, so the listener is left as is.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null view model the description stays null, and null is what the text
                // adapter receives.
                if (viewmodel != null) {
                    // read viewmodel.getDescricao(txtDescricao)
                    viewmodelGetDescricaoTxtDescricao = viewmodel.getDescricao(txtDescricao);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {
            // api target 1

            this.btnSalvar.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDescricao, viewmodelGetDescricaoTxtDescricao);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel viewmodel = mViewmodel;



        // With no view model set, the click is dropped.
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {



            // mCallback1 is attached only to btnSalvar, so passing the field gives the same view
            // as the click argument.
            viewmodel.onClickSalvar(btnSalvar);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
