/*
 * Lays out a sale image cell and, after each normal measure pass, places its badge in proportion
 * to the cell's measured size. It sets the badge's bottom margin from the height and its right
 * margin from the width, minus half the badge's width, so the ratio marks the badge's centre.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.quarterdeck.R;

public class SaleListItemLargeImage extends RelativeLayout {
    private ImageView saleImage;
    private View primeBadge;

    /**
     * Fraction of the width from the right edge to the badge centre; a 256 px cell puts the centre
     * 78 px in, and a 40 px badge then gets a right margin of 58.
     */
    private static final double PRIME_LOGO_RIGHT_PADDING_RATIO = 0.3046875; // Prime logo right padding (view width -> prime logo center)
    /**
     * Fraction of the height used as the bottom margin, rounded up; a 100 px cell gives 10.43, so
     * 11.
     */
    private static final double PRIME_LOGO_BOTTOM_PADDING_RATIO = 0.10434782608695652; // Prime logo bottom padding

    public SaleListItemLargeImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SaleListItemLargeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaleListItemLargeImage(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Both children are looked up once, after inflation; onMeasure depends on primeBadge being
        // found.
        saleImage = (ImageView) findViewById(R.id.large_image_sale_image);
        primeBadge = findViewById(R.id.large_image_prime_badge);
    }

    public ImageView getSaleImageView() {
        return saleImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int h = getMeasuredHeight();
        final int w = getMeasuredWidth();

        int newBottomPadding = (int) Math.ceil((double) h * PRIME_LOGO_BOTTOM_PADDING_RATIO);
        // The badge's layout params must be LinearLayout.LayoutParams or this cast fails.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) primeBadge.getLayoutParams();
        lp.bottomMargin = newBottomPadding;

        // The half badge width uses integer division, so a 41 px badge subtracts 20.
        lp.rightMargin = (int) Math.ceil((double) w * PRIME_LOGO_RIGHT_PADDING_RATIO - (primeBadge.getMeasuredWidth() / 2));

        // Applying new params requests another layout pass.
        primeBadge.setLayoutParams(lp);
    }
}
