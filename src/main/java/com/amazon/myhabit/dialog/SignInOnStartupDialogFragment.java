/*
 * Shows the startup sign-in prompt, which offers sign-in or remind-me-later. onCreateView hides
 * the phone action bar and wires both buttons to this fragment. Each tap logs a counter, and a
 * sign-in tap also opens the login screen. The tap then removes the fragment. The action bar is
 * shown again both on removal and in onDestroyView, so it comes back however the prompt goes away.
 */
package com.amazon.myhabit.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.quarterdeck.R;

/**
 * Full-screen startup prompt. The phone action bar is hidden while the dialog is up and restored
 * when it is dismissed through either button or closed with the back key.
 */
public class SignInOnStartupDialogFragment extends DialogFragment implements View.OnClickListener {

    public SignInOnStartupDialogFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the dialog gets its content, which is why
        // this runs before inflation.
        removeDialogTitle();
        setPhoneActionBarVisible(false);
        View view = inflater.inflate(R.layout.signinonstartup_layout, container, false);
        view.findViewById(R.id.button_signin).setOnClickListener(this);
        view.findViewById(R.id.button_remindme).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_signin) {
            MetricLoggerFactory.getInstance().addCounter("CTA-SignIn", 1);
            WebViewActivity.startLoginActivity(getActivity());
        } else if (v.getId() == R.id.button_remindme) {
            MetricLoggerFactory.getInstance().addCounter("CTA-RemindMeLater", 1);
        }
        // Runs for every click, so a view with an id other than the two buttons still closes the
        // prompt without logging anything.
        removeDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setPhoneActionBarVisible(true);
    }

    private void setPhoneActionBarVisible(boolean visible) {
        // getActivity() is null once the fragment is detached. That case is reported instead of
        // touched, and tablets keep their action bar unchanged.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) {
            ApplicationEx.getCurrent().shouldNotHappen("parent activity is not BaseActivity");
        } else if (!baseActivity.isTablet()) {
            baseActivity.getActionBarManager().setActionBarVisible(visible);
        }
    }

    private void removeDialogTitle() {
        // getDialog() is null when the fragment is added as a plain fragment rather than shown as
        // a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void removeDialog() {
        // Restored here as well as in onDestroyView, so the bar comes back right away instead of
        // only when the view is torn down.
        setPhoneActionBarVisible(true);
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
