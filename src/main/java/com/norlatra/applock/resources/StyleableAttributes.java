package com.norlatra.applock.resources;

import com.norlatra.applock.R;

/**
 * The custom views' attribute arrays, declared in res/values/attrs.xml.
 */
public class StyleableAttributes {
    public static final int[] SecurityView = R.styleable.SecurityView;
    public static final int[] RobotoTextView = R.styleable.RobotoTextView;
}
