// Stand-in for Google Play services (com.google.android.gms.common.GoogleApiAvailability): the services are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Always SUCCESS here, whereas Play services reports a missing, outdated or disabled install
     * with another code.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        TaskCompletionSource<Void> fonte = new TaskCompletionSource<>();
        int codigo = isGooglePlayServicesAvailable(activity);
        if (codigo == ConnectionResult.SUCCESS)
            fonte.setResult(null);
        else
            fonte.setException(new GooglePlayServicesNotAvailableException(codigo));
        return fonte.getTask();
    }
}
