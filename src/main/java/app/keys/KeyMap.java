/*
 * Maps each key code to the actions it triggers. getActions never returns null, and it hides
 * volume keys unless they come from an alphabetic keyboard.
 */
package app.keys;

import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyMap extends HashMap<Integer, ArrayList<KeyAction>> {
	/**
	 * One shared list returned for every miss, so callers must not add to it.
	 */
	static final ArrayList<KeyAction> EMPTY = new ArrayList<>();

	/**
	 * Adding the same action twice lists it twice.
	 */
	public void addAction(Integer keyCode, KeyAction action) {
		ArrayList<KeyAction> list = get(keyCode);
		if (list == null) {
			list = new ArrayList<>();
			put(keyCode, list);
		}
		list.add(action);
	}

	public ArrayList<KeyAction> getActions(Integer keyCode, KeyEvent event) {
		// Volume up or down on a non-alphabetic device, such as a media remote, triggers nothing,
		// even if it is mapped.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			&& event.getDevice().getKeyboardType() != InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
			return EMPTY;
		}
		ArrayList<KeyAction> list = get(keyCode);
		return list == null ? EMPTY : list;
	}
}
