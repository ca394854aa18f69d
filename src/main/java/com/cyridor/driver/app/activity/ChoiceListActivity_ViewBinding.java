/*
 * Binds and releases the two views ChoiceListActivity declares with @BindView, looking each up by
 * id in the source view.
 */
package com.cyridor.driver.app.activity;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class ChoiceListActivity_ViewBinding implements Unbinder
	{
	  private ChoiceListActivity target;

	  /**
	   * findRequiredViewAsType fails if either id is absent or holds another view type.
	   */
	  public ChoiceListActivity_ViewBinding(ChoiceListActivity target, View source)
		  {
				this.target = target;
				target.itemRecycler = Utils.findRequiredViewAsType(source, R.id.itemRecycler, "field 'itemRecycler'", RecyclerView.class);
				target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", Button.class);
		  }

	  @Override
		public void unbind()
			{
				ChoiceListActivity target = this.target;
				// A second unbind throws; otherwise the target reference and both view fields are
				// nulled.
				if (target==null)
					throw new IllegalStateException("Bindings already cleared.");
				this.target = null;
				target.itemRecycler = null;
				target.cancelButton = null;
		    }
		}
