/*
 * Binds the activity's book list to grid cells that show each cover. Pressing the remote's OK or
 * Enter key on a cell calls BookShelfActivity.clickItem with that cell's position. The position is
 * stored as the cell's view tag at bind time and read back in onKey.
 */
package com.mibevel.PrimaryClassTV;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibevel.PrimaryClassTV.db.book.Book;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BookShelfAdapter extends RecyclerView.Adapter<BookShelfAdapter.ViewHolder>  implements View.OnKeyListener{

	private static final String TAG = BookShelfAdapter.class.getSimpleName();

	/**
	 * The constructor keeps the activity's list itself, not a copy, so changes made there show up
	 * here at the next bind.
	 */
	private List<Book> mDataset;
	private View.OnFocusChangeListener mOnFocusChangeListener;
	private OnBindListener onBindListener;
	private BookShelfActivity bookShelfActivity;

	public BookShelfAdapter(BookShelfActivity bookShelfActivity, List<Book> dataset) {
		this.bookShelfActivity = bookShelfActivity;
		mDataset = dataset;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(bookShelfActivity).inflate(R.layout.bookshelf_item, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		if (mDataset.size() != 0) {
			final Book book = mDataset.get(position);
			if (book != null) {

				// Without a cover URL, any load still running for this recycled view is cancelled
				// and the image cleared, so an earlier book's cover cannot appear.
				if (book.getBookCoverUrl() != null) {

					DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
					builder.bitmapConfig(Bitmap.Config.RGB_565);
					builder.cacheOnDisc();
					builder.imageScaleType(ImageScaleType.EXACTLY);

					DisplayImageOptions options = builder.build();
					ImageLoader.getInstance().displayImage(book.getBookCoverUrl(), viewHolder.mPostImg, options, null);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.mPostImg);
					viewHolder.mPostImg.setImageDrawable(null);
				}

				// Focusability, the key listener and the tag are set again on every bind because
				// recycled views keep the values from their previous position.
				viewHolder.itemView.setFocusable(true);
				viewHolder.itemView.setOnKeyListener(this);
				viewHolder.itemView.setTag(position);
				viewHolder.itemView.setOnFocusChangeListener(mOnFocusChangeListener);

				// Optional hook, run after each cell is bound when one is set.
				if (onBindListener != null) {
					onBindListener.onBind(viewHolder.itemView, position);
				}
			}
		}

	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * Replaces the backing list; getItemCount and binding read whichever list is current.
	 */
	public void setData(List<Book> data){
		mDataset = data;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView mPostImg;

		public ViewHolder(View itemView) {
			super(itemView);
			mPostImg = (ImageView) itemView.findViewById(R.id.iv_image);
		}
	}

	public interface OnBindListener {
		void onBind(View itemView, int position);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key release, so one press gives one click; returning true consumes the key.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER: {
					Log.d("adapter", "enter--->");
					// The tag is the position set in onBindViewHolder; a negative value falls
					// through and leaves the key unhandled.
					int position = (Integer) v.getTag();
					if (position >= 0 ) {
						bookShelfActivity.clickItem(position);
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

}
