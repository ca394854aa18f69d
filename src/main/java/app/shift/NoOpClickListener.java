/*
 * Positive-button handler for the background-location rationale dialog that does nothing itself;
 * the button's default dismissal still triggers the settings redirect.
 */
package app.shift;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
    final BackgroundLocationAction outer;

    NoOpClickListener(BackgroundLocationAction outer) {
        this.outer =outer;
    }

    @Override
    public void onClick(DialogInterface di, int i)
    {
        // Nothing
    }
}
