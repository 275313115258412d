import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MusicCache {
    private String id;
    private String channel;
    String address;
    String songName;
    String path;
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
            if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/data/"))
                return false;

            String startTag = "\u5f00\u7aef";
            String endTag = "\u7ed3\u675f";
            String idTag = "\u7f16\u53f7";
            String channelTag = "\u6e20\u9053";
            String addressTag = "\u5730\u5740";
            String songNameTag = "\u6b4c\u540d";
            String pathTag = "\u8def\u5f84";

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(startTag.getBytes(this.encoding));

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
            FileUtil.appendFile(GlobalState.storageRoot + "KuGou/data/" + this.fileName, stream.toByteArray());
            stream.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean find(String str1, String str2) {
        new FileUtil();
        InputStream stream = null;
        try {
            String filePath = GlobalState.storageRoot + "KuGou/data/" + this.fileName;
            if (!FileUtil.fileExists(filePath))
                return false;

            int[] size = new int[1];
            stream = FileUtil.openFile(filePath, size);
            if (stream == null)
                return false;

            String startTag = "\u5f00\u7aef";
            String endTag = "\u7ed3\u675f";
            String idTag = "\u7f16\u53f7";
            String channelTag = "\u6e20\u9053";
            String addressTag = "\u5730\u5740";
            String songNameTag = "\u6b4c\u540d";
            String pathTag = "\u8def\u5f84";

            boolean idMatched = false;
            boolean channelMatched = false;
            MusicCache cache = null;

            while (size[0] > 0) {
                byte[] lengthBuf = new byte[6];
                size[0] -= stream.read(lengthBuf);
                String label = new String(lengthBuf, this.encoding);
                if (label.equals(startTag)) {
                    cache = new MusicCache();
                } else if (label.equals(endTag)) {
                    if (idMatched && channelMatched) {
                        this.match = cache;
                        return true;
                    }
                    idMatched = false;
                    channelMatched = false;
                } else {
                    byte[] lengthBuf2 = new byte[4];
                    size[0] -= stream.read(lengthBuf2);
                    int length = (int)CommonUtils.fromBytes(lengthBuf2);
                    if (length > 0) {
                        byte[] valueBuf = new byte[length];
                        new java.io.DataInputStream(stream).readFully(valueBuf);
                        size[0] -= length;
                        if (label.equals(idTag) && cache != null) {
                            if (new String(valueBuf, this.encoding).equals(str1))
                                idMatched = true;
                            String str12 = new String(valueBuf, this.encoding);
                            cache.id = str12;
                        } else if (label.equals(channelTag) && cache != null) {
                            if (new String(valueBuf, this.encoding).equals(str2))
                                channelMatched = true;
                            String str22 = new String(valueBuf, this.encoding);
                            cache.channel = str22;
                        } else if (label.equals(addressTag) && cache != null) {
                            String str3 = new String(valueBuf, this.encoding);
                            cache.address = str3;
                        } else if (label.equals(songNameTag) && cache != null) {
                            String str4 = new String(valueBuf, this.encoding);
                            cache.songName = str4;
                        } else if (label.equals(pathTag) && cache != null) {
                            String str5 = new String(valueBuf, this.encoding);
                            cache.path = str5;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e2) {
            return false;
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e3) {
            }
        }
    }
}
