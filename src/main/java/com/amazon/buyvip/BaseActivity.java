package com.amazon.buyvip;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amazon.buyvip.Util.LocaleUtil;

import java.util.Locale;

/**
 * Base for the app's screens: applies the stored marketplace language and locks portrait
 * orientation in onCreate, so subclasses must call super.onCreate before inflating views.
 */
public class BaseActivity extends AppCompatActivity {

    String localeAtCreation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get a market place
        localeAtCreation = LocaleUtil.getLocale(this);

        // An empty stored locale means no marketplace has been chosen yet; the configuration is
        // then left at the device default.
        if (!TextUtils.isEmpty(localeAtCreation)) {
            // Applies the selected marketplace's language to the activity configuration
            setActivityLocale(this, this.getResources().getConfiguration(), localeAtCreation);
        }
        //Sets only portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The mechanics to decide whether the device is a tablet or a phone is taken care of by Android.
     * This method is just accesses that information from the operating system.
     *
     * @return true if the device is in tablet mode, false if android classifies the device is a phone
     */
    public boolean isTablet() {
        // Only the size bits of screenLayout are compared, so LARGE and XLARGE both count as
        // tablet.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public float getDisplayWidthInDP(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts pixels to dp, e.g. 1080 px at density 3.0 gives 360 dp.
        return getDisplayWidth()/metrics.density;
    }

    /**
     * Returns the pixel width along the device's natural orientation: a phone rotated 90 or 270
     * degrees, or a tablet at 0 or 180, reports the height instead.
     */
    public int getDisplayWidth(){

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        if(!isTablet() && (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270)){
            width = metrics.heightPixels;
        }else if(isTablet() && (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180)){
            width = metrics.heightPixels;
        }


        return width;
    }




    /**
     * Rewrites the shared Configuration only when the locale differs, avoiding a needless resource
     * update on every onCreate.
     */
    private void setActivityLocale(Context context, Configuration currentConfig, String language) {
        if (!TextUtils.isEmpty(language)) {
            Locale locale = new Locale(language);
            if (!currentConfig.locale.equals(locale)) {
                currentConfig.locale = locale;
                context.getResources().updateConfiguration(new Configuration(currentConfig), context.getResources().getDisplayMetrics());
            }
        }
    }



}
