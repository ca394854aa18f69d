/*
 * Shows the receipt screen after a successful transaction, where the merchant can send a receipt
 * to an email address or phone number, print it, share it or skip. The fragment owns the views and
 * forwards input to a ReceiptPresenter built in onCreate, and the presenter calls back through a
 * ReceiptUI implementation to update fields, buttons, dialogs and the share sheet. A 2.0 feature
 * flag chooses between two layouts and menus, and most view handling branches on it. Optional
 * server-driven Screen data supplies the title, image, input fields and button labels, and it and
 * the transaction code survive recreation through Icepick state.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.KeyboardHelper;
import com.fenvevo.merchant.helpers.PosHelper;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.SnackbarHelper;
import com.fenvevo.merchant.presenter.ReceiptPresenter;
import com.fenvevo.merchant.print.ReceiptPrinterHelper;
import com.fenvevo.merchant.print.event.ReceiptPrintingFailedEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.Section;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Interfaces.CheckoutScreenTitleChangeListener;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.ThemeUtils;
import com.fenvevo.merchant.util.Utils;

import hk.Toaster;
import hk.ToastDuration;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oc.ImageLoader;

import r0.TransitionInterpolator;

public class TxSuccessFragment extends CheckoutFragment {

    @Inject
    UserModel mUserModel;

    @Inject
    ImageLoader mImageLoader;

    /**
     * Server-driven description of this screen; may be null, in which case the default
     * send-receipt title is used and none of the screen-data fields are applied.
     */
    @State
    Screen mScreenData;

    private EditText mEmail;
    private EditText mPhone;

    private ImageView mImageView;

    private Button mSendButton;
    private Button mSkipButton;

    private View mRootView;

    private int mDefaultEditTextColour;

    private KeyboardHelper mKeyBoardHelper;

    private View mPickPhoneContactView;
    private View mPickEmailContactView;

    private View mReceiptInputSection;

    private TextView mSectionTitle;

    /**
     * Code of the completed transaction, passed to the presenter and kept across recreation like
     * mScreenData.
     */
    @State
    String mTransactionCode;

    /**
     * Filled in onCreate from the screen's "receipt_urls" supplementary info; stays null when
     * there is no screen data.
     */
    private Map<String,String> mTransactionReceiptUrls;

    private ReceiptPresenter mReceiptPresenter;

    private ReceiptPresenter.ReceiptUI mReceiptUI;
    private View mEmailSection;
    private View mPhoneSection;
    private Dialog mDialog;
    /**
     * Printer item of the legacy menu; it is set only when the legacy menu is inflated outside SDK
     * mode, and the legacy branches of the ReceiptUI callbacks use it.
     */
    private MenuItem mPrinterItem;

    private Button mPrintButton;

    /**
     * Last value the presenter passed to setPrintingUI on 2.0, kept so the print button can be
     * restored after the keyboard hides.
     */
    private boolean mIsPrintingEnabled;

    /**
     * Title taken from the receipt section or the default string; on 2.0 the transition animation
     * writes it into the activity's title view.
     */
    private String mScreenTitle;

    private View mSuccessOverlayLayout;
    private View mLayoutReceipt;

    private View mShareView;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ViewPager mViewPager;

    @Inject
    EventTracker mTracker;

    @Inject
    PosHelper mPosHelper;

    /**
     * Without screen data the fragment uses the default title and skips populateUiFromScreenData.
     */
    public static TxSuccessFragment newInstance(String transactionCode){
        return newInstance(transactionCode, null);
    }

    public static TxSuccessFragment newInstance(String transactionCode, Screen screenData){
        return new TxSuccessFragmentBuilder(transactionCode).screenData(screenData).build();
    }

    public TxSuccessFragment(){
        CoreState.Instance().inject(this);
    }

    /**
     * Collapses the share sheet if it is expanded and reports whether it did; in SDK mode it never
     * touches the sheet and returns false.
     */
    private boolean hideShareBottomSheet() {
        if (!CoreState.isSDK() && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        // On 2.0 the title is drawn by the activity's title view instead, so no title is returned
        // here.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            return null;
        }
        if (mScreenData != null){
            return mScreenData.getTitle();
        }
        return null;
    }

    @Override
    public boolean handleOnBackPressed() {
        // A back press first only closes an open share sheet; otherwise the screen finishes, and
        // the press is always reported as handled.
        if (hideShareBottomSheet()) {
            return true;
        }
        if (mUserModel.isAffiliateTransaction()) {
            sendAffiliateResponseSuccessWithoutReceipt();
        }
        cleanOrderTransactionDataAndFinish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's own title is cleared, its summary view turned white and the action bar's
        // home and title hidden, so the animated title takes their place; the activity must
        // implement CheckoutScreenTitleChangeListener and be an AppCompatActivity.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            ((CheckoutScreenTitleChangeListener) getActivity()).onScreenTitleChange("");
            ((CheckoutScreenTitleChangeListener) getActivity()).setSummaryViewColor(getResources().getColor(R.color.sumup_white));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initViews();
        // Without screen data the default send-receipt string serves as both the activity title
        // and mScreenTitle.
        if (mScreenData == null){
            getActivity().setTitle(R.string.sumup_fragment_send_receipt);
            mScreenTitle = getString(R.string.sumup_fragment_send_receipt);
        }else
        {
            populateUiFromScreenData();
        }

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            animateSuccessScreenTransition();
        }

        // Called after initViews so any field values the presenter sets pass through the text
        // watchers registered there.
        mReceiptPresenter.populateFieldsFromApi(savedInstanceState);

        // Runs on every activity creation, including after recreation.
        mPosHelper.createOrderMetadata();
    }

    private void animateSuccessScreenTransition(){

        // Only the animated fraction (0 to 1) is read below, so the integer range only drives the
        // timing.
        final ValueAnimator animation = ValueAnimator.ofInt(1, 100);

        animation.setInterpolator(new TransitionInterpolator());
        animation.setDuration(500);

        // Fades the success overlay out while fading the receipt layout and title in.
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // Cross-fade: at fraction 0.25 the overlay has alpha 0.75 while the receipt layout
                // and title have 0.25.
                float successAlpha = 1.0f - animation.getAnimatedFraction();
                float receiptAlpha = animation.getAnimatedFraction();
                mSuccessOverlayLayout.setAlpha(successAlpha);
                mLayoutReceipt.setAlpha(receiptAlpha);

                // isAdded guards the activity casts, since updates can arrive after the fragment
                // is detached.
                if (isAdded()) {
                    ((CheckoutScreenTitleChangeListener) getActivity()).getTitleTextView().setAlpha(receiptAlpha);
                }
            }
        });

        animation.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // The title starts transparent with mScreenTitle as its text, then fades in with
                // the receipt layout.
                if (isAdded()) {
                    ((CheckoutScreenTitleChangeListener) getActivity()).getTitleTextView().setAlpha(0f);
                    ((CheckoutScreenTitleChangeListener) getActivity()).getTitleTextView().setText(mScreenTitle);
                }
            }

            public void onAnimationEnd(Animator animation) {
                // Once faded, the overlay is removed from layout so it no longer covers the
                // receipt form; cancel does the same.
                mSuccessOverlayLayout.setVisibility(View.GONE);

                if (isAdded()) {
                    ((CheckoutScreenTitleChangeListener) getActivity()).getTitleTextView().setAlpha(1f);
                }
            }

            public void onAnimationCancel(Animator animation) {
                mSuccessOverlayLayout.setVisibility(View.GONE);

                if (isAdded()) {
                    ((CheckoutScreenTitleChangeListener) getActivity()).getTitleTextView().setAlpha(1f);
                }
            }
            public void onAnimationRepeat(Animator animation) {}
        });

        final Handler handler = new Handler(Looper.getMainLooper());
        // The success overlay stays fully shown for one second, then the 500 ms cross-fade starts,
        // so the form is fully visible after about 1.5 s.
        handler.postDelayed(new Runnable() {
            public void run() {
                animation.start();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results from the contact pickers started by pickPhone and pickEmail go straight to the
        // presenter.
        mReceiptPresenter.onPickContactResponse(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is restored before the builder arguments are read, and both must happen
        // before mScreenData and mTransactionCode are used below.
        Icepick.restoreInstanceState(this, savedInstanceState);
        TxSuccessFragmentBuilder.injectArguments(this);
        setHasOptionsMenu(true);
        // Keeps the keyboard closed on entry and resizes the window when it opens, so the input
        // fields stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            // setStatusBarColor exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(ThemeUtils.getColorFromThemeAttribute(R.attr.sumupColorSuccess, getContext()));
            }
        }

        if (mScreenData != null) {
            mTransactionReceiptUrls = mScreenData.getSuppInfo("receipt_urls", Map.class);
        }

        // Callbacks the presenter uses to drive the view; most touch views bound in findViews or
        // the legacy menu item, so they work only after those exist.
        mReceiptUI = new ReceiptPresenter.ReceiptUI() {
            @Override
            public void setPhoneNumber(String phone) {
                mPhone.setText(phone);
            }

            @Override
            public void setEmail(String email) {
                mEmail.setText(email);
            }

            @Override
            public void finishAfterSuccess() {
                // With populated API information the caller is told the receipt was sent before
                // the screen finishes.
                if (mUserModel.APIInformation().isApiInformationPopulated()) {
                    sendAffiliateResponseSuccessWithReceipt();
                }
                cleanOrderTransactionDataAndFinish();
            }

            @Override
            public void setProgressDialog(boolean show) {
                // Each show creates a fresh processing dialog; hiding dismisses it only if it is
                // still showing and then drops the reference.
                if (show) {
                    mDialog = ProgressDialogHelper.getProcessingDialog(getActivity());
                    mDialog.show();
                } else if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }

            @Override
            public void setPrintingInProgress(boolean printingInProgress) {
                // While a print job runs, printing is blocked through the print button on 2.0 or
                // the printer menu item on legacy, and the processing dialog follows the same
                // flag.
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    mPrintButton.setEnabled(!printingInProgress);
                } else {
                    mPrinterItem.setEnabled(!printingInProgress);
                }
                setProgressDialog(printingInProgress);
            }

            @Override
            public void showRequestError() {
                Utils.showMessage(getActivity(), getString(R.string.sumup_receipt_request_failed));
                // A failed request is still reported to the caller as a success without a receipt
                // when API information is populated.
                if (mUserModel.APIInformation().isApiInformationPopulated()) {
                    sendAffiliateResponseSuccessWithoutReceipt();
                }
            }

            @Override
            public void showReceiptPrintingError(ReceiptPrintingFailedEvent event) {
                // 2.0 shows printing errors in a snackbar on the receipt layout; legacy uses a
                // toast.
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    SnackbarHelper.createSnackBarLong(mLayoutReceipt, event.getReason().getMessageId()).R();
                } else {
                    Toaster.showToast(getActivity(), event.getReason().getMessageId(), ToastDuration.DEFAULT);
                }
            }

            @Override
            public void showReceiptImageDownloadError() {
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    SnackbarHelper.createSnackBarLong(mLayoutReceipt, R.string.sumup_l10n_print_failed_image_unavailable).R();
                } else {
                    Toaster.showToast(getActivity(), R.string.sumup_l10n_print_failed_image_unavailable, ToastDuration.DEFAULT);
                }
            }

            @Override
            public void displayShareSheet(File receiptFile) {
                // Opens the share sheet and fills its pager from the activities
                // ReceiptPrinterHelper lists, paired with the receipt file.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                List<ActivityInfo> activities = ReceiptPrinterHelper.listSupportingActivities(getContext());
                PagerAdapter pagerAdapter = ReceiptPrinterHelper.createAdapter(getChildFragmentManager(), activities, receiptFile);
                mViewPager.U(pagerAdapter);
            }

            @Override
            public void setPrintingUI(boolean printingIsEnabled) {
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    // The flag is stored so the keyboard listener can restore the button later.
                    mIsPrintingEnabled = printingIsEnabled;
                    updatePrintingUi();
                } else {
                    mPrinterItem.setVisible(printingIsEnabled);
                }
            }

            @Override
            public void setSendButtonState(boolean enabled) {
                mSendButton.setEnabled(enabled);
            }

            @Override
            public void setPhoneNumberColor(boolean invalid) {
                // 2.0 never recolours the phone field; legacy switches between the error colour
                // and the colour captured in initViews.
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    return;
                }

                int color = invalid ? getResources().getColor(R.color.sumup_error) : mDefaultEditTextColour;
                mPhone.setTextColor(color);
            }

            @Override
            public void showPhoneNumberConfirmationDialog(final String phoneNumber, String confirmButtonText, String cancelButtonText) {
                Utils.showPhoneNumberConfimationDialog(getActivity(), phoneNumber, confirmButtonText, cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming resends the request with the confirmed number and the current
                        // email, telling the presenter whether the phone section is shown.
                        mReceiptPresenter.processReceiptRequest(phoneNumber, mEmail.getText().toString(), mPhoneSection.getVisibility() == View.VISIBLE);
                    }
                });
            }

        };
        // Created last so it gets the finished callbacks along with the restored screen data and
        // transaction code; the menu and view setup that follow all call into it.
        mReceiptPresenter = new ReceiptPresenter(mReceiptUI, mScreenData, mTransactionCode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // SDK mode shows no menu, so setupPrinting is never called there.
        if (CoreState.isSDK()) {
            return;
        }
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            inflater.inflate(R.menu.menu_tx_success, menu);
        } else {
            inflater.inflate(R.menu.menu_printer, menu);
            mPrinterItem = menu.findItem(R.id.printer);
        }

        // setupPrinting runs only once the menu exists, since the legacy printing callbacks use
        // mPrinterItem.
        mReceiptPresenter.setupPrinting(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain the ids used in findViews; ids found only in the 2.0 layout
        // are looked up only under the flag.
        int layoutId = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") ? R.layout.fragment_tx_success : R.layout.fragment_tx_success_legacy;
        View view = inflater.inflate(layoutId, container, false);
        findViews(view);
        return view;
    }


    private void findViews(View view) {
        mReceiptInputSection = view.findViewById(R.id.receipt_input_layout);
        mImageView = (ImageView) view.findViewById(R.id.top_image);
        mEmailSection = view.findViewById(R.id.receipt_email_layout);
        mEmail = (EditText) view.findViewById(R.id.receipt_email);
        mPhoneSection = view.findViewById(R.id.receipt_phone_layout);
        mPhone = (EditText) view.findViewById(R.id.receipt_phone);
        mRootView = view.findViewById(R.id.root_view);
        mSendButton = (Button) view.findViewById(R.id.receipt_btn_send);
        mSkipButton = (Button) view.findViewById(R.id.receipt_btn_skip);
        mPickPhoneContactView = view.findViewById(R.id.pick_phone_contact);
        mPickEmailContactView = view.findViewById(R.id.pick_email_contact);
        mShareView = view.findViewById(R.id.share);

        mViewPager = view.findViewById(R.id.view_pager);

        // BottomSheetBehavior.from throws if the share view is not a CoordinatorLayout child with
        // a bottom-sheet behavior, so both layouts need that setup.
        mBottomSheetBehavior = BottomSheetBehavior.from(mShareView);

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mPrintButton = (Button) view.findViewById(R.id.button_print_receipt);
            mSuccessOverlayLayout = view.findViewById(R.id.layout_success_overlay);
            mLayoutReceipt = view.findViewById(R.id.layout_receipt);
        } else {
            mSectionTitle = (TextView) view.findViewById(R.id.receipt_title);
        }
    }

    private void initViews() {

        // Every edit is forwarded to the presenter, which can then update the send button through
        // setSendButtonState or the phone colour.
        mEmail.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
                                          @Override
                                          public void afterTextChanged(Editable s) {
                                              mReceiptPresenter.onEmailChanged(s);
                                          }
                                      }
        );

        mPhone.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
                                          @Override
                                          public void afterTextChanged(Editable s) {
                                              mReceiptPresenter.onPhoneNumberChanged(s);
                                          }
                                      }
        );
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSendReceipt();
            }
        });
        // Send starts disabled until the presenter enables it.
        mSendButton.setEnabled(false);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping reports success without a receipt when API information is populated,
                // finishes the screen and then logs a skip event.
                if (mUserModel.APIInformation().isApiInformationPopulated()){
                    sendAffiliateResponseSuccessWithoutReceipt();
                }
                cleanOrderTransactionDataAndFinish();
                // Report an event.
                mTracker.receiptScreenEvent("skip_receipt");
            }
        });
        // Captured before any error recolouring so the legacy phone field can be reset to it.
        mDefaultEditTextColour = mPhone.getCurrentTextColor();

        // Without a contact picker both pick buttons are hidden and setup ends here.
        if (!OSUtils.isContactPickerAvailable(getActivity())) {
            mPickPhoneContactView.setVisibility(View.GONE);
            mPickEmailContactView.setVisibility(View.GONE);
            return;
        }

        // findViewById on a view carrying the same id returns that view itself, so the listener
        // lands on the pick view.
        mPickPhoneContactView.findViewById(R.id.pick_phone_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReceiptPresenter.pickPhone(TxSuccessFragment.this);
            }
        });

        mPickEmailContactView.findViewById(R.id.pick_email_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReceiptPresenter.pickEmail(TxSuccessFragment.this);
            }
        });

        // Given the root view and both input fields; the listener below reacts to the keyboard
        // opening and closing.
        mKeyBoardHelper = new KeyboardHelper(mRootView, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // On 2.0 an open keyboard collapses the share sheet and hides the print button;
                // legacy keeps the header image only on tall devices.
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    hideShareBottomSheet();
                    mPrintButton.setVisibility(View.INVISIBLE);
                } else if (getResources().getBoolean(R.bool.isTallDevice)) {
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    // Restores the print button from the last printing state rather than simply
                    // showing it.
                    updatePrintingUi();
                } else {
                    mImageView.setVisibility(View.VISIBLE);
                }
            }
        }, mEmail, mPhone);

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mPrintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReceiptPresenter.printReceipt(getActivity());
                }
            });

            // Touching the receipt layout closes the keyboard and share sheet; returning false
            // leaves the touch for normal handling.
            mLayoutReceipt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    hideShareBottomSheet();
                    return false;
                }
            });
        }

    }

    private void updatePrintingUi() {
        // Only the 2.0 layout has a print button, so a call on legacy throws.
        if (!FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            throw new IllegalStateException("This method can be used only on 2.0");
        }

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        int visibilty = mIsPrintingEnabled ? View.VISIBLE : View.INVISIBLE;
        mPrintButton.setVisibility(visibilty);
    }

    private void handleSendReceipt(){
        String phone = mPhone.getText().toString();
        String email = mEmail.getText().toString();
        // The last argument tells the presenter whether the phone section is visible; it is hidden
        // when the screen data has no phone field.
        mReceiptPresenter.sendReceipt(phone, email, mPhoneSection.getVisibility() == View.VISIBLE);
    }

    private void populateUiFromScreenData(){

        getActivity().setTitle(mScreenData.getTitle());
        setUpImageView(mScreenData, mImageLoader, mImageView, "successful");

        // Without a receipt input section the inputs and send button are hidden, and mScreenTitle
        // keeps its null value.
        Section receiptSection = mScreenData.getSection("receipt_input_section");
        if (receiptSection == null){
            mReceiptInputSection.setVisibility(View.GONE);
            mSendButton.setVisibility(View.GONE);
        }else{

            // Used as the 2.0 animated title; legacy also writes it into the section title view
            // when non-empty.
            mScreenTitle = getSectionTitle(receiptSection);
            if (!FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                String sectionTitle = getSectionTitle(receiptSection);
                if (!TextUtils.isEmpty(sectionTitle)) {
                    mSectionTitle.setText(sectionTitle);
                }
            }


            setUpInputField(receiptSection.getField("email"), mEmailSection, mEmail);
            setUpInputField(receiptSection.getField("phone"), mPhoneSection, mPhone);

            ButtonData sendButtonData = mScreenData.getButton("send_success_receipt_button");

            // A server-supplied send button only changes the label; the click still goes to
            // handleSendReceipt.
            if (sendButtonData != null){
               mSendButton.setText(sendButtonData.getName());
                mSendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSendReceipt();
                    }
                });
            }

            ButtonData skipButtonData = mScreenData.getButton("skip_receipt_button");

            if (skipButtonData != null){
                mSkipButton.setText(skipButtonData.getName());
            }
        }
    }

    /**
     * Prefers the section's own title and falls back to the screen's "message_text_2"
     * supplementary text when that title is empty or null.
     */
    private String getSectionTitle(Section section){
        if (!TextUtils.isEmpty(section.getTitle())){
            return section.getTitle();
        }else{
            return mScreenData.getSuppInfo("message_text_2", String.class);
        }
    }

    /**
     * A field missing from the screen data hides its whole section; a present field only sets its
     * placeholder as the hint.
     */
    private static void setUpInputField(Field fieldData, View field, TextView editText){
        if (fieldData == null){
            field.setVisibility(View.GONE);
        }else{
            editText.setHint(fieldData.getPlaceholderText());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard helper is null when initViews returned early; it is released only while the
        // activity is not finishing.
        if (mKeyBoardHelper != null && !getActivity().isFinishing()) {
            mKeyBoardHelper.onDestroy();
        }
        // Any running print job is aborted on every destroy.
        mReceiptPresenter.abortPrinting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The printer item consumes the click; share starts sharing and still falls through to the
        // superclass.
        if (item.getItemId() == R.id.printer) {
            mReceiptPresenter.printReceipt(getActivity());
            return true;
        } else if (item.getItemId() == R.id.share) {
            mReceiptPresenter.shareReceipt();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is paused and resumed together with the fragment.
        mReceiptPresenter.onViewPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        mReceiptPresenter.onViewResumed();
        // The keyboard is closed again on each resume.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @State fields that onCreate restores.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected boolean shouldShowTotalBar() {
        // This screen hides the total bar.
        return false;
    }
}
