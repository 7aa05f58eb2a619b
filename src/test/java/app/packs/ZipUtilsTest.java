package app.packs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipThenUnzipRestoresNestedFilesWithoutTopFolder() throws Exception {
        File src = tmp.newFolder("project");
        new File(src, "layers").mkdirs();
        Files.write(new File(src, "document.json").toPath(), "{\"a\":1}".getBytes());
        Files.write(new File(src, "layers/layer1").toPath(), new byte[] {1, 2, 3});
        File zip = new File(tmp.getRoot(), "p.zip");
        ZipUtils.zip(src, zip);

        File out = tmp.newFolder("out");
        ZipUtils.unzip(zip, out);
        assertArrayEquals("{\"a\":1}".getBytes(), Files.readAllBytes(new File(out, "document.json").toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(out, "layers/layer1").toPath()));
        assertFalse(new File(out, "project").exists());
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write(1);
        }
        File out = tmp.newFolder("target");
        try {
            ZipUtils.unzip(zip, out);
            fail("zip slip accepted");
        } catch (SecurityException expected) {
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
        assertTrue(out.isDirectory());
    }
}
