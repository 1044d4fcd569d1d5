/*
 * Shows the signed-in user's purchased courses as a four-column grid for a TV remote. On start it
 * shows a loading animation and the last user's name and avatar, then asks the server for the
 * user's book list. On success the server list replaces the locally stored books. On any error,
 * including no network, the stored copy stays. Both outcomes rebuild the grid from the local store
 * through refreshBookShelfFromLocal. Choosing an item of type BOOK_TYPE_WEIKE opens
 * BookListActivity and remembers that book as the last one opened.
 */
package com.mibevel.PrimaryClassTV;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.BasicParams;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.AppPreference;
import com.base.BaseActivity;
import com.mibevel.PrimaryClassTV.db.book.Book;
import com.mibevel.PrimaryClassTV.db.book.BookData;
import com.mibevel.PrimaryClassTV.db.user.User;
import com.mibevel.PrimaryClassTV.db.user.UserBookData;
import com.mibevel.PrimaryClassTV.db.user.UserData;
import com.mibevel.PrimaryClassTV.request.UserBookRequest;
import com.mibevel.PrimaryClassTV.widget.AutoLayoutManager;
import com.mibevel.PrimaryClassTV.widget.MetroViewBorderImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.utils.ImageUtil;
import com.utils.NetUtil;
import com.utils.StringUtil;
import com.view.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 我的微课列表页
 */
public class BookShelfActivity extends BaseActivity {

	private RecyclerView bookshelfRecyclerView;

	private ImageView loadingImage;
	private AnimationDrawable animationDrawable;

	/**
	 * Kept so onResume can tell whether onPause cancelled the last request and it must be sent
	 * again.
	 */
	private UserBookRequest userBookRequest;

	/**
	 * The same list object is handed to BookShelfAdapter, so clearing or refilling it here changes
	 * what the grid shows, and clickItem reads it with adapter positions.
	 */
	private List<Book> bookList;
	private UserData userData;
	private UserBookData userBookData;
	private BookData bookData;

