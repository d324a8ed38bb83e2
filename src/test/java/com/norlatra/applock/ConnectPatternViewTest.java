package com.norlatra.applock;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.ConnectPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectPatternViewTest {
    private final StringBuilder log = new StringBuilder();
    private ConnectPatternView pad;

    /** A pad as the lock views build it, after the theme page saved blue dots of 10 and yellow
     *  lines of 6; its listener logs Start, Complete, cleaRed, reseT. */
    private void make() {
        new LockTheme("", 0, 0xff0000ff, 0xffffff00, 10, 6).save(Device.context());
        pad = new ConnectPatternView(Device.context());
        pad.setOnConnectPatternListener(new ConnectPatternView.ConnectPatternListener() {
            public void onPatternStart() { log.append('S'); }
            public void onPatternComplete(ArrayList<Integer> p) { log.append("C").append(p); }
            public void onPatternCleared() { log.append('R'); }
            public void onPatternReset() { log.append('T'); }
            public void showPattern() { }
            public void hidePattern() { }
        });
        pad.initPattern();
    }

    /** What the pad draws (900 px square at mdpi: cell centres at 150, 450, 750). */
    private String drawn() {
        StringBuilder s = new StringBuilder();
        pad.draw(new Canvas() {
            public void drawCircle(float x, float y, float r, Paint p) {
                s.append(String.format("o%.0f,%.0f r%.0f %x|", x, y, r, p.getColor()));
            }
            public void drawLine(float x, float y, float x2, float y2, Paint p) {
                s.append(String.format("l%.0f,%.0f-%.0f,%.0f w%.0f %x|", x, y, x2, y2, p.getStrokeWidth(), p.getColor()));
            }
        });
        return s.toString();
    }

    @Test
    public void dragConnectsCellsOnceAndDrawsWithTheTheme() {
        make();
        Device.drawPattern(pad, 0, 1, 0, 4);
        assertEquals("SC[0, 1, 4]", log.toString());
        assertEquals("l150,150-450,150 w6 ffffff00|l450,150-450,450 w6 ffffff00|o150,150 r13 ffffff00|"
                + "o450,150 r13 ffffff00|o750,150 r10 ff0000ff|o150,450 r10 ff0000ff|o450,450 r13 ffffff00|"
                + "o750,450 r10 ff0000ff|o150,750 r10 ff0000ff|o450,750 r10 ff0000ff|o750,750 r10 ff0000ff|",
                drawn());
    }

    @Test
    public void marksResetAndClear() {
        make();
        Device.drawPattern(pad, 0, 1);
        pad.showError();
        assertTrue(drawn().startsWith("l150,150-450,150 w6 ffff0000|o150,150 r13 ffff0000|"));
        Device.drawPattern(pad, 2, 5);
        assertEquals("SC[0, 1]SC[2, 5]", log.toString());
        pad.showWrongPattern();
        assertTrue(drawn().startsWith("l750,150-750,450 w6 ff00ff00|"));
        pad.resetPattern();
        assertTrue(drawn().startsWith("l"));
        Device.idleFor(1000);
        assertFalse(drawn().contains("l") || drawn().contains("r13"));
        Device.drawPattern(pad, 3);
        pad.clearPattern();
        assertFalse(drawn().contains("r13"));
        assertEquals("SC[0, 1]SC[2, 5]TSC[3]R", log.toString());
    }
}
