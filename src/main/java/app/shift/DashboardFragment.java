/*
 * Shows a statistics page in a web view under a toolbar titled with the Statistics string. The
 * JobEditorWebView helper loads the dashboard overview path, and the spinner stays up until the
 * helper reports either a loaded page or an error. After that, a 200 ms delayed task hides the
 * spinner and makes the web view visible. A cancel event pops the activity's fragment back stack.
 */
package app.shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dispatch.ui.JobEditorWebView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

public class DashboardFragment extends BaseFragment {

    private DriverApp app;

    /**
     * Factory that takes no arguments.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    private void refresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp)getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_dashboard, container, false);
        // Binds annotated views through BaseFragment, which releases them in onDestroyView.
        bindViews(this, view);

        Toolbar mToolbar = (Toolbar)view.findViewById(R.id.cyridor_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // Requires the host to be an AppCompatActivity, since this layout's toolbar becomes its
        // action bar; the title is the Statistics string with an up arrow.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.Statistics);

        final View spinner = view.findViewById(R.id.act_driver_dashboard_spinner);
        final WebView webView = (WebView) view.findViewById(R.id.act_driver_dashboard_web_view);
        JobEditorWebView jobEditorWebView = new JobEditorWebView(getActivity(), webView, new JobEditorWebView.Listener() {
            @Override
            public void onEvent(JobEditorWebView.Event2 event) {
                switch (event) {
                    // A load and an error both reveal the web view, so a failed load also replaces
                    // the spinner.
                    case PAGE_LOADED:
                    case ERROR:
                        // Runs after 200 ms; the activity check skips the swap if the fragment
                        // left its activity during the wait.
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        spinner.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }, 200);
                        break;
                    case CANCEL:
                        // Cancel leaves the page by popping the activity's fragment back stack.
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }
            }
        });
        // Loads the dashboard overview path through the helper.
        jobEditorWebView.loadJobEditor("/dashboard/overview");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
