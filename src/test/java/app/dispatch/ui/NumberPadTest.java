/*
 * Checks NumberPad by binding it to a plain LinearLayout that holds a TextView and buttons with
 * the ids it looks up, then clicking those buttons. Without dot mode the typed digits are cents
 * shown with two decimals. With dot mode the dot key enters a decimal point, and bindWithLimit
 * caps the digits after it.
 */
package app.dispatch.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberPadTest {
    private LinearLayout container;
    private TextView display;
    private final NumberPad pad = new NumberPad();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        container = new LinearLayout(context);
        display = new TextView(context);
        display.setId(R.id.pane_numberpad_text);
        container.addView(display);
        // BUTTON_IDS supplies the digit buttons; the clear and dot buttons are added separately
        // after them.
        for (int id : NumberPad.BUTTON_IDS) {
            addButton(context, id);
        }
        addButton(context, R.id.ButtonC);
        addButton(context, R.id.ButtonDot);
    }

    private void addButton(Context context, int id) {
        Button b = new Button(context);
        b.setId(id);
        container.addView(b);
    }

    private void press(int id) {
        container.findViewById(id).performClick();
    }

    @Test
    public void amountIsTypedInCentsAndShownWithTwoDecimals() {
        pad.bind(container, false);
        assertEquals("0.00", display.getText().toString());

        press(R.id.Button0); // a leading zero is dropped
        press(R.id.Button1);
        press(R.id.Button2);
        press(R.id.Button3);
        press(R.id.Button4);
        assertEquals("12.34", pad.getValue());
        assertEquals("12.34", display.getText().toString());

        // C removes the last typed digit, so 1234 cents becomes 123, shown as 1.23.
        press(R.id.ButtonC);
        assertEquals("1.23", pad.getValue());
    }

    @Test
    public void doubleZeroKeyAndDotModeKeepOneDot() {
        pad.bind(container, false);
        press(R.id.Button5);
        press(R.id.ButtonDot); // "00" without dot mode
        assertEquals("5.00", pad.getValue());

        NumberPad dotPad = new NumberPad();
        dotPad.bind(container, true);
        press(R.id.Button4);
        press(R.id.ButtonDot);
        // The second dot is ignored, so the value keeps a single decimal point.
        press(R.id.ButtonDot);
        press(R.id.Button5);
        assertEquals("4.5", dotPad.getValue());
    }

    @Test
    public void decimalLimitStopsFurtherDigits() {
        NumberPad limited = new NumberPad();
        limited.bindWithLimit(container, true, 1);
        press(R.id.Button7);
        press(R.id.ButtonDot);
        press(R.id.Button2);
        // With a limit of one decimal, the 9 after 7.2 is dropped.
        press(R.id.Button9);
        assertEquals("7.2", limited.getValue());
    }

    @Test
    public void doubleZeroReplacesSelectedAmount() {
        pad.bind(container, false);
        pad.setSelectable(true);
        press(R.id.Button5);
        // When the pad is selectable, a long click on the display selects the amount, so the next
        // key replaces it instead of appending.
        display.performLongClick();
        press(R.id.ButtonDot); // "00" without dot mode
        assertEquals("0.00", pad.getValue());
        // After the replacement, typing goes on in cents: 7 gives 0.07.
        press(R.id.Button7);
        assertEquals("0.07", pad.getValue());
    }

    @Test
    public void wholePriceIsShownWithZeroCents() {
        pad.bind(container, false);
        pad.setValue("4");
        assertEquals("4.00", pad.getValue());
    }
}
