/*
 * Routes incoming push payloads, polling results and token updates to whichever screens have
 * registered as receivers, and decides when the system should also be alerted by a notification,
 * horn or vibration. One instance, created on first access, holds the loaded customer, config,
 * driver and ride setup objects and the list of registered receivers. Push and polling results
 * both end in notificarCliente, which first updates the persisted ride, then offers the object to
 * each receiver, then compares the ride status with the last one seen to decide on an alert. The
 * alert goes through the bound polling service's notification when that service is connected,
 * otherwise through showNotification. startDetalhePolling must run before polling results are
 * routed, because they are only processed once the service has connected and set serviceStarted.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.CustomApplication;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.SplashActivity;
import br.com.zalmetro.passenger.drivermachine.TxmFirebaseMessagingService;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.TaxiSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.zalmetro.passenger.drivermachine.servico.NotificarRecebimentoPushService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * MessageController é o cara que tem que saber o que fazer com push notifications,
 * mensagens de websocket, estado de aplicação atual, enfim, para onde mandar
 * a mensagem recebida
 * 
 */
public class MessageController {

    private int STATUS_CORRIDA_NOTIFICATION_ID = 115;//eh um ID arbitrario qualquer para a Notification
    /**
     * Replaced by the application context whenever polling is started, unbound or stopped, so
     * later notifications and activity starts use that context.
     */
    private Context context;
    private static MessageController instance;
    private ClienteSetupObj clienteObj;
    private FcmConfigObj confObj;
    private TaxiSetupObj taxistaObj;
    private SolicitacaoSetupObj solObj;
    /**
     * Created lazily on the first registration; null and empty are both treated as no listener
     * being present.
     */
    private ArrayList<IMessageReceiver> clientReceiver;
    /**
     * Called at most once for the next token and then cleared by instanceIdFromFCMArrived.
     */
    private IMessageReceiver newTokenReceiver;
    /**
     * Set only when the binder in mConnection connects; checked with instanceof before its
     * notification is updated.
     */
    private PollingService pollingService;
    /**
     * Becomes true only once the service connection delivers the binder, not when the start is
     * requested, and gates notificationFromPollingArrived.
     */
    private boolean serviceStarted = false;
    private boolean pollingBound = false;
    private Intent intentPollingService;
    /**
     * Static memory of the last ride status and ride record seen, used by getMudancaStatusText to
     * report a status message only once per change.
     */
    private static String ultimoStatus;
    private static String ultimoRegistro;
    private AppTypeEnum appType;
    public static String CHAMAR_LOGIN = "MESSAGE_CONTROLLER_CHAMAR_LOGIN";

    private MessageController() {

    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the setup objects are
     * loaded from the given context only at that moment and are never reloaded by later calls.
     */
    public static synchronized MessageController getInstance(Context appContext) {
        if (instance == null) {
            instance = new MessageController();
            instance.appType = AppTypeEnum.APP_PASSAGEIRO;
            instance.context = appContext;
            instance.clienteObj = ClienteSetupObj.carregar(appContext);
            instance.confObj = FcmConfigObj.carregar(appContext);
            instance.taxistaObj = TaxiSetupObj.carregar(appContext);
            instance.solObj = SolicitacaoSetupObj.carregar(appContext);
        }
        return instance;
    }

    /**
     * Registration is idempotent: a receiver already in the list is not added a second time.
     */
    public void addClientReceiver(IMessageReceiver clientReportBack) {
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(context)) {
            LogCorrida.getInstance().registrarMensagem(context, getClass().getSimpleName() + " - addClienteReceiver: " + clientReportBack.getClass().getSimpleName());
        }
        if (clientReceiver == null) {
            clientReceiver = new ArrayList<IMessageReceiver>();
        }
        if (!clientReceiver.contains(clientReportBack)) {
            clientReceiver.add(clientReportBack);
        }
    }

