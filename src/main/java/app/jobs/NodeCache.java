/*
 * Caches places by node id and batches lookups into one request. getNode returns whatever is
 * cached, possibly null, and queues the id; the first queued id schedules fetchTask 100 ms later,
 * so ids asked for within that window share one getNodes call. The response stores the returned
 * places and remembers ids reported missing so they are not queued again until reset. It then
 * frees the queue and notifies listeners with state 1, as the error path also does.
 */
package app.jobs;

import android.os.Handler;

import app.callback.ResultCallback;
import app.dispatch3.Place;
import actions.ActionParser;
import com.cyridor.driver.app.DriverApp;
import dispatch.DispatchApi;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class NodeCache {
	interface NodeCacheListener {
		void onStateChanged(int state);
	}
			
	DispatchApi client;
	/**
	 * Bound to the looper of the thread that builds the cache, which is where fetchTask runs.
	 */
	Handler handler= new Handler();
	HashMap<Long,Place> nodes;
	HashSet<Long> requestedNodeIds;
	HashSet<Long> missingNodeIds;
	boolean requestPending= false;
	
	ArrayList<NodeCacheListener> listeners= new ArrayList<>();

	Runnable fetchTask= new Runnable() {
		@Override
		public void run() {
			NodeCache.this.client.getNodes(new ArrayList<>(NodeCache.this.requestedNodeIds), null, NodeCache.this.responseHandler, null);
		}
	};
	
	ResultCallback responseHandler= new ResultCallback() {
		@Override
		public void onSuccess(String action, Object request_obj, JsonObject2 response) {			
			switch (ActionParser.parse(action)) {
			case GET_NODES:
				{
					JsonArray new_nodes, missing_nodes;
					
					NodeCache.this.requestPending= false;
					NodeCache.this.requestedNodeIds.clear();

					try {
						new_nodes= response.getArray("nodes");
						
						for (int i= 0; i < new_nodes.length(); i++) {
							Place node= new Place(new_nodes.getObject(i));
							NodeCache.this.nodes.put(node.placeId, node);
						}

						missing_nodes= response.getArray("qnodes");
						
						for (int i= 0; i < missing_nodes.length(); i++) {
							Long node_id= missing_nodes.getLong(i);
							// An id reported missing but already cached is not marked missing, so
							// it stays fetchable.
							if (!NodeCache.this.nodes.containsKey(node_id)) {
								NodeCache.this.missingNodeIds.add(node_id);
							}
						}
					} catch (JsonException e) {
						e.printStackTrace();
					}
					
					notifyListeners(1);
				}
			}
		}
		
		@Override
		public int mapError(String action, Object request, int action_error_code) {
			switch (ActionParser.parse(action)) {
			case GET_NODES:
				{
					NodeCache.this.requestPending= false;
					NodeCache.this.requestedNodeIds.clear();
					
					notifyListeners(1);
				}
			}
			
			return action_error_code;
		}
	};
	
	private void notifyListeners(int state) {
		for (NodeCacheListener listener : listeners) {
			listener.onStateChanged(state);
		}
	}
	
	public NodeCache(DriverApp app) {
		this.client= new DispatchApi(app.getErrorToaster());
		reset();
	}
	
	public Place getNode(Long node_id) {
		Place node;
		
		node= this.nodes.get(node_id);
		
		// Ids already cached are queued too, so each call for a known node also asks for it again.
		// Once 50 ids are waiting, new ids are dropped until the pending request ends, and the
		// caller gets null for any uncached one.
		if (!this.missingNodeIds.contains(node_id)) {
			if (this.requestedNodeIds.size() < 50) {
				this.requestedNodeIds.add(node_id);
				
				if (!this.requestPending) {
					this.requestPending= true;
					this.handler.removeCallbacks(this.fetchTask);
					this.handler.postDelayed(this.fetchTask, 100);
				}				
			}
		}
		
		return node;
	}
	
	public void reset() {
		this.nodes= new HashMap<>();
		this.requestedNodeIds= new HashSet<>();
		this.missingNodeIds= new HashSet<>();
		// Cancelling the scheduled fetch and clearing the flag lets the next getNode start a fresh
		// batch.
		this.handler.removeCallbacks(this.fetchTask);
		this.requestPending= false;
	}
	
	public void addListener(NodeCacheListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}		
	}
}
