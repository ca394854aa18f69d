/*
 * Builds the JSON data behind a fare receipt and renders it through a Mustache template.
 * buildReceiptData puts the vehicle, driver, job and receipt objects next to a "formatted" block
 * of display strings. When the in-app meter uses a standard metered tariff, it also adds a
 * "tariff" block describing the rates. Distance and duration come from the meter report's run-mode
 * counter when the receipt has one, and otherwise from the job's route and stop times.
 * renderTemplate then looks up template keys in that JSON by dotted path.
 */
package app.receipts;

import android.content.Context;
import android.util.Log;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.receipt.ReceiptTemplateVariant;
import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.TariffFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.quanetro.core.CoreMeterState.Counter;
import com.cyridor.common.quanetro.core.CoreMeterState.Mode;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.PaymentTypeResolver;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import app.dispatch3.HailedJob;
import app.dispatch3.User;
import app.dispatch3.VehicleInfo;
import app.format.Money;
import app.geo.UnitFormatter;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.serialize.JsonMapper;
import app.rentenex.InAppQuanetro;
import app.rentenex.QuanetroController;
import app.throttle.TimeFormats;

import com.samskivert.mustache.Mustache;

import json.JsonException;
import json.JsonObject2;

import meter.units.DistanceUnit;
import meter.units.UnitSystem;

import tax.TaxCalculator;

public class ReceiptDataBuilder {
    final SessionManager driverProvider;
    final JobController vehicleProvider;
    final Context context;

    public ReceiptDataBuilder(SessionManager driverProvider, JobController vehicleProvider, Context context) {
        this.driverProvider = driverProvider;
        this.vehicleProvider = vehicleProvider;
        this.context = context;
    }

    private void addMeterDetails(FareReceipt fareReceipt, JsonObject2 json) {
        double distance = fareReceipt.meta.meter_report.state.mode_counters.get(Mode.run).distance / 1000.0;
        // Run-mode time is truncated to whole seconds here, then to whole minutes by
        // formatDuration.
        int timeS = (int) (fareReceipt.meta.meter_report.state.mode_counters.get(Mode.run).time / 1000L);

        json.put("distance", formatDistance(distance));
        json.put("duration", formatDuration(timeS));
    }

    private void addDistanceDuration(FareReceipt fareReceipt, HailedJob job, JsonObject2 json) {
        // If meta, meter_report or state is missing, the job's route and stop times are used
        // instead.
        if (fareReceipt.meta == null || fareReceipt.meta.meter_report == null || fareReceipt.meta.meter_report.state == null) {
            addQuoteDetails(job, json);
            return;
        }

        addMeterDetails(fareReceipt, json);
    }

    private void addQuoteDetails(HailedJob job, JsonObject2 json) {
        double distance = job.route.distance;
        // Example: pickup and dropoff 150000 apart give 150 s, shown as "2 min".
        int timeS = (int) ((job.stopTimes.dropoff - job.stopTimes.pickup) / 1000L);

        json.put("distance", formatDistance(distance));
        json.put("duration", formatDuration(timeS));
    }

    /**
     * Always uses two decimals and a dot, whatever the locale. For example, a rate of 1.5 per 1
     * gives "1.50/1.00".
     */
    private static String formatRate(DistanceRate rate) {
        return String.format(Locale.ROOT, "%.2f/%.2f", rate.mRate, rate.mPerDistance);
    }

    /**
     * A single rate prints alone. Otherwise every rate but the last is followed by the running
     * total of distance where it ends: rates 1.50/1.00 for 2 then 1.20/1.00 give "1.50/1.00(2.00)
     * 1.20/1.00". An empty collection gives an empty string.
     */
    private static String formatRates(Collection<DistanceRate> rates) {
        if (rates.size() == 1) {
            return formatRate(rates.iterator().next());
        }
        StringBuilder buffer = new StringBuilder();

        float distanceLimit = 0;

        for (Iterator<DistanceRate> i = rates.iterator(); i.hasNext(); ) {
            DistanceRate rate = i.next();
            buffer.append(formatRate(rate));

            if (i.hasNext()) {
                buffer.append('(');
                distanceLimit += rate.mForDistance;
                buffer.append(String.format(Locale.ROOT, "%.2f", distanceLimit));
                buffer.append(") ");
            }
        }

        return buffer.toString();
    }

