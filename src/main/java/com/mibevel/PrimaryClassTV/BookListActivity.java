/*
 * Screen that lists one book's chapters and videos in an expandable list and opens the player for
 * a picked video. initViews starts a loading animation, loads the cover and asks the server for
 * the book's videos. On a non-empty reply the book's local chapter and video rows are replaced; on
 * success or error the list is then rebuilt from the local tables, so stored data still shows when
 * the request fails. The adapter calls requestURLWithVideo with the picked position, which saves
 * it as the book's last position and asks for a playable URL. onPause cancels queued requests
 * under TAG, and onResume resends the chapter request if it was cancelled.
 */
package com.mibevel.PrimaryClassTV;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.BasicParams;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.AppPreference;
import com.base.BaseActivity;
import com.mibevel.PrimaryClassTV.db.book.Book;
import com.mibevel.PrimaryClassTV.db.vod.Chapter;
import com.mibevel.PrimaryClassTV.db.vod.ChapterData;
import com.mibevel.PrimaryClassTV.db.vod.Video;
import com.mibevel.PrimaryClassTV.db.vod.VideoData;
import com.mibevel.PrimaryClassTV.request.ChapterRequest;
import com.mibevel.PrimaryClassTV.request.VideoURLRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.view.CustomToast;

import java.util.List;
import java.util.Random;

public class BookListActivity extends BaseActivity {

    private ExpandableListView chapterListView;
    private ImageView bookImage;

    private Book book;

    private ChapterData chapterData;
    private VideoData videoData;
    private List<Chapter> chapters;

    private Context mContext;
    private TextView bookText;
    private ImageView loadingImage;
    private AnimationDrawable animationDrawable;

    /**
     * Kept so onResume can tell whether onPause cancelled it, and so release() can release it.
     */
    private ChapterRequest chapterRequest;

