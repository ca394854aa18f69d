/*
 * Names the actions a hardware key can trigger, each with its default media key codes. Some
 * actions share a code. INVALID carries -1, which is no real key.
 */
package app.keys;

import android.view.KeyEvent;

import java.util.ArrayList;

public enum KeyAction {
	ALARM(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), // 85
	ACCEPT(KeyEvent.KEYCODE_MEDIA_PREVIOUS), // 88
	DECLINE(KeyEvent.KEYCODE_MEDIA_NEXT),  // 87
	TAB_BACK(KeyEvent.KEYCODE_MEDIA_PREVIOUS),  // 88
	TAB_FORWARD(KeyEvent.KEYCODE_MEDIA_NEXT),  // 87
	INVALID(-1);

	private ArrayList<Integer> keyCodes;

	/**
	 * Varargs let one action list several key codes, though each constant here passes one.
	 */
	KeyAction(int... keyCode) {
		this.keyCodes = new ArrayList<>();
		for (int k : keyCode) {
			keyCodes.add(k);
		}
	}

	public ArrayList<Integer> getKeyCodes() {
		return keyCodes;
	}
}
