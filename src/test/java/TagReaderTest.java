import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tags and the MPEG frame header of an MP3 on the phone, read into the song's info. */
public class TagReaderTest {
    static byte[] mp3(String title, String artist, int genre) throws Exception {
        byte[] file = new byte[4096 + 128];
        // MPEG-1 layer III, 128 kbit/s, 44100 Hz, joint stereo
        file[0] = (byte) 0xFF;
        file[1] = (byte) 0xFB;
        file[2] = (byte) 0x90;
        file[3] = (byte) 0x64;
        int tag = file.length - 128;
        System.arraycopy("TAG".getBytes("ASCII"), 0, file, tag, 3);
        byte[] t = title.getBytes("UTF-8");
        System.arraycopy(t, 0, file, tag + 3, t.length);
        byte[] a = artist.getBytes("UTF-8");
        System.arraycopy(a, 0, file, tag + 33, a.length);
        file[tag + 127] = (byte) genre;
        return file;
    }

    @Test
    public void readsTheFrameHeaderAndTheId3v1Tag() throws Exception {
        GlobalState.networkBusy = CommonUtils.isEncodingSupported("GB2312"); // as KuGouPlayer() sets it
        String path = Phone.write("e/music/tagged.mp3", mp3("Title", "Artist", 17));
        Mp3TagReader reader = new Mp3TagReader();
        assertTrue(reader.loadFile(path, true, 1, false));
        assertEquals(128, reader.bitRate);
        assertEquals(44100, reader.bitsPerSample);
        assertEquals("Joint Stereo", reader.channelMode);
        assertEquals("Title", reader.title);
        assertEquals("Artist", reader.artist);
        assertEquals("Rock", reader.genre);
    }
}
