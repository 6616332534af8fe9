/*
 * Feeds BaseDataBindingAdapter one row per ride address, in order: the departure, each stop, then
 * the desired destination if it is valid. The data is read from SolicitacaoSetupObj once, at
 * construction.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.BaseDataBindingAdapter;

public class DetalhesCorridaEnderecoAdapter extends BaseDataBindingAdapter {

    /**
     * This snapshot is loaded only in the constructor. Later notifyDataSetChanged calls rebind
     * from this same object.
     */
    SolicitacaoSetupObj solObj;

    public DetalhesCorridaEnderecoAdapter(Context ctx) {
        solObj = SolicitacaoSetupObj.carregar(ctx);
    }

    @Override
    protected Object getObjForPosition(int position) {
        // Position 0 is the departure. The last position is the destination if it is valid. Any
        // other position maps to stops[position - 1]. Example: 2 stops and a valid destination
        // give a count of 4, so rows 1–2 are stops 0–1 and row 3 is the destination. Without a
        // destination the count is 3, and row 2 is stop 1.
        int itemCount = getItemCount();
        if(itemCount > 0 && position < itemCount) {
            EnderecoObj enderecoObj = null;
            if(position == 0){
                enderecoObj = solObj.getEndereco_partida();
            }else if(position == itemCount - 1 && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()){
                enderecoObj = solObj.getEndereco_desejado();
            }else{
                enderecoObj = solObj.getSolicitacaoParadas()[position - 1].getEnderecoParadaObj();
            }

            // The first and last flags let the row view model pick its icon.
            return new DetalhesCorridaEnderecoViewModel(enderecoObj.recuperarEnderecoPequenoParaVisualizar(), position == 0, position == itemCount-1);
        }

        return null;
    }


    @Override
    protected int getLayoutIdForPosition(int position) {
        int itemCount = getItemCount();
        if(itemCount > 0 && position < itemCount) {
            return R.layout.detalhes_corrida_endereco_row;
        }

        // Out-of-range positions get 0 instead of a layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        // The count is the number of stops, plus 1 for the departure, plus 1 when the destination
        // exists and is valid.
        return (solObj.getSolicitacaoParadas() != null ? solObj.getSolicitacaoParadas().length : 0) + 1 + ((solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()) ? 1 : 0);
    }


}
