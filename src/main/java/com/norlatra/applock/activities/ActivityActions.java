/*
 * Intent action strings, each prefixed with this class's simple name, that ChangePassword branches
 * on.
 */
package com.norlatra.applock.activities;

public class ActivityActions {

public static final String changePasswordAction = ActivityActions.class.getSimpleName() + "change.password";
public static final String changeAllAction = ActivityActions.class.getSimpleName() + "change.all";

}
