/*
 * Drags one finger across a bare ConnectPatternView, records the listener calls, and renders the
 * pad onto a recording canvas to check its lines and dots against the saved theme's colours, dot
 * radius and line width.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;

import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.ConnectPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectPatternViewTest {

    @Test
    public void dragConnectsEachCellOnceAndDrawsLinesBetweenCellCentres() {
        new LockTheme("", 0, 0xff0000ff, 0xffffff00, 10, 6).save(Device.context());
        StringBuilder log = new StringBuilder();
        ConnectPatternView pad = new ConnectPatternView(Device.context());
        pad.setOnConnectPatternListener(new ConnectPatternView.ConnectPatternListener() {
            public void onPatternStart() { log.append('S'); }
            public void onPatternComplete(ArrayList<Integer> p) { log.append("C").append(p); }
            public void onPatternCleared() { }
            public void onPatternReset() { }
            public void showPattern() { }
            public void hidePattern() { }
        });
        pad.initPattern();
        // Returning to cell 0 adds nothing, so the completed pattern is [0, 1, 4].
        Device.drawPattern(pad, 0, 1, 0, 4);
        // Lines are drawn first, one per connected pair, then all nine dots row by row; 13 is the
        // radius 10 times 1.3.
        assertEquals("SC[0, 1, 4]", log.toString());
        // 900 px square at mdpi: cell centres at 150, 450, 750; connected dots 1.3 times larger.
        assertEquals("l150,150-450,150 w6 ffffff00|l450,150-450,450 w6 ffffff00|o150,150 r13 ffffff00|"
                + "o450,150 r13 ffffff00|o750,150 r10 ff0000ff|o150,450 r10 ff0000ff|o450,450 r13 ffffff00|"
                + "o750,450 r10 ff0000ff|o150,750 r10 ff0000ff|o450,750 r10 ff0000ff|o750,750 r10 ff0000ff|",
                Device.drawn(pad));
    }
}
