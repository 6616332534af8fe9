/*
 * Defines the short key names of push payload fields, the codes for event types, request statuses
 * and push types, and null-tolerant predicates that test a PushPayloadObj's push type. The status
 * codes are not literals but are read from StatusSolicitacaoEnum.getData() when the class
 * initializes, so they follow whatever that enum returns. Each predicate returns false for a null
 * payload, and otherwise compares one push-type code with the payload's push type.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;

public class GCMConstants {
    /**
     * Key names for push payload fields, kept short; a payload must use exactly these strings for
     * the matching value to be found under them.
     */
    public static final String GCM_FIELD_TIPO_EVENTO = "tp";
    public static final String GCM_FIELD_LATITUDE = "lat";
    public static final String GCM_FIELD_LONGITUDE = "lng";
    public static final String GCM_FIELD_STATUS_SOLICITACAO = "st";
    public static final String GCM_FIELD_SOLICITACAO_ID = "sid";
    public static final String GCM_FIELD_CONVERSA_ID = "cid";
    public static final String GCM_FIELD_ID = "id";
    public static final String GCM_FIELD_MESSAGE = "message";
    public static final String GCM_FIELD_REGISTRO_CORRIDA = "re";
    public static final String GCM_FIELD_NAO_LIDAS = "nl";
    public static final String GCM_FIELD_DISTANCE_KM = "dkm";
    public static final String GCM_FIELD_TIPO_PUSH = "pid";
    public static final String GCM_FIELD_TIPO_FINALIZACAO = "tf";
    public static final String GCM_FIELD_TICKET_STATUS = "stk";
    public static final String GCM_FIELD_MSG_SEQUENCIAL = "sq";
    public static final String GCM_FIELD_EXPIRATION_DATE = "expiration";
    public static final String GCM_FIELD_DATETIME = "dt";

    //Valores utilizados para identificar qual tipo de evento foi notificado
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS = "1";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_REGISTRO_CORRIDA = "2";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_POSICAO_TAXI = "3";

    //Valores utilizados para identificar qual é o status atual da solicitação
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE = StatusSolicitacaoEnum.DISTRIBUINDO.getData();
    /**
     * PENDENTE_OLD holds the enum's PENDENTE value, while GCM_STATUS_SOLICITACAO_PENDENTE holds
     * DISTRIBUINDO. These two constants are therefore distinct codes. Because every status
     * constant is set by a method call, none is a compile-time constant, so none can be used as a
     * switch case label.
     */
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE_OLD = StatusSolicitacaoEnum.PENDENTE.getData();
    public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE = StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData();
    public static final String GCM_STATUS_SOLICITACAO_ACEITO = StatusSolicitacaoEnum.ACEITO.getData();
    public static final String GCM_STATUS_SOLICITACAO_EM_ANDAMENTO = StatusSolicitacaoEnum.EM_ANDAMENTO.getData();
    public static final String GCM_STATUS_SOLICITACAO_FINALIZADO = StatusSolicitacaoEnum.FINALIZADO.getData();
    public static final String GCM_STATUS_SOLICITACAO_NAO_ATENDIDO = StatusSolicitacaoEnum.NAO_ATENDIDO.getData();
    public static final String GCM_STATUS_SOLICITACAO_CANCELADO = StatusSolicitacaoEnum.CANCELADO.getData();

    /**
     * Push types are compared as strings with equals, not as numbers, so a payload carrying "031"
     * does not match "31".
     */
    public static final String PUSH_TYPE_FCM_PING = "31";
    public static final String PUSH_TYPE_MENSAGEM_NOVA = "211";
    public static final String PUSH_TYPE_LOGOUT = "32";
    public static final String PUSH_TYPE_GENERICA = "212";
    /**
     * Private, so other code can test for this push type only through isLogSolicitacaoPush.
     */
    private static final String PUSH_TYPE_LOG_SOLICITACAO = "220";
    public static final String PUSH_TYPE_NOTIFICAR_PIX_PRESENCIAL = "216";
    public static final String PUSH_TYPE_VALOR_SOLICITACAO_PROGRAMADA = "214";
    public static final String PUSH_TYPE_NOTIFICAR_ACEITE = "213";
    public static final String PUSH_TYPE_NOTIFICACAO_CASHBACK = "215";

    public static final String PUSH_TYPE_AUTORIZACAO = "29";

    /**
     * The constant is the receiver of equals, so a payload whose push type is null yields false
     * rather than throwing. For example, a push type of "31" makes only this predicate true among
     * those here.
     */
    public static boolean isFcmPing(PushPayloadObj pushPayloadObj){
        if(pushPayloadObj == null) return false;

        return PUSH_TYPE_FCM_PING.equals(pushPayloadObj.getPushType());
    }

    public static boolean isMensagemNova(PushPayloadObj pushPayloadObj){
        if(pushPayloadObj == null) return false;

        return PUSH_TYPE_MENSAGEM_NOVA.equals(pushPayloadObj.getPushType());
    }

    public static boolean isLogout(PushPayloadObj pushPayloadObj){
        if(pushPayloadObj == null) return false;

        return PUSH_TYPE_LOGOUT.equals(pushPayloadObj.getPushType());
    }

    public static boolean isLogSolicitacaoPush(PushPayloadObj pushPayloadObj){
        if(pushPayloadObj == null) return false;

        return PUSH_TYPE_LOG_SOLICITACAO.equals(pushPayloadObj.getPushType());
    }

    public static boolean isNotificarPixPresencial(PushPayloadObj obj) {
        if(obj == null) return false;

        return PUSH_TYPE_NOTIFICAR_PIX_PRESENCIAL.equals(obj.getPushType());
    }

    public static boolean isAvisoValorSolicitacaoProgramada(PushPayloadObj obj) {
        if(obj == null) return false;

        return PUSH_TYPE_VALOR_SOLICITACAO_PROGRAMADA.equals(obj.getPushType());
    }

    public static boolean isNotificarAceite(PushPayloadObj pushPayloadObj){
        if(pushPayloadObj == null) return false;

        return PUSH_TYPE_NOTIFICAR_ACEITE.equals(pushPayloadObj.getPushType());
    }

    public static boolean isNotificacaoCashback(PushPayloadObj obj) {
        if(obj == null) return false;

        return PUSH_TYPE_NOTIFICACAO_CASHBACK.equals(obj.getPushType());
    }
}
