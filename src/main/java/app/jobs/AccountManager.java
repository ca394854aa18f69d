/*
 * Keeps the driver's bank account status and transaction list fetched through UserApi, each paired
 * with a state enum that observers read after a change notice. Every change of either state goes
 * through setAccountState or setTransactionsState, which publish an UpdateType to the Observable
 * listeners. refreshAccount and refreshTransactions first publish a REFRESHING state, then their
 * callbacks settle it as AVAILABLE or UNAVAILABLE depending on the response. The constructor
 * registers the manager for session events, and session event 2 wipes both the status and the
 * transactions.
 */
package app.jobs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.cobanking.AccountTransaction;
import com.cyridor.common.data.cobanking.DispatchAccountStatus;
import com.cyridor.driver.app.DriverApp;

import app.callback.ResultCallback;
import json.JsonArray;
import json.JsonObject2;
import app.observe.Observable;
import dispatch.UserApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountManager extends Observable<AccountManager.UpdateType> implements SessionManager.SessionListener {

    private DriverApp app;

    private DispatchAccountStatus accountStatus;

    /**
     * Starts as unavailable until a refresh or setAccountStatus replaces it; a refresh error
     * leaves the last accountStatus object in place while this becomes UNAVAILABLE.
     */
    private AccountState accountState = AccountState.BANK_ACCOUNT_UNAVAILABLE;

    private UserApi client;

    public AccountManager(DriverApp app) {

        this.app = app;

        this.client = new UserApi(this.app.getErrorToaster());

        // The fields declared below the methods already hold their initial values here, because
        // field initialisers run before the constructor body whatever their position in the class.
        app.getSessionManager().addListener(this);
    }

    /**
     * The status goes through setAccountStatus so listeners get a BANK_ACCOUNT_STATUS_UPDATE;
     * emptying the transaction list sends no notification and leaves transactionsState as it was.
     */
    public void clear() {
        setAccountStatus(null);
        transactions.clear();
    }

    public DispatchAccountStatus getAccountStatus() {
        return accountStatus;
    }

    public AccountState getAccountState() {
        return accountState;
    }

    /**
     * Returns the live list, which refreshTransactions clears and refills in place, so a caller
     * holding it sees later refreshes without fetching it again.
     */
    public List<AccountTransaction> getTransactions() {
        return transactions;
    }

    public TransactionsState getTransactionsState() {
        return transactionsState;
    }

    public void refreshAccount() {
        // REFRESHING is published before the request is sent so observers can show progress; the
        // callback below always replaces it.
        setAccountState(AccountState.BANK_ACCOUNT_REFRESHING);
        client.getBankAccount(new ResultCallback() {
            @Override
            public int mapError(String action, Object data, int errorCode) {
                setAccountState(AccountState.BANK_ACCOUNT_UNAVAILABLE);
                return 0;
            }

            @Override
            public void onSuccess(String action, Object data, JsonObject2 response) {
                try {
                    if (response.has("account_status")) {
                        // The nested JSON is turned back into a string and mapped to
                        // DispatchAccountStatus; a mapping failure falls into the catch and is
                        // handled like a missing field.
                        DispatchAccountStatus status = CommonJSONMapper.get().readValue(response.get("account_status").toString(), DispatchAccountStatus.class);
                        setAccountStatus(status);
                    } else {
                        setAccountStatus(null);
                        setAccountState(AccountState.BANK_ACCOUNT_UNAVAILABLE);
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    setAccountStatus(null);
                    setAccountState(AccountState.BANK_ACCOUNT_UNAVAILABLE);
                }
            }
        }, null);
    }

    public void refreshTransactions() {
        setTransactionsState(TransactionsState.TRANSACTIONS_REFRESHING);
        client.getBankAccountTransactions(new ResultCallback() {
            @Override
            public int mapError(String action, Object data, int errorCode) {
                setTransactionsState(TransactionsState.TRANSACTIONS_UNAVAILABLE);
                return 0;
            }

            @Override
            public void onSuccess(String action, Object data, JsonObject2 response) {
                try {
                    // The list is emptied before parsing, so if one element fails to map, the
                    // elements read before it stay in the list while the state becomes
                    // TRANSACTIONS_UNAVAILABLE.
                    transactions.clear();
                    if (response.has("transactions")) {
                        JsonArray transactions_array = response.getArray("transactions");
                        for (int i = 0; i < transactions_array.length(); i++) {
                            AccountTransaction transaction = CommonJSONMapper.get().readValue(transactions_array.get(i).toString(), AccountTransaction.class);
                            transactions.add(transaction);
                        }
                        // Orders oldest first; for example times 300, 100, 200 end up as 100, 200,
                        // 300.
                        Collections.sort(transactions, new Comparator<AccountTransaction>() {
                            @Override
                            public int compare(AccountTransaction a, AccountTransaction b) {
                                if (a.time < b.time) return -1;
                                if (a.time == b.time) return 0;
                                return 1;
                            }
                        });
                        // A present but empty array is reported as unavailable, the same as a
                        // missing field.
                        if (transactions.size() > 0) {
                            setTransactionsState(TransactionsState.TRANSACTIONS_AVAILABLE);
                        } else {
                            setTransactionsState(TransactionsState.TRANSACTIONS_UNAVAILABLE);
                        }
                    } else {
                        setTransactionsState(TransactionsState.TRANSACTIONS_UNAVAILABLE);
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    setTransactionsState(TransactionsState.TRANSACTIONS_UNAVAILABLE);
                }

            }
        }, null);
    }

    /**
     * A non-null status always yields BANK_ACCOUNT_AVAILABLE and null yields UNAVAILABLE, each
     * through setAccountState so listeners are notified.
     */
    public void setAccountStatus(DispatchAccountStatus account_status) {
        this.accountStatus = account_status;
        if (this.accountStatus != null) {
            setAccountState(AccountState.BANK_ACCOUNT_AVAILABLE);
        } else {
            setAccountState(AccountState.BANK_ACCOUNT_UNAVAILABLE);
        }
    }


    public void setAccountState(AccountState accountState) {
        this.accountState = accountState;
        this.notifyListeners(UpdateType.BANK_ACCOUNT_STATUS_UPDATE);
    }

    public void setTransactionsState(TransactionsState transactionsState) {
        this.transactionsState = transactionsState;
        this.notifyListeners(UpdateType.TRANSACTIONS_STATUS_UPDATE);
    }

    private TransactionsState transactionsState = TransactionsState.TRANSACTIONS_UNAVAILABLE;

    private List<AccountTransaction> transactions = new ArrayList<AccountTransaction>();

    /**
     * Event type 2 drops the account status and the transactions; type 1 and any other type change
     * nothing here.
     */
    @Override
    public void onEvent(int type, Object data) {
        switch (type) {
            case 1:
                break;
            case 2:
                clear();
                break;
        }
    }


    public static enum AccountState {
        BANK_ACCOUNT_REFRESHING, BANK_ACCOUNT_AVAILABLE, BANK_ACCOUNT_UNAVAILABLE
    }

    public static enum TransactionsState {
        TRANSACTIONS_REFRESHING, TRANSACTIONS_AVAILABLE, TRANSACTIONS_UNAVAILABLE
    }

    public static enum UpdateType {
        BANK_ACCOUNT_STATUS_UPDATE, TRANSACTIONS_STATUS_UPDATE
    }
}
