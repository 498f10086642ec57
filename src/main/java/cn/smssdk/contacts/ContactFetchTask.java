package cn.smssdk.contacts;

import android.os.Handler;
import android.os.Message;

/**
 * Runs when the contacts may be read: reads them on a PhoneFetchThread, which answers through
 * message and callback.
 */
class ContactFetchTask implements Runnable {
	final ContactManager manager;
	final Message message;
	final Handler.Callback callback;

	ContactFetchTask(ContactManager manager, Message message, Handler.Callback callback) {
		this.manager = manager;
		this.message = message;
		this.callback = callback;
	}

	public void run() {
		new PhoneFetchThread(this).start();
	}
}
