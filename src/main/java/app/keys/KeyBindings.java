/*
 * A key-binding table from action names to lists of key codes, turned into a KeyMap that looks up
 * actions by key code.
 */
package app.keys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnore;

public class KeyBindings extends HashMap<String, ArrayList<Integer>> {
	public KeyBindings() {
	}

	@JsonIgnore
	public KeyMap toKeyMap() {

		final KeyMap keyMap = new KeyMap();

		entrySet().forEach(entry -> {
			try {
				// Matches names in any letter case. A name with no matching KeyAction makes
				// valueOf throw, and the empty catch skips that whole entry.
				KeyAction keyAction = KeyAction.valueOf(entry.getKey().toUpperCase(Locale.ROOT));
				final ArrayList<Integer> value = entry.getValue();

				value.forEach(keyCode -> {
					keyMap.addAction(keyCode, keyAction);
				});
			} catch (IllegalArgumentException e) {
			}
		});

		return keyMap;

	}

}
