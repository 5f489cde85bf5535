package com.alralor.sdk.lucie.model;

/**
 * This class represents a new user creation for Lucie.
 */
public class NewLucieCustomer {

	/** The first name. */
	private String	firstName		= "";

	/** The last name. */
	private String	lastName		= "";

	/** The email. */
	private String	email			= "";

	/** The origin. */
	private String	origin			= "";

	/** The subscription type. */
	private String	subscriptionType	= "";

	/** The send welcome email flag. */
	private String	sendWelcomeEmailFlag	= "";

	/** The application type. */
	private String	appType			= "";

	/** The order ID. */
	private String	orderId			= "";

	/** Switch for determining the username of the account. */
	private boolean	defaultUserName	= false;

	/** The account location. */
	private String	accountLocation	= "";

	/** The purchase receipt number. */
	private String	receiptNumber	= "";

	/**
	 * Instantiates a new lucie customer.
	 * 
	 * @param fName
	 *            the f name
	 * @param lName
	 *            the l name
	 * @param aEmail
	 *            the a email
	 */
	public NewLucieCustomer(final String fName, final String lName, final String aEmail) {
		// These three replace the "" defaults as given, so null stays null. The other fields keep
		// their defaults.
		firstName = fName;
		lastName = lName;
		email = aEmail;
	}

	/**
	 * Gets the first name.
	 * 
	 * @return the first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Gets the last name.
	 * 
	 * @return the last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Gets the email.
	 * 
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Gets the origin.
	 * 
	 * @return the origin
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * Sets the origin.
	 * 
	 * @param aOrigin
	 *            the new origin
	 */
	public void setOrigin(final String aOrigin) {
		// Stored as given. Null replaces the "" default.
		origin = aOrigin;
	}

	/**
	 * Gets the subscription type.
	 * 
	 * @return the subscription type
	 */
	public String getSubscriptionType() {
		return subscriptionType;
	}

	/**
	 * Sets the subscription type.
	 * 
	 * @param aSubscriptionType
	 *            the new subscription type
	 */
	public void setSubscriptionType(final String aSubscriptionType) {
		// This is the requested type for a new account and is stored unchecked.
		subscriptionType = aSubscriptionType;
	}

	/**
	 * Gets the send welcome email flag.
	 * 
	 * @return the send welcome email flag
	 */
	public String getSendWelcomeEmailFlag() {
		return sendWelcomeEmailFlag;
	}

	/**
	 * Sets the send welcome email flag.
	 * 
	 * @param aSendWelcomeEmailFlag
	 *            the new send welcome email flag
	 */
	public void setSendWelcomeEmailFlag(final String aSendWelcomeEmailFlag) {
		// Kept as text rather than a boolean and passed through unchecked.
		sendWelcomeEmailFlag = aSendWelcomeEmailFlag;
	}

	/**
	 * Gets the application type.
	 * 
	 * @return the application type
	 */
	public String getAppType() {
		return appType;
	}

	/**
	 * Sets the application type.
	 * 
	 * @param aAppType
	 *            the new application type
	 */
	public void setAppType(final String aAppType) {
		appType = aAppType;
	}

	/**
	 * Gets the order id.
	 * 
	 * @return the order id
	 */
	public String getOrderId() {
		// No setter exists, so this stays "".
		return orderId;
	}

	/**
	 * Gets the account location.
	 * 
	 * @return the account location
	 */
	public String getAccountLocation() {
		// No setter exists, so this stays "".
		return accountLocation;
	}
}
