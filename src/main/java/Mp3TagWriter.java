/*
 * Writes title, artist, album, year, comment, track and genre from a MediaFile into an MP3 file as
 * ID3 tags, through javax.microedition file connections. writeId3v1 builds one fixed 128-byte
 * block and writes it at the end of the file, either replacing an existing block or appending a
 * new one. writeId3v2 encodes each non-null field and builds a version 2.3 header with one frame
 * per field. It then streams the header, the frames and the original file, minus its first
 * getTagSize bytes, into a sibling file named path plus "1", deletes the original and renames the
 * copy. skipBytes and readFully are the blocking read helpers for that copy.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * 向MP3添加TAG
 */
public final class Mp3TagWriter {

    /**
     * 向MP3文件写ID3v1
     * @param mediaFile 媒体文件
     * @param charset 字符码表
     * @return 操作结果
     */
    public static boolean writeId3v1(final MediaFile mediaFile, final String charset){
        // Only files whose extension is mp3, in any letter case, are touched; a null extension
        // returns false before any I/O.
        if (mediaFile.getExtension() == null) {
            return false;
        }
        if (!mediaFile.getExtension().toLowerCase().equals("mp3")) {
            return false;
        }

        final String path = mediaFile.getPath();

        try {
            // 打开文件
			FileConnection connection = (FileConnection) Connector.open(CommonUtils.toFileUrl(path));
			// A missing file is closed and reported as failure rather than created.
			if (!connection.exists()) {
				connection.close();
				return false;
			}
            // 文件实际大小
            long fileSize = mediaFile.getFileSize();
            // 如果未获取文件大小，则获取文件大小
            if (fileSize <= 0) {
                // A cached size of zero or less means unknown, so the real size is read from the
                // connection and stored back on the MediaFile for later calls.
                fileSize = connection.fileSize();
                mediaFile.setFileSize(fileSize);
            }
            // 写入大小位置
            long writePosition = fileSize;
            // 如果已存在v1则写入位置为文件大小 - 128
			if (mediaFile.hasId3v1Tag()) {
				// An existing block sits in the last 128 bytes, so it is overwritten in place;
				// e.g. a tagged 5,000,128-byte file is written from offset 5,000,000, while an
				// untagged one is appended to at 5,000,128.
				writePosition -= 128;
			}
            // 判断写入位置
            if (writePosition < 0) {
                // Reached only when a tag is reported on a file shorter than 128 bytes.
                return false;
            }
			// The stream starts at the byte offset, so the 128 bytes written there replace the old
			// block or extend the file.
			OutputStream outputStream = connection.openOutputStream(writePosition);
            // Unset bytes stay zero, which pads short fields and leaves the genre byte at 0 when
            // there is no genre. Layout: marker at 0, title 3–32, artist 33–62, album 63–92, year
            // 93–96, comment 97–126, genre 127.
            byte[] buffer = new byte[128];

            // 按照指定码表写入TAG
            if (charset.toLowerCase().equals("gb2312") && !GlobalState.gb2312Supported) {
                // When gb2312 is asked for but GlobalState.gb2312Supported is false, text is
                // encoded through a CharByteTable loaded from the /gb2312.dat resource instead of
                // String.getBytes, and the table is released once all fields are encoded.
                CharByteTable table = new CharByteTable("/gb2312.dat");
                // 复制id3v1.1标记TAG
                byte[] bytes = table.encode("TAG");
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);
				// 复制歌曲名称
				if (mediaFile.getTitle() != null) {
                    bytes = table.encode(mediaFile.getTitle());
                    // Each field is cut by byte count, not by character count, so it never runs
                    // into the next field's offset.
                    System.arraycopy(bytes, 0, buffer, 3, Math.min(bytes.length, 30));
				}
				// 复制演唱者
				if (mediaFile.getArtist() != null) {
                    bytes = table.encode(mediaFile.getArtist());
                    System.arraycopy(bytes, 0, buffer, 33, Math.min(bytes.length, 30));
				}
				// 复制专辑名称
				if (mediaFile.getAlbum() != null) {
                    bytes = table.encode(mediaFile.getAlbum());
                    System.arraycopy(bytes, 0, buffer, 63, Math.min(bytes.length, 30));
				}
				// 复制年份
				if (mediaFile.getYear() != null) {
                    bytes = table.encode(mediaFile.getYear());
                    System.arraycopy(bytes, 0, buffer, 93, Math.min(bytes.length, 4));
				}
				// 无音轨信息
				if (mediaFile.getTrack() == null) {
                    // 复制注释
					if (mediaFile.getComment() != null) {
                        bytes = table.encode(mediaFile.getComment());
                        System.arraycopy(bytes, 0, buffer, 97, Math.min(bytes.length, 30));
					}
				} else {
                    // 复制注释
					if (mediaFile.getComment() != null) {
                        // The comment is still copied as up to 30 bytes, but bytes 125 and 126 are
                        // then overwritten with a zero and the track number, which leaves 28 bytes
                        // of comment. Only the part of the track before a slash is kept, so "3/12"
                        // is stored as 3; it must parse as an int and is cast to one byte.
                        bytes = table.encode(mediaFile.getComment());
                        System.arraycopy(bytes, 0, buffer, 97, Math.min(bytes.length, 30));
					}
                    // 为零
                    buffer[125] = 0;
                    // 复制音轨号
                    buffer[126] = (byte) Integer.parseInt(mediaFile.getTrack().indexOf('/') < 0 ? mediaFile.getTrack() : mediaFile.getTrack().substring(0, mediaFile.getTrack().indexOf('/')));
				}
                table.release();
			} else {
                // Same layout through the platform encoder; an unsupported charset throws
                // UnsupportedEncodingException, which is an IOException, so the method returns
                // false.
                byte[] bytes = "TAG".getBytes(charset);
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);
                if (mediaFile.getTitle() != null) {
                    bytes = mediaFile.getTitle().getBytes(charset);
                    System.arraycopy(bytes, 0, buffer, 3, Math.min(bytes.length, 30));
                }
                if (mediaFile.getArtist() != null) {
                    bytes = mediaFile.getArtist().getBytes(charset);
                    System.arraycopy(bytes, 0, buffer, 33, Math.min(bytes.length, 30));
                }
                if (mediaFile.getAlbum() != null) {
                    bytes = mediaFile.getAlbum().getBytes(charset);
                    System.arraycopy(bytes, 0, buffer, 63, Math.min(bytes.length, 30));
                }
                if (mediaFile.getYear() != null) {
                    bytes = mediaFile.getYear().getBytes(charset);
                    System.arraycopy(bytes, 0, buffer, 93, Math.min(bytes.length, 4));
                }
                if (mediaFile.getTrack() == null) {
                    if (mediaFile.getComment() != null) {
                        bytes = mediaFile.getComment().getBytes(charset);
                        System.arraycopy(bytes, 0, buffer, 97, Math.min(bytes.length, 30));
                    }
                } else {
                    if (mediaFile.getComment() != null) {
                        bytes = mediaFile.getComment().getBytes(charset);
                        System.arraycopy(bytes, 0, buffer, 97, Math.min(bytes.length, 30));
                    }
                    buffer[125] = 0;
                    // Same track rule as above: the text before any slash, parsed and cast to a
                    // byte.
                    buffer[126] = (byte) Integer.parseInt(mediaFile.getTrack().indexOf('/') < 0 ? mediaFile.getTrack() : mediaFile.getTrack().substring(0, mediaFile.getTrack().indexOf('/')));
                }
            }

