import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class Mp3TagReader extends MediaInfo {
    private int id3v2Version;
    public Mp3TagReader() {
        reset();
    }

    public final boolean loadFile(String path, boolean needBasicInfo, int id3Version, boolean needCover) {
        reset();
        try {
            FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(path), 1);
            if (!fc.exists()) {
                fc.close();
                return false;
            }
            this.fileSize = (int) fc.fileSize();
            if (this.fileSize < 132) return false;
            DataInputStream dis = fc.openDataInputStream();
            fc.close();
            if (dis == null) {
                return false;
            }
            byte body[] = new byte[3];
            int offset = 0;
            offset += dis.read(body);
            if (body != null && body.length >= 3) {
                boolean id3v2_flag = (body[0] & 0xff) == 73 && (body[1] & 0xff) == 68 && (body[2] & 0xff) == 51;
                if (id3v2_flag) {
                    this.isReady = true;
                    body = new byte[7];
                    offset += dis.read(body);
                    if (body != null && body.length >= 7) {
                        // ID3v2 header: major version, then the syncsafe tag size
                        id3v2Version = body[0];
                        id3v2TagSize = (body[6] & 0xff) + ((body[5] & 0xff) << 7) + ((body[4] & 0xff) << 14) + ((body[3] & 0xff) << 21);
                    }
                    if (this.fileSize - offset < id3v2TagSize) {
                        dis.close();
                        return false;
                    }
                    if (id3Version == 2) {
                        body = new byte[(int) id3v2TagSize];
                        offset += dis.read(body);
                        parseId3v2(body, 0, needCover);
                    } else {
                        offset += dis.skip(id3v2TagSize);
                    }
                }
                boolean firstFrameFounded = false;
                byte frameData[] = new byte[36];
                if (needBasicInfo) {
                    byte head_data[] = new byte[4];
                    int index;
                    if (!isReady && (index = findFrameSync(body)) < body.length) {
                        int head_offset = head_data.length - (body.length - index);
                        System.arraycopy(body, index, head_data, 0, head_data.length - head_offset);
                        offset += dis.read(head_data, head_data.length - head_offset, head_offset);
                        offset += dis.read(frameData);
                        findVbrHeader(frameData, 0);
                        if (isVbr) {
                            frameData = new byte[12];
                            offset += dis.read(frameData);
                        }
                        firstFrameFounded = true;
                    }
                    if (!firstFrameFounded) {
                        byte buffer[] = new byte[512];
                        for (int range = (int) fileSize - 128; offset < range;) {
                            if (range - offset < 512) {
                                buffer = new byte[range - offset];
                            }
                            offset += dis.read(buffer);
                            if ((index = findFrameSync(buffer)) >= buffer.length) {
                                continue;
                            }
                            if (index + 4 < buffer.length) {
                                System.arraycopy(buffer, index + 1, head_data, 1, 3);
                            } else {
                                int head_offset = head_data.length - (buffer.length - index);
                                System.arraycopy(buffer, index, head_data, 0, head_data.length - head_offset);
                                offset += dis.read(head_data, head_data.length - head_offset, head_offset);
                            }
                            index += 4;
                            if (index + 36 < buffer.length) {
                                System.arraycopy(buffer, index, frameData, 0, 36);
                                int vbrOffset = findVbrHeader(frameData, 0);
                                if (isVbr) {
                                    index += vbrOffset;
                                    frameData = new byte[12];
                                    if (index + 12 < buffer.length) {
                                        System.arraycopy(buffer, index, frameData, 0, 12);
                                    } else {
                                        int head_offset = 12 - (buffer.length - index);
                                        System.arraycopy(buffer, index, frameData, 0, 12 - head_offset);
                                        offset += dis.read(frameData, 12 - head_offset, head_offset);
                                    }
                                }
                            } else {
                                int head_offset = 36 - Math.max(0, buffer.length - index);
                                System.arraycopy(buffer, Math.min(index, buffer.length), frameData, 0, 36 - head_offset);
                                offset += dis.read(frameData, 36 - head_offset, head_offset);
                                findVbrHeader(frameData, 0);
                                if (isVbr) {
                                    frameData = new byte[12];
                                    offset += dis.read(frameData);
                                }
                            }
                            firstFrameFounded = true;
                            break;
                        }
                    }
                    if (firstFrameFounded) {
                        if (head_data != null && head_data.length > 2) {
                            isOriginal = (head_data[3] >> 2 & 1) == 1;
                            isCopyrighted = (head_data[3] >> 3 & 1) == 1;
                            int mpegVersion = head_data[1] >> 3 & 3;
                            int mpeglayer = head_data[1] >> 1 & 3;
                            if (mpegVersion == 3) {
                                formatVersion = "1";
                                mpegVersionIndex = 1;
                            } else if (mpegVersion == 2) {
                                mpegVersionIndex = 2;
                                formatVersion = "2";
                            } else if (mpegVersion == 1) {
                                formatVersion = "Unkown";
                                mpegVersionIndex = -1;
                            } else if (mpegVersion == 0) {
                                formatVersion = "2.5";
                                mpegVersionIndex = 3;
                            }
                            if (mpeglayer == 3) {
                                channelCount = 1;
                            } else if (mpeglayer == 2) {
                                channelCount = 2;
                            } else if (mpeglayer == 1) {
                                channelCount = 3;
                            } else {
                                channelCount = -1;
                            }
                            setBitrate(head_data[2] >> 4 & 0xf);
                            setSampleRate(head_data[2] >> 2 & 3);
                            mpeglayer = head_data[3] >> 6 & 3;
                            channelMode = null;
                            if (((mpeglayer < 0 ? 0 : 1) & (mpeglayer < Genres.channelModes.length ? 1 : 0)) != 0) {
                                channelMode = Genres.channelModes[mpeglayer];
                            }
                            if (mpegVersionIndex > 0 && channelCount > 0) durationSeconds = Genres.samplesPerFrame[mpegVersionIndex-1][channelCount-1];
                        }
                        if (isVbr) {
                            // VBR header: frame count, then stream byte count
                            int frameCount = (frameData[4] & 0xff) << 24 | (frameData[5] & 0xff) << 16 | (frameData[6] & 0xff) << 8 | frameData[7] & 0xff;
                            long value = (frameData[8] & 0xff) << 24 | (frameData[9] & 0xff) << 16 | (frameData[10] & 0xff) << 8 | frameData[11] & 0xff;
                            bitRate = (int)((value / (frameCount * durationSeconds / sampleRate) << 3) / 1000L);
                        }
                    }
                }
                if (fileSize - offset < 128) {
                    dis.close();
                    return false;
                }
                hasId3v1 = true;
                if (id3Version == 1) {
                    body = new byte[128];
                    dis.skip(fileSize - offset - 128);
                    dis.read(body);
                    hasId3v1 = parseId3v1(body, 0);
                }
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean parseId3v1(byte[] body, int offset) throws UnsupportedEncodingException {
        if (body != null && body.length >= 128) {
            if ((body[0] & 0xff) != 84 || (body[1] & 0xff) != 65 || (body[2] & 0xff) != 71) {
                return false;
            }
            boolean isUtf8 = CommonUtils.isUtf8Text(body);
            String encoding = isUtf8 ? "UTF-8" : "GB2312";
            String charSet = encoding;
            if(isUtf8 || GlobalState.gb2312Supported){
                title = (new String(body, 3, 30, charSet)).trim();
                artist = (new String(body, 33, 30, charSet)).trim();
                album = (new String(body, 63, 30, charSet)).trim();
                year = (new String(body, 93, 4, charSet)).trim();
                if (body[125] == 0) {
                    composer = (new String(body, 97, 28, charSet)).trim();
                    trackNumber = (new StringBuffer("")).append(body[126]).toString();
                } else {
                    composer = (new String(body, 97, 30, charSet)).trim();
                    trackNumber = null;
                }
            }else{
                try{
                    GbToUtf8Converter convertor = new GbToUtf8Converter();
                    byte[] arr = new byte[30];
                    System.arraycopy(body,3,arr,0,30);
                    title = convertor.convert(arr).trim();
                    System.arraycopy(body,33,arr,0,30);
                    artist = convertor.convert(arr).trim();
                    System.arraycopy(body,63,arr,0,30);
                    album = convertor.convert(arr).trim();  
                    arr = new byte[4];
                    System.arraycopy(body,93,arr,0,4);
                    year = convertor.convert(arr).trim();
                    if (body[125] == 0) {
                        arr = new byte[28];
                        System.arraycopy(body,97,arr,0,28);
                        composer = convertor.convert(arr).trim();
                        trackNumber = (new StringBuffer("")).append(body[126]).toString();
                    } else {
                        arr = new byte[30];
                        System.arraycopy(body,97,arr,0,30);
                        composer = convertor.convert(arr).trim();
                        trackNumber = null;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }                    
            }
            try {
                genre = Genres.names[body[127]];
            } catch (Exception e) {
                genre = "Unknown";
            }
        }else{
            return false;
        }
        return true;
    }

    private void parseId3v2(byte[] data, int offset, boolean load_cover) {
        String id = null;
        byte header[] = null;
        int header_size;
        header_size = id3v2Version != 2 ? 4 : 3;
        int maxDisplayCount = 7;
        for (int index = 0; index + header_size + 6 <= data.length && index < id3v2TagSize + 10 && maxDisplayCount > 0;) {
            id = new String(data, index, header_size);
            index += header_size;
            int size = (data[index] & 0xff) << 24 | (data[index + 1] & 0xff) << 16 | (data[index + 2] & 0xff) << 8 | data[index + 3] & 0xff;
            if (!id.equals("APIC")) {
                // v2.3 sizes are plain 32-bit numbers (the unsigned size above), v2.4 sizes are syncsafe
                if (id3v2Version == 4) size = (data[index] & 0x7f) << 21 | (data[index + 1] & 0x7f) << 14 | (data[index + 2] & 0x7f) << 7 | data[index + 3] & 0x7f;
                index += 4;
                if (data[index] == 0 && data[index + 1] == 0) {
                    index += 2;
                    if (size > 0 && size <= data.length - index && index + size < id3v2TagSize) {
                        header = new byte[size];
                        System.arraycopy(data, index, header, 0, size);
                        index += size;
                        if (id.equals("TIT2")) {
                            title = decodeText(header);
                            maxDisplayCount--;
                        } else if (id.equals("TPE1")) {
                            artist = decodeText(header);
                            maxDisplayCount--;
                        } else if (id.equals("TALB")) {
                            album = decodeText(header);
                            maxDisplayCount--;
                        } else if (id.equals("TRCK")) {
                            trackNumber = decodeText(header);
                            maxDisplayCount--;
                        } else if (id.equals("TYER")) {
                            year = decodeText(header);
                            maxDisplayCount--;
                        } else if (id.equals("TCON")) {
                            String genre_temp;
                            if ((genre_temp = decodeText(header)) != null && genre_temp != "") {
                                if (genre_temp.indexOf('(') != -1 && genre_temp.indexOf(')') != -1) {
                                    genre_temp = genre_temp.substring(genre_temp.indexOf('(') + 1, genre_temp.lastIndexOf(')'));
                                }
                                try {
                                    genre = Genres.names[Integer.parseInt(genre_temp)];
                                } catch (Exception e) {
                                    genre = "Unknown";
                                }
                            }
                            maxDisplayCount--;
                        } else if (id.equals("COMM")) {
                            composer = decodeText(header);
                            maxDisplayCount--;
                        }
                        continue;
                    }
                    break;
                }
                if (size < 0 || size > data.length - index) {
                    break;
                }
                index += 2 + size;
                continue;
            }
            if (load_cover) {
            	index += 4;
            	index += 2;
                if (size >= 0 && size <= data.length - index && index + size <= id3v2TagSize) {
                    header = new byte[size];
                    System.arraycopy(data, index, header, 0, size);
                    loadCover(header, 0);
                }
            } else {
                index += 6;
            }
            // the frames after the picture are read too
            if (size < 0 || size > data.length - index) {
                break;
            }
            index += size;
        }
    }

    private void setBitrate(int arg) {
        try {
            if (((mpegVersionIndex!=-1?1:0) & (channelCount!=-1?1:0) & (arg >= 0?1:0)) != 0) {
                bitRate = Genres.bitrates[mpegVersionIndex-1][channelCount-1][arg];
            } else {
                bitRate = -1;
            }
        } catch (Exception e) {
            bitRate = -1;
        }
    }

    private void setSampleRate(int arg) {
        try {
            if (((mpegVersionIndex!=-1?1:0) & (arg >= 0?1:0)) != 0) {
                sampleRate = Genres.sampleRates[mpegVersionIndex-1][arg];
            } else {
                sampleRate = -1;
            }
        } catch (Exception e) {
            sampleRate = -1;
        }
    }

    // Scans the first 128 bytes for a "Xing" or "VBRI" tag; returns the position just after it
    private int findVbrHeader(byte data[], int index) {
        int max_index = 0;
        if (data != null) {
            try {
                int current = data[0] & 0xff;
                max_index++;
                while (max_index < data.length && max_index < 128) {
                    if (current == 88) {
                        current = data[max_index];
                        max_index++;
                        if (current == 105) {
                            current = data[max_index];
                            max_index++;
                            if (current == 110) {
                                current = data[max_index];
                                max_index++;
                                if (current == 103) {
                                    isVbr = true;
                                    return max_index;
                                }
                            }
                        }
                    } else if (current == 86) {
                        current = data[max_index];
                        max_index++;
                        if (current == 66) {
                            current = data[max_index];
                            max_index++;
                            if (current == 82) {
                                current = data[max_index];
                                max_index++;
                                if (current == 73) {
                                    isVbr = true;
                                    return max_index;
                                }
                            }
                        }
                    } else {
                        current = data[max_index];
                        max_index++;
                    }
                }
                return max_index;
            } catch (Exception e) {
            }
        }
        return max_index;
    }

    private static String decodeText(byte buf[]) {
        String ret = null;
        switch (buf[0]) {
        case 3: // '\003'
            try {
                ret = new String(buf, "UTF-8");
            } catch (Exception e) {
            }
            break;

        case 0: // '\0'
            try {
                if(GlobalState.gb2312Supported){
                    ret = new String(buf, "GB2312");
                }else{
                    GbToUtf8Converter convertor = new GbToUtf8Converter();
                    ret = convertor.convert(buf);
                    System.gc();                    
                }
            } catch (Exception e) {
            }
            break;

        case 1: // '\001'
        case 2: // '\002'
        default:
            ret = decodeUtf16(buf, 1, buf.length - 1);
            break;
        }
        if (ret != null) {
            if (ret.length() <= 0) {
                ret = null;
            } else {
                ret = ret.trim();
            }
        }
        return ret;
    }

    private static String decodeUtf16(byte buf[], int offset, int len) {
        if (buf == null) {
            return null;
        }
        if (len + offset > buf.length || len < 4) {
            return null;
        }
        // A leading FE FF byte order mark means big-endian
        int orderFlag;
        orderFlag = (buf[1] & 0xff) != 254 ? 0 : (buf[2] & 0xff) != 255 ? 0 : 1;
        offset += 2;
        char data[] = new char[(len - 2) / 2];
        for (int i = 0; i < data.length; i++) {
            if (orderFlag != 0) {
                data[i] = (char) (buf[offset] << 8 | buf[offset + 1] & 0xff);
            } else {
                data[i] = (char) (buf[offset + 1] << 8 | buf[offset] & 0xff);
            }
            offset += 2;
        }
        return new String(data);
    }

    // Skips the MIME type, picture type and description of an APIC frame before decoding the image
    private void loadCover(byte data[], int offset) {
        int length;
        if ((length = data.length) <= 3) {
            return;
        }
        int len = length;
        len--;
        while (offset < length - 1) {
            offset++;
            len--;
            if ((data[offset] & 0xff) == 0) {
                break;
            }
        }
        offset++;
        len--;
        while (offset < length - 1) {
            offset++;
            len--;
            if ((data[offset] & 0xff) == 0) {
                break;
            }
        }
        offset++;
        len--;
        albumArt = null;
        albumArt = Image.createImage(data, offset, length - offset);
    }

    private static int findFrameSync(byte data[]) {
        int i;
        for (i = 0; i < data.length;) {
            if ((data[i] & 0xff) == 255) {
                break;
            }
            i++;
        }

        return i;
    }
}
