/*
 * Builds the rows of a share chooser from resolved activities: the base ArrayAdapter inflates or
 * reuses a row, and getView replaces that row's text with the app's label and puts the app's icon
 * at its start.
 */
package com.amazon.myhabit.sharing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists the apps that can share: each row shows the app's name with its icon before it.
 */
public class ShareDialogListAdapter extends ArrayAdapter<ResolveInfo> {

    private final PackageManager packageManager;

    public ShareDialogListAdapter(Context context, int textViewResourceId, ResolveInfo[] targets) {
        super(context, textViewResourceId, targets);
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row resource must itself be a TextView, or this cast fails. The base class has
        // already filled the row with the target's toString, which the next lines replace.
        TextView row = (TextView) super.getView(position, convertView, parent);
        ResolveInfo target = getItem(position);
        row.setText(target.loadLabel(packageManager));
        Drawable icon = target.loadIcon(packageManager);
        row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return row;
    }
}
