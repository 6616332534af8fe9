package br.com.zalmetro.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.TaxiSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

/**
 * Base for one polling request. It holds a snapshot of the saved settings, taken in the
 * constructor.
 */
public abstract class ServiceExecutor {
  protected ICallback singleCallCallback;
  protected ClienteSetupObj clienteSetupObj;
  protected SolicitacaoSetupObj solObj;
  protected FcmConfigObj confObj;
  protected TaxiSetupObj taxiSetupObj;
  protected Context context;


  /**
     * Construtor
     *
     * @param c - context
     */
    public ServiceExecutor(Context c) {
      // Settings are loaded once here. Changes saved later are not seen by this instance.
      this.context = c;
      // Carregando as configurações salvas
      confObj = FcmConfigObj.carregar(c);
      solObj = SolicitacaoSetupObj.carregar(c);
      taxiSetupObj = TaxiSetupObj.carregar(c);
      clienteSetupObj = ClienteSetupObj.carregar(c);
    }

    /**
     * Executar com callback unico
     * 
     * @param callback - chamado uma única vez na próxima resposta
     */
    public void executeWithCallback(ICallback callback) {
      // Set before execute so that the next response can reach it. It replaces any callback still
      // pending.
      this.singleCallCallback = callback;
      execute();
    }

    /**
     * Executa a requisicao a partir da factory
     */
    public abstract void execute();

    /**
     * Tempo de aguardando por conta do polling
     * 
     * @return tempo em milissegundos
     */
    public abstract int getTimeWaitingNextPolling();

}
