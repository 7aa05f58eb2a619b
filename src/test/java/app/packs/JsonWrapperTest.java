package app.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonWrapperTest {
    @Test
    public void unparseableDataLeavesAnEmptyObjectNotThePreviousOne() {
        JsonWrapper w = new JsonWrapper();
        w.parse("{\"dpi\":300,\"unit\":2}");
        assertEquals(300, w.getInt("dpi"));
        w.parse("not json");
        assertEquals(0, w.getInt("dpi"));
        assertEquals("{}", w.toJsonString());
    }

    @Test
    public void missingOrMistypedKeysGiveDefaultsAndNaNKeepsTheOldValue() {
        JsonWrapper w = new JsonWrapper();
        w.putString("name", "abc");
        assertEquals(0, w.getInt("name"));
        assertFalse(w.getBoolean("absent"));
        assertEquals("", w.getString("absent"));
        w.putDouble("x", 1.5);
        w.putDouble("x", Double.NaN);
        assertEquals(1.5, w.getDouble("x"), 0);
    }
}
