/*
 * Reads the whole stream into memory in 4096-byte chunks and returns it decoded as a UTF-8 String;
 * an IOException is printed and rethrown as a LucieException with code -114.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.service.LucieException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DataAdapterBase implements DataAdapter {

	@Override
	public Object adapt(final InputStream aInputStream) throws RuntimeException {
		int nRead = 0;
		final byte[] data = new byte[4096];
		final ByteArrayOutputStream builder = new ByteArrayOutputStream();

		try {
			// The loop ends only when read returns -1 at end of stream.
			while ((nRead = aInputStream.read(data)) >= 0) {
				builder.write(data, 0, nRead);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw new LucieException(-114, e);
		}

		return new String(builder.toByteArray(), StandardCharsets.UTF_8);
	}
}
