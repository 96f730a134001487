/*
 * Provides a debug screen for choosing which backend the app talks to and for a few test tools.
 * The user picks a preset environment from one of two radio groups, or turns on custom mode to
 * pick a host from a spinner and a marketplace override. The fields targetEnv, selectedHost and
 * marketplaceOverride are shared by all the listeners and hold the pending choice. Save writes
 * preferences, sets the target environment, finishes and fully resets the app; Cancel just
 * finishes. Extra controls simulate a crash, clear the image cache, open a typed deep link and
 * show a string override check.
 */
package com.amazon.myhabit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.deeplinking.DeepLinkingToAnyLocation;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugActivity extends BaseActivity {
    /**
     * Preference key for the URL whitelist toggle; it is written only when Save is pressed.
     */
    public static final String IGNORE_URL_WHITELIST_KEY = "ignoreUrlWhitelistKey";

    public static boolean isIgnoreUrlWhitelistEnabled = false;

    private String selectedHost;
    private String marketplaceOverride;

    private ToggleButton customButton;
    private ToggleButton ignoreUrlWhitelistButton;
    private ToggleButton metricsButton;
    private RadioGroup releaseGroup;
    private TextView releaseLabel;
    private RadioGroup mainlineGroup;
    private TextView mainlineLabel;
    private Spinner serverSpinner;
    private RadioGroup marketplaceOverrideGroup;
    private TextView marketplaceOverrideLabel;

    /**
     * Pending environment choice, applied in setConfig; release buttons map to Mode ordinals from
     * 0 and mainline buttons to ordinals from 3.
     */
    private ApplicationEx.Mode targetEnv;
    private SharedPreferences sharedPrefs;

    @Override
    protected boolean isMobileAppConfigNeeded() {
        return false;
    }

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        targetEnv = ApplicationEx.getTargetEnv();
        selectedHost = Services.getHost();

        // requestWindowFeature must run before setContentView, as Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.debug_layout);
        initializeViews();
    }

    private void initializeViews() {
        releaseGroup = (RadioGroup) findViewById(R.id.release_group);
        releaseLabel = (TextView) findViewById(R.id.release_label);
        mainlineGroup = (RadioGroup) findViewById(R.id.mainline_group);
        mainlineLabel = (TextView) findViewById(R.id.mainline_label);
        customButton = (ToggleButton) findViewById(R.id.custom_button);

        ignoreUrlWhitelistButton = (ToggleButton) findViewById(R.id.ignoreWhitelistButton);

        serverSpinner = (Spinner) findViewById(R.id.server_spinner);
        marketplaceOverrideGroup = (RadioGroup) findViewById(R.id.marketplace_override_group);
        marketplaceOverrideLabel = (TextView) findViewById(R.id.marketplace_override_text);

        metricsButton = (ToggleButton) findViewById(R.id.metrics_reporting_toggle);

        ButtonListener buttonListener = new ButtonListener();
        // One ButtonListener handles the custom toggle, metrics toggle, Save and Cancel by
        // switching on the clicked view id.
        customButton.setOnClickListener(buttonListener);
        metricsButton.setOnClickListener(buttonListener);
        findViewById(R.id.save_button).setOnClickListener(buttonListener);
        findViewById(R.id.cancel_button).setOnClickListener(buttonListener);

        RadioGroupListener rgListener = new RadioGroupListener();
        // Listeners are attached before the initial checks below, so those programmatic checks
        // also run RadioGroupListener and set targetEnv and marketplaceOverride.
        releaseGroup.setOnCheckedChangeListener(rgListener);
        mainlineGroup.setOnCheckedChangeListener(rgListener);
        marketplaceOverrideGroup.setOnCheckedChangeListener(rgListener);

        serverSpinner.setOnItemSelectedListener(new SpinnerListener());

        findViewById(R.id.weblab_override_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent weblabOverrideIntent = new Intent(DebugActivity.this, WeblabOverrideActivity.class);
                startActivity(weblabOverrideIntent);
            }
        });

        ((TextView) findViewById(R.id.hostname)).setText(selectedHost);

        // Set up spinner data
        List<String> hostList = new ArrayList<String>();
        List<String> serverList = Arrays.asList(getResources().getStringArray(R.array.server_list));
        List<String> desktopList = Arrays.asList(getResources().getStringArray(R.array.desktop_list));
        
        // Combine the lists
        hostList.addAll(serverList);
        // Spinner positions follow this concatenation: server entries first, then desktop entries.
        hostList.addAll(desktopList);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hostList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(adapter);

        ignoreUrlWhitelistButton.setChecked(sharedPrefs.getBoolean(IGNORE_URL_WHITELIST_KEY, false));

        metricsButton.setChecked(sharedPrefs.getBoolean("METRICS_REPORTING", false));

        if (targetEnv == ApplicationEx.Mode.CUSTOM) {
            customButton.setChecked(true);
            // Selects the first list entry contained in the current host; if none matches, the
            // spinner keeps its default position. Once the spinner listener fires, selectedHost
            // becomes that list entry.
            for (int i = 0; i < hostList.size(); i++) {
                if (selectedHost.contains(hostList.get(i))) {
                    serverSpinner.setSelection(i);
                    break;
                }
            }
            marketplaceOverride = sharedPrefs.getString("HOST_MARKETPLACE_OVERRIDE", "");
            // A stored value matching neither marketplace id leaves the override group unchecked.
            if (marketplaceOverride.equals(getString(R.string.marketplaceid_devo))) {
                marketplaceOverrideGroup.check(R.id.button_devo);
            } else if (marketplaceOverride.equals(getString(R.string.marketplaceid_prod))) {
                marketplaceOverrideGroup.check(R.id.button_prod);
            }

        } else {
            // Maps the preset mode back to a button: an ordinal inside the release group's size
            // checks that release button, and larger ordinals check mainline child ordinal minus
            // 3. For example, with three release buttons, ordinal 4 checks mainline child 1.
            int target = targetEnv.ordinal();
            if (target < releaseGroup.getChildCount()) {
                releaseGroup.check(releaseGroup.getChildAt(target).getId());
            } else {
                mainlineGroup.check(mainlineGroup.getChildAt(target - 3).getId());
            }
        }

        // Applies enabled states and dimming to match the custom toggle now that initial
        // selections are set.
        updateState();

        findViewById(R.id.crash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                throw new RuntimeException("Simulated crash");
            }
        });
        
        findViewById(R.id.clear_picasso_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuarterdeckImage.picasso.clearCache();
            }
        });
        
        findViewById(R.id.openDeepLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true until Uri.parse returns, so the alert title tells whether the failure
                // came from reading the text or from resolving and starting the deep link.
                boolean isParsingAsUrl = true;
                try {
                    EditText deepLinkView = (EditText) findViewById(R.id.deepLink);
                    Uri deepLink = Uri.parse(deepLinkView.getText().toString());
                    isParsingAsUrl = false;
                    Intent intent =
                            new DeepLinkingToAnyLocation().extractIntentFromDeepLink(deepLink, DebugActivity.this);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any exception, including one from startActivity, is shown in an alert
                    // instead of leaving the screen.
                    new AlertDialog.Builder(DebugActivity.this)
                            .setTitle("Exception while " + (isParsingAsUrl ? "trying to parse text as a link" : "trying to open deep link"))
                            .setMessage("Exception: " + e.getMessage())
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        TextView stringOverrideView = (TextView) findViewById(R.id.string_override_test);
        // Shows the display string twice beside the raw resource value, so an override can be
        // compared with the resource directly.
        stringOverrideView.setText("string_override_test: '"
                + StringUtil.getDisplayString(R.string.string_override_test)
                + "' && '" + StringUtil.getDisplayString(R.string.string_override_test)
                + "' != '" + getResources().getString(R.string.string_override_test) + "'");
    }

    /**
     * Custom mode disables and dims the release and mainline presets to alpha 128 and enables the
     * spinner and marketplace group at full alpha 255; with custom off the roles swap.
     */
    private void updateState() {
        boolean customEnabled = customButton.isChecked();
        int alpha = customEnabled ? 128 : 255;

        boolean defaultEnabled = !customEnabled;

        updateRadioGroup(releaseGroup, defaultEnabled);
        releaseLabel.setTextColor(releaseLabel.getTextColors().withAlpha(alpha));

        updateRadioGroup(mainlineGroup, !customEnabled);
        mainlineLabel.setTextColor(mainlineLabel.getTextColors().withAlpha(alpha));

        // Alpha is inverted here because the marketplace label follows custom mode, the opposite
        // of the preset labels.
        alpha = customEnabled ? 255 : 128;

        serverSpinner.setEnabled(customEnabled);

        updateRadioGroup(marketplaceOverrideGroup, customEnabled);
        marketplaceOverrideLabel.setTextColor(marketplaceOverrideLabel.getTextColors().withAlpha(alpha));
    }

    /**
     * Every child is cast to RadioButton, so each group must contain only radio buttons; enabled
     * buttons get alpha 255, disabled ones 128.
     */
    private void updateRadioGroup(RadioGroup rg, boolean enabled) {
        int alpha = enabled ? 255 : 128;

        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            rb.setEnabled(enabled);
            rb.setTextColor(rb.getTextColors().withAlpha(alpha));
        }
    }

    private void setConfig() {
        // Host and marketplace are persisted only for custom mode, so choosing a preset leaves the
        // stored custom values as they were.
        if (targetEnv == ApplicationEx.Mode.CUSTOM) {
            SharedPreferences.Editor preferenceEditor = sharedPrefs.edit();
            preferenceEditor.putString("HOST_URL", selectedHost);
            preferenceEditor.putString("HOST_MARKETPLACE_OVERRIDE", marketplaceOverride);
            // commit writes synchronously, so the values are stored before Save goes on to reset
            // the app.
            preferenceEditor.commit();
        }
        ApplicationEx.setTargetEnv(targetEnv);
        
        finish();
    }

    private void restart() {
        ApplicationEx.getCurrent().resetAppFully(null);
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    @Override
    public void onAlertDialogPositiveButton(int dialogId) {
    }

    @Override
    public void onAlertDialogNegativeButton(int dialogId) {
    }

    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
            // clearCheck on the other group fires this callback with -1, and that call is ignored
            // here.
            if (checkedId != -1) {
                RadioButton crb = (RadioButton) rGroup.findViewById(checkedId);
                if (crb.isChecked()) {
                    // Checking one preset group clears the other, so at most one preset is
                    // selected. The release index is used directly as the Mode ordinal, and the
                    // mainline index is offset by 3.
                    if (rGroup.equals(releaseGroup)) {
                        mainlineGroup.clearCheck();
                        int idx = releaseGroup.indexOfChild(crb);
                        targetEnv = ApplicationEx.Mode.values()[idx];
                    } else if (rGroup.equals(mainlineGroup)) {
                        releaseGroup.clearCheck();
                        int idx = mainlineGroup.indexOfChild(crb);
                        targetEnv = ApplicationEx.Mode.values()[3 + idx];
                    } else if (rGroup.equals(marketplaceOverrideGroup)) {
                        if (checkedId == R.id.button_devo) {
                            marketplaceOverride = getString(R.string.marketplaceid_devo);
                        } else if (checkedId == R.id.button_prod) {
                            marketplaceOverride = getString(R.string.marketplaceid_prod);
                        }
                    }
                }
            }
        }
    }

    class SpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // Reads the item from the spinner rather than the position, so selectedHost holds the
            // host string itself.
            selectedHost = (String) serverSpinner.getSelectedItem();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }

    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.save_button) {
                // Save stores the whitelist toggle first, then setConfig persists and finishes,
                // and restart resets the app last.
                sharedPrefs.edit().putBoolean(IGNORE_URL_WHITELIST_KEY, ignoreUrlWhitelistButton.isChecked()).commit();
                setConfig();
                restart();
            } else if (viewId == R.id.cancel_button) {
                finish();
            } else if (viewId == R.id.custom_button) {
                if (customButton.isChecked()) {
                    // Turning custom on also takes the spinner's current host. If no marketplace
                    // is chosen, it checks the first override button, which sets
                    // marketplaceOverride through the radio listener.
                    targetEnv = ApplicationEx.Mode.CUSTOM;
                    selectedHost = (String) serverSpinner.getSelectedItem();

                    if (marketplaceOverrideGroup.getCheckedRadioButtonId() == -1) {
                        marketplaceOverrideGroup.check(marketplaceOverrideGroup.getChildAt(0).getId());
                    }
                } else {
                    // Turning custom off restores targetEnv from whichever preset is checked. With
                    // none checked, it checks release child 2, and the listener then sets
                    // targetEnv to the Mode with ordinal 2.
                    if (releaseGroup.getCheckedRadioButtonId() != -1) {
                        int radioButtonID = releaseGroup.getCheckedRadioButtonId();
                        View radioButton = releaseGroup.findViewById(radioButtonID);
                        int idx = releaseGroup.indexOfChild(radioButton);
                        targetEnv = ApplicationEx.Mode.values()[idx];
                    } else if (mainlineGroup.getCheckedRadioButtonId() != -1) {
                        int radioButtonID = mainlineGroup.getCheckedRadioButtonId();
                        View radioButton = mainlineGroup.findViewById(radioButtonID);
                        int idx = mainlineGroup.indexOfChild(radioButton);
                        targetEnv = ApplicationEx.Mode.values()[3 + idx];
                    } else {
                        releaseGroup.check(releaseGroup.getChildAt(2).getId());
                    }
                }
                updateState();
            } else if (viewId == R.id.metrics_reporting_toggle) {
                // Metrics reporting is saved as soon as it is toggled, unlike the other settings,
                // which wait for Save.
                SharedPreferences.Editor preferenceEditor = sharedPrefs.edit();
                preferenceEditor.putBoolean("METRICS_REPORTING", metricsButton.isChecked());
                preferenceEditor.commit();
            }
        }
    }
}
