/*
 * Reports a device's push registration id to the Echo server in the background and hands the
 * outcome to a Callback. execute is called with the registration id as its argument.
 * doInBackground checks the settings, posts them as a form through an EchoHttpClient, and returns
 * null on success or an error string otherwise. onPostExecute then passes the stored registration
 * id and that error to the listener.
 */
package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class EchoRegistrationTask extends AsyncTask<String, Integer, String> {

	/**
	 * Set only after the required fields pass their checks, so the callback receives null when the
	 * settings or any required field are missing.
	 */
	private String mRegistrationId;
	private GCMSettings mSettings;

	public interface Callback {
		public void onEchoRegistrationComplete(String registrationId, String error);
	}

	private EchoRegistrationTask() {
	}

	public EchoRegistrationTask(Context context, GCMSettings settings, Callback listener) {
		mSettings = settings;
		mListener = listener;
		mContext = context;
	}

	private Callback mListener;
	private Context mContext;

	@Override
	protected String doInBackground(String... params) {

		String error = null;
		
		if(mSettings == null)
		{
			error = "No C2DM settings provided!";
		}
		else
		{
			// Only the first argument passed to execute is used.
			String registrationId = params[0];
	
			String echoUrl = mSettings.getRegistrationUrl();
			String deviceAuthToken = mSettings.getDeviceAuthToken();
			String bundle = mSettings.getAppIdentifier();
			String appsChannelId = mSettings.getAppsChannelId();
			String echoEmail = mSettings.getUserLucieIdentifier();
			String omnitureId = mSettings.getDeviceIdentifier();
			int connectionTimeout = mSettings.getConnectionTimeout();
			int socketTimeout = mSettings.getSocketTimeout();
	
			boolean success = true;
			InputStream is = null;
			int responseCode = -1;
			HttpResponse response = null;
			
			// Required fields are checked in order and only the first missing one is reported. The
			// email and the device identifier are optional and are sent only when present.
			if (registrationId == null)
				error = "Registration ID can't be null!";
			else if (echoUrl == null)
				error = "Echo URL cannot be null!";
			else if (deviceAuthToken == null)
				error = "Device auth token cannot be null!";
			else if (bundle == null)
				error = "Package name cannot be null!";
			else if (appsChannelId == null)
				error = "Apps channel id cannot be null!";
			else {		
				try {
					HttpPost request = new HttpPost(echoUrl);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("device[device_authenticity_token]", deviceAuthToken));
					nameValuePairs.add(new BasicNameValuePair("device[token]", registrationId));
					nameValuePairs.add(new BasicNameValuePair("device[bundle]", bundle));
					nameValuePairs.add(new BasicNameValuePair("device[apps_channel_id]", appsChannelId));
					if(echoEmail != null) {
						nameValuePairs.add(new BasicNameValuePair("device[email]", echoEmail));
					}
					if(omnitureId != null) {
						nameValuePairs.add(new BasicNameValuePair("device[omniture_id]", omnitureId));
					}
									
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
					// the body carries the device auth token, so only the URL is logged
					Log.d("EchoRegistrationTask", String.format("ECHO =====> POST %s", echoUrl));
													
					request.setEntity(entity);
					
					HttpParams httpParameters = new BasicHttpParams();
					
					// Both timeouts come from the settings: one limits connecting and the other
					// limits waiting on socket reads.
					HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
					HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
					
					EchoHttpClient client;
					try {
						client = new EchoHttpClient(mContext, mSettings);
						client.setParams(httpParameters);
						response = client.execute(request);
						responseCode = response.getStatusLine().getStatusCode();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						success = false;
					}
	
					is = response.getEntity().getContent();
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
	
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
				// The body is read one byte at a time into a growable buffer; if a read fails, the
				// bytes that arrived before it are kept.
				if (success) {
	
					BufferedInputStream bis = new BufferedInputStream(is);
					try {
						int current = 0;
						while ((current = bis.read()) != -1)
							baf.append((byte) current);
					} catch (IOException e) {
	
					} finally {
						try {
							bis.close();
							is.close();
						} catch (IOException e) {
							Log.e("EchoRegistrationTask", "***Error closing input streams in EchoRegistrationTask::run");
						}
					}
				}
	
				String rawResponse = null;
	
				try {
					// Decoding an empty buffer gives an empty string, so rawResponse stays null
					// only if UTF-8 decoding throws.
					rawResponse = new String(baf.toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Log.d("EchoRegistrationTask", String.format("ECHO <=========== %s", rawResponse));
				
				// Any non-2xx outcome turns the body into the error. If the request never
				// completed, responseCode stays -1, the buffer is empty, and the error is the
				// empty string.
				if (responseCode < 200 || responseCode >= 300) {
					if (rawResponse != null)
						error = rawResponse;
					else
						error = "null";
				}
				
				mRegistrationId = registrationId;
			}
		}

		return error;
	}

	@Override
	protected void onPostExecute(String error) {
		mListener.onEchoRegistrationComplete(mRegistrationId, error);
	}

}
