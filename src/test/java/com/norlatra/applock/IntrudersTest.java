/*
 * Checks the intruders page of settings: its empty state, and rows built from stored intruder
 * records with the app's icon, name, date and a photo loaded on another thread. Photos are real
 * JPEG files in intruder_imgs; the tests open full-size views and delete a row, then check the
 * files and stored records. Image checks go through shown(), which waits on the loader with
 * Device.await.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.norlatra.applock.hiddencam.IntruderRecord;
import com.norlatra.applock.storage.AppPrefs;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntrudersTest {

    private final Context context = Device.context();
    private SettingsActivity activity;

    /** Settings as the app opens it, hidden camera on, then its intruders row. */
    private void openIntruders() {
        // The camera setting and permission are set before the activity is built, then its
        // intruders row is tapped and posted work run.
        AppPrefs.setIntruderCamEnabled(context, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
        activity.findViewById(R.id.settings_intruders_images).performClick();
        Device.idle();
    }

    private File photo(int width, int height) throws IOException {
        // The width names the file, so the 60 and 120 wide photos become intruder_60 and
        // intruder_120 and do not overwrite each other.
        File file = new File(context.getFilesDir(), "intruder_imgs/intruder_" + width + ".jpeg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank RGB_565 bitmap, JPEG-compressed at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Waits for the photo loader (own thread) to show a bitmap. */
    private static Bitmap shown(View view) throws InterruptedException {
        ImageView image = (ImageView) view;
        // Polls until a BitmapDrawable replaces whatever the view held before the load finished.
        Device.await(() -> image.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private View row(int position, int id) {
        // The row must be bound; findViewHolderForAdapterPosition returns null otherwise.
        return ((RecyclerView) activity.findViewById(R.id.f_intruders_recycler_view))
                .findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    @Test
    public void noRecordsShowTheNoIntrudersText() {
        openIntruders();
        assertTrue(activity.findViewById(R.id.f_intruders_no_intruders_text).isShown());
    }

    @Test
    public void recordsShowPhotoAppAndDateOpenFullSizeAndDelete() throws Exception {
        Drawable icon = new ColorDrawable(0xFF0000FF);
        // assertSame below checks that rows show this very drawable from the package manager.
        Device.packages().setApplicationIcon("com.example.bank", icon);
        File portrait = photo(60, 120);
        File landscape = photo(120, 60);
        // Records one minute apart; rows keep the order they were added in.
        long time = 1700000000000L;
        AppPrefs.addIntruderRecord(context, new IntruderRecord(portrait.getPath(), "com.example.bank", "Bank", time));
        AppPrefs.addIntruderRecord(context, new IntruderRecord(landscape.getPath(), "com.example.bank", "Bank 2", time + 60000));
        openIntruders();

        assertFalse(activity.findViewById(R.id.f_intruders_no_intruders_text).isShown());
        for (int i = 0; i < 2; i++) {
            Date date = new Date(time + i * 60000);
            assertEquals(i == 0 ? "Bank" : "Bank 2", text(i, R.id.i_recycler_view_intruder_app_name));
            // The date is the locale's short date, a space, then the locale's time.
            assertEquals(DateFormat.getDateFormat(context).format(date) + " "
                    + DateFormat.getTimeFormat(context).format(date), text(i, R.id.i_recycler_view_intruder_date));
            assertSame(icon, ((ImageView) row(i, R.id.i_recycler_view_intruder_app_icon)).getDrawable());
            View photo = row(i, R.id.i_recycler_view_intruder_image);
            // The thumbnail bitmap is fitted to the photo view's width.
            assertEquals(photo.getWidth(), shown(photo).getWidth());
        }

        // Full size: a landscape photo is turned upright, a portrait one shown as stored.
        for (int i = 1; i >= 0; i--) {
            // i = 1 is the landscape 120 by 60 photo; both open 60 wide and 120 high.
            row(i, R.id.i_recycler_view_intruder_image).performClick();
            Device.idle();
            Bitmap full = shown(activity.findViewById(R.id.f_intruder_photo_image));
            assertEquals(60, full.getWidth());
            assertEquals(120, full.getHeight());
            // Back returns from the full-size view to the list.
            activity.onBackPressed();
            Device.idle();
        }

        // A second quick tap lands while the row is being removed.
        View delete = row(0, R.id.i_recycler_view_intruder_app_delete_button);
        delete.performClick();
        // The second tap must not delete the next row: only the portrait file goes, and one
        // record, the landscape one, stays.
        delete.performClick();
        assertFalse(portrait.exists());
        assertTrue(landscape.exists());
        List<IntruderRecord> left = AppPrefs.loadIntruderRecords(context);
        assertEquals(1, left.size());
        assertEquals(landscape.getPath(), left.get(0).getImagePath());
        // After the removal animation, the landscape record moves up to position 0.
        Device.idleFor(1000);
        assertEquals("Bank 2", text(0, R.id.i_recycler_view_intruder_app_name));
    }
}
