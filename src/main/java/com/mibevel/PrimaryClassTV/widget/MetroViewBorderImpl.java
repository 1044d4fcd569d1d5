package com.mibevel.PrimaryClassTV.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A border view over the focused child of the view group it is attached to. It lies in the
 * window's content frame, above the screen's own views, and follows focus, layout and scrolling.
 */
public class MetroViewBorderImpl implements IMetroViewBorder, ViewTreeObserver.OnGlobalFocusChangeListener,
		ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener,
		ViewTreeObserver.OnTouchModeChangeListener {

	private final View mBorderView;
	private ViewGroup mViewGroup;
	private View mFocusView;

	public MetroViewBorderImpl(Context context) {
		mBorderView = new View(context);
		mBorderView.setVisibility(View.INVISIBLE);
	}

	public void setBackgroundResource(int resId) {
		mBorderView.setBackgroundResource(resId);
	}

	public void attachTo(ViewGroup viewGroup) {
		mViewGroup = viewGroup;
		ViewTreeObserver observer = viewGroup.getViewTreeObserver();
		observer.addOnGlobalFocusChangeListener(this);
		observer.addOnGlobalLayoutListener(this);
		observer.addOnScrollChangedListener(this);
		observer.addOnTouchModeChangeListener(this);
		onAttach(mBorderView, viewGroup);
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		onFocusChanged(mBorderView, isInGroup(newFocus) ? newFocus : null, oldFocus);
	}

	@Override
	public void onGlobalLayout() {
		onLayout(mBorderView, mFocusView);
	}

	@Override
	public void onScrollChanged() {
		onScrollChanged(mBorderView, mFocusView);
	}

	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
		onTouchModeChanged(mBorderView, mFocusView, isInTouchMode);
	}

	@Override
	public void onAttach(View viewborder, View view) {
		ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
		content.addView(viewborder, 0, 0);
	}

	@Override
	public void onDetach(View viewborder, View view) {
		((ViewGroup) viewborder.getParent()).removeView(viewborder);
	}

	@Override
	public void onLayout(View viewborder, View view) {
		cover(viewborder, view);
	}

	@Override
	public void onScrollChanged(View viewborder, View view) {
		cover(viewborder, view);
	}

	@Override
	public void onTouchModeChanged(View viewborder, View view, boolean isInTouchMode) {
		cover(viewborder, isInTouchMode ? null : view);
	}

	@Override
	public void onFocusChanged(View viewborder, View view, View beforeview) {
		mFocusView = view;
		cover(viewborder, view);
	}

	private boolean isInGroup(View view) {
		while (view != null && view != mViewGroup && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view != null && view == mViewGroup;
	}

	/**
	 * Lays the border out over the view, in its parent's coordinates; with no view it is hidden.
	 * layout() asks for no new layout pass, so calling it from onGlobalLayout doesn't loop.
	 */
	private void cover(View viewborder, View view) {
		if (view == null || !view.isAttachedToWindow()) {
			viewborder.setVisibility(View.INVISIBLE);
			return;
		}
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		((ViewGroup) viewborder.getParent()).offsetDescendantRectToMyCoords(view, rect);
		viewborder.layout(rect.left, rect.top, rect.right, rect.bottom);
		viewborder.setVisibility(View.VISIBLE);
	}
}
