package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import br.com.zalmetro.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public enum RegistroCorridaEnum {

    CHEGADA_AO_LOCAL("C"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("E"),
    SAIDA_PASSAGEIRO("S"),
    ARREDORES_DO_LOCAL("A");

    private String registro;

    RegistroCorridaEnum(String status){
        this.registro = status;
    }

    public String getData() {
        return registro;
    }

    /**
     * Suggests the driver's next record in the order C, E, S. The setup object must not be null
     * because it is dereferenced first. A null result means no further action is offered.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solicitacaoSetup){
        RegistroCorridaObj registroCorridaAtual = solicitacaoSetup.getRegistroCorrida();
        if(registroCorridaAtual == null || Util.ehVazio(registroCorridaAtual.getRegistro())) {
            // taxista não registrou a chegada ao local
            return RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData();
        }
        if(RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(registroCorridaAtual.getRegistro())) {
            // taxista registrou chegada ao local, mas não a entrada no taxi
            return RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData();
        }
        if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorridaAtual.getRegistro())) {
            // taxista registrou chegada ao local e a entrada no taxi, mas não a saída do passageiro
            return RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData();
        }
        // demais registros (ex.: arredores do local) não têm ação sugerida para o taxista
        return null;
    }

}
