/*
 * Lists the apps stored in Realm that are marked visible for the user, split by a "Protected"
 * header and a "Not protected" divider, and toggles an app's protection when its row is tapped.
 * Rows are sorted with protected apps first and then by name, and the flat items list mixes String
 * headers with ApplicationData rows, so the view type follows the item's class. protectedCount is
 * shared by loading, searching and moving, and is kept equal to the divider's index. A tap first
 * commits the toggle in Realm, then moves the row across the divider in place instead of
 * reloading.
 */
package com.norlatra.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatra.applock.R;
import com.norlatra.applock.model.ApplicationData;

import io.realm.Case;
import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class AppPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater inflater;
	private Realm realm;
	private List<ApplicationData> applications = new ArrayList<>();
	private List<ApplicationData> filteredApplications = new ArrayList<>();
	/**
	 * Flat row model: index 0 holds the header string, then the protected apps, then the divider
	 * string at protectedCount, then the unprotected apps.
	 */
	private List<Object> items = new ArrayList<>();
	private String tag = AppPickerAdapter.class.getSimpleName();
	// position of the "Not protected" divider in items
	private int protectedCount;
	/**
	 * Chooses whether moveAcrossDivider recounts over all visible apps or only over those matching
	 * query; search sets it and reset clears it.
	 */
	private boolean searching = false;
	private Context context;
	private String query;

	public AppPickerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		realm = Realm.getDefaultInstance();
		this.context = context;
		reloadApps();
	}

	public void reloadApps() {
		items.clear();
		items.add("Protected");
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// Sorting protectionEnabled descending puts true before false, so protected apps
				// form one block ahead of the rest, and each block is ordered by name.
				String[] sorts = {"protectionEnabled", "name"};
				Sort[] orders = {Sort.DESCENDING, Sort.ASCENDING};
				applications = realm
						.where(ApplicationData.class)
						.equalTo("visibleForUser", true)
						.findAll()
						.sort(sorts, orders);
				// The extra one skips the header at index 0, so with 3 protected apps the divider
				// belongs at index 4, right after rows 1 to 3.
				protectedCount = (int) realm
						.where(ApplicationData.class)
						.equalTo("protectionEnabled", true)
						.equalTo("visibleForUser", true)
						.count() + 1;
				items.addAll(applications);
				items.add(protectedCount, "Not protected");
				notifyDataSetChanged();
			}
		});
	}

	public void search(final String query) {
		this.query = query;

		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				String[] sorts = {"protectionEnabled", "name"};
				Sort[] orders = {Sort.DESCENDING, Sort.ASCENDING};

				items.clear();
				items.add("Protected");

				// Uses the same ordering as reloadApps, narrowed to names that contain query
				// regardless of case, so the header, divider and rows all describe the filtered
				// set.
				filteredApplications = realm
						.where(ApplicationData.class)
						.contains("name", query, Case.INSENSITIVE)
						.equalTo("visibleForUser", true)
						.findAll()
						.sort(sorts, orders);

				items.addAll(filteredApplications);
				// Size of the filtered protected set plus one for the header, so the divider lands
				// after the last matching protected app.
				protectedCount = realm
						.where(ApplicationData.class)
						.equalTo("protectionEnabled", true)
						.equalTo("visibleForUser", true)
						.contains("name", query, Case.INSENSITIVE)
						.findAll()
						.sort("protectionEnabled", Sort.DESCENDING)
						.sort("name", Sort.ASCENDING)
						.size() + 1;
				items.add(protectedCount, "Not protected");
				searching = true;
				notifyDataSetChanged();
			}
		});
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// View type 0 is a header or divider string and 1 is an application row, matching
		// getItemViewType; any other value throws.
		switch (viewType) {
			case 0:
				View dividerView = inflater.inflate(R.layout.i_recycler_view_divider, parent, false);
				holder = new DividerHolder(dividerView);
				break;
			case 1:
				View appView = inflater.inflate(R.layout.i_application_picker_item, parent, false);
				holder = new AppItemHolder(appView);
				break;
			default:
				throw new RuntimeException("there is no type that matches the type "
						+ viewType
						+ " + make sure your using types correctly");
		}
		return holder;
	}


	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 0:
				((DividerHolder) holder).bindText(items.get(position));
				break;
			case 1:
				((AppItemHolder) holder).bind(items.get(position), position);
				break;
		}

	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (items.get(position) instanceof ApplicationData) {
			viewType = 1;
		} else if (items.get(position) instanceof String) {
			viewType = 0;
		} else {
			throw new RuntimeException("there is no type that matches the type "
					+ items.get(position).getClass().getSimpleName()
					+ " + make sure your using types correctly");
		}

		return viewType;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void reset() {
		// Reloading rebuilds the full list and count, and clearing searching afterwards makes
		// later moves recount over all visible apps again.
		reloadApps();
		searching = false;
	}

	private class DividerHolder extends RecyclerView.ViewHolder {
		final TextView divider;

		DividerHolder(View itemView) {
			super(itemView);
			divider = (TextView) itemView.findViewById(R.id.i_recycler_view_divider_text);
		}


		void bindText(Object text) {
			divider.setText((String) text);
		}

	}

	private class AppItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView nameView;
		final ImageView iconView;
		final ImageView indicatorView;

		AppItemHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			nameView = (TextView) itemView.findViewById(R.id.i_app_picker_name);
			iconView = (ImageView) itemView.findViewById(R.id.i_app_picker_icon);
			indicatorView = (ImageView) itemView.findViewById(R.id.i_app_picker_indicator);
		}

		void bind(Object application, int position) {
			ApplicationData app = (ApplicationData) application;
			nameView.setText(app.getName());
			setLockIcon(app.isProtectionEnabled(), indicatorView);
			try {
				iconView.setImageDrawable(
						context.getPackageManager().getApplicationIcon(app.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				iconView.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
			}
		}

		private void setLockIcon(boolean isProtected, ImageView view) {
			if (isProtected) {
				view.setImageResource(R.drawable.ic_lock_outline_green_500_24dp);
			} else {
				view.setImageResource(R.drawable.ic_lock_open_grey_500_24dp);
			}
		}


		@Override
		public void onClick(View v) {

			// The toggle is committed before moveAcrossDivider runs, so its recount already sees
			// this app's new protection state.
			Realm realm = Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					ApplicationData activeApp = realm
							.where(ApplicationData.class)
							.equalTo("packageName", ((ApplicationData) items.get(getAdapterPosition())).getPackageName())
							.findFirst();
					activeApp.setProtectionEnabled(!activeApp.isProtectionEnabled());
				}
			});
			realm.close();
			moveAcrossDivider(getAdapterPosition());
		}


	}

	public void filterApps(String query) {
		search(query);
	}

	/**
	 * Removing the row and reinserting it at the old divider index puts it on the correct side in
	 * both directions. With protectedCount 4, tapping row 2 shifts the divider to 3 and the row
	 * lands at 4, first below the divider. Tapping row 6 leaves the divider at 4, so the row takes
	 * 4, last above the divider, which slides to 5. The recount then gives 3 and 5 respectively.
	 */
	private void moveAcrossDivider(int pos) {
		if (!searching) {
			Object item = items.get(pos);
			items.remove(pos);
			items.add(protectedCount, item);
			notifyItemMoved(pos, protectedCount);
			protectedCount = (int) realm
					.where(ApplicationData.class)
					.equalTo("protectionEnabled", true)
					.equalTo("visibleForUser", true)
					.count() + 1;
			// Moves do not rebind, so these calls refresh the rows beside the new divider; in the
			// traces above the moved row ends at protectedCount + 1 or protectedCount - 1, so its
			// lock icon is redrawn.
			notifyItemChanged(protectedCount - 1);
			notifyItemChanged(protectedCount + 1);
		} else {
			Object item = items.get(pos);
			items.remove(pos);
			items.add(protectedCount, item);
			notifyItemMoved(pos, protectedCount);
			// In search mode the count is taken over the filtered set, which matches how search
			// placed the divider.
			protectedCount = realm
					.where(ApplicationData.class)
					.equalTo("protectionEnabled", true)
					.contains("name", query, Case.INSENSITIVE)
					.equalTo("visibleForUser", true)
					.findAll()
					.sort("protectionEnabled", Sort.DESCENDING)
					.sort("name", Sort.ASCENDING)
					.size() + 1;
			notifyItemChanged(protectedCount - 1);
			notifyItemChanged(protectedCount + 1);
		}
	}


}
