/*
 * Receives a password string entered by the user for checking.
 */
package com.norlatra.applock.security.listener;

public interface PasswordListener {

    void submitPassword(String passwordString);
}
