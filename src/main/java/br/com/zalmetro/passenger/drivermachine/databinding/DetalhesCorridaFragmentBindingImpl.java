/*
 * Keeps the ride-details screen's views in step with a DetalhesCorridaViewModel: fourteen LiveData
 * fields on it supply text, an image and visibility values, and six clickable views send taps back
 * to it. Pending work is kept as bits in one long: bits 0x1 to 0x2000 each mark one LiveData slot,
 * 0x4000 marks a newly set view model and 0x8000 a full refresh. setViewmodel, onFieldChange and
 * invalidateAll only set bits and ask for a rebind. executeBindings later takes the bits,
 * re-subscribes to and reads only the dirty LiveData, and writes only the views that depend on
 * them. Every click listener calls _internalCallbackOnClick with an id from 1 to 6, and that id
 * picks the view-model handler.
 */
package br.com.zalmetro.passenger.drivermachine.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import br.com.zalmetro.passenger.drivermachine.BR;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.generated.callback.OnClickListener;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/**
 * Implements OnClickListener.Listener so that the six listener objects built in the constructor
 * can call back into _internalCallbackOnClick on this instance. A listener does not hold its own
 * reference to the view model.
 */
public class DetalhesCorridaFragmentBindingImpl extends DetalhesCorridaFragmentBinding implements OnClickListener.Listener {

