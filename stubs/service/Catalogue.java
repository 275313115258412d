package service;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * What the KuGou service stand-in holds: a few songs (with their lyrics, singer and prices) and
 * the media it makes of them: silent MP3 files of the song's length, lyrics as LRC and as KRC
 * (built the way the player's LyricParser reads them), singer pictures in the KPG container the
 * player's XorDecoder opens, and a splash picture.
 */
public final class Catalogue {
    /** The player's KRC key (LyricParser.xorKey). */
    private static final byte[] KRC_KEY = ascii("KEY_PLACEHOLDER_");

    public static final class Song {
        public final String id;
        public final String title;
        public final String singer;
        public final int seconds;
        /** Price in cents; 0 = free. */
        public final int price;
        public final String[] lines;

        Song(String id, String title, String singer, int seconds, int price, String[] lines) {
            this.id = id;
            this.title = title;
            this.singer = singer;
            this.seconds = seconds;
            this.price = price;
            this.lines = lines;
        }
    }

    public static final List SONGS = new ArrayList();

    static {
        SONGS.add(new Song("1001", "Летний дождь", "Анна", 62, 0,
                new String[] {"Летний дождь стучит в окно", "Смоет всё, что было давно", "Летний дождь"}));
        SONGS.add(new Song("1002", "Ночной город", "Север", 75, 200,
                new String[] {"Огни ночного города", "Горят до самого утра", "Ночной город"}));
        SONGS.add(new Song("1003", "Ветер", "Анна", 58, 100,
                new String[] {"Ветер в поле", "Ветер в море", "Ветер во мне"}));
        SONGS.add(new Song("1004", "Дорога домой", "Иван", 90, 0,
                new String[] {"Дорога домой", "Длинная дорога", "Дорога домой"}));
        SONGS.add(new Song("1005", "Morning Star", "Aurora", 64, 0,
                new String[] {"Morning star", "Shine on me", "Morning star"}));
    }

    private Catalogue() {
    }

    /**
     * The items (song or ringtone ids) whose order is paid. Billing is not rebuilt: every order of a
     * priced item is unpaid, unless a test's own call puts its id here.
     */
    public static final Set PAID = Collections.synchronizedSet(new HashSet());

    /** Whether an item (song "1002" or ringtone "1002-1") may be had: it is paid, or its song is free. */
    public static boolean paid(String id) {
        Song song = byId(id.indexOf('-') < 0 ? id : id.substring(0, id.indexOf('-')));
        return PAID.contains(id) || song != null && song.price == 0;
    }

    /**
     * The answer to an order, as the player's ResponseParser reads it: unpaid, or for a free item or
     * a {@link #paid} one, its file's address (fileUrl, XML-escaped by the caller).
     */
    public static String order(String id, String fileUrl) {
        return paid(id) ? "<response><returncode>000000</returncode><returndesc>ok</returndesc><downurl>" + fileUrl
                + "</downurl></response>" : "<response><returncode>300001</returncode><returndesc>Заказ не оплачен</returndesc></response>";
    }

    public static Song byId(String id) {
        for (int i = 0; i < SONGS.size(); i++)
            if (((Song) SONGS.get(i)).id.equals(id))
                return (Song) SONGS.get(i);
        return null;
    }

    /** The songs whose title or singer holds the keyword (any case). */
    public static List search(String keyword) {
        List found = new ArrayList();
        String key = keyword.toLowerCase().trim();
        for (int i = 0; i < SONGS.size(); i++) {
            Song song = (Song) SONGS.get(i);
            if (key.length() > 0 && (song.title.toLowerCase().indexOf(key) >= 0 || song.singer.toLowerCase().indexOf(key) >= 0))
                found.add(song);
        }
        return found;
    }

    /** A silent MPEG-1 layer III file (32 kbit/s, 44.1 kHz) of the song's length, its frame count in an Info tag, with an ID3v1 tag. */
    public static byte[] mp3(Song song, int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] file = new byte[frames * 104 + 128];
        for (int f = 0; f < frames; f++) {
            file[f * 104] = (byte) 0xFF;
            file[f * 104 + 1] = (byte) 0xFB;
            file[f * 104 + 2] = (byte) 0x10;
            file[f * 104 + 3] = (byte) 0xC4;
        }
        System.arraycopy(ascii("Info"), 0, file, 21, 4);
        file[28] = 1;
        for (int i = 0; i < 4; i++)
            file[29 + i] = (byte) (frames >> 24 - 8 * i);
        int tag = frames * 104;
        System.arraycopy(ascii("TAG"), 0, file, tag, 3);
        put(file, tag + 3, utf8(song.title), 30);
        put(file, tag + 33, utf8(song.singer), 30);
        file[tag + 127] = 12;
        return file;
    }

    /** The lyrics as LRC text, one line every few seconds. */
    public static String lrc(Song song) {
        StringBuffer text = new StringBuffer("[ti:" + song.title + "]\r\n[ar:" + song.singer + "]\r\n");
        for (int i = 0; i < song.lines.length; i++) {
            int at = 1 + i * 4;
            text.append("[00:").append(at < 10 ? "0" : "").append(at).append(".00]").append(song.lines[i]).append("\r\n");
        }
        return text.toString();
    }

    /** The lyrics as a KRC file: "krc1", then the zlib stream of the text XOR-ed with the key. */
    public static byte[] krc(Song song) {
        StringBuffer text = new StringBuffer("[id:$" + song.id + "]\r\n[ar:" + song.singer + "]\r\n[ti:" + song.title
                + "]\r\n[by:]\r\n[hash:0]\r\n[total:" + song.seconds * 1000 + "]\r\n[sign:]\r\n");
        for (int i = 0; i < song.lines.length; i++) {
            String[] words = song.lines[i].split(" ");
            text.append('[').append(1000 + i * 4000).append(",3500]");
            for (int w = 0; w < words.length; w++)
                text.append('<').append(w * 3000 / words.length).append(',').append(3000 / words.length).append(",0>")
                        .append(words[w]).append(w + 1 < words.length ? " " : "");
            text.append("\r\n");
        }
        byte[] plain = utf8(text.toString());
        // stored, not packed: the player reads at most twice the compressed size
        Deflater deflater = new Deflater(Deflater.NO_COMPRESSION);
        deflater.setInput(plain);
        deflater.finish();
        byte[] packed = new byte[plain.length + 64];
        int length = deflater.deflate(packed);
        byte[] file = new byte[4 + length];
        System.arraycopy(ascii("krc1"), 0, file, 0, 4);
        for (int i = 0; i < length; i++)
            file[4 + i] = (byte) (packed[i] ^ KRC_KEY[i % 16]);
        return file;
    }

    /** A plain picture in a colour of its own, as PNG or JPEG bytes. */
    public static byte[] picture(String name, int width, int height, String format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A KPG container as the player's XorDecoder opens it: the data length at 12, the length of an
     * extra part at 24, the extra part, then the data with every 32-byte block reversed (XOR-ed
     * with the decoder's key table, which is all zero).
     */
    public static byte[] kpg(byte[] data) {
        byte[] file = new byte[28 + data.length];
        System.arraycopy(ascii("KuGouKPG"), 0, file, 0, 8);
        little(file, 12, data.length);
        little(file, 24, 0);
        for (int block = 0; block < data.length; block += 32) {
            int length = Math.min(32, data.length - block);
            for (int i = 0; i < length; i++)
                file[28 + block + i] = data[block + length - 1 - i];
        }
        return file;
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static void put(byte[] file, int at, byte[] value, int max) {
        System.arraycopy(value, 0, file, at, Math.min(max, value.length));
    }

    private static void little(byte[] file, int at, int value) {
        for (int i = 0; i < 4; i++)
            file[at + i] = (byte) (value >> (8 * i));
    }
}
