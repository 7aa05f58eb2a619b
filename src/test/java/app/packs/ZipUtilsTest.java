/*
 * Checks that ZipUtils round-trips a folder. A zipped and unzipped folder comes back with its file
 * contents and nested folders, but without the folder itself. A zip written elsewhere, with
 * explicit folder entries, also unpacks. Entries whose paths lead outside the target are refused
 * with a SecurityException before anything is written. After each unzip, the test asks the kernel
 * through isOpen whether the zip file is still held open, so both tests need Linux's /proc.
 */
package app.packs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Whether this process still holds the file open (Linux lists its open files in /proc/self/fd). */
    static boolean isOpen(File f) throws IOException {
        // The real path is needed because the /proc descriptor links point at canonical paths; a
        // temporary folder reached through a symbolic link would otherwise never match.
        Path real = f.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (IOException gone) {
                    // A descriptor can close between the listing and the read, the listing's own
                    // among them, and such a descriptor counts as not this file.
                    return false;
                }
            });
        }
    }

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
        // The zip holds paths relative to the source folder, so no folder named after the source
        // appears in out.
        assertFalse(new File(out, "project").exists());

        // a zip made elsewhere also lists its folders, here one that exists already
        File other = new File(tmp.getRoot(), "other.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(other))) {
            // This folder entry names a folder the first unzip already made, so unzip has to
            // accept an existing folder rather than fail on it.
            z.putNextEntry(new ZipEntry("layers/"));
            z.putNextEntry(new ZipEntry("layers/layer2"));
            z.write(4);
        }
        ZipUtils.unzip(other, out);
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(new File(out, "layers/layer2").toPath()));
        assertFalse(isOpen(zip) || isOpen(other));
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws Exception {
        File out = tmp.newFolder("target");
        // into the parent folder, and into a sibling folder whose name begins with the target's
        for (String name : new String[] {"escaped.txt", "target2/escaped.txt"}) {
            // Both names sit behind "../": the first lands in the temporary root beside target,
            // the second in target2, whose path begins with the target's path, so a plain
            // string-prefix comparison would not tell it apart.
            File zip = new File(tmp.getRoot(), "evil.zip");
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
                z.putNextEntry(new ZipEntry("../" + name));
                z.write(1);
            }
            try {
                ZipUtils.unzip(zip, out);
                fail("zip slip accepted: " + name);
            } catch (SecurityException expected) {
                // The refusal has to come before the entry's bytes are written, so no file may
                // exist where the entry would have landed.
                assertFalse(new File(tmp.getRoot(), name).exists());
            }
            assertFalse(isOpen(zip));
        }
        // A refused archive leaves the target folder itself in place.
        assertTrue(out.isDirectory());
    }
}
