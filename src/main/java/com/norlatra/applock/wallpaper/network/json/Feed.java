/*
 * Middle level of the feed JSON, holding the list of entry rows.
 */
package com.norlatra.applock.wallpaper.network.json;

import java.util.List;

public class Feed {
    private List<EntryElement> entry;

    public List<EntryElement> getEntry() {
        return entry;
    }
}
