package com.alralor.sdk.lucie.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AuthToken. This class represents the data returned from a Lucie login request.
 * It is decorated with:
 * LucieSubscriber: Information about the current subscriber.
 * SubscriberTier
 * SubscriberAccess
 * 
 */
public class AuthToken {

	/** The token. */
	private String										token;

	/** The password expired. */
	private boolean										passwordExpired;

	/** The default password. */
	private boolean										defaultPassword;

	/** The community id. */
	private String										mCommunityId;

	/** The subscription urls. */
	private List<String>									mSubscriptionUrls;

	/**
	 * Defaults to false. The adapter sets it true only after a login response parses fully.
	 */
	private boolean										mSubscriberIsActive;

	/** The number of seconds to delay before the next authentication check */
	private long										mNextAuthCheckInSeconds;

	/** The lucie subscriber. */
	private LucieSubscriber								mLucieSubscriber	= new LucieSubscriber();
	/**
	 * Tier and access start empty and have no accessors in this class.
	 */
	private SubscriberTier								mSubscriberTier		= new SubscriberTier();
	private SubscriberAccess							mSubscriberAccess	= new SubscriberAccess();

	public AuthToken() {
		// Starts empty, so the list is never null.
		mSubscriptionUrls = new ArrayList<String>();
	}

	/**
	 * Sets the number of seconds before the next authentication check.
	 * 
	 * @param aCheckAuthInSeconds
	 */
	public void setNextAuthCheckInSeconds(final long aCheckAuthInSeconds) {
		// No range check. The login adapter passes 2,592,000.
		mNextAuthCheckInSeconds = aCheckAuthInSeconds;
	}

	/**
	 * Gets the token.
	 * 
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Sets the token.
	 * 
	 * @param aToken
	 *            the new token
	 */
	public void setToken(final String aToken) {
		token = aToken;
	}

	/**
	 * Sets the password expired.
	 * 
	 * @param aPasswordExpired
	 *            the new password expired
	 */
	public void setPasswordExpired(final boolean aPasswordExpired) {
		passwordExpired = aPasswordExpired;
	}

	/**
	 * Sets the default password.
	 * 
	 * @param aDefaultPassword
	 *            the new default password
	 */
	public void setDefaultPassword(final boolean aDefaultPassword) {
		defaultPassword = aDefaultPassword;
	}

	/**
	 * Gets the community id.
	 * 
	 * @return the community id
	 */
	public String getCommunityId() {
		return mCommunityId;
	}

	/**
	 * Sets the community id.
	 * 
	 * @param aCommunityId
	 *            the new community id
	 */
	public void setCommunityId(final String aCommunityId) {
		// Null means the community does not use an id.
		mCommunityId = aCommunityId;
	}

	/**
	 * Gets the lucie subscriber.
	 * 
	 * @return the lucie subscriber
	 */
	public LucieSubscriber getLucieSubscriber() {
		// Returns the live instance, so callers change it in place, as the adapter does with the
		// subscriber type.
		return mLucieSubscriber;
	}

	/**
	 * Sets the subscriber is active.
	 * 
	 * @param aSubscriberActive
	 *            the new subscriber is active
	 */
	public void setSubscriberActive(final boolean aSubscriberActive) {
		mSubscriberIsActive = aSubscriberActive;
	}
}
