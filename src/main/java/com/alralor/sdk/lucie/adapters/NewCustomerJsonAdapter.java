package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCustomerJsonAdapter extends DataAdapterBase implements DataAdapter {

	private static String	LOG_TAG								= NewCustomerJsonAdapter.class.getSimpleName();

	@Override
	public AuthToken adapt(final InputStream json) throws DataAdapterException {

		final AuthToken llr = new AuthToken();
		String tJson = null;
		tJson = (String) super.adapt(json);
		try {

			JSONObject tObj = new JSONObject(tJson);
			tObj = tObj.getJSONObject("auth_token");

			llr.setToken((String) tObj.get("token"));

			// Some communities don't use the communityId.
			if (tObj.has("communityId") && !tObj.isNull("communityId")) {
				llr.setCommunityId((String) tObj.get("communityId"));
			} else {
				llr.setCommunityId(null);
			}

			// These casts need JSON booleans. Any other type throws ClassCastException, which is
			// not caught here.
			llr.setDefaultPassword((Boolean) tObj.get("defaultPassword"));
			llr.setPasswordExpired((Boolean) tObj.get("passwordExpired"));

			// Throw Data Adapter Exception if no auth token
			if ((llr.getToken() == null) || (llr.getToken().trim().length() == 0)) {
				// A blank token gets the same code as a parse failure.
				throw new DataAdapterException("Authentication token not found", -205);
			}

			// Create Lucie Subscriber.

			llr.getLucieSubscriber().setSubscriberType((String) tObj.get("subscriptionType"));

			// If we get to here then we have logged in a subscriber to Lucie so
			// subscriberIsActive to true
			llr.setSubscriberActive(true);
			// Set the next Auth check in seconds. For the moment this is being
			// set to 30 days.
			llr.setNextAuthCheckInSeconds(2592000);
		} catch (final JSONException e) {
			throw new DataAdapterException("Error while parsing login response", -205);
		}

		return llr;
	}
}
