/*
 * Fills a RecyclerView with buttons. update rebuilds the shared list from the active
 * QuanetroController, then adds a deliver button in job mode or otherwise drops buttons the config
 * disables, and sizes a one-row grid to the count. The adapter's selection stream is observed on
 * the main thread, where each selected ValueHolder's onValueChanged runs. Labels come from a
 * CompositeLabeler over the control-button and job-button labelers. dispose stops selection
 * handling.
 */
package app.syririo;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.menu.JobButton;
import com.cyridor.common.data.config.menu.MenuButton;
import com.cyridor.common.data.config.menu.QuanetroButton;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.quanetro.QuanetroButtonsRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import accounts.JobButtonLabels;

import app.driverstate.DriverStateHub;
import app.jobs.JobController;
import app.serialize.CrashReporter;
import app.rentenex.QuanetroController;
import holder.ValueHolder;
import labels.CompositeLabeler;
import labels.EnumLabeler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class QuanetroButtonsController {

    /**
     * This same list instance is handed to the adapter. update clears and refills it in place,
     * then notifies the adapter.
     */
    private List<ValueHolder> buttons;
    private HashMap<Object, ValueHolder> buttonsByKey;

    private boolean jobMode;

    private RecyclerView recycler;
    private QuanetroButtonsRecyclerAdapter adapter;
    private DriverAppActivity activity;

    private CompositeLabeler buttonProvider;

    private GridLayoutManager layoutManager;

    private DisposableObserver<ValueHolder> observer;

    private JobController jobService;

    public QuanetroButtonsController(
            final DriverAppActivity activity,
            final RecyclerView recyclerView,
            final JobController job,
            final boolean inJob) {

        this.activity = activity;
        this.recycler = recyclerView;
        this.jobService = job;
        this.jobMode = inJob;

        buttonsByKey = new HashMap<>();
        buttons = new ArrayList<>();

        EnumLabeler[] providers = new EnumLabeler[]{
                new QuanetroControlButtons(activity),
                new JobButtonLabels(activity)};

        buttonProvider = new CompositeLabeler(providers);

        adapter = new QuanetroButtonsRecyclerAdapter(buttonProvider, buttons);
        recycler.setAdapter(adapter);

        // Errors and completion are ignored. Under RxJava rules no selections arrive after an
        // error.
        observer = new DisposableObserver<ValueHolder>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ValueHolder o) {
                o.onValueChanged();
            }
        };

        // Selections are delivered on the main thread, so onValueChanged handlers may touch views.
        adapter
                .getSelection()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void addButton(final ValueHolder button) {
        buttons.add(button);
    }

    private void refreshFromJob(final DriverStateHub hub) {
        // With no active controller, the list stays empty until the job or config step.
        final QuanetroController controller = hub.getActiveController();
        if (controller != null) {
            controller.addButtons(jobMode, buttons);
        }
    }

    private void removeButtons(final Object key, final List<ValueHolder> list) {
        // The index advances only when nothing is removed, so adjacent matches are all caught: [a,
        // a, b] with key a leaves [b].
        for (int i = 0; i < list.size(); ) {
            final ValueHolder elem = list.get(i);
            if (elem.getValue().equals(key)) {
                list.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Configs with no menus, quanetro menu or custom_buttons raise NullPointerException, which is
     * logged, and the list is left as it is.
     */
    private void hideDisabledButtons(DriverAppConfig conf) {
        try {
            for (MenuButton button :
                    conf.menus.quanetro.custom_buttons) {
                if (button instanceof QuanetroButton) {
                    // Only QuanetroButton entries with enabled false cause removal of buttons
                    // whose value equals their id.
                    if (!((QuanetroButton) button).enabled) {
                        removeButtons(((QuanetroButton) button).id, buttons);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void dispose() {
        observer.dispose();
    }

    public int getButtonCount() {
        return buttons.size();
    }

    public void update(final DriverAppConfig conf, final DriverStateHub hub) {
        buttons.clear();
        refreshFromJob(hub);

        if (jobMode) {
            // if inJob is set, set JobButton.JobControl.deliver
            final ValueHolder deliverButton = new ValueHolder(JobButton.JobControl.deliver) {
                // Pressing deliver finishes payment for the trip of the hub's active view. A
                // JobStateException is logged, not rethrown.
                @Override
                public void onValueChanged() {
                    try {
                        jobService.finishJobPayment(activity,
                                hub.getActiveView().getTripId(),
                                false);
                    } catch (final JobController.JobStateException e) {
                        CrashReporter.logException(e);
                    }
                }
            };

            addButton(deliverButton);
        } else {
            // if not, hide disabled buttons
            hideDisabledButtons(conf);
        }

        // The span count equals the button count, so all buttons share one row. For example 4
        // buttons give 4 spans. It is floored at 1 because a grid needs at least one span, so 0
        // buttons still gives 1.
        layoutManager =
                new GridLayoutManager(
                        activity,
                        Math.max(getButtonCount(), 1));
        recycler.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }
}
