/*
 * Shows a dialog asking whether to protect a given package: it inflates a layout, fills in the
 * app's label and icon, and passes the two button taps to the AppLockListener given at
 * construction. The constructor stores the package name and listener before calling init, because
 * init reads packageName to look up the app and wires both buttons to onClick. If the package is
 * not installed, the lookup throws before any view is changed, init logs it, and the dialog still
 * shows without the name or icon set.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlatra.applock.R;

/**
 * Dialog view asking whether to protect the given package
 */
public class PackageAddedDialogView extends RelativeLayout implements View.OnClickListener {

    private String tag = "PackageAddedDialogView";
    private TextView appNameView;
    private ImageView appIconView;
    private String packageName;

    public interface AppLockListener{
        void onProtect();
        void onCancel();
    }
    private AppLockListener listener;

    public PackageAddedDialogView(Context context, String packageName, AppLockListener listener) {
        super(context);
        this.listener=listener;
        this.packageName=packageName;
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.v_package_dialog, this);

        appNameView = (TextView) findViewById(R.id.v_package_dialog_app_name);
        appIconView = (ImageView) findViewById(R.id.v_package_dialog_app_icon);
        Button cancelButton = (Button) findViewById(R.id.v_package_dialog_button_cancel);
        Button protectButton = (Button) findViewById(R.id.v_package_dialog_button_protect);
        Log.e(tag, "packageName: " + packageName);

        cancelButton.setOnClickListener(this);
        protectButton.setOnClickListener(this);
        try{
            loadAppInfo();
        }catch (PackageManager.NameNotFoundException e){
            Log.e(tag, "name not found");
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo runs first, so a missing package throws before any view is touched. The icon
     * lookup has its own catch, so if only the icon fails, the label is still set from the info
     * already loaded.
     */
    private void loadAppInfo() throws PackageManager.NameNotFoundException {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName,0);
        try {
            appIconView.setImageDrawable(getContext().getPackageManager().
                    getApplicationIcon(packageName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appNameView.setText(String.valueOf(info.applicationInfo.loadLabel(getContext().getPackageManager())));

    }

    @Override
    public void onClick(View v) {
        // Any other view id matches no case and calls nothing. The listener is called without a
        // null check, so the constructor must receive a non-null one.
        switch (v.getId()){
            case R.id.v_package_dialog_button_cancel:
                listener.onCancel();
                break;
            case R.id.v_package_dialog_button_protect:
                listener.onProtect();
                break;
        }
    }
}
