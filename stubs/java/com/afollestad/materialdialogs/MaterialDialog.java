// Stand-in for the material-dialogs library (not served on Maven Central): a plain
// android.app.AlertDialog with a title, message, item list, progress bar and positive button,
// set up through a fluent Builder.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike the library's MaterialDialog, which extends Dialog and lays out its own title, content
 * and action buttons, this stub is a platform AlertDialog, so those parts are the platform's, and
 * the Builder covers only the options listed below.
 */
public class MaterialDialog extends AlertDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder builder;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView progressLabel;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        LinearLayout body = new LinearLayout(builder.context);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * builder.context.getResources().getDisplayMetrics().density);
        if (builder.progress) {
            progressBar = builder.indeterminate
                    ? new ProgressBar(builder.context)
                    : new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.max);
            progressBar.setPadding(pad, pad / 2, pad, pad / 2);
            body.addView(progressBar);
            if (builder.showMinMax && !builder.indeterminate) {
                progressLabel = new TextView(builder.context);
                progressLabel.setPadding(pad, 0, pad, 0);
                body.addView(progressLabel);
                updateProgressLabel();
            }
        }
        if (builder.items != null) {
            listView = new ListView(builder.context);
            listView.setAdapter(new ArrayAdapter<CharSequence>(builder.context,
                    android.R.layout.simple_list_item_1, builder.items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (builder.itemsCallback != null) {
                        builder.itemsCallback.onSelection(MaterialDialog.this, view, position,
                                builder.items[position]);
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
            body.addView(listView);
        }
        if (body.getChildCount() > 0) {
            setView(body);
        }
        if (builder.positiveText != null) {
            // The real click handling is installed in onCreate, so autoDismiss(false) is honoured.
            setButton(DialogInterface.BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button positive = getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.onPositive != null) {
                        builder.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
        }
    }

    /** The list of items(...), or null when the dialog has none. */
    @Override
    public ListView getListView() {
        return listView;
    }

    public int getCurrentProgress() {
        return requireProgress().getProgress();
    }

    public int getMaxProgress() {
        return requireProgress().getMax();
    }

    public void incrementProgress(int by) {
        requireProgress().incrementProgressBy(by);
        updateProgressLabel();
    }

    private ProgressBar requireProgress() {
        if (progressBar == null) {
            throw new IllegalStateException("This dialog has no progress bar; use Builder.progress(...)");
        }
        return progressBar;
    }

    private void updateProgressLabel() {
        if (progressLabel != null) {
            progressLabel.setText(progressBar.getProgress() + "/" + progressBar.getMax());
        }
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence[] items;
        ListCallback itemsCallback;
        CharSequence positiveText;
        SingleButtonCallback onPositive;
        boolean autoDismiss = true;
        boolean progress;
        boolean indeterminate;
        boolean showMinMax;
        int max;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.itemsCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            return progress(indeterminate, max, false);
        }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            this.showMinMax = showMinMax;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds, shows and returns the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
