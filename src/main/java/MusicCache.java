/*
 * Stores song cache records in a single append-only binary file under the storage root, and looks
 * them up by id and channel. save encodes a given record as tag, length and value fields between a
 * start tag and an end tag, then appends it, creating the data directory if needed. find reads the
 * file from the start, stores the first record whose id and channel both equal the wanted values
 * in match, and returns true. Both methods share the tags, the UTF-8 encoding and the file name,
 * so the byte layout written by one must stay readable by the other.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MusicCache {
    private String id;
    private String channel;
    /**
     * Package-visible, so callers can read the address, song name and path of the record left in
     * match.
     */
    String address;
    String songName;
    String path;
    /**
     * Set by find to the first matching record, and left unchanged when no record matches.
     */
    MusicCache match;
    private String encoding = "UTF-8";
    private String fileName = "music.db";
    
    public MusicCache(String id, String channel, String address, String songName, String path) {
        super();
        this.id = id;
        this.channel = channel;
        this.address = address;
        this.songName = songName;
        this.path = path;
    }
    
    public MusicCache() {
        super();
    }

    // Record layout: start tag, then for each non-empty field its tag, a 4-byte length and the
    // encoded value, then the end tag.
    public final boolean save(MusicCache cache) {
        new FileUtil();
        try {
            // save returns false when the directory cannot be created or when any exception is
            // thrown.
            if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/data/"))
                return false;

            // Each tag is two characters from the three-byte UTF-8 range, so it takes six bytes
            // once encoded. find reads exactly six bytes per tag, so any new tag must keep that
            // size.
            String startTag = "\u5f00\u7aef";
            String endTag = "\u7ed3\u675f";
            String idTag = "\u7f16\u53f7";
            String channelTag = "\u6e20\u9053";
            String addressTag = "\u5730\u5740";
            String songNameTag = "\u6b4c\u540d";
            String pathTag = "\u8def\u5f84";

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(startTag.getBytes(this.encoding));

            // Null or empty fields are left out entirely, so a record may lack any field, and find
            // never meets a zero length written by save.
            if ((cache.id != null) && (cache.id.length() != 0)) {
                stream.write(idTag.getBytes(this.encoding));
                byte[] idBytes = cache.id.getBytes(this.encoding);
                stream.write(CommonUtils.toBytes(idBytes.length));
                stream.write(idBytes);
            }
            if ((cache.channel != null) && (cache.channel.length() != 0)) {
                stream.write(channelTag.getBytes(this.encoding));
                byte[] channelBytes = cache.channel.getBytes(this.encoding);
                stream.write(CommonUtils.toBytes(channelBytes.length));
                stream.write(channelBytes);
            }
            if ((cache.address != null) && (cache.address.length() != 0)) {
                stream.write(addressTag.getBytes(this.encoding));
                byte[] addrBytes = cache.address.getBytes(this.encoding);
                stream.write(CommonUtils.toBytes(addrBytes.length));
                stream.write(addrBytes);
            }
            if ((cache.songName != null) && (cache.songName.length() != 0)) {
                stream.write(songNameTag.getBytes(this.encoding));
                byte[] nameBytes = cache.songName.getBytes(this.encoding);
                stream.write(CommonUtils.toBytes(nameBytes.length));
                stream.write(nameBytes);
            }
            if ((cache.path != null) && (cache.path.length() != 0)) {
                stream.write(pathTag.getBytes(this.encoding));
                byte[] pathBytes = cache.path.getBytes(this.encoding);
                stream.write(CommonUtils.toBytes(pathBytes.length));
                stream.write(pathBytes);
            }
            stream.write(endTag.getBytes(this.encoding));
            stream.flush();
            // The whole record is built in memory first, so it is appended in a single call.
            FileUtil.appendFile(GlobalState.storageRoot + "KuGou/data/" + this.fileName, stream.toByteArray());
            stream.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean find(String wantedId, String wantedChannel) {
        new FileUtil();
        InputStream stream = null;
        try {
            String filePath = GlobalState.storageRoot + "KuGou/data/" + this.fileName;
            if (!FileUtil.fileExists(filePath))
                return false;

            // The loop treats the first slot, filled by openFile, as the number of bytes left, and
            // subtracts every read from it so the loop ends at the end of the file.
            int[] remaining = new int[1];
            stream = FileUtil.openFile(filePath, remaining);
            if (stream == null)
                return false;

            String startTag = "\u5f00\u7aef";
            String endTag = "\u7ed3\u675f";
            String idTag = "\u7f16\u53f7";
            String channelTag = "\u6e20\u9053";
            String addressTag = "\u5730\u5740";
            String songNameTag = "\u6b4c\u540d";
            String pathTag = "\u8def\u5f84";

            // The match flags belong to the record being read and are cleared at each end tag, so
            // the id and channel must match within the same record.
            boolean idMatched = false;
            boolean channelMatched = false;
            MusicCache cache = null;

            while (remaining[0] > 0) {
                // Each step reads a six-byte tag. A start tag opens a fresh record and an end tag
                // closes it. Any other tag is taken as a field tag, followed by a four-byte length
                // and that many value bytes.
                byte[] tagBytes = new byte[6];
                remaining[0] -= stream.read(tagBytes);
                String tag = new String(tagBytes, this.encoding);
                if (tag.equals(startTag)) {
                    cache = new MusicCache();
                } else if (tag.equals(endTag)) {
                    if (idMatched && channelMatched) {
                        this.match = cache;
                        return true;
                    }
                    idMatched = false;
                    channelMatched = false;
                } else {
                    byte[] lengthBytes = new byte[4];
                    remaining[0] -= stream.read(lengthBytes);
                    int length = (int)CommonUtils.fromBytes(lengthBytes);
                    if (length > 0) {
                        byte[] valueBuf = new byte[length];
                        // readFully waits until all the value bytes arrive, or throws at the end
                        // of the stream, which the catch below turns into false.
                        new java.io.DataInputStream(stream).readFully(valueBuf);
                        remaining[0] -= length;
                        // Field bytes seen before any start tag are dropped because cache is still
                        // null, and unknown field tags are consumed and ignored.
                        if (tag.equals(idTag) && cache != null) {
                            if (new String(valueBuf, this.encoding).equals(wantedId))
                                idMatched = true;
                            String foundId = new String(valueBuf, this.encoding);
                            cache.id = foundId;
                        } else if (tag.equals(channelTag) && cache != null) {
                            if (new String(valueBuf, this.encoding).equals(wantedChannel))
                                channelMatched = true;
                            String foundChannel = new String(valueBuf, this.encoding);
                            cache.channel = foundChannel;
                        } else if (tag.equals(addressTag) && cache != null) {
                            String foundAddress = new String(valueBuf, this.encoding);
                            cache.address = foundAddress;
                        } else if (tag.equals(songNameTag) && cache != null) {
                            String foundSongName = new String(valueBuf, this.encoding);
                            cache.songName = foundSongName;
                        } else if (tag.equals(pathTag) && cache != null) {
                            String foundPath = new String(valueBuf, this.encoding);
                            cache.path = foundPath;
                        }
                    }
                }
            }
            // Reached when the file ends without a matching record.
            return false;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e2) {
            return false;
        } finally {
            // Runs on every exit, including the early return on a match, so the stream is always
            // closed once it has been opened.
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e3) {
            }
        }
    }
}
