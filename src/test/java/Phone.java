import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * The phone the tests run the program on: MicroEmulator, headless, started once per test run as
 * the README starts it (240x320, FileConnection over a temporary folder), with KuGouPlayer.
 */
final class Phone {
    private Phone() {
    }

    /**
     * Starts the program once per run (tests loaded inside the phone share it through
     * MIDletBridge); returns the class loader MicroEmulator runs it with.
     */
    static MIDletClassLoader start() {
        synchronized (MIDletBridge.class) {
            if (MIDletBridge.getCurrentMIDlet() == null) {
                storage();
                try {
                    service.KuGouService.start(0);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320",
                        "--impl", "org.microemu.cldc.file.FileSystem", "KuGouPlayer"});
                for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
                    sleep(50);
            }
            return (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    /** The ids whose orders the service takes as paid: its own Catalogue's, not the phone class loader's copy. */
    static java.util.Set paid() throws Exception {
        return (java.util.Set) Class.forName("service.Catalogue", true, ClassLoader.getSystemClassLoader()).getField("PAID").get(null);
    }

    /** The folder that holds the phone's roots c/ and e/ (user.home of the run). */
    static File storage() {
        synchronized (MIDletBridge.class) {
            if (System.getProperty("kugou.phone") == null) {
                File home = new File(System.getProperty("java.io.tmpdir"), "kugou-phone-" + System.nanoTime());
                new File(home, ".microemulator/filesystem/c").mkdirs();
                new File(home, ".microemulator/filesystem/e").mkdirs();
                System.setProperty("java.awt.headless", "true");
                System.setProperty("user.home", home.getAbsolutePath());
                System.setProperty("kugou.phone", home.getAbsolutePath());
            }
            return new File(System.getProperty("kugou.phone"), ".microemulator/filesystem");
        }
    }

    /** Writes a file on the phone; path as the program names it, e.g. "e/KuGou/a.mp3". */
    static String write(String path, byte[] data) throws IOException {
        start();
        return put(path, data);
    }

    /** Writes a file on the phone without starting the program (for files there before it starts). */
    static String put(String path, byte[] data) throws IOException {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return path;
    }

    /**
     * A silent MP3 of at least the given seconds (MPEG 2.5 layer III, 8 kbit/s, 8000 Hz: frames of
     * 72 bytes and 72 ms), with an ID3v1 tag when the title is not null.
     */
    static byte[] mp3(int seconds, String title, String artist) {
        int frames = (seconds * 1000 + 71) / 72;
        byte[] data = new byte[frames * 72 + (title == null ? 0 : 128)];
        for (int i = 0; i < frames; i++) {
            data[i * 72] = (byte) 0xFF;
            data[i * 72 + 1] = (byte) 0xE3;
            data[i * 72 + 2] = 0x18;
            data[i * 72 + 3] = (byte) 0xC4;
        }
        if (title != null) {
            int tag = frames * 72;
            System.arraycopy("TAG".getBytes(), 0, data, tag, 3);
            System.arraycopy(title.getBytes(), 0, data, tag + 3, title.length());
            System.arraycopy(artist.getBytes(), 0, data, tag + 33, artist.length());
        }
        return data;
    }

    /** The length of the phone's file at path (below storage()) once it has length bytes, or when 30 s have passed. */
    static long downloaded(String path, long length) {
        File file = new File(storage(), path);
        for (int i = 0; i < 300 && file.length() < length; i++)
            sleep(100);
        return file.length();
    }

    /**
     * A service of the test's own in the stand-in's place: it answers the phone's requests in turn with the
     * raw HTTP answers given (the last again once they run out) after its delay, keeps each request it read,
     * and when drop is set resets the connection half a second after its answer; close() puts the stand-in back.
     */
    static final class Service implements java.io.Closeable {
        final java.util.List requests = new java.util.Vector();
        volatile boolean drop;
        volatile long delay;
        private final java.net.ServerSocket server = new java.net.ServerSocket(0);
        private final String port = System.getProperty("http.proxyPort");

        Service(final String... answers) throws IOException {
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            Thread thread = new Thread() {
                public void run() {
                    for (int n = 0; ; n++) {
                        try (java.net.Socket socket = server.accept()) {
                            requests.add(request(socket.getInputStream()));
                            Phone.sleep(delay);
                            socket.getOutputStream().write(answers[Math.min(n, answers.length - 1)].getBytes("ISO-8859-1"));
                            if (drop) {
                                Phone.sleep(500);
                                socket.setSoLinger(true, 0);
                            }
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        }

        /** The request's head and body, as text. */
        private static String request(java.io.InputStream in) throws IOException {
            StringBuilder text = new StringBuilder();
            while (text.indexOf("\r\n\r\n") < 0)
                text.append((char) in.read());
            String head = text.toString().toLowerCase();
            int length = head.indexOf("content-length:") < 0 ? 0
                    : Integer.parseInt(head.substring(head.indexOf("content-length:") + 15, head.indexOf("\r\n", head.indexOf("content-length:"))).trim());
            for (int i = 0; i < length; i++)
                text.append((char) in.read());
            return text.toString();
        }

        public void close() throws IOException {
            System.setProperty("http.proxyPort", port);
            server.close();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
