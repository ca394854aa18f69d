package com.zalsavel.ui.components.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;

import app.illustration.IllustrationTheme;
import com.airbnb.lottie.LottieAnimationView;
import com.cyridor.dispatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The illustration movie plays the animation of the product tier its XML names, and shows nothing
 * for a tier number it does not know or when the tier is taken away.
 */
@RunWith(RobolectricTestRunner.class)
public class OttoMovieTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private OttoMovie movie(String tier) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.productTier, tier)
                .addAttribute(R.attr.colorScheme, "2")
                .build();
        return new OttoMovie(activity, attrs);
    }

    @Test
    public void playsTheAnimationOfTheTierItsXmlNames() {
        OttoMovie movie = movie("1");

        assertEquals(1, movie.getChildCount());
        assertTrue(movie.getChildAt(0) instanceof LottieAnimationView);

        movie.setIllustration(null, IllustrationTheme.DEFAULT);
        assertEquals(0, movie.getChildCount());
    }

    @Test
    public void showsNothingForATierNumberItDoesNotKnow() {
        assertEquals(0, movie("5").getChildCount());
    }
}
