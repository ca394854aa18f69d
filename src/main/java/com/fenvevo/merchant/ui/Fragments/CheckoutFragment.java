package com.fenvevo.merchant.ui.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.events.ClearShoppingBagEvent;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Interfaces.CheckoutScreenTitleChangeListener;
import com.fenvevo.merchant.util.BitmapUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;

import java.util.Map;

import oc.ImageLoader;

/**
 *
 * This class is the common parent class of all the screen fragments
 * It contains the common functions and fields that all fragments should have.
 */
public abstract class CheckoutFragment extends SumUpBaseFragment{

    /**
     * At most one dialog is tracked. showDialog dismisses the previous one, and onStop dismisses
     * the current one.
     */
    private Dialog mDialog;

    /**
     * This method can be optionally
     * overriden when the fragment needs to handle an event
     * on activity's onResume()
     */
    public void handleActivityOnResume(){}

    /**
     * This method can be optionally
     * overriden when the fragment needs to handle an event
     * on activity's onPause()
     */
    public void handleActivityOnPause(){}

    /**
     * This method can be optionally overriden when the fragment needs to handle an event
     * of the hardware back button pressed
     *
     * @return boolean indicating if the back press was handled
     */
    public boolean handleOnBackPressed(){
        return false;
    }

    /**
     * Since all the fragments are meant to be initialized with a Screen data object
     * They should have the ability to return a title for their working screen.
     *
     * @return String The title of the fragment depending on the Screen data
     */
    public abstract String getTitle();

    /**
     * The total bar belongs to the activity layout. Activities without it are skipped.
     */
    private void showTotalBar() {
        View totalBar = getActivity().findViewById(R.id.order_total_bar);
        if (totalBar != null)
            totalBar.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses return false to leave the bar as it is. This class only ever shows it, never
     * hides it.
     */
    protected boolean shouldShowTotalBar() {
        return true;
    }

    protected void sendAffiliateResponseError(int responseCode, String errorMessage) {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), responseCode, errorMessage, false);
    }

    protected void sendAffiliateResponseSuccessWithoutReceipt() {
        // Response code 1 reports success. The last argument tells the two success variants apart
        // by whether a receipt is included.
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), LoadSumUpPaymentsActivity.RESULT_CODE_SUCCESSFUL, "Transaction successful.", false);
    }

    protected void sendAffiliateResponseSuccessWithReceipt() {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), LoadSumUpPaymentsActivity.RESULT_CODE_SUCCESSFUL, "Transaction successful.", true);
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = getTitle();
        if (title != null) {
            // With 2.0 enabled, the host activity must implement CheckoutScreenTitleChangeListener
            // or the cast fails.
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
                ((CheckoutScreenTitleChangeListener)getActivity()).onScreenTitleChange(title);
            else
                getActivity().setTitle(getTitle());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here rather than in onCreateView because the bar is found in the activity's view
        // hierarchy.
        if (shouldShowTotalBar()) {
            showTotalBar();
        }
    }

    @Override
    public void onStop() {
        // Dismissed before super.onStop so no dialog stays attached once the fragment is no longer
        // visible.
        dismissDialog();
        super.onStop();
    }

    /**
     * Clears the order pad and hides the keyboard while the activity is still alive. With catalog
     * 2.0 it also clears the shopping bag, then finishes the activity.
     */
    protected void cleanOrderTransactionDataAndFinish() {
        OrderModel.Instance().clearOrderPad();
        KeyboardUtils.hideKeyboard(getActivity());

        if (FeatureUtils.isFeatureEnabled("sumup_feature_catalog_2_0")) {
            CoreState.getBus().post(new ClearShoppingBagEvent());
        }

        getActivity().finish();
    }

    /**
     * Does nothing when the screen has no "images" info, no entry named imageName, or no "http"
     * URL. The image view then keeps its current drawable.
     */
    protected void setUpImageView(Screen screen, ImageLoader imageLoader, ImageView imageView, String imageName) {
        Map imagesObject = (Map<String, Object>)screen.getSuppInfo("images", Map.class);
        if (imagesObject == null)
            return;
        Map imageMap = (Map<String, Object>)imagesObject.get(imageName);
        String url = null;
        if (imageMap != null) {
            url = BitmapUtils.getImageUrlForScreenConfiguration(getActivity(), imageMap);
        }
        if (url != null && url.startsWith("http")) {
            imageLoader.load(url, imageView);
        }
    }

    public void showConfirmCancelPayment(DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        String title = getString(R.string.sumup_cancel_pending_payment_title);
        String message = getString(R.string.sumup_cancel_pending_payment_message);

        // Not cancelable, so the dialog closes only through yes or no.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_yes, yesListener)
                .setNegativeButton(R.string.sumup_btn_no, noListener)
                .create();

        showDialog(dialog);
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void showDialog(Dialog dialog) {
        dismissDialog();
        mDialog = dialog;
        mDialog.show();
    }
}
