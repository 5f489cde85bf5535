/*
 * Model with no state besides a class-name tag; AuthToken creates one per token.
 */
package com.alralor.sdk.lucie.model;

/**
 * 
 * The Class SubscriberTier.
 */
public class SubscriberTier {

	private static final String	TAG	= SubscriberTier.class.getCanonicalName();

	public SubscriberTier() {
	}
}
