package cn.smssdk.contacts;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.device.ContactReader;
import cn.smssdk.net.ContactApi;
import cn.smssdk.store.SmsCache;
import cn.smssdk.store.SmsLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 通讯录能力接口，包装内部各模块所提供的能力，对外提供更简洁的api
 * 
 */
public final class ContactManager {
	static final String logTag = "OooO00o";

	private static ContactManager instance;

	private ContactApi contactApi;
	SmsCache cache;
	private ContactSyncHandler syncHandler;
	ContactReader contactReader;

	private ContactManager() {
		contactApi = ContactApi.getInstance();
		cache = SmsCache.getInstance();
		syncHandler = new ContactSyncHandler(this);
		contactReader = ContactReader.getInstance();
	}

	/**
	 * Created on the first call. Construction also starts ContactSyncHandler's handler thread.
	 */
	public static ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	/**
	 * Non-empty cached phones are used as they are. Otherwise the phones are read from the device.
	 * A cache read error is logged and treated as empty. The phones reach the callback in msg.obj.
	 */
	private void getPhones(final Handler.Callback callback) {
		Message msg = new Message();
		String[] phones = null;
		try {
			phones = cache.getBufferedContactPhones();
		} catch (Throwable t) {
			SmsLog.getInstance().w(t);
		}
		if (phones != null && phones.length > 0) {
			SmsLog.getInstance().d("[SMSSDK][%s][%s] %s", logTag,
					"getPhones", "Buffered contact phones exist in SP. Use them.");
			msg.obj = phones;
			callback.handleMessage(msg);
		} else {
			SmsLog.getInstance()
					.d("[SMSSDK][%s][%s] %s", logTag,
							"getPhones",
							"Buffered contact phones DO NOT exist in SP. Get from mobile.");
			contactReader.fetchPhones(new ContactFetchTask(
					this, msg, callback), new ContactFetchErrorTask(this,
					callback, msg));
		}
	}

	/**
	 * Compares calendar dates in the default time zone, not elapsed time. For example, 23:59
	 * followed by 00:01 counts as a new day.
	 */
	private boolean isNewDay() {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(System.currentTimeMillis());
		int current_year = cal1.get(Calendar.YEAR);
		int current_month = cal1.get(Calendar.MONTH);
		int current_day = cal1.get(Calendar.DAY_OF_MONTH);
		cal1.setTimeInMillis(cache.getLastRequestNewFriendsTime());
		int last_year = cal1.get(Calendar.YEAR);
		int last_month = cal1.get(Calendar.MONTH);
		int last_day = cal1.get(Calendar.DAY_OF_MONTH);
		return current_year != last_year || current_month != last_month
				|| current_day != last_day;
	}

