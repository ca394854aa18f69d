/*
 * Builds a minimal SumUpBaseActivity subclass and supplies its dependency component as reflection
 * proxies, then checks that setLabel writes a string resource into a TextView found by id. The
 * component is installed through a static setter on BaseCommonInjectionManager, which is why
 * tearDown clears it after each test.
 */
package com.fenvevo.base.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.LoginStateProvider;
import com.fenvevo.base.common.di.BaseCommonComponent;
import com.fenvevo.base.common.di.BaseCommonInjectionManager;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SumUpBaseActivityTest {

    /** A signed-in screen with one label. */
    public static class LabelScreen extends SumUpBaseActivity {
        @Override
        public void onSafeCreate(Bundle bundle) {
            // The label takes android.R.id.text1 so that setLabel and findViewById below can
            // address it by that id.
            TextView label = new TextView(this);
            label.setId(android.R.id.text1);
            setContentView(label);
        }
    }

    @After
    public void tearDown() {
        BaseCommonInjectionManager.setBaseCommonComponent(null);
    }

    @Test
    public void aLabelSetFromAStringResourceShowsItsText() {
        // Answers by method name: configProvider yields a ConfigProvider whose is* methods return
        // false and others null, loginStateProvider yields one whose methods all return true, and
        // anything else returns null.
        BaseCommonInjectionManager.setBaseCommonComponent(proxy(BaseCommonComponent.class, method -> {
            if (method.equals("configProvider")) {
                return proxy(ConfigProvider.class, m -> m.startsWith("is") ? (Object) false : null);
            }
            if (method.equals("loginStateProvider")) {
                return proxy(LoginStateProvider.class, m -> true);
            }
            return null;
        }));
        LabelScreen screen = Robolectric.buildActivity(LabelScreen.class).setup().get();

        screen.setLabel(android.R.id.text1, android.R.string.ok);
        // The expected text comes from the same context's getString, so the check holds in any
        // locale.
        assertEquals(screen.getString(android.R.string.ok), ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
    }

    /**
     * Each call on the returned object is passed to answer with only its method name; the
     * arguments are ignored.
     */
    private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, method, args) -> answer.apply(method.getName())));
    }
}
