package app.dispatch.ui;

import com.cyridor.dispatch.activity.JobViewTabActivity;

/**
 * Callback for components that react when the job view switches tabs.
 */
public interface JobTabListener
{
	/**
	 * Invoked when a tab is selected
	 * @param tabId ID of the selected tab.
	 */
	void onTabSelected(JobViewTabActivity.TabId tabId);
}
