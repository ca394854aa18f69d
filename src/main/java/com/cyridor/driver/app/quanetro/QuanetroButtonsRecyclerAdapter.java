/*
 * Shows a list of ValueHolder items as a grid or list of labelled rows and reports taps on them.
 * Each row's text comes from passing the item's value through the Labeler. A tap pushes the row's
 * item into the selection subject, which callers get from getSelection and subscribe to.
 */
package com.cyridor.driver.app.quanetro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.dispatch.R;

import java.util.List;

import holder.ValueHolder;

import labels.Labeler;

import io.reactivex.subjects.PublishSubject;

public class QuanetroButtonsRecyclerAdapter extends RecyclerView.Adapter<QuanetroButtonsRecyclerAdapter.ViewHolder> {

    private Labeler labelFormatter;

    private List<ValueHolder> items;

    /**
     * A PublishSubject delivers only to subscribers present at the time of a tap; earlier taps are
     * not replayed to later subscribers.
     */
    private PublishSubject<ValueHolder> selection = PublishSubject.create();


    public QuanetroButtonsRecyclerAdapter(Labeler labelFormatter, List<ValueHolder> items) {
        this.labelFormatter = labelFormatter;
        this.items = items;
    }

    public PublishSubject<ValueHolder> getSelection() {
        return selection;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ValueHolder item = items.get(position);

        holder.labelText.setText(labelFormatter.label(item.getValue()));

        // A new listener is set on every bind, so a recycled row always reports the item it
        // currently shows rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection.onNext(item);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_quanetro_button, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.labelText)
        TextView labelText;

        public ViewHolder(View v) {
            super(v);
            // Fills labelText from the row view through the matching view binding.
            ButterKnife.bind(this, v);
        }
    }
}
