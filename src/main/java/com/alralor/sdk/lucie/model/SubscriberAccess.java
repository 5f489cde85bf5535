/*
 * Model with no state besides a class-name tag; AuthToken creates one per token.
 */
package com.alralor.sdk.lucie.model;

/**
 * 
 * The Class SubscriberAccess.
 */
public class SubscriberAccess {

	private static final String	TAG	= SubscriberAccess.class.getCanonicalName();

	public SubscriberAccess() {
	}
}
