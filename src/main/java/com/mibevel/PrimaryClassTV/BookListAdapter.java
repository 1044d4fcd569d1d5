/*
 * Expandable list adapter that shows chapters as groups and their videos as child rows, reading
 * from the list it is given. Each child row is tagged with its group and child position every time
 * it is bound. The adapter is also each row's key listener: on a DPAD center or Enter key release
 * it reads those tags back and calls requestURLWithVideo on the owning activity. A null chapter
 * shows no name and no children.
 */
package com.mibevel.PrimaryClassTV;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mibevel.PrimaryClassTV.db.vod.Chapter;
import com.mibevel.PrimaryClassTV.db.vod.Video;

import java.util.List;

public class BookListAdapter extends BaseExpandableListAdapter implements View.OnKeyListener {

    private LayoutInflater inflater;
    private List<Chapter> chapterLists;

    private BookListActivity bookListActivity;

    public BookListAdapter(BookListActivity activity, List<Chapter> list) {
        this.chapterLists = list;
        this.bookListActivity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a null chapter or one without a video list.
        Chapter chapterItem = chapterLists.get(groupPosition);
        if (chapterItem != null) {
            List<Video> videos = chapterItem.getVideos();
            if (videos != null) {
                return videos.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are plain positions, unique only within a group; hasStableIds returning false
        // tells the list they don't follow the data.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null chapter or a null video list counts as zero children, so that group shows no
        // rows.
        Chapter chapterItem = chapterLists.get(groupPosition);
        if (chapterItem != null) {
            List<Video> videos = chapterItem.getVideos();
            if (videos != null) {
                return videos.size();
            }
        }
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        VideoViewHolder itemHolder;
        // Rows are inflated only when none is recycled. The holder and key listener are set on new
        // rows only. The position tags below are set on every bind, because a reused row may now
        // show a different video.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vod_chapter_video_item, null);
            itemHolder = new VideoViewHolder();
            itemHolder.videoNameText = (TextView) convertView.findViewById(R.id.videoNameText);
            convertView.setOnKeyListener(this);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (VideoViewHolder) convertView.getTag();
        }

        // Remember the position so the key listener can find the video
        convertView.setTag(R.id.tag_groupPosition, Integer.valueOf(groupPosition));
        convertView.setTag(R.id.tag_childPosition, Integer.valueOf(childPosition));

        // Text is only set when the chapter, its video list and the video are all non-null.
        Chapter chapterItem = chapterLists.get(groupPosition);
        if (chapterItem != null) {
            List<Video> videos = chapterItem.getVideos();
            if (videos != null) {
                Video video = videos.get(childPosition);
                if (video != null) {
                    itemHolder.videoNameText.setText(video.getVideoName());
                }
            }
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapterLists.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return chapterLists.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChapterViewHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vod_chapter_item, null);
            groupHolder = new ChapterViewHolder();
            groupHolder.chapterNameText = (TextView) convertView.findViewById(R.id.chapterNameText);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ChapterViewHolder) convertView.getTag();
        }
        Chapter chapterItem = chapterLists.get(groupPosition);
        if (chapterItem != null) {
            groupHolder.chapterNameText.setText(chapterItem.getChapterName());
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every video row is selectable, so the list can move the selection and focus onto it.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key release acts, so one press sends one request. Other keys return false and stay
        // with the list for navigation.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Both tags are set in getChildView, the only place this listener is attached, so they
            // are present on any row that reaches here.
            int groupPosition = (Integer) v.getTag(R.id.tag_groupPosition);
            int childPosition = (Integer) v.getTag(R.id.tag_childPosition);

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                {
                    Log.d(">>>>>>adapter>>>>>>>", "enter--->" + groupPosition + "-" + childPosition);
                    bookListActivity.requestURLWithVideo(groupPosition, childPosition);
                }
                // Returning true consumes the release so nothing else handles it.
                return true;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Stored as the row's plain tag so findViewById runs only once for each inflated row.
     */
    static class VideoViewHolder {
        public TextView videoNameText;
    }

    static class ChapterViewHolder {
        public TextView chapterNameText;
    }
}
