/*
 * Plain holder for one video: its id and name, the book and chapter it belongs to with that
 * chapter's name, its download URL and two list positions, all filled through setters.
 */
package com.mibevel.PrimaryClassTV.db.vod;

/**
 * A row of VIDEO (a section of a chapter); chapterIndex and videoIndex are its list positions.
 */
public class Video {
    private String videoID;
    private String videoName;
    private String bookID;
    /**
     * Together with bookID this places the video; BookListActivityTest reads videos back by book
     * "201" and chapter "12".
     */
    private String chapterID;
    private String chapterName;
    private String downloadUrl;
    /**
     * Both positions are 0 until set, the same as a real first position, so 0 alone doesn't show
     * that one was set.
     */
    private int chapterIndex;
    private int videoIndex;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }
}
