// Stand-in for the host platform: gzip + Base64 text compression.
package kd.bos.inte.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	public static String compress(String text, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(text.getBytes(charset));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static String uncompress(String text, String charset) throws IOException {
		if (text == null) {
			throw new IOException("nothing to uncompress");
		}
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return new String(gzip.readAllBytes(), charset);
		} catch (IllegalArgumentException e) {
			throw new IOException("not Base64: " + e.getMessage(), e);
		}
	}
}
