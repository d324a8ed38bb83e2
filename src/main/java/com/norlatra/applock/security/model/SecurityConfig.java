/*
 * Holds the lock secret and the method it belongs to, stored as Gson JSON through AppPrefs. Gson
 * writes field names and enum constant names, so renaming either makes saved configs read back
 * with missing values.
 */
package com.norlatra.applock.security.model;

import android.content.Context;

import com.google.gson.Gson;
import com.norlatra.applock.storage.AppPrefs;

public class SecurityConfig {
    private String pin;
    private String pattern;
    private SecurityMethod method;

    public enum SecurityMethod {
        SECURITY_METHOD_PIN,
        SECURITY_METHOD_PATTERN,
        SECURITY_METHOD_NOT_SET
    }

    public SecurityConfig(String pin, String pattern, SecurityMethod method) {
        this.pin = pin;
        this.pattern = pattern;
        this.method = method;
    }

    public String getPin() {
        return pin;
    }

    public String getPattern() {
        return pattern;
    }

    public SecurityMethod getMethod() {
        return method;
    }

    /**
     * Choosing PIN or pattern blanks the other value, so only one secret is stored;
     * SECURITY_METHOD_NOT_SET changes the method but leaves both values as they were.
     */
    public void setMethodAndValue(SecurityMethod method, String value) {
        this.method = method;

        if(method==SecurityMethod.SECURITY_METHOD_PIN) {
            this.pattern ="";
            this.pin = value;
        }else if(method==SecurityMethod.SECURITY_METHOD_PATTERN) {
            this.pattern = value;
            this.pin = "";
        }
    }

    /**
     * Used by AppPrefs as the fallback when no config has been stored yet.
     */
    public static String defaultJson() {
        return new Gson().toJson(new SecurityConfig("", "", SecurityMethod.SECURITY_METHOD_NOT_SET));
    }

    public static SecurityConfig load(Context context){
        return AppPrefs.loadSecurityConfig(context);
    }

    public void save(Context context){
        AppPrefs.saveSecurityConfig(context, this);
    }
}
