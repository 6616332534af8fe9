/*
 * Numbers six message types and turns a numeric id string into a short bracketed tag for it.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import br.com.zalmetro.passenger.drivermachine.util.Util;

public enum TipoMensagemEnum {

    GESTOR_GERAL(1),
    CLIENTE(2),
    TAXISTA(3),
    GESTOR_REVENDA(4),
    GESTOR_BANDEIRA(5),
    GESTOR_EMPRESA(6);

    private int tipo;

    TipoMensagemEnum(int tipo){
        this.tipo = tipo;
    }

    public int getID() {
        return tipo;
    }

    /**
     * Returns "" when Util.ehNumeroValido rejects the id; otherwise it tests ids 1 to 5 in turn.
     * Any other number falls to the final else, so both "6" and "9" give "(GE)".
     */
    public static String getStringFromID(String id){
        if(!Util.ehNumeroValido(id)){
            return "";
        }
        int idInt = Integer.valueOf(id);
        if(idInt == GESTOR_GERAL.getID()){
            return "(GG)";
        }
        if(idInt == CLIENTE.getID()){
            return "(C)";
        }
        if(idInt == TAXISTA.getID()){
            return "(T)";
        }
        if(idInt == GESTOR_REVENDA.getID()){
            return "(GR)";
        }
        if(idInt == GESTOR_BANDEIRA.getID()){
            return "(GB)";
        }
        else{
            return "(GE)";
        }
    }
}
