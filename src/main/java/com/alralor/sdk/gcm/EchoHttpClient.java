/*
 * An HTTPS client that takes its trusted certificates from a BKS keystore. The keystore is stored
 * as a raw app resource named in GCMSettings and is unlocked with the password from those
 * settings.
 */
package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.res.Resources;

import com.alralor.sdk.commons.net.ssl.HttpsClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

public class EchoHttpClient extends HttpsClient {

	Context mContext = null;
	GCMSettings mSettings;
	
	public EchoHttpClient(Context context, GCMSettings settings) throws Resources.NotFoundException {
		mContext = context;
		mSettings = settings;
		
		int sslCertId = mSettings.getSSLKeystoreResId();
		String sslPass = mSettings.getSSLKeystorePassword();
		
		// A resource id of 0 means no keystore is configured, so construction fails with
		// Resources.NotFoundException, which EchoRegistrationTask catches.
		if(sslCertId != 0)
		{
			KeyStore echoTrustStore = null;
			
			try {
				echoTrustStore = KeyStore.getInstance("BKS");
			} catch (KeyStoreException e1) {
				e1.printStackTrace();
			}
			
			if(echoTrustStore != null)
			{
				  InputStream is = mContext.getResources().openRawResource(sslCertId);
				  try {
				      echoTrustStore.load(is, sslPass.toCharArray());
				  } catch (Exception e) {
				      e.printStackTrace();
				  } finally {
				      // The resource stream is closed whether or not the keystore loaded.
				      try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				  }
				  
				  loadCustomCertificates(echoTrustStore);
			}
		}
		else
			throw new Resources.NotFoundException();
	}

}
