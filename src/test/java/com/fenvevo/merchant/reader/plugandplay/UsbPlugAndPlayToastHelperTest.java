/*
 * Checks the toast that UsbPlugAndPlayToastHelper shows when a USB reader is disconnected: its
 * gravity, vertical offset and text. The helper's suspend showToast is driven from Java through
 * runBlocking, with the main dispatcher swapped for Unconfined. ShadowToast then captures the
 * toast that was shown.
 */
package com.fenvevo.merchant.reader.plugandplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.fenvevo.base.CoroutinesDispatcherProvider;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbPlugAndPlayToastHelperTest {

    @Test
    public void disconnectionShowsTheDisconnectedMessageAtTheBottom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Unconfined runs the main-dispatcher work in place on the test thread, so the toast
        // already exists when runBlocking returns.
        CoroutinesDispatcherProvider dispatchers = new CoroutinesDispatcherProvider() {
            @Override
            public CoroutineDispatcher getMain() {
                return Dispatchers.getUnconfined();
            }
        };
        UsbPlugAndPlayToastHelper helper = new UsbPlugAndPlayToastHelper(context, dispatchers);

        // The lambda passes runBlocking's continuation straight into the suspend function, which
        // is how Java calls it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                helper.showToast(UsbPlugAndPlayToastHelper.ConnectionState.USB_DISCONNECTED, continuation));

        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        // The expected offset is the margin_16x dimension with its fraction cut off by the int
        // cast.
        assertEquals((int) context.getResources().getDimension(
                com.fenvevo.merchant.reader.R.dimen.margin_16x), toast.getYOffset());
        assertTrue(containsText(toast.getView(), "Card reader disconnected from USB."));
    }

    /**
     * Depth-first search through a view tree for a TextView whose text equals the given string.
     * The first match stops the search, and a leaf that is not a TextView or an empty group yields
     * false.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
