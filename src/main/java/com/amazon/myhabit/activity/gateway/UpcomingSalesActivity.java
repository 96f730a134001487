/*
 * Activity for the upcoming sales list; it logs an "Upcoming" start metric every time it restarts.
 */
package com.amazon.myhabit.activity.gateway;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;

public class UpcomingSalesActivity extends SaleListActivity {

    @Override
    protected void onRestart() {
        super.onRestart();
        MetricLoggerFactory.getInstance().addMetric("I", "Upcoming", "Start", "");
    }
}
