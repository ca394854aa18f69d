package com.cyridor.driver.app.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;

import com.cyridor.dispatch.R;

/**
 * Assigns the target's bound view fields from the inflated source view, and clears them again on
 * unbind.
 */
public class FinancesFragment_ViewBinding implements Unbinder
{
    private FinancesFragment target;

    public FinancesFragment_ViewBinding(FinancesFragment target, View source)
    {
        this.target = target;

        // The string argument names the field for the error raised when the view is missing or has
        // the wrong type.
        target.mRefreshProgress = ViewFinder.findViewAsType(source, R.id.fragment_finances_bank_account_refresh_progress, "field 'mRefreshProgress'", ProgressBar.class);
        target.mBankAccount = ViewFinder.findView(source, R.id.fragment_finances_bank_account, "field 'mBankAccount'");
        target.mCurrency = ViewFinder.findViewAsType(source, R.id.fragment_finances_text_currency, "field 'mCurrency'", TextView.class);
        target.mBalance = ViewFinder.findViewAsType(source, R.id.fragment_finances_text_balance, "field 'mBalance'", TextView.class);
        target.mSufficient = ViewFinder.findView(source, R.id.fragment_finances_sufficient, "field 'mSufficient'");
        target.mInsufficient = ViewFinder.findView(source, R.id.fragment_finances_insufficient, "field 'mInsufficient'");
        target.mLowFunds = ViewFinder.findView(source, R.id.fragment_finances_low_funds, "field 'mLowFunds'");
        target.mOverdraw = ViewFinder.findView(source, R.id.fragment_finances_overdraw, "field 'mOverdraw'");
        target.mTransactions = ViewFinder.findView(source, R.id.fragment_finances_menu_item_transactions, "field 'mTransactions'");
        target.mAddFunds = ViewFinder.findView(source, R.id.fragment_finances_menu_item_add_funds, "field 'mAddFunds'");
        target.mCards = ViewFinder.findView(source, R.id.fragment_finances_menu_item_cards, "field 'mCards'");
    }

    @Override
    public void unbind() {
        FinancesFragment target = this.target;
        // unbind may run only once. A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so this binding keeps no hold on the
        // fragment afterwards.
        this.target = null;

        target.mRefreshProgress = null;
        target.mBankAccount = null;
        target.mCurrency = null;
        target.mBalance = null;
        target.mSufficient = null;
        target.mInsufficient = null;
        target.mLowFunds = null;
        target.mOverdraw = null;
        target.mTransactions = null;
        target.mAddFunds = null;
        target.mCards = null;
    }
}
