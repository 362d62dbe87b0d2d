/*
 * send blocks the calling thread twice, both times on this object's monitor. First, on API levels
 * up to JELLY_BEAN, it waits for the user to answer a confirmation, shown either as a game-loop
 * option menu answered through onResult or as a dialog answered by the click listeners. Second, it
 * waits for SmsSentReceiver to report the sent status. The package-visible confirmed, sent and
 * failed flags carry the answers back. A refusal or a limit error surfaces as SecurityException,
 * and any other failure as an unchecked IOException.
 */
package pl.calmetix.zwierzaki;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.gsm.SmsManager;

import java.io.IOException;

// Sends SMS messages, asking the user for confirmation first where needed

public final class SmsSender implements SmsChannel {
	boolean confirmed;
	boolean sent;
	boolean failed;
	private String number;

	public SmsSender(String destination) {
		number = destination;
	}

	@Override
	public final SmsPayload createPayload(String type) {
		if (type == "text") {
			return new TextSmsPayload();
		}
		return null;
	}

	@Override
	public final void close() {
	}

	/**
	 * Static, so once set it covers every sender in the process. It suppresses the confirmation
	 * only for paid numbers, because a free number always asks unless skipSmsConfirm is set.
	 */
	static boolean dontAskAgain;

	@Override
	public final void send(SmsPayload payload) {
		GameApp app = GameApp.instance;
		boolean free = app.isFreeNumber(number);

		// Above JELLY_BEAN the confirmation step is skipped and the limit-exceeded result counts
		// as a failure.
		final boolean handleErrors = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
		if (!handleErrors && (free || !dontAskAgain) && !app.loop.skipSmsConfirm) {
			String text;
			if (!free && app.useSmsPaid) {
				text = app.paidPrefix + app.getNumberCode(number)
						+ app.paidMiddle + app.getPriceText() + app.paidSuffix;
			} else {
				text = app.freePrefix + app.getNumberCode(number)
						+ app.freeSuffix;
			}
			if (app.useOptionsMenu) {
				String title = app.appName + "\n" + text;
				String[] labels = free ? new String[] { app.positiveLabel,
						app.negativeLabel } : new String[] { app.positiveLabel,
						app.neutralLabel, app.negativeLabel };
				// Registering this sender as lastError lets the loop route the chosen option index
				// to onResult.
				app.loop.lastError = this;
				app.loop.openMessageWithOptions(title, labels);
			} else {
				app.runOnUiThread(new ConfirmDialogTask(this, app, text, free));
			}
			// Waits until a listener or onResult sets confirmed and calls notify; an interrupt
			// also ends the wait, and then the current value of confirmed decides.
			synchronized (this) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
				if (!confirmed) {
					throw new SecurityException();
				}
			}
		}

		SmsManager smsManager = SmsManager.getDefault();
		TextSmsPayload sms = (TextSmsPayload) payload;
		SmsSentReceiver receiver = new SmsSentReceiver(this, app, handleErrors);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			app.registerReceiver(receiver, new IntentFilter("SMS_SENT"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(receiver, new IntentFilter("SMS_SENT"));
		}
		PendingIntent pIntent;
		{
			Intent intent = new Intent("SMS_SENT");
			pIntent = PendingIntent.getBroadcast(app, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		}

		// These flags are reset before sending so an earlier send's result cannot leak into this
		// one.
		sent = false;
		failed = false;
		// Sending inside the monitor means the receiver's synchronized notify cannot run until
		// wait releases the lock, so the wake-up is never lost. Clearing skipSmsConfirm makes it
		// waive only one confirmation.
		synchronized (this) {
			smsManager.sendTextMessage(number, null, sms.text, pIntent, null);
			app.loop.skipSmsConfirm = false;
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		if (!sent) {
			if (failed) {
				throw new SecurityException();
			}
			// rethrow lets the checked IOException escape a method that declares none.
			throw SmsSender.<RuntimeException>rethrow(new IOException());
		}
	}

	@Override
	public final void onResult(int errorCode) {
		int type;
		// On a free number, code 1 becomes 2 (refused) and any other code becomes 0 (accepted). On
		// a paid number, 0 confirms, 1 confirms and sets dontAskAgain, and anything else refuses.
		if (GameApp.instance.isFreeNumber(number)) {
			// for free numbers only a cancel (1) counts, as a refusal
			type = errorCode == 1 ? 2 : 0;
		} else {
			type = errorCode;
		}
		switch (type) {
		case 0:
			confirmed = true;
			break;
		case 1:
			confirmed = true;
			dontAskAgain = true;
			break;
		default:
			confirmed = false;
			break;
		}
		synchronized (this) {
			notify();
		}
	}

	// passes a checked exception on although the interface declares none
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
