/*
 * Logs a user in with a TV remote. On start it fills in the last stored user's name and password,
 * decrypting the password with AES under a key from KeyUtil.getKeyAndroidId. It then either
 * focuses the login button or focuses the username field and opens the keyboard. The login button
 * checks the fields and sends a LoginRequest. A response with code 200 stores the user with the
 * password encrypted again, writes uid, sid and username to AppPreference, marks the app logged in
 * and replaces this screen with BookShelfActivity.
 */
package com.mibevel.PrimaryClassTV;

import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.BasicParams;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.AppPreference;
import com.base.BaseActivity;
import com.mibevel.PrimaryClassTV.db.user.User;
import com.mibevel.PrimaryClassTV.db.user.UserData;
import com.mibevel.PrimaryClassTV.request.LoginRequest;
import com.utils.KeyUtil;
import com.utils.PhoneNumberUtil;
import com.utils.StringUtil;
import com.utils.crypto.AES;
import com.view.CustomToast;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 
 * 客户登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * Message id for the delayed request to show the soft keyboard.
	 */
	private static final int SHOW_INPUT = 301;

	private final Handler mHandler = new MyHandler(this);
	/**
	 * Static, with a weak reference, so a delayed message still in the queue cannot keep a
	 * finished activity alive; messages that arrive after the activity is gone are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<LoginActivity> mActivity;

		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				switch (msg.what) {
					case SHOW_INPUT:
						mActivity.get().showSoftInput();
						break;
				}
			}
		}
	}

	private Button login_btn;
	private EditText userNameEditText;
	private EditText userPswEditText;

	private LoginRequest loginRequest = null;

	private UserData userData;

	private String userName;
	private String userPsw;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (userData != null) {
			userData.release();
		}
		userData = null;

		// Pending requests are cancelled and queued messages removed before the listeners and the
		// request are dropped.
		MyApplication.getInstance().cancelPendingRequests(TAG);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		loginErrorListener = null;
		loginSuccessListener = null;

		if (loginRequest != null)
			loginRequest.release();

		loginRequest = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A login still running when the screen pauses is cancelled, and any queued keyboard
		// message is discarded.
		MyApplication.getInstance().cancelPendingRequests(TAG);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void initViews() {

		User user = userData.lastLoginUserInfo();
		if (user != null) {
			// If decryption throws, the password field is left empty instead of the screen
			// failing.
			try {
				String key = KeyUtil.getKeyAndroidId(mContext);
				String psw = AES.decrypt(key, user.getPsw());
				user.setPsw(psw);
			} catch (Exception e) {
				user.setPsw("");
				e.printStackTrace();
			}

			userNameEditText.setText(user.getName());
			userPswEditText.setText(user.getPsw());

			// With both fields filled, the login button takes focus and the method returns, so the
			// keyboard is not shown.
			if (user.getName().length() > 0 && user.getPsw().length() > 0) {
				login_btn.requestFocus();
				CustomToast.showToast(mContext, "请按OK键登录", 5000);
				return;
			}

		}

		userNameEditText.setFocusable(true);
		userPswEditText.setFocusable(true);
		userNameEditText.setFocusableInTouchMode(true);
		userNameEditText.requestFocus();

		UiModeManager uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);
		// Off a TV, a toast asks the user to log in on the TV, but the form still works.
		if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
			CustomToast.showToast(mContext, "请在电视上登录");
		}

		// The keyboard opens 100 ms later through the handler, after the username field has taken
		// focus.
		mHandler.sendEmptyMessageDelayed(SHOW_INPUT, 100);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_btn:
			hideSoftInput();
			onlineLogin();
			break;
		default:
			break;
		}

		// The base class click handling still runs for every click.
		super.onClick(v);
	}

	/**
	 * 隐藏软键盘
     */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this .getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0); //强制隐藏键盘
		}
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftInput() {
		InputMethodManager im = (InputMethodManager) userNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(userNameEditText, InputMethodManager.SHOW_FORCED);
	}


	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_login);
	}

	@Override
	protected void init() {
		userData = new UserData();
	}

	@Override
	protected void findViews() {
		login_btn = (Button) this.findViewById(R.id.login_btn);
		userNameEditText = (EditText) this.findViewById(R.id.userNameEditText);
		userPswEditText = (EditText) this.findViewById(R.id.userPswEditText);
	}

	@Override
	protected void setListeners() {
		userNameEditText.setOnFocusChangeListener(this);
		userPswEditText.setOnFocusChangeListener(this);
		login_btn.setOnClickListener(this);
	}

	/** 联网登录 **/
	private void onlineLogin() {

		// Both fields are trimmed; an empty username or password shows a toast and sends nothing.
		userName = userNameEditText.getText().toString().trim();
		userPsw = userPswEditText.getText().toString().trim();

		if (StringUtil.isEmpty(userName)) {
			CustomToast.showToast(mContext, R.string.please_input_username);
			return;
		}

		if (StringUtil.isEmpty(userPsw)) {
			CustomToast.showToast(mContext, R.string.please_input_psw);
			return;
		}

		// A fresh random long, as a string, goes into the common request parameters.
		Random random = new Random();
		String random_string = String.valueOf(random.nextLong());
		BasicParams basicParams = MyApplication.getBasicParams(random_string);

		loginRequest = new LoginRequest(basicParams, userName, userPsw, loginErrorListener, loginSuccessListener);
		// Tagged with TAG so onPause and onDestroy can cancel it.
		MyApplication.getInstance().addToRequestQueue(loginRequest, TAG);
	}

	/**
	 * 登录成功
	 */
	private Response.Listener<ContentValues> loginSuccessListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues response) {

			// Anything other than a non-empty response whose code is the string 200 shows the
			// login error toast.
			if (response != null && response.size() > 0 ) {

				String code = (String) response.get(ConstantKeyword.CODE);

				if (code.equals("200")) {

					User user = new User();

					user.setUid((String)response.get(ConstantKeyword.USER_UID));
					user.setSid((String)response.get(ConstantKeyword.USER_SID));
					user.setName(userName);
					// The password is stored AES-encrypted under the device-derived key; if
					// encryption throws, an empty password is stored.
					try {
						String key = KeyUtil.getKeyAndroidId(mContext);
						String psw = AES.encrypt(key, userPsw);
						user.setPsw(psw);
					} catch (Exception e) {
						e.printStackTrace();
						user.setPsw("");
					}
					
					userData.insertUserInfo(user);

					MyApplication.isLogin = true;

					// BookShelfActivity reads uid and sid for its request and username for the
					// avatar URL.
					AppPreference.getInstance().write(ConstantKeyword.USER_UID, user.getUid());
					AppPreference.getInstance().write(ConstantKeyword.USER_SID, user.getSid());
					AppPreference.getInstance().write(ConstantKeyword.USER_USERNAME, user.getName());

					Intent intent = new Intent(mContext, BookShelfActivity.class);
					startActivity(intent);
					// Finishing removes the login screen from the back stack.
					LoginActivity.this.finish();

				} else {
					CustomToast.showToast(mContext, R.string.login_error_cv);
				}
			} else {
				CustomToast.showToast(mContext, R.string.login_error_cv);
			}
		}
	};

	/**
	 * 登录失败
	 */
	private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A network or server failure hides any loading dialog, shows an error and returns
			// focus to the username field.
			hideLoadingDialog();
			CustomToast.showToast(mContext, R.string.login_error);
			userNameEditText.requestFocus();
		}
	};

	/***
	 * 内容编辑框获取焦点
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String text;

		switch (v.getId()) {
		case R.id.userNameEditText:
			if(hasFocus){
				text = userNameEditText.getText().toString();
				// The phone number check runs only when the field gains focus and holds at least
				// 11 characters; shorter input is not checked.
				if (text.length() >= 11) {
					if (!PhoneNumberUtil.checkPhoneNumber(text)) {
						CustomToast.showToast(mContext, "请输入正确的手机号");
					}
				}
			}
		break;

		case R.id.userPswEditText:
			if(hasFocus){
				text = userPswEditText.getText().toString();
				// A password longer than 10 characters only triggers a warning toast; login is not
				// blocked.
				if (text.length() > 10) {
					CustomToast.showToast(mContext, "请输入正确的密码");
				}
			}
			break;
		}
	}

}
