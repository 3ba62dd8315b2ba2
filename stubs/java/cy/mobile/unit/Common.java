/*
 * Stand-in for Common of the app's utility library cy.mobile.unit, which is not served: a working
 * replacement (real MD5; the channel id is read from the classpath resource META-INF/channel that
 * the build ships).
 */
package cy.mobile.unit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class Common {

	/** MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The channel id this build ships (first line of META-INF/channel, trimmed), or null if absent. */
	public static String getChannelFromApk() {
		InputStream in = Common.class.getClassLoader().getResourceAsStream("META-INF/channel");
		if (in == null) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = reader.readLine();
			reader.close();
			return line == null ? null : line.trim();
		} catch (Exception e) {
			return null;
		}
	}
}
