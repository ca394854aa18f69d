/*
 * Keeps the driver's permit categories, each joined with its active and pending usage block, and
 * publishes every state change to observers as UPDATED_STATE with the new state. refresh empties
 * the cache and reports REFRESHING before asking the server. A parsed response goes through
 * applyResponse to AVAILABLE or UNAVAILABLE, while an API error or parse failure ends in FAILED
 * with a readable message. requestPermit posts a new open-ended pending block and then refreshes,
 * so the cache ends up matching the server.
 */
package app.jobs;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.calendar.UsageBlock;
import com.cyridor.common.data.calendar.meta.PendingPermitMeta;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.data.permit.PermitCategory;
import com.cyridor.driver.data.permit.PermitsResponse;

import app.callback.ResultCallback;
import app.observe.Observable;
import dispatch.UserApi;
import json.JsonException;
import json.JsonObject2;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class PermitManager extends Observable<PermitManager.PermitEvent> {
	public enum PermitEvent { UPDATED_STATE }
	public enum PermitStatus { REFRESHING, UNAVAILABLE, AVAILABLE, FAILED }

	public static class PermitState {
		private PermitStatus status;

		public PermitState(PermitStatus status) {
			this.status = status;
		}

		public PermitStatus getStatus() {
			return status;
		}
	}
	/**
	 * Used only for FAILED; its message joins the localized failure text with the error code or
	 * exception message.
	 */
	public static class PermitFailedState extends PermitState {
		private String message;

		public PermitFailedState(String message) {
			super(PermitStatus.FAILED);
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	private DriverApp app;
	private UserApi client;
	private HashMap<Integer,PermitCategory> categoriesById= new HashMap<>();
	private PermitState state = new PermitState(PermitStatus.UNAVAILABLE);

	public PermitManager(DriverApp app) {
		this.app= app;
		this.client= new UserApi(app.getErrorToaster());
	}

	public Collection<PermitCategory> getCategories() {
		return categoriesById.values();
	}

	public PermitCategory getCategory(int id) {
		return categoriesById.get(id);
	}

	public PermitState getState() { return state; }

	/**
	 * Block start is in seconds. A start ten days ahead differs from now by 864000000 ms, which is
	 * under the 2592000000 ms limit, so it counts; a start already past gives a negative
	 * difference and counts too, while a zero start never does.
	 */
	public boolean hasActivePermit() {
		long now = SessionManager.serverTimeMillis();
		for (PermitCategory c : categoriesById.values()) {
			if (c.active != null) {
				long startTime = c.active.start * 1000L;
				// within 30 days
				if (startTime != 0 && (startTime - now) < 2592000000L) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasPendingPermit() {
		for (PermitCategory c : categoriesById.values()) {
			if (c.pending != null && c.pending.meta != null &&  c.pending.meta instanceof PendingPermitMeta) {
				PendingPermitMeta m = (PendingPermitMeta) c.pending.meta;
				// Only pending permits whose status is missing or rejected count; other statuses
				// are passed over.
				switch (m.status) {
					case missing:
					case rejected:
						return true;
				}
			}
		}
		return false;
	}

	public void refresh() {
		// Clearing first means readers see no categories while the request is in flight.
		this.categoriesById.clear();
		setState(new PermitState(PermitStatus.REFRESHING));
		this.client.getPermits(
				new ResultCallback() {
					@Override
					public int mapError(String command, Object query_context, int code) {
						setState(new PermitFailedState(app.getString(R.string.Failed_to_get_permits)+ "\n" +
								app.getString(R.string.Reason)+ " " + app.getString(R.string.Error).toUpperCase() + " " + code));
						return 0;
					}

					@Override
					public void onSuccess(String command, Object query_context, JsonObject2 response) {
						try {
							PermitsResponse resp= CommonJSONMapper.get().readValue(response.toString(), PermitsResponse.class);
							applyResponse(resp);
						} catch (IOException e) {
							setState(new PermitFailedState(app.getString(R.string.Failed_to_get_permits)+ "\n" +
									app.getString(R.string.Reason)+ " " + e.getMessage()));
						}						
					}
				},
				null);
	}

	public void requestPermit(String resource_id, final int cat_id, long t_start, final PermitCallback callback) {
		UsageBlock in_block = new UsageBlock();
		in_block.company_id = app.getSessionManager().getSession().companyId;
		in_block.user_id = app.getSessionManager().getSession().userId;
		in_block.vehicle_id = 0;
		in_block.cat_id = cat_id;

		// The start is cut from milliseconds to whole seconds and the end is Integer.MAX_VALUE, so
		// the block is open-ended.
		in_block.start = (int) (t_start / 1000);
		in_block.end = Integer.MAX_VALUE;
		PendingPermitMeta meta = new PendingPermitMeta();
		meta.resource_id = resource_id;
		in_block.meta = meta;

		this.client.postPermit(in_block, "",
				new ResultCallback() {
					@Override
					public int mapError(String command, Object query_context, int code) {
						callback.onFailure();
						return 0;
					}

					@Override
					public void onSuccess(String command, Object query_context, JsonObject2 response) {
						try {
							UsageBlock pending = CommonJSONMapper.get().readValue(response.getObject("block").toString(), UsageBlock.class);
							// The new block is attached only if its category is cached; the
							// refresh that follows clears the cache and reloads it from the server
							// anyway.
							PermitCategory category = categoriesById.get(pending.cat_id);
							if (category != null) {
								category.pending = pending;
							}
						} catch (IOException e) {
							setState(new PermitFailedState(app.getString(R.string.Failed_to_get_permits)+ "\n" +
									app.getString(R.string.Reason)+ " " + e.getMessage()));
						} catch (JsonException e) {
							setState(new PermitFailedState(app.getString(R.string.Failed_to_get_permits)+ "\n" +
									app.getString(R.string.Reason)+ " " + e.getMessage()));
						}
						// onComplete runs even when parsing failed, in which case the state is
						// already FAILED.
						callback.onComplete();
						refresh();
					}
				},
				null);
	}

	public void applyResponse(PermitsResponse resp) {
		if(resp.categories != null) {
			// Categories are keyed by cat_id, so a repeated id keeps the last one; the cache is
			// not cleared here, so calling this outside refresh adds to what is already held.
			for (int i= 0; i < resp.categories.length; i++) {
				// only categories with the driver role bit set
				if ((resp.categories[i].user_roles & 1) != 0) {
					PermitCategory c= new PermitCategory();
					c.usageBlockCategory = resp.categories[i];
					
					if (resp.hasUserPermits()) {
						if (resp.user.hasActivePermits()) {
							// Only the first active block and the first pending block with a
							// matching category id are kept.
							for (UsageBlock block : resp.user.active) {
								if (block.cat_id == c.usageBlockCategory.cat_id) {
									c.active= block;
									break;
								}
							}
						}
						if (resp.user.hasPendingPermits()) {
							for (UsageBlock block : resp.user.pending) {
								if (block.cat_id == c.usageBlockCategory.cat_id) {
									c.pending= block;
									break;
								}
							}
						}
					}
					this.categoriesById.put(c.usageBlockCategory.cat_id, c);
				}
			}
		}
		// The state depends only on whether any category is cached, not on whether any permit
		// exists.
		if(this.categoriesById.size() > 0) {
			setState(new PermitState(PermitStatus.AVAILABLE));
		} else {
			setState(new PermitState(PermitStatus.UNAVAILABLE));
		}
	}

	public void setState(PermitState state) {
		this.state = state;
		notifyListenersWith(PermitEvent.UPDATED_STATE, state);
	}


	public interface PermitCallback {
		void onFailure();
		void onComplete();
	}
}
