/*
 * Keeps per-method request counters in a concurrent map and creates each entry on first use.
 */
package app.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStats {
	
	public static class StatEntry {
		public int uploadCount;
		public int fetchCount;
		public int readCount;
		public long downloadBytes;
		public long uploadBytes;
	}
	
	public Map<String, StatEntry> entries;
	
	public RequestStats() {
		entries = new ConcurrentHashMap<String, StatEntry>();
	}

	public StatEntry getEntry(String key) {
		StatEntry r;
		if ((r = entries.get(key)) == null) {
			r = new StatEntry();
			entries.put(key, r);
		}
		return r;
	}

	/**
	 * Counts a failed read; JsonService passes 0 bytes, so only readCount grows.
	 */
	public void recordRead(String method, long bytes) {
		StatEntry stats = this.getEntry(method);
		stats.downloadBytes += bytes;
		stats.readCount++;
	}

	public void recordWrite(String method, long bytes) {
		StatEntry stats = this.getEntry(method);
		stats.uploadBytes += bytes;
		stats.uploadCount++;
	}

	/**
	 * Counts a parsed reply and adds its body size to the downloaded bytes.
	 */
	public void recordFetch(String method, long bytes) {
		StatEntry stats = this.getEntry(method);
		stats.downloadBytes += bytes;
		stats.fetchCount++;		
	}

}
