package cn.smssdk.store;

import android.text.TextUtils;

import cn.smssdk.net.CryptoUtils;

import com.mob.MobSDK;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Singleton over two preference stores. "SMSSDK" holds cached lists, config, token and
 * verification data, and "SMSSDK_VCODE" holds the SMS id and code hash.
 */
public class SmsCache {
	private static SmsCache instance;

	private SharePrefrenceHelper prefs;
	private SharePrefrenceHelper vcodePrefs;

	private SmsCache() {
		prefs = new SharePrefrenceHelper(MobSDK.getContext());
		prefs.open("SMSSDK", 2);

		vcodePrefs = new SharePrefrenceHelper(MobSDK.getContext());
		vcodePrefs.open("SMSSDK_VCODE", 1);
	}

	/**
	 * Created on the first call, and the constructor reads MobSDK.getContext() for both stores.
	 */
	public static SmsCache getInstance() {
		if (instance == null) {
			instance = new SmsCache();
		}
		return instance;
	}

	/** 上次请求新朋友的时间 */
	public long getLastRequestNewFriendsTime() {
		return prefs.getLong("lastRequestNewFriendsTime");
	}

	/** 清除缓存 */
	public void clearBuffered() {
		// Only the friend lists, the request time and the contact phones are dropped. Signature,
		// country list, config, token and verify data stay.
		prefs.remove("bufferedNewFriends");
		prefs.remove("bufferedFriends");
		prefs.remove("lastRequestNewFriendsTime");
		prefs.remove("bufferedContactPhones");
	}

	/** 缓存的通讯录手机号码 */
	public String[] getBufferedContactPhones() {
		Object o = prefs.get("bufferedContactPhones");
		// A missing value gives an empty array rather than null, so callers can test length
		// directly.
		if (o != null) {
			return (String[]) o;
		}
		return new String[0];
	}

	public String getBufferedContactsSignature() {
		return prefs.getString("bufferedContactsSignature");
	}

	/** 缓存的国家列表 */
	public String getBufferedCountryList() {
		return prefs.getString("bufferedCountryList");
	}

	/** 缓存的新朋友列表 */
	public ArrayList<HashMap<String, Object>> getBufferedNewFriends() {
		Object o = prefs.get("bufferedNewFriends");
		if (o != null) {
			return (ArrayList<HashMap<String, Object>>) o;
		}
		return new ArrayList<HashMap<String, Object>>();
	}

	/** 缓存的好友列表 */
	public ArrayList<HashMap<String, Object>> getBufferedFriends() {
		// Reader and writer lock on the same string literal, so both sides must keep that exact
		// literal for the lock to cover them.
		synchronized ("bufferedFriends") {
			Object o = prefs.get("bufferedFriends");
			if (o != null) {
				return (ArrayList<HashMap<String, Object>>) o;
			}
			return new ArrayList<HashMap<String, Object>>();
		}
	}

	/** 获取解密后的配置 */
	public String getConfig() throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		String config = prefs.getString("config");
		// Missing or empty config returns null without attempting decryption.
		if (TextUtils.isEmpty(config)) {
			return null;
		}
		config = CryptoUtils.decryptConfig(config);
		if (config != null) {
			return config;
		}
		return null;
	}

	public long getLong(String key) {
		return prefs.getLong(key);
	}

	/** 获取最后更新时间 **/
	public long getLastZoneAt() {
		return prefs.getLong("lastZoneAt");
	}

	/** 获取Token **/
	public String getToken() {
		return prefs.getString("token");
	}

	/** 获取验证的手机号 **/
	public String getVerifyPhone() throws IOException, ClassNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		// The stored value is the encryptWithKey output from setVerifyPhone under the app key, and
		// empty gives null.
		String vp = prefs.getString("verify_phone");
		if (TextUtils.isEmpty(vp)) {
			return null;
		}
		return (String) CryptoUtils.decryptWithKey(MobSDK.getAppkey(), vp);
	}

	/** 获取验证的国家 */
	public String getVerifyCountry() throws IOException,
			ClassNotFoundException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		String vc = prefs.getString("verify_country");
		if (TextUtils.isEmpty(vc)) {
			return null;
		}
		return (String) CryptoUtils.decryptWithKey(MobSDK.getAppkey(), vc);
	}

	/** 是否读取通讯录 **/
	public boolean isReadContact() {
		return prefs.getBoolean("read_contact");
	}

	/** 是否提示获取通讯录 */
	public boolean isReadContactWarn() {
		return prefs.getBoolean("read_contact_warn");
	}

	public void setBufferedContactPhones(String[] phones) {
		prefs.put("bufferedContactPhones", phones);
	}

	/** 读通讯录 **/
	public void setReadContact() {
		prefs.putBoolean("read_contact", true);
	}

	public void setBufferedContactsSignature(String sig) {
		prefs.putString("bufferedContactsSignature", sig);
	}

	public void saveLong(String key, long value) {
		prefs.putLong(key, value);
	}

	/** 缓存的好友列表 */
	public void setBufferedFriends(ArrayList<HashMap<String, Object>> friends) {
		synchronized ("bufferedFriends") {
			prefs.put("bufferedFriends", friends);
		}
	}

	/** 缓存国家列表 */
	public void setBufferedCountryList(String json) {
		prefs.putString("bufferedCountryList", json);
	}

	public void setBufferedNewFriends(
			ArrayList<HashMap<String, Object>> newFriends) {
		prefs.put("bufferedNewFriends", newFriends);
	}

	public void setConfig(String config) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		// Empty input is ignored, so the previously stored config stays in place.
		if (TextUtils.isEmpty(config)) {
			return;
		}
		config = CryptoUtils.encryptConfig(config);
		prefs.putString("config", config);
	}

	public void updateLastRequestNewFriendsTime() {
		// isNewDay in ContactManager compares this stamp's calendar date with today's.
		prefs.putLong("lastRequestNewFriendsTime", System.currentTimeMillis());
	}

	/** 设置最后更新时间 **/
	public void setLastZoneAt(long lastZoneAt) {
		prefs.putLong("lastZoneAt", lastZoneAt);
	}

	/** 发送短信流水号 **/
	public void setSmsId(String smsId) {
		// Verification-code values go to the separate "SMSSDK_VCODE" store, not the main one.
		vcodePrefs.putString("KEY_SMSID", smsId);
	}

	/** 设置验证码校验值 **/
	public void setVcodeHash(String vcodeHash) {
		vcodePrefs.putString("KEY_VCODE_HASH", vcodeHash);
	}

	/** 设置Token **/
	public void setToken(String token) {
		// Empty input is ignored, so this method cannot clear an existing token.
		if (TextUtils.isEmpty(token)) {
			return;
		}
		prefs.putString("token", token);
	}

	/** 设置验证的国家 */
	public void setVerifyCountry(String country) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		// Empty input is ignored and any earlier stored country remains.
		if (TextUtils.isEmpty(country)) {
			return;
		}
		country = CryptoUtils.encryptWithKey(MobSDK.getAppkey(), country);
		prefs.putString("verify_country", country);
	}

	/** 设置验证的手机号 **/
	public void setVerifyPhone(String phone) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		// Empty input is ignored and any earlier stored phone remains.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		phone = CryptoUtils.encryptWithKey(MobSDK.getAppkey(), phone);
		prefs.putString("verify_phone", phone);
	}

	/** 设置是否提示获取通讯录 */
	public void setReadContactWarn(boolean warn) {
		prefs.putBoolean("read_contact_warn", warn);
	}

}
