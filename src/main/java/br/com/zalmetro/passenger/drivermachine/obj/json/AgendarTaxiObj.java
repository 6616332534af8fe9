package br.com.zalmetro.passenger.drivermachine.obj.json;

/**
 * Pedido de corrida agendada: o mesmo pedido da solicitação, com data e hora na solicitação
 */
public class AgendarTaxiObj extends SolicitacaoBaseObj {
}
