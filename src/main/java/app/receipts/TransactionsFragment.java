/*
 * Shows the driver's receipt transactions in a vertical list under a toolbar that serves as the
 * support action bar, and opens a ReceiptActionMenu for whichever transaction is tapped.
 * onCreateView inflates the layout and stores the app, the list view and the menu. onStart builds
 * the adapter and fills it, and onResume fills it again from the app's receipt history. The
 * Android lifecycle runs these in that order, so the adapter exists before any reload.
 */
package app.receipts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.text.SimpleDateFormat;

public class TransactionsFragment extends Fragment {

    /**
     * Formats a moment as 14 digits with no separators: a four-digit year, then two digits each
     * for month, day, 24-hour hour, minute and second.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
            "yyyyMMddHHmmss");
    DriverApp app;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    ReceiptActionMenu relayConfig;

    public static Fragment newInstance() {
        Fragment frag = new TransactionsFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Replaces the adapter's items with the current history. It needs setupRecyclerView to have
     * created the adapter first, or this.adapter is null.
     */
    public void reloadTransactions() {
        this.adapter.setItems(this.app.getReceiptHistory().getTransactions());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.quebec_srs_transactions, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.cyridor_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.Transactions);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.quebec_srs_transactions_recycler_view);
        this.app = (DriverApp) this.getActivity().getApplication();
        this.relayConfig = new ReceiptActionMenu(app, this.getActivity());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.reloadTransactions();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setupRecyclerView();
    }

    public void setupRecyclerView() {
        // Each onStart builds a fresh adapter, so a stop and restart replaces the old one. The
        // click handler uses relayConfig, which onCreateView has already set.
        this.adapter = new TransactionAdapter(this.getActivity(), new TransactionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TransactionAdapter.TransactionItem item) {
                relayConfig.showActions(item.getTransaction());
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(),
                RecyclerView.VERTICAL, false));
        // Disable item animations
        this.recyclerView.getItemAnimator().setAddDuration(0L);
        this.recyclerView.getItemAnimator().setMoveDuration(0L);
        this.recyclerView.getItemAnimator().setRemoveDuration(0L);
        this.recyclerView.getItemAnimator().setChangeDuration(0L);
        this.recyclerView.setAdapter(this.adapter);
        this.reloadTransactions();
    }
}
