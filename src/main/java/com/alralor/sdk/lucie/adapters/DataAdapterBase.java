package com.alralor.sdk.lucie.adapters;

import java.io.IOException;
import java.io.InputStream;

public class DataAdapterBase implements DataAdapter {

	@Override
	public Object adapt(final InputStream aInputStream) throws RuntimeException {
		int nRead = 0;
		final byte[] data = new byte[4096];
		final StringBuilder builder = new StringBuilder();

		try {
			while ((nRead = aInputStream.read(data)) >= 0) {
				builder.append(new String(data, 0, nRead));
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}
}
