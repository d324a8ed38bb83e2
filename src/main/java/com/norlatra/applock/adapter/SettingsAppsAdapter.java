/*
 * Shows a single row of icons for the apps with protection enabled, which loadApps reads from
 * Realm into apps and items. getItemCount limits the row to as many icons as fit across the screen
 * width. When some apps are left out, it reports how many through OnOverflowListener. Each bound
 * row looks up the app's icon from its package name.
 */
package com.norlatra.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.R;
import com.norlatra.applock.model.ApplicationData;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class SettingsAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final LayoutInflater inflater;
	private List<Object> items = new ArrayList<>();
	List<ApplicationData> apps = new ArrayList<>();
	private String tag = "SettingsAppsRecyclerAdapter";
	private boolean pending = false;
	private Context context;
	private OnOverflowListener listener;

	public interface OnOverflowListener {
		void onHiddenCount(boolean hidden, int hiddenCount);
	}

	public SettingsAppsAdapter(Context context, OnOverflowListener listener) {
		this.listener = listener;
		this.context = context;
		inflater = LayoutInflater.from(context);
		loadApps();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.i_recycler_main_apps, parent, false);
		return new AppIconHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		((AppIconHolder) holder).bind(items.get(position));
	}

	@Override
	public int getItemCount() {
		return getVisibleCount();
	}

	private class AppIconHolder extends RecyclerView.ViewHolder {

		final ImageView iconView;

		AppIconHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.i_recycler_main_icons);
		}

		void bind(Object item) {
			try {
				iconView.setImageDrawable(
						context.getPackageManager()
								.getApplicationIcon((((ApplicationData) item).getPackageName())));
			} catch (PackageManager.NameNotFoundException e) {
				// A package that cannot be found is only logged, and no icon is set for that row.
				e.printStackTrace();
			}
		}


	}


	/**
	 * When the icons and their padding cannot all fit, the width left after the outer margins and
	 * a sample overflow label is divided by one icon slot. For example, a 1080 pixel screen with
	 * 16 pixel margins, a 200 pixel label and 48 plus 8 pixel icons leaves 848 pixels. That fits
	 * 15 icons, so with 20 apps, 5 are reported hidden.
	 */
	private int getVisibleCount() {
		int visibleCount;

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay()
				.getMetrics(dm);
		float padding = context.getResources().getDimension(R.dimen.f_main_settings_margin);
		float iconPadding = context.getResources().getDimension(R.dimen.i_recycler_icon_padding);
		float iconWidth = context.getResources().getDimension(R.dimen.i_recycler_icon_size);
		float supposedMeasuredWidth = ((2 * padding)
				+ (2 * (iconWidth + iconPadding) * apps.size()));

		if (supposedMeasuredWidth > dm.widthPixels) {

			// room is kept for the overflow label
			String hiddenOver = "and 180 more\napps";
			float leftSpace = (dm.widthPixels) - DeviceUtils.measureTextWidth(
					hiddenOver) - (2 * padding);
			float iconAndPaddingWidth = iconWidth + iconPadding;
			visibleCount = (int) (leftSpace / iconAndPaddingWidth);

			if (apps.size() - visibleCount > 0){
				listener.onHiddenCount(true, apps.size()-visibleCount);

			}

		} else {
			// Otherwise the whole screen width is divided by one icon slot, and the cap below
			// keeps the count no larger than the number of apps.
			visibleCount = (int) (dm.widthPixels / (iconWidth + iconPadding));
		}

		if (visibleCount > apps.size()) {
			visibleCount = apps.size();
		}


		return visibleCount;
	}

	public void loadApps() {
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				String[] sorts = {"protectionEnabled", "name"};

				Sort[] orders = {Sort.DESCENDING, Sort.ASCENDING};

				// Every result has protection enabled, so only the name order takes effect.
				apps = realm.where(ApplicationData.class)
						.equalTo("protectionEnabled", true)
						.findAll()
						.sort(sorts, orders);
			}
		});
		items.addAll(apps);
		notifyDataSetChanged();
	}

}
