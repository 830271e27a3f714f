package com.cyrelix.adlivo.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class Codec {
	// cached HTML banners arrive gzip-compressed
	public static byte[] decode(byte[] data) throws IOException {
		GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) > 0) {
			output.write(buffer, 0, n);
		}
		input.close();
		return output.toByteArray();
	}
}
