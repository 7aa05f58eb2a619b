/*
 * Robolectric tests that launch MainActivity through AppDriver and check round trips through
 * AppState. The first saves settings with save and reads them back with loadState. The second runs
 * a BackgroundWorker whose work is done off the main thread and finished on it. The third keeps a
 * layer session through saveState and restoreState until FileUtils.clearTempDir empties the temp
 * folder. Before each reload, newProcess clears AppState's private loaded and restored flags by
 * reflection.
 */
package app.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import app.layers2.LayerDocument;
import app.packs.FileUtils;

/** AppState's persistence and joined names, and the background task that the jobs run through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellCoreTest {

    /** The process dies: the next screen reads preferences and the session anew. */
    static void newProcess() throws Exception {
        // These names must match AppState's private fields exactly; after a rename,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        for (String name : new String[]{"loaded", "restored"}) {
            Field f = AppState.class.getDeclaredField(name);
            f.setAccessible(true);
            // A null target works only because both fields are static.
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

        // Every value is overwritten with a different one before the reload, so a passing
        // assertion shows that the value came from storage and not from memory.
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
    }

    @Test
    public void aBackgroundTaskWorksOnTheWorkerThenFinishesOnTheMainThread() {
        MainActivity main = AppDriver.launch();
        final Thread[] threads = new Thread[2];
        // busy is set by hand here, and the last assertion expects it to be cleared once the task
        // has finished.
        AppState.busy = true;
        // Constructing the anonymous worker is all it takes to start it; nothing else is called on
        // the instance.
        new BackgroundWorker(main, "working") {
            @Override
            public Integer runInBackground() {
                threads[0] = Thread.currentThread();
                return 7;
            }

            @Override
            public void onFinished(Integer result) {
                assertEquals(Integer.valueOf(7), result);
                assertNotNull("finished before the work", threads[0]);
                threads[1] = Thread.currentThread();
            }
        };
        // This is checked before settle, so a constructor that ran runInBackground at once would
        // fail here.
        assertNull("the work ran inside the constructor", threads[0]);
        AppDriver.settle();
        assertNotNull(threads[1]);
        // The work must have run on a thread other than the main looper's, and onFinished on the
        // main looper's thread itself.
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        assertFalse(AppState.isBusy());
    }

    @Test
    public void theEditingSessionSurvivesAKilledProcessUntilTheTempFolderIsCleared() throws Exception {
        MainActivity main = AppDriver.launch();
        // Starting from a reset project means the count of 2 checked below can only be the two
        // images added here.
        AppState.resetProject();
        LayerOps.addImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        LayerOps.addImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        HistoryManager.initialize();
        AppState.saveState(main);

        // A fresh LayerDocument drops the layers held in memory, so the later count can only come
        // from restoreState.
        AppState.document = new LayerDocument();
        newProcess();
        AppState.restoreState(main);
        assertEquals(2, AppState.document.getLayerCount());
        assertNotNull(AppState.document.getBackgroundLayer());

        // Once the temp folder is emptied, restoreState has no session to read and the document
        // stays at 0 layers.
        FileUtils.clearTempDir();
        AppState.document = new LayerDocument();
        newProcess();
        AppState.restoreState(main);
        assertEquals(0, AppState.document.getLayerCount());
    }
}
