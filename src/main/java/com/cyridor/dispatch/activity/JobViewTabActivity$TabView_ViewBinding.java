/*
 * Binds the three views of a TabView from its inflated layout by resource id and clears them again
 * on unbind. Each lookup fails at bind time if the id is missing or the view has the wrong type.
 */
package com.cyridor.dispatch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class JobViewTabActivity$TabView_ViewBinding implements Unbinder
{
	private JobViewTabActivity.TabView target;

	public JobViewTabActivity$TabView_ViewBinding(JobViewTabActivity.TabView target, View source)
	{
		this.target = target;

		target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", LinearLayout.class);
		target.tabImage = Utils.findRequiredViewAsType(source, R.id.tabImage, "field 'tabImage'", ImageView.class);
		target.tabText = Utils.findRequiredViewAsType(source, R.id.tabText, "field 'tabText'", TextView.class);
	}

	@Override
	public void unbind()
	{
		JobViewTabActivity.TabView target = this.target;
		// The target is nulled before the fields are cleared, so a second unbind call throws here
		// instead of clearing twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tabLayout = null;
		target.tabImage = null;
		target.tabText = null;
	}
}
