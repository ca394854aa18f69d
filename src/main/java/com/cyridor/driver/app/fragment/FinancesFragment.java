/*
 * Shows the driver's account balance and status, plus menu rows for transactions, adding funds and
 * cards. It asks the wallet manager to refresh the account on create and again when the account
 * row is tapped, and it listens to the manager between onCreateView and onDestroyView. It redraws
 * through updateAccountStatus on each bank-account status event and on every resume. Views are
 * bound by bindViews before any are used, and the transactions row swaps in a transactions screen
 * on the back stack.
 */
package com.cyridor.driver.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.cyridor.common.data.cobanking.DispatchAccountStatus;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;

import app.jobs.AccountManager;
import app.menu.MainMenuItemHolder;
import app.money.MoneyFormat;
import app.observe.Listener;
import app.receipts.TransactionsFragment;
import app.shift.BaseFragment;

/**
 * Use the {@link FinancesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FinancesFragment extends BaseFragment implements Listener<AccountManager.UpdateType>
{
    /**
     * These fields are filled by FinancesFragment_ViewBinding when bindViews runs in onCreateView,
     * and are null before that and after unbinding.
     */
    @BindView(R.id.fragment_finances_bank_account_refresh_progress)
    ProgressBar mRefreshProgress;

    @BindView(R.id.fragment_finances_bank_account)
    View mBankAccount;

    @BindView(R.id.fragment_finances_text_currency)
    TextView mCurrency;

    @BindView(R.id.fragment_finances_text_balance)
    TextView mBalance;

    /**
     * At most one of the four status indicators is visible at a time, as chosen in
     * updateAccountStatus.
     */
    @BindView(R.id.fragment_finances_sufficient)
    View mSufficient;

    @BindView(R.id.fragment_finances_insufficient)
    View mInsufficient;

    @BindView(R.id.fragment_finances_low_funds)
    View mLowFunds;

    @BindView(R.id.fragment_finances_overdraw)
    View mOverdraw;

    @BindView(R.id.fragment_finances_menu_item_transactions)
    View mTransactions;

    @BindView(R.id.fragment_finances_menu_item_add_funds)
    View mAddFunds;

    @BindView(R.id.fragment_finances_menu_item_cards)
    View mCards;

    private DriverApp driverApp;

    /**
     * Each holder wraps one included menu row and exposes its icon, attention icon and title
     * views.
     */
    private MainMenuItemHolder transactionsRow;
    private MainMenuItemHolder addFundsRow;
    private MainMenuItemHolder cardsRow;

    /**
     * The arguments bundle is empty, so the fragment needs no parameters.
     */
    public static FinancesFragment newInstance() {
        FinancesFragment fragment = new FinancesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public FinancesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onEvent(AccountManager.UpdateType e, Object data) {
        // Only bank-account status updates trigger a redraw, and other wallet events are ignored.
        switch (e) {
            case BANK_ACCOUNT_STATUS_UPDATE:
                updateAccountStatus();
                break;
            default:
                break;
        }
    }

    /**
     * All four indicators are hidden first, so exactly one reappears for a known status; not_set
     * is shown the same as ok. For example, low_funds leaves only mLowFunds visible. A null status
     * shows a blank currency and "-" as the balance with no indicator, and the transactions row,
     * once shown, is not hidden here.
     */
    public void updateAccountStatus() {
        DispatchAccountStatus bankAccountStatus = driverApp.getWalletManager().getAccountStatus();
        mSufficient.setVisibility(View.GONE);
        mLowFunds.setVisibility(View.GONE);
        mOverdraw.setVisibility(View.GONE);
        mInsufficient.setVisibility(View.GONE);

        if (bankAccountStatus != null) {
            mTransactions.setVisibility(View.VISIBLE);
            mCurrency.setText(bankAccountStatus.account.currency);
            mBalance.setText(MoneyFormat.formatTwo(bankAccountStatus.account.balance));
            switch (bankAccountStatus.status) {
                case not_set:
                case ok:
                    mSufficient.setVisibility(View.VISIBLE);
                    break;
                case low_funds:
                    mLowFunds.setVisibility(View.VISIBLE);
                    break;
                case overdraw:
                    mOverdraw.setVisibility(View.VISIBLE);
                    break;
                case blocked:
                    mInsufficient.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            mCurrency.setText("");
            mBalance.setText("-");
        }

        // The progress bar is visible only while the account is refreshing.
        switch (driverApp.getWalletManager().getAccountState()) {
            case BANK_ACCOUNT_UNAVAILABLE:
            case BANK_ACCOUNT_AVAILABLE:
                mRefreshProgress.setVisibility(View.GONE);
                break;
            case BANK_ACCOUNT_REFRESHING:
                mRefreshProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        driverApp = ((DriverApp) getActivity().getApplication());
        // Starts a refresh early so fresh data may already be there when the view is built.
        driverApp.getWalletManager().refreshAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_finances, container, false);
        // Must run before any m* field is used below, since those fields are null until bound.
        bindViews(this, fragmentView);

        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.cyridor_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Shows the up arrow in the toolbar set as the activity's action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.Finances);

        transactionsRow = new MainMenuItemHolder(mTransactions);
        addFundsRow = new MainMenuItemHolder(mAddFunds);
        cardsRow = new MainMenuItemHolder(mCards);
        // Icons are glyph strings from resources rendered by the row's icon view.
        transactionsRow.iconMaterial.setText(getString(R.string.fm_list));
        transactionsRow.title.setText(R.string.Transactions);
        addFundsRow.iconMaterial.setText(getString(R.string.fm_money));
        addFundsRow.attentionIcon.setVisibility(View.VISIBLE);
        addFundsRow.attentionIcon.setText(getString(R.string.fm_plus));
        addFundsRow.attentionIcon.setTextColor(Color.parseColor("#ffffff"));
        addFundsRow.title.setText(R.string.Add_funds);
        cardsRow.iconMaterial.setText(getString(R.string.fm_card));
        cardsRow.title.setText(R.string.Cards);

        mTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack so Back returns to this screen.
                Fragment transactionsFragment = TransactionsFragment.newInstance();
                ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container, transactionsFragment, "ShiftHistoryFragment");
            }
        });

        mBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the account row requests a new refresh, and the progress bar shows while
                // the state is refreshing.
                driverApp.getWalletManager().refreshAccount();
            }
        });

        // The listener is added each time the view is created and removed in onDestroyView, so
        // events never reach unbound views.
        driverApp.getWalletManager().addListener(this);

        return fragmentView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        driverApp.getWalletManager().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the wallet manager's current data each time the screen resumes, including
        // the first display after the view is created.
        updateAccountStatus();
    }

}