	/**
	 * 获取通讯录好友列表
	 * 
	 * @param callback
	 *            检查结果回调通知器，如果查询好友失败，则obj字段为Throwable。
	 *            如果成功，则obj字段为获取到的朋友列表（ArrayList
	 *            <HashMap<String,Object>>类型）
	 */
	public void fetchFriends(final Handler.Callback callback) {
		// On success the callback gets what=1 and the full list, with new entries flagged "isnew".
		// On failure it gets what=0 and the Throwable.
		getPhones(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Message m1 = new Message();
				try {
					String[] phones = (String[]) msg.obj;
					// 将通讯录原始上传回来的数据，放入总朋友数据当中
					ArrayList<HashMap<String, Object>> total = contactApi
							.queryFriends(phones);

					// 筛选出新朋友
					ArrayList<HashMap<String, Object>> newDudes = mergeFriends(total);
					// mergeFriends must run before this write, because it diffs against the
					// previously cached friends. The cached new-friend list is emptied here.
					try {
						cache.setBufferedFriends(total);
						cache.setBufferedNewFriends(new ArrayList<HashMap<String, Object>>());
					} catch (Throwable t) {
						SmsLog.getInstance().w(t);
					}

					// 在total当中标记新朋友
					for (HashMap<String, Object> newDude : newDudes) {
						Object phone = newDude.get("phone");
						if (phone == null) {
							continue;
						}
						for (HashMap<String, Object> dude : total) {
							if (phone.equals(dude.get("phone"))) {
								dude.put("isnew", true);
								break;
							}
						}
					}

					m1.what = 1;
					m1.obj = total;
				} catch (Throwable e) {
					m1.what = 0;
					m1.obj = e;
				}
				callback.handleMessage(m1);
				return false;
			}
		});
	}

	/**
	 * 找出newFriends中不在缓存好友列表里的朋友，与缓存的新朋友列表合并后返回
	 * 
	 * @param newFriends
	 *            最新的朋友列表
	 * @return 新朋友列表
	 */
	protected ArrayList<HashMap<String, Object>> mergeFriends(
			ArrayList<HashMap<String, Object>> newFriends) {
		// Returns fetched entries whose phone is absent from the cached friends, plus the cached
		// new friends, keyed by phone. Example: cached {A,B}, fetched {B,C}, cached new {D} gives
		// {C,D}. Output order follows the HashMap, and entries without a phone are dropped.
		ArrayList<HashMap<String, Object>> friends = null;
		try {
			// 获取已缓存的好友列表
			friends = cache.getBufferedFriends();
		} catch (Throwable t) {
			SmsLog.getInstance().w(t);
			friends = new ArrayList<HashMap<String, Object>>();
		}

		HashMap<Object, HashMap<String, Object>> allDudes = new HashMap<Object, HashMap<String, Object>>();
		// 扫描新列表的朋友，在旧列表中没有找到的朋友，则认为是新朋友
		for (HashMap<String, Object> newDude : newFriends) {
			Object phone = newDude.get("phone");
			if (phone == null) {
				continue;
			}

			// Stays true only when no cached friend has this phone.
			boolean found = true;
			for (HashMap<String, Object> dude : friends) {
				if (phone.equals(dude.get("phone"))) {
					found = false;
					break;
				}
			}

			if (found) {
				allDudes.put(phone, newDude);
			}
		}

		ArrayList<HashMap<String, Object>> newDudes = null;
		try {
			// 获取待加好友列表
			newDudes = cache.getBufferedNewFriends();
		} catch (Throwable t) {
			SmsLog.getInstance().w(t);
			newDudes = new ArrayList<HashMap<String, Object>>();
		}

		// Added after the fetched ones, so a cached new friend replaces a fetched entry with the
		// same phone.
		for (HashMap<String, Object> dude : newDudes) {
			Object phone = dude.get("phone");
			if (phone == null) {
				continue;
			}
			allDudes.put(phone, dude);
		}

		ArrayList<HashMap<String, Object>> re = new ArrayList<HashMap<String, Object>>();
		Iterator<Map.Entry<Object, HashMap<String, Object>>> ite = allDudes
				.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<Object, HashMap<String, Object>> e = ite.next();
			re.add(e.getValue());
		}
		return re;
	}

	/**
	 * 
	 * 读取通讯录好友
	 * 
	 * @param callback
	 *            检查结果通知回调器，如果查询好友失败，则obj为Throwable类型。如果成功，则obj为检查到的待加朋友数目（int类型）
	 */
	public void refreshFriends(final Handler.Callback callback) {
		// Queries the server at most once per calendar day. On other calls it reports the cached
		// new-friend count, or 0 if the cache cannot be read.
		if (isNewDay()) {
			// 新的一天，去查询比较新朋友吧。
			getPhones(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					Message m1 = new Message();
					try {
						String[] phones = (String[]) msg.obj;
						// 将通讯录原始上传回来的数据，放入总朋友数据当中
						ArrayList<HashMap<String, Object>> total = contactApi
								.queryFriends(phones);

						// 筛选出新朋友
						ArrayList<HashMap<String, Object>> newDudes = mergeFriends(total);
						try {
							// Cached friends are not replaced here, so later merges still diff
							// against the older friend list. The day stamp only moves on success.
							cache.setBufferedNewFriends(newDudes);
							cache.updateLastRequestNewFriendsTime();

						} catch (Throwable t) {
							SmsLog.getInstance().w(t);
						}

						m1.what = 1;
						m1.obj = newDudes.size();
					} catch (Throwable e) {
						m1.what = 0;
						m1.obj = e;
					}
					callback.handleMessage(m1);
					return false;
				}
			});
		} else {
			Message m1 = new Message();
			m1.what = 1;
			try {
				m1.obj = cache.getBufferedNewFriends().size();
			} catch (Throwable t) {
				SmsLog.getInstance().w(t);
				m1.obj = 0;
			}
			callback.handleMessage(m1);
		}
	}

	public void uploadInfo(String country, String phone, String nickName,
			String contactId, String email) throws Throwable {
		contactApi.uploadContactInfo(country, phone, nickName, contactId, email);
	}

	/**
	 * 
	 * 触发一次读取联系人列表的操作，将在5秒后读取联系人列表
	 * 
	 * @param what
	 *            回调消息的what字段
	 * @param callback
	 *            读取结果的回调通知器，obj的arg1为新朋友数目。该参数可为null
	 */
	public void scheduleUpdate(int what, Handler.Callback callback) {
		this.syncHandler.schedule(what, callback);
	}

}
