/*
 * Holds the device's last known online state in one shared object and passes each update to at
 * most one registered listener.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;

public class ConnectivityObj {
	private Boolean connected;
	private INetworkStatusChangeReceiver client = null;
	
	private static ConnectivityObj instance = null;

	private ConnectivityObj() {
	}

	public static ConnectivityObj getInstance(Context context) {
		return getInstance(context, false);
	}
	/**
	 * Every call re-checks the network with ManagerUtil.isDeviceOnline and stores the result, so a
	 * registered listener is notified on each call, even when the state has not changed. The
	 * context becomes the listener only when setListener is true and it implements
	 * INetworkStatusChangeReceiver, replacing any earlier listener.
	 */
	public static ConnectivityObj getInstance(Context context, boolean setListener) {
		if (instance == null) {
			instance = new ConnectivityObj();
		}
		if (setListener && context instanceof INetworkStatusChangeReceiver) {
			instance.registerListener((INetworkStatusChangeReceiver)context);
		}
		
		instance.setConnected(ManagerUtil.isDeviceOnline(context));
		return instance;
	}

	public void registerListener(INetworkStatusChangeReceiver clientNetwor) {
		client = clientNetwor;
	}
	
	public Boolean getConnected() {
		return connected;
	}
	public void setConnected(Boolean connected) {
		this.connected = connected;
		
		if (client != null)
			client.networkStatusChangeCallback(connected);
	}
}
