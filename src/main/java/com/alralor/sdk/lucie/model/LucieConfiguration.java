/*
 * Holds the Lucie networking settings passed to the constructor, plus a password and a
 * new-customer record that callers set later; the secret key also seeds the create and query keys.
 */
package com.alralor.sdk.lucie.model;

/**
 * Class for the Configuration of Lucie networking. An instance can be put
 * together for any Lucie customer that Android uses by Constructing a new
 * LucieConfiguration object.
 * 
 */
public class LucieConfiguration {

	protected static final String				LOG_TAG						= LucieConfiguration.class.getSimpleName();

	private String								baseUrl						= null;
	private String								appID						= null;
	private String								magCode						= null;
	private String								kioskAppID					= null;
	private String								secretKey					= null;

	/**
	 * Starts as an empty string, while the other string fields start null.
	 */
	private String								deviceID					= "";

	private String								username					= null;

	private String								password					= null;

	private AuthToken							authToken					= null;

	private String								lucieCreateKey				= null;

	private String								lucieQueryKey				= null;

	private NewLucieCustomer					newCustomer;

	// templates for creating authentication tokens for Lucie service calls
	protected static String						KIOSK_AAT_FMT_1				= "DID%sEXP%sIP%sPID%s%s";

	/**
	 * Both templates take five string arguments in the same order; this one labels them and
	 * separates them with tildes.
	 */
	protected static String						KIOSK_AAT_FMT_2				= "DID=%s~EXP=%s~IP=%s~PID=%s~MAC=%s";

	public LucieConfiguration(final String aBaseUrl, final String aAppID, final String aMagCode, final String aKioskAppID, final String aSecretKey) {
		super();
		baseUrl = aBaseUrl;
		appID = aAppID;
		magCode = aMagCode;
		kioskAppID = aKioskAppID;
		secretKey = aSecretKey;

		// Both keys start as the secret key, so getLucieCreateKey returns the constructor's
		// aSecretKey.
		lucieCreateKey = aSecretKey;
		lucieQueryKey = aSecretKey;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getAppID() {
		return appID;
	}

	public String getMagCode() {
		return magCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String aPassword) {
		password = aPassword;
	}

	public NewLucieCustomer getNewCustomer() {
		return newCustomer;
	}

	public void setNewCustomer(final NewLucieCustomer aNewCustomer) {
		newCustomer = aNewCustomer;
	}

	public String getLucieCreateKey() {
		return lucieCreateKey;
	}
}
