package cn.smssdk.contacts;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.device.ContactReader;
import cn.smssdk.net.ContactApi;
import cn.smssdk.store.SmsCache;
import cn.smssdk.store.SmsLog;

import com.mob.tools.MobHandlerThread;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Debounces contact syncs through a delayed message on its own handler thread.
 */
public class ContactSyncHandler implements Handler.Callback {
	private ContactReader contactReader;
	private Handler handler;
	private int messageWhat;
	private Handler.Callback callback;
	private SmsCache cache;
	private ContactApi contactApi;
	private ContactManager manager;

	public ContactSyncHandler(ContactManager manager) {
		MobHandlerThread t = new MobHandlerThread();
		t.start();
		handler = new Handler(t.getLooper(), this);
		contactReader = ContactReader.getInstance();
		cache = SmsCache.getInstance();
		contactApi = ContactApi.getInstance();
		this.manager = manager;
	}

	/**
	 * Only phones missing from the previous cache are queried. For example, cached {1,2} and
	 * device {2,3} queries {3}. The fresh read replaces the cache before the query, so phones from
	 * a failed query are not retried on the next sync. It returns 0 without querying when nothing
	 * is new.
	 */
	public int syncPhones() throws Throwable {
		String[] tenant = contactReader.readPhones();
		String[] supplement = null;
		try {
			supplement = cache.getBufferedContactPhones();
			cache.setBufferedContactPhones(tenant);
		} catch (Throwable t) {
			SmsLog.getInstance().w(t);
			supplement = new String[0];
		}

		// 合并两个版本手机号码，并排除cache中已有的手机号码
		ArrayList<String> list = new ArrayList<String>();
		boolean isnew;
		for (String t : tenant) {
			isnew = true;
			if (t == null) {
				continue;
			}
			for (String s : supplement) {
				if (t.equals(s)) {
					isnew = false;
					break;
				}
			}
			if (isnew) {
				list.add(t);
			}
		}
		if (list.size() > 0) {
			int size = list.size();
			String[] phones = new String[size];
			for (int i = 0; i < size; i++) {
				phones[i] = list.get(i);
			}

			// 1.1 将通讯录原始上传回来的数据，放入总朋友数据当中
			ArrayList<HashMap<String, Object>> total = contactApi
					.queryFriends(phones);

			// 1.2 筛选出新朋友
			ArrayList<HashMap<String, Object>> newDudes = manager
					.mergeFriends(total);
			try {
				cache.setBufferedNewFriends(newDudes);
				cache.updateLastRequestNewFriendsTime();
			} catch (Throwable t) {
				SmsLog.getInstance().w(t);
			}
			return newDudes.size();
		}
		return 0;
	}

	/** 5秒后在后台线程同步通讯录手机号码，回调消息的what为指定值 */
	public void schedule(int what, Handler.Callback callback) {
		// Calls within 5 seconds restart the delay, and only the last what and callback are used.
		handler.removeMessages(1);
		this.messageWhat = what;
		this.callback = callback;
		handler.sendEmptyMessageDelayed(1, 1000 * 5);
	}

	public boolean handleMessage(Message msg) {
		// The sync runs on a new thread so the handler thread is not blocked. Errors are only
		// logged, and the callback is not invoked in that case.
		Thread t = new Thread() {
			public void run() {
				try {
					int newFriendCount = syncPhones();
					if (callback != null) {
						Message m1 = new Message();
						m1.what = messageWhat;
						m1.arg1 = newFriendCount;
						callback.handleMessage(m1);
					}
				} catch (Throwable t) {
					SmsLog.getInstance().w(t);
				}
			}
		};
		t.start();
		return false;
	}

}
