/*
 * Action-bar share button. Its view is a themed text label, and a click opens a dialog of every
 * activity that matches the current share intent. Picking a row copies the intent, pins the copy
 * to that activity and offers it to the listener. The provider starts the activity itself only
 * when there is no listener or the listener returns false. A click does nothing until
 * setShareIntent has been called.
 */
package com.amazon.myhabit.sharing;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.amazon.quarterdeck.R;

import java.util.List;

/**
 * The share action of the action bar: lists the apps that take the share intent and hands the
 * chosen one to the listener first. Unlike the support library's provider, a listener that
 * returns true has shared by itself (through an SDK), and the plain intent is not started.
 */
public class ShareActionProvider extends ActionProvider {

    public interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    private final Context context;
    /**
     * Template intent. Each selection works on a copy, so setting a component never alters it.
     */
    private Intent shareIntent;
    private OnShareTargetSelectedListener listener;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        this.listener = listener;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    @Override
    public View onCreateActionView() {
        // Themed as the action bar that shows it, so its text reads on the bar.
        TextView view = new TextView(new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        view.setText(R.string.share_via);
        // The padding values are raw pixels, not dp, so the gap looks smaller on denser screens.
        view.setPadding(16, 0, 16, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTarget();
            }
        });
        return view;
    }

    void chooseTarget() {
        // Without a share intent a click does nothing, and no dialog opens.
        if (shareIntent == null) {
            return;
        }
        final PackageManager packageManager = context.getPackageManager();
        // Flags of 0 list every matching activity, not only default ones. labels[i] matches
        // targets.get(i), so the dialog position indexes straight back into targets. With no
        // matches the dialog shows only its title.
        final List<ResolveInfo> targets = packageManager.queryIntentActivities(shareIntent, 0);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(packageManager);
        }
        new AlertDialog.Builder(context).setTitle(R.string.share_via).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo target = targets.get(which);
                // Copying leaves the stored intent without a component, so the next click can
                // resolve it again.
                Intent intent = new Intent(shareIntent);
                intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                // Evaluation stops early, so with no listener the intent is always started. When a
                // listener exists, it gets the intent already pinned to the chosen package and
                // activity.
                if (listener == null || !listener.onShareTargetSelected(ShareActionProvider.this, intent)) {
                    context.startActivity(intent);
                }
            }
        }).show();
    }
}
