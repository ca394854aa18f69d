/*
 * Hides a debug dialog behind gestures on a container view. A long press arms the container; after
 * that, taps open the dialog if it is already unlocked, and otherwise five quick taps unlock it
 * and open it. The unlocked flag controls the debug icon's visibility, and the dialog's callback
 * locks and disarms it again through setUnlocked(false).
 */
package telmelix;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.alert.DebugAlertDialog;

public class DebugMenuUnlocker {
	private View container;
	private View debugIcon;
	private Activity activity;
	private int tapCount = 0;
	private long lastTapTime = 0;
	private boolean unlocked;
	/**
	 * While this is false, taps are ignored completely; a long press or setUnlocked sets it.
	 */
	private boolean unlockedPending;

	public DebugMenuUnlocker(Activity activity, final View container, boolean unlocked) {
		this.activity = activity;
		this.container = container;
		debugIcon = container.findViewById(R.id.debugIcon);

		container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				unlockedPending = true;
				Toast.makeText(activity, "*", Toast.LENGTH_SHORT).show();
				// A long press by itself keeps the icon hidden, because visibility depends only on
				// unlocked.
				updateIconVisibility();
				return true;
			}
		});
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unlockedPending) {
					if (DebugMenuUnlocker.this.unlocked) {
						showDebugDialog();
					} else {
						// Five taps, each within 500 ms of the previous one, unlock the debug menu
						if (lastTapTime != 0 && System.currentTimeMillis() - lastTapTime > 500) {
							// For taps at 0, 300 and 900 ms, the third comes 600 ms after the
							// second, so the count restarts and that tap counts as 1.
							tapCount = 0;
						}
						tapCount++;
						if (tapCount == 5) {
							DebugMenuUnlocker.this.unlocked = true;
							showDebugDialog();
							updateIconVisibility();
						}
						lastTapTime = System.currentTimeMillis();
					}
				}
			}
		});
		// setUnlocked also arms the container, so an instance that starts unlocked opens the
		// dialog on a tap with no long press.
		setUnlocked(unlocked);
		updateIconVisibility();
	}

	public void updateIconVisibility() {
		debugIcon.setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
	}

	public void setUnlocked(boolean unlocked) {
		this.unlockedPending = unlocked;
		this.unlocked = unlocked;
		updateIconVisibility();
	}

	public void showDebugDialog() {
		new DebugAlertDialog(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUnlocked(false);
			}
		}).show();
	}
}
