package cn.smssdk.store;

/**
 * Phone lists as log text.
 */
public class PhoneFormatter {

	/**
	 * The phones comma-separated, "null" for no list.
	 */
	public static String toLogString(String[] phones) {
		if (phones == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (String phone : phones) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(phone);
		}
		return sb.toString();
	}
}
