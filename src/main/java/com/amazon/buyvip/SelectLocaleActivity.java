/*
 * Lets the user pick one of three marketplaces from a list, saves the choice through
 * LocaleUtil.changeLocaleTo, and then closes. Each row takes its host name, country name and flag
 * by position, so localeArray, the two string arrays and the flag switch must share one order. The
 * row whose code matches the current marketplace shows a marker. initializeViews switches the
 * header text between first-time selection and change, depending on whether the appLocale
 * preference is empty. It extends AppCompatActivity directly, so BaseActivity's locale setup and
 * portrait lock do not apply here.
 */
package com.amazon.buyvip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.buyvip.Util.LocaleUtil;

import java.util.Arrays;
import java.util.List;

public class SelectLocaleActivity extends AppCompatActivity{

    /**
     * Marketplace codes in row order. Indices 0, 1 and 2 must line up with the DE, ES and IT flags
     * in getView and with the entries of country_name_list and host_name_list.
     */
    private final String[] localeArray = {"DE", "ES", "IT"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_locale_layout);
        getSupportActionBar().hide();
        initializeViews();

        final ListView countryList = (ListView) findViewById(R.id.countrylist);
        final ArrayAdapter<String> adapter = new CountryArrayAdapter(this, localeArray);


        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes localeArray directly, so tapping the second row saves ES.
                // finish() then returns to the previous screen.
                LocaleUtil.changeLocaleTo(SelectLocaleActivity.this, localeArray[position]);
                finish();
            }
        });
    }

    public class CountryArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;

        public CountryArrayAdapter(Context context, String[] values) {
            // The row layout given to super is not what gets drawn, because getView inflates its
            // own rows.
            super(context, R.layout.select_locale_row_layout, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, so no view state carries over from another
            // position.
            View rowView = inflater.inflate(R.layout.select_locale_row_layout, parent, false);
            TextView hostNameView = (TextView) rowView.findViewById(R.id.hostname);
            TextView countryNameView = (TextView) rowView.findViewById(R.id.countryname);
            ImageView flagView = (ImageView) rowView.findViewById(R.id.countryflag);
            ImageView markerView = (ImageView) rowView.findViewById(R.id.selectedCountryMarker);

            // Both resource arrays are read for every row. get(position) throws if either array
            // has fewer entries than localeArray.
            List<String> countryListArray = Arrays.asList(getResources().getStringArray(R.array.country_name_list));
            List<String> hostListArray = Arrays.asList(getResources().getStringArray(R.array.host_name_list));

            // Set the host name
            hostNameView.setText(hostListArray.get(position));
            // Set the country name
            countryNameView.setText("- " + countryListArray.get(position));
            // Set the flag image
            switch (position) {
                case 0:
                    flagView.setImageResource(R.drawable.icn_de);
                    break;

                case 1:
                    flagView.setImageResource(R.drawable.icn_es);
                    break;

                case 2:
                    flagView.setImageResource(R.drawable.icn_it);
                    break;

                case 3:
                    flagView.setImageResource(R.drawable.icn_us);
                    break;
            }

            // Set the default country marker
            if (LocaleUtil.getLocale(context).equals(values[position])) {
                markerView.setVisibility(View.VISIBLE);
            }
            return rowView;
        }
    }

    private void initializeViews() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means no marketplace has been saved under appLocale yet.
        String currentLocale = preferences.getString("appLocale", "");

        TextView titleView = (TextView)findViewById(R.id.selectlocaletitle);
        TextView descriptionView = (TextView)findViewById(R.id.selectlocaledescription);

        // With no saved marketplace the select wording is shown; with one saved, the change
        // wording is shown.
        if (TextUtils.isEmpty(currentLocale)) {
            titleView.setText(R.string.select_country_title);
            descriptionView.setText(R.string.select_country_label);
        } else {
            titleView.setText(R.string.change_country_title);
            descriptionView.setText(R.string.change_country_label);
        }
    }
}