    @Override
    protected void initViews() {
        // Relies on init having read book and findViews having found the views. With no book in
        // the intent the screen closes instead of loading.
        if (book == null) {
            onBackPressed();
        } else {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setBackgroundResource(R.drawable.loading_anim);
            animationDrawable = (AnimationDrawable) loadingImage.getBackground();
            // The animation is started from a task posted to the view's queue, run later on the UI
            // thread, instead of inline; the check avoids restarting it.
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    if (animationDrawable != null && !animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            });

            bookText.setText(book.getBookName());
            chapterListView.setItemsCanFocus(true);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // RGB_565 stores each cover pixel in two bytes, half of ARGB_8888.
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.cacheOnDisc();
            builder.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions mOptions = builder.build();
            ImageLoader.getInstance().displayImage(book.getBookCoverUrl(), bookImage, mOptions, null);

            getChapterFromServer();
        }
    }

    private void getChapterFromLocal() {
        // Rebuilds chapters from the local tables. For chapter i it loads that book's videos and
        // stamps each with chapter index i and video index j, matching its group and child
        // position in the list. For example, the third video of the second chapter gets chapter
        // index 1 and video index 2.
        chapters = chapterData.selectChapters(book.getBookId());
        if (chapters != null) {
            int chapterSize = chapters.size();
            for (int i = 0; i < chapterSize; i++) {
                Chapter chapter = chapters.get(i);
                if (chapter != null) {
                    List<Video> chapterVideos = videoData.selectVideos(book.getBookId(), chapter.getChapterID());
                    if (chapterVideos != null) {
                        int videoSize = chapterVideos.size();
                        for (int j = 0; j < videoSize; j++) {
                            Video video = chapterVideos.get(j);
                            if (video != null) {
                                video.setChapterIndex(i);
                                video.setVideoIndex(j);
                            }
                        }
                        chapter.setVideos(chapterVideos);
                    }
                }
            }
        } else {
            // With no stored chapter list there is nothing to show, so the screen closes.
            onBackPressed();
        }
    }

    private void getChapterFromServer() {
        // A new random long goes into the shared parameters of each chapter request.
        String random = String.valueOf(new Random().nextLong());
        BasicParams basicParams = MyApplication.getBasicParams(random);

        // Note the argument order: the error listener comes before the success listener.
        chapterRequest = new ChapterRequest(basicParams, book.getBookId(), chapterErrorListener, chapterSuccessListener);
        MyApplication.getInstance().addToRequestQueue(chapterRequest, TAG);
    }

    /**
     * The reply is one flat list of videos, each carrying its chapter ID and name; chapters are
     * rebuilt from those fields.
     */
    private Response.Listener<List<Video>> chapterSuccessListener = new Response.Listener<List<Video>>() {

        @Override
        public void onResponse(List<Video> videos) {
            // A null or empty reply keeps the existing local rows. Otherwise the book's chapters
            // and videos are deleted and written again from the reply. insertChapter is called
            // once per video, so a chapter holding three videos is passed to it three times.
            if (videos != null && videos.size() > 0) {
                chapterData.deleteChapter(book.getBookId());
                videoData.deleteVideo(book.getBookId());

                for (Video video : videos) {
                    if (video != null) {
                        chapterData.insertChapter(book.getBookId(), video.getChapterID(), video.getChapterName());
                        videoData.insertVideo(video);
                    }
                }
            }

            // Runs even when nothing was saved, so whatever the tables already hold is shown.
            getDataUpdateList();
        }
    };

    private Response.ErrorListener chapterErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the list falls back to rows stored by an earlier successful reply, if
            // any.
            getDataUpdateList();
        }
    };

    /**
     * Shared ending for both outcomes: load from the tables, hide and stop the loading animation,
     * fill the list, then restore the last picked position.
     */
    private void getDataUpdateList() {
        getChapterFromLocal();
        loadingImage.setVisibility(View.GONE);
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        updateChapterList();
        // The selection is restored 500 ms later. The book check covers release() having run in
        // the meantime.
        chapterListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (book != null) {
                    // Keys are a prefix plus the book ID, so each book keeps its own last
                    // position. With nothing saved both read 0, which selects the first video of
                    // the first chapter.
                    int groupPosition = AppPreference.getInstance().readInt(ConstantKeyword.UD_LAST_GROUP + book.getBookId());
                    int childPosition = AppPreference.getInstance().readInt(ConstantKeyword.UD_LAST_CHILD + book.getBookId());
                    // Passing true expands the group so the selected child is visible.
                    chapterListView.setSelectedChild(groupPosition, childPosition, true);
                    chapterListView.requestFocus();
                }
            }
        }, 500);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_booklist);
    }

    @Override
    protected void init() {
        mContext = this;
        // The caller passes the book as a Serializable extra named "book"; it is null when absent.
        book = (Book) getIntent().getSerializableExtra("book");

        chapterData = new ChapterData();
        videoData = new VideoData();
    }

    @Override
    protected void findViews() {
        chapterListView = (ExpandableListView) findViewById(R.id.chapterListView);
        bookImage = (ImageView) findViewById(R.id.bookImage);
        bookText = (TextView) findViewById(R.id.bookTextView);

        loadingImage = (ImageView) findViewById(R.id.loadingImage);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A request that onPause cancelled is sent again, with the loading animation.
        if (chapterRequest != null && chapterRequest.isCanceled()) {
            loadingImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
            getChapterFromServer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every request queued under this activity's TAG, including a pending video URL
        // request. The cancelled chapterRequest is what lets onResume resend it.
        MyApplication.getInstance().cancelPendingRequests(TAG);
        loadingImage.setVisibility(View.GONE);
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * Called from onDestroy. It drops the data and listeners, cancels queued requests and releases
     * the chapter request so it no longer holds its listeners.
     */
    private void release() {
        if (chapters != null) {
            chapters.clear();
        }
        chapters = null;
        videoData = null;
        chapterData = null;
        book = null;
        chapterErrorListener = null;
        chapterSuccessListener = null;
        MyApplication.getInstance().cancelPendingRequests(TAG);
        if (chapterRequest != null) {
            chapterRequest.release();
        }
        chapterRequest = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void updateChapterList() {
        // A null or empty chapter list leaves any earlier adapter in place.
        if (chapters == null || chapters.size() < 1) {
            return;
        }

        // A new adapter is set on each refresh. Every group is expanded so all videos are visible
        // without opening chapters.
        BookListAdapter bookListAdapter = new BookListAdapter(this, chapters);
        chapterListView.setAdapter(bookListAdapter);
        int groupCount = bookListAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            chapterListView.expandGroup(i);
        }
    }

    private Response.Listener<String> videoSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String url) {
            // A null or empty URL means the video isn't available yet, so a toast is shown instead
            // of opening the player.
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(mContext, PlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                CustomToast.showToast(mContext, "暂未开通，稍等几天！");
            }
        }
    };

    /**
     * Any failure of the URL request shows the same string resource.
     */
    private Response.ErrorListener videoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            CustomToast.showToast(mContext, R.string.login_error);
        }
    };

    /**
     * Called by the adapter's key listener with list positions. Positions past the end and null
     * entries do nothing. The position is saved as this book's last one before the request is
     * sent, so it is restored next time even if the URL request fails.
     */
    public void requestURLWithVideo(int groupPosition, int childPosition) {
        if (groupPosition < chapters.size()) {
            Chapter chapter = chapters.get(groupPosition);
            if (chapter != null) {
                List<Video> videos = chapter.getVideos();
                if (videos != null && childPosition < videos.size()) {
                    Video video = videos.get(childPosition);
                    if (video != null) {
                        AppPreference.getInstance().writeInt(ConstantKeyword.UD_LAST_GROUP + book.getBookId(), groupPosition);
                        AppPreference.getInstance().writeInt(ConstantKeyword.UD_LAST_CHILD + book.getBookId(), childPosition);
                        // 请求服务器 地址。
                        String random = String.valueOf(new Random().nextLong());
                        BasicParams basicParams = MyApplication.getBasicParams(random);
                        // Reads as an empty string when no user ID has been stored.
                        String uid = AppPreference.getInstance().read(ConstantKeyword.USER_UID);
                        VideoURLRequest videoURLRequest = new VideoURLRequest(basicParams, book.getBookId(), uid, video.getChapterID(), video.getVideoID(), videoErrorListener, videoSuccessListener);
                        MyApplication.getInstance().addToRequestQueue(videoURLRequest, TAG);
                    }
                }
            }
        }
    }
}
