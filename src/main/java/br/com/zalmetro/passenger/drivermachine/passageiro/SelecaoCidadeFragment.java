/*
 * Lets the user choose a city from a searchable list and reports the chosen flag id to the host
 * through a callback. setCidades may be called before or after the view exists. It keeps the
 * array, sorts it in place (by straight-line distance from the last known location when one is
 * valid, otherwise by city and state), and creates or refreshes the CidadeAdapter. The adapter's
 * selection callback stores the flag id and enables the continue button. The button forwards that
 * id only when it is positive. The search field narrows the list through the adapter's filter and
 * switches between the list spacing and the "no city" message.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj.CidadeBandeira;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.CidadeAdapter;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.maps.android.SphericalUtil;

import java.util.Arrays;
import java.util.Comparator;

public class SelecaoCidadeFragment extends Fragment {

    private RecyclerView recyclerCidades;
    private Button btnContinuar;
    private View viewSpacing;
    private TextInputLayout txtFieldProcurar;
    private TextInputEditText edtProcurar;

    private TextView txtNenhumaCidade;

    private CidadeAdapter adapter;

    /**
     * The array is kept so that cities delivered before the view exists can be applied again in
     * onViewCreated.
     */
    private CidadeBandeira[] cidades;
    private ISimpleCallback<Integer> onCidadeSelecionada;
    /**
     * A value of zero means nothing has been selected, and the continue button ignores clicks
     * until an id above zero is stored.
     */
    private int bandeiraSelecionadaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_selecao_cidade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an attached context no view is bound, and every later step relies on the bound
        // fields.
        if (getContext() == null)
            return;

        recyclerCidades = view.findViewById(R.id.recyclerCidades);
        btnContinuar = view.findViewById(R.id.btnContinuar);
        viewSpacing = view.findViewById(R.id.viewSpacing);
        View viewShadow = view.findViewById(R.id.viewShadow);
        txtNenhumaCidade = view.findViewById(R.id.txtNenhumaCidade);
        txtFieldProcurar = view.findViewById(R.id.txtFieldProcurar);
        edtProcurar = view.findViewById(R.id.edtProcurar);

        StyleUtil.corrigirContrasteTextoButton(getContext(), btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCidadeSelecionada != null && bandeiraSelecionadaId > 0) {
                    onCidadeSelecionada.callback(bandeiraSelecionadaId);
                }
            }
        });

        edtProcurar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until setCidades has created the adapter, typing has no effect on the list.
                if (adapter == null)
                    return;

                // The adapter reports whether any city still matches. When none match, the spacing
                // view is hidden and the empty message is shown.
                adapter.setFiltro(s.toString(), new ISimpleCallback<Boolean>() {
                    @Override
                    public void callback(Boolean algumaCidadeAtiva) {
                        viewSpacing.setVisibility(algumaCidadeAtiva ? View.VISIBLE : View.GONE);
                        txtNenhumaCidade.setVisibility(algumaCidadeAtiva ? View.GONE : View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtProcurar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view.getContext() == null)
                    return;

                // A drawable id of 0 removes the end icon, so the search icon shows only while the
                // field is not focused.
                txtFieldProcurar.setEndIconDrawable(b ? 0 : R.drawable.ic_search);
            }
        });

        recyclerCidades.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true when the list is not at its top, so the shadow
                // appears only after the user has scrolled down.
                viewShadow.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.GONE);
            }
        });

        // This covers cities received before the view existed. The earlier call returned either at
        // the context check or with a null recyclerCidades, and this call attaches the adapter.
        if (cidades != null)
            setCidades(cidades);
    }

    /**
     * Sorts the caller's array in place, because this.cidades and the argument are the same
     * reference. Without a context it only stores the array, and onViewCreated calls this method
     * again later.
     */
    public void setCidades(CidadeBandeira[] cidades) {
        this.cidades = cidades;

        if (getContext() == null)
            return;

        Location lastKnownLocation = LocationGooglePlayRetriever.getInstance(getContext()).getCurrentLocation();
        if (!Util.invalidPosition(lastKnownLocation)) {
            final LatLng lastKnownLocationLatLng = new LatLng(lastKnownLocation.getLatitude(),
                    lastKnownLocation.getLongitude());

            // Sort cities by the straight line distance
            Arrays.sort(this.cidades, new Comparator<CidadeBandeira>() {
                @Override
                public int compare(CidadeBandeira c1, CidadeBandeira c2) {
                    // Cities without coordinates sort ahead of all cities that have them. Two such
                    // cities compare as equal.
                    if (c1.getLatLng() == null)
                        return c2.getLatLng() == null ? 0 : -1;
                    else if (c2.getLatLng() == null)
                        return 1;
                    else {
                        // Distances are recomputed on every comparison and are not cached. For
                        // example, cities 3 km and 10 km away compare as negative, so the nearer
                        // city comes first.
                        final double distance1 = SphericalUtil.computeDistanceBetween(
                                lastKnownLocationLatLng, c1.getLatLng());
                        final double distance2 = SphericalUtil.computeDistanceBetween(
                                lastKnownLocationLatLng, c2.getLatLng());

                        return Double.compare(distance1, distance2);
                    }
                }
            });
        } else {
            // With no valid location, the order falls back to the natural ordering of the city and
            // state value.
            Arrays.sort(this.cidades, new Comparator<CidadeBandeira>() {
                @Override
                public int compare(CidadeBandeira c1, CidadeBandeira c2) {
                    return c1.getCidadeUf().compareTo(c2.getCidadeUf());
                }
            });
        }

        if (adapter == null) {
            // The adapter is created only once, and later calls reuse it. A selection stores the
            // flag id and enables the continue button.
            adapter = new CidadeAdapter(getContext(), this.cidades, new ISimpleCallback<Integer>() {
                @Override
                public void callback(Integer bandeiraId) {
                    bandeiraSelecionadaId = bandeiraId;
                    btnContinuar.setEnabled(true);
                }
            });

            // recyclerCidades is still null when this runs after attach but before onViewCreated.
            // In that case the adapter is attached on the second pass through the else branch.
            if (recyclerCidades != null) {
                recyclerCidades.setAdapter(adapter);
            }
        } else {
            adapter.setCidades(this.cidades);
            adapter.notifyDataSetChanged();
            if (recyclerCidades != null) {
                // A recycler without an adapter is the case that follows an early call from before
                // onViewCreated.
                if (recyclerCidades.getAdapter() == null) {
                    recyclerCidades.setAdapter(adapter);
                } else if (isVisible()) { // Ja esta visivel
                    // Posting the scroll defers it until after the data-change notification is
                    // processed, so the view returns to the top of the new list. This happens only
                    // when the fragment is already on screen.
                    new Handler().post(() -> recyclerCidades.smoothScrollToPosition(0));
                }

            }
        }
    }

    /**
     * Clears the visible selection state. Emptying the search field fires onTextChanged, which
     * resets the adapter filter to an empty string before the empty message is hidden.
     */
    public void resetCidadeSelecionada() {
        if (adapter != null) {
            adapter.setPosItemSelecionado(-1);
        }

        if (btnContinuar != null) {
            btnContinuar.setEnabled(false);
        }

        if (edtProcurar != null) {
            edtProcurar.setText("");
            txtNenhumaCidade.setVisibility(View.GONE);
        }
    }

    public void setOnCidadeSelecionadaCallback(ISimpleCallback<Integer> onCidadeSelecionada) {
        this.onCidadeSelecionada = onCidadeSelecionada;
    }
}
