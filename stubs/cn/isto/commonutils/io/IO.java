/*
 * Stand-in for cn.isto.commonutils.io.IO from the "commonutils" library, which no package
 * registry serves. Only the member LispInterceptor calls: read a whole stream into a String.
 */
package cn.isto.commonutils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IO {

	/**
	 * Reads the stream to its end, decodes it with the named charset and closes it.
	 */
	public static String read(InputStream in, String charsetName) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString(charsetName);
		} finally {
			in.close();
		}
	}
}
