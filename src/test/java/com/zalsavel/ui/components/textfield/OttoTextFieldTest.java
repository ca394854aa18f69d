/*
 * Builds a text field whose input type comes from the textFieldInputType attribute, types a value,
 * and clicks the Material end icon to reveal it. It then checks the input type and that the text
 * is kept.
 */
package com.zalsavel.ui.components.textfield;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import com.cyridor.dispatch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A password field's end icon shows and hides the password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OttoTextFieldTest {

    @Test
    public void revealedPasswordStaysTextInput() {
        OttoTextField field = new OttoTextField(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                Robolectric.buildAttributeSet().addAttribute(R.attr.textFieldInputType, "129").build());
        field.setTextValue("pin-4711");

        // The end icon is looked up by the Material library's own id, since the field exposes no
        // accessor for it here.
        field.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();

        // Once revealed, the input is in the text class with the visible-password variation, and
        // the value typed before the click is unchanged.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                field.getEditText().getInputType());
        assertEquals("pin-4711", field.getEditText().getText().toString());
    }
}
