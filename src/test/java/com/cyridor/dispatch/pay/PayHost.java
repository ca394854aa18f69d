package com.cyridor.dispatch.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.PayStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import app.jobs.JobController;

/**
 * The started, signed-in app against the dispatch server stand-in with its job and payment sides;
 * a job with a fixed fare and the passenger on board is finished into the cashier.
 */
public abstract class PayHost {
    protected DispatchServer server;
    protected JobsStandIn jobs;
    protected PayStandIn pay;
    protected DriverApp app;

    @Before
    public void startApp() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        jobs = new JobsStandIn(server);
        pay = new PayStandIn(server);
        Activity main = StartApp.launch(server);
        StartApp.signIn(main);
        app = (DriverApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A job on the route with its fare and payment type, the passenger on board, and the shift started. */
    protected JobsStandIn.Job onBoardJob(double price, int payType) throws Exception {
        return onBoardJob(price, payType, 0);
    }

    /** The same, booked on the company account given (0: none). */
    protected JobsStandIn.Job onBoardJob(double price, int payType, int accountId) throws Exception {
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        pay.price(job.id, price, payType);
        if (accountId != 0) {
            pay.account(job.id, accountId);
        }
        job.state = 3;
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        return job;
    }

    /** Finishes the job as the job screen's deliver button does and opens the cashier it starts. */
    protected CashierPaymentActivity finishJob(JobsStandIn.Job job) throws Exception {
        app.getJobController().finishJobPayment(null, job.id, false);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        CashierPaymentActivity cashier = Robolectric.buildActivity(CashierPaymentActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return cashier;
    }

    /** Picks a payment type in the cashier's add-payment list and takes the amount due the pad offers. */
    public static void addPayment(CashierPaymentActivity cashier, String type) {
        clickText(cashier, type);
        click(cashier, com.cyridor.dispatch.R.id.act_genericnumberpad_ok_btn);
    }

    /**
     * Runs the screen the activity started for a result and hands its answer back, as Android does:
     * the activity pauses while the screen is up and resumes after the result.
     */
    protected static <T extends Activity> void answer(ActivityController<? extends Activity> from, Class<T> screen) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(from.get()).peekNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError(from.get().getClass().getSimpleName() + " started no screen for a result");
        }
        Activity answered = Robolectric.buildActivity(screen, new android.content.Intent(request.intent)).setup().get();
        deliver(from, Shadows.shadowOf(answered).getResultCode(), Shadows.shadowOf(answered).getResultIntent());
    }

    /** Hands a result to the screen the activity started last, pausing it meanwhile as Android does. */
    public static void deliver(ActivityController<? extends Activity> from, int resultCode, android.content.Intent data) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(from.get()).getNextStartedActivityForResult();
        from.pause();
        Shadows.shadowOf(from.get()).receiveResult(request.intent, resultCode, data);
        from.resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The activity of that type started for a result, built and running; waits for it (the app may
     * start it from a background answer) and passes over other activities started meanwhile.
     */
    public static <T extends Activity> ActivityController<T> startedBy(Activity activity, Class<T> type) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        for (int i = 0; i < 400; i++) {
            ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
            if (request != null && type.getName().equals(request.intent.getComponent().getClassName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, new android.content.Intent(request.intent)).setup();
                ShadowLooper.idleMainLooper();
                return controller;
            }
            if (request != null) {
                shadow.getNextStartedActivityForResult();
                continue;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + type.getSimpleName() + " to be started");
    }

    /** Hands the finished activity's result to the activity that started it. */
    public static void returnResult(Activity to, Activity finished) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(to).getNextStartedActivityForResult();
        Shadows.shadowOf(to).receiveResult(request.intent, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the clickable view that holds the text (a list row, a button). */
    protected static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            StringBuilder b = new StringBuilder();
            dump(activity.getWindow().getDecorView(), b, "");
            throw new AssertionError("no view shows " + text + "\n" + b + ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments());
        }
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void dump(View view, StringBuilder b, String indent) {
        b.append(indent).append(view.getClass().getSimpleName()).append(view.getVisibility() == View.VISIBLE ? "" : " hidden")
                .append(view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "").append(" ").append(view.getWidth()).append("x").append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), b, indent + "  ");
        }
    }

    /** The shown view that holds the text, or null. */
    protected static View findText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
