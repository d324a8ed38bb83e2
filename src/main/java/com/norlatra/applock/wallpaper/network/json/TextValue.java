/*
 * Wraps one feed cell's text, read from the JSON key "$t".
 */
package com.norlatra.applock.wallpaper.network.json;

public class TextValue {
    private String $t;

    public String get$t() {
        return $t;
    }
}
