/*
 * Checks that OverlayState.setLevel stores the level in the result's state even for an empty
 * HailedJob.
 */
package app.queue;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.dispatch3.HailedJob;

public class OverlayStateTest {
    @Test
    public void levelIsSetOnAJobWithoutState() {
        OverlayState overlay = new OverlayState(HailedJob.createEmpty());
        overlay.setLevel(2);
        assertEquals(2, overlay.getResult().state.state);
    }
}
