/*
 * Sets up a TLS SSLContext using only static state. The first successful call asks Google Play to
 * install or update the security provider, then picks the highest context available among TLSv1.2,
 * TLSv1.1 and TLSv1. Every call initializes the context, creates an engine and enables only those
 * of its protocols whose names do not begin with "SSL". A Play Services failure is logged and
 * raises needRestart. The return value reports whether the context has been initialized.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Habilita TLS e desabilita SSL em versoes antigas do Android.
 */
public class BugFixerSSLPriorAndroid6
{
	/**
	 * Set only after init succeeds. Once it is true, later calls skip the provider install and
	 * context selection but still repeat init and protocol filtering.
	 */
	private static boolean initSuccess = false;
	/**
	 * Becomes true only after a Play Services exception. A later call that reaches the filtering
	 * step resets it to false.
	 */
	private static boolean needRestart = false;
	private static SSLContext sslContext ;
	private static SSLEngine engine ;

	private static final String TLS_V12 = "TLSv1.2";
	private static final String TLS_V11 = "TLSv1.1";
	private static final String TLS_V1 = "TLSv1";

	public static boolean doFix(Context context)
	{
		try
		{
			// Play Services exceptions can come only from this block. A call that throws one
			// therefore returns false, because initSuccess is still false.
			if(initSuccess == false)
			{
				// Google Play updates the security provider
				ProviderInstaller.installIfNeeded(context);
				
				List<String> protocols = new ArrayList<>();

				try
				{
					// Falls back from TLSv1.2 to TLSv1.1 to TLSv1 as each name is rejected with
					// NoSuchAlgorithmException.
					sslContext = SSLContext.getInstance(TLS_V12);
				}
				catch (NoSuchAlgorithmException e1)
				{
					try
					{
						sslContext = SSLContext.getInstance(TLS_V11);
					}
					catch (NoSuchAlgorithmException e2)
					{
						try
						{
							sslContext = SSLContext.getInstance(TLS_V1);
						}
						catch (NoSuchAlgorithmException e3) {}
					}
				}
			}
			try
			{
				// Null arguments make JSSE use the default key managers, trust managers and random
				// source.
				sslContext.init(null, null, null);
				initSuccess = true;
			}
			catch (KeyManagementException e) {}

			//turn off ssl2.0 and 3.0 by filter
			List<String> newProtocolSet = new ArrayList<>();

			engine = sslContext.createSSLEngine();

			for(String protocolSupport : engine.getEnabledProtocols())
			{
				// For example, enabled protocols {"SSLv3", "TLSv1", "TLSv1.2"} become {"TLSv1",
				// "TLSv1.2"}. The filter applies only to this stored engine.
				if ( !protocolSupport.startsWith("SSL") )
				{
					newProtocolSet.add(protocolSupport);
				}
			}
			String[] enableTls = newProtocolSet.toArray(new String[newProtocolSet.size()]);
			engine.setEnabledProtocols(enableTls);
			
			needRestart = false;
		}
		catch (GooglePlayServicesRepairableException exception)
		{
			needRestart = true;
			CrashUtil.logException(exception);
		}
		catch (GooglePlayServicesNotAvailableException exception)
		{
			needRestart = true;
			CrashUtil.logException(exception);
		}
		
		return initSuccess;
	}
	
	/**
	 * Reports the flag left by the most recent doFix call.
	 */
	public static boolean getNeedRestart()
	{
		return needRestart;
	}
}