    /**
     * Null because this layout has no included layouts to map. It is passed to mapBindings as is.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a layout view id to its slot in the bindings array. Slots 24 to 37 come from this
     * table, and slots 0 to 23 are the views whose tags the constructor clears. Every index must
     * be unique and below the 38 slots that the public constructor requests.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.detalhes_corrida, 24);
        sViewsWithIds.put(R.id.imgStar, 25);
        sViewsWithIds.put(R.id.imgMensagensButton, 26);
        sViewsWithIds.put(R.id.layDetalhesCorridaBackground, 27);
        sViewsWithIds.put(R.id.layPercurso, 28);
        sViewsWithIds.put(R.id.listEnderecos, 29);
        sViewsWithIds.put(R.id.imgAlterarPercurso, 30);
        sViewsWithIds.put(R.id.txtAlterarPercurso, 31);
        sViewsWithIds.put(R.id.imgCompartilharLocalizacao, 32);
        sViewsWithIds.put(R.id.txtCompartilharLocalizacao, 33);
        sViewsWithIds.put(R.id.layDadosPagamentoBackground, 34);
        sViewsWithIds.put(R.id.txtNumOsLabel, 35);
        sViewsWithIds.put(R.id.viewDividerNumOS, 36);
        sViewsWithIds.put(R.id.txtPagamentoLabel, 37);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * Holds the TextView from slot 22 here, since the base constructor does not receive it. Its
     * visibility follows trajetoAlterado.
     */
    @NonNull
    private final android.widget.TextView mboundView22;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Asks mapBindings for 38 slots, numbered 0 to 37. That covers the highest index, 37, in
     * sViewsWithIds.
     */
    public DetalhesCorridaFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private DetalhesCorridaFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 14 is the number of observed LiveData slots. It matches localFieldId 0 to 13 in
        // onFieldChange and the slot numbers passed to updateLiveDataRegistration. The casts below
        // must follow the base class's parameter order, and each index must point at a view of
        // that type, or the cast fails or the wrong view is bound.
        super(bindingComponent, root, 14
            , (android.widget.Button) bindings[23]
            , (android.widget.ImageButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[32]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (android.view.View) bindings[27]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            , (androidx.recyclerview.widget.RecyclerView) bindings[29]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[3]
            );
        // Clears the tags on views that mapBindings found by tag, so the tag property does not
        // keep a layout marker once binding is set up.
        this.btnCancelar.setTag(null);
        this.btnLigar.setTag(null);
        this.clCompartilharLocalizacao.setTag(null);
        this.imgFoto.setTag(null);
        this.layAlterarPercurso.setTag(null);
        this.layAvaliacaoBackground.setTag(null);
        this.layCompartilharLocalizacao.setTag(null);
        this.layMensagemAlteracaoPercurso.setTag(null);
        this.layMensagensButton.setTag(null);
        // Slot 0 is the root ScrollView. It gets its top padding in executeBindings.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.txtAvaliacao.setTag(null);
        this.txtMensagensButton.setTag(null);
        this.txtNomeMotorista.setTag(null);
        this.txtNumOsValue.setTag(null);
        this.txtPagamentoValue.setTag(null);
        this.txtPlaca.setTag(null);
        this.txtSubtituloStatusCorrida.setTag(null);
        this.txtTituloStatusCorrida.setTag(null);
        this.txtValorLabel.setTag(null);
        this.txtValorValue.setTag(null);
        this.viewDividerPagamento.setTag(null);
        this.viewDividerPercurso.setTag(null);
        this.viewSeparatorStatusCorrida.setTag(null);
        // Links the root view to this binding so that the binding can be looked up from the view
        // later.
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 4);
        mCallback8 = new OnClickListener(this, 3);
        mCallback7 = new OnClickListener(this, 2);
        mCallback11 = new OnClickListener(this, 6);
        mCallback6 = new OnClickListener(this, 1);
        mCallback10 = new OnClickListener(this, 5);
        // Schedules a first pass with the full-refresh bit. That pass is the only one that
        // attaches listeners, sets padding and hides the title and separator, because those writes
        // are gated on 0x8000 alone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns instead of OR-ing. Dropping other pending bits loses nothing, because every
        // update mask in executeBindings includes 0x8000, so each view is rewritten anyway.
        synchronized(this) {
                mDirtyFlags = 0x8000L;
        }
        // Only schedules the pass; no view is written during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including a single LiveData bit or the view-model bit. The
            // result turns false only after executeBindings has cleared the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewmodel((br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel Viewmodel) {
        // Stores the reference only. The old view model's LiveData stay observed until
        // executeBindings calls updateLiveDataRegistration with the new model's fields, or with
        // null when the new model is null.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // The 0x4000 bit is part of every mask from 0xc001 to 0xe000, so a new view model
            // makes the next pass re-read all fourteen values. It does not enter the 0x8000-only
            // block, so listeners are not attached again.
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelAvaliacaoTaxista((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelSolicitacaoEmAndamento((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewmodelTituloStatusCorrida((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewmodelTrajetoAlterado((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewmodelTituloBotaoMensagens((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewmodelFormaPagamento((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewmodelPermiteCompartilharLocalizacao((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewmodelNumeroSolicitacao((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewmodelValorEstimado((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewmodelNomeTaxista((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewmodelFotoTaxista((androidx.lifecycle.LiveData<android.graphics.drawable.Drawable>) object, fieldId);
            case 11 :
                return onChangeViewmodelPermiteAlterarPercurso((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeViewmodelPlacaTaxista((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeViewmodelSubtituloStatusCorrida((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only when fieldId is BR._all, meaning the LiveData value as a whole changed. It then
     * marks bit 0x1 and returns true to report that a rebind is needed. The thirteen handlers
     * below repeat this pattern, and each sets bit 1 shifted left by its slot: slot 1 gives 0x2
     * and slot 13 gives 0x2000.
     */
    private boolean onChangeViewmodelAvaliacaoTaxista(androidx.lifecycle.LiveData<java.lang.String> ViewmodelAvaliacaoTaxista, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSolicitacaoEmAndamento(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelSolicitacaoEmAndamento, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTituloStatusCorrida(androidx.lifecycle.LiveData<java.lang.String> ViewmodelTituloStatusCorrida, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTrajetoAlterado(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelTrajetoAlterado, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTituloBotaoMensagens(androidx.lifecycle.LiveData<java.lang.String> ViewmodelTituloBotaoMensagens, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelFormaPagamento(androidx.lifecycle.LiveData<java.lang.String> ViewmodelFormaPagamento, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPermiteCompartilharLocalizacao(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelPermiteCompartilharLocalizacao, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelNumeroSolicitacao(androidx.lifecycle.LiveData<java.lang.String> ViewmodelNumeroSolicitacao, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelValorEstimado(androidx.lifecycle.LiveData<java.lang.String> ViewmodelValorEstimado, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelNomeTaxista(androidx.lifecycle.LiveData<java.lang.String> ViewmodelNomeTaxista, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 sets 0x400, which only the 0xc400 mask tests, so a new photo rewrites imgFoto alone.
     */
    private boolean onChangeViewmodelFotoTaxista(androidx.lifecycle.LiveData<android.graphics.drawable.Drawable> ViewmodelFotoTaxista, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPermiteAlterarPercurso(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelPermiteAlterarPercurso, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPlacaTaxista(androidx.lifecycle.LiveData<java.lang.String> ViewmodelPlacaTaxista, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13 sets 0x2000. Both subtitle masks, 0xe000, test it, so the subtitle's text and
     * visibility update together.
     */
    private boolean onChangeViewmodelSubtituloStatusCorrida(androidx.lifecycle.LiveData<java.lang.String> ViewmodelSubtituloStatusCorrida, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock. A change that arrives while views are being
        // written sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the view model once, so every section of this pass uses the same instance even if
        // setViewmodel runs at the same time.
        DetalhesCorridaViewModel viewmodel = mViewmodel;
        if ((dirtyFlags & 0xe000L) != 0) {
                dirtyFlags |= 0x80000L;
            if ((dirtyFlags & 0x8000L) != 0) {
                    dirtyFlags |= 0x8800000L;
            }
        }
        // These locals start as null, false or 0. Values for skipped sections are never written,
        // because each write block below tests the same mask as its read section.
        LiveData<java.lang.String> ViewmodelAvaliacaoTaxista = null;
        java.lang.String ViewmodelAvaliacaoTaxistaGetValue = null;
        boolean UtilEhVazioViewmodelAvaliacaoTaxistaGetValue = false;
        int UtilEhVazioViewmodelAvaliacaoTaxistaGetValueViewINVISIBLEViewVISIBLE = 0;
        LiveData<java.lang.Boolean> ViewmodelSolicitacaoEmAndamento = null;
        boolean ViewmodelSolicitacaoEmAndamentoGetValue = false;
        int ViewmodelSolicitacaoEmAndamentoGetValueViewGONEViewVISIBLE = 0;
        LiveData<java.lang.String> ViewmodelTituloStatusCorrida = null;
        java.lang.String ViewmodelTituloStatusCorridaGetValue = null;
        LiveData<java.lang.Boolean> ViewmodelTrajetoAlterado = null;
        boolean ViewmodelTrajetoAlteradoGetValue = false;
        int ViewmodelTrajetoAlteradoGetValueViewVISIBLEViewGONE = 0;
        LiveData<java.lang.String> ViewmodelTituloBotaoMensagens = null;
        java.lang.String ViewmodelTituloBotaoMensagensGetValue = null;
        LiveData<java.lang.String> ViewmodelFormaPagamento = null;
        java.lang.String ViewmodelFormaPagamentoGetValue = null;
        LiveData<java.lang.Boolean> ViewmodelPermiteCompartilharLocalizacao = null;
        boolean ViewmodelPermiteCompartilharLocalizacaoGetValue = false;
        int ViewmodelPermiteCompartilharLocalizacaoGetValueViewVISIBLEViewGONE = 0;
        LiveData<java.lang.String> ViewmodelNumeroSolicitacao = null;
        java.lang.String ViewmodelNumeroSolicitacaoGetValue = null;
        LiveData<java.lang.String> ViewmodelValorEstimado = null;
        java.lang.String ViewmodelValorEstimadoGetValue = null;
        boolean UtilEhVazioViewmodelValorEstimadoGetValue = false;
        int UtilEhVazioViewmodelValorEstimadoGetValueViewGONEViewVISIBLE = 0;
        LiveData<java.lang.String> ViewmodelNomeTaxista = null;
        java.lang.String ViewmodelNomeTaxistaGetValue = null;
        LiveData<Drawable> ViewmodelFotoTaxista = null;
        Drawable ViewmodelFotoTaxistaGetValue = null;
        LiveData<java.lang.Boolean> ViewmodelPermiteAlterarPercurso = null;
        boolean ViewmodelPermiteAlterarPercursoGetValue = false;
        int ViewmodelPermiteAlterarPercursoGetValueViewVISIBLEViewGONE = 0;
        LiveData<java.lang.String> ViewmodelPlacaTaxista = null;
        java.lang.String ViewmodelPlacaTaxistaGetValue = null;
        LiveData<java.lang.String> ViewmodelSubtituloStatusCorrida = null;
        java.lang.String ViewmodelSubtituloStatusCorridaGetValue = null;
        int txtSubtituloStatusCorridaVisibility = 0;

        // The mask 0xffff covers the fourteen slot bits plus 0x4000 and 0x8000. When none is set,
        // all reads are skipped, and the write blocks that test these bits do nothing either.
        if ((dirtyFlags & 0xffffL) != 0) {


            // The mask 0xc001 is 0x8000 | 0x4000 | 0x1. If only avaliacaoTaxista changed, the
            // flags are 0x1 and 0x1 & 0xc001 is non-zero, so this section runs. If only
            // nomeTaxista changed (0x200), then 0x200 & 0xc001 is 0 and this section is skipped.
            if ((dirtyFlags & 0xc001L) != 0) {

                    // With no view model the LiveData local stays null. The registration below
                    // then clears slot 0 and the value stays null.
                    if (viewmodel != null) {
                        // read viewmodel.avaliacaoTaxista
                        ViewmodelAvaliacaoTaxista = viewmodel.avaliacaoTaxista;
                    }
                    // Subscribes slot 0 to the current LiveData and replaces any earlier one.
                    // After a view-model swap, only the new model's LiveData can reach
                    // onFieldChange through this slot.
                    updateLiveDataRegistration(0, ViewmodelAvaliacaoTaxista);


                    if (ViewmodelAvaliacaoTaxista != null) {
                        // read viewmodel.avaliacaoTaxista.getValue()
                        ViewmodelAvaliacaoTaxistaGetValue = ViewmodelAvaliacaoTaxista.getValue();
                    }

                    // read Util.ehVazio(viewmodel.avaliacaoTaxista.getValue())
                    UtilEhVazioViewmodelAvaliacaoTaxistaGetValue = Util.ehVazio(ViewmodelAvaliacaoTaxistaGetValue);
                if((dirtyFlags & 0xc001L) != 0) {
                    // When Util.ehVazio reports true for the rating, its background becomes
                    // INVISIBLE, which keeps its layout space. This differs from the GONE used for
                    // the other views in this method. A null view model passes null to
                    // Util.ehVazio.
                    if(UtilEhVazioViewmodelAvaliacaoTaxistaGetValue) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    // read Util.ehVazio(viewmodel.avaliacaoTaxista.getValue()) ? View.INVISIBLE : View.VISIBLE
                    UtilEhVazioViewmodelAvaliacaoTaxistaGetValueViewINVISIBLEViewVISIBLE = (UtilEhVazioViewmodelAvaliacaoTaxistaGetValue) ? (View.INVISIBLE) : (View.VISIBLE);
            }
            if ((dirtyFlags & 0xc002L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.solicitacaoEmAndamento
                        ViewmodelSolicitacaoEmAndamento = viewmodel.solicitacaoEmAndamento;
                    }
                    updateLiveDataRegistration(1, ViewmodelSolicitacaoEmAndamento);


                    // read viewmodel.solicitacaoEmAndamento.getValue()
                    ViewmodelSolicitacaoEmAndamentoGetValue = ViewDataBinding.safeUnbox(ViewmodelSolicitacaoEmAndamento != null ? ViewmodelSolicitacaoEmAndamento.getValue() : null);
                if((dirtyFlags & 0xc002L) != 0) {
                    // safeUnbox turns a null Boolean or a missing LiveData into false. So with no
                    // value, btnCancelar is VISIBLE, and with true it becomes GONE.
                    if(ViewmodelSolicitacaoEmAndamentoGetValue) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }


                    // read viewmodel.solicitacaoEmAndamento.getValue() ? View.GONE : View.VISIBLE
                    ViewmodelSolicitacaoEmAndamentoGetValueViewGONEViewVISIBLE = (ViewmodelSolicitacaoEmAndamentoGetValue) ? (View.GONE) : (View.VISIBLE);
            }
            // The title value is only read here. Its text is written near the end of the method.
            if ((dirtyFlags & 0xc004L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.tituloStatusCorrida
                        ViewmodelTituloStatusCorrida = viewmodel.tituloStatusCorrida;
                    }
                    updateLiveDataRegistration(2, ViewmodelTituloStatusCorrida);


                    if (ViewmodelTituloStatusCorrida != null) {
                        // read viewmodel.tituloStatusCorrida.getValue()
                        ViewmodelTituloStatusCorridaGetValue = ViewmodelTituloStatusCorrida.getValue();
                    }
            }
            if ((dirtyFlags & 0xc008L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.trajetoAlterado
                        ViewmodelTrajetoAlterado = viewmodel.trajetoAlterado;
                    }
                    updateLiveDataRegistration(3, ViewmodelTrajetoAlterado);


                    // read viewmodel.trajetoAlterado.getValue()
                    ViewmodelTrajetoAlteradoGetValue = ViewDataBinding.safeUnbox(ViewmodelTrajetoAlterado != null ? ViewmodelTrajetoAlterado.getValue() : null);
                if((dirtyFlags & 0xc008L) != 0) {
                    // The mapping here is the reverse of solicitacaoEmAndamento: true gives
                    // VISIBLE and false or null gives GONE. The raw boolean is also kept for the
                    // strikeThrough call.
                    if(ViewmodelTrajetoAlteradoGetValue) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }


                    // read viewmodel.trajetoAlterado.getValue() ? View.VISIBLE : View.GONE
                    ViewmodelTrajetoAlteradoGetValueViewVISIBLEViewGONE = (ViewmodelTrajetoAlteradoGetValue) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0xc010L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.tituloBotaoMensagens
                        ViewmodelTituloBotaoMensagens = viewmodel.tituloBotaoMensagens;
                    }
                    updateLiveDataRegistration(4, ViewmodelTituloBotaoMensagens);


                    if (ViewmodelTituloBotaoMensagens != null) {
                        // read viewmodel.tituloBotaoMensagens.getValue()
                        ViewmodelTituloBotaoMensagensGetValue = ViewmodelTituloBotaoMensagens.getValue();
                    }
            }
            // Reads the payment-method text. A null value reaches txtPagamentoValue unchanged.
            if ((dirtyFlags & 0xc020L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.formaPagamento
                        ViewmodelFormaPagamento = viewmodel.formaPagamento;
                    }
                    updateLiveDataRegistration(5, ViewmodelFormaPagamento);


                    if (ViewmodelFormaPagamento != null) {
                        // read viewmodel.formaPagamento.getValue()
                        ViewmodelFormaPagamentoGetValue = ViewmodelFormaPagamento.getValue();
                    }
            }
            if ((dirtyFlags & 0xc040L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.permiteCompartilharLocalizacao
                        ViewmodelPermiteCompartilharLocalizacao = viewmodel.permiteCompartilharLocalizacao;
                    }
                    updateLiveDataRegistration(6, ViewmodelPermiteCompartilharLocalizacao);


                    // read viewmodel.permiteCompartilharLocalizacao.getValue()
                    ViewmodelPermiteCompartilharLocalizacaoGetValue = ViewDataBinding.safeUnbox(ViewmodelPermiteCompartilharLocalizacao != null ? ViewmodelPermiteCompartilharLocalizacao.getValue() : null);
                if((dirtyFlags & 0xc040L) != 0) {
                    // Sharing location is shown only when the value is true. A null Boolean
                    // unboxes to false and gives GONE.
                    if(ViewmodelPermiteCompartilharLocalizacaoGetValue) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }


                    // read viewmodel.permiteCompartilharLocalizacao.getValue() ? View.VISIBLE : View.GONE
                    ViewmodelPermiteCompartilharLocalizacaoGetValueViewVISIBLEViewGONE = (ViewmodelPermiteCompartilharLocalizacaoGetValue) ? (View.VISIBLE) : (View.GONE);
            }
            // Reads the request number shown in txtNumOsValue.
            if ((dirtyFlags & 0xc080L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.numeroSolicitacao
                        ViewmodelNumeroSolicitacao = viewmodel.numeroSolicitacao;
                    }
                    updateLiveDataRegistration(7, ViewmodelNumeroSolicitacao);


                    if (ViewmodelNumeroSolicitacao != null) {
                        // read viewmodel.numeroSolicitacao.getValue()
                        ViewmodelNumeroSolicitacaoGetValue = ViewmodelNumeroSolicitacao.getValue();
                    }
            }
            if ((dirtyFlags & 0xc100L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.valorEstimado
                        ViewmodelValorEstimado = viewmodel.valorEstimado;
                    }
                    updateLiveDataRegistration(8, ViewmodelValorEstimado);


                    if (ViewmodelValorEstimado != null) {
                        // read viewmodel.valorEstimado.getValue()
                        ViewmodelValorEstimadoGetValue = ViewmodelValorEstimado.getValue();
                    }

                    // read Util.ehVazio(viewmodel.valorEstimado.getValue())
                    UtilEhVazioViewmodelValorEstimadoGetValue = Util.ehVazio(ViewmodelValorEstimadoGetValue);
                if((dirtyFlags & 0xc100L) != 0) {
                    // One visibility value comes from Util.ehVazio on the estimated value. It
                    // hides or shows the label, the value and the payment divider together.
                    if(UtilEhVazioViewmodelValorEstimadoGetValue) {
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000L;
                    }
                }


                    // read Util.ehVazio(viewmodel.valorEstimado.getValue()) ? View.GONE : View.VISIBLE
                    UtilEhVazioViewmodelValorEstimadoGetValueViewGONEViewVISIBLE = (UtilEhVazioViewmodelValorEstimadoGetValue) ? (View.GONE) : (View.VISIBLE);
            }
            // Reads the driver name for txtNomeMotorista.
            if ((dirtyFlags & 0xc200L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.nomeTaxista
                        ViewmodelNomeTaxista = viewmodel.nomeTaxista;
                    }
                    updateLiveDataRegistration(9, ViewmodelNomeTaxista);


                    if (ViewmodelNomeTaxista != null) {
                        // read viewmodel.nomeTaxista.getValue()
                        ViewmodelNomeTaxistaGetValue = ViewmodelNomeTaxista.getValue();
                    }
            }
            // Reads a Drawable instead of a String. A null drawable is passed on as is.
            if ((dirtyFlags & 0xc400L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.fotoTaxista
                        ViewmodelFotoTaxista = viewmodel.fotoTaxista;
                    }
                    updateLiveDataRegistration(10, ViewmodelFotoTaxista);


                    if (ViewmodelFotoTaxista != null) {
                        // read viewmodel.fotoTaxista.getValue()
                        ViewmodelFotoTaxistaGetValue = ViewmodelFotoTaxista.getValue();
                    }
            }
            if ((dirtyFlags & 0xc800L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.permiteAlterarPercurso
                        ViewmodelPermiteAlterarPercurso = viewmodel.permiteAlterarPercurso;
                    }
                    updateLiveDataRegistration(11, ViewmodelPermiteAlterarPercurso);


                    // read viewmodel.permiteAlterarPercurso.getValue()
                    ViewmodelPermiteAlterarPercursoGetValue = ViewDataBinding.safeUnbox(ViewmodelPermiteAlterarPercurso != null ? ViewmodelPermiteAlterarPercurso.getValue() : null);
                if((dirtyFlags & 0xc800L) != 0) {
                    // True shows both the change-route control and its divider. False or null
                    // hides both.
                    if(ViewmodelPermiteAlterarPercursoGetValue) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }


                    // read viewmodel.permiteAlterarPercurso.getValue() ? View.VISIBLE : View.GONE
                    ViewmodelPermiteAlterarPercursoGetValueViewVISIBLEViewGONE = (ViewmodelPermiteAlterarPercursoGetValue) ? (View.VISIBLE) : (View.GONE);
            }
            // The mask 0xd000 is 0x8000 | 0x4000 | 0x1000: a full refresh, a new view model or a
            // change in slot 12.
            if ((dirtyFlags & 0xd000L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.placaTaxista
                        ViewmodelPlacaTaxista = viewmodel.placaTaxista;
                    }
                    updateLiveDataRegistration(12, ViewmodelPlacaTaxista);


                    if (ViewmodelPlacaTaxista != null) {
                        // read viewmodel.placaTaxista.getValue()
                        ViewmodelPlacaTaxistaGetValue = ViewmodelPlacaTaxista.getValue();
                    }
            }
            // The mask 0xe000 is 0x8000 | 0x4000 | 0x2000 and is used by both the subtitle read
            // and the subtitle writes below.
            if ((dirtyFlags & 0xe000L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.subtituloStatusCorrida
                        ViewmodelSubtituloStatusCorrida = viewmodel.subtituloStatusCorrida;
                    }
                    updateLiveDataRegistration(13, ViewmodelSubtituloStatusCorrida);


                    if (ViewmodelSubtituloStatusCorrida != null) {
                        // read viewmodel.subtituloStatusCorrida.getValue()
                        ViewmodelSubtituloStatusCorridaGetValue = ViewmodelSubtituloStatusCorrida.getValue();
                    }
            }
        }

        if ((dirtyFlags & 0x40000L) != 0) {

                // read Util.ehVazio(viewmodel.subtituloStatusCorrida.getValue())
                Util.ehVazio(ViewmodelSubtituloStatusCorridaGetValue);
        }
        // Runs under the same mask as the subtitle read, so the value it tests is always the one
        // read in this pass. A null subtitle, for example with no view model, is passed to
        // Util.ehVazio as null.
        if ((dirtyFlags & 0xe000L) != 0) {
                dirtyFlags |= 0x200000L;

                // the subtitle is hidden when empty
                txtSubtituloStatusCorridaVisibility = (Util.ehVazio(ViewmodelSubtituloStatusCorridaGetValue)) ? (View.GONE) : (View.VISIBLE);
        }
        // batch finished
        if ((dirtyFlags & 0xc002L) != 0) {

            // Cancel is hidden while solicitacaoEmAndamento is true and shown otherwise.
            this.btnCancelar.setVisibility(ViewmodelSolicitacaoEmAndamentoGetValueViewGONEViewVISIBLE);
        }
        // Runs only on a full refresh, from the constructor or invalidateAll. The listeners read
        // mViewmodel at click time, so they stay valid when the view model is replaced and need no
        // rebinding.
        if ((dirtyFlags & 0x8000L) != 0) {

            this.btnCancelar.setOnClickListener(mCallback11);
            this.btnLigar.setOnClickListener(mCallback8);
            this.clCompartilharLocalizacao.setOnClickListener(mCallback10);
            this.imgFoto.setOnClickListener(mCallback6);
            this.layAlterarPercurso.setOnClickListener(mCallback9);
            this.layMensagensButton.setOnClickListener(mCallback7);
            // getDimension returns the navbar_size dimension in pixels as a float, which becomes
            // the root ScrollView's top padding.
            ViewBindingAdapter.setPaddingTop(this.mboundView0, this.mboundView0.getResources().getDimension(R.dimen.navbar_size));
            // No other statement in this method changes these two views' visibility, while the
            // title text is still written under 0xc004.
            this.txtTituloStatusCorrida.setVisibility(View.GONE);
            this.viewSeparatorStatusCorrida.setVisibility(View.GONE);
        }
        if ((dirtyFlags & 0xc400L) != 0) {

            // Sets the driver photo. A null drawable from a missing view model or value is passed
            // as null.
            ImageViewBindingAdapter.setImageDrawable(this.imgFoto, ViewmodelFotoTaxistaGetValue);
        }
        if ((dirtyFlags & 0xc800L) != 0) {

            // The route control and its divider share one visibility value, so they always appear
            // or disappear together.
            this.layAlterarPercurso.setVisibility(ViewmodelPermiteAlterarPercursoGetValueViewVISIBLEViewGONE);
            this.viewDividerPercurso.setVisibility(ViewmodelPermiteAlterarPercursoGetValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc001L) != 0) {

            // The rating background's visibility and the rating text come from the same value read
            // in this pass.
            this.layAvaliacaoBackground.setVisibility(UtilEhVazioViewmodelAvaliacaoTaxistaGetValueViewINVISIBLEViewVISIBLE);
            TextViewBindingAdapter.setText(this.txtAvaliacao, ViewmodelAvaliacaoTaxistaGetValue);
        }
        if ((dirtyFlags & 0xc040L) != 0) {

            this.layCompartilharLocalizacao.setVisibility(ViewmodelPermiteCompartilharLocalizacaoGetValueViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc008L) != 0) {

            // The route-change message layout and the slot-22 text share the visibility from
            // trajetoAlterado.
            this.layMensagemAlteracaoPercurso.setVisibility(ViewmodelTrajetoAlteradoGetValueViewVISIBLEViewGONE);
            this.mboundView22.setVisibility(ViewmodelTrajetoAlteradoGetValueViewVISIBLEViewGONE);
            // Passes the unboxed trajetoAlterado flag, false when null, to the view model's static
            // strikeThrough along with the value TextView.
            DetalhesCorridaViewModel.strikeThrough(this.txtValorValue, ViewmodelTrajetoAlteradoGetValue);
        }
        if ((dirtyFlags & 0xc010L) != 0) {

            // Each setText call here receives the value read in this pass, which may be null when
            // the view model or the LiveData value is missing.
            TextViewBindingAdapter.setText(this.txtMensagensButton, ViewmodelTituloBotaoMensagensGetValue);
        }
        if ((dirtyFlags & 0xc200L) != 0) {

            // Writes the driver name under mask 0xc200 only.
            TextViewBindingAdapter.setText(this.txtNomeMotorista, ViewmodelNomeTaxistaGetValue);
        }
        if ((dirtyFlags & 0xc080L) != 0) {

            // Writes the request number under mask 0xc080 only.
            TextViewBindingAdapter.setText(this.txtNumOsValue, ViewmodelNumeroSolicitacaoGetValue);
        }
        if ((dirtyFlags & 0xc020L) != 0) {

            // Writes the payment method under mask 0xc020 only.
            TextViewBindingAdapter.setText(this.txtPagamentoValue, ViewmodelFormaPagamentoGetValue);
        }
        if ((dirtyFlags & 0xd000L) != 0) {

            // Writes the plate under mask 0xd000 only.
            TextViewBindingAdapter.setText(this.txtPlaca, ViewmodelPlacaTaxistaGetValue);
        }
        if ((dirtyFlags & 0xe000L) != 0) {

            // Sets visibility before text. Both come from the subtitle value read in this pass.
            this.txtSubtituloStatusCorrida.setVisibility(txtSubtituloStatusCorridaVisibility);
            TextViewBindingAdapter.setText(this.txtSubtituloStatusCorrida, ViewmodelSubtituloStatusCorridaGetValue);
        }
        if ((dirtyFlags & 0xc004L) != 0) {

            // Writes the title text even though the 0x8000 block sets this view to GONE.
            TextViewBindingAdapter.setText(this.txtTituloStatusCorrida, ViewmodelTituloStatusCorridaGetValue);
        }
        if ((dirtyFlags & 0xc100L) != 0) {

            // For example, if Util.ehVazio reports true for the estimated value, the label, the
            // value and the payment divider all become GONE, and setText still writes the value.
            this.txtValorLabel.setVisibility(UtilEhVazioViewmodelValorEstimadoGetValueViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.txtValorValue, ViewmodelValorEstimadoGetValue);
            this.txtValorValue.setVisibility(UtilEhVazioViewmodelValorEstimadoGetValueViewGONEViewVISIBLE);
            this.viewDividerPagamento.setVisibility(UtilEhVazioViewmodelValorEstimadoGetValueViewGONEViewVISIBLE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel viewmodel = mViewmodel;

        // The sourceId comes from the OnClickListener built in the constructor. An id outside 1 to
        // 6 does nothing, and any click is ignored while no view model is set.
        switch(sourceId) {
            case 1: {
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {
                    // Passes the imgFoto field, which is the same view that mCallback6 is attached
                    // to. callbackArg_0 is not used in any case.
                    viewmodel.onClickVerFoto(imgFoto);
                }
                break;
            }
            case 2: {
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {
                    // Id 2 comes from mCallback7 on layMensagensButton and goes to the messages
                    // handler.
                    viewmodel.onClickMensagens(layMensagensButton);
                }
                break;
            }
            case 3: {
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {
                    // Id 3 comes from mCallback8 on btnLigar.
                    viewmodel.onClickLigar(btnLigar);
                }
                break;
            }
            case 4: {
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {
                    // Id 4 comes from mCallback9 on layAlterarPercurso. That view is hidden when
                    // permiteAlterarPercurso is not true.
                    viewmodel.onClickAlterarPercurso(layAlterarPercurso);
                }
                break;
            }
            case 5: {
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {
                    // Id 5 comes from mCallback10, which is attached to clCompartilharLocalizacao
                    // and not to layCompartilharLocalizacao, the view whose visibility is bound.
                    viewmodel.onClickCompartilharLocalizacao(clCompartilharLocalizacao);
                }
                break;
            }
            case 6: {
                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {
                    // Id 6 comes from mCallback11 on btnCancelar. That button is hidden while
                    // solicitacaoEmAndamento is true.
                    viewmodel.onClickCancelar(btnCancelar);
                }
                break;
            }
        }
    }
}
