/*
 * Renders product bullet points into a host LinearLayout. Each update inflates a fresh container
 * and adds one TextView per model, with HTML stripped, a BulletSpan over the whole text, and bold
 * type when the format is "bold". The host's old children are then replaced by that container, so
 * repeated updates replace rather than stack.
 */
package com.amazon.myhabit.activity.productdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.quarterdeck.R;

import java.util.List;

public class ProductDetailBulletList {
    private Context mContext;
    private LinearLayout mBulletLayout;

    /**
     * Bullet gap of 5 dp in pixels, computed once when the class loads; e.g. density 2.0 gives
     * Math.round(10.0) = 10 px.
     */
    public static final int BULLET_SPACING = Math.round(5f * ApplicationEx.getDeviceDisplayDensity());

    public ProductDetailBulletList(Context activityContext, LinearLayout mBulletLayout) {
        mContext = activityContext;
        this.mBulletLayout = mBulletLayout;
    }

    public void updateBulletList(List<ProductBulletDisplayModel> bulletList) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout listLayout = (LinearLayout) mInflater.inflate(R.layout.product_parameters_view, null);

        listLayout.removeAllViews();

        for (int i = 0; i < bulletList.size(); i++) {
            String text = Html.fromHtml(bulletList.get(i).getText()).toString();

            TextView bulletText = (TextView) mInflater.inflate(R.layout.single_textview_layout, null);

            SpannableStringBuilder bulletedTextSpannable = new SpannableStringBuilder();
            bulletedTextSpannable.append(text);
            bulletedTextSpannable.setSpan(new BulletSpan(BULLET_SPACING), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            bulletText.setText(bulletedTextSpannable);

            // Comparing on the literal keeps a null format from throwing; any value other than
            // exactly "bold" stays regular.
            if ("bold".equals(bulletList.get(i).getFormat())) {
                bulletText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            listLayout.addView(bulletText);

        }
        mBulletLayout.removeAllViews();
        mBulletLayout.addView(listLayout);
    }

}
