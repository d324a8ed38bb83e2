/*
 * Feeds the wallpaper list to a grid by building fixed-size rounded image cells and loading each
 * thumbnail through Picasso. Every load success or failure is reported to the ImageLoadListener,
 * which must be set before the grid draws because the callbacks call it without a null check. The
 * list is held by reference and replaced by updateWallpapers, which triggers a redraw.
 */
package com.norlatra.applock.wallpaper.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.norlatra.applock.R;
import com.norlatra.applock.views.RoundedRectImageView;
import com.norlatra.applock.wallpaper.Wallpaper;

import java.util.List;

public class WallpaperGridAdapter extends BaseAdapter {

    private List<Wallpaper> wallpapers;
    private int columnWidth;
    /**
     * Public and set after construction. getView's callbacks use it without checking for null.
     */
    public ImageLoadListener imageListener;

    public interface ImageLoadListener {
        void onImageLoaded();

        void onImageFailed();
    }

    public void setImageListener(ImageLoadListener listener) {
        this.imageListener = listener;
    }

    public WallpaperGridAdapter(int width, List<Wallpaper> wallpapers) {
        this.columnWidth = width;
        this.wallpapers = wallpapers;
    }

    public void updateWallpapers(List<Wallpaper> wallpapers) {
        this.wallpapers = wallpapers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Size of whichever list was last passed in.
        return wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Wallpaper. Callers look the item up in their own
        // list by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundedRectImageView imageView;
        // New cells get the fixed size and the crop, while recycled cells keep the ones they
        // already have.
        if (convertView == null) {
            imageView = new RoundedRectImageView(parent.getContext());
            // Height is the width times 1.77, truncated: a 516 px column gives a 913 px cell.
            imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, (int) (columnWidth * 1.77)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (RoundedRectImageView) convertView;
        }

        // Each bind, including rebinding recycled cells while scrolling, starts a load that ends
        // in one callback. The listener can therefore hear about more loads than there are items.
        if (wallpapers.size() > 0) {
            Picasso.with(parent.getContext())
                    .load(wallpapers.get(position).getThumbUrl())
                    .placeholder(R.drawable.placeholder)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageListener.onImageLoaded();
                        }

                        @Override
                        public void onError() {
                            imageListener.onImageFailed();
                        }
                    });
        }

        return imageView;
    }

}
