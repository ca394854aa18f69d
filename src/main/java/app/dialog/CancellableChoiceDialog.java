/*
 * Choice alert dialog that passes no click listener and true as the final flag, unlike
 * ClickableChoiceDialog.
 */
package app.dialog;

import android.app.Activity;

import com.cyridor.driver.app.alert.AbstractChoiceAlertDialog;

public class CancellableChoiceDialog extends AbstractChoiceAlertDialog {

	public CancellableChoiceDialog(Activity activity, int title_id, int messsage_id)
	{
		super(activity, title_id, messsage_id, null, true);
	}

}
