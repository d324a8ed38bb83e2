package com.norlatra.applock.wallpaper.network.json;

/**
 * One feed row. Each column is an object {"$t": "value"}, under the column's "gsx$" name.
 */
public class EntryElement {
    private TextValue gsx$name;
    private TextValue gsx$url;
    private TextValue gsx$blurrurl;
    private TextValue gsx$thumb;
    private TextValue gsx$date;

    public TextValue getGsx$name() {
        return gsx$name;
    }

    public TextValue getGsx$url() {
        return gsx$url;
    }

    public TextValue getGsx$blurrurl() {
        return gsx$blurrurl;
    }

    public TextValue getGsx$thumb() {
        return gsx$thumb;
    }

    public TextValue getGsx$date() {
        return gsx$date;
    }
}
