/*
 * Feeds receipt rows into a RecyclerView list. setItems replaces the whole content, wrapping each
 * ReceiptRow in a TransactionItem. onCreateViewHolder inflates one item layout per holder, and
 * onBindViewHolder fills it from the item at that position. Tapping a row passes its
 * TransactionItem to the OnItemClickListener given at construction.
 */
package app.receipts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.format.Money;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    private ArrayList<TransactionItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public TransactionAdapter(Activity host, OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindWithListener(this.items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_srs_transaction, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Keeps the order of entries, so a newest-first list shows the newest at the top.
     * notifyDataSetChanged redraws every row, since no finer change information is worked out.
     */
    public void setItems(List<ReceiptRow> entries) {
        this.items.clear();
        for (ReceiptRow entry : entries) {
            this.items.add(new TransactionItem(this, entry));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TransactionItem item);
    }

    public static class TransactionItem {
        protected final ReceiptRow transaction;

        public TransactionItem(TransactionAdapter adapter, ReceiptRow transaction) {
            this.transaction = transaction;
        }

        public ReceiptRow getTransaction() {
            return this.transaction;
        }

        /**
         * Two items are equal when their rows have the same id, even if the row objects differ; an
         * object of any other type is never equal.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof TransactionItem) {
                return ((TransactionItem) object).transaction.getId().equals(transaction.getId());
            } else {
                return super.equals(object);
            }
        }
    }

    /**
     * Holds the item layout's views, looked up once per holder and reused as RecyclerView recycles
     * the holder for other positions.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TransactionItem item;
        protected TextView titleText;
        protected TextView subtitleText;
        protected TextView percentageText;
        protected TextView subtotalTitleText;
        protected TextView subtotalText;
        protected TextView vatTitleText;
        protected TextView vatText;
        protected TextView discountTitleText;
        protected TextView discountText;
        protected TextView totalTitleText;
        protected TextView totalText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.dateText = itemView.findViewById(R.id.srs_transaction_date_li_tv);
            this.titleText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_title);
            this.subtitleText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_subtitle);
            this.percentageText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_percentage);
            this.subtotalTitleText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_subtotal_title);
            this.subtotalText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_subtotal);
            this.vatTitleText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_vat_title_1);
            this.vatText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_vat_1);
            this.discountTitleText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_discount_title);
            this.discountText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_discount);
            this.totalTitleText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_total_title);
            this.totalText = itemView.findViewById(R.id.list_item_receipt_cost_text_view_total);
        }

        /**
         * The subtitle is cleared and the percentage and discount views are hidden on every bind.
         * Amounts are formatted with Money.formatThousandths and the date with the shared
         * DATE_FORMAT.
         */
        public void bindItem(TransactionItem item) {
            ReceiptRow entry = item.getTransaction();
            this.titleText.setText("#" + entry.getId());
            this.subtitleText.setText("");
            this.percentageText.setVisibility(View.GONE);
            this.dateText.setText(ReceiptDataBuilder.DATE_FORMAT.format(new Date(entry.timeMillis())));
            // The VAT label comes from string resources, through the view's context.
            this.vatTitleText.setText(vatText.getContext().getString(R.string.VAT));
            this.discountTitleText.setVisibility(View.GONE);
            this.discountText.setVisibility(View.GONE);
            this.subtotalText.setText(Money.formatThousandths(entry.subtotal()));
            this.vatText.setText(Money.formatThousandths(entry.vat()));
            this.totalText.setText(Money.formatThousandths(entry.total()));
        }

        /**
         * The click listener is set again on each bind, so a recycled holder reports the item it
         * shows now rather than an earlier one.
         */
        public void bindWithListener(final TransactionItem item) {
            this.item = item;
            bindItem(item);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionAdapter.this.listener.onItemClick(item);
                }
            });
        }
    }
}
