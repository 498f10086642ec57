/*
 * Round trips beans through JsonEncoder and JsonBinder. Brush holds a field of each kind the
 * binder must handle, including a field inherited from Base and a nested Brush, and Stamp covers a
 * static field and a concrete sorted set type. Other tests pin the encoding of plain values, of
 * null and empty input, and of explicit JSON nulls.
 */
package app.json.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

/** The JSON codec binds beans both ways: nested beans, collections, maps, enums, dates, arrays, inherited fields. */
public class JsonCodecTest {

    enum Kind { PEN, ERASER }

    /**
     * Gives Brush a superclass field, so the encoder and binder must look beyond the declared
     * class.
     */
    public static class Base {
        String owner;
    }

    public static class Brush extends Base {
        int size;
        long created;
        boolean shared;
        double opacity;
        Kind kind;
        Date saved;
        /**
         * Left null in the round trip to check that null fields are left out of the output.
         */
        String note;
        String[] tags;
        List<String> layers;
        Set<String> groups;
        Map<String, Integer> counts;
        /**
         * The nested bean is of the same class, so the binder has to recurse into its own type.
         */
        Brush child;
    }

    public static class Stamp {
        /**
         * A static field that must not appear in the JSON.
         */
        static final long serialVersionUID = 1L;
        String name;
        /**
         * Declared as TreeSet, not Set, so the binder has to build that exact class to assign the
         * field.
         */
        TreeSet<String> colors;
    }

    @Test
    public void beanRoundTrip() {
        Brush brush = new Brush();
        brush.owner = "ann";
        brush.size = 12;
        brush.created = 5L;
        brush.shared = true;
        brush.opacity = 0.5;
        brush.kind = Kind.ERASER;
        // assertEquals on Date compares milliseconds, so the encoding must keep full precision.
        brush.saved = new Date(1_700_000_000_000L);
        brush.tags = new String[] {"a", "b"};
        brush.layers = Arrays.asList("bg", "ink");
        // A HashSet has no fixed order; Set equality below compares contents only.
        brush.groups = new HashSet<>(Arrays.asList("x", "y"));
        brush.counts = new TreeMap<>();
        brush.counts.put("strokes", 3);
        brush.child = new Brush();
        brush.child.size = 2;

        String json = JsonEncoder.toJson(brush);
        assertFalse(json, json.contains("note")); // null fields are left out
        // fromJson returns Object, so the caller casts to the class it asked for.
        Brush back = (Brush) JsonBinder.fromJson(json, Brush.class);

        assertEquals("ann", back.owner);
        assertEquals(12, back.size);
        assertEquals(5L, back.created);
        assertTrue(back.shared);
        assertEquals(0.5, back.opacity, 0);
        assertEquals(Kind.ERASER, back.kind);
        assertEquals(brush.saved, back.saved);
        assertNull(back.note);
        assertArrayEquals(brush.tags, back.tags);
        assertEquals(brush.layers, back.layers);
        assertEquals(brush.groups, back.groups);
        assertEquals(brush.counts, back.counts);
        assertEquals(2, back.child.size);
        assertNull(back.child.kind);
    }

    @Test
    public void plainValuesAndEmptyText() {
        assertNull(JsonEncoder.toJson(null));
        // The string is quoted, and the quote inside it is escaped as \".
        assertEquals("\"a\\\"b\"", JsonEncoder.toJson("a\"b"));
        // Empty text binds to null, not to an empty bean.
        assertNull(JsonBinder.fromJson("", Brush.class));
        // A String target returns the trimmed text as it is, without JSON quotes.
        assertEquals("text", JsonBinder.fromJson("  text ", String.class));
    }

    @Test
    public void topLevelNumbersAndPrimitiveArrays() {
        assertEquals("5", JsonEncoder.toJson(5));
        assertEquals("true", JsonEncoder.toJson(true));
        // Primitive arrays are written as JSON arrays with no spaces.
        assertEquals("[1,2]", JsonEncoder.toJson(new int[] {1, 2}));
    }

    @Test
    public void explicitNullDecodesAsNull() {
        // Explicit nulls leave reference fields null, and the int alongside them is still bound.
        Brush back = (Brush) JsonBinder.fromJson("{\"note\":null,\"saved\":null,\"size\":3}", Brush.class);
        assertNull(back.note);
        assertNull(back.saved);
        assertEquals(3, back.size);
    }

    @Test
    public void serializableBeanWithSortedSetRoundTrips() {
        Stamp stamp = new Stamp();
        stamp.name = "star";
        stamp.colors = new TreeSet<>(Arrays.asList("red", "blue"));

        String json = JsonEncoder.toJson(stamp);
        assertFalse(json, json.contains("serialVersionUID")); // static fields are not data
        Stamp back = (Stamp) JsonBinder.fromJson(json, Stamp.class);

        assertEquals("star", back.name);
        assertEquals(stamp.colors, back.colors);
    }
}
