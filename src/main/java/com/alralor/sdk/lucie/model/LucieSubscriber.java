package com.alralor.sdk.lucie.model;

/**
 * 
 * The Class LucieSubscriber is a grouping of related properties for a Lucie subscriber.
 * 
 */
public class LucieSubscriber {

	/**
	 * The subscription type.
	 */
	private String	mSubscriberType	= null;

	/**
	 * Subscriber type starts null until set.
	 */
	public LucieSubscriber() {
	}

	/**
	 * Sets the subscriber type.
	 * 
	 * @param aSubscriberType
	 *            the new subscriber type
	 */
	public void setSubscriberType(final String aSubscriberType) {
		// Set by the login adapter from subscriptionType. Null is accepted.
		mSubscriberType = aSubscriberType;
	}
}
