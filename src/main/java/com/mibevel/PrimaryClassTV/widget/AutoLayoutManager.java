/*
 * A GridLayoutManager that only passes on the context and span count; its layout is vertical by
 * default.
 */
package com.mibevel.PrimaryClassTV.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class AutoLayoutManager extends GridLayoutManager {

	public AutoLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
