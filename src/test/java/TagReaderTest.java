import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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

    /** A silent MP3 of whole 417-byte frames (128 kbit/s, 44100 Hz), with an ID3v1 tag unless title is null. */
    static byte[] mp3(int seconds, String title, String artist) throws Exception {
        int frames = seconds * 44100 / 1152;
        byte[] file = new byte[frames * 417 + (title == null ? 0 : 128)];
        for (int i = 0; i < frames; i++)
            System.arraycopy(mp3("", "", 0), 0, file, i * 417, 4);
        if (title != null)
            System.arraycopy(mp3(title, artist, 17), 4096, file, frames * 417, 128);
        return file;
    }

    /** An ID3v2.3 tag of text frames (ISO-8859-1), each id followed by its text, then some padding. */
    static byte[] id3v2(String[] frames) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i += 2) {
            byte[] text = frames[i + 1].getBytes("ISO-8859-1");
            body.write(frames[i].getBytes("ASCII"));
            body.write(new byte[] {0, 0, 0, (byte) (text.length + 1), 0, 0, 0});
            body.write(text);
        }
        body.write(new byte[16]);
        int size = body.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F),
                (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F)});
        body.writeTo(tag);
        return tag.toByteArray();
    }

    /** A PNG picture of the given size. */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(Phone.storage(), path).toPath());
    }

    @Test
    public void readsTheFrameHeaderAndTheId3v1Tag() throws Exception {
        GlobalState.gb2312Supported = CommonUtils.isEncodingSupported("GB2312"); // as KuGouPlayer() sets it
        String path = Phone.write("e/music/tagged.mp3", mp3("Title", "Artist", 17));
        Mp3TagReader reader = new Mp3TagReader();
        assertTrue(reader.loadFile(path, true, 1, false));
        assertEquals(128, reader.bitRate);
        assertEquals(44100, reader.sampleRate);
        assertEquals("Joint Stereo", reader.channelMode);
        assertEquals("Title", reader.title);
        assertEquals("Artist", reader.artist);
        assertEquals("Rock", reader.genre);
        assertTrue(reader.hasId3v1);
    }

    @Test
    public void anUntaggedMp3GetsItsId3v1TagAfterTheAudioAndATaggedOneOverItsOldTag() throws Exception {
        GlobalState.gb2312Supported = CommonUtils.isEncodingSupported("GB2312");
        byte[] audio = mp3(2, null, null);
        String path = Phone.write("e/music/plain.mp3", audio);
        MediaFile song = new MediaFile(path);
        DownloadMenu.readTags(song, true, false, true, false);
        assertFalse(song.hasId3v1Tag());
        song.setTitle("Новая");
        song.setArtist("Singer");
        song.setAlbum("Album");
        song.setYear("2010");
        song.setGenre("Pop");
        assertTrue(DownloadMenu.writeGb2312Tags(song, false, true));

        byte[] file = read(path);
        assertEquals(audio.length + 128, file.length);
        assertArrayEquals(audio, Arrays.copyOf(file, audio.length));
        MediaFile again = new MediaFile(path);
        DownloadMenu.readTags(again, true, false, true, false);
        assertTrue(again.hasId3v1Tag());
        assertEquals("Новая", again.getTitle());
        assertEquals("Singer", again.getArtist());
        assertEquals("Album", again.getAlbum());
        assertEquals("2010", again.getYear());
        assertEquals("Pop", again.getGenre());

        again.setTitle("Second title longer than thirty bytes");
        assertTrue(DownloadMenu.writeGb2312Tags(again, false, true));
        assertEquals(audio.length + 128, read(path).length);
        MediaFile third = new MediaFile(path);
        DownloadMenu.readTags(third, false, false, true, false);
        assertEquals("Second title longer than thirt", third.getTitle());
        assertEquals("Singer", third.getArtist());
    }

    @Test
    public void theFrameHeaderIsFoundAfterAnId3v2TagWhoseFramesAreReadWhenAsked() throws Exception {
        GlobalState.gb2312Supported = CommonUtils.isEncodingSupported("GB2312");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(id3v2(new String[] {"TIT2", "V2 Title", "TPE1", "V2 Artist", "TALB", "V2 Album", "TCON", "(13)"}));
        file.write(mp3(1, null, null));
        String path = Phone.write("e/music/v2.mp3", file.toByteArray());

        MediaFile song = new MediaFile(path);
        DownloadMenu.readTags(song, true, false, true, false); // as the library and the tag editor read
        assertEquals(128, song.getBitRate());
        assertEquals(44100, song.getSampleRate());
        assertFalse(song.hasId3v1Tag());
        assertNull(song.getTitle());

        Mp3TagReader reader = new Mp3TagReader();
        assertTrue(reader.loadFile(path, false, 2, false));
        assertEquals("V2 Title", reader.title);
        assertEquals("V2 Artist", reader.artist);
        assertEquals("V2 Album", reader.album);
        assertEquals("Pop", reader.genre);
    }

    @Test
    public void aPictureFirstAFrameOfNoTextAndALongFrameStillGiveTheTagsFields() throws Exception {
        GlobalState.gb2312Supported = CommonUtils.isEncodingSupported("GB2312");
        StringBuffer longTitle = new StringBuffer();
        for (int i = 0; i < 129; i++)
            longTitle.append((char) ('a' + i % 26));
        byte[] picture = png(3, 2);
        ByteArrayOutputStream apic = new ByteArrayOutputStream();
        apic.write("APIC".getBytes("ASCII"));
        int size = 1 + 10 + 1 + 1 + picture.length; // encoding, "image/png\0", type, empty description, the picture
        apic.write(new byte[] {0, 0, (byte) (size >> 8), (byte) size, 0, 0, 0});
        apic.write("image/png".getBytes("ASCII"));
        apic.write(new byte[] {0, 3, 0});
        apic.write(picture);
        apic.write("TPE1".getBytes("ASCII"));
        apic.write(new byte[] {0, 0, 0, 3, 0, 0, 1, (byte) 0xFF, (byte) 0xFE}); // UTF-16: its byte order mark only
        byte[] frames = id3v2(new String[] {"TIT2", longTitle.toString(), "TALB", "Album"});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        int tagSize = apic.size() + frames.length - 10;
        file.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (tagSize >> 21 & 0x7F), (byte) (tagSize >> 14 & 0x7F),
                (byte) (tagSize >> 7 & 0x7F), (byte) (tagSize & 0x7F)});
        apic.writeTo(file);
        file.write(frames, 10, frames.length - 10);
        file.write(mp3(1, null, null));
        String path = Phone.write("e/music/picture.mp3", file.toByteArray());

        Mp3TagReader reader = new Mp3TagReader();
        assertTrue(reader.loadFile(path, false, 2, true));
        assertEquals(longTitle.toString(), reader.title);
        assertNull("a frame of no text", reader.artist);
        assertEquals("Album", reader.album);
        assertEquals("the whole picture", 3, reader.albumArt.getWidth());
    }

    @Test
    public void aStraySyncByteOrAFrameAtTheScanBuffersEndStillGiveTheFile() throws Exception {
        GlobalState.gb2312Supported = CommonUtils.isEncodingSupported("GB2312");
        byte[] audio = mp3(1, "Stray", "Singer");
        byte[] stray = new byte[audio.length + 4];
        stray[0] = (byte) 0xFF; // no MPEG frame: its layer bits are reserved
        System.arraycopy(audio, 0, stray, 4, audio.length);
        Mp3TagReader reader = new Mp3TagReader();
        assertTrue(reader.loadFile(Phone.write("e/music/stray.mp3", stray), true, 1, false));
        assertEquals("Stray", reader.title);

        byte[] late = new byte[512 + audio.length];
        System.arraycopy(audio, 0, late, 512, audio.length); // the frame starts at the last bytes the first scan reads
        reader = new Mp3TagReader();
        assertTrue(reader.loadFile(Phone.write("e/music/late.mp3", late), true, 1, false));
        assertEquals(128, reader.bitRate);
        assertEquals("Stray", reader.title);
    }

    /** A WMA (ASF) file: header objects for the file, the audio stream, title/author and the WM/ attributes. */
    static byte[] wma(String title, String author, String[] attributes) throws Exception {
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[16 + 16 + 8]); // stream and error correction types, time offset
        data.write(le(18, 4)); // type-specific data length, then WAVEFORMATEX
        data.write(new byte[4 + 2 + 4]);
        data.write(le(0x161, 2));
        data.write(le(2, 2));
        data.write(le(44100, 4));
        data.write(le(16000, 4));
        data.write(new byte[6]);
        asfObject(objects, 0xB7DC0791, data.toByteArray()); // stream properties
        data.reset();
        byte[] t = utf16(title), a = utf16(author);
        data.write(le(t.length, 2));
        data.write(le(a.length, 2));
        data.write(new byte[6]);
        data.write(t);
        data.write(a);
        asfObject(objects, 0x75B22633, data.toByteArray()); // content description
        data.reset();
        data.write(le(attributes.length / 2, 2));
        for (int i = 0; i < attributes.length; i += 2) {
            byte[] name = utf16(attributes[i]), value = utf16(attributes[i + 1]);
            data.write(le(name.length, 2));
            data.write(name);
            data.write(le(0, 2));
            data.write(le(value.length, 2));
            data.write(value);
        }
        asfObject(objects, 0xD2D0A440, data.toByteArray()); // extended content description
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(guid(0x75B22630));
        file.write(le(30 + objects.size(), 8));
        file.write(le(3, 4));
        file.write(new byte[] {1, 2});
        objects.writeTo(file);
        file.write(new byte[100000]);
        return file.toByteArray();
    }

    private static void asfObject(ByteArrayOutputStream out, int guid, byte[] data) throws Exception {
        out.write(guid(guid));
        out.write(le(24 + data.length, 8));
        out.write(data);
    }

    /** The GUIDs used here share their last 12 bytes with their family: 75B2xxxx-668E-11CF-A6D9-00AA0062CE6C etc. */
    private static byte[] guid(int first) {
        byte[] tail = first == 0xB7DC0791 ? new byte[] {(byte) 0xB7, (byte) 0xA9, (byte) 0xCF, 0x11, (byte) 0x8E, (byte) 0xE6, 0, (byte) 0xC0, 0x0C, 0x20, 0x53, 0x65}
                : first == 0xD2D0A440 ? new byte[] {0x07, (byte) 0xE3, (byte) 0xD2, 0x11, (byte) 0x97, (byte) 0xF0, 0, (byte) 0xA0, (byte) 0xC9, 0x5E, (byte) 0xA8, 0x50}
                : new byte[] {(byte) 0x8E, 0x66, (byte) 0xCF, 0x11, (byte) 0xA6, (byte) 0xD9, 0, (byte) 0xAA, 0, 0x62, (byte) 0xCE, 0x6C};
        byte[] guid = new byte[16];
        System.arraycopy(le(first, 4), 0, guid, 0, 4);
        System.arraycopy(tail, 0, guid, 4, 12);
        return guid;
    }

    private static byte[] le(long value, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++)
            bytes[i] = (byte) (value >> 8 * i);
        return bytes;
    }

    private static byte[] utf16(String text) throws Exception {
        return (text + "\0").getBytes("UTF-16LE");
    }

    @Test
    public void readsTheTagsAndTheAudioStreamOfAWmaFile() throws Exception {
        String path = Phone.write("e/music/song.wma", wma("Wma Title", "Wma Artist",
                new String[] {"WM/AlbumTitle", "Wma Album", "WM/Genre", "Jazz", "WM/Year", "2009", "WMFSDKVersion", "9.00"}));
        MediaFile song = new MediaFile(path);
        assertTrue(DownloadMenu.readTags(song, true, false, true, false));
        assertEquals("Wma Title", song.getTitle());
        assertEquals("Wma Artist", song.getArtist());
        assertEquals("Wma Album", song.getAlbum());
        assertEquals("Jazz", song.getGenre());
        assertEquals("2009", song.getYear());
        assertEquals("9.00", song.getFormatVersion());
        assertEquals("Stereo", song.getChannelMode());
        assertEquals(44100, song.getSampleRate());
        assertEquals(128, song.getBitRate());
    }
}
