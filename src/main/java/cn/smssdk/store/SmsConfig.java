package cn.smssdk.store;

/**
 * Global mutable flags. debugLog decides whether PhoneFetchThread logs the phones it reads.
 */
public class SmsConfig {
	public static String initUrl = "http://init.sms.example/v2/sdk/init";
	public static Boolean testMode = false;
	public static Boolean debugLog = false;
	public static Boolean logEnabled = true;
	public static Boolean uploadDisabled = false;
}
