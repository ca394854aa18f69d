/*
 * Feeds a RecyclerView with a mixed receipt list of fare costs, payments, spacers, addable extras
 * and payment choices, all kept as ListItem entries in one backing list. Only entries whose
 * shouldShow() is true take a position, so the count, the view type and the bound item for a
 * position all come from walking the list and counting the visible entries. Data arrives through
 * updateFareComponents and updatePaymentComponents, which match entries by the equality of their
 * wrapped component, and through addExtras and addPaymentChoices; each add or remove pairs
 * subscribe or unsubscribe with a full notifyDataSetChanged. ItemType maps each kind to a view
 * type id, a layout and a view holder class, which onCreateViewHolder builds by reflection, and
 * clicks on a bound row go back through its ListItem to the listener.
 */
package com.cyridor.driver.payment.data;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.PaymentTypeResolver;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

import app.payment.FareComponentHolder;
import app.money.MoneyFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Positions are visible-only indices into mListItems, so every lookup is linear in the list size,
 * not a direct index.
 */
public class CostPaymentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Holds hidden entries too; insertion order is display order.
     */
    private ArrayList<ListItem> mListItems;
    private Activity mParentActivity;
    private Handler mHandler;
    private DriverApp mApp;

    /**
     * Built once from the job controller's config at construction; the AddCostViewHolder binding
     * uses it to price extras.
     */
    final PaymentTypeResolver paymentUtils;

    /**
     * May be null, in which case clicks are dropped in ListItem.onClick.
     */
    private CostPaymentRecyclerAdapterListener mListener;

    public CostPaymentRecyclerAdapter(Activity activity, CostPaymentRecyclerAdapterListener listener){

        super();
        mListItems = new ArrayList<>();
        this.mParentActivity = activity;
        // The activity's Application must be a DriverApp, otherwise this cast throws
        // ClassCastException.
        this.mApp = (DriverApp)activity.getApplication();
        this.paymentUtils =  new PaymentTypeResolver(mApp.getJobController().getQuanetroConfig());
        mHandler = new Handler();
        this.mListener = listener;
    }

    /**
     * Appends to the current list without clearing it: a 32-pixel spacer, then one AddCostListItem
     * for each template whose id passes isExtraKey, keeping the input order.
     */
    public void addExtras(List<ExtrasTemplate> in, String tariffId) {
        addListItem(new SpaceListItem(this, 32));

        for (ExtrasTemplate e : in) {
            if (PaymentTypeResolver.isExtraKey(e.id)) {
                addListItem(new AddCostListItem(this, e, tariffId));
            }
        }
    }
    
    /**
     * Subscribes the item once it is in the list and redraws the whole list; it does not check for
     * duplicates.
     */
    public void addListItem(ListItem item){
        mListItems.add(item);
        item.subscribe();
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the whole list, cost and payment rows included: old items are unsubscribed before
     * the clear, then a spacer and one AddPaymentListItem per choice are added, each add notifying
     * again. An empty input leaves only the spacer.
     */
    public void addPaymentChoices(ArrayList<PaymentTypeResolver.PaymentTypeItem> in) {
        unsubscribeAll();
        notifyDataSetChanged();
        mListItems.clear();

        addListItem(new SpaceListItem(this, 32));

        for (PaymentTypeResolver.PaymentTypeItem i : in) {
            addListItem(new AddPaymentListItem(this, i));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only visible entries, e.g. three entries with the middle one hidden give a count
        // of 2.
        int count = 0;
        for(ListItem item : mListItems){
            if(item.shouldShow()){
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Counts down over visible entries only. For [A shown, B hidden, C shown] and position 1
        // the counter starts at 2, A takes it to 1, B is skipped and C reaches 0, so C's type is
        // returned; a position past the end gives -1.
        int showingPosition = position + 1;
        for(ListItem item : mListItems){
            if(item.shouldShow()){
                showingPosition--;

                if(showingPosition == 0){
                    return item.getListItemType().getItemId();
                }
            }
        }

        //No showing item at this position.
        return -1;
    }

    /**
     * Uses the same visible-only countdown as getItemViewType, so both agree on which entry sits
     * at a position; returns null past the end.
     */
    public ListItem getListItemAtPosition(int position){
        int showingPosition = position + 1;
        for(ListItem item : mListItems){
            if(item.shouldShow()){
                showingPosition--;

                if(showingPosition == 0){
                    return item;
                }
            }
        }
        return null;
    }

    public CostPaymentRecyclerAdapterListener getListener() {
        return mListener;
    }

    /**
     * The argument only has to be equal to a stored entry; for cost and payment rows that means
     * wrapping an equal component, so a freshly built lookup item finds the stored one.
     */
    public void notifyItemChanged(ListItem listItemChanged){
        for(ListItem item : mListItems){
            if(item.equals(listItemChanged)){

                // Brings the stored showing flag in line with shouldShow() only when they differ;
                // the subclasses here all return true, so the flag stays true.
                if(item.isShowing() != item.shouldShow()){
                    item.shouldShow();
                    item.setShowing(item.shouldShow());
                }
            } else {

                item.isShowing();
            }
        }
        //The list has changed. Notify View Adapter.
        notifyDataSetChanged();
    }

    /**
     * A null item from an out-of-range position is passed on; each holder's bind ignores it
     * because instanceof fails on null.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = getListItemAtPosition(position);

        if(holder instanceof ListItemViewHolder){

            ((ListItemViewHolder)holder).onBind(listItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Turns the id from getItemViewType back into its ItemType; no match, as with -1, falls
        // through to null.
        for(ItemType type : ItemType.values()){

            if(type.getItemId() == viewType){

                return type.getViewHolder(this, parent);
            }
        }
        return null;
    }

    /**
     * Unsubscribes before removing; removal uses equals, so the first equal entry is the one taken
     * out.
     */
    public void removeListItem(ListItem item){
        item.unsubscribe();

        mListItems.indexOf(item);
        mListItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries into the existing list rather than keeping the caller's list, and
     * does not call subscribe on them; subscribeAll does that.
     */
    public void setListItems(ArrayList<ListItem> listItems){
        mListItems.clear();
        mListItems.addAll(listItems);
        notifyDataSetChanged();
    }

    /**
     * Calls subscribe on every stored entry, hidden ones included, so calling it twice subscribes
     * twice.
     */
    public void subscribeAll(){
        for(ListItem item : mListItems){
            item.subscribe();
        }
    }

    /**
     * Calls unsubscribe on every stored entry without removing any.
     */
    public void unsubscribeAll(){
        for(ListItem item : mListItems){
            item.unsubscribe();
        }
    }

    /**
     * Makes the cost rows match the given components: missing ones are added at the end, present
     * ones are refreshed, and stored cost rows whose component is no longer in the input are
     * removed.
     */
    public void updateFareComponents(ArrayList<FareComponent> fareComponents){

        // A fresh resolver per call, so the current config is used rather than the one captured in
        // paymentUtils.
        PaymentTypeResolver pr = new PaymentTypeResolver(mApp.getJobController().getQuanetroConfig());

        //Add or update fare components...
        for(FareComponent fareComponent : fareComponents) {
            // The template is looked up by the component's id; CostListItemViewHolder later reads
            // its rate_charge, so a null result reaches that binding.
            ExtrasTemplate ext = pr.findExtrasTemplate(fareComponent.id);
            CostListItem listItem = new CostListItem(this, fareComponent, ext);
            // The new item is only used for matching; when an equal entry already exists that
            // stored entry stays in the list and this one is dropped.
            if(mListItems.contains(listItem) == false){
                addListItem(listItem);
            } else {
                notifyItemChanged(listItem);
            }
        }

        //Remove fare components if they've been removed
        for (int i = 0; i < mListItems.size(); ) {
            ListItem listItem = mListItems.get(i);
            // Only cost rows are checked, so spacers, payments and add rows survive this pass.
            if (listItem instanceof CostListItem) {
                if (fareComponents.contains(((CostListItem) listItem).fareComponent) == false) {
                    removeListItem(listItem);
                } else {
                    // The index advances only when the entry is kept, because a removal shifts the
                    // next entry into slot i.
                    i++;
                }
            } else {
                i++;
            }
        }
    }
    
    /**
     * Same add, refresh and remove reconciliation as updateFareComponents, applied to payment rows
     * matched by their PaymentEntry.
     */
    public void updatePaymentComponents(ArrayList<PaymentEntry> paymentEntries){
    
        //Add or update payment components...
        for(PaymentEntry paymentEntry : paymentEntries) {
        
            // Equality is by PaymentEntry, so an entry equal to a stored one leads to a refresh
            // instead of a second row.
            PaymentListItem listItem = new PaymentListItem(this, paymentEntry);
            if(mListItems.contains(listItem) == false){
                addListItem(listItem);
            } else {
                notifyItemChanged(listItem);
            }
        }
    
        //Remove payment components if they've been removed
        for (int i = 0; i < mListItems.size(); ) {
            ListItem listItem = mListItems.get(i);
            if (listItem instanceof PaymentListItem) {
                // A stored payment row is removed when no entry in the input equals its
                // PaymentEntry.
                if (paymentEntries.contains(((PaymentListItem) listItem).paymentEntry) == false) {
                    removeListItem(listItem);
                } else {
                    // Advances only when kept, since a removal shifts the next entry down into
                    // slot i.
                    i++;
                }
            } else {
                i++;
            }
        }
    }
    
    /**
     * Base for every row model: holds its view type, the cached showing flag, the owning adapter
     * for click forwarding and the holder it was last bound to.
     */
    public static abstract class ListItem {
        /**
         * Each subclass must set this in its constructor; a null type makes getItemViewType fail
         * when the row is visible.
         */
        protected ItemType type;
        private boolean showing;
        private CostPaymentRecyclerAdapter mAdapter;
        private ListItemViewHolder viewHolder;

        public ListItem(CostPaymentRecyclerAdapter adapter){
            this.mAdapter = adapter;
            // Runs before the subclass constructor assigns its fields, so a shouldShow override
            // must not depend on them.
            showing = shouldShow();
        }

        public ItemType getListItemType(){
            return type;
        }

        /**
         * Every subclass here returns false, yet onBind still wires a click listener on each row.
         */
        public abstract boolean isClickable();

        public boolean isShowing() {
            return showing;
        }

        /**
         * Forwards to the adapter's listener when one was given; with a null listener the click
         * does nothing.
         */
        public void onClick(){
            if(mAdapter.getListener() != null) {
                mAdapter.getListener().onClickItem(this);
            }
        }

        /**
         * Decides whether the entry takes a position; the counting methods call it on every pass,
         * so it should be cheap and free of side effects.
         */
        public abstract boolean shouldShow();

        /**
         * No-op hooks; addListItem, removeListItem and the bulk methods call them, so subclasses
         * can attach and detach work here.
         */
        public void subscribe(){}

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void unsubscribe(){}

        public void setViewHolder(ListItemViewHolder viewHolder){
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Row for a charged fare component, identified by that component alone, so two items with
     * equal components are the same row.
     */
    public static class CostListItem extends ListItem {
        protected FareComponent fareComponent;
        protected ExtrasTemplate extrasTemplate;

        public CostListItem(CostPaymentRecyclerAdapter adapter, FareComponent fareComponent, ExtrasTemplate extrasTemplate) {
            super(adapter);

            this.fareComponent = fareComponent;
            this.extrasTemplate = extrasTemplate;
            this.type = ItemType.COST;
        }

        /**
         * Matches another cost row whose component is equal; anything else, payment rows included,
         * falls back to identity in super.equals.
         */
        @Override
        public boolean equals(Object o){

            if(o instanceof CostListItem &&
                    ((CostListItem)o).fareComponent.equals(fareComponent)){

                return true;
            } else {

                return super.equals(o);
            }
        }

        public FareComponent getFareComponent() {
            return fareComponent;
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }
    }

    /**
     * Row for a recorded payment, identified by its PaymentEntry.
     */
    public static class PaymentListItem extends ListItem {
        protected PaymentEntry paymentEntry;
    
        public PaymentListItem(CostPaymentRecyclerAdapter adapter, PaymentEntry paymentEntry) {
            super(adapter);
        
            this.paymentEntry = paymentEntry;
            this.type = ItemType.PAYMENT;
        }
    
        /**
         * Same rule as CostListItem.equals, keyed on paymentEntry, so cost and payment rows never
         * compare equal.
         */
        @Override
        public boolean equals(Object o){
        
            if(o instanceof PaymentListItem &&
                    ((PaymentListItem)o).paymentEntry.equals(paymentEntry)){
            
                return true;
            } else {
            
                return super.equals(o);
            }
        }
    
        public PaymentEntry getPaymentEntry() {
            return paymentEntry;
        }
    
        @Override
        public boolean isClickable() {
            return false;
        }
    
        @Override
        public boolean shouldShow() {
            return true;
        }
    }

    /**
     * Fixed-height gap row; addExtras and addPaymentChoices put one at the top of their block.
     */
    public static class SpaceListItem extends ListItem {
        /**
         * Written straight into LayoutParams.height, so it is in pixels: 32 means 32 px, not 32
         * dp.
         */
        protected int spaceHeight;

        public SpaceListItem(CostPaymentRecyclerAdapter adapter, int spaceHeight) {
            super(adapter);

            this.spaceHeight = spaceHeight;
            this.type = ItemType.SPACE;
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }
    }

    /**
     * Row offering an extra that can be added, carrying the tariff id that AddCostViewHolder
     * passes into the price calculation.
     */
    public static class AddCostListItem extends ListItem {
        protected final ExtrasTemplate extrasTemplate;
        protected final String tariffId;

        public AddCostListItem(CostPaymentRecyclerAdapter adapter, ExtrasTemplate t, String tariffId) {
            super(adapter);

            this.extrasTemplate = t;
            this.tariffId = tariffId;
            this.type = ItemType.ADD_COST;
        }

        public ExtrasTemplate getExtrasTemplate() { return extrasTemplate; }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }
    }

    /**
     * Row offering a payment type to pick, built one per choice by addPaymentChoices.
     */
    public static class AddPaymentListItem extends ListItem {
        protected PaymentTypeResolver.PaymentTypeItem paymentChoice;

        public AddPaymentListItem(CostPaymentRecyclerAdapter adapter, PaymentTypeResolver.PaymentTypeItem c) {
            super(adapter);

            this.paymentChoice = c;
            this.type = ItemType.ADD_PAYMENT;
        }

        public PaymentTypeResolver.PaymentTypeItem getPaymentChoice() { return paymentChoice; }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }
    }

    /**
     * Inner, not static, so each holder reaches the adapter's paymentUtils, and the compiled
     * constructor takes the adapter as a hidden first parameter.
     */
    public abstract class ListItemViewHolder extends RecyclerView.ViewHolder {

        public ListItemViewHolder(View mainLayout) {
            super(mainLayout);
        }

        /**
         * Links the item to this holder, fills the views, then resets the click listener so a
         * recycled view forwards clicks to the item it now shows, not an earlier one.
         */
        public void onBind(final ListItem listItem){
            listItem.setViewHolder(this);
            bind(listItem);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItem.onClick();
                }
            });
        }

        /**
         * Each implementation checks the item's class first and leaves the views untouched for any
         * other kind.
         */
        protected abstract void bind(ListItem listItem);
    }

    /**
     * Shows a charged fare component with optional percentage, subtotal, VAT and discount lines
     * above the total.
     */
    public class CostListItemViewHolder extends ListItemViewHolder {
        protected TextView titleTextView;
        protected TextView subtitleTextView;
        protected TextView percentageTextView;
        protected TextView subtotalTitleTextView;
        protected TextView subtotalTextView;
        protected TextView vatTitleTextView;
        protected TextView vatTextView;
        protected TextView discountTitleTextView;
        protected TextView discountTextView;
        protected TextView totalTitleTextView;
        protected TextView totalTextView;

        public CostListItemViewHolder(View mainLayout) {
            super(mainLayout);

            titleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_title);
            subtitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_subtitle);
            percentageTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_percentage);
            subtotalTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_subtotal_title);
            subtotalTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_subtotal);
            vatTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_vat_title);
            vatTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_vat);
            discountTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_discount_title);
            discountTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_discount);
            totalTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_total_title);
            totalTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_total);
        }

        @Override
        public void bind(ListItem listItem) {
            if(listItem instanceof CostListItem){
                CostListItem costListItem = (CostListItem)listItem;

                titleTextView.setText(costListItem.fareComponent.desc.title);
                subtitleTextView.setText(costListItem.fareComponent.desc.sub_title);
                // Hidden first on every bind because holders are recycled; without this a row with
                // no rate could keep a previous row's percentage.
                percentageTextView.setVisibility(View.GONE);
                if (costListItem.extrasTemplate.rate_charge.rate > 0) {
                    percentageTextView.setVisibility(View.VISIBLE);
                    // The rate is stored in thousandths: a rate of 150 gives 150 / 1000 * 100 =
                    // "15.00 %".
                    percentageTextView.setText(String.format("%.2f %%", costListItem.extrasTemplate.rate_charge.rate /(double)1000.0 * 100.0));
                }
                // The subtotal line appears only when there is a positive subtotal and a VAT or
                // discount amount to set it apart from the total; e.g. sub 1000, vat 200, dis 0
                // shows it, while sub 1000 alone hides it.
                subtotalTitleTextView.setVisibility( ( costListItem.fareComponent.sub > 0 && ( costListItem.fareComponent.vat > 0 || costListItem.fareComponent.dis > 0 ) ) ? View.VISIBLE : View.GONE );
                subtotalTextView.setVisibility( ( costListItem.fareComponent.sub > 0 && ( costListItem.fareComponent.vat > 0 || costListItem.fareComponent.dis > 0 ) ) ? View.VISIBLE : View.GONE );
                vatTitleTextView.setVisibility( costListItem.fareComponent.vat > 0 ? View.VISIBLE : View.GONE );
                vatTextView.setVisibility( costListItem.fareComponent.vat > 0 ? View.VISIBLE : View.GONE );
                discountTitleTextView.setVisibility( costListItem.fareComponent.dis > 0 ? View.VISIBLE : View.GONE );
                discountTextView.setVisibility( costListItem.fareComponent.dis > 0 ? View.VISIBLE : View.GONE );
                // Texts are set even on hidden lines, so a view shown on a later bind never
                // carries stale figures.
                subtotalTextView.setText(MoneyFormat.formatTwo(costListItem.fareComponent.sub));
                vatTextView.setText(MoneyFormat.formatTwo(costListItem.fareComponent.vat));
                discountTextView.setText(MoneyFormat.formatTwo(costListItem.fareComponent.dis));
                totalTextView.setText(MoneyFormat.formatTwo(costListItem.fareComponent.tot));
            }
        }
    }
    
    /**
     * Shows a recorded payment's title, subtitle and amount.
     */
    public class PaymentListItemViewHolder extends ListItemViewHolder {
        protected TextView titleTextView;
        protected TextView subtitleTextView;
        protected TextView amountTextView;
        protected TextMaterial pencilTextMaterial;
    
        public PaymentListItemViewHolder(View mainLayout) {
            super(mainLayout);
        
            titleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_title);
            subtitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_subtitle);
            amountTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_amount);
            pencilTextMaterial = (TextMaterial)mainLayout.findViewById(R.id.list_item_receipt_payment_pencil);
        }
    
        @Override
        public void bind(ListItem listItem) {
            if(listItem instanceof PaymentListItem){
                PaymentListItem paymentListItem = (PaymentListItem)listItem;

                titleTextView.setText(paymentListItem.paymentEntry.desc.title);
                // The edit pencil goes INVISIBLE rather than GONE for selectable types, so the row
                // keeps its width either way.
                pencilTextMaterial.setVisibility(PaymentTypeResolver.isSelectableType(paymentListItem.getPaymentEntry().type) ? View.INVISIBLE : View.VISIBLE);
                subtitleTextView.setText(paymentListItem.paymentEntry.desc.sub_title);
                // formatOptional is used here instead of formatTwo, so the amount passed may be an
                // optional value.
                amountTextView.setText(MoneyFormat.formatOptional(paymentListItem.paymentEntry.amount));
            }
        }
    }

    /**
     * Renders a SpaceListItem as a plain view whose height is set per bind.
     */
    public class SpaceItemViewHolder extends ListItemViewHolder {

        private View spaceView;

        public SpaceItemViewHolder(View mainLayout) {
            super(mainLayout);

            spaceView = mainLayout.findViewById(R.id.list_item_receipt_space_view);
        }

        @Override
        public void bind(ListItem listItem) {
            if(listItem instanceof SpaceListItem){

                SpaceListItem spaceListItem = (SpaceListItem)listItem;
                // The existing LayoutParams object is changed in place, which alone does not
                // trigger a new layout pass.
                spaceView.getLayoutParams().height = spaceListItem.spaceHeight;
                // Needed so the height written above takes effect on the next layout.
                spaceView.requestLayout();
            }
        }
    }

    /**
     * Shows an extra that can be added, priced from its template and the item's tariff, reusing
     * the ids of the cost layout plus its pencil view.
     */
    public class AddCostViewHolder extends ListItemViewHolder {
        protected TextView titleTextView;
        protected TextView subtitleTextView;
        protected TextView percentageTextView;
        protected TextView subtotalTitleTextView;
        protected TextView subtotalTextView;
        protected TextView vatTitleTextView;
        protected TextView vatTextView;
        protected TextView discountTitleTextView;
        protected TextView discountTextView;
        protected TextView totalTitleTextView;
        protected TextView totalTextView;
        protected TextMaterial pencilTextMaterial;

        public AddCostViewHolder(View mainLayout) {
            super(mainLayout);

            titleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_title);
            subtitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_subtitle);
            percentageTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_percentage);
            subtotalTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_subtotal_title);
            subtotalTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_subtotal);
            vatTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_vat_title);
            vatTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_vat);
            discountTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_discount_title);
            discountTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_discount);
            totalTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_total_title);
            totalTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_cost_text_view_total);
            pencilTextMaterial = (TextMaterial)mainLayout.findViewById(R.id.list_item_receipt_cost_text_material_pencil);
        }

        @Override
        public void bind(ListItem listItem) {
            if(listItem instanceof AddCostListItem){
                AddCostListItem costListItem = (AddCostListItem)listItem;

                ExtrasTemplate et = costListItem.extrasTemplate;
                // Prices the template's own subtotal for the item's tariff; the result feeds the
                // quote built on the next line.
                long charge = paymentUtils.computeTaxedAmount(et, et.sub, costListItem.tariffId);
                // Builds the quote with a discount of 0.0 and a null last argument; title,
                // subtitle and the money figures all come from this holder.
                FareComponentHolder charges = paymentUtils.buildExtrasQuote(et.id, charge, 0.0, costListItem.tariffId, null);

                titleTextView.setText(charges.getTitle());
                subtitleTextView.setText(charges.getSubtitle());

                // Reset first because holders are recycled, then shown only when the template has
                // a rate.
                percentageTextView.setVisibility(View.GONE);
                if (costListItem.extrasTemplate.rate_charge.rate > 0) {
                    percentageTextView.setVisibility(View.VISIBLE);
                    percentageTextView.setText(String.format("%.2f %%", costListItem.extrasTemplate.rate_charge.rate /(double)1000.0 * 100.0));

                }

                double dis = 0 * costListItem.extrasTemplate.dis_mul;
                // With no subtotal the money lines stay hidden; VAT shows whenever vat_rate is
                // positive, so a rate-only extra still lists its VAT line.
                subtotalTitleTextView.setVisibility( ( costListItem.extrasTemplate.sub > 0 && ( costListItem.extrasTemplate.vat_rate > 0 || dis > 0 ) ) ? View.VISIBLE : View.GONE );
                subtotalTextView.setVisibility( ( costListItem.extrasTemplate.sub > 0 && ( costListItem.extrasTemplate.vat_rate > 0 || dis > 0 ) ) ? View.VISIBLE : View.GONE );
                vatTitleTextView.setVisibility( costListItem.extrasTemplate.vat_rate > 0 ? View.VISIBLE : View.GONE );
                vatTextView.setVisibility( costListItem.extrasTemplate.vat_rate > 0 ? View.VISIBLE : View.GONE );
                discountTitleTextView.setVisibility( dis > 0 ? View.VISIBLE : View.GONE );
                discountTextView.setVisibility( dis > 0 ? View.VISIBLE : View.GONE );
                // The total shows only for extras with a positive subtotal; rate-only extras have
                // no fixed amount to total.
                totalTitleTextView.setVisibility( costListItem.extrasTemplate.sub > 0 ? View.VISIBLE : View.GONE );
                totalTextView.setVisibility( costListItem.extrasTemplate.sub > 0 ? View.VISIBLE : View.GONE );
                pencilTextMaterial.setVisibility(View.GONE);

                // A positive subtotal shows the quote's money figures; otherwise the VAT and
                // discount views hold rates instead of amounts.
                if (costListItem.extrasTemplate.sub > 0) {
                    subtotalTextView.setText(MoneyFormat.formatTwo(charges.getSubtotal()));
                    vatTextView.setText(MoneyFormat.formatTwo(charges.getVat()));
                    discountTextView.setText(MoneyFormat.formatTwo(charges.getDiscount()));
                    totalTextView.setText(MoneyFormat.formatTwo(charges.getTotal()));
                } else {
                    // A null locale applies no localisation, so the decimal separator is always a
                    // dot; the rate is divided by 1000 before printing.
                    vatTextView.setText(String.format((Locale) null, "%.2f", costListItem.extrasTemplate.vat_rate/(double)1000.0) + "%");
                    // dis_mul is a fraction: 0.1 prints as "10.00%".
                    discountTextView.setText(String.format((Locale) null, "%.2f", costListItem.extrasTemplate.dis_mul * 100.0) + "%");
                }
            }
        }
    }

    /**
     * Shows one payment choice offered for selection; only the title is filled, with the amount
     * and pencil views hidden.
     */
    public class AddPaymentViewHolder extends ListItemViewHolder {
        protected TextView titleTextView;
        protected TextView subtitleTextView;
        protected TextView amountTitleTextView;
        protected TextView amountTextView;
        protected TextMaterial pencilTextMaterial;

        public AddPaymentViewHolder(View mainLayout) {
            super(mainLayout);

            titleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_title);
            subtitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_subtitle);
            amountTitleTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_amount_title);
            amountTextView = (TextView)mainLayout.findViewById(R.id.list_item_receipt_payment_amount);
            pencilTextMaterial = (TextMaterial)mainLayout.findViewById(R.id.list_item_receipt_payment_pencil);
        }

        @Override
        public void bind(ListItem listItem) {
            if(listItem instanceof AddPaymentListItem){
                PaymentTypeResolver.PaymentTypeItem c = ((AddPaymentListItem) listItem).getPaymentChoice();

                // Falls back to the choice's rank when it has no title.
                if (c.title != null) {
                    titleTextView.setText(c.title);
                } else {
                    titleTextView.setText(c.rank);
                }

                // The payment layout is shared with recorded payments, so its amount and edit
                // views are hidden here.
                pencilTextMaterial.setVisibility(View.GONE);
                amountTitleTextView.setVisibility(View.GONE);
                amountTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each row kind to its view type id, layout and holder class; ids must stay unique, since
     * onCreateViewHolder matches on them. COST and ADD_COST share a layout, as do PAYMENT and
     * ADD_PAYMENT, each with a different holder.
     */
    public enum ItemType {
        COST(0, R.layout.item_receipt_cost, CostListItemViewHolder.class),
        PAYMENT(1, R.layout.item_receipt_payment, PaymentListItemViewHolder.class),
        SPACE(2, R.layout.item_receipt_space, SpaceItemViewHolder.class),
        ADD_COST(3, R.layout.item_receipt_cost, AddCostViewHolder.class),
        ADD_PAYMENT(4, R.layout.item_receipt_payment, AddPaymentViewHolder.class);

        private int itemId;
        private int layoutResourceId;
        private Class<?> viewHolderClass;

        ItemType(int id, int layoutResourceId, Class<?> viewHolderClass){

            this.itemId = id;
            this.layoutResourceId = layoutResourceId;
            this.viewHolderClass = viewHolderClass;
        }

        public int getItemId() {
            return itemId;
        }

        /**
         * Inflates the layout into parent without attaching it, then calls the holder's (adapter,
         * View) constructor, the form an inner class constructor takes with its outer instance as
         * the first parameter.
         */
        public RecyclerView.ViewHolder getViewHolder(CostPaymentRecyclerAdapter adapter, ViewGroup parent) {
            try {
                // The holder class must be a non-static inner class of this adapter with a public
                // View constructor; otherwise getConstructor throws NoSuchMethodException.
                return (RecyclerView.ViewHolder)viewHolderClass.getConstructor(CostPaymentRecyclerAdapter.class, View.class).newInstance(adapter,
                        LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Reached only after a reflection failure was printed; the null result goes back to
            // the RecyclerView from onCreateViewHolder.
            return null;
        }
    }

    /**
     * Set through the adapter's constructor; ListItem.onClick calls it with the row model whose
     * view was tapped.
     */
    public interface CostPaymentRecyclerAdapterListener {
        public void onClickItem(ListItem listItem);
    }
}
