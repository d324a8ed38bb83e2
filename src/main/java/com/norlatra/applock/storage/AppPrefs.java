/*
 * Static helpers that persist app state in one private SharedPreferences file, mostly as Gson JSON
 * strings under fixed keys, plus an enabled flag kept in a separate private text file.
 * SecurityConfig and LockTheme delegate their load and save here, and FeedbackActivity keeps its
 * draft here. Reads fall back to a default, or to null for the feedback draft, when a key is
 * missing. Writes use apply(), so the in-memory value changes at once and the disk write happens
 * in the background.
 */
package com.norlatra.applock.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlatra.applock.R;
import com.norlatra.applock.feedback.FeedbackDraft;
import com.norlatra.applock.hiddencam.IntruderRecord;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.theme.LockTheme;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppPrefs {

    /**
     * The fully qualified class name is both the preferences file name and the prefix of most
     * keys, so moving or renaming this class makes previously stored values unreachable.
     */
    public static final String prefsName = AppPrefs.class.getName();
    private static String firstTimeKey = prefsName + "_first_time";
    private static String databaseFilledKey = prefsName + "_database_filled";
    private static String activeKey = prefsName + "applock_active";
    private static String securityPrefsKey = prefsName + "_security_prefs";
    private static String wallpaperKey = prefsName + "wallpaper";
    private static String patternThemeKey = prefsName + "pattern_theme";
    private static String patternThemeStoreKey = prefsName + "pattern_theme";
    private static String feedbackKey = prefsName + "feedback.key";
    /**
     * These two keys carry no prefix and are used as written.
     */
    private static String intruderCamKey = "intruder.cam.key";
    private static String intruderListKey = "intruder.obj.list.key";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void setBoolean(Context context, final String key, final boolean bool) {
        getEditor(context).putBoolean(key, bool).apply();
    }

    public static boolean getBoolean(Context context, final String key, final boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setString(Context context, final String key, final String string) {
        getEditor(context).putString(key, string).apply();
    }

    public static String getString(Context context, final String key, final String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * Stores "true" or "false" as text in the app's private prefs.txt, replacing any previous
     * content; an IOException is only printed.
     */
    public static void writeEnabled(Context context, boolean enabled) {
        String enabledStr = enabled + "";

        String FILENAME = "prefs.txt";

        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(enabledStr.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean.valueOf is true only for the text "true", ignoring case, so a missing or unreadable
     * file, which yields "", reads as disabled.
     */
    public static boolean isEnabled(Context context) {
        Log.e("sharedprefs", "enabled: " + readPrefsFile(context));
        return Boolean.valueOf(readPrefsFile(context));
    }

    /**
     * Joins all lines without separators and returns "" on any read error.
     */
    private static String readPrefsFile(Context context) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput("prefs.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("Shared prefs", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Shared prefs", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public static void setFirstTime(Context context, boolean enabled) {
        setBoolean(context.getApplicationContext(), firstTimeKey, enabled);
    }

    public static boolean isFirstTime(Context context) {
        // Defaults to true, so a fresh install counts as a first run until setFirstTime(false) is
        // called.
        return getBoolean(context.getApplicationContext(), firstTimeKey, true);
    }

    public static void setDatabaseFilled(Context context, boolean enabled) {
        setBoolean(context.getApplicationContext(), databaseFilledKey, enabled);
    }

    public static boolean isDatabaseFilled(Context context) {
        // Also defaults to true when never set.
        return getBoolean(context.getApplicationContext(), databaseFilledKey, true);
    }

    public static void saveSecurityConfig(Context context, SecurityConfig config) {
        String json = new Gson().toJson(config);
        setString(context, securityPrefsKey, json);
    }


    /**
     * With nothing stored, the default JSON parses to a config with method SECURITY_METHOD_NOT_SET
     * and an empty PIN and pattern.
     */
    public static SecurityConfig loadSecurityConfig(Context context) {

        String json = getString(context, securityPrefsKey, SecurityConfig.defaultJson());
        return new Gson().fromJson(json, SecurityConfig.class);
    }

    public static void removeValue(Context context, String key) {
        getEditor(context.getApplicationContext()).remove(key).apply();
    }

    /**
     * The default theme is serialized and then parsed like a stored one: an empty wallpaper path,
     * the placeholder background, white dots and lines, dot size 30 and line width 2.
     */
    public static LockTheme loadTheme(Context context) {

        String json = new Gson().toJson(
                new LockTheme(
                        "", R.drawable.placeholder,
                        Color.WHITE,
                        Color.WHITE,
                        30,
                        2
                ), LockTheme.class
        );

        String themeJson = getString(context, patternThemeStoreKey, json);

        return new Gson().fromJson(themeJson, LockTheme.class);

    }

    public static void saveTheme(Context context, LockTheme theme) {
        String json = new Gson().toJson(theme, LockTheme.class);
        setString(context, patternThemeStoreKey, json);
    }

    public static void saveFeedback(Context context, FeedbackDraft feedbackDraft) {
        String safeData = new Gson().toJson(feedbackDraft, FeedbackDraft.class);
        setString(context.getApplicationContext(), feedbackKey, safeData);
    }

    /**
     * Returns null when no draft is stored or the stored string is empty; FeedbackActivity checks
     * for that before restoring.
     */
    public static FeedbackDraft loadFeedback(Context context) {
        String savedJson = getString(context.getApplicationContext(), feedbackKey, null);
        FeedbackDraft feedbackDraft;

        if (!TextUtils.isEmpty(savedJson)) {
            feedbackDraft = new Gson().fromJson(savedJson, FeedbackDraft.class);
        } else {
            return null;
        }

        return feedbackDraft;
    }

    public static void clearFeedback(Context context) {
        removeValue(context.getApplicationContext(), feedbackKey);
    }

    public static void setIntruderCamEnabled(Context context, boolean enabled) {
        setBoolean(context, intruderCamKey, enabled);
    }

    public static boolean isIntruderCamEnabled(Context context) {
        return getBoolean(context, intruderCamKey, false);
    }

    /**
     * Reads the whole list, appends, and rewrites it, so each call serializes every stored record.
     */
    public static void addIntruderRecord(Context context, IntruderRecord record) {
        List<IntruderRecord> storedRecords = loadIntruderRecords(context);
        storedRecords.add(record);
        String json = new Gson().toJson(storedRecords);
        setString(context, intruderListKey, json);
    }

    /**
     * Returns a new empty ArrayList when nothing is stored, so callers can add to it without a
     * null check.
     */
    public static List<IntruderRecord> loadIntruderRecords(Context context) {
        List<IntruderRecord> loadedRecords;
        String json = getString(context, intruderListKey, "");

        if (!json.equals("")) {
            Type listType = new TypeToken<List<IntruderRecord>>() {
            }.getType();
            loadedRecords = new Gson().fromJson(json, listType);
        } else {
            loadedRecords = new ArrayList<>();
        }

        return loadedRecords;
    }

    /**
     * Replaces the stored list as a whole, for example after records were removed.
     */
    public static void saveIntruderRecords(Context context, List<IntruderRecord> records) {
        String json = new Gson().toJson(records);
        setString(context, intruderListKey, json);
    }

}
