/*
 * Shows a marketplace-specific closure screen: a black custom action bar, an image downloaded from
 * a per-marketplace URL, and a bottom strip built in code that promotes the shopping app with a
 * Play Store badge. The marketplace code from LocaleUtil.getLocale drives the choice of image URL,
 * badge and store link, while isTablet and the width helpers inherited from BaseActivity pick
 * tablet or phone links and small or large assets. onCreate builds the views and the strip,
 * onResume starts a DownloadImageTask, and tapping the badge opens the store app or, failing that,
 * a web store URL.
 */
package com.amazon.buyvip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.buyvip.Util.LocaleUtil;
import com.amazon.buyvip.Util.StringUtil;

import java.io.InputStream;
import java.net.URL;

public class ClosureActivity extends BaseActivity{

    /**
     * These margins go straight to setMargins, so they are raw pixels: 10 on left and right, 0 on
     * top and bottom.
     */
    private int BOTTOM_LAYOUT_TEXTVIEW_SIDE_MARGIN = 10;
    private int BOTTOM_LAYOUT_TEXTVIEW_UPPER_MARGIN = 0;
    /**
     * Compared with getDisplayWidth, which returns physical pixels, not dp.
     */
    private int DEVICE_MINIMUM_WIDTH_THRESHHOLD_FOR_BOTTOM_LAYOUT = 600;
    /**
     * Set once in onCreate and handed to each DownloadImageTask, which writes the result into it.
     */
    ImageView closureImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Custom actionbar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Width in dp is the portrait-oriented pixel width divided by density. For example, 1080
        // px at density 3.0 gives 360 dp, which is not below 360, so the large layout is used. 480
        // px at density 1.5 gives 320 dp and gets the small one.
        ab.setCustomView(getDisplayWidthInDP() < 360.0F ? R.layout.action_bar_layout : R.layout.action_bar_layout_large);
        ab.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        setContentView(R.layout.activity_closure);
        // localeAtCreation is empty when no marketplace was stored. finish() only asks for the
        // activity to close, so the rest of onCreate still runs and still builds the bottom strip.
        if (TextUtils.isEmpty(localeAtCreation)) {
            finish();
        }
        closureImage = (ImageView) findViewById(R.id.closureImage);

