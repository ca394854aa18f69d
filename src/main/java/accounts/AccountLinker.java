/*
 * Links a server-side customer account, looked up by its code, to a job held by the local job
 * manager. linkAccount starts the lookup. AccountLookupCallback rebuilds the stored job as a
 * HailedJob, writes the account id into it and fills blank client fields, then sends a job edit.
 * AccountSaveCallback reports the outcome of that edit to the same AccountLinkListener. The
 * listener is told of each outcome only through these two callbacks.
 */
package accounts;

import android.content.Context;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.callback.ResultCallback;

import app.dispatch3.HailedJob;
import app.dispatch3.Job;

import dispatch.DispatchApi;

import json.JsonException;
import json.JsonObject2;

public class AccountLinker {

	final DriverApp driver;
	private final DispatchApi loader;
	
	public AccountLinker(DriverApp driver) {
		this.driver = driver;
		this.loader = new DispatchApi(driver.getErrorToaster());
	}
	
	/**
	 * Receives the outcome of linkAccount; onError always gets a ready-to-show string, never a raw
	 * code.
	 */
	public interface AccountLinkListener {
		public void onSuccess();
		public void onError(String message);
	}
	
	// maps server error codes to user-facing messages
	public static String getErrorMessage(Context context, int errorCode) {
		// Any code not listed here, zero included, falls through to the generic unknown-error
		// message.
		switch (errorCode) {
			case 655360 : {
				return context.getString(R.string._account_error_not_found);
			}
			case 1114112 : {
				return context.getString(R.string._account_error_before_active);
			}
			case 1179648 : {
				return context.getString(R.string._account_error_after_active);
			}
			case 1245184 : {
				return context.getString(R.string._account_error_inactive);
			}
			case 4 : {
				return context.getString(R.string._net_error_nopermission);
			}
			default : {
				return context.getString(R.string._error_unknown);
			}
		}
	}

	/**
	 * Builds a new HailedJob from the stored job's JSON, so the edit is prepared on a separate
	 * object. Returns null when the job id is unknown or the JSON fails to parse; callers treat
	 * null as nothing to update.
	 */
	final HailedJob loadJob(long jobId) {
		Job sjob = driver.getJobManager().getJob(jobId);
		
		if (sjob == null) {
			return null;
		} else {
			try {
				return new HailedJob(sjob.toJson());
			} catch (JsonException e) {
				return null;
			}
		}
	}
	
	public void linkAccount(String accountCode, long jobId, AccountLinkListener listener) {
		loader.getAccountByName(accountCode, new AccountLookupCallback(this, jobId, listener));
		
	}

	class AccountLookupCallback implements ResultCallback {


		final AccountLinker linker;
		final long jobId;
		final AccountLinkListener listener;
 
		AccountLookupCallback(AccountLinker linker, long jobId, AccountLinkListener listener) {
			this.linker = linker; 
			this.jobId = jobId;
			this.listener = listener;
		}

		@Override
		public int mapError(String url, Object context, int errorCode) {
			// Every lookup failure is reported as an invalid account id, whatever errorCode is;
			// only save failures go through getErrorMessage.
			listener.onError(linker.driver.getString(R.string._invalid_account_id));
			return 0;  
		}
		
		@Override
		public void onSuccess(String url, Object context, JsonObject2 ob) {
			JsonObject2 account = ob.getObject("account");
			
			if (account != null) {
				// Missing fields fall back to id 0 and empty strings, so a sparse account object
				// still gets linked.
				int accountId = account.optInt("id", 0);
				
				String name = account.optString("cname", "");
				String phone = account.optString("phone", "");
				
				HailedJob hailed = linker.loadJob(jobId);
				
				// A job that isn't known locally is reported as linked, without any edit being
				// sent.
				if (hailed == null) {
					listener.onSuccess();
				} else {
					
					hailed.assignment.accountId = accountId;

					
					// The client name is replaced only when it is null, empty or literally
					// "unknown"; the phone only when null or empty. Values the driver already
					// entered are kept.
					if ((hailed.client.name == null) || hailed.client.name.isEmpty() || "unknown".equals(hailed.client.name)) {
						hailed.client.name = name;
					}
					if ((hailed.client.phone == null) || hailed.client.phone.isEmpty()) {
						hailed.client.phone = phone;
					}
					
					// Unlike name and phone, the account fields are always overwritten with the
					// looked-up values.
					hailed.client.accountName = name;
					hailed.client.account = String.valueOf(accountId);
					
					linker.driver.getJobController().sendJobEdit(this.jobId, hailed, new AccountSaveCallback(this));
				}
				
			} else {
				listener.onError(linker.driver.getString(R.string._invalid_account_id));
			}
			
		}
		
		class AccountSaveCallback implements ResultCallback {
			
			final AccountLookupCallback lookup;
 
			AccountSaveCallback(AccountLookupCallback lookup) {
				this.lookup = lookup;
			}
 
			@Override
			public void onSuccess(String url, Object context, JsonObject2 jo) {
				lookup.listener.onSuccess();
			}
 
			@Override
			public int mapError(String url, Object context, int errorCode) {
				lookup.listener.onError(getErrorMessage(lookup.linker.driver, errorCode));
				return 0;
			}


		}

	}

}
