/*
 * Contract for turning a raw response stream into a parsed object.
 */
package com.alralor.sdk.lucie.adapters;

import java.io.InputStream;

public interface DataAdapter {

	public abstract Object adapt(InputStream inputStream) throws RuntimeException;
}