            // 查找流派编号，未找到时为-1
			if (mediaFile.getGenre() != null) {
				// A name not found in Genres.names leaves -1, which the byte cast stores as 0xFF.
				// The scan runs from the last index down, so if names repeat, the highest matching
				// index wins.
				int genreIndex = -1;
				for (int i = Genres.names.length - 1; i >= 0; i--) {
					if (Genres.names[i].equals(mediaFile.getGenre())) {
						genreIndex = i;
						break;
					}
				}
				buffer[127] = (byte) genreIndex;
			}

            // 写入二进制流
            outputStream.write(buffer);
            // The stream is flushed and closed before the connection; a failure here also ends in
            // the catch and returns false.
            outputStream.flush();
            outputStream.close();
            connection.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * 写入ID3v2标签
     * @param mediaFile 媒体文件
     * @param charset 字符码表
     * @return 操作结果
     */
    public final boolean writeId3v2(final MediaFile mediaFile, final String charset){
        // Same mp3-only guard as writeId3v1.
        if (mediaFile.getExtension() == null) {
            return false;
        }
        if (!mediaFile.getExtension().toLowerCase().equals("mp3")) {
            return false;
        }

        // Each field has a header array, its encoded bytes and a size. A size of 0, from a null or
        // empty field, means no frame is built or written for that field.
        byte[] tag_id3_header = null;
        byte[] tag_tit2_header = null;
        byte[] tag_tpe1_header = null;
        byte[] tag_talb_header = null;
        byte[] tag_tyer_header = null;
        byte[] tag_tcon_header = null;
        byte[] tag_comm_header = null;

        byte[] tit2_bytes = null;
        byte[] tpe1_bytes = null;
        byte[] talb_bytes = null;
        byte[] tyer_bytes = null;
        byte[] comm_bytes = null;
        byte[] tcon_bytes = null;

        int size_tit2 = 0;
        int size_tpe1 = 0;
        int size_talb = 0;
        int size_tyer = 0;
        int size_comm = 0;
        int size_tcon = 0;
        // 获取字节内容
        try {
            if (mediaFile.getTitle() != null) {
                tit2_bytes = mediaFile.getTitle().getBytes(charset);
                size_tit2 = tit2_bytes.length;
            }
            if (mediaFile.getArtist() != null) {
                tpe1_bytes = mediaFile.getArtist().getBytes(charset);
                size_tpe1 = tpe1_bytes.length;
            }
            if (mediaFile.getAlbum() != null) {
                talb_bytes = mediaFile.getAlbum().getBytes(charset);
                size_talb = talb_bytes.length;
            }
            if (mediaFile.getYear() != null) {
                tyer_bytes = mediaFile.getYear().getBytes(charset);
                size_tyer = tyer_bytes.length;
            }
            if (mediaFile.getComment() != null) {
                comm_bytes = mediaFile.getComment().getBytes(charset);
                size_comm = comm_bytes.length;
            }
            if (mediaFile.getGenre() != null) {
                tcon_bytes = mediaFile.getGenre().getBytes(charset);
                size_tcon = tcon_bytes.length;
            }
        } catch (Exception e) {
            // Any encoding failure, such as an unsupported charset, returns false before the file
            // is opened.
            return false;
        }

        // 计算所需写入空间
        int bytesNeedToWrite = 0;
        // The total counts each frame's full header plus its content. A text-frame header is 11
        // bytes (10 plus the encoding byte), and the comment header is 15. Sizes are summed here
        // before the increments below, so those extra bytes are counted once, through the header
        // length; e.g. a 5-byte title and a 3-byte artist give 16 + 14 = 30.
        if (size_tit2 !=0) {
            tag_tit2_header = new byte[11];
            bytesNeedToWrite += size_tit2 + tag_tit2_header.length;
        }
        if (size_tpe1 !=0) {
            tag_tpe1_header = new byte[11];
            bytesNeedToWrite += size_tpe1 + tag_tpe1_header.length;
        }
        if (size_talb !=0) {
            tag_talb_header = new byte[11];
            bytesNeedToWrite += size_talb + tag_talb_header.length;
        }
        if (size_tyer !=0) {
            tag_tyer_header = new byte[11];
            bytesNeedToWrite += size_tyer + tag_tyer_header.length;
        }
        if (size_tcon !=0) {
            tag_tcon_header = new byte[11];
            bytesNeedToWrite += size_tcon + tag_tcon_header.length;
        }
        if (size_comm !=0) {
            tag_comm_header = new byte[15];
            bytesNeedToWrite += size_comm + tag_comm_header.length;
        }

        // A 10-byte tag header: marker, version, flags, then the size of everything after the
        // header.
        tag_id3_header = new byte[10];
        // ID3
        tag_id3_header[0] = 0x49;
        tag_id3_header[1] = 0x44;
        tag_id3_header[2] = 0x33;
        // 版本号 v2.3.0
        tag_id3_header[3] = 0x03;
        tag_id3_header[4] = 0x00;
        // 标志位与标签长度(每字节7位)
        tag_id3_header[5] = 0x00;
        tag_id3_header[6] = 0x00;
        tag_id3_header[7] = 0x00;
        tag_id3_header[8] = 0x00;
        tag_id3_header[9] = 0x00;
        // The tag size is stored with 7 bits per byte, high part first; e.g. 300 is 2*128 + 44, so
        // byte 8 becomes 0x02 and byte 9 becomes 0x2C. Bits at 2^28 and above are dropped.
        tag_id3_header[6] |=(byte) ((byte)(bytesNeedToWrite >> 21) & 0x007f);
        tag_id3_header[7] |=(byte) ((byte)(bytesNeedToWrite >> 14) & 0x007f);
        tag_id3_header[8] |=(byte) ((byte)(bytesNeedToWrite >> 7) & 0x007f);
        tag_id3_header[9] |=(byte) ((byte)(bytesNeedToWrite >> 0) & 0x007f);

        // 注意tag_xxxx_header中第5-8字节为标签大小

        if (size_tit2 !=0) {
            // The frame size counts the content plus the encoding byte, so 5 title bytes give size
            // 6. Bytes 0–3 hold the frame ID, bytes 4–7 the size as a plain big-endian int (not 7
            // bits per byte), bytes 8–9 the flags and byte 10 the encoding byte.
            size_tit2++;
            // 5-8字节为标签内容大小的字节；9-10为标记； 后面为编码方式
            tag_tit2_header[0] = 0x54;
            tag_tit2_header[1] = 0x49;
            tag_tit2_header[2] = 0x54;
            tag_tit2_header[3] = 0x32;
            tag_tit2_header[4] = 0x00;
            tag_tit2_header[5] = 0x00;
            tag_tit2_header[6] = 0x00;
            tag_tit2_header[7] = 0x00;
            // 字节右移
            tag_tit2_header[7] |=(byte) size_tit2;
            tag_tit2_header[6] |=(byte) (size_tit2 >> 8);
            tag_tit2_header[5] |=(byte) (size_tit2 >> 16);
            tag_tit2_header[4] |=(byte) (size_tit2 >> 24);
            // 有效信息内容起始为第10号位 要注意
            // 0x00 ISO-8859-1; 0x01 UTF-16 with bom
            // 0x02 UTF-16BE no bom; 0x03 UTF-8
            tag_tit2_header[8] = 0x00;
            tag_tit2_header[9] = 0x00;
            tag_tit2_header[10] = 0x00;
        }
        if (size_tpe1 !=0) {
            // Same layout and size rule as the title frame, with this frame's ID.
            size_tpe1++;
            // 5-8字节为标签内容大小的字节；9-10为标记； 后面为编码方式
            tag_tpe1_header[0] = 0x54;
            tag_tpe1_header[1] = 0x50;
            tag_tpe1_header[2] = 0x45;
            tag_tpe1_header[3] = 0x31;
            tag_tpe1_header[4] = 0x00;
            tag_tpe1_header[5] = 0x00;
            tag_tpe1_header[6] = 0x00;
            tag_tpe1_header[7] = 0x00;
            // 字节右移
            tag_tpe1_header[7] |=(byte) size_tpe1;
            tag_tpe1_header[6] |=(byte) (size_tpe1 >> 8);
            tag_tpe1_header[5] |=(byte) (size_tpe1 >> 16);
            tag_tpe1_header[4] |=(byte) (size_tpe1 >> 24);
            // 有效信息内容起始为第10号位 要注意
            // 0x00 ISO-8859-1; 0x01 UTF-16 with bom
            // 0x02 UTF-16BE no bom; 0x03 UTF-8
            tag_tpe1_header[8] = 0x00;
            tag_tpe1_header[9] = 0x00;
            tag_tpe1_header[10] = 0x00;
        }
        if (size_talb !=0) {
            // Same layout and size rule as the title frame.
            size_talb++;
            // 5-8字节为标签内容大小的字节；9-10为标记； 后面为编码方式
            tag_talb_header[0] = 0x54;
            tag_talb_header[1] = 0x41;
            tag_talb_header[2] = 0x4c;
            tag_talb_header[3] = 0x42;
            tag_talb_header[4] = 0x00;
            tag_talb_header[5] = 0x00;
            tag_talb_header[6] = 0x00;
            tag_talb_header[7] = 0x00;
            // 字节右移
            tag_talb_header[7] |=(byte) size_talb;
            tag_talb_header[6] |=(byte) (size_talb >> 8);
            tag_talb_header[5] |=(byte) (size_talb >> 16);
            tag_talb_header[4] |=(byte) (size_talb >> 24);
            // 有效信息内容起始为第10号位 要注意
            // 0x00 ISO-8859-1; 0x01 UTF-16 with bom
            // 0x02 UTF-16BE no bom; 0x03 UTF-8
            tag_talb_header[8] = 0x00;
            tag_talb_header[9] = 0x00;
            tag_talb_header[10] = 0x00;
        }
        if (size_tyer !=0) {
            // Same layout and size rule as the title frame.
            size_tyer++;
            // 5-8字节为标签内容大小的字节；9-10为标记； 后面为编码方式
            tag_tyer_header[0] = 0x54;
            tag_tyer_header[1] = 0x59;
            tag_tyer_header[2] = 0x45;
            tag_tyer_header[3] = 0x52;
            tag_tyer_header[4] = 0x00;
            tag_tyer_header[5] = 0x00;
            tag_tyer_header[6] = 0x00;
            tag_tyer_header[7] = 0x00;
            // 字节右移
            tag_tyer_header[7] |=(byte) size_tyer;
            tag_tyer_header[6] |=(byte) (size_tyer >> 8);
            tag_tyer_header[5] |=(byte) (size_tyer >> 16);
            tag_tyer_header[4] |=(byte) (size_tyer >> 24);
            // 有效信息内容起始为第10号位 要注意
            // 0x00 ISO-8859-1; 0x01 UTF-16 with bom
            // 0x02 UTF-16BE no bom; 0x03 UTF-8
            tag_tyer_header[8] = 0x00;
            tag_tyer_header[9] = 0x00;
            tag_tyer_header[10] = 0x00;
        }
        if (size_comm !=0) {
            // The size adds 5: the encoding byte, three language bytes and the terminator of an
            // empty description, matching the 15-byte header.
            size_comm += 5;
            // 5-8字节为标签内容大小的字节；9-10为标记； 后面为编码方式
            tag_comm_header[0] = 0x43;
            tag_comm_header[1] = 0x4f;
            tag_comm_header[2] = 0x4d;
            tag_comm_header[3] = 0x4d;
            tag_comm_header[4] = 0x00;
            tag_comm_header[5] = 0x00;
            tag_comm_header[6] = 0x00;
            tag_comm_header[7] = 0x00;
            // 字节右移
            tag_comm_header[7] |=(byte) size_comm;
            tag_comm_header[6] |=(byte) (size_comm >> 8);
            tag_comm_header[5] |=(byte) (size_comm >> 16);
            tag_comm_header[4] |=(byte) (size_comm >> 24);
            // 有效信息内容起始为第10号位 要注意
            // 0x00 ISO-8859-1; 0x01 UTF-16 with bom
            // 0x02 UTF-16BE no bom; 0x03 UTF-8
            tag_comm_header[8] = 0x00;
            tag_comm_header[9] = 0x00;
            tag_comm_header[10] = 0x00;
            // 11-13为语种标记，14为空描述结束符
            tag_comm_header[11] = 0x00;
            // The language is left as three zero bytes and the description is empty, so the
            // comment text follows directly after byte 14.
            tag_comm_header[12] = 0x00;
            tag_comm_header[13] = 0x00;
            tag_comm_header[14] = 0x00;
        }
        if (size_tcon !=0) {
            // The genre goes in as its text, not as the numeric index that writeId3v1 uses.
            size_tcon++;
         // 5-8字节为标签内容大小的字节；9-10为标记； 后面为编码方式
            tag_tcon_header[0] = 0x54;
            tag_tcon_header[1] = 0x43;
            tag_tcon_header[2] = 0x4F;
            tag_tcon_header[3] = 0x4E;
            tag_tcon_header[4] = 0x00;
            tag_tcon_header[5] = 0x00;
            tag_tcon_header[6] = 0x00;
            tag_tcon_header[7] = 0x00;
            // 字节右移
            tag_tcon_header[7] |=(byte) size_tcon;
            tag_tcon_header[6] |=(byte) (size_tcon >> 8);
            tag_tcon_header[5] |=(byte) (size_tcon >> 16);
            tag_tcon_header[4] |=(byte) (size_tcon >> 24);
            // 有效信息内容起始为第10号位 要注意
            // 0x00 ISO-8859-1; 0x01 UTF-16 with bom
            // 0x02 UTF-16BE no bom; 0x03 UTF-8
            tag_tcon_header[8] = 0x00;
            tag_tcon_header[9] = 0x00;
            tag_tcon_header[10] = 0x00;
        }

        // Both connections are declared outside the try so the catch can close whichever is still
        // open.
        FileConnection connection = null, connection_tmp = null;
        try {
            String path = mediaFile.getPath();
            // Opened READ_WRITE because the original is read here and deleted later.
            connection = (FileConnection) Connector.open(CommonUtils.toFileUrl(path), Connector.READ_WRITE);

            InputStream reader = connection.openInputStream();
            long file_size = connection.fileSize();
            // The new file is the same path with "1" appended, e.g. song.mp3 becomes song.mp31. It
            // is created if absent and truncated, so bytes left from an earlier attempt do not
            // survive.
            connection_tmp = (FileConnection) Connector.open(CommonUtils.toFileUrl(path) + "1", Connector.READ_WRITE);
            if (!connection_tmp.exists()) {
                connection_tmp.create();
            }
            // 清空文件
            connection_tmp.truncate(0);
            // Frames are written in the order title, artist, album, year, comment, genre; only
            // this write order reaches the file, not the order the headers were built in.
            OutputStream output = connection_tmp.openOutputStream();
            // write id3v2 header
            output.write(tag_id3_header);
            // write frames
            if (size_tit2 !=0) {
                output.write(tag_tit2_header);
                output.write(tit2_bytes);
            }
            if (size_tpe1 !=0) {
                output.write(tag_tpe1_header);
                output.write(tpe1_bytes);
            }
            if (size_talb !=0) {
                output.write(tag_talb_header);
                output.write(talb_bytes);
            }
            if (size_tyer !=0) {
                output.write(tag_tyer_header);
                output.write(tyer_bytes);
            }
            if (size_comm !=0) {
                output.write(tag_comm_header);
                output.write(comm_bytes);
            }
            if (size_tcon !=0) {
                output.write(tag_tcon_header);
                output.write(tcon_bytes);
            }
            // write music data
            long music_load_pos = mediaFile.getTagSize();
            // The first getTagSize bytes of the original are taken to be the old tag and skipped.
            // Everything after them, including any trailing ID3v1 block, is copied.
            long restBytes = file_size - music_load_pos;
            skipBytes(reader, music_load_pos);
            // The copy runs in 5 KB chunks. The last, shorter chunk gets an exact-size buffer, so
            // readFully does not wait for bytes past the end and write adds no stale bytes; e.g.
            // 12,000 bytes are copied as 5,120, 5,120 and 1,760.
            byte[] buffer = new byte[5 * 1024];
            while (restBytes > 0) {
                if (restBytes < buffer.length) {
                    buffer = new byte[(int) restBytes];
                }
                readFully(reader, buffer);
                output.write(buffer);
                restBytes -= buffer.length;
            }
            output.flush();
            output.close();
            reader.close();
            // The original is deleted and closed before the rename because the new file takes its
            // name; setting connection to null stops the catch from closing it again.
            connection.delete();
            connection.close();
            connection = null;
            // rename takes a bare file name in the same directory, rebuilt here from the name and
            // extension.
            connection_tmp.rename(mediaFile.getName() + "." + mediaFile.getExtension());
            connection_tmp.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // On failure only the open connections are closed before returning false;
                // connection is already null if the original was deleted.
                if (connection != null) {
                    connection.close();
                }
                if (connection_tmp != null) {
                    connection_tmp.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    // 按照指定字节数跳过文件头
    private static void skipBytes(InputStream inputStream, final long count) throws IOException {
        // Discards count bytes by reading them into a 10 KB scratch buffer, never asking for more
        // than what remains, and throws at end of stream. The first read happens before the loop,
        // so a count of 0 makes one zero-length read and returns.
        byte[] buffer = new byte[10 * 1024];
        long remain = count;
        long bytesRead;
        if (remain > buffer.length) {
            if ((bytesRead = inputStream.read(buffer, 0, buffer.length)) == -1) {
                throw new IOException("eof when skipbytes");
            }
        } else {
            if ((bytesRead = inputStream.read(buffer, 0, (int)remain)) == -1) {
                throw new IOException("eof when skipbytes");
            }
        }
        remain -= bytesRead;
        while (remain > 0) {
            if (remain > buffer.length) {
                if ((bytesRead = inputStream.read(buffer, 0, buffer.length)) == -1) {
                    throw new IOException("eof when skipbytes");
                }
            } else {
                if ((bytesRead = inputStream.read(buffer, 0, (int)remain)) == -1) {
                    throw new IOException("eof when skipbytes");
                }
            }
            remain -= bytesRead;
        }
    }

    // 读满整个缓冲区
    private static void readFully(InputStream inputStream, byte[] buffer) throws IOException {
        // Loops until buffer.length bytes have arrived, since one read may return fewer; reaching
        // end of stream first throws, with the same message that skipBytes uses.
        long bytesRead;
        if ((bytesRead = inputStream.read(buffer, 0, buffer.length)) == -1) {
            throw new IOException("eof when skipbytes");
        }
        long totalRead = 0;
        totalRead += bytesRead;
        while (totalRead < buffer.length) {
            if ((bytesRead = inputStream.read(buffer, (int)totalRead, (int)((buffer.length - totalRead)))) == -1) {
                throw new IOException("eof when skipbytes");
            }
            totalRead += bytesRead;
        }
    }
}
