/*
 * Reads an MP3 file's tags and stream properties into the inherited MediaInfo fields. loadFile
 * drives all of it: it opens the file, detects a leading ID3v2 tag and optionally parses it
 * through parseId3v2, then optionally finds the first MPEG frame header with findFrameSync and
 * decodes its version, layer, bitrate, sample rate and channel mode, and finally checks the
 * 128-byte ID3v1 trailer and optionally parses it with parseId3v1. The stream is read strictly
 * forward, so a running count of consumed bytes decides where the trailer starts and whether
 * enough bytes remain for it. Tag text goes through decodeText and decodeUtf16, and an embedded
 * picture through loadCover.
 */
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class Mp3TagReader extends MediaInfo {
    /**
     * Major version byte from the ID3v2 header; parseId3v2 uses it to choose 3- or 4-character
     * frame IDs and, for version 4, syncsafe frame sizes.
     */
    private int id3v2Version;
    /**
     * Starts from the same state that reset() gives at the start of every loadFile call.
     */
    public Mp3TagReader() {
        reset();
    }

    /**
     * Returns true when the file was read through, and false for a missing file, a file under 132
     * bytes, an ID3v2 size larger than the rest of the file, fewer than 128 bytes left for the
     * trailer, or any exception. A tagVersionToRead of 2 parses the ID3v2 tag, 1 parses the ID3v1
     * trailer, and any other value parses neither; readStreamInfo turns on frame header decoding
     * and needCover turns on picture decoding.
     */
    public final boolean loadFile(String path, boolean readStreamInfo, int tagVersionToRead, boolean needCover) {
        reset();
        try {
            FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(path), Connector.READ);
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
            byte block[] = new byte[3];
            // Counts the bytes consumed from the stream; every read and skip adds to it, and the
            // trailer position fileSize - 128 is measured against it.
            int offset = 0;
            offset += dis.read(block);
            if (block != null && block.length >= 3) {
                // Compares the first three bytes with the ID3v2 marker.
                boolean hasId3v2Header = (block[0] & 0xff) == 73 && (block[1] & 0xff) == 68 && (block[2] & 0xff) == 51;
                if (hasId3v2Header) {
                    this.hasId3v2 = true;
                    block = new byte[7];
                    offset += dis.read(block);
                    if (block != null && block.length >= 7) {
                        // ID3v2 header: major version, then the syncsafe tag size
                        id3v2Version = block[0];
                        // Each size byte carries 7 bits, so size bytes 00 00 02 01 give 1 + (2 <<
                        // 7) = 257; the size counts the bytes after the 10-byte header already
                        // consumed.
                        id3v2TagSize = (block[6] & 0xff) + ((block[5] & 0xff) << 7) + ((block[4] & 0xff) << 14) + ((block[3] & 0xff) << 21);
                    }
                    // Rejects a declared tag size that runs past the end of the file.
                    if (this.fileSize - offset < id3v2TagSize) {
                        dis.close();
                        return false;
                    }
                    if (tagVersionToRead == 2) {
                        // The whole tag body is buffered so parseId3v2 can index into it; when the
                        // tag is not wanted it is skipped unread.
                        block = new byte[(int) id3v2TagSize];
                        offset += dis.read(block);
                        parseId3v2(block, 0, needCover);
                    } else {
                        offset += dis.skip(id3v2TagSize);
                    }
                }
                boolean frameHeaderFound = false;
                byte frameData[] = new byte[36];
                if (readStreamInfo) {
                    byte frameHeader[] = new byte[4];
                    int index;
                    // Without an ID3v2 tag the first three bytes may already hold the frame sync,
                    // and findFrameSync returns block.length when they do not; a sync at index 0
                    // gives missingBytes = 4 - 3 = 1, so one more header byte is read from the
                    // stream.
                    if (!hasId3v2 && (index = findFrameSync(block)) < block.length) {
                        int missingBytes = frameHeader.length - (block.length - index);
                        System.arraycopy(block, index, frameHeader, 0, frameHeader.length - missingBytes);
                        offset += dis.read(frameHeader, frameHeader.length - missingBytes, missingBytes);
                        // The 36 bytes after the header are searched for a VBR tag; when one is
                        // found, 12 more bytes are read for the frame and byte counts decoded
                        // below.
                        offset += dis.read(frameData);
                        findVbrHeader(frameData, 0);
                        if (isVbr) {
                            frameData = new byte[12];
                            offset += dis.read(frameData);
                        }
                        frameHeaderFound = true;
                    }
                    if (!frameHeaderFound) {
                        byte buffer[] = new byte[512];
                        // Scans forward in 512-byte chunks up to the start of the 128-byte trailer
                        // area, stopping at the first chunk that holds a sync byte.
                        for (int scanEnd = (int) fileSize - 128; offset < scanEnd;) {
                            // The last chunk is shrunk so the scan never reads into the trailer;
                            // with 300 bytes left before it, the buffer becomes 300 bytes.
                            if (scanEnd - offset < 512) {
                                buffer = new byte[scanEnd - offset];
                            }
                            offset += dis.read(buffer);
                            if ((index = findFrameSync(buffer)) >= buffer.length) {
                                continue;
                            }
                            // Only header bytes 1 to 3 are copied, since the decoding below reads
                            // no bits from byte 0.
                            if (index + 4 < buffer.length) {
                                System.arraycopy(buffer, index + 1, frameHeader, 1, 3);
                            } else {
                                // The header straddles the chunk end, so the rest comes from the
                                // stream; a sync at index 510 of 512 gives missingBytes = 4 - 2 =
                                // 2, so 2 bytes are copied and 2 are read.
                                int missingBytes = frameHeader.length - (buffer.length - index);
                                System.arraycopy(buffer, index, frameHeader, 0, frameHeader.length - missingBytes);
                                offset += dis.read(frameHeader, frameHeader.length - missingBytes, missingBytes);
                            }
                            index += 4;
                            if (index + 36 < buffer.length) {
                                System.arraycopy(buffer, index, frameData, 0, 36);
                                // vbrOffset is the position just after the tag ID inside
                                // frameData, so adding it moves index to the 12 bytes that follow
                                // the tag.
                                int vbrOffset = findVbrHeader(frameData, 0);
                                if (isVbr) {
                                    index += vbrOffset;
                                    frameData = new byte[12];
                                    if (index + 12 < buffer.length) {
                                        System.arraycopy(buffer, index, frameData, 0, 12);
                                    } else {
                                        // The 12 VBR bytes straddle the chunk end; the part still
                                        // in the chunk is copied and the rest is read from the
                                        // stream.
                                        int missingBytes = 12 - (buffer.length - index);
                                        System.arraycopy(buffer, index, frameData, 0, 12 - missingBytes);
                                        offset += dis.read(frameData, 12 - missingBytes, missingBytes);
                                    }
                                }
                            } else {
                                // Handles 36 bytes that lie partly or wholly past the chunk end;
                                // index 500 of 512 copies 12 bytes and reads 24, and an index past
                                // the end, as after a straddling header, copies none and reads all
                                // 36.
                                int missingBytes = 36 - Math.max(0, buffer.length - index);
                                System.arraycopy(buffer, Math.min(index, buffer.length), frameData, 0, 36 - missingBytes);
                                offset += dis.read(frameData, 36 - missingBytes, missingBytes);
                                findVbrHeader(frameData, 0);
                                if (isVbr) {
                                    frameData = new byte[12];
                                    offset += dis.read(frameData);
                                }
                            }
                            // Only the first sync byte found is used.
                            frameHeaderFound = true;
                            break;
                        }
                    }
                    if (frameHeaderFound) {
                        if (frameHeader != null && frameHeader.length > 2) {
                            isOriginal = (frameHeader[3] >> 2 & 1) == 1;
                            isCopyrighted = (frameHeader[3] >> 3 & 1) == 1;
                            int mpegVersion = frameHeader[1] >> 3 & 3;
                            int mpegLayer = frameHeader[1] >> 1 & 3;
                            // Version bits 3, 2 and 0 map to MPEG 1, 2 and 2.5 with table indices
                            // 1, 2 and 3; the value 1 gives index -1, which the table lookups
                            // treat as unknown.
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
                            // Layer bits 3, 2 and 1 map to layer indices 1, 2 and 3, so bits 01
                            // select index 3; bits 00 give -1.
                            if (mpegLayer == 3) {
                                mpegLayerIndex = 1;
                            } else if (mpegLayer == 2) {
                                mpegLayerIndex = 2;
                            } else if (mpegLayer == 1) {
                                mpegLayerIndex = 3;
                            } else {
                                mpegLayerIndex = -1;
                            }
                            // Both lookups read mpegVersionIndex and mpegLayerIndex, so they must
                            // come after those are set above.
                            setBitrate(frameHeader[2] >> 4 & 0xf);
                            setSampleRate(frameHeader[2] >> 2 & 3);
                            int channelModeIndex = frameHeader[3] >> 6 & 3;
                            channelMode = null;
                            // Guards the table lookup; channelMode stays null when the index falls
                            // outside Genres.channelModes.
                            if (((channelModeIndex < 0 ? 0 : 1) & (channelModeIndex < Genres.channelModes.length ? 1 : 0)) != 0) {
                                channelMode = Genres.channelModes[channelModeIndex];
                            }
                            // samplesPerFrame is set only when both version and layer are known.
                            if (mpegVersionIndex > 0 && mpegLayerIndex > 0) samplesPerFrame = Genres.samplesPerFrame[mpegVersionIndex-1][mpegLayerIndex-1];
                        }
                        if (isVbr) {
                            // VBR header: frame count, then stream byte count
                            int frameCount = (frameData[4] & 0xff) << 24 | (frameData[5] & 0xff) << 16 | (frameData[6] & 0xff) << 8 | frameData[7] & 0xff;
                            long streamBytes = (frameData[8] & 0xff) << 24 | (frameData[9] & 0xff) << 16 | (frameData[10] & 0xff) << 8 | frameData[11] & 0xff;
                            // Bytes are divided by whole seconds in integer arithmetic, multiplied
                            // by 8 and divided by 1000; 1000 frames of 1152 samples at a
                            // sampleRate of 44100 give 26 seconds, and 500000 bytes give 500000 /
                            // 26 = 19230, times 8 = 153840, so 153. A duration that rounds down to
                            // zero makes the division throw, and loadFile returns false.
                            bitRate = (int)((streamBytes / (frameCount * samplesPerFrame / sampleRate) << 3) / 1000L);
                        }
                    }
                }
                // With fewer than 128 bytes left after what was consumed there is no room for a
                // trailer, and the call fails.
                if (fileSize - offset < 128) {
                    dis.close();
                    return false;
                }
                // hasId3v1 is set whenever 128 bytes remain; only when tagVersionToRead is 1 is it
                // replaced by the result of the marker check in parseId3v1.
                hasId3v1 = true;
                if (tagVersionToRead == 1) {
                    block = new byte[128];
                    // Skips to exactly fileSize - 128 so the read picks up the last 128 bytes of
                    // the file.
                    dis.skip(fileSize - offset - 128);
                    dis.read(block);
                    hasId3v1 = parseId3v1(block, 0);
                }
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decodes an ID3v1 trailer at fixed positions: title 3-32, artist 33-62, album 63-92, year
     * 93-96, a comment area 97-126 stored in composer, and the genre byte at 127. Returns false
     * when the block is shorter than 128 bytes or lacks the three-byte marker.
     */
    private boolean parseId3v1(byte[] tag, int offset) throws UnsupportedEncodingException {
        if (tag != null && tag.length >= 128) {
            if ((tag[0] & 0xff) != 84 || (tag[1] & 0xff) != 65 || (tag[2] & 0xff) != 71) {
                return false;
            }
            // The encoding is chosen once for the whole block: UTF-8 when the bytes check as
            // UTF-8, otherwise GB2312, which the platform decodes when GlobalState.gb2312Supported
            // is set and GbToUtf8Converter decodes when it is not.
            boolean isUtf8 = CommonUtils.isUtf8Text(tag);
            String encoding = isUtf8 ? "UTF-8" : "GB2312";
            String charSet = encoding;
            if(isUtf8 || GlobalState.gb2312Supported){
                title = (new String(tag, 3, 30, charSet)).trim();
                artist = (new String(tag, 33, 30, charSet)).trim();
                album = (new String(tag, 63, 30, charSet)).trim();
                year = (new String(tag, 93, 4, charSet)).trim();
                // A zero at byte 125 marks the ID3v1.1 layout, in which the comment shrinks to 28
                // bytes and byte 126 is the track number, so a byte value of 7 gives "7".
                if (tag[125] == 0) {
                    composer = (new String(tag, 97, 28, charSet)).trim();
                    trackNumber = (new StringBuffer("")).append(tag[126]).toString();
                } else {
                    composer = (new String(tag, 97, 30, charSet)).trim();
                    trackNumber = null;
                }
            }else{
                try{
                    GbToUtf8Converter converter = new GbToUtf8Converter();
                    byte[] fieldBytes = new byte[30];
                    System.arraycopy(tag,3,fieldBytes,0,30);
                    title = converter.convert(fieldBytes).trim();
                    System.arraycopy(tag,33,fieldBytes,0,30);
                    artist = converter.convert(fieldBytes).trim();
                    System.arraycopy(tag,63,fieldBytes,0,30);
                    album = converter.convert(fieldBytes).trim();  
                    fieldBytes = new byte[4];
                    System.arraycopy(tag,93,fieldBytes,0,4);
                    year = converter.convert(fieldBytes).trim();
                    if (tag[125] == 0) {
                        fieldBytes = new byte[28];
                        System.arraycopy(tag,97,fieldBytes,0,28);
                        composer = converter.convert(fieldBytes).trim();
                        trackNumber = (new StringBuffer("")).append(tag[126]).toString();
                    } else {
                        fieldBytes = new byte[30];
                        System.arraycopy(tag,97,fieldBytes,0,30);
                        composer = converter.convert(fieldBytes).trim();
                        trackNumber = null;
                    }
                }catch(Exception e){
                    // If the converter fails, fields assigned before the failure keep their new
                    // values and the rest keep their earlier values.
                    e.printStackTrace();
                }                    
            }
            try {
                // Java bytes are signed, so genre bytes from 128 up give negative indices; like
                // any index past the table, they end up as "Unknown".
                genre = Genres.names[tag[127]];
            } catch (Exception e) {
                genre = "Unknown";
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * Walks the frames of a buffered ID3v2 tag body. Each frame is an ID, a 4-byte size, 2 flag
     * bytes and the body; text frames are decoded only when both flag bytes are zero, and other
     * frames are stepped over by their size. The walk ends at the end of the buffer, after seven
     * recognised text frames, or at a size that does not fit.
     */
    private void parseId3v2(byte[] data, int offset, boolean needCover) {
        String frameId = null;
        byte frameBody[] = null;
        int frameIdLength;
        frameIdLength = id3v2Version != 2 ? 4 : 3;
        // Counts down once per recognised text frame, so parsing stops after seven of them even if
        // a picture frame follows.
        int framesLeft = 7;
        // Each pass needs room for an ID, a size and the flags before it reads the next frame.
        for (int index = 0; index + frameIdLength + 6 <= data.length && index < id3v2TagSize + 10 && framesLeft > 0;) {
            frameId = new String(data, index, frameIdLength);
            index += frameIdLength;
            int frameSize = (data[index] & 0xff) << 24 | (data[index + 1] & 0xff) << 16 | (data[index + 2] & 0xff) << 8 | data[index + 3] & 0xff;
            if (!frameId.equals("APIC")) {
                // v2.3 sizes are plain 32-bit numbers (the unsigned size above), v2.4 sizes are syncsafe
                if (id3v2Version == 4) frameSize = (data[index] & 0x7f) << 21 | (data[index + 1] & 0x7f) << 14 | (data[index + 2] & 0x7f) << 7 | data[index + 3] & 0x7f;
                index += 4;
                // Frames with any flag bit set are not decoded; the code after this block steps
                // over them by their size.
                if (data[index] == 0 && data[index + 1] == 0) {
                    index += 2;
                    // A body that would overrun the buffer or reach the declared tag size ends the
                    // walk through the break below.
                    if (frameSize > 0 && frameSize <= data.length - index && index + frameSize < id3v2TagSize) {
                        frameBody = new byte[frameSize];
                        System.arraycopy(data, index, frameBody, 0, frameSize);
                        index += frameSize;
                        if (frameId.equals("TIT2")) {
                            title = decodeText(frameBody);
                            framesLeft--;
                        } else if (frameId.equals("TPE1")) {
                            artist = decodeText(frameBody);
                            framesLeft--;
                        } else if (frameId.equals("TALB")) {
                            album = decodeText(frameBody);
                            framesLeft--;
                        } else if (frameId.equals("TRCK")) {
                            trackNumber = decodeText(frameBody);
                            framesLeft--;
                        } else if (frameId.equals("TYER")) {
                            year = decodeText(frameBody);
                            framesLeft--;
                        } else if (frameId.equals("TCON")) {
                            String genreText;
                            if ((genreText = decodeText(frameBody)) != null && genreText != "") {
                                // A numeric genre in parentheses is extracted, so "(17)" becomes
                                // "17" and selects Genres.names[17]; text that does not parse as a
                                // valid index gives "Unknown".
                                if (genreText.indexOf('(') != -1 && genreText.indexOf(')') != -1) {
                                    genreText = genreText.substring(genreText.indexOf('(') + 1, genreText.lastIndexOf(')'));
                                }
                                try {
                                    genre = Genres.names[Integer.parseInt(genreText)];
                                } catch (Exception e) {
                                    genre = "Unknown";
                                }
                            }
                            framesLeft--;
                        } else if (frameId.equals("COMM")) {
                            // The whole COMM body goes through decodeText into composer, matching
                            // where parseId3v1 stores its comment area.
                            composer = decodeText(frameBody);
                            framesLeft--;
                        }
                        // Unrecognised frames with clear flags have already been consumed, so the
                        // walk simply goes on.
                        continue;
                    }
                    break;
                }
                if (frameSize < 0 || frameSize > data.length - index) {
                    break;
                }
                index += 2 + frameSize;
                continue;
            }
            // For the picture frame the size is always read as a plain 32-bit number, whatever the
            // version; the 4 size bytes and 2 flag bytes come before the body.
            if (needCover) {
            	index += 4;
            	index += 2;
                // A picture body that overruns the buffer or the declared tag size is not decoded,
                // but the walk still steps past it if it fits in the buffer.
                if (frameSize >= 0 && frameSize <= data.length - index && index + frameSize <= id3v2TagSize) {
                    frameBody = new byte[frameSize];
                    System.arraycopy(data, index, frameBody, 0, frameSize);
                    loadCover(frameBody, 0);
                }
            } else {
                index += 6;
            }
            // the frames after the picture are read too
            if (frameSize < 0 || frameSize > data.length - index) {
                break;
            }
            index += frameSize;
        }
    }

    /**
     * Looks up Genres.bitrates by version, layer and the 4-bit index. An unknown version or layer,
     * a negative index, or an index outside the table leaves bitRate at -1.
     */
    private void setBitrate(int bitrateIndex) {
        try {
            if (((mpegVersionIndex!=-1?1:0) & (mpegLayerIndex!=-1?1:0) & (bitrateIndex >= 0?1:0)) != 0) {
                bitRate = Genres.bitrates[mpegVersionIndex-1][mpegLayerIndex-1][bitrateIndex];
            } else {
                bitRate = -1;
            }
        } catch (Exception e) {
            bitRate = -1;
        }
    }

    /**
     * Looks up Genres.sampleRates by version and the 2-bit index; an unknown version or an index
     * outside the table gives -1.
     */
    private void setSampleRate(int sampleRateIndex) {
        try {
            if (((mpegVersionIndex!=-1?1:0) & (sampleRateIndex >= 0?1:0)) != 0) {
                sampleRate = Genres.sampleRates[mpegVersionIndex-1][sampleRateIndex];
            } else {
                sampleRate = -1;
            }
        } catch (Exception e) {
            sampleRate = -1;
        }
    }

    // Scans the first 128 bytes for a "Xing" or "VBRI" tag; returns the position just after it
    private int findVbrHeader(byte data[], int index) {
        int pos = 0;
        if (data != null) {
            try {
                // The byte under test is held in current, so after a partial match such as "Xi"
                // followed by another byte, that byte is tested as a new start. A read past the
                // end of data is caught, and the position reached so far is returned.
                int current = data[0] & 0xff;
                pos++;
                while (pos < data.length && pos < 128) {
                    if (current == 88) {
                        current = data[pos];
                        pos++;
                        if (current == 105) {
                            current = data[pos];
                            pos++;
                            if (current == 110) {
                                current = data[pos];
                                pos++;
                                if (current == 103) {
                                    isVbr = true;
                                    return pos;
                                }
                            }
                        }
                    } else if (current == 86) {
                        current = data[pos];
                        pos++;
                        if (current == 66) {
                            current = data[pos];
                            pos++;
                            if (current == 82) {
                                current = data[pos];
                                pos++;
                                if (current == 73) {
                                    isVbr = true;
                                    return pos;
                                }
                            }
                        }
                    } else {
                        current = data[pos];
                        pos++;
                    }
                }
                // Without a match, the position where the scan stopped is returned and isVbr is
                // left as it was.
                return pos;
            } catch (Exception e) {
            }
        }
        return pos;
    }

    /**
     * The first byte of a text frame selects the decoding: 3 is UTF-8, 0 is GB2312 through the
     * platform or GbToUtf8Converter, and 1, 2 or any other value is UTF-16 from byte 1. Empty
     * results become null, and other results are trimmed.
     */
    private static String decodeText(byte buf[]) {
        String text = null;
        switch (buf[0]) {
        case 3: // '\003'
            try {
                // The encoding byte is decoded along with the text; it is a control character, so
                // the trim below removes it.
                text = new String(buf, "UTF-8");
            } catch (Exception e) {
            }
            break;

        case 0: // '\0'
            try {
                if(GlobalState.gb2312Supported){
                    text = new String(buf, "GB2312");
                }else{
                    GbToUtf8Converter converter = new GbToUtf8Converter();
                    text = converter.convert(buf);
                    System.gc();                    
                }
            } catch (Exception e) {
            }
            break;

        case 1: // '\001'
        case 2: // '\002'
        default:
            text = decodeUtf16(buf, 1, buf.length - 1);
            break;
        }
        if (text != null) {
            if (text.length() <= 0) {
                text = null;
            } else {
                text = text.trim();
            }
        }
        return text;
    }

    /**
     * Converts len bytes from offset into UTF-16 chars after a 2-byte byte order mark. Returns
     * null for a null buffer, a range past the end, or fewer than 4 bytes.
     */
    private static String decodeUtf16(byte buf[], int offset, int len) {
        if (buf == null) {
            return null;
        }
        if (len + offset > buf.length || len < 4) {
            return null;
        }
        // A leading FE FF byte order mark means big-endian
        int bigEndian;
        // The mark is read at buf[1] and buf[2], which matches the offset of 1 that decodeText
        // passes; any other mark, including FF FE, gives little-endian.
        bigEndian = (buf[1] & 0xff) != 254 ? 0 : (buf[2] & 0xff) != 255 ? 0 : 1;
        offset += 2;
        // An odd trailing byte is dropped, so len 7 gives (7 - 2) / 2 = 2 chars.
        char data[] = new char[(len - 2) / 2];
        for (int i = 0; i < data.length; i++) {
            if (bigEndian != 0) {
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
        // A body of 3 bytes or fewer holds no image.
        if ((length = data.length) <= 3) {
            return;
        }
        int len = length;
        len--;
        // Starts at offset + 1, so the encoding byte is passed over, and stops on the zero that
        // ends the MIME type. For enc, 'i', 'm', 'g', 0, type, 'd', 0, image, this loop stops at
        // index 4, the increment below moves to the type byte at 5, the next loop stops at the
        // zero at 7, and the image starts at 8.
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
        // Image.createImage throws on data it cannot decode, and that exception reaches the catch
        // in loadFile, which then returns false.
        albumArt = Image.createImage(data, offset, length - offset);
    }

    /**
     * Returns the index of the first 0xFF byte, which is the first byte of an MPEG frame sync, or
     * data.length when there is none; callers test the result with >=.
     */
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
