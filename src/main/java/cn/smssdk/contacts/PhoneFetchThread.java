package cn.smssdk.contacts;

import android.os.Message;

import cn.smssdk.store.PhoneFormatter;
import cn.smssdk.store.SmsConfig;
import cn.smssdk.store.SmsLog;

class PhoneFetchThread extends Thread {
	final ContactFetchTask task;

	PhoneFetchThread( ContactFetchTask fetchTask) {
		task = fetchTask;
	}
	
	/**
	 * Reads device phones on this thread and caches them even when empty. It then delivers them
	 * through the task's own message, calling the callback on this thread.
	 */
	public void run() {
		// 读取手机通讯录中的号码
		String[] phones = task.manager.contactReader.readPhones();
		// 将通讯录手机号码信息缓存到本地
		try {
			task.manager.cache.setBufferedContactPhones(phones);
		} catch (Throwable t) {
			SmsLog.getInstance().w(t);
		}
		if (SmsConfig.debugLog) {
			SmsLog.getInstance().d("[SMSSDK][%s][%s] %s",
					ContactManager.logTag, "getPhones",
					"Phones observed from mobile: " + PhoneFormatter.toLogString(phones));
		}
		Message m1 = task.message;
		m1.obj = phones;
		task.callback.handleMessage(m1);
	}
}
