package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Stand-in for the phone's audio output (the MMAPI Manager): MicroEmulator 2.0.4's Manager returns
 * no player for a file and its players report CLOSED. This one takes precedence over it and hands
 * out {@link SilentPlayer}s: silent, with real states, the duration read from the file and a media
 * time that runs with the clock.
 */
public final class Manager {
    private static final String[] TYPES = {"audio/mpeg", "audio/x-wav", "audio/x-ms-wma"};

    private Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        String[] types = new String[TYPES.length];
        System.arraycopy(TYPES, 0, types, 0, TYPES.length);
        return types;
    }

    /** A player for a locator such as file:///e/music/a.mp3, typed by its extension. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
        InputStream stream = connection.openInputStream();
        connection.close();
        String name = locator.toLowerCase();
        String type = name.endsWith(".wav") ? TYPES[1] : name.endsWith(".wma") ? TYPES[2] : TYPES[0];
        return createPlayer(stream, type);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null)
            throw new IllegalArgumentException("no stream");
        if (type == null || (!type.equals(TYPES[0]) && !type.equals("audio/mpeg3") && type.indexOf("wav") < 0
                && type.indexOf("wma") < 0))
            throw new MediaException("cannot play " + type);
        return new SilentPlayer(stream, type);
    }
}
