/*
 * Shows a title-less list of three country codes and, when a row is tapped, passes that code to
 * LocaleUtil.changeLocaleTo and closes the screen. The heading and description use "select"
 * wording when the stored "appLocale" preference is empty, and "change" wording otherwise.
 * CountryArrayAdapter builds each row by position: it takes the host and country names from two
 * string arrays, picks a flag, and shows a marker on the row whose code equals the current locale.
 */
package com.amazon.myhabit.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.myhabit.utils.LocaleUtil;
import com.amazon.quarterdeck.R;

import java.util.Arrays;
import java.util.List;

public class SelectLocaleActivity extends BaseActivity
{
    /**
     * Row position indexes this array, both name string arrays and the flag switch in getView, so
     * all four must stay in the same order.
     */
    private final String[] localeArray = {"DE", "ES", "IT"};

    boolean isLocaleConfiged;

    @Override
    protected boolean isMobileAppConfigNeeded()
    {
        return false;
    }

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState)
    {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.select_locale_layout);

        // This looks up the title and description views, so it has to run after setContentView.
        initializeViews();

        ListView listView = (ListView) findViewById(R.id.countrylist);

        ArrayAdapter<String> adapter = new CountryArrayAdapter(this, this.localeArray);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position maps straight into localeArray, so tapping row 1 passes "ES".
                LocaleUtil.changeLocaleTo(SelectLocaleActivity.this, localeArray[position], null);

                finish();
            }
        });
    }

    private void initializeViews()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default makes a missing preference count as no country chosen yet.
        String appLocale = prefs.getString("appLocale", "");

        TextView title = (TextView) findViewById(R.id.selectlocaletitle);
		TextView description = (TextView) findViewById(R.id.selectlocaledescription);

        if (TextUtils.isEmpty(appLocale))
        {
            title.setText(R.string.select_country_title);
			description.setText(R.string.select_country_label);
        }
        else
        {
            title.setText(R.string.change_country_title);
			description.setText(R.string.change_country_label);
        }
    }

	@Override
    public boolean isActionBarHidden()
    {
        return true;
    }

    @Override
    public void onAlertDialogPositiveButton(int whichPosition)
    {
    }

    @Override
    public void onAlertDialogNegativeButton(int whichPosition)
    {
    }

    public class CountryArrayAdapter extends ArrayAdapter<String>
    {
        private final Context context;
        private final String[] values;

        public CountryArrayAdapter(Context context, String[] values)
        {
            // getView below inflates its own rows, so the layout given here only matters to the
            // base class.
            super(context, R.layout.select_locale_row_layout, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is ignored, so a marker made
            // visible on one row never carries over to another.
            View rowView = inflater.inflate(R.layout.select_locale_row_layout, parent, false);
            TextView hostName = (TextView) rowView.findViewById(R.id.hostname);
			TextView countryName = (TextView) rowView.findViewById(R.id.countryname);
			ImageView flag = (ImageView) rowView.findViewById(R.id.countryflag);
			ImageView checkbox = (ImageView) rowView.findViewById(R.id.selectedCountryMarker);

			// Both arrays are read on every call and indexed by position, so each needs at least
			// as many entries as localeArray.
			List<String> countryNameList = Arrays.asList(SelectLocaleActivity.this.getResources().getStringArray(R.array.country_name_list));
			List<String> countryHostNameList = Arrays.asList(SelectLocaleActivity.this.getResources().getStringArray(R.array.host_name_list));

            hostName.setText(countryHostNameList.get(position));
			// The country name gets a "- " prefix so that it reads as a suffix to the host name.
			countryName.setText("- " + countryNameList.get(position));

			// Flags follow the array order: 0 is DE, 1 is ES and 2 is IT.
			switch (position)
			{
				case 0:
				flag.setImageResource(R.drawable.icn_de);
				break;

				case 1:
				flag.setImageResource(R.drawable.icn_es);
				break;

				case 2:
				flag.setImageResource(R.drawable.icn_it);
				break;

				case 3:
				flag.setImageResource(R.drawable.icn_us);
				break;
			}

			// Only the row whose code equals the current locale gets the marker; for example, a
			// current locale of "IT" marks row 2, and the other rows keep the layout's default
			// visibility.
			if (LocaleUtil.getLocale(this.context).equals(values[position]))
			{
				checkbox.setVisibility(View.VISIBLE);
			}

            return rowView;
        }
    }
}
