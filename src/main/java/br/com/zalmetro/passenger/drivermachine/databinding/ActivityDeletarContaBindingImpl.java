/*
 * Concrete binding for activity_deletar_conta. The constructor maps the layout's views into a
 * five-slot array, clears their binding tags, creates the two click callbacks and schedules a
 * first bind. A long of dirty bits records what changed: 0x1 is the aceite LiveData value, 0x2 the
 * view model and 0x4 the initial bind. setViewmodel and onFieldChange set bits and request a
 * rebind. executeBindings takes and clears the bits under a lock, sets the delete button's enabled
 * state and the checkbox's checked state from aceite, and wires the click listeners on the first
 * pass. Clicks reach the view model through _internalCallbackOnClick.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.generated.callback.OnClickListener;

public class ActivityDeletarContaBindingImpl extends ActivityDeletarContaBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids but no expressions get fixed slots, the back button at index 3 and the
        // header at index 4; slots 0 to 2 hold the root layout, the checkbox and the delete
        // button, which mapBindings finds through their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnBackHeader, 3);
        sViewsWithIds.put(R.id.txtHeader, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ActivityDeletarContaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityDeletarContaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed: the aceite LiveData, at index 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.btnDeletar.setTag(null);
        this.chkAceite.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        // Ids 1 and 2 come back as sourceId in _internalCallbackOnClick.
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier bits with 0x4 alone; since executeBindings tests 0x7, the
                // first pass still reads aceite as well as setting the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // variableSet becomes false for any id other than 2, which tells the caller that the
        // variable does not belong to this layout.
        boolean variableSet = true;
        // 2 is the id of the "viewmodel" variable
        if (2 == variableId) {
            setViewmodel((br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x2 makes the next pass reread viewmodel.aceite and re-register its observer.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelAceite((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelAceite(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelAceite, int fieldId) {
        // Only fieldId 0 marks 0x1 and returns true; any other id reports no change.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared together, so a change that arrives during this pass sets new
        // bits and leads to another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel viewmodel = mViewmodel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelAceite = null;
        java.lang.Boolean viewmodelAceiteGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelAceiteGetValue = false;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.aceite
                    viewmodelAceite = viewmodel.aceite;
                }
                // Moves the observation at index 0 to the current LiveData, or drops it when there
                // is none.
                updateLiveDataRegistration(0, viewmodelAceite);


                if (viewmodelAceite != null) {
                    // read viewmodel.aceite.getValue()
                    viewmodelAceiteGetValue = viewmodelAceite.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.aceite.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewmodelAceiteGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelAceiteGetValue);
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            this.btnDeletar.setEnabled(androidxDatabindingViewDataBindingSafeUnboxViewmodelAceiteGetValue);
            // safeUnbox turned a missing view model, LiveData or value into false, which leaves
            // the button disabled and the box unchecked; both views follow the same value, so the
            // button is enabled exactly when the box shows checked.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.chkAceite, androidxDatabindingViewDataBindingSafeUnboxViewmodelAceiteGetValue);
        }
        // Listeners are set only while 0x4 is dirty, that is, on the first pass or after
        // invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            // api target 1

            this.btnDeletar.setOnClickListener(mCallback2);
            this.chkAceite.setOnClickListener(mCallback1);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId 1 is the checkbox callback and 2 is the delete button's; a click while no view
        // model is set does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel viewmodel = mViewmodel;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodel.onCheckedChanged();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel viewmodel = mViewmodel;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {



                    // The view passed is btnDeletar, the same button that was clicked.
                    viewmodel.onClickDeletar(btnDeletar);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.aceite
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
