/*
 * Keeps JobOffers keyed by their index in insertion order, with every method synchronized on the
 * cache. addOffer first drops any entry whose job has the same offerId, so each job holds one
 * index, and removeExpired evicts offers well past their job expiry.
 */
package app.offers2;

import app.jobs.SessionManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class OfferCache {

	private LinkedHashMap<Integer, JobOffer> offers = new LinkedHashMap<>();
	static long timeoutMillis = 5 * 60 * 1000;


	public synchronized void addOffer(JobOffer offer) {
		for (Iterator<JobOffer> it = offers.values().iterator(); it.hasNext();) {
			final JobOffer off = it.next();
			if (off.job.offerId == offer.job.offerId){
				it.remove();
			}
		}
		// put also replaces whatever offer already sat at this index.
		offers.put(offer.index, offer);
	}

	public synchronized void clear() {
		offers.clear();
	}

	public synchronized JobOffer getOffer(int index) {
		return offers.get(index);
	}

	public synchronized JobOffer findByJobId(long jobId) {
		for (Iterator<JobOffer> it = offers.values().iterator(); it.hasNext();) {
			final JobOffer offer = it.next();
			if (offer.job.offerId == jobId) {
				return offer;
			}
		}
		return null;
	}

	public synchronized void collectOffers(Collection<JobOffer> collection) {
		collection.addAll(offers.values());
	}

	public synchronized void removeExpired() {
		// Subtracting timeoutMillis keeps an offer for five minutes beyond its expiry: one
		// expiring at t survives until server time exceeds t + 300000 ms.
		final long now = SessionManager.serverTimeMillis() - timeoutMillis;
		for (Iterator<JobOffer> it = offers.values().iterator(); it.hasNext();) {
			final JobOffer offer = it.next();
			if (offer.job.expires < now) {
				it.remove();
			}
		}
	}
}
