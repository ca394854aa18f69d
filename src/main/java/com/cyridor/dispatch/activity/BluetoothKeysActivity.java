/*
 * Key test screen: on key release it shows a toast with the key code, replacing the previous
 * toast. It consumes all other key events except Back, which keeps its default handling.
 */
package com.cyridor.dispatch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyridor.dispatch.R;

public class BluetoothKeysActivity extends Activity {

	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_keys);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			// Consumed so that keys other than Back trigger no default action before onKeyUp
			// reports them.
			return true;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		
		if (toast != null) {
			// Cancelling the previous toast keeps rapid presses from queueing one toast per key.
			toast.cancel();
		}
		toast = Toast.makeText(this, getString(R.string.KEY_CODE) + " = " + keyCode, Toast.LENGTH_SHORT);
		toast.show();
		
		return true;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		return true;
	}
}
