/*
 * Not a stand-in: starts Debian's real samba (nmbd and smbd, package "samba") on this machine for
 * the SMB jobs, with its own smb.conf, passdb and share in a temporary folder, and a user of its
 * own (the account running the tests) with a password. smbd listens on port 445 of 127.0.0.1 and
 * 127.0.0.2 (both on lo already; nmbd will not serve on 127.0.0.1 alone): jcifs-ng takes a port
 * from the URL for files, but lists a host's shares over the IPC$ pipe on port 445 always. nmbd is
 * the workgroup's master browser and WINS server, so WORKGROUP lists this host as HOST_NAME; the
 * system property jcifs.netbios.wins points jcifs-ng at it. The protocol is SMB1 only: jcifs-ng
 * lists a workgroup's hosts over SMB1 only. samba runs as the current user; binding 445 and 137
 * needs root. Started by the tests that need it and by StartApp; stopped when the JVM ends.
 */
package sambaserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import jcifs.context.SingletonContext;

public final class SambaServer {
    public static final String HOST = "127.0.0.1";
    public static final String HOST_NAME = "PICTURESERVER";
    public static final String SHARE = "pictures";
    /** With characters that an smb:// address reserves, as a user's password may have. */
    public static final String PASSWORD = "Samba@pw/1";
    private static File root;
    private static Process nmbd, smbd;

    private SambaServer() {
    }

    /** The user the share accepts (with PASSWORD). */
    public static String user() {
        return System.getProperty("user.name");
    }

    /** Starts smbd once and returns the folder it shares as SHARE. */
    public static synchronized File start() throws IOException, InterruptedException {
        if (smbd != null) return new File(root, "share");
        root = Files.createTempDirectory("samba").toFile();
        // Anonymous requests (the workgroup's host list) run as the guest account, which must reach the cache.
        root.setReadable(true, false);
        root.setExecutable(true, false);
        for (String dir : new String[] {"private", "lock", "state", "cache", "pid", "ncalrpc", "share"})
            new File(root, dir).mkdirs();
        String conf = "[global]\nprivate dir = R/private\nlock directory = R/lock\nstate directory = R/state\n"
                + "cache directory = R/cache\npid directory = R/pid\nncalrpc dir = R/ncalrpc\nlog file = R/smbd.log\n"
                + "passdb backend = tdbsam:R/private/passdb.tdb\nserver role = standalone server\n"
                + "smb ports = 445\ninterfaces = 127.0.0.2/8 " + HOST + "/8\nbind interfaces only = yes\n"
                + "workgroup = WORKGROUP\nnetbios name = " + HOST_NAME + "\ndisable netbios = no\n"
                + "server min protocol = NT1\nserver max protocol = NT1\nwins support = yes\nlocal master = yes\n"
                + "domain master = yes\npreferred master = yes\nos level = 65\n"
                + "load printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n"
                + "[" + SHARE + "]\npath = R/share\nread only = no\n";
        File confFile = new File(root, "smb.conf");
        Files.write(confFile.toPath(), conf.replace("R/", root + "/").getBytes(StandardCharsets.UTF_8));
        Process pdbedit = new ProcessBuilder("pdbedit", "-s", confFile.getPath(), "-a", "-t", "-u", user())
                .redirectErrorStream(true).redirectOutput(new File(root, "pdbedit.txt")).start();
        try (OutputStream in = pdbedit.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (pdbedit.waitFor() != 0) throw new IOException("pdbedit failed: " + read("pdbedit.txt"));
        nmbd = new ProcessBuilder("nmbd", "-s", confFile.getPath(), "-F", "--debug-stdout", "-d1")
                .redirectErrorStream(true).redirectOutput(new File(root, "nmbd.txt")).start();
        smbd = new ProcessBuilder("smbd", "-s", confFile.getPath(), "-F", "--debug-stdout", "-d1")
                .redirectErrorStream(true).redirectOutput(new File(root, "smbd.txt")).start();
        System.setProperty("jcifs.netbios.wins", HOST);
        Runtime.getRuntime().removeShutdownHook(SingletonContext.getInstance());
        Runtime.getRuntime().addShutdownHook(new Thread(SambaServer::stop));
        boolean listening = false;
        // The workgroup lists no host until nmbd, as master browser, has written its browse list.
        for (int i = 0; i < 300 && !(listening && hostListed()); i++) {
            if (!smbd.isAlive()) throw new IOException("smbd stopped: " + read("smbd.txt"));
            if (!nmbd.isAlive()) throw new IOException("nmbd stopped: " + read("nmbd.txt"));
            // Each connection makes smbd start a process, so only until it listens.
            if (!listening) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(HOST, 445), 200);
                    listening = true;
                } catch (IOException notYet) {
                }
            }
            Thread.sleep(100);
        }
        if (!listening) throw new IOException("smbd does not listen on " + HOST + ":445: " + read("smbd.txt"));
        if (!hostListed()) throw new IOException("nmbd's browse list has no " + HOST_NAME + ": " + read("nmbd.txt"));
        return new File(root, "share");
    }

    /** jcifs-ng's own shutdown hook logs off: done here first, while smbd still answers. */
    private static void stop() {
        try {
            SingletonContext.getInstance().close();
        } catch (Exception ignored) {
        }
        // samba-dcerpcd, started by smbd, outlives it: each ends by the PID in its pid file.
        for (String daemon : new String[] {"nmbd", "smbd", "samba-dcerpcd"}) {
            try {
                long pid = Long.parseLong(read("pid/" + daemon + ".pid").trim());
                ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
            } catch (Exception ignored) {
            }
        }
        nmbd.destroy();
        smbd.destroy();
        try {
            nmbd.waitFor(5, TimeUnit.SECONDS);
            smbd.waitFor(5, TimeUnit.SECONDS);
            try (Stream<Path> files = Files.walk(root.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean hostListed() throws IOException {
        return new File(root, "cache/browse.dat").exists() && read("cache/browse.dat").contains(HOST_NAME);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
    }
}
