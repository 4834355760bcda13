/*
 * Stand-in for the vendor's Wi-Fi provisioning engine, the outside code that hands the home
 * network's name and password to the air light (HekrConfigActivity); no registry serves it. No
 * radio work: it checks the network name and the WPA passphrase (8 to 63 characters) as a joining
 * lamp would, and after a short delay answers on the main thread through the callback, with a new
 * device id on success.
 */
package com.hekr.config;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class Provisioner {

	/** Time the engine takes before it answers. */
	private static final long ANSWER_DELAY_MS = 3000;

	public interface Callback {
		/** The lamp joined the network; devTid is its device id. */
		void onSuccess(String devTid);

		void onFailure(String reason);
	}

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	/**
	 * Starts provisioning; the callback is called once, on the main thread, unless cancel() comes
	 * first. A running provisioning is cancelled first.
	 */
	public void provision(final String ssid, final String password, final Callback callback) {
		cancel();
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ssid.length() == 0) {
					callback.onFailure("no network name");
				} else if (password.length() < 8 || password.length() > 63) {
					callback.onFailure("the password must have 8 to 63 characters");
				} else {
					byte[] id = new byte[6];
					new SecureRandom().nextBytes(id);
					StringBuilder tid = new StringBuilder();
					for (byte b : id) {
						tid.append(String.format("%02X", b & 0xFF));
					}
					callback.onSuccess(tid.toString());
				}
			}
		}, ANSWER_DELAY_MS);
	}

	/** Drops a provisioning that has not answered yet; its callback is never called. */
	public void cancel() {
		m_handler.removeCallbacksAndMessages(null);
	}
}
