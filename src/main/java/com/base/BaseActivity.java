package com.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Each screen builds itself in the same steps, and is in the application's list while it lives.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BaseApplication.getInstance().getActivityManager().pushActivity(this);

        setContentView();
        init();
        findViews();
        setListeners();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getActivityManager().popActivity(this);
    }

    protected abstract void setContentView();

    protected abstract void init();

    protected abstract void findViews();

    protected abstract void setListeners();

    protected abstract void initViews();

    @Override
    public void onClick(View v) {
    }

    /**
     * No screen shows a loading dialog yet, so there is nothing to hide.
     */
    protected void hideLoadingDialog() {
    }
}