    /**
     * Returns null when any link in the meter report chain is missing, so the caller can skip
     * meter-based fields.
     */
    private static EnumMap<Mode, Counter> findModeCounters(FareReceipt fareReceipt) {
        if (fareReceipt.meta == null) {
            return null;
        }

        if (fareReceipt.meta.meter_report == null) {
            return null;
        }

        if (fareReceipt.meta.meter_report.state == null) {
            return null;
        }

        return fareReceipt.meta.meter_report.state.mode_counters;
    }

    public JsonObject2 buildReceiptData(FareReceipt fareReceipt, HailedJob job) {
        JsonObject2 json = new JsonObject2();

        // Any exception in this block is logged and the JSON built so far is returned. A failure
        // partway leaves the later keys absent instead of reaching the caller.
        try {
            VehicleInfo vehicleInfo = vehicleProvider.getVehicleInfo();
            User driverInfo = driverProvider.getDriverInfo();

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            json.put("vehicle", vehicleInfo.toJson());
            json.put("driver", driverInfo.toJson());
            json.put("job", job.toJson());
            json.put("receipt", JsonMapper.toJsonNode(fareReceipt));

            PaymentTypeResolver paymentTypeResolver = new PaymentTypeResolver(this.vehicleProvider
                    .getQuanetroConfig());
            TaxCalculator calculator = new TaxCalculator(this.vehicleProvider
                    .getQuanetroConfig().tariff_options);

            long summedTaxRate = 0;

            // The summed tax rate comes from the extras template of the first fare component only.
            // With no components it stays zero.
            if (!fareReceipt.fare.comps.isEmpty()) {
                summedTaxRate = TaxCalculator.sumRates(calculator.resolveTaxes(
                        paymentTypeResolver.findExtrasTemplate(fareReceipt.fare.comps.get(0).id),
                        fareReceipt.fare.tariff_id));
            }

            FareComponent totals = Fare.getSum(fareReceipt.fare);

            JsonObject2 fareReceiptJson = new JsonObject2();
            // date applies the configured long date pattern to the receipt timestamp, while
            // pick_up and drop_off show only the time of day.
            fareReceiptJson.put("date", new SimpleDateFormat(TimeFormats.datePattern.longPattern).format(
                    new Date(
                    fareReceipt.ts)));
        fareReceiptJson.put("pick_up", sdf.format(new Date(job.stopTimes.pickup)));
        fareReceiptJson.put("drop_off", sdf.format(new Date(job.stopTimes.dropoff)));
        // Amounts and the summed tax rate all pass through Money.formatThousandths.
        fareReceiptJson.put("sub_total", Money.formatThousandths(totals.sub));
        fareReceiptJson.put("tax", Money.formatThousandths(totals.vat));
        fareReceiptJson.put("tax_rate", Money.formatThousandths(summedTaxRate));
        fareReceiptJson.put("total", Money.formatThousandths(totals.tot));
        addDistanceDuration(fareReceipt, job, fareReceiptJson);
        // An empty payment list gives an empty payment type label.
        fareReceiptJson.put("payment_type", fareReceipt.payment.comps.isEmpty()
                    ? ""
                    : PaymentTypeResolver.getTypeLabel(this.context, fareReceipt.payment.comps.get(0).type));

            json.put("formatted", fareReceiptJson);

            QuanetroController controller = DriverApp.getInstance().getDriverStateHub().getQuanetroController();

            // The tariff block is built only for the in-app meter with a StandardMeteredFormula;
            // in every other case the "tariff" key is left out.
            if (controller instanceof InAppQuanetro) {
                TariffFormula tariffFormula = controller.getTariffFormula();
                StandardWaitFormula waitFormula = controller.getWaitFormula();

                if (tariffFormula instanceof StandardMeteredFormula) {
                    StandardMeteredFormula meteredTariff = (StandardMeteredFormula) tariffFormula;
                    JsonObject2 tariffJson = new JsonObject2();

                    tariffJson.put("start", String.format(Locale.ROOT, "%.2f", meteredTariff.mInitialPrice));
                    tariffJson.put("distance_rates", formatRates(meteredTariff.mDistanceRates));
                    tariffJson.put(
                            "time_rate",
                            String.format(Locale.ROOT, "%.2f/%.2f", meteredTariff.mTimeRate.mRate, meteredTariff.mTimeRate.mPerTime)
                    );
                    // Shows "N/A" when there is no wait formula; otherwise the unit price with two
                    // decimals and the unit length as an integer.
                    tariffJson.put("wait_rate", waitFormula == null ? "N/A" : String.format(Locale.ROOT,
                            "%.2f/%d", waitFormula.mUnitPrice, waitFormula.mUnitLength));
                    tariffJson.put("traffic_rate", String.format(Locale.ROOT, "%.2f", meteredTariff.mFreeTraffic));

                    EnumMap<Mode, Counter> modeCounters = findModeCounters(fareReceipt);

                    if (modeCounters != null) {
                        Counter counter = modeCounters.get(Mode.wait);
                        // A missing wait counter throws here and the outer catch logs it. The
                        // tariff block is then left out, because its put on json comes later.
                        Objects.requireNonNull(counter);
                        // The wait counter's time divided by 1000, truncated.
                        tariffJson.put("wait_time", counter.time / 1000L);
                    }

                    json.put("tariff", tariffJson);
                }
            }

            Log.i("ReceiptData", json.toString(2));
        } catch (Exception e) {
            Log.e("ReceiptData", "Failed to build receipt data", e);
        }

        return json;
    }

