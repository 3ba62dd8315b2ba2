/*
 * Stand-in for Base64 of the app's utility library cy.mobile.unit, which is not served: hands on to
 * android.util.Base64 (encoding without line breaks).
 */
package cy.mobile.unit;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
