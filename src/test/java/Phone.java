import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.file.FileSystem;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone the program's classes run on in a test: MicroEmulator's FileConnection over a
 * temporary folder (roots c/ and e/) and an in-memory record store.
 */
final class Phone implements MicroEmulator {
    private static File root;
    private final RecordStoreManager records = new MemoryRecordStoreManager();

    private Phone() {
    }

    /** Sets the phone up once per run and returns the folder that holds its roots. */
    static synchronized File storage() {
        if (root == null) {
            root = new File(System.getProperty("java.io.tmpdir"), "kugou-phone-" + System.nanoTime());
            new File(root, "c").mkdirs();
            new File(root, "e").mkdirs();
            Map properties = new HashMap();
            properties.put("fsRoot", root.getAbsolutePath() + File.separator);
            new FileSystem().registerImplementation(properties);
            MIDletBridge.setMicroEmulator(new Phone());
        }
        return root;
    }

    /** Writes a file on the phone; path is as the program names it, e.g. "e/KuGou/a.mp3". */
    static String write(String path, byte[] data) throws IOException {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return path;
    }

    public RecordStoreManager getRecordStoreManager() {
        return records;
    }

    public Launcher getLauncher() {
        return null;
    }

    public String getAppProperty(String key) {
        return null;
    }

    public InputStream getResourceAsStream(String name) {
        return Phone.class.getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext context) {
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return 1;
    }

    public boolean platformRequest(String url) {
        return false;
    }
}
