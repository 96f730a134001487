/*
 * Page fragment that lists the featured sales of one department, taken from the shared sales model
 * through getSalesForDepartment. On phones each row tap is resolved to the sale stored in the
 * row's view tag. The tap then opens the category browse screen for that sale and the selected
 * department, with the tap recorded as the user action.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.quarterdeck.R;

import java.util.List;
import java.util.Map;

public class ActiveSalesFragment extends SaleListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only phones attach the row click listener here; on tablets this method leaves taps
        // unwired.
        if (!isTablet) {

            saleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    SaleListItemPresenter.ViewHolder holder = (SaleListItemPresenter.ViewHolder) view
                            .getTag(R.id.SaleListPresenterTagId);
                    // A row view without the presenter tag yields a null holder, and the tap is
                    // ignored.
                    if (holder != null) {
                        onSaleItemClick(holder.sale);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onSaleItemClick(SalePOJO sale) {
        // Records the tap as the user action that is passed along with the launch of the browse
        // screen.
        UserAction loggingLoadInformation = UserAction.actionIn(getActivity());
        DepartmentKey department = getSelectedDepartment().getKey();
        BrowseListForCategoriesActivity.startForSale(getActivity(), new SaleModel(department, sale),
                loggingLoadInformation);
    }

    @Override
    protected String getSaleListName() {
        return "Active";
    }

    /**
     * Starts ActiveSalesActivity itself, with the same flags as ActiveSalesActivity.start.
     */
    public static void start(Context packageContext, ExternalEvent externalEvent) {
        new ActiveSalesActivity.Starter(packageContext, externalEvent).start();
    }

    @Override
    protected Map<String, List<SalePOJO>> getSalesForDepartment(Department dept) {
        return ApplicationEx.salesListModel.getFeaturedSalesForDepartment(dept);
    }
}
