/*
 * Describes the look of the pattern lock screen: wallpaper path, background drawable, dot and line
 * colors, dot size and line width. It is a plain value holder stored as Gson JSON by AppPrefs;
 * load returns the stored theme or the default built there, and save writes this instance back.
 * Because Gson maps fields by name, renaming a field drops its value from themes already saved.
 */
package com.norlatra.applock.theme;

import android.content.Context;

import com.norlatra.applock.storage.AppPrefs;

public class LockTheme {
    private String wallpaperPath;
    private int backgroundRes;
    /**
     * Color ints in packed ARGB form, as with Color.WHITE in the default theme.
     */
    private int dotColor;
    private int lineColor;
    private int dotSize;
    private int lineWidth;

    public void setWallpaperPath(String wallpaperPath) {
        this.wallpaperPath = wallpaperPath;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getDotColor() {
        return dotColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getDotSize() {
        return dotSize;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public LockTheme(String wallpaperPath, int backgroundRes, int dotColor, int lineColor, int dotSize, int lineWidth) {
        this.wallpaperPath = wallpaperPath;
        this.backgroundRes = backgroundRes;
        this.dotColor = dotColor;
        this.lineColor = lineColor;
        this.dotSize = dotSize;
        this.lineWidth = lineWidth;
    }

    public static LockTheme load(Context context){
        return AppPrefs.loadTheme(context);
    }

    /**
     * Overwrites the single stored theme; each save replaces the previous one.
     */
    public void save(Context context){
        AppPrefs.saveTheme(context, this);
    }
}
