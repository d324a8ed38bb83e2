/*
 * Supplies the two pages of the lock setup pager: position 0 is the pattern page titled PATTERN,
 * and position 1 is the PIN page titled PIN.
 */
package com.norlatra.applock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norlatra.applock.fragments.PinFragment;
import com.norlatra.applock.fragments.ThemePatternFragment;

public class LockPagerAdapter extends FragmentPagerAdapter {


	public LockPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = new ThemePatternFragment();
				break;
			case 1:
				fragment = new PinFragment();
				break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		switch (position) {
			case 0:
				title = "PATTERN";
				break;
			case 1:
				title = "PIN";
				break;
		}
		return title;
	}

	@Override
	public int getCount() {
		// Keeps the pager to positions 0 and 1, the only ones that getItem and getPageTitle
		// handle.
		return 2;
	}
}
