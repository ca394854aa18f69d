/*
 * Hosts the driver's job screens as tabs of a TabActivity, each tab an embedded activity started
 * by intent and shown with a custom TabView indicator. setupTabs builds either a line bus layout
 * (current job plus timetable) or the full tab set, and records each TabView by TabId. onCreate
 * registers the activity with the application and as a listener to offers, session, job controller
 * and inbox, and onDestroy removes all of them. Tab changes and listener callbacks pick new chat
 * and offers drawables and pass them to driverApp.notifyJobTabs. Mapped hardware keys cycle tabs
 * or refresh the alarm, and some session or job states finish the activity.
 */
package com.cyridor.dispatch.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.common.data.tariff.TariffUtils;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.ChatActivity;
import com.cyridor.driver.app.quanetro.activity.ExtendedQuanetroActivity;
import com.cyridor.driver.app.quanetro.activity.QuanetroActivity;
import com.cyridor.driver.broadcast.activity.BroadcastedJobsActivity;

import app.dispatch.ui.JobTabListener;
import app.dispatch3.VehicleInfo;
import app.jobs.AlarmController;
import app.jobs.JobController;
import app.jobs.JobOfferManager;
import app.jobs.SessionManager;
import app.keys.KeyAction;
import app.messages2.MessageEvent;
import app.messages2.MessageListener;

import java.util.HashMap;

