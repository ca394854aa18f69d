/*
 * Chooses the tariff and schedule to price a hailed job. findTariff first looks for a tariff in
 * the category named by the job's fare quote, then in the job's trip category, and pairs any match
 * with the schedule in effect at the given time. A quote of type 1 instead produces a one-entry
 * tariff built from the quote's price, which borrows the matched tariff's name, category, schedule
 * and wait formula when a match exists. With no match and no type 1 quote, the result carries two
 * nulls.
 */
package fare;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.common.data.schedule.ScheduleStack;
import com.cyridor.common.data.schedule.ScheduleStack.ScheduleDescription;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.common.data.tariff.Tariff.Entry;
import com.cyridor.common.data.tariff.TariffOptions;
import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.components.TimeRate;

import json.JsonObject2;

import app.serialize.FareUtils;
import app.serialize.JsonMapper;

import app.jobs.SessionManager;

import app.dispatch3.HailedJob;

public class FareCalculator {

    public static class FareResult {
        public final Tariff tariff;
        public final ScheduleStack.ScheduleDescription schedule;

        public FareResult(Tariff tariff, ScheduleDescription schedule) {
            this.tariff = tariff;
            this.schedule = schedule;
        }
    }

    /**
     * result may be null. The synthesized tariff then uses schedule id -1, category -1 and an
     * empty name.
     */
    private static FareResult createFromQuote(FareQuote fare_quote, FareResult result) {
        ScheduleDescription schedule;

        if (result != null) {
            schedule = result.schedule;
        } else {
            schedule = new ScheduleStack.ScheduleDescription();
            schedule.id = -1;
        }

        // Create a new tariff based off information found in FareQuote
        StandardMeteredFormula sf = new StandardMeteredFormula();
        // The quote price becomes the initial price, and the time and wait rates start as new
        // TimeRate objects.
        sf.mInitialPrice = fare_quote.price;
        sf.mTimeRate = new TimeRate();
        sf.mWaitRate = new TimeRate();

        Entry entry = new Entry();
        entry.schedule_id = schedule.id;
        entry.model.formula = sf;

        JsonObject2 ln_wf = fare_quote.wf;
        StandardWaitFormula wf = null;

        if (ln_wf != null) {
            wf = JsonMapper.fromJsonNode(ln_wf, StandardWaitFormula.class);
        }

        // The wait formula is taken first from the quote's own wf, then from the matched tariff's
        // entry for the schedule, and otherwise left unset.
        if (wf != null) {
            entry.model.wait_formula = wf;
        } else if (result != null) {
            // result.schedule is the time-based schedule that findTariff set, so this finds the
            // entry only if the matched tariff has one for that schedule.
            Entry original_entry = result.tariff.getEntryForSchedule(result.schedule.id);

            // Get wait formula from other entry
            if (original_entry != null)
                entry.model.wait_formula = original_entry.model.wait_formula;
        }

        Tariff tariff = new Tariff();
        if (result != null) {
            tariff.category_id = result.tariff.category_id;
            tariff.name = result.tariff.name;
        } else {
            tariff.category_id = -1;
            tariff.name = "";
        }

        tariff.entries.add(entry);

        return new FareResult(tariff, schedule);
    }

    public static FareResult findTariff(HailedJob hj, TariffOptions tariff_options, long time_millis) {
        FareQuote fare_quote = FareUtils.getFareQuote(hj);

        ScheduleDescription schedule = tariff_options.schedules.getSceduleDescription(time_millis);
        FareResult result = null;

        if (fare_quote != null) {
            // The quote's category is tried before the job's trip category.
            result = findTariffByCategory(tariff_options, fare_quote.cat);
        }

        if (result == null) {
            result = findTariffByCategory(tariff_options, hj.assignment.tripCategory);
        }

        if (result != null) {
            // findTariffByCategory paired the match with the schedule at server time; this swaps
            // in the schedule for time_millis.
            result = new FareResult(result.tariff, schedule);
        }

        // A type 1 quote takes priority even when a stored tariff matched; that match then only
        // supplies metadata and the wait formula.
        if (fare_quote != null
                && fare_quote.type == 1)
            return createFromQuote(fare_quote, result);

        if (result != null) {
            return result;
        }

        return new FareResult(null, null);
    }

    private static FareResult findTariffByCategory(TariffOptions tariff_options, int category) {
        // The first tariff in the list with the category wins, and later tariffs with the same
        // category are never reached.
        for (Tariff tariff : tariff_options.tariffs) {
            if (tariff.category_id != category)
                continue;

            ScheduleDescription d = tariff_options.schedules.getSceduleDescription(
                    SessionManager.serverTimeMillis());
            return new FareResult(tariff, d);
        }

        return null;
    }
}
