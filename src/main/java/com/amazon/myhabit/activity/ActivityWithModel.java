/*
 * Base activity that restores a serializable model on creation and saves it with the instance
 * state. On a fresh start the model comes from a single-process object extra in the launching
 * intent; after recreation it comes from the saved bundle. Creation throws an
 * IllegalStateException when no model is found, unless the intent marks the model as optional. The
 * model is set before the superclass creation step runs.
 */
package com.amazon.myhabit.activity;

import android.os.Bundle;

import java.io.Serializable;

public abstract class ActivityWithModel<TModel extends Serializable> extends BaseActivity {
    public static final String MODEL_EXTRA_FOR_SINGLE_PROCESS_KEY = "modelForSingleProcess";
    /**
     * If set to true a model is not required. If set to false or not set we throw an exception if a model is not set.
     */
    public static final String MODEL_OPTIONAL_EXTRA_KEY = "modelOptional";
    
    /**
     * Format arguments, in order: the activity, its intent, the intent's extras and the saved
     * bundle.
     */
    private static final String MODEL_ERROR_MESSAGE = 
            "An ActivityWithModel (%s) was created, but we couldn't get the model. " +
            "intent: %s intent.extras: %s bundle: %s";
    /**
     * Key used only in the saved instance bundle; the launching intent uses the single-process key
     * instead.
     */
    private static final String MODEL_EXTRA_KEY = "model";
    protected TModel model;
    
    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        // A saved model takes precedence over the one passed in the intent.
        if (savedInstanceState != null) {
            model = (TModel) savedInstanceState.getSerializable(MODEL_EXTRA_KEY);
        } else {
            // Yields null when the object cannot be read, and that case then reaches the check
            // below.
            model = (TModel) ObjectAsExtraForSingleProcess.getOrReturnNullOnError(getIntent(), MODEL_EXTRA_FOR_SINGLE_PROCESS_KEY);
        }
        if (!hasModel() && !isModelOptional()) {
            throwModelError(savedInstanceState);
        }
        super.onCreateWithMobileAppConfig(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null model is saved as it is, so a recreated activity with an optional model gets null
        // again.
        outState.putSerializable(MODEL_EXTRA_KEY, model);
        super.onSaveInstanceState(outState);
    }
    
    public TModel getModel() {
        return model;
    }
    
    public void setModel(TModel model) {
        this.model = model;
    }
    
    public boolean hasModel() {
        return model != null;
    }
    
    private boolean isModelOptional() {
    	return getIntent().getBooleanExtra(MODEL_OPTIONAL_EXTRA_KEY, false); 
    }

    private void throwModelError(Bundle bundle) {
        Bundle intentExtras;
        if (getIntent() != null) {
            intentExtras = getIntent().getExtras();
        } else {
            intentExtras = null;
        }
        String message = String.format(MODEL_ERROR_MESSAGE, this, getIntent(), intentExtras, bundle);
        
        throw new IllegalStateException(message);
    }
}
