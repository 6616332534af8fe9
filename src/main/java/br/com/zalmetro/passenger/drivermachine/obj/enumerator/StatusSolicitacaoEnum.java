/*
 * Names the states of a request by the one-letter codes stored in its status, and answers status
 * questions about the request held in a SolicitacaoSetupObj. getEnumData turns a code back into a
 * constant. Each check either takes a setup object already at hand or gets one from
 * SolicitacaoSetupObj.carregar(context). It then walks
 * getSolicitacao().getStatusSolicitacao().getStatus() and compares the result with a constant's
 * letter. All checks except isAguardandoPagamento wrap that chain in a catch, so a null link
 * yields false. Grouped checks sort codes into dispatching, accepted, active and inactive sets.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {

    /**
     * Each code letter must stay distinct, because getEnumData and every check compare only this
     * letter; two constants sharing one could not be told apart.
     */
    PENDENTE("P"),
    DISTRIBUINDO("D"),
    AGUARDANDO_LIBERACAO("L"),
    AGUARDANDO_PAGAMENTO("R"),
    AGUARDANDO_ACEITE("G"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    NAO_ATENDIDO("N"),
    CANCELADO("C"),
    EM_ESPERA("S");

    private String status;

    StatusSolicitacaoEnum(String status){
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Looks the code up by testing constants one by one, and because the letters are distinct the
     * test order has no effect. Null or an unknown letter such as "X" falls through every test and
     * yields null, so callers must handle null.
     */
    public static StatusSolicitacaoEnum getEnumData(String status) {
        if(PENDENTE.getData().equals(status)) return PENDENTE;
        if(AGUARDANDO_ACEITE.getData().equals(status)) return AGUARDANDO_ACEITE;
        if(DISTRIBUINDO.getData().equals(status)) return DISTRIBUINDO;
        if(AGUARDANDO_LIBERACAO.getData().equals(status)) return AGUARDANDO_LIBERACAO;
        if(AGUARDANDO_PAGAMENTO.getData().equals(status)) return AGUARDANDO_PAGAMENTO;
        if(ACEITO.getData().equals(status)) return ACEITO;
        if(EM_ANDAMENTO.getData().equals(status)) return EM_ANDAMENTO;
        if(FINALIZADO.getData().equals(status)) return FINALIZADO;
        if(NAO_ATENDIDO.getData().equals(status)) return NAO_ATENDIDO;
        if(CANCELADO.getData().equals(status)) return CANCELADO;
        if(EM_ESPERA.getData().equals(status)) return EM_ESPERA;
        return null;
    }

    /**
     * Active means any of R, A, G, D, P, E or S. AGUARDANDO_LIBERACAO ("L") is missing here and
     * also from isInativa, so a request with that status counts as neither active nor inactive;
     * FINALIZADO, NAO_ATENDIDO and CANCELADO give false.
     */
    public static boolean isSolicitacaoAtiva(Context context) {
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        boolean isAtiva = false;
        // Catches Exception, so a null setup or null link in the getter chain leaves isAtiva at
        // its initial false.
        try {
            String status = solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus();
            if(AGUARDANDO_PAGAMENTO.getData().equals(status) || ACEITO.getData().equals(status)
                    || AGUARDANDO_ACEITE.getData().equals(status) || DISTRIBUINDO.getData().equals(status)
                    || PENDENTE.getData().equals(status) ||
                    EM_ANDAMENTO.getData().equals(status) || EM_ESPERA.getData().equals(status)){
                isAtiva = true;
            }
        } catch(Exception e) {}

        return isAtiva;
    }

    /**
     * Unlike the other checks, this one has no catch. It tests the two middle links for null
     * itself and returns false then, while a null status string simply fails equals. Precondition:
     * carregar must return a non-null setup, since solicitacaoSetup itself is dereferenced without
     * a guard.
     */
    public static boolean isAguardandoPagamento(Context context) {
    	SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        if(solicitacaoSetup.getSolicitacao() == null || solicitacaoSetup.getSolicitacao().getStatusSolicitacao() == null) {
            return false;
        }
    	String status = solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus();
        return (AGUARDANDO_PAGAMENTO.getData().equals(status));
    }

    /**
     * Dispatching covers PENDENTE, DISTRIBUINDO and AGUARDANDO_ACEITE (P, D, G). This is a subset
     * of the isSolicitacaoAtiva set, so true here implies true there for the same stored setup.
     */
    public static boolean isSolicitacaoDespachando(Context context) {
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        boolean isAtiva = false;
        try {
            String status = solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus();
            if(AGUARDANDO_ACEITE.getData().equals(status) || DISTRIBUINDO.getData().equals(status)
                    || PENDENTE.getData().equals(status)){
                isAtiva = true;
            }
        } catch(Exception e) {}

        return isAtiva;
    }

    /**
     * Accepted covers ACEITO, EM_ANDAMENTO and EM_ESPERA (A, E, S), also a subset of the active
     * set. Together with isSolicitacaoDespachando it covers every active code except
     * AGUARDANDO_PAGAMENTO ("R").
     */
    public static boolean isSolicitacaoAceita(Context context) {
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        boolean isAtiva = false;
        try {
            String status = solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus();
            if(ACEITO.getData().equals(status) || EM_ANDAMENTO.getData().equals(status)
                    || EM_ESPERA.getData().equals(status)){
                isAtiva = true;
            }
        } catch(Exception e) {}

        return isAtiva;
    }

    /**
     * Single-status checks come in pairs: this form tests a setup the caller already holds, and
     * the Context form calls carregar itself. Catching Throwable means a null at any step of the
     * chain, including a null setup argument, yields false.
     */
    public static boolean isSolicitacaoPendente(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return PENDENTE.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Calls carregar on every invocation and outside the try, so only failures in the getter chain
     * are absorbed. To compare several statuses against one object, call carregar once and use the
     * SolicitacaoSetupObj overloads.
     */
    public static boolean isSolicitacaoPendente(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return PENDENTE.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isDistribuindo(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return DISTRIBUINDO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isDistribuindo(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return DISTRIBUINDO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Only the SolicitacaoSetupObj form exists for AGUARDANDO_LIBERACAO, as for NAO_ATENDIDO
     * below, so a caller holding just a Context must call carregar first.
     */
    public static boolean isAguardandoLiberacao(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return AGUARDANDO_LIBERACAO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isAguardandoAceite(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return AGUARDANDO_ACEITE.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isAguardandoAceite(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return AGUARDANDO_ACEITE.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isAceito(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return ACEITO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isAceito(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return ACEITO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isEmAndamento(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return EM_ANDAMENTO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isEmAndamento(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return EM_ANDAMENTO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isFinalizado(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return FINALIZADO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isFinalizado(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return FINALIZADO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isCancelado(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return CANCELADO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isCancelado(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return CANCELADO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isNaoAtendido(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return NAO_ATENDIDO.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isEmEspera(SolicitacaoSetupObj solicitacaoSetup){
        try {
            return EM_ESPERA.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isEmEspera(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        try {
            return EM_ESPERA.getData().equals(solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Inactive covers FINALIZADO, CANCELADO and NAO_ATENDIDO (F, C, N). It is not the negation of
     * isSolicitacaoAtiva: with status "L", or with a null link in the chain, both return false.
     */
    public static boolean isInativa(Context context){
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(context);
        boolean isInativa = false;
        try {
            String status = solicitacaoSetup.getSolicitacao().getStatusSolicitacao().getStatus();
            if(FINALIZADO.getData().equals(status) || CANCELADO.getData().equals(status)
                    || NAO_ATENDIDO.getData().equals(status)){
                isInativa = true;
            }
        } catch(Throwable ex) {}

        return isInativa;
    }
}
