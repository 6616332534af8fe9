/*
 * Reuses the parent detail screen to show a single favorite driver. Views tied to a trip are
 * hidden: message, rating, distance, time, map, departure, order number and payment. The call
 * button is hidden when the driver's status equals OCUPADO's data. The driver arrives through
 * setExternalData. Because inicializarView, mostrarHeader and getSolicitacaoId all dereference
 * taxista, it must be set before any of them runs.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;

import java.io.Serializable;

public class MeusTaxistasFavoritosDetalhesActivity extends MinhasAvaliacoesDetalheActivity {
	private ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista;
	private View layDadosPagamento;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		
		if (StatusTaxiEnum.OCUPADO.getData().equals(taxista.getTaxista().getStatus_taxi())) {
			// INVISIBLE hides the button but keeps its space in the layout, unlike the GONE used
			// for the other views.
			btnChamar.setVisibility(View.INVISIBLE);
		} else {
			btnChamar.setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.txtLabelMensagem).setVisibility(View.GONE);
		findViewById(R.id.txtMensagem).setVisibility(View.GONE);
		findViewById(R.id.layAvaliacao).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.txtLabelPercorrido)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtLabelTempo)).setVisibility(View.GONE);
		
		txtTempo.setVisibility(View.GONE);
		txtPercorrido.setVisibility(View.GONE);

		mapViewFragment.getView().setVisibility(View.GONE);
		
		findViewById(R.id.laySaida).setVisibility(View.GONE);
		findViewById(R.id.layNumOS).setVisibility(View.GONE);

		layDadosPagamento = findViewById(R.id.layDadosPagamento);
		layDadosPagamento.setVisibility(View.GONE);
	}
	
	@Override
	protected void setExternalData(Serializable data) {
		taxista = (ListaTaxistasFavoritosObj.TaxistaFavoritoJson) data;
	}
	
	/**
	 * Keeps only the first two space-separated words, each prefixed with a space; for example
	 * "First Second Third" becomes " First Second" because the loop breaks when cont moves from 1
	 * to 2. A one-word name becomes " Name".
	 */
	@Override
	protected void mostrarHeader(TextView txtHeader) {
    	String nome = taxista.getTaxista().getNome();
    	String[] partes = nome.split(" ");
    	nome = "";
    	int cont = 0;
    	// only the first two words of the name
    	for (String item : partes){
    		nome += " " + item;
    		if (cont++==1){
    			break;
    		}
    	}
    	
		txtHeader.setText(nome);
	}
		
	@Override
	protected String getSolicitacaoId() {
	    return taxista.getId();
	}
	
	@Override
	protected boolean isMeusTaxistas(){
		return true;
	}
}
