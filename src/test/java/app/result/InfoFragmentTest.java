/*
 * Renders small InfoFragment and CompletionFragment subclasses in a Robolectric activity and reads
 * the resulting views. The subclasses supply fixed content. The tests check which content string
 * lands in which view, the numbered accessibility labels, the description's visibility and the
 * completion title taken from resources.
 */
package app.result;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyridor.dispatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ui.activation.LinkType;

/** The info and completion pages fill their layouts from the content the subclass gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoFragmentTest {

    public static class StepsFragment extends InfoFragment {
        /**
         * Stays null unless a test sets it, which drives the hidden-description case.
         */
        String description;

        @Override
        public InfoContent getContent() {
            // Seven strings in order; the tests read the second as the title, the fourth as item
            // two and the fifth as item three.
            return new InfoContent("Pay by QR", "How it works", "Open the app", "Scan the code",
                    "Confirm", "Terms apply", description);
        }

        @Override
        public Intent createLinkIntent(LinkType type) {
            return null;
        }
    }

    public static class DoneFragment extends CompletionFragment {
        @Override
        public CompletionContent getContent() {
            return new CompletionContent(R.string.completedTitle);
        }

        @Override
        public void onAnimationEnd() {
        }
    }

    private static View show(Fragment fragment) {
        // setup drives the activity through its lifecycle so a fragment can be attached and laid
        // out.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so requireView has a view to return right
        // after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    @Test
    public void itemsAreShownAndNumberedForScreenReaders() {
        StepsFragment fragment = new StepsFragment();
        fragment.description = "Takes a minute";
        View view = show(fragment);

        assertEquals("How it works", ((TextView) view.findViewById(R.id.info_title)).getText().toString());
        assertEquals("Scan the code", ((TextView) view.findViewById(R.id.info_item_two)).getText().toString());
        // The third item's content description carries the prefix "3. " so screen readers announce
        // its position.
        assertEquals("3. Confirm", view.findViewById(R.id.info_view_three).getContentDescription());
        assertEquals(View.VISIBLE, view.findViewById(R.id.info_description).getVisibility());
    }

    @Test
    public void missingDescriptionIsHidden() {
        View view = show(new StepsFragment());

        // With a null description the view is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, view.findViewById(R.id.info_description).getVisibility());
    }

    @Test
    public void completionPageShowsItsTitle() {
        View view = show(new DoneFragment());

        assertEquals(view.getContext().getString(R.string.completedTitle),
                ((TextView) view.findViewById(R.id.completedTitle)).getText().toString());
    }
}
