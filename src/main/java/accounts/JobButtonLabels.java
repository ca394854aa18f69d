/*
 * Supplies display labels for job-control buttons by registering string resources for the deliver
 * and cancel controls with EnumLabeler.
 */
package accounts;

import android.content.Context;

import com.cyridor.common.data.config.menu.JobButton;
import com.cyridor.dispatch.R;

import labels.EnumLabeler;

public class JobButtonLabels extends EnumLabeler<JobButton.JobControl> {

	public JobButtonLabels(Context ctx) {
		super(ctx, JobButton.JobControl.class);
		
		addLabel(JobButton.JobControl.deliver, R.string.Delivered);
		addLabel(JobButton.JobControl.cancel, R.string.Cancel);
		
	}
	
}
