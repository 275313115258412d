/*
 * Reads the last 128 bytes of an audio file and parses them as an ID3v1 tag into the inherited
 * MediaInfo fields. readId3v1Tag first clears earlier values with reset, then opens the file,
 * records its size and skips to the trailing block. It hands that block to parseId3v1Fields. The
 * text fields are decoded as UTF-8 when CommonUtils.isUtf8Text accepts the block. Otherwise they
 * are decoded as GB2312 when GlobalState reports platform support, and through GbToUtf8Converter
 * if not.
 */
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3v1Reader extends MediaInfo {
 public Id3v1Reader() {
 }

 /**
  * Returns true once a 128-byte block has been read and parsed, even when it holds no tag. It
  * returns false when the file is missing, shorter than 128 bytes, or when any exception is
  * thrown.
  */
 public final boolean readId3v1Tag(final String filePath) {
  this.reset();

  try {
   final FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(filePath), Connector.READ);
   if (!fc.exists()) {
    fc.close();
    return false;
   }

   this.fileSize = (int)fc.fileSize();
   if (this.fileSize >= 128L) {
    final DataInputStream inputStream = fc.openDataInputStream();
    fc.close();
    if (inputStream == null) {
     return false;
    }

    final byte[] tag = new byte[128];
    // Skipping fileSize - 128 bytes lands on the trailing block. For a 5000-byte file, 4872 bytes
    // are skipped, so tag holds file bytes 4872 to 4999.
    inputStream.skip(this.fileSize - 128L);
    inputStream.read(tag);
    this.parseId3v1Fields(tag, 0);
    inputStream.close();
    return true;
   }
   fc.close();
  } catch (Exception ex) {
  }

  return false;
 }

 private boolean parseId3v1Fields(final byte[] buffer, int offset) throws UnsupportedEncodingException {
  if (buffer != null && buffer.length >= 128) {
   // The first three bytes must be the ASCII letters T, A, G that open an ID3v1 tag; any other
   // block leaves the fields as reset left them.
   if ((buffer[0] & 255) == 84 && (buffer[1] & 255) == 65 && (buffer[2] & 255) == 71) {
    this.hasId3v1 = true;
    if (CommonUtils.isUtf8Text(buffer)) {
     this.title = (new String(buffer, 3, 30, "UTF-8")).trim();
     this.artist = (new String(buffer, 33, 30, "UTF-8")).trim();
     this.album = (new String(buffer, 63, 30, "UTF-8")).trim();
     this.year = (new String(buffer, 93, 4, "UTF-8")).trim();
     // A zero at byte 125 marks the ID3v1.1 layout. The composer text shrinks to 28 bytes and byte
     // 126 holds the track number, so byte 126 = 7 gives "7". The byte is signed, so 200 would
     // give "-56".
     if (buffer[125] == 0) {
      this.composer = (new String(buffer, 97, 28, "UTF-8")).trim();
      this.trackNumber = (new StringBuffer()).append(buffer[126]).toString();
     } else {
      this.composer = (new String(buffer, 97, 30, "UTF-8")).trim();
      this.trackNumber = null;
     }
    } else if (GlobalState.gb2312Supported) {
     this.title = (new String(buffer, 3, 30, "GB2312")).trim();
     this.artist = (new String(buffer, 33, 30, "GB2312")).trim();
     this.album = (new String(buffer, 63, 30, "GB2312")).trim();
     this.year = (new String(buffer, 93, 4, "GB2312")).trim();
     if (buffer[125] == 0) {
      this.composer = (new String(buffer, 97, 28, "GB2312")).trim();
      this.trackNumber = (new StringBuffer()).append(buffer[126]).toString();
     } else {
      this.composer = (new String(buffer, 97, 30, "GB2312")).trim();
      this.trackNumber = null;
     }
    } else {
     try {
      // On a conversion exception the trace is printed and fields decoded before the failure keep
      // their values.
      final GbToUtf8Converter converter = new GbToUtf8Converter();
      byte[] fieldBytes = new byte[30];
      System.arraycopy(buffer, 3, fieldBytes, 0, 30);
      this.title = converter.convert(fieldBytes).trim();
      System.arraycopy(buffer, 33, fieldBytes, 0, 30);
      this.artist = converter.convert(fieldBytes).trim();
      System.arraycopy(buffer, 63, fieldBytes, 0, 30);
      this.album = converter.convert(fieldBytes).trim();
      fieldBytes = new byte[4];
      System.arraycopy(buffer, 93, fieldBytes, 0, 4);
      this.year = converter.convert(fieldBytes).trim();
      if (buffer[125] == 0) {
       fieldBytes = new byte[28];
       System.arraycopy(buffer, 97, fieldBytes, 0, 28);
       this.composer = converter.convert(fieldBytes).trim();
       this.trackNumber = (new StringBuffer()).append(buffer[126]).toString();
      } else {
       fieldBytes = new byte[30];
       System.arraycopy(buffer, 97, fieldBytes, 0, 30);
       this.composer = converter.convert(fieldBytes).trim();
       this.trackNumber = null;
      }
     } catch (Exception ex) {
      ex.printStackTrace();
     }
    }

    try {
     // The genre byte is signed, so values 128 to 255 become negative indexes. Those, and any
     // index past the table end, throw and fall back to "Unknown".
     this.genre = Genres.names[buffer[127]];
    } catch (Exception ex) {
     this.genre = "Unknown";
    }

    return true;
   } else {
    return false;
   }
  } else {
   return false;
  }
 }
}