public class JobViewTabActivity extends TabActivity implements TabHost.TabContentFactory,
        JobTabListener,
        TabHost.OnTabChangeListener,
        JobOfferManager.OfferListener,
        JobController.StateListener,
        SessionManager.SessionListener,
        MessageListener
{

    /**
     * Each constant's name() is used as the tab tag, and updateTabSelection maps the current tag
     * back with valueOf, so renaming a constant changes the tag.
     */
    public enum TabId
    {
        CURRENT_JOB,
        BUS_TIMETABLE,
        QUANETRO,
        QUEUE,
        BROADCAST,
        MAP,
        DISPATCH,
        CHAT
    }

    /**
     * Counts tabs added since the last setupTabs; switchTab uses it as the modulus, so it must
     * stay equal to the host's tab count.
     */
    int             tabCount = 0;
    DriverApp       driverApp;
    /**
     * Holds only the tabs actually added, so a line bus layout has no entries for offers, chat or
     * the other full-layout tabs.
     */
    private HashMap<TabId, TabView> tabViews = new HashMap<TabId, TabView>();

    public static class TabView    {
        Context     context;
        View        view;
        @BindView(R.id.tabLayout)
        LinearLayout tabLayout;
        @BindView(R.id.tabImage)
        ImageView    tabImage;
        @BindView(R.id.tabText)
        TextView    tabText;

        public TabView(Context context, TabHost tabHost, int view_id, int title_id, int icon_id) {
            this.context = context;
            // Inflated with the tab widget as parent for layout parameters but not attached;
            // TabSpec.setIndicator attaches it later.
            view = LayoutInflater.from(context).inflate(view_id, tabHost.getTabWidget(), false);
            // Binding has to happen before the next lines, because tabText and tabImage are null
            // until ButterKnife fills them.
            ButterKnife.bind(this, view);

            tabText.setText(title_id);
            setIcon(icon_id);
        }

        public View getView() {
            return view;
        }

        public void setIcon(int id) {
            tabImage.setImageDrawable(context.getResources().getDrawable(id));
            tabImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        /**
         * The same tint is applied to icon and text, while the background switches between the
         * highlighted and shadowed button colours.
         */
        public void setSelected(boolean selected) {

            int color = context.getResources().getColor(selected ? R.color.blue_button_new_highlighted : R.color.blue_button_new_shadowed);
            int tint = selected ? context.getResources().getColor(R.color.material_ui_controls) : context.getResources().getColor(R.color.white);

            tabImage.setColorFilter(tint);
            tabText.setTextColor(tint);
            tabLayout.setBackgroundColor(color);
        }
    }

    /**
     * Uses tabId.name() as the tag and keeps tabCount and tabViews in step with the host, which
     * switchTab and updateTabSelection rely on.
     */
    private void addTab(TabId tabId, int name, int tabIcon, Intent intent) {
        TabHost     tabHost = getTabHost();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabId.name());
        TabView     tabView = new TabView(this, getTabHost(), R.layout.item_job_view_tab, name, tabIcon);

        tabSpec.setIndicator(tabView.getView());
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
        tabCount++;
        tabViews.put(tabId, tabView);
    }

    private void addClassTab(TabId tabId, int name, int tabIcon, Class<?> cls) {
        addTab(tabId, name, tabIcon, new Intent(this, cls));
    }

    /**
     * Indexed by the unseen chat count, capped at the last entry; 3 unseen gives index 3, 15
     * unseen gives min(10, 15) = 10, the nine-plus icon. Index 0 is the plain chat icon.
     */
    private int[] tabIcons = new int[]
    {
        R.drawable.ic_tab_chat,
        R.drawable.ic_tab_chat_unselected_1,
        R.drawable.ic_tab_chat_unselected_2,
        R.drawable.ic_tab_chat_unselected_3,
        R.drawable.ic_tab_chat_unselected_4,
        R.drawable.ic_tab_chat_unselected_5,
        R.drawable.ic_tab_chat_unselected_6,
        R.drawable.ic_tab_chat_unselected_7,
        R.drawable.ic_tab_chat_unselected_8,
        R.drawable.ic_tab_chat_unselected_9,
        R.drawable.ic_tab_chat_unselected_9_plus
    };

    /**
     * Direction is +1 or -1. With 5 tabs, going back from tab 0 gives -1, then -1 + 5 = 4, and 4 %
     * 5 = 4; going forward from tab 4 gives 5 % 5 = 0.
     */
    private void switchTab(int direction) {
        TabHost     tabHost = getTabHost();
        int         tab = tabHost.getCurrentTab() + direction;

        // wrap around to the end when moving back past the first tab
        while (tab < 0) {
            tab += tabCount;
        }

        tabHost.setCurrentTab(tab % tabCount);
    }

    private void setupTabs(Bundle savedInstanceState) {
        TabHost     tabHost;

        // Reset together with clearAllTabs so the count restarts from zero when the tabs are
        // rebuilt.
        tabCount = 0;
        tabHost = getTabHost();
        tabHost.clearAllTabs();

        addClassTab(TabId.CURRENT_JOB,
                    R.string.current_job_tab,
                    R.drawable.ic_tab_wheel,
                    DriverApp.resolveAlias(CurrentJobActivity.class));

        // A line bus gets only the current job and timetable tabs, so later badge updates find no
        // offers or chat view for it.
        if ((driverApp.getJobController().getVehicleFlags() & VehicleInfo.linebusFlag) != 0) {
            addClassTab(TabId.BUS_TIMETABLE,
                        R.string.timetable,
                        R.drawable.ic_tab_queue,
                        DriverApp.resolveAlias(BusTimetableActivity.class));
        }
        else {

            // The quanetro tab is shown only when enabled and either some tariff is configured or
            // a ride is active.
            if (driverApp.getJobController().isQuanetroEnabled() && (TariffUtils
                                          .hasQuanetroConfigurationAnyTariffs(driverApp.getJobController().getQuanetroConfiguration()) || driverApp
                                          .getRideController()
                                          .isActive())) {
                if (driverApp.getSessionManager().getSettings().extendedQuanetro) {
                    addClassTab(TabId.QUANETRO,
                                R.string.taxameter,
                                R.drawable.ic_tab_quanetro,
                                DriverApp.resolveAlias(ExtendedQuanetroActivity.class));
                } else {
                    addClassTab(TabId.QUANETRO,
                                R.string.taxameter,
                                R.drawable.ic_tab_quanetro,
                                DriverApp.resolveAlias(QuanetroActivity.class));
                }
            }

            // The queue tab is started with its class directly rather than through resolveAlias,
            // and receives the saved bundle as extras so it can restore what onSaveInstanceState
            // wrote into it.
            Intent                  intent = new Intent(this, JobQueueActivity.class);

            if (savedInstanceState != null) {
                intent.putExtras(savedInstanceState);
            }

            addTab(TabId.QUEUE, R.string.queue, R.drawable.ic_tab_queue, intent);

            // The initial offers icon reflects whether an offer is pending at the time the tabs
            // are built.
            addClassTab(TabId.BROADCAST,
                        R.string.offers,
                        driverApp.getJobOfferManager().hasPendingOffer() ? R.drawable.ic_tab_broadcast : R.drawable.ic_tab_broadcast_empty,
                        DriverApp.resolveAlias(BroadcastedJobsActivity.class));

            addClassTab(TabId.MAP, R.string.map, R.drawable.ic_tab_map, DriverApp.resolveAlias(GoogleMap.class));
            addClassTab(TabId.DISPATCH,
                        R.string.dispatch,
                        R.drawable.ic_tab_dispatch,
                        DriverApp.resolveAlias(DispatchActivity.class));
            addClassTab(TabId.CHAT, R.string.chat, R.drawable.ic_tab_chat, DriverApp.resolveAlias(ChatActivity.class));
        }

        // Opens on the first tab added, which is always the current job tab.
        tabHost.setCurrentTab(0);
    }

    /**
     * Clears every highlight, then highlights the tab whose tag, turned back into a TabId, is
     * current; every tag comes from a TabId name, so valueOf finds it.
     */
    private void updateTabSelection() {
        for (TabView v : tabViews.values()) {
            v.setSelected(false);
        }

        tabViews.get(TabId.valueOf(getTabHost().getCurrentTabTag())).setSelected(true);
    }

    private void triggerAlarm() {
        AlarmController dispatchTasks = driverApp.getAlarmController();

        if (dispatchTasks != null) {
            dispatchTasks.refreshAlarm();
        }
    }

    /**
     * Posted through runOnUiThread so callers on any thread can switch the tab.
     */
    @Override
    public void onTabSelected(final TabId tabId) {
        runOnUiThread(new Runnable()    {
            public void run() {
                getTabHost().setCurrentTabByTag(tabId.name());
            }
        });
    }

    /**
     * The first mapped action found consumes the event on both press and release, but acts only on
     * the initial press with no repeat, so holding the key does not repeat it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Iterable<KeyAction>      keyActions = ((DriverApp) getApplication())
                .getSessionManager()
                .getKeyMapper()
                .getActions(event.getKeyCode(),
                                                                                            event);

        for (KeyAction kaction : keyActions) {
            switch (kaction) {
                case ALARM:
                {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
                        triggerAlarm();
                    }
                    return true;
                }
                case TAB_FORWARD:
                {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
                        switchTab(1);
                    }
                    return true;
                }
                case TAB_BACK: {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
                        switchTab(-1);
                    }
                    return true;
                }
            }
        }

        // releasing any unmapped key other than the volume keys acts as back
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP) &&
            (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN))
        {
            onBackPressed();
            return true;
        }

        // Left for default handling: key presses without a mapped action and releases of the
        // volume keys.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View createTabContent(String tag) {
        return null;
    }

    public String getCurrentTabTag() {
        return getTabHost().getCurrentTabTag();
    }

    /**
     * The chat icon is refreshed first so that switching to the chat tab marks its messages seen,
     * then the new tab is highlighted.
     */
    @Override
    public void onTabChanged(String tabTag) {
        updateChatIcon();
        updateTabSelection();
    }

    /**
     * Runs only while a job tab is registered. If the chat tab is showing with unseen messages,
     * they are marked seen and the plain icon is used.
     */
    public void updateChatIcon() {
        if (driverApp.getCurrentTabTag() != null) {
            int         chatMessages = driverApp.getInboxManager().getUnseenCount();
            // Also run when the count is zero, so the icon falls back to index 0 once nothing is
            // unseen.
            int         id = Math.min(tabIcons.length - 1, chatMessages);

            if ((chatMessages > 0) &&
                (getCurrentTabTag() != null) &&
                (JobViewTabActivity.TabId.valueOf(getCurrentTabTag()).equals(JobViewTabActivity.TabId.CHAT)))
            {
                driverApp.getInboxManager().markAllSeen();
                id = 0;
            }

            // Sent on every call, even when the chosen drawable has not changed.
            driverApp.notifyJobTabs(JobViewTabActivity.TabId.CHAT, tabIcons[id]);
        }
    }

    /**
     * Guarded by the same registered-tab check as updateChatIcon; picks the full or empty offers
     * drawable from the pending offer state.
     */
    public void updateBroadcastIcon() {
        if (driverApp.getCurrentTabTag() != null) {
            if (driverApp.getJobOfferManager().hasPendingOffer()) {
                driverApp.notifyJobTabs(JobViewTabActivity.TabId.BROADCAST, R.drawable.ic_tab_broadcast);
            }
            else {
                driverApp.notifyJobTabs(JobViewTabActivity.TabId.BROADCAST, R.drawable.ic_tab_broadcast_empty);
            }
        }
    }

    public void setTabBadge(TabId tabId, int iconId) {
        // A line bus has no offers or chat tab to badge.
        TabView tabView = tabViews.get(tabId);
        if (tabView != null) {
            tabView.setIcon(iconId);
        }
    }

    @Override
    public void onOfferUpdated(int stateId, int offerId) {
        updateBroadcastIcon();
    }

    /**
     * The queue tab gets the first chance to handle back: if switchToZones returns true, the
     * activity stays open; otherwise it finishes.
     */
    @Override
    public void onBackPressed() {
        Activity currentActivity = getLocalActivityManager().getCurrentActivity();
        if (currentActivity instanceof JobQueueActivity) {
            if (((JobQueueActivity) currentActivity).switchToZones()) {
                return;
            }

        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestFeature before any content is added, and setupTabs below creates
        // the tab host content, so this must come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        driverApp = ((DriverApp) getApplicationContext());
        // The tabs are built before the change listener is set, so building them fires no
        // onTabChanged here; the selection is shown by the updateTabSelection call at the end.
        setupTabs(savedInstanceState);
        getTabHost().setOnTabChangedListener(this);
        driverApp.registerJobTab(this);

        // Each listener added here is removed in onDestroy; adding one here without removing it
        // there would keep this activity referenced after it is destroyed.
        driverApp.getJobOfferManager().addListener(this);
        driverApp.getSessionManager().addListener(this);
        driverApp.getJobController().addListener(this);

        driverApp.getInboxManager().addListener(this);

        // The offers icon set in setupTabs is refreshed here after registration.
        updateBroadcastIcon();
        updateTabSelection();
    }

    @Override
    public void onDestroy() {
        // Undoes every registration made in onCreate before the superclass tears the activity
        // down.
        driverApp.unregisterJobTab(this);
        driverApp.getJobOfferManager().removeListener(this);
        driverApp.getSessionManager().removeListener(this);
        driverApp.getJobController().removeListener(this);
        driverApp.getInboxManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this class as the main activity each time it comes to the front, then refreshes
        // the offers icon.
        driverApp.setMainActivityClass(getClass());
        updateBroadcastIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The queue activity writes its state into this same bundle, which setupTabs passes back
        // to it as intent extras when the activity is recreated. getActivity returns null when no
        // queue tab exists, as on a line bus.
        JobQueueActivity activity = (JobQueueActivity) getLocalActivityManager().getActivity(TabId.QUEUE.name());
        if (activity != null) {
            activity.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onEvent(int stateId, Object src) {
        // For session events 2, 3 and 11 the activity finishes if the session is no longer logged
        // in; other events are ignored.
        switch (stateId) {
            case 2:
            case 3:
            case 11: {
                if (!driverApp.getSessionManager().isLoggedIn()) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onStateChanged(int stateId, Object src) {
        // The activity finishes only when state 3 arrives while the job controller reports mode 2.
        if (stateId == 3) {
            if (driverApp.getJobController().getMode() == 2) {

                finish();
            }
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event, Object src) {
        // Only a change in the unseen message count matters here, and it refreshes the chat icon;
        // all other message events are ignored.
        switch (event) {
            case UPDATED_UNSEEN_AMOUNT: {
                updateChatIcon();
            }
            break;
            default:
                break;
        }
    }

}
