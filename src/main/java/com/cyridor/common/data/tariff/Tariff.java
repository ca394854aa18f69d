/*
 * A named tariff holding tax info and entries, each pairing a fare description and a pricing model
 * with a schedule id; getEntryForSchedule finds the entry for a schedule.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.payment.receipt.TransactionLegal;

import java.util.ArrayList;

public class Tariff {
    public String name;
    public int category_id;
    public TransactionLegal.TaxInfo taxes = new TransactionLegal.TaxInfo();
    public ArrayList<Entry> entries = new ArrayList<>();

    public static class Entry {
        public FareComponent.Description desc = new FareComponent.Description();
        public int schedule_id = 0;
        public TariffModel model = new TariffModel();
    }

    /**
     * Returns the first match, so later entries with the same schedule_id are never returned; null
     * when nothing matches or the list is empty.
     */
    public Entry getEntryForSchedule(int schedule_id) {
        for (Tariff.Entry entry : entries) {
            if (entry.schedule_id == schedule_id) {
                return entry;
            }
        }
        return null;
    }

    public boolean hasEntries() {
        return (!entries.isEmpty());
    }
}
