/*
 * Plain holder for one chapter: its id, name and owning book id, plus its video list, which stays
 * null until setVideos is called.
 */
package com.mibevel.PrimaryClassTV.db.vod;

import java.util.List;

/**
 * A row of CHAPTER, with its videos once they are loaded.
 */
public class Chapter {
    private String chapterID;
    private String chapterName;
    private String bookID;
    /**
     * Keeps the very list it is given, so later changes to that list show here too.
     */
    private List<Video> videos;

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

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
