/*
 * Lists a client's payment entries for a job and shows the fare total. onCreateView resolves the
 * shared ClientPayment and fills the list with a leading spacer, then one row per entry. It also
 * registers the fragment with the payment manager, and onDestroy unregisters it. Tapping a payment
 * row opens CashierEditPayFragment on that entry by its index. When the manager reports a finished
 * payment for this job, the refresh is posted through the handler, which reloads the rows and the
 * total.
 */
package app.payment.cashier;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.CashierPaymentManager;
import com.cyridor.driver.payment.data.CostPaymentRecyclerAdapter;

import java.util.ArrayList;

import app.money.MoneyFormat;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;
import payment.ClientPayment;

public class CashierPayFragment extends Fragment implements CashierPaymentManager.PaymentListener {
    private static final String ARG_JOB_ID = "ARG_JOB_ID";
    private static final String ARG_CLIENT_ID = "ARG_CLIENT_ID";

    /**
     * This is the shared per-client payment state; the edit screen opened from here changes the
     * same object.
     */
    ClientPayment payments;
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that constructed
     * it.
     */
    private Handler handler = new Handler();

    private long jobId;
    private long clientId;


    private CostPaymentRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private View spaceView;
    private TextView totalText;

    private DriverApp app;

    public static CashierPayFragment newInstance(long jobId, long clientId) {
        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        CashierPayFragment fragment = new CashierPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setupRecycler() {

        adapter = new CostPaymentRecyclerAdapter(getActivity(), new CostPaymentRecyclerAdapter.CostPaymentRecyclerAdapterListener() {

            @Override
            public void onClickItem(CostPaymentRecyclerAdapter.ListItem item) {
                // Only payment rows react. A null type puts the edit screen in edit mode, and the
                // entry's position comes from indexOf on the current list.
                if (item instanceof CostPaymentRecyclerAdapter.PaymentListItem) {
                    ((CashierPaymentActivity) getActivity()).addFragment(CashierEditPayFragment
                            .newInstance(jobId, clientId, null, payments.getPaymentEntries()
                                    .indexOf(((CostPaymentRecyclerAdapter.PaymentListItem) item).getPaymentEntry())), "CashierPayEditPaymentFragment");
                }
            }
        });

        // The SDK string is parsed as a number, and the slide-in animator is set only above level
        // 10; otherwise the default animator stays in place.
        if ((Integer.valueOf(android.os.Build.VERSION.SDK)).intValue() > 10) {
            recyclerView.setItemAnimator(new SlideInRightAnimator(new DecelerateInterpolator()));
        }
        // All four durations are zeroed on whichever animator is set, so row changes show without
        // visible animation.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Adds 16 pixels below every item, including the leading spacer.
        recyclerView.addItemDecoration(new SpaceItemDecoration(16));

        ArrayList<CostPaymentRecyclerAdapter.ListItem> items = new ArrayList<CostPaymentRecyclerAdapter.ListItem>();

        // The spacer always occupies position 0, so payment rows start at position 1.
        items.add(new CostPaymentRecyclerAdapter.SpaceListItem(adapter, 32));

        for (PaymentEntry e : payments.getPaymentEntries()) {
            items.add(new CostPaymentRecyclerAdapter.PaymentListItem(adapter, e));
        }
        adapter.setListItems(items);

        // Registration is paired with removal in onDestroy; without it, finished payments would
        // not refresh this list.
        app.getPaymentManager().addListener(this);
    }

    public void updateTotal() {
        // Pushes the current entries to the adapter and shows the fare's summed total. A total of
        // zero or less displays "0"; for example, 0 gives "0" and 1250 goes through formatTwo.
        adapter.updatePaymentComponents(payments.getPaymentEntries());

        long tot = Fare.getSum(payments.getFare()).tot;

        String totalStr = tot > 0 ? MoneyFormat.formatTwo(tot) : "0";

        totalText.setText(totalStr);

    }

    @Override
    public void onPaymentFinished(long id) {
        // Events for other jobs are ignored, and the update is posted rather than run inline so it
        // happens on the handler's thread.
        if (id == jobId) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateTotal();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.app = (DriverApp) getActivity().getApplicationContext();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment_cashier_pay, container, false);
        this.jobId = getArguments().getLong(ARG_JOB_ID, 0);
        this.clientId = getArguments().getLong(ARG_CLIENT_ID, 0);
        payments = app.getPaymentManager().getState(jobId).getClientStatus(clientId);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.fragment_payment_cashier_pay_recycler_view_pay);
        this.spaceView = (View) v.findViewById(R.id.fragment_payment_cashier_pay_view_price_left);
        this.totalText = (TextView) v.findViewById(R.id.fragment_payment_cashier_pay_text_view_price_left);
        setupRecycler();
        updateTotal();
        return v;
    }

    @Override
    public void onDestroy() {
        CashierPaymentManager manager = app.getPaymentManager();
        // The manager is checked for null before unregistering, and super.onDestroy runs only
        // afterwards.
        if (manager != null) {
            manager.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Inner, non-static decoration that applies a fixed bottom offset in pixels; the top, left and
     * right offsets are left unchanged.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

}
