/*
 * Hosts the app list. A search view in the options menu narrows the AppPickerAdapter, and two menu
 * items rewrite protection in Realm. onCreate turns the options menu on, and onCreateOptionsMenu
 * inflates it, opens the search field and wires its query and close listeners to the adapter. The
 * recycler and adapter are created in onViewCreated, so the search and menu callbacks need the
 * view to exist before they fire. Bulk changes commit in a Realm transaction, after which the
 * adapter reloads and redraws.
 */
package com.norlatra.applock.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norlatra.applock.R;
import com.norlatra.applock.adapter.AppPickerAdapter;
import com.norlatra.applock.model.ApplicationData;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Lists apps from AppPickerAdapter with search filtering. Two menu items set protection on every
 * app visible to the user; hidden rows such as the launcher and Settings keep theirs.
 */
public class ApplicationsPickerFragment extends Fragment {

private RecyclerView recyclerView;
private AppPickerAdapter adapter;
private String         logTag = ApplicationsPickerFragment.class.getSimpleName();

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
}


@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu, menu);

    MenuItem searchMenuItem = menu.findItem(R.id.search);
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
    // Expanding the item and un-iconifying the view show the search field open at once. clearFocus
    // leaves it without focus.
    MenuItemCompat.expandActionView(searchMenuItem);
    searchView.setIconified(false);
    searchView.clearFocus();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query restores the full list instead of filtering by "". For example, deleting
        // the last character calls reset.
        if (!s.equals("")) {
            adapter.filterApps(s);
        } else {
            adapter.reset();
        }

        return true;
    }

});

searchView.setOnCloseListener(new SearchView.OnCloseListener() {
    @Override
    public boolean onClose() {
        Log.e(logTag, "onClose");
        adapter.reset();
        // Returning false lets SearchView run its default close behavior after the list is
        // restored.
        return false;
    }
});

super.onCreateOptionsMenu(menu, inflater);
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // A new default instance is opened for each selection, including items this switch does not
    // handle.
    Realm realm = Realm.getDefaultInstance();
    switch (item.getItemId()) {
        // action_rate turns protection on for every row visible to the user, and
        // action_feedback turns it off. Every branch closes the instance opened above.
        case R.id.action_rate:
            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(Realm realm) {

                    RealmResults<ApplicationData> results = realm.where(ApplicationData.class).equalTo("visibleForUser", true).findAll();
                    for (ApplicationData applicationData : results) {
                        applicationData.setProtectionEnabled(true);
                    }
                }
            });

            // reloadApps re-reads the rows after the commit, and notifyDataSetChanged redraws
            // every row.
            adapter.reloadApps();
            adapter.notifyDataSetChanged();
            realm.close();
            break;

        case R.id.action_feedback:
            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(Realm realm) {
                    RealmResults<ApplicationData> results = realm.where(ApplicationData.class).equalTo("visibleForUser", true).findAll();

                    for (ApplicationData applicationData : results) {
                        applicationData.setProtectionEnabled(false);
                    }
                }
            });

            realm.close();
            adapter.reloadApps();
            adapter.notifyDataSetChanged();
            break;

        default:
            realm.close();
            break;
    }

    // The base Fragment returns false, so even handled items are reported as unhandled to the
    // caller.
    return super.onOptionsItemSelected(item);
}


@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupRecycler(view);
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_applications_picker, container, false);
}


private void setupRecycler(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.f_applications_picker_recycler_view);
    recyclerView.setHasFixedSize(false);
    // With nested scrolling off, the list takes no part in a parent's nested scroll.
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The adapter takes only the context. The search listeners and bulk actions call into this
    // instance.
    adapter = new AppPickerAdapter(getContext());
    recyclerView.setAdapter(adapter);
}


@Override
public void onAttach(Context context) {
    super.onAttach(context);
}


@Override
public void onDetach() {
    super.onDetach();
}

}
