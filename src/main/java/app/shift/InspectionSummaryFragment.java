/*
 * Shows a read-only copy of the pending inspection result, laid out by the session's
 * pre-inspection definition, together with the time it was filed. onCreate matches saved result
 * items to definition items by key and adds a non-editable row, in definition order, for each
 * definition item that has a saved value. onCreateView reuses the inspection form layout, hides
 * its submit button and fills in the filed time.
 */
package app.shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.workshift.inspection.InspectionListDef;
import com.cyridor.common.data.workshift.inspection.InspectionResult;
import com.cyridor.common.data.workshift.inspection.item.InputItem;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.data.inspection.Inspections;

import app.inspection.InspectionAdapter;
import app.receipts.ReceiptDataBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionSummaryFragment extends Fragment {

    private DriverApp driver;

    private TextView    titleView;
    private TextView subtitleView;
    private TextView    filedView;
    private RecyclerView  itemsView;
    private Button submitButton;

    InspectionAdapter adapter;
    List<InspectionAdapter.InputRow> items = new ArrayList<>();

    public static InspectionSummaryFragment newInstance() {
        return new InspectionSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        driver = ((DriverApp) getActivity().getApplication());

        InspectionListDef inspection = getPreInspection();
        InspectionResult result = driver.getSessionManager().getPendingInspection();
        // A no-op listener, because rows in the summary are built as non-editable and nothing
        // needs recomputing.
        InspectionAdapter.OnChangeListener changeListener = () -> {};

        // Saved items are indexed by key; if a key repeats, the last item wins.
        Map<String, InspectionResult.ItemResult> rowMap = new HashMap<>();

        if(result != null) {
            for(InspectionResult.ItemResult item : result.items) {
                rowMap.put(item.key, item);
            }
        }

        adapter = new InspectionAdapter(items, this);

        if(inspection != null) {
            for(InputItem item : inspection.items) {
                InspectionResult.ItemResult resultItem = rowMap.get(item.key);
                // Definition items without a saved value are skipped, and saved items that are not
                // in the definition never appear.
                if(resultItem != null) {
                    items.add(InspectionAdapter.InputRow.create(item, resultItem.value, false, changeListener));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.inspection, container, false);

        titleView = view.findViewById(R.id.inspection_tv_title);
        subtitleView = view.findViewById(R.id.inspection_tv_subtitle);
        filedView = view.findViewById(R.id.inspection_tv_filed);
        InspectionListDef inspectionList = getPreInspection();

        if(inspectionList != null) {
            titleView.setText(inspectionList.title);
            subtitleView.setText(inspectionList.sub_title);
        }

        submitButton = view.findViewById(R.id.inspection_button_submit);

        itemsView = view.findViewById(R.id.inspection_rv_items);
        itemsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        itemsView.setAdapter(adapter);
        itemsView.setVisibility(View.VISIBLE);

        submitButton.setEnabled(false);
        // The shared layout's submit button is removed from view because the summary has nothing
        // to submit.
        submitButton.setVisibility(View.GONE);

        InspectionResult result = driver.getSessionManager().getPendingInspection();

        // Without a pending result, the filed view keeps the layout's default visibility and text.
        if(result != null) {
            filedView.setVisibility(View.VISIBLE);
            // filed is in seconds; multiplying by 1000L makes the product a long, so for example
            // 1700000000 becomes 1700000000000 ms instead of overflowing int.
            filedView.setText(ReceiptDataBuilder.DATE_FORMAT.format(result.filed * 1000L));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the definition's pre list, or null when the session has no inspections.
     */
    InspectionListDef getPreInspection() {
        Inspections inspections = driver.getSessionManager().getInspections();
        if(inspections == null) return null;
        return inspections.pre;
    }
}
