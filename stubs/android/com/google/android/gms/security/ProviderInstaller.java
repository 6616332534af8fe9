// Stand-in for Google Play services (com.google.android.gms.security.ProviderInstaller): the platform's own security provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        int codigo = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any failure code here throws the not-available exception. The SDK throws the repairable
        // exception for errors the user can fix.
        if (codigo != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesNotAvailableException(codigo);
    }
}
