package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for a player of the phone's audio output (see {@link Manager}): it makes no sound, but
 * keeps the MMAPI states, reads the duration from the file (MP3 frame headers, WAV header, ASF
 * file properties), lets its media time run with the clock from start to stop, seeks, keeps a
 * volume, and sends the started, stopped, endOfMedia, volumeChanged and closed events in order.
 */
public final class SilentPlayer implements Player, VolumeControl {
    private final Timer events = new Timer(true);
    private final Vector listeners = new Vector();
    private final String type;
    private InputStream stream;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long position;
    private long startedAt;
    private int loops = 1;
    private TimerTask end;
    private int level = 100;
    private boolean muted;

    SilentPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        check();
        if (state != UNREALIZED)
            return;
        try {
            DataInputStream in = new DataInputStream(stream);
            duration = type.indexOf("wav") >= 0 ? wavDuration(in) : type.indexOf("wma") >= 0 ? asfDuration(in) : mp3Duration(in);
            in.close();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        stream = null;
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED)
            return;
        if (position >= duration)
            position = 0;
        state = STARTED;
        startedAt = System.currentTimeMillis();
        scheduleEnd();
        send(PlayerListener.STARTED, new Long(position));
    }

    public synchronized void stop() throws MediaException {
        check();
        if (state != STARTED)
            return;
        position = getMediaTime();
        state = PREFETCHED;
        cancelEnd();
        send(PlayerListener.STOPPED, new Long(position));
    }

    public synchronized void deallocate() {
        check();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
            }
        }
        if (state == PREFETCHED)
            state = REALIZED;
    }

    public synchronized void close() {
        if (state == CLOSED)
            return;
        cancelEnd();
        state = CLOSED;
        send(PlayerListener.CLOSED, null);
        events.schedule(new TimerTask() {
            public void run() {
                events.cancel();
            }
        }, 0);
    }

    public synchronized long setMediaTime(long time) throws MediaException {
        check();
        if (state == UNREALIZED)
            throw new IllegalStateException("unrealized");
        position = Math.max(0, Math.min(time, duration));
        if (state == STARTED) {
            startedAt = System.currentTimeMillis();
            cancelEnd();
            scheduleEnd();
        }
        return position;
    }

    public synchronized long getMediaTime() {
        if (state == CLOSED || state == UNREALIZED)
            return TIME_UNKNOWN;
        if (state != STARTED)
            return position;
        return Math.min(duration, position + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    public synchronized void setLoopCount(int count) {
        if (count == 0 || state == STARTED)
            throw new IllegalArgumentException("loop count " + count);
        loops = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        check();
        if (listener != null)
            listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        return "VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name) ? this : null;
    }

    public synchronized int setLevel(int newLevel) {
        int old = level;
        level = Math.max(0, Math.min(100, newLevel));
        if (level != old)
            send(PlayerListener.VOLUME_CHANGED, this);
        return level;
    }

    public synchronized int getLevel() {
        return muted ? -1 : level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    private void check() {
        if (state == CLOSED)
            throw new IllegalStateException("closed");
    }

    /** At the end of the media: loop again while loops remain, else stop at the end. */
    private void scheduleEnd() {
        end = new TimerTask() {
            public void run() {
                synchronized (SilentPlayer.this) {
                    if (end != this || state != STARTED)
                        return;
                    send(PlayerListener.END_OF_MEDIA, new Long(duration));
                    if (loops > 1 || loops == -1) {
                        if (loops > 1)
                            loops--;
                        position = 0;
                        startedAt = System.currentTimeMillis();
                        send(PlayerListener.STARTED, new Long(0));
                        scheduleEnd();
                    } else {
                        position = duration;
                        state = PREFETCHED;
                    }
                }
            }
        };
        events.schedule(end, Math.max(0, (duration - position) / 1000));
    }

    private void cancelEnd() {
        if (end != null)
            end.cancel();
        end = null;
    }

    /** Queues an event; the timer thread delivers the events one after another. */
    private void send(final String event, final Object data) {
        final Vector targets = (Vector) listeners.clone();
        events.schedule(new TimerTask() {
            public void run() {
                for (int i = 0; i < targets.size(); i++)
                    ((PlayerListener) targets.elementAt(i)).playerUpdate(SilentPlayer.this, event, data);
            }
        }, 0);
    }

    /**
     * Sums the samples of the MPEG audio frames, after an ID3v2 tag, up to an ID3v1 tag; a first frame
     * holding a Xing/Info tag gives the frame count of the whole file (a file still arriving plays on).
     */
    private static long mp3Duration(DataInputStream in) throws IOException {
        byte[] data = readAll(in);
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | data[9] & 0x7F);
        int[][] bitrates = {{32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
                {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
                {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
                {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
        int[] rates = {44100, 48000, 32000};
        long micros = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
            int version = b1 >> 3 & 3, layer = 4 - (b1 >> 1 & 3), index = b2 >> 4, rateIndex = b2 >> 2 & 3;
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer == 4
                    || index == 0 || index == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int bitrate = bitrates[mpeg1 ? layer - 1 : layer == 1 ? 3 : 4][index - 1] * 1000;
            int rate = rates[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int padding = b2 >> 1 & 1;
            int samples = layer == 1 ? 384 : layer == 2 || mpeg1 ? 1152 : 576;
            int length = layer == 1 ? (12 * bitrate / rate + padding) * 4 : samples / 8 * bitrate / rate + padding;
            int tag = pos + 4 + ((data[pos + 3] & 0xC0) == 0xC0 ? (mpeg1 ? 17 : 9) : (mpeg1 ? 32 : 17));
            String name = tag + 12 <= data.length ? new String(data, tag, 4, "ISO-8859-1") : "";
            if (micros == 0 && layer == 3 && (name.equals("Xing") || name.equals("Info")) && (data[tag + 7] & 1) != 0)
                return new DataInputStream(new ByteArrayInputStream(data, tag + 8, 4)).readInt() * (long) samples * 1000000L / rate;
            micros += samples * 1000000L / rate;
            pos += length;
        }
        return micros;
    }

    /** The size of the data chunk over the byte rate of the fmt chunk. */
    private static long wavDuration(DataInputStream in) throws IOException {
        byte[] data = readAll(in);
        long byteRate = 0;
        for (int pos = 12; pos + 8 <= data.length;) {
            String id = new String(data, pos, 4);
            long size = little(data, pos + 4, 4);
            if (id.equals("fmt "))
                byteRate = little(data, pos + 16, 4);
            else if (id.equals("data") && byteRate > 0)
                return Math.min(size, data.length - pos - 8) * 1000000L / byteRate;
            pos += 8 + (int) size + (int) (size & 1);
        }
        throw new IOException("not a WAV file");
    }

    /** The play duration (100 ns) less the preroll (ms) of the ASF file properties object. */
    private static long asfDuration(DataInputStream in) throws IOException {
        byte[] data = readAll(in);
        byte[] properties = {(byte) 0xA1, (byte) 0xDC, (byte) 0xAB, (byte) 0x8C, 0x47, (byte) 0xA9, (byte) 0xCF, 0x11};
        for (int pos = 30; pos + 88 <= data.length; pos++) {
            int i = 0;
            while (i < properties.length && data[pos + i] == properties[i])
                i++;
            if (i == properties.length)
                return little(data, pos + 64, 8) / 10 - little(data, pos + 80, 8) * 1000;
        }
        throw new IOException("not an ASF file");
    }

    private static long little(byte[] data, int pos, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--)
            value = value << 8 | data[pos + i] & 0xFF;
        return value;
    }

    private static byte[] readAll(DataInputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
