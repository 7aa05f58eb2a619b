package app.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.layers2.HistoryManager;
import app.layers2.LayerDocument;
import app.packs.BackgroundTask2;
import app.packs.FileUtils;
import app.ui.PremiumGate;

/** AppState's persistence and joined names, BackgroundTask2's threads and PremiumGate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellCoreTest {

    /** The process dies: the next screen reads preferences and the session anew. */
    static void newProcess() throws Exception {
        for (String name : new String[]{"loaded", "restored"}) {
            Field f = AppState.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
    }

    @Test
    public void valuesSavedUnderOneNameAreWhatTheReaderGetsAfterARestart() throws Exception {
        MainActivity main = AppDriver.launch();
        // The writers: the file manager's project pick, the intro, the settings, the rate counter.
        AppState.setMode(2102);
        AppState.getParams().putString("filePath", "/sdcard/p.multilayerphoto");
        AppState.introSeen = true;
        AppState.rotateStep = 30;
        AppState.cursorOffset = 120;
        AppState.filterBitmap = false;
        AppState.shareText = "made with layers";
        AppState.portrait = false;
        AppState.sessionsSinceRatePrompt = 2;
        HistoryManager.maxStates = 12;
        AppState.save(main);

        AppState.setMode(0);
        AppState.introSeen = false;
        AppState.rotateStep = 15;
        AppState.cursorOffset = 80;
        AppState.filterBitmap = true;
        AppState.shareText = "";
        AppState.portrait = true;
        AppState.sessionsSinceRatePrompt = 0;
        HistoryManager.maxStates = 25;
        newProcess();
        AppState.loadState(main);

        assertEquals(2102, AppState.getParams().getType());
        assertEquals(2102, AppState.getMode());
        assertEquals("/sdcard/p.multilayerphoto", AppState.getParams().getString("filePath"));
        assertTrue(AppState.introSeen);
        assertEquals(30, AppState.rotateStep);
        assertEquals(120, AppState.cursorOffset);
        assertFalse(AppState.filterBitmap);
        assertEquals("made with layers", AppState.shareText);
        assertFalse(AppState.portrait);
        assertEquals(2, AppState.sessionsSinceRatePrompt);
        assertEquals(12, HistoryManager.maxStates);
        assertSame(main, AppState.getActivity());
        assertSame(main, AppState.getContext());
    }

    @Test
    public void theEditingSessionSurvivesAKilledProcessUntilTheTempFolderIsCleared() throws Exception {
        MainActivity main = AppDriver.launch();
        AppState.resetProject();
        LayerOps.addImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        LayerOps.addImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        HistoryManager.initialize();
        AppState.saveState(main);

        AppState.document = new LayerDocument();
        newProcess();
        AppState.restoreState(main);
        assertEquals(2, AppState.document.getLayerCount());
        assertNotNull(AppState.document.getBackgroundLayer());

        FileUtils.clearTempDir();
        AppState.document = new LayerDocument();
        newProcess();
        AppState.restoreState(main);
        assertEquals(0, AppState.document.getLayerCount());
    }

    static class Probe extends BackgroundTask2 {
        Thread work, done;
        Integer result;

        Probe(Context c) {
            super(c, c.getString(R.string.processing));
        }

        @Override
        public Integer runInBackground() {
            work = Thread.currentThread();
            return 7;
        }

        @Override
        public void onFinished(Integer r) {
            assertNotNull("finished before the work ran", work);
            done = Thread.currentThread();
            result = r;
        }
    }

    @Test
    public void backgroundTaskWorksOnTheWorkerThenFinishesOnTheMainThread() {
        MainActivity main = AppDriver.launch();
        AppState.busy = true;
        Probe p = new Probe(main);
        assertNull("the work ran inside the constructor", p.work);
        AppDriver.settle();
        assertNotSame(Looper.getMainLooper().getThread(), p.work);
        assertSame(Looper.getMainLooper().getThread(), p.done);
        assertEquals(7, (int) p.result);
        assertFalse(AppState.busy);
    }

    static class Gate extends PremiumGate {
        final String action;
        String ran;

        Gate(MainActivity main, String action) {
            super(main);
            this.action = action;
        }

        @Override
        public void onUnlocked() {
            ran = action;
        }
    }

    @Test
    public void premiumGateRefusesAFreeUserAndOffersThePurchase() {
        MainActivity main = AppDriver.launch();
        AppState.isPremium = false;
        Gate free = new Gate(main, "erase selection");
        AppDriver.settle();
        assertNull(free.ran);
        assertNotNull(AppDriver.dialog().findViewById(R.id.llList));
        assertFalse(AppState.isPremium);

        // A premium user (set by this test alone) gets the action, after the gate's fields are set.
        AppState.isPremium = true;
        try {
            Gate premium = new Gate(main, "erase selection");
            assertNull(premium.ran);
            AppDriver.settle();
            assertEquals("erase selection", premium.ran);
        } finally {
            AppState.isPremium = false;
        }
    }
}
