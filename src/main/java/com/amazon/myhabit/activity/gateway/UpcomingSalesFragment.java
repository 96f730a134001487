/*
 * Lists the upcoming sales of the selected department from the shared sales list model and marks
 * each sale that has a reminder. Reminders load asynchronously. visitSaleListItem marks rows as
 * they are bound, saleRemindersAreLoaded marks rows already on screen once the manager arrives,
 * and each resume invalidates the rows so they are bound again. When the preview feature is on,
 * tapping a sale opens its preview and records the feature as discovered; when it is off, the list
 * selector is made transparent.
 */
package com.amazon.myhabit.activity.gateway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.features.Discoverability;
import com.amazon.myhabit.features.Feature;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.quarterdeck.R;

import java.util.List;
import java.util.Map;

public class UpcomingSalesFragment extends SaleListFragment implements SaleReminderManager.Listener{
    private Discoverability discoverability;
    private SaleReminderManager      salesReminder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Until the callback arrives, salesReminder stays null and visitSaleListItem hides every
        // reminder mark.
        SaleReminderManager.loadAsync(getActivity(), this);
        if (FeatureChecker.isPreviewUpcomingSaleEnabled()) {
            discoverability = Discoverability.getInstance(getActivity());
            if (!isTablet) {
                saleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's holder is stored under a tag id, and rows without one are
                        // ignored.
                        SaleListItemPresenter.ViewHolder holder = (SaleListItemPresenter.ViewHolder)view.getTag(R.id.SaleListPresenterTagId);
                        if (holder != null) {
                            onSaleItemClick(holder.sale);
                        }
                    }
                });
            }
            initializeTappableSalesHint();
        } else {
            // With the preview feature off, rows are given a transparent selector, so tapping
            // shows no highlight.
            saleListView.setSelector(R.color.transparent);
        }
        return view;
    }

    /**
     * discoverability is assigned only when the preview feature is enabled, so this method expects
     * that setup.
     */
    @Override
    public void onSaleItemClick(SalePOJO sale) {
        PreviewUpcomingSaleActivity.start(getActivity(), new SaleModel(getSelectedDepartment().getKey(), sale));
        discoverability.featureDiscovered(Feature.UpcomingSalePreview);
    }

    /**
     * Expects saleListView to already have an adapter. No hint is shown for an empty list.
     */
    private void initializeTappableSalesHint() {
        if (!saleListView.getAdapter().isEmpty()) {
            discoverability.showHintIfAppropriate(this.getActivity(), Feature.UpcomingSalePreview, R.string.pre_event_is_tappable_hint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        forceReminderChecksRefresh();
    }

    /**
     * Invalidating every row view makes the list draw its visible rows again, so their reminder
     * marks are bound anew.
     */
    private void forceReminderChecksRefresh() {
        saleListView.invalidateViews();
    }

    @Override
    protected Map<String, List<SalePOJO>> getSalesForDepartment(Department dept) {
        return ApplicationEx.salesListModel.getUpcomingSalesForDepartment(dept);
    }

    @Override
    protected String getSaleListName() {
        return "Upcoming";
    }

    /**
     * The sale is stored as a tag on the checkbox so saleRemindersAreLoaded can find it later. The
     * row view must contain reminder_checkbox.
     */
    @Override
    public void visitSaleListItem(View view, SalePOJO sale) {
        SaleModel saleModel = new SaleModel(getSelectedDepartment().getKey(), sale);
        View reminderCheck = view.findViewById(R.id.reminder_checkbox);
        reminderCheck.setTag(sale);
        if (salesReminder != null && salesReminder.hasReminderForSale(saleModel)) {
            reminderCheck.setVisibility(View.VISIBLE);
        } else {
            reminderCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Walks only the rows attached right now and only ever turns marks on; rows bound later are
     * handled by visitSaleListItem.
     */
    @Override
    public void saleRemindersAreLoaded(SaleReminderManager salesReminder) {
        this.salesReminder = salesReminder;
        for (int saleViewIndex = 0; saleViewIndex < saleListView.getChildCount(); saleViewIndex++) {
            View viewForSaleHeader = saleListView.getChildAt(saleViewIndex);
            View reminderCheck = viewForSaleHeader.findViewById(R.id.reminder_checkbox);
            if (reminderCheck != null) {
                SalePOJO sale = (SalePOJO)reminderCheck.getTag();
                if (sale != null) {
                    SaleModel saleModel = new SaleModel(getSelectedDepartment().getKey(), sale);
                    boolean containsRemainder = this.salesReminder.hasReminderForSale(saleModel);

                    if (containsRemainder) {
                        reminderCheck.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
