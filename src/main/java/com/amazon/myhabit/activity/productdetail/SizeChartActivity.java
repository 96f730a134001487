/*
 * Shows a size chart web page for a product line, passed as a SizeChartGL in the "gl" extra, with
 * an optional department to open in "defaultDept". A line with real departments gets a header row
 * of tab buttons, each loading the page built from the size_chart_base_link format with a
 * "gl_dept" key. A line whose department is "default" hides the header and loads that page
 * directly. A WebViewClient shows a progress overlay while a not-yet-finished URL loads and
 * records finished URLs, so returning to a tab shows no overlay.
 */
package com.amazon.myhabit.activity.productdetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SizeChartActivity extends BaseActivity {

    public static String GL_EXTRA = "gl";
    public static String DEPT_EXTRA = "defaultDept";

    private LinearLayout sizeChartHeader;
    private WebView sizeChartWebview;
    private RelativeLayout sizeChartProgressBar;
    private ArrayList<Button> sizeChartTabs;

    /**
     * URLs whose load has finished at least once in this activity instance; it only suppresses the
     * progress overlay and holds no page content.
     */
    private Set<String> loadedUrls;

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);

        setContentView(R.layout.sizechart_activity_layout);

        sizeChartHeader = (LinearLayout) findViewById(R.id.sizeChartHeader);
        sizeChartWebview = (WebView) findViewById(R.id.sizeChartWebview);
        sizeChartProgressBar = (RelativeLayout) findViewById(R.id.sizeChartProgressBar);

        loadedUrls = new HashSet<String>();

        sizeChartWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!loadedUrls.contains(url)) {
                    sizeChartProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadedUrls.add(url);
                // Hidden on every finish, including already-seen URLs where it was never shown.
                sizeChartProgressBar.setVisibility(View.GONE);
            }
        });

        sizeChartTabs = new ArrayList<Button>();

        Bundle bundle = getIntent().getExtras();

        SizeChartGL gl = (SizeChartGL) bundle.getSerializable(GL_EXTRA);
        String defaultDept = bundle.getString(DEPT_EXTRA);

        drawSizeChartTab(gl, defaultDept);
    }

    /**
     * Tabs act as a single-selection group: each click clears every button before selecting the
     * pressed one.
     */
    public void unselectAllTabs() {
        for (Button button : sizeChartTabs) {
            button.setSelected(false);
        }
    }

    private void drawSizeChartTab(SizeChartGL sizeChartGL, String defaultDept) {
        // A null GL, e.g. from a missing extra, draws no tabs and loads no page.
        if (sizeChartGL != null) {

            List<String> depts = SizeChartGL.getSupportedDepartments(sizeChartGL);
            final String gl = sizeChartGL.getGl();

            for (final String dept : depts) {
                if (!dept.equals("default")) {
                    View tab = getLayoutInflater().inflate(R.layout.sizechart_header_button, sizeChartHeader, false);
                    Button button = (Button) tab.findViewById(R.id.sc_button);

                    // Tab labels are looked up by resource name, e.g. department "men" needs a
                    // string resource named size_chart_name_men.
                    int sizeChartStringId = getResources().getIdentifier("size_chart_name_" + dept, "string", getPackageName());
                    button.setText((String) getResources().getText(sizeChartStringId));

                    // The tag is the key given to the URL format, e.g. APPAREL with "women" gives
                    // "apparel_women".
                    button.setTag(gl + "_" + dept);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unselectAllTabs();
                            v.setSelected(true);
                            sizeChartWebview.loadUrl(StringUtil.getDisplayString(R.string.size_chart_base_link, v.getTag()));
                        }
                    });

                    sizeChartTabs.add(button);

                    sizeChartHeader.addView(tab);
                    // Dividers go only between tabs: of the three apparel and shoes departments,
                    // women and men get one after them, while kids, the last, does not.
                    if (depts.indexOf(dept) < depts.size() - 1) {
                        View divider = new View(this);
                        divider.setBackgroundColor(getResources().getColor(R.color.gray_E9));
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ApplicationEx.getCurrent().dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
                        divider.setLayoutParams(lp);
                        sizeChartHeader.addView(divider);
                    }

                    // Runs after the button is added to sizeChartTabs, and performClick runs its
                    // handler, so the default tab is selected and its page loaded. With no
                    // matching department, no tab is selected and nothing loads.
                    if (dept.equals(defaultDept)) {
                        button.performClick();
                    }
                }
                else {
                    sizeChartHeader.setVisibility(View.GONE);
                    sizeChartWebview.loadUrl(getString(R.string.size_chart_base_link, gl + "_" + dept));
                }
            }
        }
    }

    /* Alert dialog callbacks, unused here */
    @Override
    public void onAlertDialogPositiveButton(int requestCode) {
    }

    @Override
    public void onAlertDialogNegativeButton(int requestCode) {
    }
}
