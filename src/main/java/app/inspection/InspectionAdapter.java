/*
 * Shows inspection input rows in a RecyclerView and picks a checkbox, text, integer or spinner
 * holder from the class of each row's input item. Every holder inflates the same item layout and
 * makes only its own input widget visible. On binding, the adapter passes the row to
 * InputRow.bind, which hands it to the holder. The holder keeps the row, fills in the label and
 * description, and then binds the value. Widget edits are written back into the row as a string,
 * and each write calls the row's change listener.
 */
package app.inspection;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.workshift.inspection.item.BoolInputItem;
import com.cyridor.common.data.workshift.inspection.item.InputItem;
import com.cyridor.common.data.workshift.inspection.item.IntegerInputItem;
import com.cyridor.common.data.workshift.inspection.item.OptionsInputItem;
import com.cyridor.common.data.workshift.inspection.item.StringInputItem;
import com.cyridor.dispatch.R;

import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Fragment fragment;
    /**
     * Rows in display order; positions passed in by the RecyclerView index straight into this
     * list.
     */
    private List<InputRow> items;

    public InspectionAdapter(List<InputRow> items, Fragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * The numbers must match the cases in onCreateViewHolder, and they do not follow the order of
     * the checks here: IntegerInputItem is 3, not 1. An item of none of the four classes gets -1.
     */
    static int typeOf(InputItem item) {
        if (item instanceof BoolInputItem) {
            return 0;
        } else if (item instanceof IntegerInputItem) {
            return 3;
        } else if (item instanceof StringInputItem) {
            return 1;
        } else if (item instanceof OptionsInputItem) {
            return 2;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is worked out once, when the row is constructed, so it is not recomputed from
        // the item here.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the holder view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_inspection_item, parent, false);

        switch (viewType) {
            case 0:
                return new CheckBoxHolder(v, fragment);

            case 1:
                return new EditTextHolder(v, fragment);

            case 2:
                return new SpinnerHolder(v, fragment);

            case 3:
                return new IntegerHolder(v, fragment);
        }

        return null;
    }

    /**
     * Called by InputRow.setValue on every value change, including each change made through a
     * bound widget.
     */
    public interface OnChangeListener {
        void onChange();
    }

    /**
     * Looks up the label and description views once per holder and keeps the last bound row, so
     * widget listeners write into the row currently shown.
     */
    abstract static class ViewHolderBase extends RecyclerView.ViewHolder {
        final Fragment fragment;
        InputRow row;
        public TextView labelView;
        public TextView descView;

        public ViewHolderBase(View itemView, Fragment fragment) {
            super(itemView);

            labelView = (TextView) itemView.findViewById(R.id.fragment_inspection_item_tv_label);
            descView = (TextView) itemView.findViewById(R.id.fragment_inspection_item_tv_desc);

            this.fragment = fragment;
        }

        void bindItem(InputRow row) {
            this.row = row;

            // If the fragment is not added, the row is still recorded but no views are touched and
            // bindValue is skipped.
            if (!fragment.isAdded()) {
                return;
            }

            labelView.setText(row.getLabel());
            descView.setText(row.getDescription());
            bindValue();
        }

        abstract void bindValue();
    }

    /**
     * Pairs an input item with its current value as a string, an editable flag and the listener
     * that is told of changes.
     */
    public static class InputRow {
        final InputItem item;
        final boolean editable;
        final OnChangeListener listener;
        protected final int type;
        /**
         * The constructor always overwrites this default, so a null passed to create stays null;
         * hasValue and the spinner binding both allow for that.
         */
        String value = "";

        protected InputRow(InputItem item, String value, boolean editable, OnChangeListener listener) {
            this.type = InspectionAdapter.typeOf(item);
            this.item = item;
            this.value = value;
            this.editable = editable;
            this.listener = listener;
        }

        public static InputRow create(InputItem item, String value, boolean editable, OnChangeListener listener) {
            return new InputRow(item, value, editable, listener);
        }

        /**
         * Holders that do not extend ViewHolderBase are skipped without error.
         */
        public void bind(RecyclerView.ViewHolder holder) {
            if (holder instanceof ViewHolderBase) {
                ((ViewHolderBase) holder).bindItem(this);
            }
        }

        public String getDescription() {
            return item.description;
        }

        public InputItem getItem() {
            return item;
        }

        public String getKey() {
            return item.key;
        }

        public String getLabel() {
            return item.label;
        }

        public String getValue() {
            return this.value;
        }

        public int getType() {
            return type;
        }

        public boolean hasValue() {
            // Whitespace-only text counts as no value: "  " gives false.
            return this.value != null && this.value.trim().length() > 0;
        }

        public void setValue(String value) {
            this.value = value;
            // Runs on every call, even when the new string equals the old one.
            listener.onChange();
        }
    }

    static class CheckBoxHolder extends ViewHolderBase {
        final CheckBox checkBox;

        public CheckBoxHolder(View itemView, Fragment fragment) {
            super(itemView, fragment);
            checkBox = (CheckBox) itemView.findViewById(R.id.fragment_inspection_item_checkbox_value);
        }

        @Override
        void bindValue() {
            this.checkBox.setVisibility(View.VISIBLE);
            // Only the exact string "true" checks the box; null, "" and "TRUE" all leave it
            // unchecked.
            this.checkBox.setChecked("true".equals(this.row.getValue()));

            this.itemView.setEnabled(row.editable);
            this.checkBox.setEnabled(row.editable);

            // Rows that cannot be edited get no new click listeners in this bind.
            if (row.editable) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the row itself does not toggle the box, so it is toggled by
                        // hand before the new state is stored as "true" or "false".
                        checkBox.toggle();
                        row.setValue(checkBox.isChecked() ? "true" : "false");
                    }
                });
                this.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A direct tap has already toggled the box, so only its new state is
                        // stored.
                        row.setValue(checkBox.isChecked() ? "true" : "false");
                    }
                });
            }
        }
    }

    static class EditTextHolder extends ViewHolderBase {
        final EditText editText;
        TextWatcher watcher;

        public EditTextHolder(View itemView, Fragment fragment) {
            super(itemView, fragment);
            editText = (EditText) itemView.findViewById(R.id.fragment_inspection_item_et_string_value);
        }

        @Override
        void bindValue() {
            this.editText.setVisibility(View.VISIBLE);
            // The previous watcher is removed before setText. Otherwise, setting the text would
            // report the bound value back through setValue as if the user had typed it, and
            // watchers would pile up across rebinds of a recycled holder.
            this.editText.removeTextChangedListener(watcher);
            this.editText.setText(row.getValue());
            this.editText.setEnabled(row.editable);

            this.editText.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The whole text is written on every edit, so the change listener fires once
                    // per keystroke.
                    row.setValue(editable.toString());
                }
            });
        }
    }

    /**
     * Follows the same steps as EditTextHolder but uses the layout's integer field; the value is
     * kept as a string and is not parsed here.
     */
    static class IntegerHolder extends ViewHolderBase {
        final EditText editText;
        TextWatcher watcher;

        public IntegerHolder(View itemView, Fragment fragment) {
            super(itemView, fragment);
            editText = (EditText) itemView.findViewById(R.id.fragment_inspection_item_et_integer_value);
        }

        @Override
        void bindValue() {
            this.editText.setVisibility(View.VISIBLE);
            // The watcher is removed for the same reason as in EditTextHolder: so that setText
            // does not count as a user edit.
            this.editText.removeTextChangedListener(watcher);
            this.editText.setText(row.getValue());
            this.editText.setEnabled(row.editable);

            this.editText.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    row.setValue(editable.toString());
                }
            });
        }
    }

    static class SpinnerHolder extends ViewHolderBase {
        final Spinner spinner;

        public SpinnerHolder(View itemView, Fragment fragment) {
            super(itemView, fragment);
            spinner = (Spinner) itemView.findViewById(R.id.fragment_inspection_item_spn_value);
        }

        @Override
        public void bindItem(InputRow row) {
            super.bindItem(row);
            this.spinner.setVisibility(View.VISIBLE);
        }

        @Override
        void bindValue() {
            this.spinner.setVisibility(View.VISIBLE);

            // An item that is not an OptionsInputItem, or one with an empty options list, gets a
            // visible spinner but no new adapter or listener.
            if (this.row.getItem() instanceof OptionsInputItem) {
                OptionsInputItem optionsInputItem = (OptionsInputItem) this.row.getItem();

                if (!optionsInputItem.options.isEmpty()) {
                    spinner.setEnabled(row.editable);

                    // A new adapter is built from the item's options on every bind.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_item, optionsInputItem.options);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);

                    String value = row.getValue();
                    // Selects the first option equal to the stored value; if the value is null or
                    // matches no option, the selection is left as the spinner sets it.
                    if (value != null) {
                        for (int i = 0; i < optionsInputItem.options.size(); i++) {
                            if (value.equals(optionsInputItem.options.get(i))) {
                                this.spinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    // Each selection event stores the chosen option text as the row value, which
                    // in turn notifies the row's listener.
                    this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            String selected = (String) adapterView.getItemAtPosition(i);
                            row.setValue(selected);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }
        }
    }
}
