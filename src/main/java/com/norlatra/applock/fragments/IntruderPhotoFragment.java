/*
 * Shows one stored photo at full size, taking its file path from the arguments set in newInstance.
 * onCreate reads the path and onViewCreated passes the image view to loadPhoto. Picasso then loads
 * the file, turned -90 degrees when its bounds are wider than tall.
 */
package com.norlatra.applock.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norlatra.applock.R;

import java.io.File;

public class IntruderPhotoFragment extends Fragment {

private String imagePath;


/**
 * The path is stored under "file.path.key" in the arguments, which the framework keeps when it
 * re-creates the fragment.
 */
public static IntruderPhotoFragment newInstance(String imagePath) {
    IntruderPhotoFragment fragment = new IntruderPhotoFragment();
    Bundle args = new Bundle();
    args.putString("file.path.key", imagePath);
    fragment.setArguments(args);
    return fragment;
}


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
        imagePath = getArguments().getString("file.path.key");
    }
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intruder_photo, container, false);
}


@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadPhoto((ImageView) view.findViewById(R.id.f_intruder_photo_image));
}


private void loadPhoto(ImageView imageView) {
    File imageFile = new File(imagePath);
        
    Picasso.with(getContext())
           .load(imageFile)
           .rotate(getRotation(imagePath))
           .into(imageView);
}


@Override
public void onAttach(Context context) {
    super.onAttach(context);
}


@Override
public void onDetach() {
    super.onDetach();
}

public boolean isLandscape(String file){

    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Only the bounds are decoded, so no pixel buffer is allocated.
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file, opts);
    int width = opts.outWidth;
    int height = opts.outHeight;

    // Uses integer division. A 4000x3000 image (width x height) gives 3000/4000 = 0, so it counts
    // as landscape. A 3000x4000 image gives 1, and a square also gives 1, so neither does.
    return (height / width < 1);

}

/**
 * Landscape files are turned -90 degrees and all others are left unrotated.
 */
public float getRotation(String file){
    float rotation = 0.0f;
    if (isLandscape(file)) {
        rotation = -90.0f;
    }
    return rotation;
}

}
