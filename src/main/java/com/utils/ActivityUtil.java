/*
 * Reports whether an activity can no longer be used; a null activity counts as finished.
 */
package com.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtil {

	public static boolean checkActivityFinished(Activity activity){
		if(null == activity){
			return true;
		}
		// Platforms from JELLY_BEAN_MR1 check destruction; older ones check only finishing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			return activity.isDestroyed();
		}else{
			return activity.isFinishing();
		}
	}
	
	
}
