/*
 * Decompresses a gzip byte array fully into memory; input that is not gzip makes GZIPInputStream
 * throw an IOException.
 */
package com.cyrelix.adlivo.codec;

import com.cyrelix.adlivo.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class Codec {
	// cached HTML banners arrive gzip-compressed
	public static byte[] decode(byte[] data) throws IOException {
		return NetworkUtil.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
	}
}
