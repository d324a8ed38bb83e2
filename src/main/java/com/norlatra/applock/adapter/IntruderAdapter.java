/*
 * Shows saved intruder records as rows, each with the captured photo, the app's icon and name, and
 * the capture date and time, and lets the user open or delete each photo. The records are read
 * once from AppPrefs at construction into intruders, which every bind and click indexes by
 * position. Tapping a photo hands its image path to the OnImageClickListener. The delete button
 * removes the file and the record, then writes the shortened list back to AppPrefs.
 */
package com.norlatra.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.norlatra.applock.R;
import com.norlatra.applock.hiddencam.IntruderRecord;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.util.DisplayUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class IntruderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final LayoutInflater inflater;
	/**
	 * Loaded once and changed only by removeIntruder; row positions index straight into this list.
	 */
	private List<IntruderRecord> intruders;
	private Context context;
	private OnImageClickListener picker;

	public interface OnImageClickListener {
		void onImagePicked(String uri);
	}

	public IntruderAdapter(Context ctx, OnImageClickListener listener) {
		context = ctx;
		picker = listener;
		inflater = LayoutInflater.from(ctx);
		intruders = AppPrefs.loadIntruderRecords(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new IntruderHolder(inflater.inflate(R.layout.i_recycler_view_intruders, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((IntruderHolder) holder).bind(position);
	}

	@Override
	public int getItemCount() {
		return intruders.size();
	}

	private class IntruderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ImageView photoView;
		private final TextView dateView;
		private final TextView appNameView;
		private final ImageView appIconView;
		private final Button deleteButton;

		IntruderHolder(View itemView) {
			super(itemView);
			photoView = (ImageView) itemView.findViewById(R.id.i_recycler_view_intruder_image);
			dateView = (TextView) itemView.findViewById(R.id.i_recycler_view_intruder_date);
			appNameView = (TextView) itemView.findViewById(R.id.i_recycler_view_intruder_app_name);
			appIconView = (ImageView) itemView.findViewById(R.id.i_recycler_view_intruder_app_icon);
			deleteButton =
					(Button) itemView.findViewById(R.id.i_recycler_view_intruder_app_delete_button);

			RelativeLayout.LayoutParams lp =
					(RelativeLayout.LayoutParams) photoView.getLayoutParams();
			// Each photo is one third of the screen height, so on a screen 1920 pixels tall every
			// photo row is 640 pixels high, whatever the image size.
			lp.height = DisplayUtils.getScreenHeight(context) / 3;
			photoView.setLayoutParams(lp);
		}

		void bind(final int pos) {
			IntruderRecord intruderRecord = intruders.get(pos);
			File file = new File(intruderRecord.getImagePath());
			// fit and centerCrop scale the file to the view's fixed size and crop the overflow;
			// the callback takes no action on success or on error.
			Picasso.with(context).load(file).fit().centerCrop().into(photoView, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
				}
			});
			// If the package is no longer installed, the system's default icon is shown.
			try {
				appIconView.setImageDrawable(context
						.getPackageManager()
						.getApplicationIcon(intruderRecord.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appIconView.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
			}
			appNameView.setText(intruderRecord.getAppName());
			Date date = new Date(intruderRecord.getTimestamp());
			// The date and the time use the device's formats for the user's settings and are
			// joined by a space.
			String dateFormat = DateFormat.getDateFormat(context).format(date);
			String timeFormat = DateFormat.getTimeFormat(context).format(date);
			dateView.setText(dateFormat + " " + timeFormat);
			// The holder listens to both views, and onClick tells them apart by view id.
			photoView.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
		}

		/**
		 * The position is read at click time, because earlier deletions shift rows after bind. A
		 * row already being removed has no position and ignores the click.
		 */
		@Override
		public void onClick(View v) {
			if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
			switch (v.getId()) {
				case R.id.i_recycler_view_intruder_image:
					picker.onImagePicked(intruders.get(getAdapterPosition()).getImagePath());
					break;
				case R.id.i_recycler_view_intruder_app_delete_button:
					removeIntruder(getAdapterPosition());
					break;
			}
		}

	}

	/**
	 * The image path is read before the record leaves the list, and the remaining list is saved
	 * afterwards, so the deleted record is gone on the next load. notifyItemRemoved animates only
	 * this row away and shifts later positions down by one.
	 */
	private void removeIntruder(int pos) {
		new File(intruders.get(pos).getImagePath()).delete();
		intruders.remove(pos);
		notifyItemRemoved(pos);
		AppPrefs.saveIntruderRecords(context, intruders);
	}
}
