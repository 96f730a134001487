/*
 * Builds a screen that lets the user choose a C, T1, T2 or N/A setting for each id in
 * WeblabClient.weblabIds and stores the choice in the default SharedPreferences, keyed by that id.
 * initializeViews adds one titled radio row per id and checks the button that matches the stored
 * value. The weblabsToGroups map links each id to its group until the save button calls
 * saveOverrides. Saving writes the chosen text, or removes the key for N/A, and then closes the
 * screen. Cancel closes it without writing, and the website button opens a web view.
 */
package com.amazon.myhabit.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.WeblabClient;
import com.amazon.quarterdeck.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An activity which allows the user to override Weblab treatments.
 */
public class WeblabOverrideActivity extends BaseActivity {

    /**
     * Set in onCreateWithMobileAppConfig before initializeViews, because createRadioGroupWithName
     * reads stored values from it while building each row.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Filled by createRadioGroupWithName and emptied by saveOverrides. If an id appears twice, put
     * replaces the earlier group, so both rows are shown but only the last one is saved.
     */
    private HashMap<String, RadioGroup> weblabsToGroups = new HashMap<String, RadioGroup>();

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weblab_override_layout);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getAppContext());
        initializeViews();
    }

    private void initializeViews() {
        ButtonListener buttonListener = new ButtonListener();

        findViewById(R.id.website_button).setOnClickListener(buttonListener);
        findViewById(R.id.save_button).setOnClickListener(buttonListener);
        findViewById(R.id.cancel_button).setOnClickListener(buttonListener);

        // Each id appends one row to the weblab_radios container, in list order.
        for (String weblabId : WeblabClient.weblabIds) {
            createRadioGroupWithName(weblabId);
        }
    }

    private void saveOverrides() {

        Iterator<Map.Entry<String, RadioGroup>> it = weblabsToGroups.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, RadioGroup> entry = it.next();
            String name = entry.getKey();
            RadioGroup group = entry.getValue();

            // Every group reuses button ids 0 to 3, so the checked button must be looked up inside
            // this group rather than through the activity.
            int radioButtonID = group.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) group.findViewById(radioButtonID);
            // The button label is the value stored, so choosing T1 writes "T1" under the id.
            String value = radioButton.getText().toString();
            if (!value.equals("N/A")) {
                SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
                preferenceEditor.putString(name, value);
                preferenceEditor.commit();
            } else {
                // N/A clears any override, and the key is removed only if it is present.
                String storedValue = mSharedPreferences.getString(name, null);
                if (storedValue != null) {
                    SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
                    preferenceEditor.remove(name);
                    preferenceEditor.commit();
                }
            }
            // Removing entries while iterating leaves the map empty once the save is done.
            it.remove();
        }
        finish();
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    private void createRadioGroupWithName(String name) {
        LinearLayout theLayout = new LinearLayout(this);
        theLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        // Fixed heights of 100 pixels for the label and the radio row, and 1 pixel for the divider
        // line below them.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        textView.setTextColor(Color.BLACK);
        theLayout.addView(textView);
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        theLayout.addView(radioGroup);
        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.BLACK);
        theLayout.addView(line);
        RadioButton cButton = new RadioButton(this);
        cButton.setText("C");
        cButton.setTextColor(Color.BLACK);
        // Ids 0 to 3 map to C, T1, T2 and N/A, matching the check calls below and the lookup in
        // saveOverrides.
        cButton.setId(0);
        radioGroup.addView(cButton);
        RadioButton t1Button = new RadioButton(this);
        t1Button.setText("T1");
        t1Button.setTextColor(Color.BLACK);
        t1Button.setId(1);
        radioGroup.addView(t1Button);
        RadioButton t2Button = new RadioButton(this);
        t2Button.setText("T2");
        t2Button.setTextColor(Color.BLACK);
        t2Button.setId(2);
        radioGroup.addView(t2Button);
        RadioButton naButton = new RadioButton(this);
        naButton.setText("N/A");
        naButton.setTextColor(Color.BLACK);
        naButton.setId(3);
        radioGroup.addView(naButton);

        // A missing key selects N/A, and a stored C, T1 or T2 selects the matching button.
        String storedValue = mSharedPreferences.getString(name, null);
        if (storedValue == null) {
            radioGroup.check(3);
        } else if (storedValue.equals("C")) {
            radioGroup.check(0);
        } else if (storedValue.equals("T1")) {
            radioGroup.check(1);
        } else if (storedValue.equals("T2")) {
            radioGroup.check(2);
        }

        weblabsToGroups.put(name, radioGroup);

        // The row is attached only after its group is registered in the map.
        LinearLayout layout = (LinearLayout) findViewById(R.id.weblab_radios);
        layout.addView(theLayout);
    }

    @Override
    public void onAlertDialogNegativeButton(int alertId) {
    }

    @Override
    public void onAlertDialogPositiveButton(int alertId) {
    }

    /**
     * Picks the action from the clicked view's id. Clicks on any other view do nothing.
     */
    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.save_button) {
                saveOverrides();
            } else if (viewId == R.id.website_button) {
                // Opens the internal weblab page on the secure host from Services.
                WebViewActivity.start(WeblabOverrideActivity.this, Services.getSecureHost() + "/internal/weblab");
            } else if (viewId == R.id.cancel_button) {
                finish();
            }
        }
    }

}
