/*
 * Compares a submitted secret with the one stored for the active lock method, reading the saved
 * SecurityConfig afresh on each check.
 */
package com.norlatra.applock.security;

import android.content.Context;

import com.norlatra.applock.security.listener.PasswordListener;
import com.norlatra.applock.security.model.SecurityConfig;

public class PasswordChecker implements PasswordListener {

    private Context context;

    public PasswordChecker(Context context) {
        this.context = context;
    }

    @Override
    public void submitPassword(String password) {
       isPasswordValid(password);
    }

    /**
     * Only the active method's value is compared: a PIN against getPin, a pattern string against
     * getPattern, and SECURITY_METHOD_NOT_SET matches no case, so the result is false.
     */
    public boolean isPasswordValid(String password){
        boolean isValid = false;

        SecurityConfig securityConfig = SecurityConfig.load(context);

        switch (securityConfig.getMethod()) {
            case SECURITY_METHOD_PIN:
                isValid = securityConfig.getPin().equals(password);
                break;
            case SECURITY_METHOD_PATTERN:
                isValid = securityConfig.getPattern().equals(password);
                break;
        }

        return isValid;
    }
}
