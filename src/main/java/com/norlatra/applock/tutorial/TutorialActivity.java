/*
 * Runs first-use setup as a fixed sequence of steps: a start page, then the accessibility service,
 * overlay permission on Android M and later, a drawn lock pattern, and a finish page. Button
 * clicks from TutorialFragment and the confirmed pattern from SecuritySetupFragment come back
 * through the listener methods. Each of these, or a settings screen's result in onActivityResult,
 * calls advanceStep. advanceStep pulls the next Step from stepIterator, changes the header picture
 * and shows that step's page. The back key resets currentStep, the iterator and the picture index
 * together, and a Realm instance is held from onCreate until onDestroy.
 */
package com.norlatra.applock.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.R;
import com.norlatra.applock.SettingsActivity;
import com.norlatra.applock.database.AppDataLoader;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.service.DetectorService;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.tutorial.fragments.SecuritySetupFragment;
import com.norlatra.applock.tutorial.fragments.TutorialFragment;
import com.norlatra.applock.tutorial.fragments.TutorialPage;

import io.realm.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TutorialActivity extends AppCompatActivity implements ViewSwitcher.ViewFactory, AppDataLoader.DatabaseLoadListener, SecuritySetupFragment.PatternListener, TutorialFragment.TutorialListener {

    private final String TAG ="tutorial activity";

    private Realm realm;
    /**
     * Walks steps in order; each advanceStep takes one element, and the back key replaces it with
     * a fresh iterator from the start.
     */
    private ListIterator<Step> stepIterator;
    private List<Step> steps = new ArrayList<>();
    private enum Step {START, ENABLE_ACCESSIBILITY, DRAW_OVERLAY, SECURITY, FINISH}

    /**
     * START is never added to steps, so it only marks the state before the first advance or after
     * a back-key reset; onKeyDown uses it to decide between resetting and closing.
     */
    private Step currentStep = Step.START;
    private ImageSwitcher imageSwitcher;
    /**
     * Index 0 is shown on the start page, and later indexes are taken one per step by nextImage.
     * The five entries cover the four steps built on M and later; older versions use indexes 1 to
     * 3.
     */
    int[] imageIds = {R.drawable.img_2, R.drawable.img_3, R.drawable.img_5,R.drawable.img_6, R.drawable.img_6};
    /**
     * Index of the next picture to show, kept in step with stepIterator: onKeyDown restarts both
     * together.
     */
    int imageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Runs before the switcher and steps are set up, and never stops the setup, because its
        // exceptions are caught.
        printKeyHash(this);
        setupImageSwitcher();
        buildSteps();
        // The iterator must exist before any page can call advanceStep, so it is made right after
        // the steps are built.
        stepIterator = steps.listIterator();

        showStartPage();
        initRealm();
    }

    /**
     * Computes a SHA digest of each signing certificate of the package com.norlatra.applock and
     * writes it Base64-encoded to the error log; if the package or the algorithm is not found,
     * nothing is logged.
     */
    public void printKeyHash(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.norlatra.applock", PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {

        }
    }


    private void setupImageSwitcher() {
        imageSwitcher = (ImageSwitcher) findViewById(R.id.tutorial_image_switcher);
        // The factory must be set before setImageResource, since the switcher builds its child
        // ImageViews through makeView and shows the image in one of them.
        imageSwitcher.setFactory(this);
        imageSwitcher.setImageResource(imageIds[0]);
        Animation in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);

    }

    @Override
    public View makeView() {
        // Each child fills the switcher and is cropped to fill it, so pictures of different sizes
        // keep the same frame.
        ImageView image = new ImageView(getApplicationContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (realm != null) {
            realm.close();
        }
    }

    private void initRealm() {
        // A retry keeps the instance already open.
        if (realm == null) realm = Realm.getDefaultInstance();

        if (AppPrefs.isDatabaseFilled(this)) {
            new AppDataLoader(this, this).startLoading();
        }
    }

    @Override
    public void onDatabaseFilled(boolean filled) {
        // A false result calls initRealm again, which keeps the open Realm and reloads only if
        // the flag is still set.
        if (! filled) {
             initRealm();
        } else {
             AppPrefs.setDatabaseFilled(this, true);
        }
    }

    private void buildSteps() {
        // The overlay permission screen exists only from Android M on, so older versions skip
        // DRAW_OVERLAY. On M the list is ENABLE_ACCESSIBILITY, DRAW_OVERLAY, SECURITY, FINISH;
        // below M it has three entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            steps.add(Step.ENABLE_ACCESSIBILITY);
            steps.add(Step.DRAW_OVERLAY);
            steps.add(Step.SECURITY);
            steps.add(Step.FINISH);
        } else {
            steps.add(Step.ENABLE_ACCESSIBILITY);
            steps.add(Step.SECURITY);
            steps.add(Step.FINISH);
        }
    }

    /**
     * Adds the start page without a back stack entry, both at launch and when the back key resets
     * the tutorial, so it is laid over whatever pages are already there.
     */
    public void showStartPage() {
        TutorialFragment fragment = TutorialFragment.newInstance(TutorialPage.START);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tutorial_root_layout, fragment);
        transaction.commit();
    }

    /**
     * Adds the page on top of the earlier ones in the same container, records the transaction on
     * the back stack and slides it in from the right.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.add(R.id.tutorial_root_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Uses replace in a separate container, so the pattern page swaps out whatever sits there
     * rather than stacking on the tutorial pages.
     */
    public void showLastFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        // removeLastFragment looks the page up by the same "LAST_FRAGMENT" string, so keep both
        // equal.
        transaction.replace(R.id.a_tutorial_root_fragment_container, fragment, "LAST_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void advanceStep() {
        // Calling this again after FINISH would throw NoSuchElementException; the finish page ends
        // the activity instead of advancing, so each step is taken once per pass.
        currentStep = stepIterator.next();

        if (currentStep != Step.START) {
            nextImage();
        }

        switch (currentStep) {
            case ENABLE_ACCESSIBILITY:
                showFragment(TutorialFragment.newInstance(TutorialPage.ACCESSIBILITY_SERVICE));
                break;
            case DRAW_OVERLAY:
                showFragment(TutorialFragment.newInstance(TutorialPage.OVERLAY_PERMISSION));
                break;
            case SECURITY:
                showLastFragment(new SecuritySetupFragment());
                break;
            case FINISH:
                // The pattern page lives in its own container and would stay above the finish
                // page, so it is removed before the congratulations page is added.
                removeLastFragment();
                showFragment(TutorialFragment.newInstance(TutorialPage.CONGRATULATIONS));
                break;
        }
    }

    /**
     * Takes away the pattern page that showLastFragment put above the tutorial pages, if any.
     */
    private void removeLastFragment() {
        Fragment existingFragment
                = getSupportFragmentManager().findFragmentByTag("LAST_FRAGMENT");

        if (existingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existingFragment).commit();
        }
    }

    /**
     * Shows imageIds[imageIndex] and then moves the index on. With the start picture at 0, the
     * first step shows index 1, the second index 2, and so on.
     */
    private void nextImage() {
        imageSwitcher.setImageResource(imageIds[imageIndex]);
        imageIndex++;
    }

    public void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivityForResult(intent, 6778);
    }

    /**
     * When the permission is already granted, no settings screen opens. onActivityResult is then
     * called directly with the overlay request code, so the flow advances the same way as after
     * returning from settings.
     */
    private void requestOverlayPermission() {
        if (! DeviceUtils.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 6768);
        } else {
            onActivityResult(6768, 0, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6768 advances whatever the result code. Request 6778 advances only once
        // DetectorService reports the service as enabled; otherwise the accessibility page stays
        // so the user can try again.
        switch (requestCode) {
            case 6768:
                advanceStep();

                break;
            case 6778:
                if (DetectorService.isServiceEnabled(this)) {
                    Log.e(TAG, "accessibility");
                    advanceStep();
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentStep != Step.START) {
                // The pattern page lies above the tutorial pages, so it is taken away first.
                removeLastFragment();
                showStartPage();
                currentStep = Step.START;
                // A fresh iterator makes the next start click begin again at the first step.
                stepIterator = steps.listIterator();
                // the start image is shown again, the next step continues with the second one
                imageSwitcher.setImageResource(imageIds[0]);
                imageIndex = 1;

                return true;
            }

            // On the start page back closes the activity, and the call still goes on to
            // super.onKeyDown.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartClicked() {
        advanceStep();
    }

    @Override
    public void onAccessibilityClicked() {
        openAccessibilitySettings();
    }

    @Override
    public void onOverlayClicked() {
        requestOverlayPermission();
    }

    @Override
    public void onPatternConfirmed(String pattern) {
        // Stores the confirmed pattern as the pattern security method before advancing, so the
        // saved value exists by the time the finish page appears.
        SecurityConfig securityConfig = SecurityConfig.load(this);
        securityConfig.setMethodAndValue(SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN, pattern);
        securityConfig.save(this);

        advanceStep();
    }

    @Override
    public void onFinishClicked() {
        // Clears the first-time flag, opens SettingsActivity, sets the enabled flag and finishes,
        // so back does not return to the tutorial.
        AppPrefs.setFirstTime(this, false);

        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        AppPrefs.writeEnabled(this, true);

        finish();
    }
}
