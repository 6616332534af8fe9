/*
 * Keeps one address row of the ride-details list in step with its view model: an icon, the address
 * text, a top line and two bottom views. Three LiveData values of the model (ultimo, endereco,
 * primeiro) are watched under local field ids 0, 1 and 2. Each change to one of them, a new model
 * or a full invalidation sets a bit in mDirtyFlags and asks for a rebind. executeBindings then
 * takes and clears those bits, refreshes only the views whose bits are set, and re-registers the
 * observers as it goes.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DetalhesCorridaEnderecoRowBindingImpl extends DetalhesCorridaEnderecoRowBinding {

    /**
     * Both tables are null, so the layout has no included layouts and no extra id-only views to
     * map beyond the six bound ones.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DetalhesCorridaEnderecoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for six slots from the root layout: index 0 is the root ConstraintLayout, and
        // indexes 1 to 5 are the views passed to the parent constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DetalhesCorridaEnderecoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 reserves one observer slot per LiveData of the model, and it must match the slot
        // ids used in onFieldChange and updateLiveDataRegistration.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[4]
            );
        // Clearing the bound views' tags and then tagging the root with setRootTag lets the root
        // be matched back to this binding.
        this.imgItem.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEndereco.setTag(null);
        this.viewBottomDivider.setTag(null);
        this.viewBottomLine.setTag(null);
        this.viewTopLine.setTag(null);
        setRootTag(root);
        // Starts with only the invalidate bit set, so the first executeBindings fills every view
        // even before a model is given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-invalidation bit and is part of every mask tested in
                // executeBindings (0x18, 0x19, 0x1a, 0x1c), so all four view groups refresh;
                // assigning rather than OR-ing drops older bits that this one already covers.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the all-ones start value.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 1, so the caller knows the variable does not belong
        // to this layout.
        boolean variableSet = true;
        // 1 is the id of the "model" variable
        if (1 == variableId) {
            setModel((br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel Model) {
        // The model is stored before the 0x8 bit is set, so the next executeBindings reads the new
        // model; because 0x8 is in every mask, a new model refreshes the image, the text and all
        // visibilities.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Notifies listeners of property 1, the model variable, and then schedules the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for ultimo, 1 for
        // endereco, 2 for primeiro; any other slot returns false and marks nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeModelUltimo((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeModelEndereco((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeModelPrimeiro((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelUltimo(androidx.lifecycle.LiveData<java.lang.Boolean> ModelUltimo, int fieldId) {
        // Only field id 0 sets the bit, and returning true reports that a rebind is needed; 0x1
        // drives only the two bottom views.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelEndereco(androidx.lifecycle.LiveData<java.lang.String> ModelEndereco, int fieldId) {
        // 0x2 is tested only by the 0x1a mask, so a new address redraws just the text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPrimeiro(androidx.lifecycle.LiveData<java.lang.Boolean> ModelPrimeiro, int fieldId) {
        // 0x4 is tested only by the 0x1c mask, so this change touches only the top line.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change that arrives while the views
        // are being set raises a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the model once into a local keeps it fixed for this whole pass; with a null
        // model every value keeps its default.
        br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel model = mModel;
        java.lang.String modelEndereco = null;
        int modelLiveDataUltimoViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable modelImgItem = null;
        java.lang.Boolean modelUltimo = null;
        int modelLiveDataPrimeiroViewVISIBLEViewGONE = 0;
        androidx.lifecycle.LiveData<java.lang.String> modelEnderecoLiveDataValue = null;
        java.lang.Boolean modelPrimeiro = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelPrimeiroLiveDataValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelUltimo1 = null;

        // 0x1f covers the five source bits; if none is set, nothing is read here.
        if ((dirtyFlags & 0x1fL) != 0) {


            // The icon depends only on the model itself (0x8) or a full invalidation (0x10), so
            // LiveData changes never reload it.
            if (((dirtyFlags & 0x18L) != 0)) {
                    if (model != null) {
                        // read model.getImgItem(imgItem)
                        modelImgItem = model.getImgItem(imgItem);
                    }
            }
            // Example: ultimo posting a value sets 0x1, and 0x1 & 0x19 is non-zero, so this block
            // runs; 0x1 & 0x1a and 0x1 & 0x1c are zero, so the text and the top line are left
            // alone.
            if (((dirtyFlags & 0x19L) != 0)) {

                    if (model != null) {
                        // read model.ultimo
                        modelUltimo1 = model.ultimo;
                    }
                    // Points slot 0 at the current model's LiveData, so after a model swap the
                    // observed ultimo is the new model's.
                    updateLiveDataRegistration(0, modelUltimo1);
                    // safeUnbox turns a null model, a null LiveData or a null value into false, so
                    // an unset ultimo leaves the bottom views VISIBLE while true makes them GONE.
                    modelUltimo = androidx.databinding.ViewDataBinding.safeUnbox(modelUltimo1 != null ? modelUltimo1.getValue() : null);
                if((dirtyFlags & 0x19L) != 0) {
                    if(modelUltimo) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.ultimo.getValue()) ? View.GONE : View.VISIBLE
                    modelLiveDataUltimoViewVISIBLEViewGONE = ((androidx.databinding.ViewDataBinding.safeUnbox(modelUltimo)) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if (((dirtyFlags & 0x1aL) != 0)) {

                    if (model != null) {
                        // read model.endereco
                        modelEnderecoLiveDataValue = model.endereco;
                    }
                    // Slot 1 follows endereco; with a null model or value, modelEndereco stays
                    // null and that null is what the text adapter receives.
                    updateLiveDataRegistration(1, modelEnderecoLiveDataValue);


                    if (modelEnderecoLiveDataValue != null) {
                        // read model.endereco.getValue()
                        modelEndereco = modelEnderecoLiveDataValue.getValue();
                    }
            }
            if (((dirtyFlags & 0x1cL) != 0)) {

                    if (model != null) {
                        // read model.primeiro
                        modelPrimeiroLiveDataValue = model.primeiro;
                    }
                    updateLiveDataRegistration(2, modelPrimeiroLiveDataValue);
                    // Uses the same null-to-false rule as ultimo: an unset primeiro shows the top
                    // line and true hides it.
                    modelPrimeiro = androidx.databinding.ViewDataBinding.safeUnbox(modelPrimeiroLiveDataValue != null ? modelPrimeiroLiveDataValue.getValue() : null);
                if((dirtyFlags & 0x1cL) != 0) {
                    if(modelPrimeiro) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.primeiro.getValue()) ? View.GONE : View.VISIBLE
                    modelLiveDataPrimeiroViewVISIBLEViewGONE = ((androidx.databinding.ViewDataBinding.safeUnbox(modelPrimeiro)) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Each view group is written under the same mask that guarded the computation of its
        // value, so a view is never set from a default that this pass did not read.
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgItem, modelImgItem);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEndereco, modelEndereco);
        }
        // Both bottom views take one shared visibility, so they always hide or show together.
        if ((dirtyFlags & 0x19L) != 0) {

            this.viewBottomDivider.setVisibility(modelLiveDataUltimoViewVISIBLEViewGONE);
            this.viewBottomLine.setVisibility(modelLiveDataUltimoViewVISIBLEViewGONE);
        }
        // Only the top line follows primeiro.
        if ((dirtyFlags & 0x1cL) != 0) {

            this.viewTopLine.setVisibility(modelLiveDataPrimeiroViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
