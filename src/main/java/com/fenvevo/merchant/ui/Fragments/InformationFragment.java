/*
 * Shows a web page from a server-driven Screen, together with a continue button and an optional
 * switch. The page reloads on each resume with extra request headers, and a spinner stays visible
 * until loading finishes; the web client is detached on pause. The continue button posts a
 * ShowCheckoutScreenEvent carrying the first button's directive, and toggling the switch posts a
 * SendMerchantTutorialUpdateEvent carrying the switch's ref and its new value. The Screen comes
 * from the builder arguments and is also saved and restored with Icepick.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.SendMerchantTutorialUpdateEvent;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.WebViewUtils;

import icepick.Icepick;
import icepick.State;

public class InformationFragment extends CheckoutFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Icepick keeps this across recreation, and getTitle, onResume and the setup methods all read
     * it.
     */
    @State
    Screen mScreenData;
    /**
     * Assigned in onCreateView; onPause checks it for null before using it.
     */
    private WebView mWebView;

    /**
     * Public no-argument constructor required for fragment instantiation
     */
    public InformationFragment() {
    }

    private void setUpContinueButton(View root) {
        // Only the first screen button is used, so the screen needs at least one button or get(0)
        // throws.
        final ButtonData buttonData = (ButtonData) mScreenData.getButtons().get(0);
        Button button = (Button) root.findViewById(R.id.continue_btn);
        button.setText(buttonData.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreState.getBus().post(new ShowCheckoutScreenEvent(buttonData.getDirective()));
            }
        });
    }

    private void setUpSwitchControl(View root) {
        // Without a switch, the whole switch container is hidden and no listener is attached.
        if (!mScreenData.hasSwitchControl()) {
            root.findViewById(R.id.switch_control_root).setVisibility(View.GONE);
            return;
        }

        ((TextView)root.findViewById(R.id.switch_control_text)).setText(mScreenData.getSwitchControl().getText());

        CompoundButton switchControl = (CompoundButton) root.findViewById(R.id.switch_control);
        // The default value is set before the listener is attached, so setting it does not post an
        // update event.
        switchControl.setChecked(mScreenData.getSwitchControl().getDefaultValue());
        switchControl.setOnCheckedChangeListener(this);
    }

    /**
     * Returns a new instance of this fragment for the supplied Screen data
     */
    public static Fragment newInstance(Screen screenData) {
        return InformationFragmentBuilder.newInformationFragment(screenData);
    }

    private void setProgressSpinnerVisible(boolean visible) {
        // Works through getView, so it is valid only while the view exists. onPause detaches the
        // client, so page callbacks stop reaching this after pause.
        getView().findViewById(R.id.webview_spinner).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle posts exactly one event, made of the switch's directive, a null second
        // argument and the gathered params.
        Params data = gatherInput(isChecked);
        Directive directive = mScreenData.getSwitchControl().getDirective();
        SendMerchantTutorialUpdateEvent event = new SendMerchantTutorialUpdateEvent(directive, null, data);
        CoreState.getBus().post(event);
    }

    private Params gatherInput(boolean isChecked) {
        // For example, checking a switch whose ref is r gives SWITCH_REF = r and SWITCH_VALUE =
        // true.
        Params params = new Params();
        params.put(Params.Key.SWITCH_REF, mScreenData.getSwitchControl().getRef());
        params.put(Params.Key.SWITCH_VALUE, isChecked);

        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Icepick restores first and the builder arguments are applied second, so values from the
        // arguments are set last.
        Icepick.restoreInstanceState(this, savedInstanceState);

        InformationFragmentBuilder.injectArguments(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
            rootView = inflater.inflate(R.layout.fragment_information, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_information_legacy, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        // JavaScript is enabled for every page this view loads.
        mWebView.getSettings().setJavaScriptEnabled(true);

        setUpContinueButton(rootView);
        setUpSwitchControl(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the client stops a load still in progress from calling back into this fragment
        // after pause; onResume attaches a new client.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown first, then a fresh client is attached, then the load starts, so
        // onPageFinished is what hides it. The page reloads on every resume with the headers from
        // WebViewUtils.
        setProgressSpinnerVisible(true);
        mWebView.setWebViewClient(new TinyWebViewClient());
        mWebView.loadUrl(mScreenData.getUrl(), WebViewUtils.getSumUpHeader());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mScreenData after the base state, and onCreate restores it.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public String getTitle() {
        if (mScreenData != null) {
            return mScreenData.getTitle();
        }
        return null;
    }

    /**
     * Only hides the spinner; every other page callback keeps the WebViewClient default behavior.
     */
    private class TinyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressSpinnerVisible(false);
        }
    }

}
