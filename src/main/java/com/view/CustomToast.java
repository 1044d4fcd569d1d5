package com.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts by text or string resource; Android shows a toast for 2 s or 3.5 s only, so a duration
 * over 2000 ms takes the long one.
 */
public class CustomToast {

	public static void showToast(Context context, String text) {
		showToast(context, text, 2000);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
