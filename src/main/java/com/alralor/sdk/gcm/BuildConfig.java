package com.alralor.sdk.gcm;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
}
