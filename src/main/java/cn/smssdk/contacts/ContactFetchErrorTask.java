/*
 * Answers a phone request when contacts can't be read: it logs the refusal and hands the given
 * message to the callback with an empty phone array.
 */
package cn.smssdk.contacts;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.store.SmsLog;

/**
 * Runs when the contacts may not be read: answers with no phones.
 */
class ContactFetchErrorTask implements Runnable {
	final ContactManager manager;
	final Handler.Callback callback;
	final Message message;

	ContactFetchErrorTask(ContactManager manager, Handler.Callback callback, Message message) {
		this.manager = manager;
		this.callback = callback;
		this.message = message;
	}

	public void run() {
		SmsLog.getInstance().d("[SMSSDK][%s][%s] %s", ContactManager.logTag, "getPhones",
				"Contacts may not be read.");
		// An empty array rather than null, so the receiver gets a list with no phones, not a
		// missing list.
		message.obj = new String[0];
		// The callback runs directly on whatever thread runs this task; no handler posts it.
		callback.handleMessage(message);
	}
}
