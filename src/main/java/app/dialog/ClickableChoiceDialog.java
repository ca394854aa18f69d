/*
 * Choice alert dialog that forwards the caller's click listener and passes false as the final
 * flag, the reverse of CancellableChoiceDialog.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import com.cyridor.driver.app.alert.AbstractChoiceAlertDialog;

public class ClickableChoiceDialog extends AbstractChoiceAlertDialog {

	public ClickableChoiceDialog(Activity activity, int title_id, int message_id, View.OnClickListener listener)
	{
		super(activity, title_id, message_id, listener, false);
	}

}
