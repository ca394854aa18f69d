/*
 * Drives JsonObject2 and JsonArray through parsing, typed reads, fallbacks and writes under
 * Robolectric, which supplies the platform org.json. It also feeds a JsonArray to Record.parseList
 * to see how malformed entries are filtered. Required reads throw JsonException on any missing or
 * mistyped value. The opt* reads return a default or null instead.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.Collections;
import java.util.List;

import config.ProfileRecord;
import config.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON wrapper over android's org.json: parsing, required and optional reads, writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonObject2Test {

    @Test
    public void recordListSkipsEntriesWhoseRequiredFieldIsMissing() {
        // The first entry carries every key, while the second and third each lack keys the first
        // has. Only the first comes out as a record.
        JsonArray list = new JsonArray("[{\"g\":1,\"t\":1,\"f\":\"Day\",\"p\":[\" a \",\"\"]},"
                + "{\"g\":1,\"t\":1},{\"g\":2}]");
        List<Record> records = Record.parseList(list);
        assertEquals(1, records.size());
        ProfileRecord profile = (ProfileRecord) records.get(0);
        assertEquals("Day", profile.title);
        // The entry has no alias key, so alias stays null rather than empty.
        assertNull(profile.alias);
        // Tag " a " is trimmed to "a", and the empty tag is dropped, which leaves a one-element
        // set.
        assertEquals(Collections.singleton("a"), profile.tags);
    }

    @Test
    public void parsesNestedObjectsAndArraysOverTheSameStorage() {
        JsonObject2 o = new JsonObject2("{\"id\":7,\"data\":{\"name\":\"A\"},\"list\":[1,2]}");
        assertEquals(7, o.getInt("id"));
        assertEquals("A", o.getObject("data").getString("name"));
        assertEquals(2, o.getArray("list").getInt(1));

        // getObject and getArray return views over the parent's storage, so these writes show up
        // in o.toString(). The output keeps the keys in their parsed order.
        o.getObject("data").put("name", "B");
        o.getArray("list").put(3);
        assertEquals("{\"id\":7,\"data\":{\"name\":\"B\"},\"list\":[1,2,3]}", o.toString());
    }

    @Test
    public void requiredReadOfAMissingOrMistypedValueThrowsJsonException() {
        JsonObject2 o = new JsonObject2("{\"name\":\"x\"}");
        try {
            // Three failure cases are checked: a key that is absent, a string read as an int, and
            // a string read as an object.
            o.getInt("missing");
            fail();
        } catch (JsonException expected) {
        }
        try {
            o.getInt("name");
            fail();
        } catch (JsonException expected) {
        }
        try {
            o.getObject("name");
            fail();
        } catch (JsonException expected) {
        }
    }

    @Test
    public void textThatIsNotAnObjectOrArrayThrowsJsonException() {
        try {
            // Array text is rejected by the object constructor, and broken text is rejected by
            // JsonArray. Both raise JsonException rather than the platform's checked
            // JSONException.
            new JsonObject2("[1]");
            fail();
        } catch (JsonException expected) {
        }
        try {
            new JsonArray("{not json");
            fail();
        } catch (JsonException expected) {
        }
    }

    @Test
    public void optionalReadsFallBack() {
        JsonObject2 o = new JsonObject2("{\"n\":null,\"s\":\"v\"}");
        assertEquals(-1, o.optInt("missing", -1));
        // optString with no default gives "" for a missing key, while an explicit null default is
        // returned as given.
        assertEquals("", o.optString("missing"));
        assertNull(o.optString("missing", null));
        // A JSON null and a missing key both count as absent for optStringOrNull, and optObject
        // gives null for a value that is not an object.
        assertNull(o.optStringOrNull("n"));
        assertEquals("v", o.optStringOrNull("s"));
        assertNull(o.optObject("s"));
        assertNull(o.optArray("missing"));
    }

    @Test
    public void nullWritesFollowTheirWriter() {
        // putOpt with null writes nothing, while putNullableString stores an explicit JSON null,
        // so "c" exists and isNull is true.
        JsonObject2 o = new JsonObject2().put("a", 1).putOpt("b", null).putNullableString("c", null);
        assertFalse(o.has("b"));
        assertTrue(o.has("c"));
        assertTrue(o.isNull("c"));
        // Putting a null Object over an existing key removes it rather than storing JSON null.
        o.put("a", (Object) null);
        assertFalse(o.has("a"));
    }
}
