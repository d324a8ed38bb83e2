/*
 * Intent keys shared by the services. Each key is the class's simple name followed by a suffix, so
 * EXTRA_PACKAGE_NAME is "LockActionsevent.package.name".
 */
package com.norlatra.applock.service;

public class LockActions {

	public static final String EXTRA_PACKAGE_NAME = LockActions.class.getSimpleName() +
		"event.package.name";
	public static final String ACTION_SHOW_VIEW = LockActions.class.getSimpleName() +
		"show.view.action";
	public static final String ACTION_HIDE_VIEW = LockActions.class.getSimpleName() +
		"hide.view.action";

}