    /**
     * Example in metric: 12345 becomes "12.35 km". Under imperial units, the same input goes
     * through the mile conversion and is labelled "mi".
     */
    String formatDistance(double distanceM) {
        double distance = distanceM / 1000.0;
        String unitName = "km";

        if (UnitFormatter.getUnitSystem() == UnitSystem.IMPERIAL) {
            distance = DistanceUnit.MILE.toUnit(distanceM);
            unitName = "mi";
        }

        return String.format(Locale.ROOT, "%.2f %s", distance, unitName);
    }

    /**
     * Minutes are truncated: 119 seconds shows as "1 min".
     */
    String formatDuration(int timeS) {
        return String.format(Locale.ROOT, "%d min", timeS / 60);
    }

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns "Template missing" when the vehicle has no template or its body is null. Each
     * template key goes through the custom context. "*" yields the whole data pretty-printed with
     * an indent of 2. A dotted key such as formatted.total walks down the nested objects and
     * yields an empty string if any level or the final value is missing.
     */
    String renderTemplate(final JsonObject2 data) {
        final ReceiptTemplateVariant template = this.vehicleProvider.getReceiptTemplate();
        return template != null && template.body != null ? Mustache.compiler().compile(template.body).execute(new Mustache.CustomContext() {
            @Override
            public Object get(String key) throws JsonException {
                if ("*".equals(key)) {
                    return data.toString(2);
                } else {
                    String[] names = key.split("\\.");
                    JsonObject2 parent = data;
                    String value = "";

                    // If an intermediate object is missing, parent becomes null and the walk
                    // stops, keeping the empty default.
                    for (int i = 0; parent != null && i < names.length; ++i) {
                        if (i < names.length - 1) {
                            parent = parent.optJsonObject(names[i]);
                        } else {
                            value = parent.optString(names[i], value);
                        }
                    }

                    return value;
                }
            }
        }) : "Template missing";
    }
}
