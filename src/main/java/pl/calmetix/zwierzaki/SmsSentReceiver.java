/*
 * A one-shot receiver for the sent-status broadcast of a single send call. It unregisters itself,
 * records success in sent, records a rate-limit error in failed only when handleErrors is set, and
 * wakes the waiting sender.
 */
package pl.calmetix.zwierzaki;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSentReceiver extends BroadcastReceiver {
	private SmsSender owner;
	private GameApp app;
	private boolean handleErrors;
	SmsSentReceiver(SmsSender owner, GameApp app, boolean handleErrors) {
		this.owner = owner;
		this.app = app;
		this.handleErrors = handleErrors;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		app.unregisterReceiver(this);
		// Any other result code leaves both flags false, so send throws the IOException.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			owner.sent = true;
			break;
		case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
			if (handleErrors) {
				owner.failed = true;
			}
			break;
		}
		synchronized (owner) {
			owner.notify();
		}
	}

}
