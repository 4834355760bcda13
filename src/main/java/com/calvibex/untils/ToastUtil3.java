package com.calvibex.untils;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one short Toast and changes its text, so repeated messages do not stack up.
 */
public class ToastUtil3 {
	private static Toast m_toast = null;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		if (m_toast == null) {
			// 用 ApplicationContext，避免持有 Activity
			m_toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			// setText changes the toast already shown, so a new message replaces the old one
			// instead of queuing behind it.
			m_toast.setText(text);
		}
		m_toast.show();
	}
}
