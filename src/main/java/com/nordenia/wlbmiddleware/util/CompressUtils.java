package com.nordenia.wlbmiddleware.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The server's encoding of compressed values: Base64 (standard alphabet, no line breaks) of the
 * GZIP of the text's UTF-8 bytes.
 */
public class CompressUtils {

	public static String compressString(String str)
			throws UnsupportedEncodingException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		gzip.close();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * Reads the whole Base64 text from in, then un-gzips it into UTF-8 text.
	 */
	public static String decompressToString(InputStream in) throws IOException {
		String text = IOUtils.toString(in, "UTF-8").trim();
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(
				Base64.getDecoder().decode(text)));
		try {
			return IOUtils.toString(gzip, "UTF-8");
		} finally {
			gzip.close();
		}
	}
}
