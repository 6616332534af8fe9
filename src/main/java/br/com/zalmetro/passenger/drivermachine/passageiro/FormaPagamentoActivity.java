/*
 * Lets the passenger pick a payment method from the types stored on the client setup, and for
 * vouchers also a brand, number and series, or for the in-app card type a saved card. onCreate
 * loads the client and payment setups and builds the static views once. Each onResume calls
 * preencherPagamentos, which rebuilds the list of radio rows and shows or hides the voucher and
 * card sections for the current choice. Tapping a row rebuilds the list after a short delay. The
 * save button runs validar, then salvarPagamento writes the choice into the payment setup and
 * persists it. Leaving with back or the header button goes through back(), which may first ask to
 * drop an active coupon.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.BandeiraAdapter;
import br.com.zalmetro.passenger.drivermachine.util.BandeiraUtil;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.Arrays;
import java.util.List;

public class FormaPagamentoActivity extends BaseFragmentActivity
{
    /**
     * Brand names from BandeiraUtil, refreshed on every inicializarView; the list below is backed
     * by this same array.
     */
    static String[] bandeiras;

    /**
     * Request code used to start MeusCartoesActivity and to recognise its result in
     * onActivityResult.
     */
    private static final int TROCAR_CARTAO_APP = 15;

    private LayoutInflater mInflater;

    private LinearLayout layNumero;
    private LinearLayout laySerie;

    private TextView txtBandeira;
    private View    layBandeira;

    private View layFormaPagamento;
    private View layCartoesApp;

    private TextView txtCartaoAppValue;

    private EditText serie;
    private EditText numero;
    private Handler handler;
    private TipoPagamentoObj[] pagamentos;
    /**
     * Both setups are loaded once in onCreate and kept for the whole activity, so the save,
     * validation and coupon checks all read and write the same instances.
     */
    private ClienteSetupObj clienteObj;
    private FormaPagamentoSetupObj pagamentoObj;
    /**
     * Card shown and saved for the in-app card type; starts as the card already stored in the
     * payment setup.
     */
    private ClienteCartoesObj.CartaoObj cartaoEscolhido;
    /**
     * Fixed-size list view over the bandeiras array; positions here are passed to
     * BandeiraUtil.getBandeiraId, so both must share the same order.
     */
    private static List<String> listaBandeiras;

    private  boolean loaded = false;

    /**
     * Selection made on screen but not yet saved; stays null until the first preencherPagamentos
     * copies the saved type.
     */
    private TipoPagamentoObj pagamentoEscolhido = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.pagamento_dialog);

        clienteObj  = ClienteSetupObj.carregar(FormaPagamentoActivity.this);
        pagamentoObj = FormaPagamentoSetupObj.carregar(FormaPagamentoActivity.this);

        // Read before inicializarView so the card section has a value when onResume first fills
        // it.
        cartaoEscolhido = pagamentoObj.getCartao();

        inicializarView();
    }

    private void inicializarView()
    {
        bandeiras = BandeiraUtil.getStringArrayBandeiras();

        // Arrays.asList keeps the array order, so index 0 here is the same default brand used just
        // below and in setBandeiraVoucher(0).
        listaBandeiras = Arrays.asList(bandeiras);

        TextView txtHeaderPagamento = (TextView) findViewById(R.id.txtHeader);
        txtHeaderPagamento.setText(getResources().getString(R.string.pagamento));

        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0)
                                        {
                                            back();
                                        }
                                    });

        layNumero  = (LinearLayout) findViewById(R.id.layNumero);
        laySerie  = (LinearLayout) findViewById(R.id.laySerie);

        txtBandeira = (TextView) findViewById(R.id.txtBandeira);

        // With no brands, the label stays blank and the tag null; otherwise the first brand is the
        // default until a saved or picked one replaces it.
        if(listaBandeiras == null || listaBandeiras.size() == 0 || listaBandeiras.get(0) == null)
        {
            txtBandeira.setText("");
            txtBandeira.setTag(null);
        }
        else
        {
            txtBandeira.setText(BandeiraUtil.getBandeiraName(0));
            txtBandeira.setTag(BandeiraUtil.getBandeiraId(0));
        }

        layFormaPagamento = findViewById(R.id.layTiposPagamento);
        ViewGroup layPagamento = (ViewGroup) findViewById(R.id.layMainPagamento);

        // Enabling CHANGING animates the parent's size when the voucher and card sections are
        // shown or hidden.
        LayoutTransition layT = layPagamento.getLayoutTransition();
        layT.enableTransitionType(LayoutTransition.CHANGING);

        serie = (EditText) findViewById(R.id.edtSerie);
        numero = (EditText) findViewById(R.id.edtNumero);
        layBandeira = findViewById(R.id.layBandeira);
        layBandeira.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mostrarListaBandeiras();
            }
        });

        txtCartaoAppValue = (TextView) findViewById(R.id.txtCartaoAppValue);
        layCartoesApp = findViewById(R.id.layCartoesApp);
        layCartoesApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(FormaPagamentoActivity.this, MeusCartoesActivity.class);
                startActivityForResult(i, TROCAR_CARTAO_APP);
            }
        });

        Button btnSalvar = (Button) findViewById(R.id.btnSalvarPagamento);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Nothing is saved or closed unless every check in validar passes; validar has
                // already shown the reason.
                if(!validar())
                {
                    return;
                }

                salvarPagamento();

                finish();
                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        loaded = true;

        Typeface tfStandard = Util.getCustomFontMedium(this);
        int typefaceStyleBold = Util.getCustomFontBold(this).getStyle();

        txtHeaderPagamento.setTypeface(Util.getCustomFontNextCondensedHeavy(this));

        txtBandeira.setTypeface(tfStandard,typefaceStyleBold);

        EditText edtSerie = (EditText) findViewById(R.id.edtSerie);
        EditText edtNumero = (EditText) findViewById(R.id.edtNumero);

        edtSerie.setTypeface(tfStandard);
        edtNumero.setTypeface(tfStandard);

        TextView txtCartao = (TextView) findViewById(R.id.txtCartao);
        txtCartao.setTypeface(tfStandard,typefaceStyleBold);

        btnSalvar.setTypeface(Util.getCustomFontBold(this));

        txtCartaoAppValue.setTypeface(tfStandard,typefaceStyleBold);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        CheckApp.setRunning(true);

        // Called on each resume with no selection, so the list is always rebuilt; this also
        // refreshes the card text after returning from MeusCartoesActivity.
        preencherPagamentos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result re-reads the card, from the payment setup object held by this
        // activity; a cancel keeps the previous card.
        if(requestCode == TROCAR_CARTAO_APP && resultCode == RESULT_OK)
        {
            cartaoEscolhido = pagamentoObj.getCartao();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press of back is tracked and consumed; held-key repeats fall through to
        // the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            event.startTracking();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Acts on release so a tracked, uncancelled back press runs the same coupon check as the
        // header button instead of closing directly.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled())
        {
            back();

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void back()
    {
        // Checks the saved payment type, not the on-screen one: the screen closes at once when
        // there is no coupon or the coupon accepts that type.
        if(pagamentoObj.getCupom() == null || pagamentoObj.getCupom().possuiTipoPagamento(pagamentoObj.getTipoPagamento()))
        {
            finish();
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);

            return;
        }

        // Otherwise the user must either drop the coupon and leave, or cancel and stay to choose
        // an accepted type.
        AlertDialog.Builder popup = new AlertDialog.Builder(FormaPagamentoActivity.this, R.style.CustomDialog);
        popup.setTitle("Pagamento n\u00e3o alterado");
        popup.setMessage("Deseja voltar e remover o cupom?");

        popup.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                pagamentoObj.setCupom(null);

                finish();

                overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            }
        });

        popup.setNegativeButton(getString(R.string.cancelar), null);
        popup.create().show();
    }

    private void preencherPagamentos()
    {
        preencherPagamentos(null);
    }

    /**
     * Rebuilds the payment rows and the extra sections; aux is the tapped type, or null on resume.
     */
    private void preencherPagamentos(TipoPagamentoObj aux)
    {
        pagamentos = clienteObj.getTiposPagamento();

        ViewGroup layPagamento = (ViewGroup) layFormaPagamento;

        // With no payment types on the client setup the screen is left as it is, and
        // pagamentoEscolhido is not set here.
        if(pagamentos == null || pagamentos.length < 1){ return; }

        // A null aux always rebuilds; a tapped type rebuilds only when it differs from the current
        // choice, so re-tapping the selected row does nothing.
        boolean mudouPagamento = true;

        if(aux == null)
        {
            // The saved type is copied only when nothing is selected yet, so a choice made on
            // screen survives a resume.
            if(pagamentoEscolhido == null)
            {
                pagamentoEscolhido = pagamentoObj.getTipoPagamento();
            }
        }
        else
        {
            mudouPagamento = aux.equals(pagamentoEscolhido) ? false : true;
            pagamentoEscolhido = aux;
        }

        if(mudouPagamento)
        {
            layPagamento.removeAllViews();

            // Pixel density turns the 1dp divider height into pixels, e.g. density 2.0 gives a 2px
            // line.
            final float scale = getResources().getDisplayMetrics().density;

            int cont = 0;

            for(TipoPagamentoObj pagto : pagamentos)
            {
                // While a coupon is active, types it does not accept get no row at all.
                if(pagamentoObj.getCupom() != null && !pagamentoObj.getCupom().possuiTipoPagamento(pagto))
                {
                    continue;
                }

                View v = mInflater.inflate(R.layout.pagamento_row, layPagamento, false);

                // This counter tag is temporary: alimentarView replaces it with the
                // TipoPagamentoObj that the click listener reads.
                v.setTag(cont++);

                v.setOnClickListener(clickListenerPagamento);

                layPagamento.addView(alimentarView(pagto, v));

                View separador = new View(this);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ( 1 * scale));

                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.divider_margin_two);

                separador.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_two));
                separador.setLayoutParams(layoutParams);

                // A divider follows each added row unless the counter of added rows has reached
                // the full number of types.
                if(cont != pagamentos.length)
                {
                    layPagamento.addView(separador);
                }
            }

            // Voucher fields are refilled from the saved setup on each rebuild, so unsaved typing
            // is replaced when the list is rebuilt.
            if(pagamentoEscolhido.isTipo(TipoPagamentoEnum.VOUCHER.getData()))
            {
                layBandeira.setVisibility(View.VISIBLE);
                layNumero.setVisibility(View.VISIBLE);

                // The series row is made visible only when the client setup allows it; it is
                // hidden again only when a non-voucher type is chosen.
                if(clienteObj.getExibeSerieVoucher())
                {
                    laySerie.setVisibility(View.VISIBLE);
                }

                serie.setText(pagamentoObj.getSerie());
                numero.setText(pagamentoObj.getNumero());

                // No saved brand id means the first brand is used as the default.
                if(Util.ehVazio(pagamentoObj.getBandeira_voucher_id()))
                {
                    setBandeiraVoucher(0);
                }
                else
                {
                    txtBandeira.setText(pagamentoObj.getBandeira_name());
                    txtBandeira.setTag(pagamentoObj.getBandeira_voucher_id());
                }
            }
            else
            {
                layBandeira.setVisibility(View.GONE);
                laySerie.setVisibility(View.GONE);
                layNumero.setVisibility(View.GONE);
            }


            if(pagamentoEscolhido.isTipo(TipoPagamentoEnum.CARTAO_APP.getData()))
            {
                layCartoesApp.setVisibility(View.VISIBLE);

                if(cartaoEscolhido != null)
                {
                    String textoCartao = "";
                    // The card is shown as its operator followed by masked stars and the last
                    // digits stored on the card.
                    textoCartao = cartaoEscolhido.getOperadora() + " **** " + cartaoEscolhido.getUltimos_digitos();

                    txtCartaoAppValue.setText(textoCartao);
                }
                else
                {
                    txtCartaoAppValue.setText(R.string.nenhum);
                }
            }
            else
            {
                layCartoesApp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by every payment row; the tag read here is the TipoPagamentoObj set by alimentarView.
     */
    private View.OnClickListener clickListenerPagamento = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The rebuild waits 100 ms after the tap before running.
            v.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    TipoPagamentoObj pagtoAux = (TipoPagamentoObj) v.getTag();
                    preencherPagamentos(pagtoAux);
                }
            }, 100);
        }
    };

    /**
     * Fills one inflated row for a payment type and marks it checked when it equals the current
     * choice; returns null only for a null view.
     */
    private View alimentarView(TipoPagamentoObj pagto, View v)
    {
        if(v == null) return null;

        TextView txtNome = (TextView) v.findViewById(R.id.txtDescontoPagamento);
        RadioButton radioButtonPagamento = (RadioButton) v.findViewById(R.id.radioButtonPagamento);

        txtNome.setTypeface(Util.getCustomFontMedium(this),Util.getCustomFontBold(this).getStyle());

        radioButtonPagamento.setText(pagto.getNome());

        // The discount hint is set only when the type has a best discount with a percentage above
        // zero; otherwise the row keeps its layout's text.
        if(pagto.getMaiorDesconto() != null)
        {
            if(pagto.getMaiorDesconto().getPercDesconto() > 0)
            {
                txtNome.setText("(" + getString(R.string.atePorcentoDeDesconto, pagto.getMaiorDesconto().getDescontoString(this)) + ")");
            }
        }

        // Checked rows get the bold style and dark grey colour, unchecked rows the regular style
        // and lighter colour, so every rebuild shows exactly the current choice as highlighted.
        if(pagto.equals(pagamentoEscolhido))
        {
            radioButtonPagamento.setChecked(true);
            radioButtonPagamento.setTypeface(Util.getCustomFontMedium(this),Util.getCustomFontBold(this).getStyle());
            radioButtonPagamento.setTextColor(ContextCompat.getColor(this,R.color.color_text_corrida_dark_gray));
        }
        else
        {
            radioButtonPagamento.setChecked(false);
            radioButtonPagamento.setTypeface(Util.getCustomFontMedium(this));
            radioButtonPagamento.setTextColor(ContextCompat.getColor(this,R.color.font_color_three));
        }

        v.setTag(pagto);

        return v;
    }

    /**
     * Expects validar to have passed, so pagamentoEscolhido is set and, for vouchers, the brand
     * tag holds an id.
     */
    private void salvarPagamento()
    {
        pagamentoObj.setTipoPagamento(pagamentoEscolhido);

        // Voucher data is trimmed before saving; the brand id comes from the label's tag and the
        // name from its text.
        if(pagamentoEscolhido.isTipo(TipoPagamentoEnum.VOUCHER.getData()))
        {
            pagamentoObj.setBandeira_voucher_id(txtBandeira.getTag().toString());
            pagamentoObj.setSerie(serie.getText().toString().trim());
            pagamentoObj.setNumero(numero.getText().toString().trim());
            pagamentoObj.setBandeira_name(txtBandeira.getText().toString().trim());
        }
        else
        {
            // The chosen card is stored only for the in-app card type; every non-voucher type
            // clears the voucher fields so stale voucher data is not kept.
            if(pagamentoEscolhido.isTipo(TipoPagamentoEnum.CARTAO_APP.getData()))
            {
                pagamentoObj.setTipoPagamento(pagamentoEscolhido);
                pagamentoObj.setCartaoObj(cartaoEscolhido);
            }

            pagamentoObj.setBandeira_voucher_id("");
            pagamentoObj.setSerie("");
            pagamentoObj.setNumero("");
            pagamentoObj.setBandeira_name("");
        }

        // Persists the updated setup; until this call the changes exist only on the in-memory
        // object.
        pagamentoObj.salvar(FormaPagamentoActivity.this);

    }

    protected void mostrarListaBandeiras()
    {
        // The current label text gives the preselected row; a text not in the list gives -1, so no
        // row starts selected.
        int selectedPosition = listaBandeiras.indexOf(txtBandeira.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(FormaPagamentoActivity.this, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.txm_dialog, null);
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        TextView txtTitulo = (TextView) view.findViewById(R.id.title);
        txtTitulo.setTypeface(Util.getCustomFontNextHeavy(FormaPagamentoActivity.this));
        txtTitulo.setText(R.string.escolha_bandeira);

        TextView txtMensagem = (TextView) view.findViewById(R.id.message);
        txtMensagem.setVisibility(View.GONE);

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        btnOK.setTypeface(Util.getCustomFontBold(FormaPagamentoActivity.this));

        Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(FormaPagamentoActivity.this));

        View viewButton = view.findViewById(R.id.viewButton);
        viewButton.setVisibility(View.VISIBLE);

        // Side and top margins for the brand list inside the custom dialog layout, with no bottom
        // margin.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.leftMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        param.rightMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        param.topMargin = (int) getResources().getDimension(R.dimen.dimen_20dp);
        param.bottomMargin = 0;

        ListView lista = (ListView) view.findViewById(R.id.list);
        final BandeiraAdapter adapter = new BandeiraAdapter(FormaPagamentoActivity.this, listaBandeiras);
        adapter.setSelectedItemPosition(selectedPosition);

        lista.setLayoutParams(param);
        lista.setAdapter(adapter);
        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lista.setVisibility(View.VISIBLE);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
            {
                // A tap only moves the adapter's highlight; the label changes only when OK is
                // pressed.
                adapter.setSelectedItemPosition(position);
                adapter.notifyDataSetChanged();
            }

        });

        // Both dialog buttons wait the platform's short animation time before acting.
        final int tempoExibicao = getResources().getInteger(android.R.integer.config_shortAnimTime);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v)
            {
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Applies the highlighted brand, then moves focus to the number field and
                        // asks for the keyboard when the focus request succeeds.
                        setBandeiraVoucher(adapter.getSelectedItemPosition());

                        if(alertDialog != null && alertDialog.isShowing())
                        {
                            alertDialog.dismiss();
                        }

                        if(numero.requestFocus())
                        {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }, tempoExibicao);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(alertDialog != null && alertDialog.isShowing())
                        {
                            alertDialog.dismiss();
                        }
                    }
                }, tempoExibicao);
            }
        });

        alertDialog.show();
    }

    /**
     * indice must be a valid position in listaBandeiras; the same position selects the id from
     * BandeiraUtil, and the id goes into the tag read by validar and salvarPagamento.
     */
    public void setBandeiraVoucher(int indice)
    {
        txtBandeira.setText(listaBandeiras.get(indice).toString().trim());
        txtBandeira.setTag(BandeiraUtil.getBandeiraId(indice));
    }

    /**
     * Returns true only when a type is chosen, a coupon, if any, accepts it, and the type's
     * required data is present; each failure shows one warning and returns false.
     */
    public boolean validar()
    {
        boolean valido = false;

        String valor = getResources().getString(R.string.escolha);

        if(pagamentoEscolhido == null ||
            (pagamentoObj.getCupom() != null && !pagamentoObj.getCupom().possuiTipoPagamento(pagamentoEscolhido)))
        {
            Util.showMessageAviso(FormaPagamentoActivity.this, valor);
        }
        else
        {
            valido = true;

            // Voucher checks run in order brand, then number, then series, so only the first
            // missing item is reported; e.g. an empty brand tag warns about the brand even if the
            // number is also empty.
            if(pagamentoEscolhido.isTipo(TipoPagamentoEnum.VOUCHER.getData()))
            {
                if(Util.ehVazio(txtBandeira.getTag().toString()))
                {
                    Util.showMessageAviso(FormaPagamentoActivity.this, R.string.bandeiraObrigatorio);

                    valido = false;
                }
                else if(clienteObj.getVoucherObrigatorio() && Util.ehVazio(numero.getText().toString()))
                {
                    Util.showMessageAviso(FormaPagamentoActivity.this, R.string.numeroVoucherObrigatorio);

                    valido = false;
                }
                else if(clienteObj.getSerieVoucherObrigatoria())
                {
                    if (clienteObj.getExibeSerieVoucher() && Util.ehVazio(serie.getText().toString()))
                    {
                        Util.showMessageAviso(FormaPagamentoActivity.this, R.string.serieVoucherObrigatorio);

                        valido = false;
                    }
                }
            }
            else if(pagamentoEscolhido.isTipo(TipoPagamentoEnum.CARTAO_APP.getData()))
            {
                // The in-app card type needs a card; other types need nothing more.
                if(cartaoEscolhido == null)
                {
                    Util.showMessageAviso(FormaPagamentoActivity.this, R.string.cartaoAppInvalido);

                    valido = false;
                }
            }

        }

        return valido;
    }

    public ClienteCartoesObj.CartaoObj getCartaoEscolhido()
    {
        return cartaoEscolhido;
    }

    public void setCartaoEscolhido(ClienteCartoesObj.CartaoObj cartaoEscolhido)
    {
        this.cartaoEscolhido = cartaoEscolhido;
    }

}
