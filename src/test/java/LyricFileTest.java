import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.junit.Test;

/** A KRC lyric file on the phone: XOR-ed, zlib-compressed (inflated by jzlib), word-timed. */
public class LyricFileTest {
    static byte[] krc(String text) throws Exception {
        byte[] utf8 = text.getBytes("UTF-8");
        Deflater deflater = new Deflater(0);
        deflater.setInput(utf8);
        deflater.finish();
        byte[] buffer = new byte[utf8.length * 2 + 64];
        int length = deflater.deflate(buffer);
        byte[] key = "KEY_PLACEHOLDER_".getBytes("ASCII");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("krc1".getBytes("ASCII"));
        for (int i = 0; i < length; i++)
            out.write(buffer[i] ^ key[i % 16]);
        return out.toByteArray();
    }

    @Test
    public void loadsTheLinesAndWordTimesOfAKrcFile() throws Exception {
        String path = Phone.write("e/KuGou/lyrics/song.krc", krc(
                "[id:$0]\r\n[ar:Artist]\r\n[ti:Title]\r\n[by:]\r\n[hash:0]\r\n[total:6000]\r\n[sign:]\r\n"
                + "[0,2500]<0,1000,0>Hel<1000,1500,0>lo 你\r\n[3000,3000]<0,1000,0>Wor<1000,2000,0>ld\r\n"));

        assertTrue(LyricParser.load(path));
        assertArrayEquals(new String[] {"Hel", "lo 你"}, LyricParser.lines[0]);
        assertArrayEquals(new String[] {"Wor", "ld"}, LyricParser.lines[1]);
        assertEquals(3000, LyricParser.lineTimes[1]);
        assertEquals(1000, LyricParser.wordTimes[1][1]);
    }

    @Test
    public void readsLrcTimesInHundredthsSeveralTimesPerLineAndTheOffsetOfEachFile() throws Exception {
        String path = Phone.write("e/music/offset.lrc", ("[ti:Title]\r\n[ar:Artist]\r\n[offset:500]\r\n"
                + "[00:01.50]one\r\n[00:03.00][01:07.25]twice\r\n[00:05.00]three\r\n").getBytes("UTF-8"));
        assertTrue(LyricParser2.loadLyric(path));
        assertArrayEquals(new String[] {"Title", "Artist", null, null}, LyricParser2.tags);
        assertArrayEquals(new String[] {"one", "twice", "three", "twice"}, LyricParser2.lines);
        assertArrayEquals(new long[] {1000, 2500, 4500, 66750}, LyricParser2.times);

        path = Phone.write("e/music/plain.lrc", "[00:02.05]alone\r\n[00:04.00]again\r\n".getBytes("UTF-8"));
        assertTrue(LyricParser2.loadLyric(path));
        assertArrayEquals(new long[] {2050, 4000}, LyricParser2.times);
    }

    @Test
    public void aLongKrcFileIsInflatedWholeAndABrokenOneIsRefused() throws Exception {
        StringBuffer text = new StringBuffer("[id:$0]\r\n[ar:A]\r\n[ti:T]\r\n[by:]\r\n[hash:0]\r\n[total:0]\r\n[sign:]\r\n");
        for (int i = 0; i < 100; i++)
            text.append("[" + i * 1000 + ",1000]<0,1000,0>la\r\n");
        assertTrue(LyricParser.load(Phone.write("e/KuGou/lyrics/long.krc", krc(text.toString()))));
        assertEquals(100, LyricParser.lines.length);
        assertEquals(99000, LyricParser.lineTimes[99]);

        byte[] broken = krc(text.toString());
        java.util.Arrays.fill(broken, 10, broken.length, (byte) 0x55);
        assertFalse(LyricParser.load(Phone.write("e/KuGou/lyrics/broken.krc", broken)));
    }
}
