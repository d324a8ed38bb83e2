package com.norlatra.applock.wallpaper.network.json;

/**
 * Root of the spreadsheet feed: {"feed":{"entry":[...]}}. Gson fills the fields by name.
 */
public class GJson {
    private Feed feed;

    public Feed getFeed() {
        return feed;
    }
}
