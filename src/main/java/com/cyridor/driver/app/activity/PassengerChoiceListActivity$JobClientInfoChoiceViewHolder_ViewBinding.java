/*
 * Binds the card, name and phone views of a passenger row's view holder by id, and clears them on
 * unbind.
 */
package com.cyridor.driver.app.activity;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class PassengerChoiceListActivity$JobClientInfoChoiceViewHolder_ViewBinding implements Unbinder
	{
	  private PassengerChoiceListActivity.JobClientInfoChoiceViewHolder target;

	  /**
	   * Each lookup fails if its id is missing from the row layout or holds another view type; the
	   * holder's foreground field is not bound here.
	   */
	  public PassengerChoiceListActivity$JobClientInfoChoiceViewHolder_ViewBinding(PassengerChoiceListActivity.JobClientInfoChoiceViewHolder target, View source)
	    {
			this.target = target;
			target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
			target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
			target.phoneText = Utils.findRequiredViewAsType(source, R.id.phoneText, "field 'phoneText'", TextView.class);
	    }

	  @Override
	  public void unbind()
	    {
			PassengerChoiceListActivity.JobClientInfoChoiceViewHolder target = this.target;
			// Unbinding twice throws; after the first call the target reference and its three view
			// fields are null.
			if (target==null) throw new IllegalStateException("Bindings already cleared.");
			this.target = null;

			target.card = null;
			target.nameText = null;
			target.phoneText = null;
	    }
	}
