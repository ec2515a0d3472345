/*
 * Reads a whole stream into a byte array, hands a UTF-8 decoding of it to setResponse, and returns
 * the raw bytes unchanged.
 */
package com.welberex.f2p.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BytesResponseProcessor extends ResponseProcessor<byte[]> {

	@Override
	public byte[] getResponse(InputStream inputStream) throws IOException, LibException {

		byte[] result = readByteArray(inputStream);
		setResponse(new String(result, "UTF-8"));
		return result;
	}

	private byte[] readByteArray(InputStream input) throws IOException, LibException {
		
		try {

			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n = 0;
			// read returns -1 only at end of stream, so each chunk of up to 1024 bytes is appended
			// until then.
			while (-1 != (n = input.read(buffer))) {
				byteBuffer.write(buffer, 0, n);
			}
			return byteBuffer.toByteArray();
		}
		catch (Exception e) {
			throw new LibException(e, -1004);
		}
	}
}
