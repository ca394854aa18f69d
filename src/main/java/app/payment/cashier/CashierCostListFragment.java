/*
 * Lists the fare components of one client's payment and opens the editor for a tapped one.
 * onCreateView reads the ids and fetches the ClientPayment. setupList then builds the list from a
 * leading spacer and one item per component, each paired with its extras template, and
 * refreshComponents pushes the current component values into the adapter. The fragment registers
 * with the payment manager in setupList and unregisters in onDestroy. When a payment finishes for
 * this job, onPaymentFinished posts a refresh to the handler's thread.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.CashierPaymentManager;
import com.cyridor.driver.payment.PaymentTypeResolver;
import com.cyridor.driver.payment.data.CostPaymentRecyclerAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;
import payment.ClientPayment;

public class CashierCostListFragment extends Fragment implements CashierPaymentManager.PaymentListener {

    private DriverApp app;
    private RecyclerView costList;

    private CostPaymentRecyclerAdapter costAdapter;

    private ClientPayment fareSession;

    private long jobId;
    private long clientId;

    /**
     * Bound to the looper of the thread that constructs the fragment; onPaymentFinished posts to
     * it so refreshes run there even if the manager calls back from another thread.
     */
    private Handler handler = new Handler();

    public static CashierCostListFragment newInstance(long jobId, long clientId) {
        Bundle args = new Bundle();
        args.putLong("ARG_JOB_ID", jobId);
        args.putLong("ARG_CLIENT_ID", clientId);
        CashierCostListFragment fragment = new CashierCostListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreateView has set app, fareSession and costList.
     */
    public void setupList() {
        costAdapter = new CostPaymentRecyclerAdapter(getActivity(), new CostPaymentRecyclerAdapter.CostPaymentRecyclerAdapterListener() {
            @Override
            public void onClickItem(CostPaymentRecyclerAdapter.ListItem item) {
                if (item instanceof CostPaymentRecyclerAdapter.CostListItem) {

                    Fare fare = fareSession.getFare();

                    // indexOf matches by equals against the fare's current components; a component
                    // no longer in the fare gives -1 and the tap is ignored.
                    int index = fare.comps.indexOf(((CostPaymentRecyclerAdapter.CostListItem) item).getFareComponent());
                    if (index < 0 || fare.comps.get(index) == null)
                        return;
                    ((CashierPaymentActivity) getActivity()).addFragment(CashierEditCostFragment.newInstance(jobId, clientId, null, index), "CashierCostEditPaymentFragment");
                }
            }
        });

        // Build.VERSION.SDK is the API level as a string; the slide animator is installed only
        // above level 10, and older devices keep the default animator.
        if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
            costList.setItemAnimator(new SlideInRightAnimator(new DecelerateInterpolator()));
        }


        // Durations are zeroed after the animator is chosen, so they apply to whichever one is
        // installed.
        costList.getItemAnimator().setAddDuration(0);
        costList.getItemAnimator().setMoveDuration(0);
        costList.getItemAnimator().setRemoveDuration(0);
        costList.getItemAnimator().setChangeDuration(0);
        costList.setAdapter(costAdapter);
        costList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds 16 pixels below every item, the last one included.
        costList.addItemDecoration(new SpacingDecoration(16));

        ArrayList<CostPaymentRecyclerAdapter.ListItem> listItems = new ArrayList<>();

        // A spacer built with 32 leads the list, so fare components start at adapter position 1.
        listItems.add(new CostPaymentRecyclerAdapter.SpaceListItem(costAdapter, 32));

        Fare fare = fareSession.getFare();

        PaymentTypeResolver picker = new PaymentTypeResolver(app.getJobController().getQuanetroConfiguration());

        for (FareComponent component : fare.comps) {
            // The template is null when no extras template matches the component id; the list item
            // receives it as is.
            ExtrasTemplate template = picker.findExtrasTemplate(component.id);

            CostPaymentRecyclerAdapter.CostListItem listItem = (new CostPaymentRecyclerAdapter.CostListItem(costAdapter, component, template));
            listItems.add(listItem);
        }

        costAdapter.setListItems(listItems);

        // Registration happens each time setupList runs; onDestroy removes it.
        app.getPaymentManager().addListener(this);
    }

    /**
     * Reads the components again from the fare, so the adapter reflects changes made by the editor
     * or by other payment actions.
     */
    public void refreshComponents() {

        costAdapter.updateFareComponents(fareSession.getFare().comps);

    }

    @Override
    public void onPaymentFinished(long jobID) {
        // Events for other jobs are ignored.
        if (jobID == jobId)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshComponents();
                }
            });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (DriverApp) getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_payment_cashier_cost, container, false);

        jobId = getArguments().getLong("ARG_JOB_ID", 0);
        clientId = getArguments().getLong("ARG_CLIENT_ID", 0);
        fareSession = app.getPaymentManager().getState(jobId).getClientStatus(clientId);

        costList = v.findViewById(R.id.fragment_payment_cashier_cost_recycler_view_cost);
        setupList();
        // Runs right after setupList so the new adapter starts with the current component values.
        refreshComponents();
        return v;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops further onPaymentFinished callbacks into the destroyed
        // fragment.
        app.getPaymentManager().removeListener(this);
        super.onDestroy();
    }

    /**
     * Sets only the bottom offset; the other sides stay 0.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int bottomSpacing;

        public SpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = this.bottomSpacing;
        }
    }
}
