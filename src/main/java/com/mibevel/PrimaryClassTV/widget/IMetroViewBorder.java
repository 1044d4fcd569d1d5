/*
 * Declares the callbacks through which a border view is told about attach, detach, layout, scroll,
 * touch-mode and focus events of a target view.
 */
package com.mibevel.PrimaryClassTV.widget;

import android.view.View;

public interface IMetroViewBorder {

	void onAttach(View viewborder, View view);

	void onDetach(View viewborder, View view);

	void onLayout(View viewborder, View view);

	void onScrollChanged(View viewborder, View view);

	void onTouchModeChanged(View viewborder, View view,boolean isInTouchMode);

	void onFocusChanged(View viewborder, View view ,View beforeview);
}
