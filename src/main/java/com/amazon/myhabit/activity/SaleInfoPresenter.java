/*
 * Builds the detail view for one SalePOJO. On tablets it fills a title and a sale image; on phones
 * it puts a sale list item at the top. On both it shows a start or end time and an HTML
 * description in a SaleInfoWebView. For an active sale the description starts hidden behind an
 * expand control; for other sales the control appears only when the loaded description is taller
 * than its view. Expanding shows the description, lets its height wrap the content and hides the
 * control.
 */
package com.amazon.myhabit.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.gateway.SaleListItemPresenter;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.SaleTimeStamp;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.Util;
import com.amazon.myhabit.viewquery.ViewQuery;
import com.amazon.quarterdeck.R;

public class SaleInfoPresenter {

    private final String CSS_STYLES = "a:link { color: black; } a:visited { color: black; }";
    /**
     * The sale description replaces the %s inside a paragraph, and the style block keeps links
     * black whether or not they have been visited.
     */
    private final String DESCRIPTION_WEBVIEW_STRUCTURE = "<html><style>" + CSS_STYLES +
            "</style><body style='padding: 0; margin: 0; text-align:left; text-justify:inter-word;'><p>%s</p><body><html>";
    private final String HTML_CONTENT_MIME_TYPE = "text/html";
    private final String UTF8_ENCODING = "UTF-8";

    private SalePOJO sale;
    private Context context;

    public SaleInfoPresenter(SalePOJO sale, Context context) {
        this.sale = sale;
        this.context = context;
    }

    public View getView(ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.sale_info, parent, false);

        ViewQuery query = new ViewQuery(view);

        if (Util.isTablet(context)) {
            query.find(R.id.title).text(sale.getTitle());

            String saleImageUrl;
            // The image URL and the resize source are both chosen by isBuyvip, so each URL is
            // paired with its matching ImageSource.
            if(ApplicationEx.isBuyvip) {
                saleImageUrl = sale.getPrimarySaleImageUrl();
            } else {
                saleImageUrl = sale.getHeroSmallUrl();
            }

            QuarterdeckImage.with(context)
                    .load(saleImageUrl)
                    .resize(ApplicationEx.isBuyvip ? QuarterdeckImage.ImageSource.GATEWAY_SALE : QuarterdeckImage.ImageSource.GATEWAY_HERO_SMALL)
                    .into(query.find(R.id.saleImage).get(ImageView.class));
        } else {
            // Inserted at index 0 so the list item comes before the layout's own children.
            query.addChild(new SaleListItemPresenter(null, sale, SaleListItemPresenter.SectionDivider.NONE,
                    context).getView(), 0);
        }

        initializeDescriptionView(view);
        // Active sales show "ending" with the end time, and other sales show "starting" with the
        // start time, matching the choice in getTimeText().
        query.find(R.id.starting_label).text(isActiveSale() ? R.string.ending : R.string.starting);
        query.find(R.id.event_time).text(getTimeText());
        return view;
    }

    private String getTimeText() {
        SaleTimeStamp saleTimeStamp = (isActiveSale()) ? sale.getEnd() : sale.getStart();
        return Util.isTablet(context) ? saleTimeStamp.getLongDisplayString() : saleTimeStamp.getDisplayString();
    }

    private void initializeDescriptionView(final View view) {
        final SaleInfoWebView descriptionView = (SaleInfoWebView) view.findViewById(R.id.description);
        final TextView expandDescriptionView = (TextView) view.findViewById(R.id.expand_description_view);
        String descriptionHTML = String.format(DESCRIPTION_WEBVIEW_STRUCTURE, sale.getDescription());
        descriptionView.setVerticalScrollBarEnabled(false);
        descriptionView.setHorizontalScrollBarEnabled(false);
        // Using the host as base URL lets relative links and image paths in the description
        // resolve against it.
        descriptionView.loadDataWithBaseURL(Services.getHost(), descriptionHTML, HTML_CONTENT_MIME_TYPE, UTF8_ENCODING, null);
        if (isActiveSale()) {
            // An active sale starts with its description collapsed, and the expand control gets
            // the down-arrow text.
            descriptionView.setVisibility(View.GONE);
            expandDescriptionView.setText(R.string.description_with_down_arrow);
        }

        descriptionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                expandDescription(descriptionView, expandDescriptionView);
                // Returning false leaves the touch unconsumed, so the WebView still handles the
                // gesture itself after expanding.
                return false;
            }

        });
        expandDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDescription(descriptionView, expandDescriptionView);
            }

        });
        // The control is hidden in every case, including an active sale whose text was just set,
        // until the load listener decides whether to reveal it.
        expandDescriptionView.setVisibility(View.GONE);
        // show the expand control when the description doesn't fit in the view, or when the sale is active
        descriptionView.setOnLoadedListener(new Runnable() {

			@Override
			public void run() {
				// Content height is scaled before it is compared with the view height. For
				// example, 300 at scale 1.5 gives 450, which does not fit a view 400 pixels high,
				// so the control is shown.
				boolean wholeWebViewfitsWithoutCut = descriptionView.getContentHeight() * descriptionView.getScale() <= descriptionView.getHeight();

				if (!wholeWebViewfitsWithoutCut || isActiveSale()) {
					expandDescriptionView.setVisibility(View.VISIBLE);
				}
			}

        });

    }

    private void expandDescription(SaleInfoWebView wedDescription, View expandDescriptionView) {
    	wedDescription.setVisibility(View.VISIBLE);
    	// also let the height wrap the content so the whole description is shown
    	ViewGroup.LayoutParams lp = wedDescription.getLayoutParams();
		// WRAP_CONTENT lets the view grow to its full content height instead of keeping a fixed
		// height that may cut the text off.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wedDescription.setLayoutParams(lp);
    	expandDescriptionView.setVisibility(View.GONE);

    }

    private boolean isActiveSale() {
        return sale.isActive();
    }
}
