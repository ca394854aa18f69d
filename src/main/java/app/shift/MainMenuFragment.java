/*
 * Builds the driver app's main menu as a three-column grid: a header, a session card, a warnings
 * banner and buttons. Each row is a MenuItem2 in one ordered list that both the adapter and the
 * span lookup walk. Each item decides whether it is active, and setActive has
 * MenuAdapter.refreshVisibility hide or show rows; adapter positions count visible items only. In
 * onCreate the adapter must exist before items are built. Items register as listeners in onAttach
 * and unregister in onDestroy. Warnings arrive through a broadcast receiver that is registered
 * only between onResume and onPause.
 */
package app.shift;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.common.data.cobanking.DispatchAccountStatus;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.menu.MenuButton;
import com.cyridor.common.data.config.menu.WebButton;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.JobQueueActivity;
import com.cyridor.dispatch.activity.JobViewTabActivity;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.driver.app.fragment.FinancesFragment;
import com.cyridor.driver.app.fragment.PermitsFragment;
import com.cyridor.driver.app.geo.LocationLossReceiver;
import com.cyridor.driver.app.quanetro.activity.components.CircularImageView;
import com.cyridor.driver.settings.ServerSettings;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

import dispatch.ServerRegistry;
import app.throttle.TimeFormats;
import app.images.ImageFetcher;
import app.observe.Listener;
import app.menu.MainMenuItemHolder;
import app.receipts.TransactionsFragment;
import app.dialog.CancellableChoiceDialog;
import app.dialog.ClickableChoiceDialog;
import app.dispatch3.User;
import app.dispatch3.VehicleInfo;
import app.jobs.AccountManager;
import app.jobs.PermitManager;
import app.jobs.JobController.StateListener;
import app.jobs.SessionManager.SessionConfig;
import app.jobs.SessionManager.SessionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.EasyPermissions;

public class MainMenuFragment extends Fragment
{
    static final Logger log=LoggerFactory.getLogger(MainMenuFragment.class);

    DriverApp driverApp;
    /**
     * Every menu row in display order, hidden ones included; MenuAdapter holds this same list, so
     * adding to it changes what the adapter sees.
     */
    private ArrayList<MenuItem2> items=new ArrayList<>();
    private MenuAdapter adapter;

    private ImageFetcher imageLoader;

    public TextView deviceIdText;
    public TextView versionText;
    public TextView debugServerText;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * SessionItem posts its adapter updates through it.
     */
    private Handler handler=new Handler();

    /**
     * Asks for USE_SIP only while the session manager reports SIP as active. The result comes back
     * to onRequestPermissionsResult under permissionRequestCode, which then calls the SIP client's
     * onPasswordStored.
     */
    public void requestSipPermissionIfNeeded()
    {
        if ( !driverApp.getSessionManager().isSipActive() )
        {
            return;
        }

        /* If no permission, triggers SIP permission request popup */
        if ( !EasyPermissions.hasPermissions(this.getContext(), this.sipPermissions) )
        {
            EasyPermissions.requestPermissions(this,
                    driverApp.getString(R.string._sip_permissions_rationale),
                    this.permissionRequestCode, this.sipPermissions);
        }
    }

    /**
     * Permits button, active unless the permit manager's status is UNAVAILABLE. It listens for
     * UPDATED_STATE events to recheck that and redraw its attention badge.
     */
    public class PermitsItem extends ButtonItem implements Listener<PermitManager.PermitEvent>
    {
        public PermitsItem()
        {
            super(R.drawable.permits, R.string.Permits, new MenuAction() {
                @Override
                public void perform() {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            PermitsFragment.newInstance(), "PermitsFragment");
                }
            });
            refreshPermissions();
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder)
        {
            super.bindViewHolder(holder);

            if ( holder instanceof ButtonViewHolder )
            {
                ButtonViewHolder buttonViewHolder=(ButtonViewHolder) holder;
                boolean pending=driverApp.getPermitManager().hasPendingPermit();
                boolean active=driverApp.getPermitManager().hasActivePermit();

                // The badge shows when a permit is pending or active, and pending decides the
                // colour: pending, with or without active, is red; active alone is yellow.
                buttonViewHolder.binding.attentionIcon.setVisibility(pending||active ? View.VISIBLE : View.GONE);
                buttonViewHolder.binding.attentionIcon.setTextColor(getResources().getColor(pending ? R.color.red : R.color.yellow));
            }
        }

        @Override
        public void onAttach()
        {
            driverApp.getPermitManager().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getPermitManager().removeListener(this);
        }

        @Override
        public void onEvent(PermitManager.PermitEvent event, Object sender)
        {
            switch(event)
            {
                case UPDATED_STATE:
                    refreshPermissions();
                    break;
                default:
                    break;
            }
        }

