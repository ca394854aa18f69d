/*
 * Lists the permit categories held by the app's PermitManager, each marked pending, active or
 * blank, and opens a category's PermitFragment on tap. onCreateView registers this fragment as a
 * manager listener, asks for a refresh and draws the current state at once, and onDestroyView
 * unregisters it. Each manager event reposts updateViews to the UI thread. updateViews copies the
 * categories into the adapter's list and toggles the progress bar and the empty text. The adapter
 * reads only that list, and the list is rebuilt only on the UI thread.
 */
package com.cyridor.driver.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.driver.data.permit.PermitCategory;

import app.jobs.PermitManager;
import app.observe.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permit categories the permit manager holds; a category opens its PermitFragment.
 * The list follows the manager's state and is refreshed when the screen is created.
 */
public class PermitsFragment extends Fragment implements Listener<PermitManager.PermitEvent> {

    /**
     * Set in onCreate from the host's application and used by every later callback to reach the
     * permit manager.
     */
    private DriverApp driverApp;
    /**
     * The adapter's backing list, a copy of the manager's categories that updateViews rebuilds.
     */
    private final List<PermitCategory> categories = new ArrayList<>();
    private final CategoryAdapter adapter = new CategoryAdapter();
    private ProgressBar progressBar;
    private TextView emptyText;

    public static PermitsFragment newInstance() {
        return new PermitsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a DriverApp.
        driverApp = (DriverApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_permits, container, false);

        Toolbar toolbar = v.findViewById(R.id.cyridor_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.Permits);

        RecyclerView recycler = v.findViewById(R.id.fragment_permits_recycler_view_categories);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        progressBar = v.findViewById(R.id.fragment_permits_progress_bar);
        emptyText = v.findViewById(R.id.fragment_permits_text_view_empty);

        PermitManager permits = driverApp.getPermitManager();
        // The listener is added before refresh so that events raised by the refresh reach this
        // fragment. updateViews then shows the state right away, for example the spinner while the
        // manager is REFRESHING.
        permits.addListener(this);
        permits.refresh();
        updateViews();
        return v;
    }

    @Override
    public void onDestroyView() {
        // This pairs with addListener in onCreateView, so a recreated view does not register twice
        // and events stop reaching views that no longer exist.
        driverApp.getPermitManager().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onEvent(PermitManager.PermitEvent event, Object payload) {
        // Updates are posted through the activity, so with no activity attached the event is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed before the runnable runs, and isAdded keeps the
                // views from being touched then.
                if (isAdded()) {
                    updateViews();
                }
            }
        });
    }

    void updateViews() {
        PermitManager permits = driverApp.getPermitManager();
        categories.clear();
        categories.addAll(permits.getCategories());
        adapter.notifyDataSetChanged();

        // The empty text shows only when the manager is not refreshing and there are no
        // categories, so an empty list during a refresh shows just the spinner.
        boolean refreshing = permits.getState().getStatus() == PermitManager.PermitStatus.REFRESHING;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(!refreshing && categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        CategoryHolder(View v) {
            super(v);
            name = v.findViewById(R.id.item_permit_category_text_view_name);
            status = v.findViewById(R.id.item_permit_category_text_view_status);
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_permit_category, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            // The category is final so the click listener keeps this row's category instead of
            // looking up the position later.
            final PermitCategory category = categories.get(position);
            holder.name.setText(category.usageBlockCategory.name);
            // A pending update is shown over the active permit.
            if (category.pending != null) {
                holder.status.setText(R.string.Permit_pending);
            } else if (category.active != null) {
                holder.status.setText(R.string.Permit_active);
            } else {
                holder.status.setText("");
            }
            // A tap opens the category's PermitFragment by cat_id in the main container, on the
            // back stack so that Back returns here. The host activity must be MainActivity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container,
                            PermitFragment.newInstance(category.usageBlockCategory.cat_id), "PermitFragment");
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
