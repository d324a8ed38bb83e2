/*
 * Puts the settings fragment into one container and handles its row callbacks. Most rows swap a
 * page into that container on the back stack. The theme row instead switches the screen to a tab
 * pager. The password, feedback and store rows start other activities. The settings fragment is
 * looked up again by its tag whenever its switches need refreshing or it must see an activity
 * result. A successful password result is written into the saved security config before it is
 * passed on.
 */
package com.norlatra.applock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norlatra.applock.activities.ActivityActions;
import com.norlatra.applock.activities.ChangePassword;
import com.norlatra.applock.adapter.LockPagerAdapter;
import com.norlatra.applock.feedback.FeedbackActivity;
import com.norlatra.applock.fragments.ApplicationsPickerFragment;
import com.norlatra.applock.fragments.IntruderPhotoFragment;
import com.norlatra.applock.fragments.IntrudersImagesFragment;
import com.norlatra.applock.fragments.SettingsFragment;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.storage.AppPrefs;

/**
 * The app's main screen. It shows SettingsFragment and opens the pages its rows ask for in its
 * place; Back returns to the settings page.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.OnSettingsListener,
        IntrudersImagesFragment.IntruderSelectionListener {

    /**
     * Tag under which the settings fragment is added once, so refresh and onActivityResult can
     * find it again after the activity is recreated.
     */
    private static final String SETTINGS_TAG = "settings";
    /**
     * Only PASSWORD_REQUEST is checked in onActivityResult; CAMERA_REQUEST is sent with the
     * permission request, but any permission result leads to refresh.
     */
    private static final int PASSWORD_REQUEST = 4512;
    private static final int CAMERA_REQUEST = 4513;

    /**
     * tabs and pager are shown together in place of container; showLockPages keeps exactly one of
     * the two areas visible.
     */
    private TabLayout tabs;
    private ViewPager pager;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        tabs = (TabLayout) findViewById(R.id.settings_tabs);
        pager = (ViewPager) findViewById(R.id.settings_pager);
        container = findViewById(R.id.settings_container);

        // Added only on first creation, because after recreation the fragment manager restores the
        // tagged fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment(), SETTINGS_TAG)
                    .commit();
        }
    }

    /**
     * Each page is recorded on the back stack, so Back pops it and the settings page returns.
     */
    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, page)
                .addToBackStack(null)
                .commit();
    }

    private void showLockPages(boolean shown) {
        tabs.setVisibility(shown ? View.VISIBLE : View.GONE);
        pager.setVisibility(shown ? View.VISIBLE : View.GONE);
        container.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The pager's visibility stands for the theme mode, so Back first leaves that mode and
        // does not pop the back stack.
        if (pager.getVisibility() == View.VISIBLE) {
            showLockPages(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setActive(boolean active) {
        AppPrefs.writeEnabled(this, active);
    }

    @Override
    public void setSecure(boolean secure) {
    }

    @Override
    public void setHiddenCam(boolean active) {
        AppPrefs.setIntruderCamEnabled(this, active);
        // The preference is saved first either way. When the switch is turned on without camera
        // permission, the refresh waits for onRequestPermissionsResult instead of running now.
        if (active && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        } else {
            refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes whatever the answer was, so the switches show the current state; the grant
        // results themselves are not inspected.
        refresh();
    }

    @Override
    public void openPassword() {
        Intent intent = new Intent(this, ChangePassword.class);
        intent.setAction(ActivityActions.changePasswordAction);
        startActivityForResult(intent, PASSWORD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful password result is read; its security_method and password extras go
        // into the loaded config, which is then saved back.
        if (requestCode == PASSWORD_REQUEST && resultCode == RESULT_OK) {
            SecurityConfig config = SecurityConfig.load(this);
            config.setMethodAndValue((SecurityConfig.SecurityMethod) data.getSerializableExtra("security_method"),
                    data.getStringExtra("password"));
            config.save(this);
        }
        // The support library hands a fragment's result only to the fragment that asked, so the
        // settings page also gets the wallpaper that the theme page picks.
        Fragment settings = getSupportFragmentManager().findFragmentByTag(SETTINGS_TAG);
        if (settings != null) {
            // The support library packs a fragment's index into the upper 16 bits of the code, and
            // the mask keeps only the lower ones. For example, request 7 from the fragment at
            // index 0 arrives as 65543 and is passed on as 7, while 4512 passes unchanged.
            settings.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    @Override
    public void chooseBackground() {
        // A new adapter on the activity's fragment manager is built on every call, then the tabs
        // are bound to it.
        pager.setAdapter(new LockPagerAdapter(getSupportFragmentManager()));
        tabs.setupWithViewPager(pager);
        showLockPages(true);
    }

    @Override
    public void openIntruders() {
        showPage(new IntrudersImagesFragment());
    }

    @Override
    public void onIntruderSelected(String imagePath) {
        // The photo page stacks above the intruder list, so Back returns to the list.
        showPage(IntruderPhotoFragment.newInstance(imagePath));
    }

    @Override
    public void chooseApps() {
        showPage(new ApplicationsPickerFragment());
    }

    @Override
    public void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @Override
    public void rateApp() {
        // Both store rows build a market: URI and start ACTION_VIEW on it through openStore.
        openStore("market://details?id=" + getPackageName());
    }

    @Override
    public void openOtherApps() {
        openStore("market://search?q=pub:Norlatra");
    }

    private void openStore(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Override
    public void refresh() {
        SettingsFragment settings = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SETTINGS_TAG);
        // Skipped when the fragment is missing or its view is not created yet; the cast relies on
        // the tag holding a SettingsFragment.
        if (settings != null && settings.getView() != null) {
            settings.updateHiddenCamSwitch();
            settings.updateIntrudersVisibility();
        }
    }
}
