/*
 * Wraps a fare component with the extras template it belongs to. At construction it fills in the
 * component's id, title and subtitle from the template and, where they are still empty, from the
 * component type known for that id. Getters read the component's long amounts and its texts.
 * setAmount asks the resolver to build a new component for the amount from the held template, rate
 * and reference. It copies only the totals of that new component into the held one and then runs
 * the change listener, if one is set.
 */
package app.payment;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.driver.payment.PaymentTypeResolver;

public class FareComponentHolder {
    final PaymentTypeResolver calculator;
    final String reference;
    FareComponent component;
    ExtrasTemplate template;
    double rate;
    Runnable changeListener;

    public FareComponentHolder(FareComponent component, ExtrasTemplate template, final String reference, double rate, PaymentTypeResolver calculator) {
        this.reference = reference;
        this.calculator = calculator;

        this.component = component;
        this.template = template;
        this.rate = rate;
        // The passed component is changed in place: the template's id and title replace its own,
        // while its subtitle is kept unless it is null or empty.
        this.component.id = template.id;
        this.component.desc.title = template.desc.title;

        if (this.component.desc.sub_title == null || this.component.desc.sub_title.isEmpty()) {
            this.component.desc.sub_title = template.desc.sub_title;
        }

        // An empty title falls back first to the type registered for the id and then to the id
        // itself. An empty subtitle falls back first to the template and then to the type.
        FareComponentTypes fareComponentTypes = FareComponentTypes.getForId(component.id);

        if (fareComponentTypes != null) {
            if (this.component.desc.title == null || this.component.desc.title.isEmpty()) {
                this.component.desc.title = fareComponentTypes.desc.title;
            }

            if (this.component.desc.sub_title == null || this.component.desc.sub_title.isEmpty()) {
                this.component.desc.sub_title = fareComponentTypes.desc.sub_title;
            }
        } else if (this.component.desc.title == null || this.component.desc.title.isEmpty()) {
            this.component.desc.title = this.component.id;
        }
    }

    /**
     * Only the subtotal, discount, VAT, VAT rate and total are copied; the held component's id and
     * descriptions stay as they are.
     */
    private void copyTotals(FareComponent x) {
        component.sub = x.sub;
        component.dis = x.dis;
        component.vat = x.vat;
        component.vat_rate = x.vat_rate;
        component.tot = x.tot;
    }

    public long getDiscount() {
        return this.component.dis;
    }

    public FareComponent getComponent() {
        return this.component;
    }

    public String getSubtitle() {
        return this.component.desc.sub_title;
    }

    public long getSubtotal() {
        return this.component.sub;
    }

    public long getSubtotalWithVat() {
        return this.component.sub + this.component.vat;
    }

    public ExtrasTemplate getTemplate() {
        return this.template;
    }

    public String getTitle() {
        return this.component.desc.title;
    }

    public long getTotal() {
        return this.component.tot;
    }

    public long getVat() {
        return this.component.vat;
    }

    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    public void setSubtitle(String text) {
        component.desc.sub_title = text;
    }

    public void setAmount(long v) {

        FareComponent recalculated = calculator.buildComponent(template, v, rate, reference);

        copyTotals(recalculated);

        // The listener is optional; with none set, the totals are still updated.
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