        /**
         * Also called from the constructor, before onAttach, so the first check happens without an
         * event. At that point notifyItemUpdated finds nothing, because the item is not yet in the
         * list.
         */
        public void refreshPermissions()
        {
            setActive(driverApp.getPermitManager().getState().getStatus()!=PermitManager.PermitStatus.UNAVAILABLE);
            adapter.notifyItemUpdated(this);
        }
    }

    /**
     * Finances button, active only while the wallet manager has an account status; any wallet
     * update event rechecks that.
     */
    public class FinancesItem extends ButtonItem implements Listener<AccountManager.UpdateType>
    {
        public FinancesItem()
        {
            super(R.drawable.finance, R.string.Finances, new MenuAction() {
                @Override
                public void perform() {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            FinancesFragment.newInstance(), "FinancesFragment");
                }
            });
            refreshFinances();
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder)
        {
            super.bindViewHolder(holder);

            if ( holder instanceof ButtonViewHolder)
            {
                ButtonViewHolder buttonViewHolder=(ButtonViewHolder) holder;
                // Rebinds the icon text, title and click action, then resets the attention badge
                // to hidden. A recycled holder therefore never keeps another row's badge.
                buttonViewHolder.binding.iconMaterial.setText(title);
                buttonViewHolder.binding.title.setText(this.titleRes);

                buttonViewHolder.binding.attentionIcon.setText(R.string.fm_blocked);
                buttonViewHolder.binding.attentionIcon.setVisibility(View.GONE);

                buttonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        action.perform();
                    }
                });

                // With no status the badge stays hidden. low_funds and overdraw share a warning
                // glyph in #ffff44, blocked uses the blocked glyph in #ff4444, and any other
                // status leaves the badge hidden.
                DispatchAccountStatus status=driverApp.getWalletManager().getAccountStatus();

                if ( status!=null )
                {
                    switch(status.status)
                    {
                        case low_funds:
                            buttonViewHolder.binding.attentionIcon.setText(R.string.fm_warning);
                            buttonViewHolder.binding.attentionIcon.setTextColor(Color.parseColor("#ffff44"));
                            buttonViewHolder.binding.attentionIcon.setVisibility(View.VISIBLE);
                            break;

                        case overdraw:
                            buttonViewHolder.binding.attentionIcon.setText(R.string.fm_warning);
                            buttonViewHolder.binding.attentionIcon.setTextColor(Color.parseColor("#ffff44"));
                            buttonViewHolder.binding.attentionIcon.setVisibility(View.VISIBLE);
                            break;

                        case blocked:
                            buttonViewHolder.binding.attentionIcon.setText(R.string.fm_blocked);
                            buttonViewHolder.binding.attentionIcon.setTextColor(Color.parseColor("#ff4444"));
                            buttonViewHolder.binding.attentionIcon.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }

        @Override
        public void onAttach()
        {
            driverApp.getWalletManager().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getWalletManager().removeListener(this);
        }

        @Override
        public void onEvent(AccountManager.UpdateType event, Object sender)
        {
            refreshFinances();
        }

        public void refreshFinances()
        {
            setActive(driverApp.getWalletManager().getAccountStatus()!=null);
            adapter.notifyItemUpdated(this);
        }
    }

    /**
     * Transactions button, always active once built; onCreate adds it only when the session config
     * lacks flag 32768.
     */
    public class TransactionsItem extends ButtonItem
    {
        public TransactionsItem()
        {
            super(R.drawable.finance, R.string.Transactions, new MenuAction() {
                @Override
                public void perform() {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            TransactionsFragment.newInstance(), "QuebecSRSTransactionsFragment");
                }
            });
            refreshTransactions();
        }

        public void refreshTransactions()
        {
            setActive(true);
            adapter.notifyItemUpdated(this);
        }
    }

    public class StatisticsItem extends ButtonItem
    {
        public StatisticsItem()
        {
            super(R.drawable.dashboard, R.string.Statistics, new MenuAction() {
                @Override
                public void perform() {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            DashboardFragment.newInstance(), "DriverDashboardFragment");
                }
            });
            refreshStatistics();
        }

        /**
         * Active when the session config's showDriverDashboard is true. It is checked only at
         * construction, because this item registers no listener.
         */
        public void refreshStatistics()
        {
            setActive(driverApp.getSessionManager().getSessionConfig().showDriverDashboard);
            adapter.notifyItemUpdated(this);
        }
    }

    /**
     * Inspection-list button, active while the session manager has inspections; any job controller
     * state change rechecks that.
     */
    public class InspectionListItem extends ButtonItem implements StateListener
    {
        public InspectionListItem()
        {
            super(R.drawable.webpage, R.string.Inspection_list, new MenuAction() {
                @Override
                public void perform() {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            InspectionSummaryFragment.newInstance(), "InspectionListResultFragment");
                }
            });
            refreshInspection();
        }

        @Override
        public void onAttach()
        {
            driverApp.getJobController().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getJobController().removeListener(this);
        }

        public void refreshInspection()
        {
            setActive(driverApp.getSessionManager().getInspections()!=null);
            adapter.notifyItemUpdated(this);
        }

        @Override
        public void onStateChanged(int reason, Object bundle)
        {
            refreshInspection();
        }
    }

    /**
     * A single grid cell that switches between the start-shift and end-shift button by driver
     * status. It swaps icon, title and action in place rather than replacing the item.
     */
    public class ShiftToggleItem extends ButtonItem implements StateListener
    {
        /**
         * Starts at 2. If the driver status at construction is also 2, the first updateShiftState
         * changes nothing and the start-shift values stay.
         */
        private int lastShiftState=2;

        /**
         * Field initializers run after the ButtonItem constructor, so these capture the
         * start-shift icon, title and BackgroundLocationAction passed to super.
         */
        private int startIcon=icon;
        private int startTitleRes=titleRes;
        private MenuAction startAction=action;

        private int endIcon=R.drawable.endshift;
        private int endTitleRes=R.string.End_shift;
        /**
         * When session flag 131072 is set and a job is active, ending the shift is refused with an
         * explanatory dialog. Otherwise a confirmation dialog resets the job controller on
         * confirm.
         */
        private MenuAction endAction=new MenuAction() {
            @Override
            public void perform() {
                if ( driverApp.getSessionManager().getSessionConfig().hasFlag(131072)
                        && driverApp.getJobController().getActiveJob()!=null ) {
                    new CancellableChoiceDialog(getActivity(),
                            R.string._cannot_end_shift_while_job_active,
                            R.string._active_job_preventing_shift_end).show();
                    return;
                }
                new ClickableChoiceDialog(getActivity(), R.string.End_Shift, R.string.Are_you_sure_q,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                driverApp.getJobController().reset();
                            }
                        }).show();
            }
        };

        public void updateShiftState()
        {
            // Only a change in driver status swaps the button and redraws it; repeated events with
            // the same status are ignored.
            if ( lastShiftState!=driverApp.getJobController().getDriverStatus() )
            {
                // Status 1: a shift is running, so the button ends it
                if ( driverApp.getJobController().getDriverStatus()==1 )
                {
                    this.icon=endIcon;
                    this.titleRes=endTitleRes;
                    this.action=endAction;
                }
                else
                {
                    this.icon=startIcon;
                    this.titleRes=startTitleRes;
                    this.action=startAction;
                }
                lastShiftState=driverApp.getJobController().getDriverStatus();
                adapter.notifyItemUpdated(this);
            }
        }

        public ShiftToggleItem()
        {
            super(R.drawable.startshift, R.string.Start_shift, new BackgroundLocationAction(MainMenuFragment.this));
            // Must run after super and the field initializers, since it reads the start and end
            // fields set up above.
            updateShiftState();
        }

        @Override
        public void onAttach()
        {
            driverApp.getJobController().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getJobController().removeListener(this);
        }

        @Override
        public void onStateChanged(int reason, Object bundle)
        {
            updateShiftState();
        }
    }

    /**
     * Job-view button that opens the activity class DriverApp.resolveAlias returns for
     * JobViewTabActivity.
     */
    public class JobViewItem extends ButtonItem implements StateListener
    {
        /**
         * Starts at a value no driver status takes, so the first update always applies. setActive
         * runs only when the driver status differs from the last one applied. The item is active
         * while a shift runs (status 1), or whenever flag 512 is off.
         */
        private int lastState=Integer.MIN_VALUE;

        public JobViewItem()
        {
            super(R.drawable.jobview, R.string.Job_view, new MenuAction() {
                @Override
                public void perform() {
                    Intent intent=new Intent(getActivity(), DriverApp.resolveAlias(JobViewTabActivity.class));
                    startActivity(intent);
                }
            });
            updateEnabled();
        }

        @Override
        public void onAttach()
        {
            driverApp.getJobController().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getJobController().removeListener(this);
        }

        /**
         * Flag 512 is read only when the driver status changes. A flag change on its own therefore
         * leaves the item as it is until the next status change.
         */
        public void updateEnabled()
        {
            if ( lastState!=driverApp.getJobController().getDriverStatus() )
            {
                setActive(driverApp.getJobController().getDriverStatus()==1  || !driverApp.getSessionManager().getSessionConfig().hasFlag(512));
                lastState=driverApp.getJobController().getDriverStatus();
                adapter.notifyItemUpdated(this);
            }
        }

        @Override
        public void onStateChanged(int reason, Object bundle)
        {
            updateEnabled();
        }
    }

    /**
     * Zones button that opens JobQueueActivity.createIntent with 15. It follows the same
     * driver-status and flag 512 rule as JobViewItem, with its own lastState.
     */
    public class ZonesItem extends ButtonItem implements StateListener
    {
        private int lastState=Integer.MIN_VALUE;

        public ZonesItem()
        {
            super(R.drawable.zones, R.string.Zones, new MenuAction() {
                @Override
                public void perform() {
                    startActivity(JobQueueActivity.createIntent(getActivity(), 15));
                }
            });
            updateEnabled();
        }

        @Override
        public void onAttach()
        {
            driverApp.getJobController().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getJobController().removeListener(this);
        }

        public void updateEnabled()
        {
            if ( lastState!=driverApp.getJobController().getDriverStatus() )
            {
                setActive(driverApp.getJobController().getDriverStatus()==1  || !driverApp.getSessionManager().getSessionConfig().hasFlag(512));
                lastState=driverApp.getJobController().getDriverStatus();
                adapter.notifyItemUpdated(this);
            }
        }

        @Override
        public void onStateChanged(int reason, Object bundle)
        {
            updateEnabled();
        }
    }

    /**
     * Full-width banner showing the first entry of a sorted, duplicate-free list of warning
     * reasons; it hides itself when the list is empty.
     */
    public final class WarningsItem extends MenuItem2
    {
        /**
         * The last holder bound to this item, kept so later warning changes can redraw the message
         * without waiting for a new bind.
         */
        private WarningViewHolder warningHolder;
        /**
         * Kept in enum ordinal order so binarySearch works. get(0) is therefore the lowest-ordinal
         * warning, e.g. WARNING_LOST_GPS before WARNING_APP_KILLED.
         */
        private final List<WarningReason> warnings=new ArrayList<>();

        private void refreshWarnings()
        {
            boolean empty=warnings.isEmpty();

            // setActive triggers adapter.refreshVisibility only on a change, so the row appears
            // with the first warning and disappears with the last.
            setActive(!empty);

            // Binding is skipped while the row is hidden or before any holder exists;
            // bindViewHolder calls this again once a holder is bound.
            if ( !empty && isVisible() && warningHolder!=null )
            {
                warningHolder.bindWarning(warnings.get(0));
            }
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder)
        {
            if ( holder instanceof WarningViewHolder )
            {
                // Holders are recycled, so the owner is set again on every bind before the warning
                // is drawn.
                warningHolder=(WarningViewHolder) holder;
                warningHolder.setOwner(this);
                refreshWarnings();
            }
        }

        @Override
        public void onAttach()
        {
        }

        @Override
        public void onDetach()
        {
        }

        public void addWarning( WarningReason warning )
        {
            // For an absent item, binarySearch returns -(insertion point)-1. E.g. adding
            // WARNING_APP_KILLED (ordinal 2) to [WARNING_BGLOC_PERMISSION] gives -2, so it is
            // inserted at index 1. A reason already present is ignored.
            int index=Collections.binarySearch(warnings, warning);

            if ( index<0 )
            {
                warnings.add(-index-1, warning);
                refreshWarnings();
            }
        }

        public void removeWarning( WarningReason warning )
        {
            // Absent reasons are ignored. A real removal is passed to driverApp.raiseTimedWarning
            // with true before the banner refreshes.
            int index=Collections.binarySearch(warnings, warning);

            if ( index>=0 )
            {
                warnings.remove(index);
                driverApp.raiseTimedWarning(warning, true);
                refreshWarnings();
            }
        }

        /**
         * Replaces the whole list. Each addWarning keeps the order and drops duplicates. The final
         * refresh covers an empty src, where no addWarning runs and clear alone would not hide the
         * banner.
         */
        public void setWarnings( Iterable<WarningReason> src )
        {
            warnings.clear();

            for( WarningReason warning : src )
            {
                addWarning(warning);
            }

            refreshWarnings();
        }

        /**
         * Private, so only this fragment creates it; view type 3 spans all three grid columns.
         */
        private WarningsItem()
        {
            super(3, 3);
        }
    }

    /**
     * Full-width view type 0 row with nothing to bind and no listeners.
     */
    public class HeaderItem extends MenuItem2
    {
        public HeaderItem()
        {
            super(0, 3);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder)
        {
        }

        @Override
        public void onAttach()
        {

        }

        @Override
        public void onDetach()
        {

        }
    }

    /**
     * Full-width session card that redraws on every session event and every job controller state
     * change.
     */
    public class SessionItem extends MenuItem2 implements SessionListener, StateListener
    {
        public SessionItem()
        {
            super(1, 3);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder)
        {
            if ( holder instanceof SessionViewHolder )
            {
                final SessionViewHolder viewHolder=(SessionViewHolder) holder;

                // Session status 1 fills in driver details; any other status leaves the card in
                // the reset state below.
                int sessionState=driverApp.getSessionManager().getSessionStatus();
                boolean isActive=sessionState==1;
                boolean shiftActive=driverApp.getJobController().getDriverStatus()==1;
                final Activity activity=getActivity();

                // Every field is reset first because holders are recycled: the icon shows, the
                // avatar hides, and the text views stay invisible until filled.
                viewHolder.driverImage.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                viewHolder.carView.setText("");
                viewHolder.carView.setVisibility(View.INVISIBLE);
                viewHolder.shiftEndView.setVisibility(View.INVISIBLE);

                if ( isActive )
                {
                    User driver=driverApp.getSessionManager().getDriverInfo();
                    if ( driver!=null )
                    {
                        String url=driver.avatar;

                        if ( url!=null && url.length()>0 )
                        {
                            DisplayImageOptions options=new DisplayImageOptions.Builder()
                                    .delayBeforeLoading(0)
                                    .cacheInMemory(true)
                                    .build();

                            String full_url="https://res3.assets.example/Resources/v1/avatar/"+driver.avatar;

                            // The avatar starts fully transparent and hidden behind the icon. Only
                            // a completed load reveals it, so a failed or cancelled load leaves
                            // the icon in place.
                            ViewCompat.setAlpha(viewHolder.driverImage, 0);

                            ImageLoader.getInstance().displayImage(full_url, viewHolder.driverImage, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The callback can arrive after the activity began finishing,
                                    // so the view change is skipped then, both here and in the
                                    // delayed runnable. Otherwise, after 100 ms the icon hides and
                                    // the avatar fades to full opacity over 500 ms.
                                    if ( !activity.isFinishing() && viewHolder.driverImage!=null )
                                    {
                                        viewHolder.driverImage.postDelayed(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                if ( !activity.isFinishing() && viewHolder.driverImage!=null ) {
                                                    viewHolder.icon.setVisibility(View.GONE);
                                                    viewHolder.driverImage.setVisibility(View.VISIBLE);
                                                    ViewCompat.animate(viewHolder.driverImage).alpha(1).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                                                }
                                            }
                                        }, 100);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }

                        viewHolder.nameView.setText(driver.firstName+" "+driver.lastName);
                        viewHolder.nameView.setVisibility(View.VISIBLE);
                    }

                    if ( shiftActive )
                    {
                        // plateNo comes from getPendingJobCount. When it is nonzero it is the key
                        // for getVehicleInfo, and a vehicle with number 12 and callsign "A7" shows
                        // as "#12, A7".
                        int plateNo=driverApp.getJobController().getPendingJobCount();

                        if ( plateNo!=0 )
                        {
                            VehicleInfo info=driverApp.getSessionManager().getVehicleInfo(plateNo);

                            if ( info!=null )
                            {
                                int vehicleNo=info.number;
                                String callsign=info.callsign;

                                viewHolder.carView.setText("#"+Integer.toString(vehicleNo)+", "+callsign);
                                viewHolder.carView.setVisibility(View.VISIBLE);
                            }
                        }

                        SessionConfig config=driverApp.getSessionManager().getSessionConfig();

                        // A non-empty fare name is appended after the vehicle text, e.g. "#12, A7,
                        // Night", or shown alone when no vehicle text was set.
                        if ( config!=null && config.fareConfig!=null && config.fareConfig.name.length()>0)
                        {
                            if ( viewHolder.carView.getText().length()>0 )
                            {
                                viewHolder.carView.append(", "+config.fareConfig.name);
                            }
                            else
                            {
                                viewHolder.carView.setText(config.fareConfig.name);
                            }
                        }

                        // A zero finish time shows nothing; any other value is formatted by
                        // TimeFormats.formatTimestamp.
                        long finishTime=driverApp.getJobController().getLastFinishTime();

                        if ( finishTime!=0 )
                        {
                            viewHolder.shiftEndView.setText(TimeFormats.formatTimestamp(finishTime));
                            viewHolder.shiftEndView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void onAttach()
        {
            driverApp.getJobController().addListener(this);
            driverApp.getSessionManager().addListener(this);
        }

        @Override
        public void onDetach()
        {
            driverApp.getJobController().removeListener(this);
            driverApp.getSessionManager().removeListener(this);
        }

        /**
         * Job controller callbacks are posted through the fragment's handler, so the adapter
         * notification runs on that handler's thread. Session events in onEvent notify directly.
         */
        @Override
        public void onStateChanged(int reason, Object bundle)
        {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    adapter.notifyItemUpdated(SessionItem.this);
                }
            });
        }

        @Override
        public void onEvent(int reason, Object sender)
        {
            adapter.notifyItemUpdated(this);
        }
    }

    /**
     * Base of every menu row. viewType picks the layout in onCreateViewHolder, and spanSize is how
     * many of the grid's three columns the row fills. active is whether the item wants to be
     * shown; visible is whether the adapter currently shows it.
     */
    public abstract class MenuItem2
    {
        protected int viewType;
        protected int spanSize;
        /**
         * Items start visible and active; refreshVisibility is what brings visible in line with
         * active.
         */
        protected boolean visible=true;
        protected boolean active=true;

        public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

        public abstract void onAttach();

        public abstract void onDetach();

        public MenuItem2(int viewType, int spanSize)
        {
            this.viewType=viewType;
            this.spanSize=spanSize;
        }

        public int getSpanSize() {return spanSize;}

        public int getViewType()
        {
            return this.viewType;
        }

        public boolean isVisible()
        {
            return visible;
        }

        /**
         * Only a real change reaches adapter.refreshVisibility, which is the only caller of
         * setVisible. Setting the same value again does nothing.
         */
        public void setActive(boolean active)
        {
            if ( this.active!=active )
            {
                this.active=active;
                adapter.refreshVisibility();
            }
        }

        public void setVisible(boolean visible)
        {
            this.visible=visible;
        }

        public boolean isActive()
        {
            return this.active;
        }
    }

    /**
     * Standard one-column button (view type 2) with an icon, a label and a MenuAction run on
     * click.
     */
    public class ButtonItem extends MenuItem2
    {
        protected String title;
        protected Integer icon;
        protected String subtitle;
        protected int titleRes;
        protected MenuAction action;

        /**
         * A runtime String label goes into subtitle, title stays null and titleRes is
         * R.string.Unknown. bindViewHolder prefers subtitle, so the string is what shows;
         * configured web buttons use this constructor.
         */
        public ButtonItem(Integer drawable, String title, MenuAction action)
        {
            this(drawable, null, R.string.Unknown, action);
            this.subtitle=title;
        }

        public ButtonItem(Integer drawable, int titleRes, MenuAction action)
        {
            this(drawable, null, titleRes, action);
        }

        public ButtonItem(Integer drawable, String title, int titleRes, MenuAction action)
        {
            super(2, 1);
            this.icon=drawable;
            this.title=title;
            this.titleRes=titleRes;
            this.action=action;
        }

        @Override
        public void onAttach()
        {
        }

        @Override
        public void onDetach()
        {
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder)
        {
            if ( holder instanceof ButtonViewHolder)
            {
                ButtonViewHolder buttonViewHolder=(ButtonViewHolder) holder;

                // title, when set, goes to the material icon text view. The label comes from
                // subtitle if present, otherwise from titleRes.
                if ( icon!=null )
                {
                    buttonViewHolder.binding.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
                }

                if ( title!=null )
                {
                    buttonViewHolder.binding.iconMaterial.setText(title);
                }

                if ( subtitle!=null )
                {
                    buttonViewHolder.binding.title.setText(subtitle);
                }
                else
                {
                    buttonViewHolder.binding.title.setText(this.titleRes);
                }

                // The listener reads the action field when clicked, not when bound, so an action
                // swapped by ShiftToggleItem takes effect at once.
                buttonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.perform();
                    }
                });
            }
        }
    }

    public interface MenuAction
    {
        void perform();
    }

    /**
     * Gives each cell half the margin on its left and right, so two neighbouring cells are one
     * full margin apart. Each cell also gets a full margin above and none below.
     */
    public class MarginDecoration extends RecyclerView.ItemDecoration
    {
        private int margin;

        public MarginDecoration(Context context)
        {
            margin=context.getResources().getDimensionPixelSize(R.dimen.fragment_main_menu_item_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.set(margin/2, margin, margin/2, 0);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class SessionViewHolder extends RecyclerView.ViewHolder
    {
        public TextMaterial icon;
        public CircularImageView driverImage;
        public TextView nameView;
        public TextView carView;
        public TextView shiftEndView;

        public SessionViewHolder(View itemView)
        {
            super(itemView);
            this.icon=(TextMaterial) itemView.findViewById(R.id.fragment_main_menu_item_session_text_material_icon);
            this.driverImage=(CircularImageView) itemView.findViewById(R.id.fragment_main_menu_item_session_driver_image_view_driver);
            this.nameView=(TextView) itemView.findViewById(R.id.fragment_main_menu_item_session_text_view_name);
            this.carView=(TextView) itemView.findViewById(R.id.fragment_main_menu_item_session_text_view_car);
            this.shiftEndView=(TextView) itemView.findViewById(R.id.fragment_main_menu_item_session_text_view_shift_end);
        }
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        public MainMenuItemHolder binding;

        public ButtonViewHolder(View itemView)
        {
            super(itemView);
            binding=new MainMenuItemHolder(itemView);
        }
    }

    /**
     * Maps adapter positions onto the visible entries of the fragment's item list. Each lookup
     * walks the list from the start, so positions always follow the current visible flags.
     */
    public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<MenuItem2> items;

        public MenuAdapter(ArrayList<MenuItem2> items)
        {
            this.items=items;
        }

        /**
         * The position is the number of visible items before the match. With Header, Session, a
         * hidden Warnings and then ShiftToggle, ShiftToggle is position 2. Hidden or absent items
         * produce no notification.
         */
        public void notifyItemUpdated(MenuItem2 item)
        {
            int nextPosition=0;
            for( int i=0; i<items.size(); ++i )
            {
                if ( items.get(i).isVisible() )
                {
                    if ( items.get(i).equals(item) )
                    {
                        notifyItemChanged(nextPosition);
                        return;
                    }
                    ++nextPosition;
                }
            }
        }

        /**
         * Applies each item's active state to its visible flag in list order, reporting each
         * change at the position it has at that moment. count is the number of visible rows
         * already passed, so a removed row does not advance it and an inserted row does. Hiding
         * Warnings at position 2 makes the next visible item position 2.
         */
        public void refreshVisibility()
        {
            int count=0;
            MenuItem2 currentItem;

            for( int i=0; i<items.size(); ++i )
            {
                currentItem=items.get(i);

                if ( currentItem.isVisible() )
                {
                    if ( !currentItem.isActive() )
                    {
                        items.get(i).setVisible(false);
                        notifyItemRemoved(count);

                        continue;
                    }
                }
                else if ( currentItem.isActive() )
                {
                    items.get(i).setVisible(true);
                    notifyItemInserted(count);
                }
                else
                {
                    continue;
                }

                ++count;
            }
        }

        @Override
        public int getItemCount()
        {
            int count=0;

            for( MenuItem2 item : items )
            {
                if ( item.isVisible() )
                {
                    ++count;
                }
            }
            
            return count;
        }

        @Override
        public int getItemViewType(int position)
        {
            int count=0;

            for ( int i=0; i<items.size(); ++i )
            {
                if ( items.get(i).isVisible() )
                {
                    if ( count==position )
                    {
                        return items.get(i).getViewType();
                    }
                    ++count;
                }
            }

            // Only reached for a position at or beyond the visible count.
            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            int count=0;

            for ( int i=0; i<items.size(); ++i )
            {
                if ( items.get(i).isVisible() )
                {
                    if ( count==position )
                    {
                        items.get(i).bindViewHolder(holder);
                    }
                    ++count;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // View types: 0 header, 1 session, 2 button, 3 warning
            switch(viewType)
            {
                case 0: return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_menu_item_header, parent, false));
                case 1: return new SessionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_menu_item_session, parent, false));
                case 2: return new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_menu_item, parent, false));
                case 3: return new WarningViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_menu_item_warning, parent, false));
            }

            return null;
        }
    }

    /**
     * Immutable record of a warning reason with a timestamp and an active flag; refreshWarnings
     * replays these from driverApp.getPendingWarnings().
     */
    public static class WarningEntry
    {
        public WarningEntry(long timestamp, WarningReason reason, boolean active)
        {
            this.timestamp=timestamp;
            this.reason=reason;
            this.active=active;
        }

        private final WarningReason reason;
        private final long timestamp;
        private final boolean active;

        public WarningReason getReason()
        {
            return reason;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public boolean isActive() { return active; }
    }

    /**
     * Shows one warning with an optional dismiss button. WarningsItem.bindViewHolder sets the
     * owner and then bindWarning, so warning is set before any listener exists.
     */
    public class WarningViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView messageView;
        private final ImageView dismissView;
        private WarningsItem owner;
        private WarningReason warning;

        public WarningViewHolder(View itemView)
        {
            super(itemView);
            messageView=itemView.findViewById(R.id.fragment_main_menu_item_warning_text_view_message);
            dismissView=itemView.findViewById(R.id.fragment_main_menu_item_warning_dismiss);
        }

        private void setupListeners()
        {
            this.dismissView.setVisibility(warning.isDismissable() ? View.VISIBLE : View.GONE);
            // Dismissing first deactivates the banner, then removes the reason. If other warnings
            // remain, removeWarning's refresh reactivates the banner and binds the next one. E.g.
            // dismissing WARNING_LOST_GPS from [LOST_GPS, APP_KILLED] leaves APP_KILLED shown.
            this.dismissView.setOnClickListener(v -> {
                if ( owner!=null )
                {
                    owner.setActive(false);
                    owner.removeWarning(warning);

                    // The fragment-level refreshWarnings adds this reason whenever
                    // driverApp.isTrackingKilled() is true, so the app-side flag is cleared too.
                    if ( warning.equals(WarningReason.WARNING_APP_KILLED) )
                    {
                        driverApp.clearTrackingKilled();
                    }
                }
            });

            this.messageView.setText(warning.getMessage(requireContext()));

            this.messageView.setOnClickListener(v -> {
                // WARNING_BGLOC_PERMISSION is the only non-dismissable reason. Tapping it opens
                // the app's details settings with request code 2.
                if ( !warning.isDismissable() )
                {
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", requireContext().getPackageName(), null)), 2);
                }
                if ( warning.hasUrl() )
                {
                    Context context=requireContext();
                    try
                    {
                        Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(warning.getUrl()));
                        startActivity(i);
                    }
                    catch( Exception e )
                    {
                        ClipboardManager clipboard=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                        if ( clipboard!=null )
                        {
                            ClipData clip = ClipData.newUri(context.getContentResolver(), warning.getUrl(), Uri.parse(warning.getUrl()));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, getString(R.string.no_browser_check_clipboard), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(context, String.format(getString(R.string.no_browser_check_link), warning.getUrl()), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        public void setOwner(WarningsItem item)
        {
            this.owner=item;
        }

        public void bindWarning( WarningReason warning )
        {
            this.warning = warning;
            setupListeners();
        }
    }

    /**
     * Warning kinds; the ordinal is both the sort key for the banner list and the value carried in
     * the broadcast reason code. Reordering the constants therefore changes both display priority
     * and decoding.
     */
    public enum WarningReason
    {
        WARNING_BGLOC_PERMISSION(R.string.warning_reason_bgloc_permission, false),
        WARNING_LOST_GPS(R.string.warning_reason_lost_gps, true, "https://www.support.example/en/help/kb/433838"),
        WARNING_APP_KILLED(R.string.warning_reason_app_killed, true)
        ;
        /**
         * Equals 3 for the three constants above.
         */
        public static final int COUNT=values().length;

        private final int messageRes;
        private final boolean dismissable;
        private final String url;

        WarningReason( int messageRes, boolean dismissable )
        {
            this(messageRes, dismissable, null);
        }

        WarningReason( int messageRes, boolean dismissable, String url )
        {
            this.messageRes=messageRes;
            this.dismissable=dismissable;
            this.url=url;
        }

        /**
         * Bit 31 carries a flag and is masked off before indexing, so 0x80000001 decodes to
         * ordinal 1, WARNING_LOST_GPS. Out-of-range codes return null, including the -1 default
         * for a missing extra, which is 0x7FFFFFFF after masking.
         */
        public static WarningReason fromReasonCode( int reason )
        {
            WarningReason[] values=values();
            reason&=0x7FFFFFFF;

            if ( reason>=values.length )
            {
                return null;
            }
            else
            {
                return values[reason];
            }
        }

        /**
         * True exactly when bit 31 is set, that is for negative ints such as the output of
         * encodeFlag(true).
         */
        public static boolean isFlagged( int reason )
        {
            return (reason&(1<<31))!=0;
        }

        public boolean isDismissable()
        {
            return dismissable;
        }

        public String getUrl()
        {
            return url;
        }

        /**
         * Produces what fromReasonCode and isFlagged read back. WARNING_APP_KILLED with active
         * true encodes as 2|(1<<31), which decodes to WARNING_APP_KILLED with the flag set.
         */
        public int encodeFlag( boolean active )
        {
            if ( active )
            {
                return this.ordinal()| (1<<31);
            }
            else
            {
                return this.ordinal();
            }
        }

        public String getMessage(Context context)
        {
            return context.getString(messageRes);
        }

        public boolean hasUrl()
        {
            return this.url!=null;
        }
    }

    /**
     * Applies one broadcast reason to every WarningsItem in the list. With remove true the reason
     * is dropped; otherwise it is inserted in order.
     */
    private void dispatchWarning( WarningReason reason, boolean remove )
    {
        for( MenuItem2 item : items )
        {
            if ( item instanceof WarningsItem )
            {
                WarningsItem warningsItem=(WarningsItem) item;

                if ( remove )
                {
                    warningsItem.removeWarning(reason);
                }
                else
                {
                    warningsItem.addWarning(reason);
                }
            }
        }
    }

    /**
     * Rebuilds the sorted warning list from app state and pushes it to every WarningsItem,
     * replacing whatever broadcasts had added. Pending entries are replayed in order: an active
     * entry removes its reason, and an inactive one inserts it if absent. Example: with tracking
     * killed and entries (LOST_GPS inactive), (APP_KILLED active), the list goes [APP_KILLED],
     * then [LOST_GPS, APP_KILLED], then [LOST_GPS].
     */
    private void refreshWarnings()
    {
        List<WarningReason> warnings=new ArrayList<>();

        if ( driverApp.isTrackingKilled() )
        {
            warnings.add(WarningReason.WARNING_APP_KILLED);
        }

        for ( WarningEntry entry : driverApp.getPendingWarnings() )
        {
            int idx=Collections.binarySearch(warnings, entry.getReason());

            if ( entry.isActive() && idx>=0 )
            {
                warnings.remove(idx);
            }
            else if ( !entry.isActive() && idx<0 )
            {
                idx=-idx-1;
                warnings.add(idx, entry.getReason());
            }
        }

        for( MenuItem2 item : items )
        {
            if ( item instanceof WarningsItem )
            {
                WarningsItem warningsItem=(WarningsItem) item;

                warningsItem.setWarnings(warnings);
            }
        }
    }

    /**
     * Decodes the reason extra. A flagged code removes the warning and an unflagged one adds it,
     * matching how refreshWarnings treats active entries. Unknown or missing codes decode to null
     * and are dropped.
     */
    private final BroadcastReceiver warningReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ( intent.getAction().equals("com.cyridor.driver.WARNING") )
            {
                WarningReason reason=WarningReason.fromReasonCode(intent.getIntExtra("reason", -1));
                boolean active=WarningReason.isFlagged(intent.getIntExtra("reason", -1));

                if ( reason!=null )
                {
                    dispatchWarning(reason, active);
                }
            }
        }
    };

    public static MainMenuFragment newInstance()
    {
        return new MainMenuFragment();
    }

    /**
     * A configured web button gets its runtime label through the String constructor, which stores
     * it as subtitle, and opens through launchWebButton.
     */
    void addWebButton(WebButton webButton)
    {
        items.add(new ButtonItem(R.drawable.webpage, webButton.label, new MenuAction() {
            @Override
            public void perform()
            {
                launchWebButton(webButton);
            }
        }));
    }

    /**
     * The server URL shows only when server settings exist with debug on and the base URL is
     * non-empty. Warnings are rebuilt in every case, including when settings are null.
     */
    public void refreshDebugServer()
    {
        ServerSettings serverSettings=driverApp.getServerSettings();
        if ( serverSettings!=null )
        {
            String url=ServerRegistry.currentBaseUrl();
            boolean shouldShow=serverSettings.debug && url!=null && url.length()>0;
            debugServerText.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            if ( shouldShow )
                debugServerText.setText(url);
        }
        refreshWarnings();
    }

    /**
     * Only http and https URIs open in an external viewer, and a WebButton analytics event is
     * logged after launch. A URI without a scheme makes getScheme() return null, which
     * String.compareTo rejects with an exception. That case reaches the catch and shows the
     * generic error toast, not the invalid-URL one.
     */
    void launchWebButton(WebButton webButton)
    {
        try
        {
            Uri uri=Uri.parse(webButton.url);
            if ( ("http".compareTo(uri.getScheme())==0
                    || "https".compareTo(uri.getScheme())==0 ) )
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                startActivity(i);

                FirebaseAnalytics.getInstance(driverApp).logEvent("WebButton", null);
            }
            else
            {
                Toast.makeText(getActivity(), "Failed to launch: Invalid URL", Toast.LENGTH_LONG).show();
            }
        }
        catch( Throwable e )
        {
            Toast.makeText(getActivity(), "Failed to trigger: Unknown error", Toast.LENGTH_LONG).show();
            log.warn("Failed to trigger url", e);
        }
    }


    private static final IntentFilter warningFilter=new IntentFilter("com.cyridor.driver.WARNING");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before any item is built, because every item constructor reads managers from
        // it.
        driverApp=(DriverApp) getActivity().getApplication();

        // Created before any item, since item constructors already call setActive and
        // notifyItemUpdated on it. It shares the items list, so later additions reach it directly.
        adapter=new MenuAdapter(items);

        // Insertion order is display order: the full-width header, session card and warnings
        // banner come first, then buttons three to a row.
        items.add(new HeaderItem());
        items.add(new SessionItem());
        items.add(new WarningsItem());
        items.add(new ShiftToggleItem());
        items.add(new JobViewItem());
        items.add(new ZonesItem());
        items.add(new ButtonItem(R.drawable.history, R.string.Shift_History, new MenuAction() {
            @Override
            public void perform() {
                // Loading of shift data is started before the history fragment is shown.
                driverApp.getShiftTraceManager().loadShifts();
                ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                        ShiftHistoryFragment.newInstance(), "ShiftHistoryFragment");
            }
        }));
        items.add(new PermitsItem());
        items.add(new FinancesItem());

        // The Transactions button exists only when session flag 32768 is absent; this is decided
        // once per onCreate.
        if ( !driverApp.getSessionManager().getSessionConfig().hasFlag(32768) )
        {
            items.add(new TransactionsItem());
        }
        items.add(new StatisticsItem());
        items.add(new InspectionListItem());
        items.add(new ButtonItem(R.drawable.settings, R.string.Settings, new MenuAction() {
            @Override
            public void perform() {
                Intent intent=new Intent(getActivity(), DriverApp.resolveAlias(MainPreferenceActivity.class));
                // Started from the activity, not the fragment, so the result for request code 1234
                // is delivered to the activity.
                getActivity().startActivityForResult(intent, 1234);
            }
        }));
        if ( driverApp.getNewFeatures().hasFeatures() )
        {
            items.add(new ButtonItem(R.drawable.news, R.string.Whats_New, new MenuAction() {
                @Override
                public void perform() {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            NewFeaturesFragment.newInstance(), "NewFeaturesFragment");
                }
            }));
        }

        // Add web buttons
        DriverAppConfig.Menu menu=driverApp.getSessionManager().getAppConfig().menus.main_menu;
        if ( menu!=null )
        {
            List<MenuButton> buttons=menu.custom_buttons;
            if ( buttons!=null )
            {
                for( MenuButton menuButton : buttons )
                {
                    if ( menuButton instanceof WebButton )
                    {
                        WebButton webButton=(WebButton) menuButton;
                        if ( webButton.enabled )
                        {
                            addWebButton(webButton);
                        }
                    }
                }
            }
        }

        // Sign-out always comes last, after any web buttons. It uses the same flag 131072
        // active-job block as ending a shift, and logs out only after confirmation.
        items.add(new ButtonItem(R.drawable.signout, R.string.Sign_out, new MenuAction() {
            @Override
            public void perform() {
                if ( driverApp.getSessionManager().getSessionConfig().hasFlag(131072)
                        && driverApp.getJobController().getActiveJob()!=null )
                {
                    new CancellableChoiceDialog(getActivity(),
                            R.string._cannot_signout_while_job_active,
                            R.string._active_job_preventing_signout).show();
                }
                else
                {
                    new ClickableChoiceDialog(getActivity(), R.string.Sign_out, R.string.Are_you_sure_q,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    driverApp.getSessionManager().logout();
                                }
                            }).show();
                }
            }
        }));

        // Listeners are registered only after every item exists. onDestroy undoes each
        // registration, so onAttach and onDetach must stay paired.
        for ( MenuItem2 item : items )
        {
            item.onAttach();
        }

        // A final pass so each item's visibility matches its active state before the RecyclerView
        // first reads the adapter.
        adapter.refreshVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v=inflater.inflate(R.layout.fragment_main_menu, container, false);

        imageLoader=new ImageFetcher(getActivity());

        RecyclerView recyclerView=v.findViewById(R.id.fragment_main_menu_recycler_view_items);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);
        // A zero change duration lets the frequent notifyItemChanged calls redraw rows without an
        // animated transition.
        recyclerView.getItemAnimator().setChangeDuration(0);

        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(), 3);
        // Walks the visible items the same way the adapter does. Header, session and warnings
        // return 3 and fill a row, buttons return 1, and an out-of-range position falls back to 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos)
            {
                int count=0;

                for ( int i=0; i<items.size(); ++i )
                {
                    if ( items.get(i).isVisible() )
                    {
                        if ( count==pos )
                        {
                            return items.get(i).getSpanSize();
                        }
                        ++count;
                    }
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        this.deviceIdText=(TextView) v.findViewById(R.id.fragment_main_menu_text_view_device_id);
        this.versionText=(TextView) v.findViewById(R.id.fragment_main_menu_text_view_version);
        this.debugServerText=(TextView) v.findViewById(R.id.debugServerText);

        // show device id
        String did=driverApp.getSessionManager().getDeviceId();

        // The device ID line is hidden when the session manager returns no ID.
        if ( did!=null )
        {
            this.deviceIdText.setText(getResources().getString(R.string.Device_ID)+" "+did);
            this.deviceIdText.setVisibility(View.VISIBLE);
        }
        else
        {
            this.deviceIdText.setVisibility(View.GONE);
        }

        // The version line shows the package's versionName prefixed with "v", e.g. "v4.2"; a
        // failed package lookup hides it.
        try
        {
            PackageInfo pInfo=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version=pInfo.versionName;
            versionText.setText("v"+version);
            versionText.setVisibility(View.VISIBLE);
        }
        catch( PackageManager.NameNotFoundException e )
        {
            this.versionText.setVisibility(View.GONE);
        }

        refreshDebugServer();

        // Runs on every view creation, after the debug and warning state are drawn; it does
        // nothing while SIP is inactive.
        requestSipPermissionIfNeeded();

        return v;
    }

    @Override
    public void onDestroy()
    {
        // Unregisters every listener that the items registered in onCreate.
        for ( MenuItem2 item : items )
        {
            item.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume. Warning broadcasts sent while paused are not
        // received here; instead, onResume's refreshDebugServer rebuilds the list from app state.
        driverApp.unregisterReceiver(warningReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 420 comes from BackgroundLocationAction, and once the permission is held
        // the shift screen opens just as perform would. The SIP request uses
        // permissionRequestCode.
        if ( requestCode==420 && EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) )
        {
            ((MainActivity) getActivity()).replaceFragmentWithBackStack(
                    R.id.fragment_container, ShiftFragment.newInstance(), "NewShiftFragment");
        }
        else if ( requestCode==permissionRequestCode && EasyPermissions.hasPermissions(getContext(), sipPermissions) )
        {
            driverApp.getSipClient().onPasswordStored();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered on the application context as not exported, so other apps cannot deliver
        // broadcasts to it.
        ContextCompat.registerReceiver(driverApp, warningReceiver, warningFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        LocationLossReceiver.sendSpoofBroadcast(getContext());

        refreshDebugServer();
    }



    /**
     * Request code for the SIP permission; it differs from 420 so onRequestPermissionsResult can
     * tell the two requests apart.
     */
    int permissionRequestCode=1;
    final String[] sipPermissions={Manifest.permission.USE_SIP};
}
