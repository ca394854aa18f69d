/*
 * Shows the extras that can be added to one client's fare and adds the one the driver picks.
 * onCreateView reads the job and client ids from the arguments, looks up that client's payment
 * state and the job's tariff id in the app's payment manager, then setupCostList builds the
 * adapter and wires the clicks. A tapped extra is matched against the current configuration by id.
 * A non-fixed one opens CashierEditCostFragment to take an amount, while a fixed one clears the
 * back stack and is added with VAT at once.
 */
package app.payment.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.data.CostPaymentRecyclerAdapter;

import payment.ClientPayment;

public class CashierAddCostFragment extends Fragment {
    private DriverApp app;
    private ClientPayment fareSession;
    private long jobId;
    private long clientId;
    /**
     * Tariff id of the job's payment state, handed to the adapter with the extras;
     * package-visible, unlike the other fields.
     */
    String tariffKey;
    private Button addButton;
    private RecyclerView costList;
    private CostPaymentRecyclerAdapter costAdapter;

    /**
     * Ids travel in the argument bundle so they survive fragment re-creation; onCreateView reads
     * them back with 0 as the default.
     */
    public static CashierAddCostFragment newInstance(long jobId, long clientId) {
        Bundle args = new Bundle();
        args.putLong("ARG_JOB_ID", jobId);
        args.putLong("ARG_CLIENT_ID", clientId);
        CashierAddCostFragment fragment = new CashierAddCostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreateView has set app, fareSession, costList, addButton and tariffKey,
     * since it dereferences each of them.
     */
    public void setupCostList() {
        costAdapter = new CostPaymentRecyclerAdapter(getActivity(), new CostPaymentRecyclerAdapter.CostPaymentRecyclerAdapterListener() {
            @Override
            public void onClickItem(CostPaymentRecyclerAdapter.ListItem item) {
                if (item instanceof CostPaymentRecyclerAdapter.AddCostListItem) {
                    QuanetroConfiguration quanetro = app.getJobController().getQuanetroConfiguration();
                    ExtrasTemplate myExtra = null;
                    // A missing configuration, tariff options or extras list leaves myExtra null,
                    // and the tap then does nothing.
                    if (quanetro != null&&quanetro.tariff_options!=null&&quanetro.tariff_options.extras!=null) {
                        for (ExtrasTemplate extra : quanetro.tariff_options.extras) {
                            // The id is compared ignoring case. The template taken is the one in
                            // the current quanetro configuration, not the one held by the list
                            // item.
                            if (extra.id.equalsIgnoreCase(((CostPaymentRecyclerAdapter.AddCostListItem) item).getExtrasTemplate().id)) {
                                myExtra = extra;
                                break;
                            }
                        }
                    }
                    // Non-fixed costs need an amount, so they open the editor; fixed ones are added directly
                    if (myExtra != null) {
                        // The editor gets index -1, so it builds a new extra from the template id
                        // instead of editing an existing fare component.
                        if (!myExtra.fixed) {
                            ((CashierPaymentActivity) getActivity()).addFragment(CashierEditCostFragment.newInstance(jobId, clientId, myExtra.id, -1), "CashierCostEditPaymentFragment");
                            return;
                        } else {
                            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name
                            // this pops every back stack entry before the extra is added to the
                            // client's fare.
                            getFragmentManager().popBackStack(null, 1);
                            fareSession.addExtraWithVat(myExtra);
                        }
                    }
                }
            }
        });

        costList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Zero durations make list changes appear at once instead of animating.
        costList.getItemAnimator().setAddDuration(0);
        costList.getItemAnimator().setMoveDuration(0);
        costList.getItemAnimator().setRemoveDuration(0);
        costList.getItemAnimator().setChangeDuration(0);
        costList.setAdapter(costAdapter);

        // Offers the job controller's extras for the fare's current components with rate target
        // all; the list is filled once, here.
        costAdapter.addExtras(app.getJobController().getExtras(fareSession.getFare().comps, ExtrasTemplate.RateTarget.all), tariffKey);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops back to and including the entry named CashierCostAddPaymentFragment, so
                // this button leaves without adding anything.
                getFragmentManager().popBackStack("CashierCostAddPaymentFragment", 1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (DriverApp) getActivity().getApplicationContext();

        jobId = getArguments().getLong("ARG_JOB_ID", 0);
        clientId = getArguments().getLong("ARG_CLIENT_ID", 0);

        // Client payment state that both the fixed-extra path and the extras query read from.
        fareSession = app.getPaymentManager().getState(jobId).getClientStatus(clientId);

        View v = inflater.inflate(R.layout.fragment_payment_cashier_add_cost, container, false);

        addButton = (Button) v.findViewById(R.id.fragment_payment_cashier_add_cost_button_cancel);
        costList = v.findViewById(R.id.fragment_payment_cashier_add_cost_recycler_view_cost);
        // Read before setupCostList, which passes it to the adapter.
        tariffKey = app.getPaymentManager().getState(jobId).getTariffId();
        setupCostList();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
