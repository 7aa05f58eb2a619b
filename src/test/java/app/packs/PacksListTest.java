package app.packs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.oblazo.multilayerphoto.view.PackManagerScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pack list's rules: the version entry decides which list is kept; incomplete packs. */
@RunWith(RobolectricTestRunner.class)
public class PacksListTest {
    static final String SHAPES = "{\"type\":\"stickers\",\"id\":0,\"name\":\"Shapes\",\"updated\":1,\"count\":12,\"cols\":4},";

    /** The sticker pack ids a new PackManager lists once the stored list is this one. */
    static List<Integer> stickers(String stored) {
        PackManagerScreen screen = Robolectric.buildActivity(PackManagerScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), PackManagerScreen.class)).setup().get();
        screen.getSharedPreferences("PackManager", 0).edit().putString("packs", stored)
                .putLong("checkDate", System.currentTimeMillis()).commit();
        List<Integer> ids = new ArrayList<>();
        for (Object p : new PackManager(screen, "stickers", -1, 0, 0).packList.packs) ids.add(((PackItem) p).packId);
        return ids;
    }

    static String list(String packs, int date) {
        return "[" + SHAPES + packs + "{\"type\":\"version\",\"id\":99999,\"date\":" + date + "}]";
    }

    @Test
    public void theListWithTheLaterVersionDateIsKept() {
        String extra = "{\"type\":\"stickers\",\"id\":70,\"name\":\"More\",\"updated\":1,\"count\":4,\"cols\":2},";
        // a downloaded list newer than the bundled one (20250101) stays
        assertEquals(List.of(0, 70), stickers(list(extra, 20991231)));
        // an older stored list gives way to the bundled one
        assertEquals(List.of(0), stickers(list(extra, 20000101)));
    }

    @Test
    public void aPackWithoutARequiredKeyEndsTheList() {
        String noCols = "{\"type\":\"stickers\",\"id\":71,\"name\":\"No columns\",\"updated\":1,\"count\":4},";
        String after = "{\"type\":\"stickers\",\"id\":72,\"name\":\"After\",\"updated\":1,\"count\":4,\"cols\":2},";
        assertEquals(List.of(0), stickers(list(noCols + after, 20991231)));
    }
}