        //Method to create MShop layout dynamically
        makeMShopLayout();
    }

    /**
     * Because the download starts here, the image is fetched again each time the activity returns
     * to the foreground. getClosureImageUrl reads the marketplace afresh on each call, so a
     * changed marketplace is picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Sets Image
        new DownloadImageTask(closureImage).execute(getClosureImageUrl());

    }

    /**
     * Appends four children to bottom_layout in this order: app icon, label text, vertical bar and
     * Play Store badge. It then centers them, so it must run after setContentView. Each call
     * appends another full set.
     */
    public void makeMShopLayout() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_layout);

        // Zero width plus a weight is the LinearLayout way of sizing a child by its weight share.
        // These params replace the XML ones only when the marketplace is ES or the screen is at
        // most 600 px wide. For example, a 540 px phone in IT gets them, while a 1080 px phone in
        // DE keeps its XML params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        // Checks if it is Spain Marketplace or Checks device width is at most 600 pixels
        if (StringUtil.ES_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ||
                getDisplayWidth() <= DEVICE_MINIMUM_WIDTH_THRESHHOLD_FOR_BOTTOM_LAYOUT) {
            // Resets width of layout to weight
            params.weight = 600;
            layout.setLayoutParams(params);
        }

        // Get height of layout container
        int height = layout.getHeight();

        // The large icon is used only above 360 dp. The same height value caps the icon's width
        // and the bar's and badge's heights.
        ImageView mShopIcon = new ImageView(this);
        //Sets mShop image
        mShopIcon.setImageDrawable(getResources().getDrawable(getDisplayWidthInDP() > 360.0F ? R.drawable.mshop_icon_large : R.drawable.mshop_icon));
        // Set image max width
        mShopIcon.setMaxWidth(height);
        mShopIcon.setMaxWidth(height);
        // Add Mshop icon to layout
        layout.addView(mShopIcon);

        // Create Text view
        TextView text = new TextView(this);
        // The string is read from resources, so it follows the locale BaseActivity applied in
        // onCreate.
        text.setText(getResources().getString(R.string.get_Mshop_App));
        text.setTextColor(Color.BLACK);
        // Set Layout params
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(BOTTOM_LAYOUT_TEXTVIEW_SIDE_MARGIN, BOTTOM_LAYOUT_TEXTVIEW_UPPER_MARGIN,
                BOTTOM_LAYOUT_TEXTVIEW_SIDE_MARGIN, BOTTOM_LAYOUT_TEXTVIEW_UPPER_MARGIN);
        // Set Text view layout
        text.setLayoutParams(llp);
        // Add text view to layout
        layout.addView(text);

        // Create vertical bar image
        ImageView line = new ImageView(this);
        line.setImageDrawable(getResources().getDrawable(R.drawable.black_vertical_bar));
        // Set image max height
        line.setMaxHeight(height);
        // Add image to layout
        layout.addView(line);

        // Create Play store badge image
        ImageView badge = new ImageView(this);
        // Set play store badge image
        badge.setImageDrawable(getPlayStoreBadge());
        // Set max height of the image
        badge.setMaxHeight(height);
        // Set on click listener for the image
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch using play store
                launchUsingPlaystore();
            }
        });
        // Add image to layout
        layout.addView(badge);
        layout.setGravity(Gravity.CENTER);
    }

    /**
     * Return Provides Url to Open Mshop from Playstore Based on Current Market Place
     */
    public String getPlaystoreUrl() {

        // Tablets and phones get separate store URLs. Within each, DE, ES and IT map to their own
        // constant, and any other value, including an empty marketplace, falls back to the DE
        // entry. The constant sits on the left of equals, so a null marketplace simply falls
        // through to that default.
        if (isTablet()) {

            return StringUtil.DE_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.DE_TAB_MSHOP :
                    StringUtil.ES_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.ES_TAB_MSHOP :
                            StringUtil.IT_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.IT_TAB_MSHOP :
                                    StringUtil.DE_TAB_MSHOP;
        } else {
            return StringUtil.DE_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.DE_PHONE_MSHOP :
                    StringUtil.ES_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.ES_PHONE_MSHOP :
                            StringUtil.IT_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.IT_PHONE_MSHOP :
                                    StringUtil.DE_PHONE_MSHOP;
        }
    }

    public Drawable getPlayStoreBadge() {
        // Uses the same DE/ES/IT mapping as getPlaystoreUrl, but an unmatched marketplace gets the
        // generic google_play_badge instead of the DE one.
        return StringUtil.DE_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? getResources().getDrawable(R.drawable.google_play_badge_de) :
                StringUtil.ES_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? getResources().getDrawable(R.drawable.google_play_badge_es) :
                        StringUtil.IT_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? getResources().getDrawable(R.drawable.google_play_badge_it) :
                                getResources().getDrawable(R.drawable.google_play_badge);
    }

    private void launchUsingPlaystore() {
        String appPackageName;
        // Picks the package by device class, matching the tablet/phone split in getPlaystoreUrl.
        if (isTablet()) {
            appPackageName = StringUtil.MSHOP_PACKAGE_TABLET;
        } else {
            appPackageName = StringUtil.MSHOP_PACKAGE_PHONE;
        }

        String playStoreURI = "market://details?id=" + appPackageName;

        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("android.intent.action.VIEW");

        // If no installed app handles the market URI, startActivity throws
        // ActivityNotFoundException. The same intent is then resent with the web store URL from
        // getPlaystoreUrl.
        try {
            i.setData(Uri.parse(playStoreURI));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Launch from Browser
            i.setData(Uri.parse(getPlaystoreUrl()));
            startActivity(i);
        }
    }

    /**
     * Returns Closure Image based on the current marketplace
     */
    public String getClosureImageUrl() {

        // Unlike the store helpers, any marketplace other than DE or ES, including an empty one,
        // gets the IT image URL.
        return StringUtil.DE_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.DE_CLOSURE_IMAGE_URL :
                StringUtil.ES_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.ES_CLOSURE_IMAGE_URL :
                        StringUtil.IT_MARKETPLACE.equals(LocaleUtil.getLocale(this)) ? StringUtil.IT_CLOSURE_IMAGE_URL :
                                StringUtil.IT_CLOSURE_IMAGE_URL;
    }

    /**
     * Returns the same container that makeMShopLayout fills, looked up again on each call.
     */
    public LinearLayout getBottomLayout() {
        return (LinearLayout) findViewById(R.id.bottom_layout);
    }

    /**
     * AsyncTask runs doInBackground off the main thread and onPostExecute back on it, so the
     * ImageView is touched only in onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            // Any failure, such as a malformed URL or a network error, is swallowed and leaves
            // mIcon null. decodeStream also yields null for data it cannot decode.
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {

            }
            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap, from either a failed download or a failed decode, shows the no_image
            // placeholder. getDrawable here is the enclosing activity's method.
            if (result == null) {
                bmImage.setImageDrawable(getDrawable(R.drawable.no_image));
            } else {
                bmImage.setImageBitmap(result);
            }
        }
    }
}
