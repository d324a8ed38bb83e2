package com.norlatra.applock.hiddencam;

/**
 * One intruder photo, stored as JSON by AppPrefs. The field names are the stored format.
 */
public class IntruderRecord {
    private String imagePath;
    private String packageName;
    private String appName;
    private long timestamp;

    public IntruderRecord(String imagePath, String packageName, String appName, long timestamp) {
        this.imagePath = imagePath;
        this.packageName = packageName;
        this.appName = appName;
        this.timestamp = timestamp;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
