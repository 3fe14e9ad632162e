/*
 * Returns true for null or zero length; a string of spaces counts as not empty.
 */
package metro.lib;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
