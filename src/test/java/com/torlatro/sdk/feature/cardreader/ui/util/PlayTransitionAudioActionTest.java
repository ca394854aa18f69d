/*
 * Attaches a PlayTransitionAudioAction to a hand-driven lifecycle, with a Fade transition and a
 * new MediaPlayer, then takes the lifecycle from created to destroyed. The checks read the shadow
 * player's state, the transition's epicenter callback and the registry's observer count, so they
 * show everything that destroy undoes.
 */
package com.torlatro.sdk.feature.cardreader.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Rect;
import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.transition.Fade;
import androidx.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A transition's sound player is released when the screen that played it is destroyed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayTransitionAudioActionTest {

    private final LifecycleOwner owner = new LifecycleOwner() {
        // createUnsafe skips the main-thread check on lifecycle calls.
        final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    };

    @Test
    public void destroyReleasesThePlayerAndDetaches() {
        LifecycleRegistry lifecycle = (LifecycleRegistry) owner.getLifecycle();
        Transition transition = new Fade();
        // An epicenter callback is set only so the test can see destroy clear it; it is never
        // asked for an epicenter.
        transition.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(Transition t) {
                return null;
            }
        });
        MediaPlayer player = new MediaPlayer();
        // The action gets the same registry it observes, which lets it remove itself.
        lifecycle.addObserver(new PlayTransitionAudioAction(lifecycle, transition, player));

        // The lifecycle is created first, so ON_DESTROY reaches the observer as a step down from
        // CREATED.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);

        // END is the shadow player's state after release().
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
        assertNull(transition.getEpicenterCallback());
        // Zero observers means the action removed itself during ON_DESTROY.
        assertEquals(0, lifecycle.getObserverCount());
    }
}
