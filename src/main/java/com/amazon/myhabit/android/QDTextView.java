package com.amazon.myhabit.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;

/**
 * This class must be used instead of TextView as this class replaces text with Mobile AMS coming from App Config.
 * 
 * Please consider using this class to ensure even simple text views can be overriden from App Config
 */
public class QDTextView extends TextView {
    private static int ATTRIBUTE_NOT_FOUND = -1;

    /**
     * No attributes are available to this constructor, so it never looks up an App Config
     * override.
     */
    public QDTextView(Context context) {
        super(context);
    }

    /**
     * Must be invoked by Android framework
     */
    public QDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The override is applied after the superclass constructor has already set the text from
        // the layout.
        useStringFromMobileAppConfig(context, attrs);
    }

    /**
     * Must be invoked by Android framework
     */
    public QDTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        useStringFromMobileAppConfig(context, attrs);
    }

    void useStringFromMobileAppConfig(Context context, AttributeSet attrs) {
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", ATTRIBUTE_NOT_FOUND);
        // Text that was given as a literal, not as a resource reference, keeps its layout value.
        if (id != ATTRIBUTE_NOT_FOUND) {
            String overrideFromAppConfig = ApplicationEx.stringMapping.get(id);
            // With no mapping for this resource id, the text from the layout stays.
            if (overrideFromAppConfig != null) {
                setText(overrideFromAppConfig);
            }
        }
    }
}
