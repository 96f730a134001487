/*
 * Acts as a splash-screen step that turns a department key and sale id into the right sale screen.
 * The ids come in as intent extras, normally set through intentToStart. On each resume the
 * activity registers with the shared sales list model. When the model reports the list loaded, it
 * looks up the sale. A found sale opens the category browse list, or the preview screen for an
 * upcoming sale; any failure opens the active sales list. In each of these cases the activity then
 * finishes itself.
 */
package com.amazon.myhabit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.gateway.PreviewUpcomingSaleActivity;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.browse.models.Sale;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.myhabit.services.BaseService;
import com.amazon.quarterdeck.R;

public class BrowseSaleActivity extends BaseActivity implements SalesListModel.SalesObserver, SalesListModel.GetSaleModelListener {
    /**
     * Extra keys read in onCreateWithMobileAppConfig; intentToStart writes the same names as
     * string literals, so renaming a constant means changing those literals too.
     */
    public static final String SALE_ID_EXTRA_KEY = "saleId";
    public static final String DEPARTMENT_KEY_EXTRA_KEY = "departmentKey";

    private DepartmentKey departmentKey;
    private String saleId;

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);

        // Only the splash layout is shown, because this screen never displays the sale itself and
        // always ends by starting another activity.
        setContentView(R.layout.splash_screen_layout);

        // Expects the extras put by intentToStart; the two fields keep these values and are passed
        // to the sales model when the sale is looked up.
        Bundle extras = getIntent().getExtras();
        saleId = extras.getString(SALE_ID_EXTRA_KEY);
        departmentKey = (DepartmentKey) extras.getSerializable(DEPARTMENT_KEY_EXTRA_KEY);
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, so the model can call back through onSalesLoaded or
        // onSalesLoadFailed once the sales list is available.
        ApplicationEx.salesListModel.notifyOnSalesRefreshed(this);
    }

    @Override
    public void onSalesLoaded() {
        ApplicationEx.salesListModel.getSale(departmentKey, saleId, this);
    }

    @Override
    public void gotSale(SaleModel sale) {
        // Any sale type other than Upcoming, including a null type, opens the category browse
        // list; upcoming sales get the preview screen. finish() then drops this splash step from
        // the back stack.
        if (SalePOJO.SaleType.Upcoming != sale.getSale().dataType) {
        	BrowseListForCategoriesActivity.startForSale(this, sale, UserAction.unknownAction());
        } else {
            PreviewUpcomingSaleActivity.start(this, sale);
        }
        finish();
    }

    @Override
    public void failedToGetSale(Exception error) {
        // Connectivity errors only take the fallback; any other failure is first reported with the
        // sale id, department and error before the user is sent to the active sales list.
        if (!BaseService.isConnectivityIssue(error)) {
            ApplicationEx.getCurrent().shouldNotHappen("BrowseSale.onResume: Couldn't get sale: %s in department: %s because: %s", saleId, departmentKey, error);
        }

        ActiveSalesActivity.start(this, UserAction.unknownAction());
        finish();
    }

    @Override
    public void onSalesLoadFailed(Exception e) {
        // A failed load of the whole sales list takes the same fallback as a failed lookup of one
        // sale.
        failedToGetSale(e);
    }

    @Override
    public void onAlertDialogPositiveButton(int dialogId) {
    }

    @Override
    public void onAlertDialogNegativeButton(int dialogId) {
    }
    
    public static Intent intentToStart(Context context, Sale sale, UserAction userAction) {
        DepartmentKey departmentKey = sale.getDepartmentKey();
        String saleId = sale.getSaleKey();
        return BrowseSaleActivity.intentToStart(context, departmentKey, saleId, userAction);
    }

    public static Intent intentToStart(Context context, DepartmentKey departmentKey, String saleId, UserAction userAction) {
        return ActivityStarter.using(context, BrowseSaleActivity.class, userAction)
                              .putExtra("departmentKey", departmentKey)
                              .putExtra("saleId", saleId)
                              .getIntent();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog;

        // Dialog id 1 is a network error alert whose Retry button asks the shared sales list to
        // start a refresh; debug builds add a second button that only closes the dialog. Other ids
        // are built by the base class.
        if (id == 1) {
            AlertDialog.Builder dialogBuilder = newNetworkErrorAlertBuilder().setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    ApplicationEx.salesListModel.startRefreshIfNeccesary();
				}
            });
            
            if (ApplicationEx.isDebug) {
                dialogBuilder.setNegativeButton("Continue (Debug)", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    				}
                });
            }

            newDialog = dialogBuilder.create(); 

        } else {
            newDialog = super.onCreateDialog(id);
        }

        return newDialog;
    }
}
