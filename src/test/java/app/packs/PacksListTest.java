/*
 * Robolectric tests of how PackManager handles the stored pack list. manager builds a
 * PackManagerScreen, writes a list string and the current time as checkDate into the PackManager
 * preferences, and then constructs a PackManager of the given type. stickers collects the pack ids
 * that such a manager lists. list always places the Shapes pack first and a version entry last,
 * and that entry's date is what is weighed against the bundled list.
 */
package app.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import com.oblazo.multilayerphoto.view.PackManagerScreen;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pack list's rules: the version entry decides which list is kept; incomplete packs; sheets
 * that do not decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksListTest {
    /**
     * A complete sticker entry with id 0; its trailing comma lets list append further entries
     * after it.
     */
    static final String SHAPES = "{\"type\":\"stickers\",\"id\":0,\"name\":\"Shapes\",\"updated\":1,\"count\":12,\"cols\":4},";

    /** A new PackManager of this type once the stored list is this one. */
    static PackManager manager(String type, String stored) {
        PackManagerScreen screen = Robolectric.buildActivity(PackManagerScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), PackManagerScreen.class)).setup().get();
        // commit writes synchronously, so the PackManager constructed next already sees these
        // values.
        screen.getSharedPreferences("PackManager", 0).edit().putString("packs", stored)
                .putLong("checkDate", System.currentTimeMillis()).commit();
        return new PackManager(screen, type, -1, 0, 0);
    }

    /** The sticker pack ids a new PackManager lists once the stored list is this one. */
    static List<Integer> stickers(String stored) {
        List<Integer> ids = new ArrayList<>();
        for (Object p : manager("stickers", stored).packList.packs) ids.add(((PackItem) p).packId);
        return ids;
    }

    static String list(String packs, int date) {
        // With an empty fragment, the result is the Shapes entry followed directly by the version
        // entry with id 99999, since SHAPES already ends in a comma.
        return "[" + SHAPES + packs + "{\"type\":\"version\",\"id\":99999,\"date\":" + date + "}]";
    }

    @Test
    public void theListWithTheLaterVersionDateIsKept() {
        // Both lists carry id 70 and differ only in the version date, so the date alone decides
        // which list is used.
        String extra = "{\"type\":\"stickers\",\"id\":70,\"name\":\"More\",\"updated\":1,\"count\":4,\"cols\":2},";
        // a downloaded list newer than the bundled one (20250101) stays
        assertEquals(List.of(0, 70), stickers(list(extra, 20991231)));
        // an older stored list gives way to the bundled one
        assertEquals(List.of(0), stickers(list(extra, 20000101)));
    }

    @Test
    public void aPackWithoutARequiredKeyIsLeftOut() {
        String noCols = "{\"type\":\"stickers\",\"id\":71,\"name\":\"No columns\",\"updated\":1,\"count\":4},";
        String after = "{\"type\":\"stickers\",\"id\":72,\"name\":\"After\",\"updated\":1,\"count\":4,\"cols\":2},";
        // Id 71 lacks cols and is dropped, while 72 after it is still listed, so one incomplete
        // entry does not stop the rest from being read.
        assertEquals(List.of(0, 72), stickers(list(noCols + after, 20991231)));
    }

    @Test
    public void aSheetThatDoesNotDecodeGivesNoPicture() throws Exception {
        String frames = "{\"type\":\"borders\",\"id\":37,\"name\":\"Frames\",\"updated\":1,\"count\":2,\"cols\":2},";
        PackManager borders = manager("borders", list(frames, 20991231));
        // the cached sheets of a border pack and of the bundled sticker pack hold no picture
        Files.write(new File(FileUtils.getPacksDir(), "pack37b").toPath(), "no picture".getBytes());
        Files.write(new File(FileUtils.getPacksDir(), "pack0b").toPath(), "no picture".getBytes());
        Bitmap cell = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Pixel (4,4) staying 0 shows that drawBorder painted nothing and did not throw on the
        // sheet that does not decode.
        borders.drawBorder(false, null, borders.packList.findPackById(37), 0, 1, 1, cell, 0, 0);
        assertEquals(0, cell.getPixel(4, 4));
        // A new sticker manager whose cached sheet for pack 0 does not decode ends with a null
        // cachedBitmap rather than an exception.
        assertNull(new PackManager(borders.screen, "stickers", -1, 0, 0).cachedBitmap);
    }
}
