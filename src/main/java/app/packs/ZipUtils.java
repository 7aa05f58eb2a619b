/*
 * Static helpers that extract a zip file into a directory and pack a directory tree into a zip
 * file. Extraction checks each entry's resolved path and aborts with SecurityException on any
 * entry outside the target. Packing recurses through subfolders and stores paths relative to the
 * starting directory.
 */
package app.packs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    public static final void unzip(File zipFile, File targetDirectory) throws IOException {
        // Canonical paths resolve '..' and symbolic links, so an entry such as '../x' fails the
        // prefix test below. The added separator also rejects a sibling folder like 'target2' and
        // an entry that resolves to the target itself.
        String targetDirPath = targetDirectory.getCanonicalPath();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(targetDirectory, entry.getName());
                String filePath = file.getCanonicalPath();
                if (filePath.startsWith(targetDirPath + File.separator)) {
                    if (entry.isDirectory()) {
                        if (!file.exists())
                            file.mkdirs();
                    } else {
                        // Parent folders are created for files even when the archive has no
                        // directory entry for them, or lists it later.
                        File parentFile = file.getParentFile();
                        if (!parentFile.exists()) {
                            file.getParentFile().mkdirs();
                        }
                        InputStream in = zip.getInputStream(entry);
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int nread = in.read(buffer);
                            if (-1 == nread) {
                                break;
                            }
                            out.write(buffer, 0, nread);
                        }
                        in.close();
                        out.close();
                    }
                } else {
                    // Entries extracted before the rejected one stay on disk.
                    throw new SecurityException();
                }
            }
        }
    }

    private static final void addDirToZip(File dir, File base, ZipOutputStream out) throws IOException {
        // listFiles returns null when dir is not a readable directory, which makes the loop throw
        // NullPointerException.
        File[] files = dir.listFiles();
        byte[] tmpBuf = new byte[8192];
        for (File file : files) {
            if (!file.isDirectory()) {
                FileInputStream in = new FileInputStream(file);
                // The name drops the base path and one separator: base /data/pack and file
                // /data/pack/img/a.png give img/a.png. Only files get entries, so empty folders
                // are not stored.
                out.putNextEntry(new ZipEntry(file.getPath().substring(base.getPath().length() + 1)));
                while (true) {
                    int len = in.read(tmpBuf);
                    if (-1 == len) {
                        break;
                    }
                    out.write(tmpBuf, 0, len);
                }
                in.close();
            } else {
                addDirToZip(file, base, out);
            }
        }
    }

    public static final void zip(File directory, File zipFile) throws IOException {
        ZipOutputStream outputZipStream = new ZipOutputStream(new FileOutputStream(zipFile));
        addDirToZip(directory, directory, outputZipStream);
        outputZipStream.close();
    }
}
