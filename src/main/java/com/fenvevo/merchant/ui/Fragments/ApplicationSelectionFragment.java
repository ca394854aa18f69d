/*
 * Shows a list of selectable applications taken from a server-driven Screen, with a title, an info
 * text and a cancel button that all come from that screen's data. Choosing an item posts a
 * SELECTION EmvUserActionEvent carrying the item's directive on the CoreState bus, and cancel
 * posts a CANCEL event; both then trigger the activity's back handling to leave. onCreate restores
 * the Screen with Icepick and reads it from the builder arguments, and onCreateView then uses it
 * to fill every view.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Adapters.ApplicationAdapter;
import com.fenvevo.merchant.util.FeatureUtils;

import icepick.Icepick;
import icepick.State;

public class ApplicationSelectionFragment extends CheckoutFragment {

    /**
     * The fill methods and the title all read this Screen, so it must be set before onCreateView.
     */
    @State
    Screen mScreenData;
    private Button mCancel;
    private ListView mApplicationList;
    private TextView mEmptyListNotice;

    /**
     * Public no-argument constructor required for fragment instantiation
     */
    public ApplicationSelectionFragment(){ }

    /**
     * Fills the fragment title on the fragments action bar
     */
    private void fillFragmentTitle(){
        ((AppCompatActivity)getActivity())
                    .getSupportActionBar()
                    .setTitle(mScreenData.getTitle());
    }

    /**
     * Sets up and fills up the ListView with the buttons of the screen data
     */
    private void fillListWithData(){
        // One list row comes from each screen button.
        BaseAdapter applicationAdapter = new ApplicationAdapter(getActivity(), mScreenData.getButtons());
        mApplicationList.setAdapter(applicationAdapter);
        // The notice is only ever hidden here, never shown, so for an empty list it keeps whatever
        // visibility the layout gives it.
        if(!applicationAdapter.isEmpty()){
            mEmptyListNotice.setVisibility(View.GONE);
        }
        // Runs on every onCreateView, so each newly created list and button gets fresh listeners.
        setListeners();
    }


    /**
     * Reads the "info_text" and "cancel_button_text" supplementary entries as strings and sets
     * them on the info panel and the cancel button. It depends on mCancel, which onCreateView
     * finds before calling this.
     */
    private void fillSupplementaryInfo(View v){
        TextView infoPanelText = (TextView) v.findViewById(R.id.info_panel_text);
        infoPanelText.setText(mScreenData.getSuppInfo("info_text", String.class));

        mCancel.setText(mScreenData.getSuppInfo("cancel_button_text", String.class));
    }

    /**
     * Returns a new instance of this fragment for the supplied Screen data
     */
    public static ApplicationSelectionFragment newInstance(Screen screenData){
        // The Screen is handed to ApplicationSelectionFragmentBuilder, and onCreate reads it back
        // through injectArguments on the same builder.
        return ApplicationSelectionFragmentBuilder.newApplicationSelectionFragment(screenData);
    }

    /**
     * Set the listeners for the button on the fragment and for the ListItems on the ListView
     */
    private void setListeners(){
        mApplicationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The cast requires ApplicationAdapter to return ButtonData items.
                ButtonData buttonData = (ButtonData) mApplicationList.getItemAtPosition(pos);
                // The event is posted before the back call, and the directive chosen here is what
                // the SELECTION event carries.
                CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.SELECTION).setDirective(buttonData.getDirective()));
                getActivity().onBackPressed(); // Simulate a back button click
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.CANCEL));
                getActivity().onBackPressed(); // Simulate a back button click
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Icepick restores the @State fields first and the builder arguments are applied second,
        // so values set from the arguments take the last word.
        Icepick.restoreInstanceState(this, savedInstanceState);

        ApplicationSelectionFragmentBuilder.injectArguments(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = null;
        // Both layouts are read with the same ids below.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
            content = inflater.inflate(R.layout.fragment_aplication_selection, container, false);
        else
            content = inflater.inflate(R.layout.fragment_aplication_selection_legacy, container, false);

        mCancel = (Button) content.findViewById(R.id.button_cancel);
        mApplicationList = (ListView) content.findViewById(R.id.applications_list);
        mEmptyListNotice = (TextView) content.findViewById(R.id.empty_list_notice);

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // setTitle call fails. The view lookups above must come before these fills.
        fillFragmentTitle();
        fillListWithData();
        fillSupplementaryInfo(content);

        return content;
    }

    @Override
    public String getTitle() {
        // CheckoutFragment.onResume changes the title only when this returns a non-null value.
        if (mScreenData != null) {
            return mScreenData.getTitle();
        }
        return null;
    }

}
