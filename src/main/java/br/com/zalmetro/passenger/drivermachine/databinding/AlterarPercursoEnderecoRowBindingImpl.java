/*
 * Reads the row's AlterarPercursoEnderecoViewModel and observes five of its LiveData fields. From
 * them it drives icons, visibility, text, enabled state and two click handlers. Seven bits in
 * mDirtyFlags track what changed: 0x1 to 0x10 for the primeiro, ultimo, endereco, podeEditar and
 * dragMode LiveData, 0x20 for the model itself and 0x40 for a full refresh. LiveData changes come
 * in through onFieldChange, where a true return lets the base class schedule a rebind; setModel
 * and invalidateAll set their own bits and request one. executeBindings then reads and clears the
 * bits under the lock, recomputes only the values whose mask matches and applies them to the
 * views.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.generated.callback.OnClickListener;

public class AlterarPercursoEnderecoRowBindingImpl extends AlterarPercursoEnderecoRowBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id mapping is needed: every view this row touches carries a binding tag, so all eight
        // slots come from tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // values
    // listeners
    // Inverse Binding Event Handlers

    public AlterarPercursoEnderecoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root ConstraintLayout at 0 and the seven row views at 1 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AlterarPercursoEnderecoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 reserves observer slots 0 to 4, one per LiveData case handled in onFieldChange.
        super(bindingComponent, root, 5
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[1]
            );
        // The binding tags have served their purpose once mapBindings has found the views, so each
        // one is cleared.
        this.imgAcaoItem.setTag(null);
        this.imgItem.setTag(null);
        this.imgMoverItem.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEndereco.setTag(null);
        this.viewBottomDivider.setTag(null);
        this.viewBottomLine.setTag(null);
        this.viewTopLine.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask checked in executeBindings includes 0x40, so this bit alone
                // recomputes every value and also attaches both click listeners.
                mDirtyFlags = 0x40L;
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
        boolean variableSet = true;
        // 1 is the id of the "model" variable
        if (1 == variableId) {
            setModel((br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x20 matches every mask except the listener-only 0x40, so a new model reloads all
            // values from it and moves each LiveData registration to the new model's fields.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration; cases 0 to 4 match the
        // slots registered in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeModelPrimeiro((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeModelUltimo((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeModelEndereco((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeModelPodeEditar((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeModelDragMode((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * LiveData updates arrive with fieldId 0; only then is the field's bit set and true returned,
     * so a rebind follows.
     */
    private boolean onChangeModelPrimeiro(androidx.lifecycle.LiveData<java.lang.Boolean> ModelPrimeiro, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelUltimo(androidx.lifecycle.LiveData<java.lang.Boolean> ModelUltimo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelEndereco(androidx.lifecycle.LiveData<java.lang.String> ModelEndereco, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPodeEditar(androidx.lifecycle.LiveData<java.lang.Boolean> ModelPodeEditar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x10 is checked only by the 0x78 mask, so a dragMode change recomputes just the action
     * icon's visibility.
     */
    private boolean onChangeModelDragMode(androidx.lifecycle.LiveData<java.lang.Boolean> ModelDragMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read-and-clear under the lock, so changes made while this pass runs set fresh bits for
        // the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel model = mModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelPrimeiro = null;
        boolean modelPrimeiroGetValue = false;
        int modelPrimeiroViewGONEViewVISIBLE = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelUltimo = null;
        boolean modelUltimoGetValue = false;
        int modelUltimoViewGONEViewVISIBLE = 0;
        androidx.lifecycle.LiveData<java.lang.String> modelEndereco = null;
        java.lang.String modelEnderecoGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelPodeEditar = null;
        boolean modelPodeEditarGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelDragMode = null;
        android.graphics.drawable.Drawable modelGetImgItemImgItem = null;
        android.graphics.drawable.Drawable modelGetImgAcaoItemImgAcaoItem = null;
        int modelGetExibirMoverItemImgMoverItem = 0;
        int modelGetExibirAcaoItemImgAcaoItem = 0;

        if ((dirtyFlags & 0x7fL) != 0) {


            // The drawables and the mover visibility come from model methods, not LiveData, so
            // they refresh only when the model is replaced (0x20) or on a full refresh (0x40).
            if ((dirtyFlags & 0x60L) != 0) {

                    if (model != null) {
                        // read model.getImgItem(imgItem)
                        modelGetImgItemImgItem = model.getImgItem(imgItem);
                        // read model.getImgAcaoItem(imgAcaoItem)
                        modelGetImgAcaoItemImgAcaoItem = model.getImgAcaoItem(imgAcaoItem);
                        // read model.getExibirMoverItem(imgMoverItem)
                        modelGetExibirMoverItemImgMoverItem = model.getExibirMoverItem(imgMoverItem);
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                    if (model != null) {
                        // read model.primeiro
                        modelPrimeiro = model.primeiro;
                    }
                    // Registration runs even when model or primeiro is null, which removes any
                    // observer a previous model's LiveData left in slot 0.
                    updateLiveDataRegistration(0, modelPrimeiro);


                    // read model.primeiro.getValue()
                    modelPrimeiroGetValue = androidx.databinding.ViewDataBinding.safeUnbox(modelPrimeiro != null ? modelPrimeiro.getValue() : null);


                    // read model.primeiro.getValue() ? View.GONE : View.VISIBLE
                    modelPrimeiroViewGONEViewVISIBLE = ((modelPrimeiroGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (model != null) {
                        // read model.ultimo
                        modelUltimo = model.ultimo;
                    }
                    updateLiveDataRegistration(1, modelUltimo);


                    // read model.ultimo.getValue()
                    modelUltimoGetValue = androidx.databinding.ViewDataBinding.safeUnbox(modelUltimo != null ? modelUltimo.getValue() : null);


                    // read model.ultimo.getValue() ? View.GONE : View.VISIBLE
                    modelUltimoViewGONEViewVISIBLE = ((modelUltimoGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (model != null) {
                        // read model.endereco
                        modelEndereco = model.endereco;
                    }
                    updateLiveDataRegistration(2, modelEndereco);


                    // A null endereco or null value leaves the text null, which is what the text
                    // adapter receives.
                    if (modelEndereco != null) {
                        // read model.endereco.getValue()
                        modelEnderecoGetValue = modelEndereco.getValue();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (model != null) {
                        // read model.podeEditar
                        modelPodeEditar = model.podeEditar;
                    }
                    updateLiveDataRegistration(3, modelPodeEditar);


                    // read model.podeEditar.getValue()
                    modelPodeEditarGetValue = androidx.databinding.ViewDataBinding.safeUnbox(modelPodeEditar != null ? modelPodeEditar.getValue() : null);
            }
            // 0x78 covers podeEditar (0x8) and dragMode (0x10) as well as model and refresh, so a
            // change in either LiveData reruns getExibirAcaoItem.
            if ((dirtyFlags & 0x78L) != 0) {

                    if (model != null) {
                        // read model.dragMode
                        modelDragMode = model.dragMode;
                    }
                    // dragMode's value is not read here; registering it only makes its changes set
                    // 0x10 and rerun getExibirAcaoItem.
                    updateLiveDataRegistration(4, modelDragMode);


                    if (model != null) {
                        // read model.getExibirAcaoItem(imgAcaoItem)
                        modelGetExibirAcaoItemImgAcaoItem = model.getExibirAcaoItem(imgAcaoItem);
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x60L) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgAcaoItem, modelGetImgAcaoItemImgAcaoItem);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgItem, modelGetImgItemImgItem);
            this.imgMoverItem.setVisibility(modelGetExibirMoverItemImgMoverItem);
        }
        if ((dirtyFlags & 0x78L) != 0) {
            // api target 1

            this.imgAcaoItem.setVisibility(modelGetExibirAcaoItemImgAcaoItem);
        }
        // Listeners are attached only on a full refresh; they read mModel when clicked, so a model
        // swap needs no reattachment.
        if ((dirtyFlags & 0x40L) != 0) {
            // api target 1

            this.imgAcaoItem.setOnClickListener(mCallback2);
            this.txtEndereco.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEndereco, modelEnderecoGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // api target 1

            this.txtEndereco.setEnabled(modelPodeEditarGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // api target 1

            this.viewBottomDivider.setVisibility(modelUltimoViewGONEViewVISIBLE);
            this.viewBottomLine.setVisibility(modelUltimoViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // api target 1

            this.viewTopLine.setVisibility(modelPrimeiroViewGONEViewVISIBLE);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor: 1 from txtEndereco,
        // 2 from imgAcaoItem.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // model != null
                boolean modelJavaLangObjectNull = false;
                // model
                br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel model = mModel;



                // A click with no model set is ignored.
                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {



                    // mCallback1 is attached only to txtEndereco, so the field and callbackArg_0
                    // are the same view.
                    model.onClickEndereco(txtEndereco);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // model != null
                boolean modelJavaLangObjectNull = false;
                // model
                br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel model = mModel;



                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {



                    // mCallback2 is attached only to imgAcaoItem, so the action icon itself is
                    // passed.
                    model.onClickAcao(imgAcaoItem);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.primeiro
        flag 1 (0x2L): model.ultimo
        flag 2 (0x4L): model.endereco
        flag 3 (0x8L): model.podeEditar
        flag 4 (0x10L): model.dragMode
        flag 5 (0x20L): model
        flag 6 (0x40L): null
    flag mapping end*/
    //end
}
