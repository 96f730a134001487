/*
 * Builds one clickable row per extra product information entry inside a given layout, and makes
 * that layout visible once at least one row exists. Each row shows the entry's title and keeps the
 * entry as its view tag. A click reads the entry back from the tag and starts
 * ExtraInformationActivity with its title and value array as the "title" and "value" extras that
 * activity reads. Rows are only appended, so calling showExtraInformation twice adds every row
 * again.
 */
package com.amazon.myhabit.activity.productdetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.myhabit.entities.ExtraProductInformation;
import com.amazon.quarterdeck.R;

import java.util.List;

public class ProductDetailsExtraInformation {
    private Context mContext;
    private List<ExtraProductInformation> extraProductInfoList;
    private LinearLayout mExtraProductInformationLayout;

    public ProductDetailsExtraInformation(Context context, List<ExtraProductInformation> extraProdList,
            LinearLayout extrainformationLayout) {
        mContext = context;
        mExtraProductInformationLayout = extrainformationLayout;
        extraProductInfoList = extraProdList;
    }

    public void showExtraInformation() {
        for (int i = 0; i < extraProductInfoList.size(); i++) {
            setExtraProductInformation(extraProductInfoList.get(i));
        }
        // An empty list leaves the layout's visibility as it was.
        if (!extraProductInfoList.isEmpty()) {
            mExtraProductInformationLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setExtraProductInformation(ExtraProductInformation epi) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.extra_product_information_item_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.extra_product_information_text);

        tv.setText(epi.getTitle());
        // The entry travels on the view tag, and the listener reads it back from the clicked view.
        view.setTag(epi);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent extraInfo = new Intent(mContext, ExtraInformationActivity.class);
                ExtraProductInformation epi = (ExtraProductInformation) v.getTag();

                String[] value = epi.getValue();
                String title = epi.getTitle();

                extraInfo.putExtra("title", title);
                extraInfo.putExtra("value", value);
                mContext.startActivity(extraInfo);
            }
        });
        mExtraProductInformationLayout.addView(view);

    }
}
