/*
 * Shows the rendered summary text of one receipt row in a single TextView. newInstance keeps the
 * row in a field, onCreateView inflates the layout and renders the summary, and reload renders it
 * again.
 */
package app.receipts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

public class TransactionFragment extends Fragment {
    DriverApp app;
    TextView textView;
    ReceiptRow row;

    public static Fragment newInstance(ReceiptRow row) {
        TransactionFragment myFragment = new TransactionFragment();
        myFragment.row = row;
        return myFragment;
    }

    public void reload() {
        showText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quebec_srs_transaction_view, container, false);
        app = (DriverApp) getActivity().getApplication();

        this.textView = view.findViewById(R.id.srs_transactions_view_tv);
        reload();

        return view;
    }

    /**
     * textView is assigned in onCreateView, so this must not run before the view exists. summary
     * renders the template again on each call.
     */
    public void showText() {
        this.textView.setText(this.row.summary());
    }
}