    public void removeClientReceiver(IMessageReceiver clientReportBack) {
        if (clientReceiver == null) {
            return;
        }
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(context)) {
            LogCorrida.getInstance().registrarMensagem(context, getClass().getSimpleName() + " - removeClienteReceiver: " + clientReportBack.getClass().getSimpleName());
        }
        // The list is replaced by a copy before removal, so a loop already iterating over the old
        // list, for example a receiver removing itself inside its callback, is not disturbed by
        // the change.
        clientReceiver = new ArrayList<IMessageReceiver>(clientReceiver);
        clientReceiver.remove(clientReportBack);
    }


    /**
     * For push type 211 the unread message count is stored only when a ride is accepted and the
     * push refers to the same ride id; a count that fails to parse is stored as 0. Every push type
     * then goes on to the common routing in notificarCliente.
     */
    public void notificationFromGCMArrived(Context context, PushPayloadObj pushObj) {
        if (pushObj.getPushType().equals("211")) {
            if (StatusSolicitacaoEnum.isSolicitacaoAceita(context) && solObj.getSolicitacao().getId().equals(pushObj.getSolicitacaoId())) {
                int naoLidas = 0;
                try {
                    naoLidas = Integer.parseInt(pushObj.getMensagemNaoLidas());

                } catch (Exception e) {
                }
                solObj.setNaoLidas(naoLidas);
            }

        }
        notificarCliente(pushObj);
    }

    /**
     * Retorna texto de mudança de status ou null
     */
    private String getMudancaStatusText() {
        // Example: last status null, current status A returns A's client message and records A. A
        // second call with A returns null, even if the ride record changed, which only refreshes
        // ultimoRegistro. Any exception, such as a missing request, resets both values, so the
        // next valid status is reported as a change again.
        try {
            String statusAtual = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
            if (statusAtual == null) {
                ultimoStatus = null;
                return null;
            } else if (!statusAtual.equals(ultimoStatus)){
                ultimoStatus = statusAtual;
                ultimoRegistro = solObj.getRegistroCorrida() != null ? solObj.getRegistroCorrida().getRegistro() : null;
                return solObj.getSolicitacao().getStatusSolicitacao().getMensagem_cliente();
            } else if (solObj.getRegistroCorrida() != null && solObj.getRegistroCorrida().getRegistro() != null) {
                if (!solObj.getRegistroCorrida().getRegistro().equals(ultimoRegistro)) {
                    ultimoStatus = statusAtual;
                    ultimoRegistro = solObj.getRegistroCorrida().getRegistro();
                }
            } else {
                ultimoRegistro = null;
            }
        } catch (Exception e) {
            ultimoRegistro = null;
            ultimoStatus = null;
        }
        return null;
    }

    /**
     * Push types 211 and 214 are handled first and return early whatever the alert text is, each
     * only when the customer is logged in, and 211 also only while the ride is accepted. Other
     * objects need a non-empty alert text.
     */
    private void showNotification(Object notificationObj, String textoAlerta) {

        //verifica se tem algma notificação especial
        if (notificationObj instanceof PushPayloadObj) {
            PushPayloadObj push = (PushPayloadObj) notificationObj;
            if ("211".equals(push.getPushType())){
                if (clienteObj != null && clienteObj.isLogado() && StatusSolicitacaoEnum.isSolicitacaoAceita(context)){
                    Util.showNotification(context, context.getString(R.string.conversaNovaMensagem), Util.NOVA_MENSAGEM_NOTIFICATION_ID, MensagensActivity.class);
                }
                return;
            }
            else if ("214".equals(push.getPushType())){
                if (clienteObj != null && clienteObj.isLogado()){
                    Util.showNotification(context, push.getMessage(),  "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID", Util.NOVA_MENSAGEM_NOTIFICATION_ID, MainPassageiroActivity.class);

                }
                return;
            }
        }

        if(Util.ehVazio(textoAlerta) ){
            return;
        }

        // A finished ride removes the status notification instead of showing a new one.
        if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            Util.hideNotification(context, STATUS_CORRIDA_NOTIFICATION_ID);
        } else {
            // With no screen registered, a full notification is posted; with any receiver present
            // the user is assumed to be in the app, so only the horn and vibration are played.
            if (clientReceiver == null || clientReceiver.size() == 0) {

                // The CHAMAR_LOGIN extra is also set by bringMainPassageiroActivityToFront when it
                // opens the main screen.
                Intent notificationIntent=new Intent(context, MainPassageiroActivity.class);
                notificationIntent.putExtra(CHAMAR_LOGIN, true);
                PendingIntent intent=PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK | ManagerUtil.getSafeImmutableFlag());

                NotificationManager nm=((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));

                // The small icon follows the service type: executive car first, then motorcycle,
                // otherwise the default taxi icon.
                int iconResId = Util.isTaxiExecutivo(context) ? R.drawable.ic_carro_white_24 : (Util.isMotoTaxi(context) ? R.drawable.ic_moto_machine_white_24 :R.drawable.ic_taxi_white_24);


                final String channelGlobal = "MCH_NOTIFICATION_CHANNEL_ID";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelGlobal);
                builder.setSmallIcon(iconResId).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                builder.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(textoAlerta).setTicker(textoAlerta);
                builder.setPriority(Notification.PRIORITY_HIGH).setStyle(new NotificationCompat.BigTextStyle().bigText(textoAlerta));
                builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setWhen(System.currentTimeMillis());
                // The sound is addressed as an android.resource URI built from the package name
                // and the raw resource id.
                builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.zalmetro_buzina));
                builder.setContentIntent(intent);


                // The fixed id makes each new status replace the previous status notification
                // rather than stack a new one.
                nm.notify(STATUS_CORRIDA_NOTIFICATION_ID, builder.build());
            }else{
                vibrarTocarSomBuzina();
            }
        }
    }

    private void vibrarTocarSomBuzina() {
        ManagerUtil.playHorn(context);
        ManagerUtil.vibrate(context, 170, 2, 600);
    }

    /**
     * Popula o SolicitacaoSetupObj com a informação mais atualizada possível,
     * usando o objeto de resposta da API recebido em notificationObj para alterar
     * os dados persistidos
     */
    private void atualizarPersistenciaSolicitacao(Object notificationObj) {
        CrashUtil.log("Populando solObj com bundle do MessageController");

        // Ride analytics events receive the object only when it is a ride details result; for any
        // other type they receive null.
        AnalyticsUtil.checkRideEvents(context, notificationObj instanceof DetalhesCorridaClienteObj ? (DetalhesCorridaClienteObj)notificationObj : null);

        solObj.updateFromDetalhesCorrida(context, notificationObj);

        LogCorrida.getInstance().registrarMensagem(context, "MessageController - SolObj atualizado");
    }

    /**
     * The persisted ride is updated before receivers are called, so receivers and the status
     * comparison below both read the new data.
     */
    private void notificarCliente(Object notificationObj) {
        atualizarPersistenciaSolicitacao(notificationObj);
        // Set to 0 only when a push payload arrives while the message screen is registered, which
        // suppresses the system notification at the end.
        int notificarSistema = 1;
        boolean semClienteCadastrado = (clienteObj == null || !clienteObj.isLogado()) ? true : false;

        boolean currentWithoutFeedback = true;
        boolean allBackground = true;

        if (clientReceiver != null && clientReceiver.size() > 0) {
            //existe client receiver, entao cuidado ao notificar o sistema, porque essa mensagem pode ser processada em visual pelo
            //receiver
            currentWithoutFeedback = true;
            allBackground = true;
            // allBackground stays true only if every registered activity reports being in the
            // background; receivers that are not activities do not affect it. Any receiver
            // returning true from its callback marks the message as handled. An exception from one
            // receiver is logged and the loop goes on to the next one.
            for (IMessageReceiver receiver : clientReceiver) {
                if (notificationObj instanceof PushPayloadObj) {
                    if (receiver instanceof MensagensActivity) {
                        //com a tela de mensagens ouvindo, não notifica o sistema
                        notificarSistema = 0;
                    }
                }

                try {
                    if (receiver instanceof BaseFragmentActivity) {
                        BaseFragmentActivity activity = (BaseFragmentActivity) receiver;
                        allBackground = allBackground && activity.isBackground();
                    }

                    if (receiver.notificationCallback(notificationObj)) {
                        currentWithoutFeedback = false;
                    }
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }
        }else {
            //se não tem ouvinte, o obj não foi tratado
            currentWithoutFeedback = true;

            // No receiver is registered, so the current activity is inspected only to log whether
            // that empty list is expected: an active activity that itself implements the receiver
            // interface is logged as incorrect.
            Activity activeActivity = ((CustomApplication)context.getApplicationContext()).getActiveActivity();
            if (activeActivity instanceof IMessageReceiver){
                CrashUtil.log("clientReceiver está vazio com a " + activeActivity.getClass());
                CrashUtil.logException(new Exception("clientReceiver vazio incorretamente"));
            } else if(activeActivity != null){
                CrashUtil.log("clientReceiver está vazio com a " + activeActivity.getClass());
                CrashUtil.logException(new Exception("clientReceiver vazio corretamente"));
            } else {
                CrashUtil.log("clientReceiver está vazio e a classe ativa é nula");
                CrashUtil.logException(new Exception("clientReceiver vazio e classe ativa é nula"));
            }
        }

        // Only unhandled ride details results are logged here, together with the names of the
        // receivers present, labelled background or not handled.
        if (currentWithoutFeedback && (notificationObj instanceof DetalhesCorridaClienteObj)){
            //Se não houve ninguém que conseguiu dar feedback dessa mensagem, então a Activity activo
            //(que não é nenhum cara identificado em clientReceiver) deve prestar um log de suas ações
            String toastCorrida = allBackground ?  "background" : "não tratado";
            toastCorrida += ": [";
            if(clientReceiver != null) {
                for (IMessageReceiver receiver : clientReceiver) {
                    toastCorrida += receiver.getClass().getSimpleName() + ", ";
                }
            }
            toastCorrida += "]";
            LogCorrida.getInstance().registrarMensagem(context, "MessageController - " + toastCorrida);
            LogDesenhoMarcadorService.log(context, ((DetalhesCorridaClienteObj) notificationObj).getResponse(), allBackground ? "background" : "não tratado");

            // A cancelled ride always brings the main screen to the front; a finished ride does so
            // only when all registered activities are in the background. A missing response or
            // status is caught and ignored.
            try {
                DetalhesCorridaClienteObj detalhesObj = (DetalhesCorridaClienteObj) notificationObj;
                if (detalhesObj.isSuccess()) {
                    String status = detalhesObj.getResponse().getStatusSolicitacao().getStatus();
                    if (StatusSolicitacaoEnum.CANCELADO.getData().equalsIgnoreCase(status)) {
                        bringMainPassageiroActivityToFront();
                    } else if (StatusSolicitacaoEnum.FINALIZADO.getData().equalsIgnoreCase(status) && allBackground){
                        bringMainPassageiroActivityToFront();
                    }
                }
            }catch (Exception e){ }
        }

        // Without a logged-in customer the details polling is stopped.
        if (semClienteCadastrado) {
            stopDetalhePolling(context);
        }

        // Called once per message so the static last status advances even when no alert is shown.
        String textoAlerta = getMudancaStatusText();
        //Com o polling de detalhes conectado, a mudança de status atualiza a notificação do serviço
        if (!Util.ehVazio(textoAlerta) && !semClienteCadastrado && pollingService instanceof SolicitacaoPollingService){
            boolean atualizarNotification = false;
            boolean atualizarComSound = true;
            boolean mensagemDestacada = false;
            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(context)){

                atualizarNotification = false;
                atualizarComSound = true;
                // Default text for the service notification; replaced below when the driver has
                // arrived or is on the way.
                String mensagemCliente = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
                //caso tenha chegado ao local, destaca na notificação
                if (solObj.getRegistroCorrida() != null && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()) || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))
                        && context.getString(R.string.titulo_status_chegou_local_backend).equalsIgnoreCase(solObj.getRegistroCorrida().getNomeCorreto())) {
                    mensagemDestacada = true;
                    atualizarNotification = true;
                    //se está configurado para enviar as informações do veiculo
                    if (clienteObj.isDestacarVeiculoCondutor() && solObj.getTaxista() != null) {
                        // The format string receives model, colour prefixed with a space (or empty
                        // when colour is null) and plate, in that order.
                        mensagemCliente = Util.getStringSubstituida(context, R.string.chegouAoLocalComPlaca);
                        mensagemCliente = ManagerUtil.capitalize(mensagemCliente);
                        mensagemCliente = String.format(
                                mensagemCliente,
                                solObj.getTaxista().getVeiculo().getModelo(),
                                (solObj.getTaxista().getVeiculo().getNome_cor()) != null ? " " + solObj.getTaxista().getVeiculo().getNome_cor() : "",
                                solObj.getTaxista().getVeiculo().getPlaca()
                        );
                    } else {
                        mensagemCliente = Util.getStringSubstituida(context, R.string.titulo_status_chegou_local);
                    }
                } else if (StatusSolicitacaoEnum.isSolicitacaoAceita(context) && clienteObj.isDestacarVeiculoCondutor() && solObj.getTaxista() != null) {
                    // Same model, colour and plate substitution as on arrival, for an accepted
                    // ride; it only marks the text as highlighted, it does not force a
                    // notification update.
                    mensagemCliente = Util.getStringSubstituida(context, R.string.motoristaACaminho);
                    mensagemCliente = ManagerUtil.capitalize(mensagemCliente);
                    mensagemCliente = String.format(
                            mensagemCliente,
                            solObj.getTaxista().getVeiculo().getModelo(),
                            (solObj.getTaxista().getVeiculo().getNome_cor()) != null ? " " + solObj.getTaxista().getVeiculo().getNome_cor() : "",
                            solObj.getTaxista().getVeiculo().getPlaca()
                    );
                    mensagemDestacada = true;
                }

                // Example: a highlighted message keeps sound on; an accepted ride with plain text
                // also keeps sound on; any other non-highlighted status turns sound off.
                if (mensagemDestacada || !StatusSolicitacaoEnum.isAceito(context)) {
                    atualizarComSound = mensagemDestacada;
                }

                if (atualizarNotification){
                    //chegada ao local: com algum receiver ativo, apenas buzina sem atualizar a notificação
                    if (clientReceiver != null && clientReceiver.size() > 0) {
                        vibrarTocarSomBuzina();
                        atualizarNotification = false;
                        atualizarComSound = false;
                    }
                }
                ((SolicitacaoPollingService)pollingService).updateNotification(mensagemCliente, atualizarComSound, atualizarNotification);
            } else {
                // A status change while no ride is active stops polling if the request is
                // inactive, then falls back to the plain notification unless the message screen
                // suppressed it.
                if (StatusSolicitacaoEnum.isInativa(context)) {
                    stopDetalhePolling(context);
                }
                if (notificarSistema == 1) {
                    showNotification(notificationObj, textoAlerta);
                }
            }

        } else {
            //Se o polling não está chamando e o taxista aceitou.... buzinar se estiver menos de 3 min e ainda não tiver buzinado
            if (!semClienteCadastrado && StatusSolicitacaoEnum.isAceito(context) ) {

                // The three-minute horn plays once per driver: it is allowed again only when the
                // driver id differs from the one stored at the last horn.
                if (!solObj.isTocouBuzina3min() || (solObj.getTaxistaID() != null && !solObj.getTaxistaID().equals(solObj.getMotoristaUltimaBuzina3min()))) {
                    int minutosFaltantes = Integer.MAX_VALUE;
                    String estimativa;
                    // Example: an estimate of 200 seconds gives 200 / 60 = 3 minutes and plays the
                    // horn; 240 gives 4 and does not. Without a ride details estimate the value
                    // stays at Integer.MAX_VALUE, so no horn is played.
                    if ((notificationObj instanceof DetalhesCorridaClienteObj) && !Util.ehVazio((estimativa = ((DetalhesCorridaClienteObj) notificationObj).getResponse().getEstimativa_segundos_passageiro()))) {
                        minutosFaltantes = Math.round(Float.parseFloat(estimativa)) / 60;
                    }

                    if (minutosFaltantes <= 3) {
                        vibrarTocarSomBuzina();
                        // The flag and driver id are saved so the horn is not repeated by later
                        // polls or after a restart.
                        solObj.setTocouBuzina3min(true);
                        solObj.setMotoristaUltimaBuzina3min(solObj.getTaxistaID());
                        solObj.salvar(context);
                    }
                }
            }
            if (notificarSistema == 1) {
                showNotification(notificationObj, textoAlerta);
            }
        }
    }

    /**
     * Activities started from a non-Activity context need FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also
     * removes the screens already in that task, so the main screen starts fresh.
     */
    public void bringMainPassageiroActivityToFront() {
        Intent it = new Intent(context, MainPassageiroActivity.class);
        it.putExtra(CHAMAR_LOGIN, true);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//CUIDADO com essa flag, só pode ser usada se não for usar startActivityResult
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(it);
    }

    /**
     * Until the polling service has connected, results are only written to the marker drawing log
     * and reach no receiver.
     */
    public void notificationFromPollingArrived(Object notificationObj) {
        if (serviceStarted) {
            notificarCliente(notificationObj);
        } else {
            //sem o service de detalhe iniciado, apenas registra o desenho no mapa
            if (notificationObj instanceof DetalhesCorridaClienteObj){
                DetalhesCorridaClienteObj cliente = (DetalhesCorridaClienteObj)notificationObj;
                LogDesenhoMarcadorService.log(context, cliente.getResponse(), "sem service");
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder service) {

            // Binders of any other type are ignored and leave the connection flags unchanged.
            if (service instanceof SolicitacaoPollingService.SolicitacaoPollingBinder) {
                pollingService = ((SolicitacaoPollingService.SolicitacaoPollingBinder) service).getService();
                pollingBound = true;
                // The service is started with the passenger app type fixed in getInstance, and
                // only then is serviceStarted set, which opens routing for polling results.
                pollingService.startService(appType);
                serviceStarted = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {

            // A disconnection is only logged; pollingService and the flags keep their values.
            CrashUtil.logException(new Exception("Service connection do polling sendo desconectado"));
        }
    };

    private void doBindDetalheService() {
        // BIND_AUTO_CREATE makes the binding create the service if it is not already running.
        context.bindService(intentPollingService, mConnection, context.BIND_AUTO_CREATE);
    }

    private void doUnbindDetalheService() {
        // Unbinding happens only when a binding was recorded; errors from unbindService are
        // ignored and the flag is cleared either way.
        if (pollingBound) {
            // Detach our existing connection.
            try {
                context.unbindService(mConnection);
            } catch (Exception e) {

            }
            pollingBound = false;
        }

    }

    /**
     * A second call after the service has connected returns early; before connection it starts and
     * binds again. Android 8.0 and later require a foreground start here.
     */
    public void startDetalhePolling(Context appContext) {
        context = appContext.getApplicationContext();
        if (serviceStarted) {

            return;
        }

        intentPollingService = new Intent(appContext, SolicitacaoPollingService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//precisa para o android 8.0
            appContext.startForegroundService(intentPollingService);
        } else {
            appContext.startService(intentPollingService);
        }
        doBindDetalheService();
    }

    /**
     * Only releases the binding; the service keeps running and serviceStarted is unchanged.
     */
    public void unBindPolling(Context appContext){
        context = appContext.getApplicationContext();
        doUnbindDetalheService();
    }

    /**
     * The flag is cleared first, so polling results arriving during shutdown are only logged. The
     * service is then unbound, told to stop its own work, and finally stopped; errors from
     * stopService are ignored.
     */
    public void stopDetalhePolling(Context appContext) {
        if (!serviceStarted) {
            return;
        }
        serviceStarted = false;
        context = appContext.getApplicationContext();
        doUnbindDetalheService();
        pollingService.stopService();


        try {
            appContext.stopService(intentPollingService);
        } catch (Exception e) {}

    }

    /**
     * The single-use receiver sees the token first and is then cleared, after which the token is
     * also offered to the registered receivers.
     */
    public void instanceIdFromFCMArrived(TxmFirebaseMessagingService.FcmToken token) {
        if (newTokenReceiver != null) {
            newTokenReceiver.notificationCallback(token);
            newTokenReceiver = null;
        }
        callClient(token);
    }

    public void setSingleUseNewTokenReceiver(IMessageReceiver newTokenReceiver) {
        this.newTokenReceiver = newTokenReceiver;
    }

    /**
     * Only receivers that implement IInstanceIdReceiver get the token, and only when the object
     * really is a token; an exception in one receiver does not stop the loop.
     */
    private void callClient(Object notificationObj) {
        if (clientReceiver != null && clientReceiver.size() > 0) {
            for (IMessageReceiver receiver : clientReceiver) {
                try {
                    if (receiver instanceof IInstanceIdReceiver && notificationObj instanceof TxmFirebaseMessagingService.FcmToken) {
                        receiver.notificationCallback(notificationObj);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Confirms receipt of a push by sending its event type as the push id; the callback only logs
     * when the response reports failure and ignores a null response.
     */
    public void notificationFcmPing(PushPayloadObj pushObj) {
        NotificarRecebimentoPushService requestPing = new NotificarRecebimentoPushService(context, new ICallback() {
            @Override
            public void callback(String errorMessage, Serializable responseObj) {
                if (responseObj != null) {
                    NotificarRecebimentoPushService.RetornarPingObj resposta = ((NotificarRecebimentoPushService.RetornarPingObj)responseObj);
                    if (!resposta.isSuccess()) {
                        CrashUtil.logException(new Exception("Registro de push retornou erro: " + (Util.ehVazio(errorMessage) ? "" : errorMessage)));
                    }
                }
            }
        });

        NotificarRecebimentoPushService.RetornarPingObj resposta = new NotificarRecebimentoPushService.RetornarPingObj();
        resposta.setPushId(pushObj.getTipoEvento());
        requestPing.enviar(resposta);
    }

    /**
     * Delegates the logout to the customer setup object using the stored context.
     */
    public void notificationLogout(){
        ClienteSetupObj.doLogout(context);
    }

    /**
     * Sends the log of the ride named in the push, with the flag set to true.
     */
    public void notificationLogRequest(PushPayloadObj pushObj){
        String solicitacaoId = pushObj.getSolicitacaoId();
        LogCorrida.getInstance().enviarLogSolicitacao(context, solicitacaoId, true);
    }

    /**
     * Passing a null alert text is enough here because showNotification handles push type 214
     * before it checks the text.
     */
    public void notificationValorSolicitacaoProgramada(PushPayloadObj pushObj) {
        showNotification(pushObj, null);
    }

    /**
     * Shown only to a logged-in customer; tapping the notification opens the splash screen.
     */
    public void notificationCashback(PushPayloadObj pushObj) {
        if (clienteObj != null && clienteObj.isLogado()){
            Util.showNotification(context, pushObj.getMessage(), Util.CASHBACK_NOTIFICATION_ID, SplashActivity.class);
        }
    }

    /**
     * Receivers are tried in registration order and delivery stops at the first one that reports
     * having handled the payload; with no receivers the payload is dropped, and an exception from
     * one receiver is logged before the next is tried.
     */
    public void notificationPixPresencialArrived(PushPayloadObj pushObj) {
        if (clientReceiver == null || clientReceiver.isEmpty()) {
            return;
        }
        for (IMessageReceiver receiver : clientReceiver) {
            try {
                boolean hasGivenFeedback = receiver.notificationCallback(pushObj);
                if (hasGivenFeedback) {
                    return;
                }
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }
    }
}
