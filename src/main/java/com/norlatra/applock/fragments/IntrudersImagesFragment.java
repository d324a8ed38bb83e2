/*
 * Lists stored photos through IntruderAdapter and forwards a tapped photo's path to the hosting
 * activity. onAttach requires the host to implement IntruderSelectionListener. onViewCreated
 * builds the list and hides the empty-state text when there are items, and onImagePicked passes
 * each pick on.
 */
package com.norlatra.applock.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatra.applock.R;
import com.norlatra.applock.adapter.IntruderAdapter;

public class IntrudersImagesFragment extends Fragment implements IntruderAdapter.OnImageClickListener {

private IntruderSelectionListener listener;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intruders_images, container, false);
}


@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.f_intruders_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    IntruderAdapter adapter = new IntruderAdapter(getContext(), this);
    // The count is read once here, so the empty text reflects only the items present when the view
    // is created.
    if (adapter.getItemCount() > 0) {
        view.findViewById(R.id.f_intruders_no_intruders_text).setVisibility(View.GONE);
    }
    recyclerView.setAdapter(adapter);
}


@Override
public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof IntruderSelectionListener) {
        listener = (IntruderSelectionListener) context;
    } else {
        // A host without the interface fails at attach time rather than on the first tap.
        throw new RuntimeException(context.toString() + " must implement IntruderSelectionListener");
    }
}


@Override
public void onDetach() {
    super.onDetach();
    // Cleared so the fragment keeps no reference to a detached activity.
    listener = null;
}


@Override
public void onImagePicked(String imagePath) {
    // Valid only between onAttach and onDetach, while listener is set.
    listener.onIntruderSelected(imagePath);
}

public interface IntruderSelectionListener {
    void onIntruderSelected(String imagePath);
}

}
