/*
 * Lists saved addresses in a BaseAdapter backed by an array of EnderecoJson, with each row showing
 * the nickname and the address with its complement appended.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class MeusEnderecosAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ListaEnderecosObj.EnderecoJson[] enderecos;

    public MeusEnderecosAdapter(Context ctx, ListaEnderecosObj.EnderecoJson[] enderecos) {
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.enderecos = enderecos;
    }

    @Override
    public int getCount() {
        // The array must be non-null, since its length is read directly.
        return enderecos.length;
    }

    @Override
    public Object getItem(int i) {
        return enderecos[i];
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from parsing the id string as a long, so an id that is not a decimal number
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(enderecos[i].getId());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListaEnderecosObj.EnderecoJson endereco = enderecos[i];

        if (view == null)
            view = mInflater.inflate(R.layout.meusenderecos_row, viewGroup, false);

        TextView txtEndereco = (TextView) view.findViewById(R.id.txtEndereco);
        TextView txtApelido = (TextView) view.findViewById(R.id.txtApelido);

        txtApelido.setText(Util.getSafeString(endereco.getApelido()));
        // The complement is appended after a comma only when Util.ehVazio says it is present. An
        // address "Rua A, 100" with complement "Apto 2" shows "Rua A, 100, Apto 2"; without a
        // complement it shows "Rua A, 100".
        txtEndereco.setText(endereco.getEndereco() + (!Util.ehVazio(endereco.getComplemento()) ? ", " + endereco.getComplemento() : ""));

        return view;
    }
}
