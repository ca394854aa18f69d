/*
 * Checks the fare arithmetic of the meter models against small hand-built tariffs, and the
 * schedule lookup parsed from JSON. The metered tests build a CoreMeterState, feed distances
 * through QuanetroModel2 and read the fare kept under Mode.run. The waiting test reads Mode.wait
 * instead, and the legacy path writes into a QuanetroModel. Fares are compared as integers in
 * thousandths, so 5.00 appears as 5000.
 */
package quanetro.model;

import static org.junit.Assert.assertEquals;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.quanetro.QuanetroModel;
import com.cyridor.common.data.schedule.ScheduleStack;
import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.tariff.formula.components.TimeRate;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.common.quanetro.core.CoreMeterState.Mode;

import org.junit.Test;

import java.util.Calendar;

/** Fare rules of the in-app meter: drop, distance steps charged up front, paid waiting. */
public class FareRulesTest {

    /** 3.00 for the first km, then 2.00 per km; distances in millimetres, fares in thousandths. */
    static StandardMeteredFormula tariff() {
        StandardMeteredFormula f = new StandardMeteredFormula();
        f.mInitialPrice = 3;
        f.mInitialDistance = 1000;
        // Both TimeRate objects get zero rates so the distance tests see no time charge; each call
        // builds a new formula, so a test can set its own rate on the returned one.
        f.mTimeRate = new TimeRate();
        f.mWaitRate = new TimeRate();
        f.mTimeRate.mRate = 0;
        f.mWaitRate.mRate = 0;
        DistanceRate rate = new DistanceRate();
        rate.mRate = 2;
        rate.mPerDistance = 1000;
        f.mDistanceRates.add(rate);
        return f;
    }

    @Test
    public void eachStepIsChargedWhenItStarts() {
        CoreMeterState state = new CoreMeterState();
        QuanetroModel2 model = new QuanetroModel2(state, tariff(), true);

        // Two km: the drop of 3.00 covers the first and the second km adds 2.00, so the run fare
        // is 5000 thousandths.
        model.consume(2_000_000, 0, 1);
        assertEquals(5000, state.mode_counters.get(Mode.run).fare);

        // Another 100_000 brings the total to 2.1 km, and the third km is charged in full as soon
        // as it starts, giving 7000 rather than the prorated 5200.
        model.consume(100_000, 0, 2);
        assertEquals(7000, state.mode_counters.get(Mode.run).fare);
    }

    @Test
    public void aStepPastThePrepaidDistanceChargesItsTimeOnce() {
        StandardMeteredFormula f = tariff();
        // The rate is 1.00 per 60 s, and 10/60 is 0.1666..., which the expected 5166 keeps as 166
        // thousandths by dropping the remainder.
        f.mTimeRate.mRate = 1;
        f.mTimeRate.mPerTime = 60;
        QuanetroModel m = new QuanetroModel();

        // 2 km in 10 s: drop 3.00, second km 2.00, and 10 s of time 0.166
        f.updateModelLegacy(m, 2000, 10);
        assertEquals(5166, m.getFareTimesThousand());
    }

    @Test
    public void withoutMeterControlTheDropIsChargedAsTheCarMoves() {
        CoreMeterState state = new CoreMeterState();
        QuanetroModel2 model = new QuanetroModel2(state, tariff(), false);

        // Half of the 1 km drop distance charges half the drop: 3000 / 2 = 1500.
        model.consume(500_000, 0, 1);
        assertEquals(1500, state.mode_counters.get(Mode.run).fare);

        // The second half completes the first km, so the drop is fully charged at 3000 and no
        // distance step has started yet.
        model.consume(500_000, 0, 2);
        assertEquals(3000, state.mode_counters.get(Mode.run).fare);
    }

    @Test
    public void waitingIsPaidOnlyAfterTheFreeDelay() {
        StandardWaitFormula formula = new StandardWaitFormula();
        formula.mDelay = 60;
        formula.mUnitPrice = 0.5f;
        formula.mUnitLength = 30;
        CoreMeterState state = new CoreMeterState();
        WaitModel model = new WaitModel(state, formula);
        model.setLastMoveTime(1000);

        // mDelay is 60, and the gap from the last move time of 1000 to 61_000 is 60_000, so at the
        // end of the free delay the wait fare is still 0.
        model.consume(0, 60_000, 61_000);
        assertEquals(0, state.mode_counters.get(Mode.wait).fare);

        model.consume(0, 30_000, 91_000);
        // The expected 1000 thousandths equals two units at mUnitPrice 0.50 each.
        assertEquals(1000, state.mode_counters.get(Mode.wait).fare);
    }

    @Test
    public void aScheduleWithoutEntriesLeavesTheDefaultTariff() throws Exception {
        ScheduleStack schedules = CommonJSONMapper.get().readValue(
                "{\"schedules\":[{\"id\":5,\"name\":\"Night\",\"stack\":[]}]}", ScheduleStack.class);
        // A schedule whose stack is empty does not match, so the lookup falls back to id 0 instead
        // of the listed id 5.
        assertEquals(0, schedules.getSceduleDescription(System.currentTimeMillis()).id);
    }

    @Test
    public void aHolidayScheduleAppliesOnItsDate() throws Exception {
        ScheduleStack schedules = CommonJSONMapper.get().readValue(
                "{\"schedules\":[{\"id\":7,\"name\":\"Holiday\",\"stack\":[{\"type\":\"2\",\"ys\":{\"2026\":"
                        + "{\"y\":2026,\"ms\":{\"11\":{\"m\":11,\"ds\":[25]}}}}}]}]}", ScheduleStack.class);
        // The month key "11" in the JSON matches Calendar's zero-based value for December, so
        // months in the stack use the same zero-based numbering; the time is set to midday of the
        // listed day.
        Calendar christmas = Calendar.getInstance();
        christmas.set(2026, Calendar.DECEMBER, 25, 12, 0);
        assertEquals(7, schedules.getSceduleDescription(christmas.getTimeInMillis()).id);
    }
}
