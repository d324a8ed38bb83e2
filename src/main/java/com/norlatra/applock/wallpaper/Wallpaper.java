/*
 * Stores the five strings of a wallpaper feed row, set in the constructor. Only the full image URL
 * and the thumbnail URL can be read from outside.
 */
package com.norlatra.applock.wallpaper;

/**
 * One row of the wallpaper feed.
 */
public class Wallpaper {
    private String name;
    private String url;
    private String blurUrl;
    private String thumbUrl;
    private String date;

    public Wallpaper(String name, String url, String blurUrl, String thumbUrl, String date) {
        this.name = name;
        this.url = url;
        this.blurUrl = blurUrl;
        this.thumbUrl = thumbUrl;
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
