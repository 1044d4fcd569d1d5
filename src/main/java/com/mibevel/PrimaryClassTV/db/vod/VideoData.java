/*
 * Stores and reads video entries in the VIDEO table, keyed by the triple videoID, chapterID and
 * bookID, on the database shared through DBOpenHelper. insertVideo asks isExistVideo whether the
 * triple is present, then either renames that row or inserts a new one. Only the columns videoID,
 * chapterID, bookID and videoName are written, so other Video fields such as chapter name or
 * download URL are not kept here. Failures are printed and swallowed, and once release has cleared
 * the handle every database step fails that way.
 */
package com.mibevel.PrimaryClassTV.db.vod;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibevel.PrimaryClassTV.db.DBOpenHelper;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: VideoData
 * Package:com.mibevel.PrimaryClassTV.db.vod
 */
public class VideoData {
	private SQLiteDatabase db;

	public VideoData(){
		db = DBOpenHelper.getInstance().getDataBase();
	}

    public void release(){
        db = null;
    }

	public void insertVideo(Video video){
		if(video == null){
			return;
		}

		// Existence depends on all three IDs. The same videoID under another chapter or book gets
		// its own row.
		if(isExistVideo(video)){
			try {
				Object obj[] = {video.getVideoName(),video.getVideoID(),video.getChapterID(),video.getBookID()};
				// Only the name changes; the three key columns are used to find the row.
				String sql = "UPDATE VIDEO SET videoName =?  where videoID = ? and chapterID =? and bookID =?";
				db.execSQL(sql, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			try {
				Object obj[] = {video.getVideoID(),video.getChapterID(),video.getBookID(),video.getVideoName()};
				String sql = "REPLACE INTO VIDEO (videoID,chapterID,bookID,videoName) VALUES(?,?,?,?)";
				db.execSQL(sql, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否存在视频
	 * @param video
	 * @return
     */
	public boolean isExistVideo(Video video){
		if(video == null){
			return false;
		}
		boolean isExist = false;
		String arg[] = {video.getVideoID(),video.getChapterID(),video.getBookID()};
		String sql = "SELECT * FROM VIDEO WHERE videoID = ? and chapterID = ? and bookID = ?";
		try {
			Cursor cursor = db.rawQuery(sql,arg);
			if(cursor.getCount() > 0){
				isExist = true;
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * 删除视频
	 * @param bookID
	 */
	public void deleteVideo(String bookID){
		// Deletes every video of the book across all of its chapters.
		if(StringUtil.isEmpty(bookID)){
			return;
		}
		String arg[] = {bookID};
		String sb = "DELETE FROM VIDEO where bookID = ? ";
		try {
			db.execSQL(sb, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询视频
	 * @param bookID
	 * @param chapterID
     * @return
     */
	public List<Video> selectVideos(String bookID,String chapterID){
		if(StringUtil.isEmpty(bookID)
                || StringUtil.isEmpty(chapterID)){
			return null;
		}

		List<Video> videos = null;
		Cursor cursor = null;
		try {
			String sb = "SELECT * FROM VIDEO WHERE chapterID=? and bookID=?";
			// Argument order matches the placeholders: chapterID first, then bookID.
			String arg[] = {chapterID, bookID};
			cursor = db.rawQuery(sb, arg);
			// With no matching rows, videos stays null rather than becoming an empty list.
			if (cursor.getCount() > 0) {
				videos = new ArrayList<Video>();
				while (cursor.moveToNext()) {
					Video video = new Video();
					video.setVideoID(cursor.getString(cursor.getColumnIndex("videoID")));
					video.setBookID(cursor.getString(cursor.getColumnIndex("bookID")));
					video.setChapterID(cursor.getString(cursor.getColumnIndex("chapterID")));
                    video.setVideoName(cursor.getString(cursor.getColumnIndex("videoName")));
					videos.add(video);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
}
