/*
 * Edits one client's payment within a job's cashier state. The client's fare components and
 * payment entries live in its ClientPaymentStatus, while currency, tariff and job id come from the
 * shared CashierPaymentState. Adding or removing a fare component recalculates the rate-based
 * components and then runs the onChange listener. Editors from getFareComponentEditor and
 * getEditorForType receive the same listener. The PaymentTypeResolver is built once per instance
 * from the job controller's tariffs.
 */
package payment;

import app.format.Money;
import app.payment.FareComponentHolder;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentReport;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.PaymentTypeResolver;
import com.cyridor.driver.payment.data.CashierPaymentState;
import com.cyridor.driver.payment.data.ClientPaymentStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ClientPayment {
    ClientPaymentStatus status;
    CashierPaymentState state;
    DriverApp app;
    Runnable onChange;
    PaymentTypeResolver helper;

    public ClientPayment(ClientPaymentStatus status, CashierPaymentState state, DriverApp app, Runnable onChange) {
        this.status = status;
        this.state = state;
        this.app = app;
        this.onChange = onChange;

        this.helper = new PaymentTypeResolver(app.getJobController().getTariffs());
    }

    private void notifyChanged() {
        // onChange may be null, in which case changes happen without notification.
        if (this.onChange != null) {
            this.onChange.run();
        }
    }

    public void replaceFareComponent(FareComponent fareComp, FareComponent newComponent) {
        // Replaces only the first component equal to fareComp, at the same index. If none matches,
        // nothing changes, and unlike addFareComponent this neither recalculates rates nor
        // notifies.
        for (int i = 0; i < status.fareComps.size(); i++) {
            if (status.fareComps.get(i).equals(fareComp)) {
                status.fareComps.remove(i);
                status.fareComps.add(i, newComponent);
                return;
            }
        }
    }

    public void setFailedRequestedPaymentType(boolean state) {
        status.failedRequestedPaymentType = state;
        this.notifyChanged();
    }

    /**
     * Unlike updateStage, this does not run onChange.
     */
    public void setStage(CashierPaymentState.CashierPaymentStage stage) {
        status.stage = stage;
    }

    /**
     * The fare is passed through unchanged, while addExtraWithVat derives it from the template's
     * sub and VAT rate.
     */
    public void addExtra(ExtrasTemplate extra, long fare) {
        addFareComponent(helper.buildExtrasQuote(extra.id, fare, status.discountRate, state.tariff_id, null).getComponent());
    }

    public void addExtraWithVat(ExtrasTemplate extra) {
        long sub = Money.addPercent(extra.sub, extra.vat_rate);
        addFareComponent(helper.buildExtrasQuote(extra.id, sub, status.discountRate, state.tariff_id, null).getComponent());

    }

    public void addFareComponent(FareComponent comp) {
        // Rates are recalculated before notifying, so the listener sees the rebuilt list.
        // Recalculation replaces status.fareComps with a new list, so any reference held to the
        // old list goes stale.
        status.fareComps.add(comp);
        recalculateRates();
        notifyChanged();
    }

    public void addPaymentEntry(PaymentEntry payAmount) {
        status.paymentComps.add(payAmount);
        notifyChanged();
    }

    public long getBalanceDue() {
        // A positive value means money is still owed; e.g. a fare total of 1500 and payments of
        // 1000 give 500 here, and getOverpayment gives -500 for the same data.
        return Fare.getSum(status.fareComps).tot - PaymentReport.getSum(status.paymentComps);
    }

    public long getOverpayment() {
        return PaymentReport.getSum(status.paymentComps) - Fare.getSum(status.fareComps).tot;
    }

    /**
     * The cashier state of the job, which holds its currency and tariff.
     */
    public CashierPaymentState getSettings() {
        return state;
    }

    public long getClientId() {
        return status.clientId;
    }

    public ClientPaymentStatus getStatus() {
        return status;
    }

    public FareComponentHolder getFareComponentEditor(int index) {
        // An out-of-range index gives null rather than throwing.
        if (index < 0 || index >= status.fareComps.size()) return null;
        FareComponent fareComp = status.fareComps.get(index);
        ExtrasTemplate tmplt = helper.findExtrasTemplate(fareComp.id);

        // For a component with an empty id, the template's VAT rate and description are
        // overwritten with the component's own before the editor is built.
        if (fareComp.id.isEmpty()) {
            tmplt.vat_rate = fareComp.vat_rate;
            tmplt.desc = fareComp.desc;
        }

        FareComponentHolder holder = new FareComponentHolder(fareComp, tmplt, this.state.tariff_id, status.discountRate, helper);
        holder.setChangeListener(this.onChange);

        return holder;
    }

    public FareComponentHolder getEditorForType(FareComponentTypes type) {
        for (FareComponent fareComp : status.fareComps) {
            // Matches ids case-insensitively and returns an editor for the first match, or null;
            // findFareComponent below matches case-sensitively.
            if (fareComp.id.equalsIgnoreCase(type.id)) {
                FareComponentHolder holder = new FareComponentHolder(fareComp, helper.findExtrasTemplate(type.id), this.state.tariff_id, status.discountRate, helper);
                holder.setChangeListener(this.onChange);
                return holder;
            }

        }
        return null;
    }

    public Fare getFare() {
        Fare fare = new Fare();
        // The Fare shares the status list instead of copying it, so changes to fare.comps change
        // this client's components.
        fare.comps = status.fareComps;
        fare.currency = state.currency;
        fare.tariff_id = state.tariff_id;
        return fare;
    }

    public FareComponent findFareComponent(String id) {
        for (FareComponent fareComp : status.fareComps) {
            if (fareComp.id.equals(id)) {
                return fareComp;
            }
        }
        return null;
    }

    public long getJobId() {
        return state.jobId;
    }

    public ArrayList<PaymentTypeResolver.PaymentTypeItem> getPaymentTypes(boolean includeHidden) {
        ArrayList<PaymentTypeResolver.PaymentTypeItem> paymentTypes;
        // Rebuilt on every call from the job, this client's status and the current payment
        // options.
        paymentTypes = PaymentTypeResolver.buildPaymentTypes(app.getJobManager().getJob(state.jobId), status, app.getJobController().getPaymentOptions(), includeHidden);

        String customExternalLabel = app.getSessionManager().getAppConfig().features.payment.custom_external_label;

        // type 35 is shown with the configured external label
        for (PaymentTypeResolver.PaymentTypeItem item : paymentTypes) {
            if (item.type == 35) {
                item.title = customExternalLabel;
            }
        }

        return paymentTypes;
    }

    public ArrayList<PaymentEntry> getPaymentEntries() {
        return status.paymentComps;
    }

    public PaymentReport getPaymentReport() {
        PaymentReport report = new PaymentReport();
        report.comps = status.paymentComps;
        report.currency = state.currency;
        return report;
    }

    public CashierPaymentState.CashierPaymentStage getStage() {
        return status.stage;
    }

    public void updateStage(CashierPaymentState.CashierPaymentStage newStatus) {
        status.stage = newStatus;
        this.notifyChanged();
    }

    public boolean hasCardPayment() {
        return status.hasPaymentEntry(31);
    }

    public boolean hasOtherPayment() {
        return status.hasPaymentEntry(30);
    }

    public boolean hasFailedRequestedPaymentType() {
        return status.failedRequestedPaymentType;
    }

    public boolean canPayZeroCompany() {
        // False when the setting is off; otherwise true only if some non-hidden payment type is a
        // free type.
        if (!state.allowZeroCompanySetting) return false;

        ArrayList<PaymentTypeResolver.PaymentTypeItem> paymentTypes;
        paymentTypes = PaymentTypeResolver.buildPaymentTypes(app.getJobManager().getJob(state.jobId), status, app.getJobController().getPaymentOptions(), false);

        for (PaymentTypeResolver.PaymentTypeItem item : paymentTypes) {
            if (PaymentTypeResolver.isFreeType(item.type)) {
                return true;
            }
        }
        return false;
    }

    public void recalculateRates() {
        // Works on a copy, so the status list is swapped only at the end.
        ArrayList<FareComponent> comps = new ArrayList<>(this.getFare().comps);
        List<FareComponent> rateComps = new ArrayList<>();

        // Splits off the components whose template has a positive rate charge; these are dropped
        // and rebuilt from the extras selected for the remaining components.
        for (FareComponent comp : comps) {
            ExtrasTemplate af = helper.findExtrasTemplate(comp.id);
            if (af.rate_charge != null && af.rate_charge.rate > 0) {
                rateComps.add(comp);
            }
        }
        comps.removeAll(rateComps);

        List<ExtrasTemplate> selectedExtras = app.getJobController().selectExtras(comps, ExtrasTemplate.RateTarget.all);

        // Each rate component whose id matches a selected template is re-quoted from that
        // template's sub with VAT and appended to the end of the list. One with no matching
        // selected template is left out.
        for (FareComponent rcomp : rateComps) {
            for (ExtrasTemplate template : selectedExtras) {
                if (Objects.equals(template.id, rcomp.id)) {
                    long distQuote = Money.addRatePercent(template.sub, template.vat_rate);
                    comps.add(helper.buildExtrasQuote(template.id, distQuote, status.discountRate, state.tariff_id, null).getComponent());
                    // Reselecting lets later rate components see the ones just added, but the
                    // inner loop keeps iterating the list it started with, because a for-each
                    // reads its list only once.
                    selectedExtras = app.getJobController().selectExtras(comps, ExtrasTemplate.RateTarget.all);
                }
            }
        }
        status.fareComps = comps;
    }


    public void removeFareComponent(FareComponent comp) {
        // List.remove drops only the first equal element; like addFareComponent, it then
        // recalculates rates and notifies.
        status.fareComps.remove(comp);
        recalculateRates();
        notifyChanged();
    }

    public void removePaymentEntry(PaymentEntry entry) {
        status.paymentComps.remove(entry);
        this.notifyChanged();
    }
}