	private ImageView avatarImageView; //头像
	private TextView mobileText; //手机号

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_bookshelf);
	}

	@Override
	protected void init() {

		bookList = new ArrayList<>();

		userBookData = new UserBookData();
		bookData = new BookData();
		userData = new UserData();
	}

	@Override
	protected void findViews() {
		loadingImage = (ImageView) this.findViewById(R.id.loadingImage);
		avatarImageView = (ImageView) this.findViewById(R.id.avatarImageView);
		mobileText = (TextView) this.findViewById(R.id.mobileText);

		bookshelfRecyclerView = (RecyclerView) this.findViewById(R.id.bookshelfRecyclerView);
	}

	@Override
	protected void setListeners() {
	
	}

	@Override
	protected void initViews() {

		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.setBackgroundResource(R.drawable.loading_anim);//设置播放的动画资源
		animationDrawable = (AnimationDrawable) loadingImage.getBackground();//获取动画对象
		// Posting defers the start until the view is attached and laid out. The running check
		// keeps a second start from restarting the animation.
		loadingImage.post(new Runnable() {//开始播放动画
			public void run() {
				if (animationDrawable != null && !animationDrawable.isRunning())
					animationDrawable.start();
			}
		});

		MetroViewBorderImpl mMetroViewBorderImpl = new MetroViewBorderImpl(this);
		mMetroViewBorderImpl.setBackgroundResource(R.drawable.border_color);

		// Four columns, scrolling vertically.
		GridLayoutManager gridlayoutManager = new AutoLayoutManager(this, 4);
		gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		bookshelfRecyclerView.setLayoutManager(gridlayoutManager);
		// The list itself does not take focus, so D-pad focus goes to its items.
		bookshelfRecyclerView.setFocusable(false);

		mMetroViewBorderImpl.attachTo(bookshelfRecyclerView);

		User lastUser = userData.lastLoginUserInfo();
		if (lastUser != null) {
			mobileText.setText(lastUser.getName());
		}

		// The avatar and the shelf load independently; only the shelf load hides the loading
		// animation when it ends.
		updateAvatar();
		getUserBooksFromNetwork();

	}

	/**
	 * 更新头像
	 */
	private void updateAvatar() {
		// The default avatar stays if the download fails. The URL comes from the stored username,
		// e.g. username abc gives IMAGE_URL + /face/abc.png.
		avatarImageView.setImageResource(R.mipmap.menu_avatar);
		String username = AppPreference.getInstance().read(ConstantKeyword.USER_USERNAME);
		String imageUrl = ConstantURL.IMAGE_URL + "/face/" + username + ".png";
		if (StringUtil.isNotNull(imageUrl)) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			builder.cacheOnDisc();
			builder.imageScaleType(ImageScaleType.EXACTLY);
			DisplayImageOptions options = builder.build();
			ImageLoader.getInstance().displayImage(imageUrl, avatarImageView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The downloaded bitmap is cut to a circle before it is shown.
					avatarImageView.setImageBitmap(ImageUtil.toRoundBitmap(loadedImage));
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause cancels requests tagged with TAG, so a cancelled request here means the shelf
		// load was cut off and is sent again on return.
		if (userBookRequest != null && userBookRequest.isCanceled()) {
			getUserBooksFromNetwork();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		release();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * Cancels queued requests, then drops the data helpers and the list, calling each helper's own
	 * release before its reference is cleared.
	 */
	private void release() {
		MyApplication.getInstance().cancelPendingRequests(TAG);

		userData = null;
		bookList = null;

		if (bookData != null) {
			bookData.release();
		}
		bookData = null;

		if (userBookData != null) {
			userBookData.release();
		}
		userBookData = null;

		if (bookList != null) {
			bookList.clear();
		}
		bookList = null;

		if (userBookRequest != null)
			userBookRequest.release();

		userBookRequest = null;

	}

	/**
	 * 更新书架列表
	 */
	private void updateShelfList() {
		if (bookList != null) {

			// A new adapter is built on every refresh, bound to the shared bookList.
			BookShelfAdapter adapter = new BookShelfAdapter(BookShelfActivity.this, bookList);
			bookshelfRecyclerView.setAdapter(adapter);

			bookshelfRecyclerView.scrollToPosition(0); //跳到第0个item
			// Focus is requested 500 ms later because the first item's view holder exists only
			// after the grid has laid out; if it is still missing then, no item gets focus.
			bookshelfRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (bookshelfRecyclerView.findViewHolderForAdapterPosition(0) != null) {
						bookshelfRecyclerView.findViewHolderForAdapterPosition(0).itemView.requestFocus();
					}
				}
			}, 500);

		}

	}

	/**
	 * 加载本地微课
	 */
	private void refreshBookShelfFromLocal() {

		// The list is cleared and refilled in place rather than replaced, so the adapter's
		// reference stays valid.
		if (bookList != null) {
			bookList.clear();
		}

		String uid = AppPreference.getInstance().read(ConstantKeyword.USER_UID);

		// If selectBuyLastBook finds the last opened book for this user, it goes first, so it is
		// the item that receives initial focus.
		String lastBookID = AppPreference.getInstance().read(ConstantKeyword.UD_LAST_OPEN_BOOK);
		if (StringUtil.isNotNull(lastBookID)) {
			Book lastBook = userBookData.selectBuyLastBook(uid, lastBookID);
			if (lastBook != null) {
				bookList.add(lastBook);
			}
		}

		// Appends the user's other stored books to the same list.
		userBookData.selectUserBooksWithUserId(uid, lastBookID, bookList);

		if (bookList != null && bookList.size() > 0) {
			updateShelfList();
		} else {
			// An empty shelf only shows a toast telling the user to buy courses on a phone; the
			// grid keeps whatever adapter it had.
			CustomToast.showToast(mContext, "您没有购买视频微课，请在手机上购买。");
		}
	}

	private void getUserBooksFromNetwork() {
		// Without a network the error listener is called directly with NoConnectionError, so the
		// stored shelf is shown the same way as after a failed request.
		if (NetUtil.detectAvailable(mContext)) {

			String uid = AppPreference.getInstance().read(ConstantKeyword.USER_UID);
			String sid = AppPreference.getInstance().read(ConstantKeyword.USER_SID);

			// A fresh random long per request, turned into a string, goes into the common request
			// parameters.
			Random random = new Random();
			String random_string = String.valueOf(random.nextLong());
			BasicParams basicParams = MyApplication.getBasicParams(random_string);

			userBookRequest = new UserBookRequest(basicParams, uid, sid, bookShelfErrorListener, bookShelfSuccessListener);
			// Tagged with TAG so onPause and release can cancel it.
			MyApplication.getInstance().addToRequestQueue(userBookRequest, TAG);
		} else {
			bookShelfErrorListener.onErrorResponse(new NoConnectionError());
		}

	}

	private Response.Listener<List<Book>> bookShelfSuccessListener = new Response.Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> bookList) {

			// A null response leaves the local store untouched. Otherwise the user's links and all
			// stored books are deleted and rewritten from the response, skipping null entries, so
			// the store matches the server list.
			if (bookList != null) {
				String uid = AppPreference.getInstance().read(ConstantKeyword.USER_UID);
				userBookData.deleteBooks(uid);
				bookData.deleteBooks();
				for (Book book : bookList) {
					if (book != null) {
						bookData.insertBook(book);
						userBookData.insertUserBook(uid, book.getBookId());
					}
				}
			}

			refreshBookShelfFromLocal();

			// The loading animation is hidden only after the local shelf has been rebuilt.
			loadingImage.setVisibility(View.GONE);
			if (animationDrawable != null && animationDrawable.isRunning())
				animationDrawable.stop();
		}
	};

	private Response.ErrorListener bookShelfErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the last stored shelf is shown unchanged.
			refreshBookShelfFromLocal();

			loadingImage.setVisibility(View.GONE);
			if (animationDrawable != null && animationDrawable.isRunning())
				animationDrawable.stop();
		}
	};

	/**
	 * 打开课程
	 */
	public void clickItem(int position) {

		// The position comes from the cell's view tag; positions outside the list are ignored.
		if (position >= 0 && position < bookList.size()) {
			Book book = bookList.get(position);
			// Books of other types do nothing. The id is saved so the next refresh puts this book
			// first, and the Book is passed to BookListActivity as a Serializable extra.
			if (book != null && book.getType() == Constant.BOOK_TYPE_WEIKE) {
				AppPreference.getInstance().write(ConstantKeyword.UD_LAST_OPEN_BOOK, book.getBookId());
				Intent intent = new Intent(mContext, BookListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	}

}
