/*
 * Checks how JsonWrapper handles failure. Parsing bad text replaces the content with an empty
 * object, so a key that was there before reads as 0, and storing NaN leaves the earlier double in
 * place.
 */
package app.packs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonWrapperTest {
    @Test
    public void unparseableDataLeavesAnEmptyObjectNotThePreviousOneAndNaNKeepsTheOldValue() {
        JsonWrapper w = new JsonWrapper();
        w.parse("{\"dpi\":300,\"unit\":2}");
        assertEquals(300, w.getInt("dpi"));
        w.parse("not json");
        assertEquals(0, w.getInt("dpi"));
        assertEquals("{}", w.toJsonString());
        w.putDouble("x", 1.5);
        w.putDouble("x", Double.NaN);
        assertEquals(1.5, w.getDouble("x"), 0);
    }
}
