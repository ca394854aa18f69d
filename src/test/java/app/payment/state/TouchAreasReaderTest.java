/*
 * Feeds TouchAreasReader2 a small XML document through a proxy XmlResourceParser, then checks the
 * rectangle it reads out for a 1080 by 1920 display.
 */
package app.payment.state;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Collections;

/** The reader's touch areas, given in viewport units, are mapped to display pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchAreasReaderTest {

    @Test
    public void areasInViewportUnitsAreScaledToTheDisplay() throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<areas><viewport width=\"360\" height=\"640\"/>"
                + "<area left=\"10\" right=\"50\" top=\"20\" bottom=\"60\"/></areas>"));
        // The proxy forwards parser calls to a real XmlPullParser, so the reader walks the inline
        // XML.
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
                    // getAttributeIntValue is answered by hand. The attribute named by the second
                    // argument is parsed as an int, or the default in the third argument is
                    // returned when it is absent.
                    if (method.getName().equals("getAttributeIntValue")) {
                        String value = xml.getAttributeValue(null, (String) args[1]);
                        return value == null ? args[2] : Integer.valueOf(value);
                    }
                    // close is swallowed, since XmlPullParser has no such method.
                    return method.getName().equals("close") ? null : method.invoke(xml, args);
                });
        DisplayMetrics display = new DisplayMetrics();
        display.widthPixels = 1080;
        display.heightPixels = 1920;
        Bundle metaData = new Bundle();
        metaData.putInt("com.torlatro.sdk.feature.cardreader.sdk.touch_areas", 7);

        // Scaling 360 by 640 up to 1080 by 1920 is a factor of 3 on both axes. So left 10, top 20,
        // right 50 and bottom 60 become Rect(30, 60, 150, 180). The lambda ignores the id it is
        // asked for and returns the proxy.
        assertEquals(Collections.singletonList(new Rect(30, 60, 150, 180)),
                new TouchAreasReader2(display, metaData, id -> parser).read());
    }
}
