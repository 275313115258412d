/*
 * Reads tags and stream details from an ASF (WMA) file by loading its first 90000 bytes and
 * walking the header object. readWmaTags checks the leading header GUID and reads the child object
 * count. It then steps through each child by its size, matching the child's GUID against the
 * stream-properties, extended-content and content-description GUIDs. Matching children fill the
 * MediaInfo fields. Files under 90000 bytes, a wrong header GUID, an out-of-range object size or
 * any exception, such as an index past the buffer, give false.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class WmaTagReader extends MediaInfo {
 // ASF object GUIDs, stored in file byte order
 private final int[] asfHeaderGuid;
 private final int[] streamPropertiesGuid;
 private final int[] contentDescriptionGuid;
 private final int[] extendedContentGuid;

 public WmaTagReader() {
  this.asfHeaderGuid = new int[]{ 0x30, 0x26, 0xb2, 0x75,  0x8e, 0x66, 0xcf, 0x11,
                                  0xa6, 0xd9,  0x00, 0xaa,  0x00, 0x62, 0xce, 0x6c };
  this.contentDescriptionGuid = new int[]{  0x33, 0x26, 0xb2, 0x75,  0x8e, 0x66, 0xcf, 0x11,
                                   0xa6, 0xd9,  0x00, 0xaa,  0x00, 0x62, 0xce, 0x6c };
  this.streamPropertiesGuid = new int[]{  0x91, 0x07, 0xdc, 0xb7,  0xb7, 0xa9, 0xcf, 0x11,
                   0x8e, 0xe6,  0x00, 0xc0,  0x0c, 0x20, 0x53, 0x65 };

  this.extendedContentGuid = new int[]{  0x40, 0xa4, 0xd0, 0xd2,  0x07, 0xe3, 0xd2, 0x11,
                         0x97, 0xf0,  0x00, 0xa0,  0xc9, 0x5e, 0xa8, 0x50 };
  this.reset();
 }

 public final boolean readWmaTags(final String filePath) {
  this.reset();
  try {
   final FileConnection fc = (FileConnection)Connector.open(CommonUtils.toFileUrl(filePath), Connector.READ);
   if (!fc.exists()) {
    fc.close();
    return false;
   }

   this.fileSize = (int)fc.fileSize();
   // Files shorter than the 90000-byte read window are rejected, so small files never get tags.
   if (this.fileSize < 90000L) {
    return false;
   }

   DataInputStream inputStream = fc.openDataInputStream();
   fc.close();
   if (inputStream == null) {
    return false;
   }

   byte[] header = new byte[90000];
   inputStream.read(header);
   inputStream.close();

   // Header GUID validation starting at offset 0
   int topLevelOffset = 0;
   boolean invalidHeader = !matchesSignature(header, this.asfHeaderGuid, 0);
   if (invalidHeader) return false;

   // The header GUID (16 bytes) and its 64-bit size (8 bytes) put the object count at offset 24.
   // The extra 6 bytes skip that 4-byte count and two reserved bytes, so the first child object
   // starts at 30.
   topLevelOffset += this.asfHeaderGuid.length;
   topLevelOffset += 8;
   int objectCount = readInt32LE(header, topLevelOffset);
   topLevelOffset += 6;
   byte[] objectGuid = new byte[16];

   for (int i = 1; i <= objectCount; ++i) {
    System.arraycopy(header, topLevelOffset, objectGuid, 0, objectGuid.length);
    topLevelOffset += objectGuid.length;
    // Only the low 32 bits of each child's 64-bit size are read. After the next step the offset
    // points 20 bytes into the object, and the inner reads are relative to that position.
    int objectSize = readInt32LE(header, topLevelOffset);
    topLevelOffset += 4;
    // 24 bytes is the smallest ASF object: a GUID plus its 64-bit size.
    if (objectSize < 24 || objectSize > header.length) {
     return false;
    }

    if (matchesSignature(objectGuid, this.streamPropertiesGuid, 0)) {
     // From object start + 20, these reads hit object bytes 80, 82 and 86: the audio format's
     // channel count, sample rate and average bytes per second.
     switch (readUInt16LE(header, topLevelOffset + 60)) {
      case 1:
       this.channelMode = "Mono";
       break;
      case 2:
       this.channelMode = "Stereo";
       break;
      default:
       this.channelMode = "Unkown";
       break;
     }

     this.sampleRate = readInt32LE(header, topLevelOffset + 62);
     // Shifting left by 3 turns bytes into bits, and dividing by 1000 gives kbit/s, so 16000
     // bytes/s becomes 128.
     this.bitRate = (readInt32LE(header, topLevelOffset + 66) << 3) / 1000;
    } else if (matchesSignature(objectGuid, this.extendedContentGuid, 0)) {
     // The descriptor count sits at object byte 24. Each descriptor is a name length, a UTF-16
     // name, a value type, a value length and the value.
     int baseOffset = topLevelOffset + 4;
     int subOffset = 0;
     int entryCount = readUInt16LE(header, baseOffset);
     subOffset += 2;

     for (int j = 1; j <= entryCount; ++j) {
      int keyLength = readUInt16LE(header, baseOffset + subOffset);
      subOffset += 2;
      String key = readUtf16String(header, baseOffset + subOffset, keyLength);
      subOffset += keyLength;

      int valueType = readUInt16LE(header, baseOffset + subOffset);
      subOffset += 2;

      int valueLength = readUInt16LE(header, baseOffset + subOffset);
      subOffset += 2;

      switch (valueType) {
       case 2:
       case 3:
        int numberValue = 0;
        // The value length halved picks the width. A 4-byte value yields its low 16 bits, and an
        // 8-byte value its low 32 bits. Other lengths give 0, so a 4-byte track number 05 00 00 00
        // gives "5".
        switch (valueLength / 2) {
         case 2:
          numberValue = readUInt16LE(header, baseOffset + subOffset);
          break;
         case 4:
          numberValue = readInt32LE(header, baseOffset + subOffset);
          break;
         default:
          numberValue = 0;
          break;
        }

        if (key != null) {
         if (key.equals("WM/TrackNumber")) {
          this.trackNumber = (new StringBuffer()).append(numberValue).toString();
         } else if (key.equals("IsVBR")) {
          this.isVbr = numberValue == 1;
         }
        }
        break;
       case 0:
        String textValue = readUtf16String(header, baseOffset + subOffset, valueLength);
        if (key != null) {
         if (key.equals("WM/AlbumTitle")) {
          this.album = textValue;
         } else if (key.equals("WM/Genre")) {
          this.genre = textValue;
         } else if (key.equals("WM/Year")) {
          this.year = textValue;
         } else if (key.equals("WM/Composer")) {
          this.composer = textValue;
         } else if (key.equals("WM/Publisher")) {
         } else if (key.equals("WMFSDKVersion")) {
          this.formatVersion = textValue;
         }
        }
        break;
      }

      // Every value is skipped by its stated length, including types with no case above, so the
      // next descriptor is found.
      subOffset += valueLength;
     }
    } else if (matchesSignature(objectGuid, this.contentDescriptionGuid, 0)) {
     // Content description fields also start at object byte 24.
     this.readContentDescription(header, topLevelOffset + 4);
    }

    // The object's start plus its size gives the next object. For an object at 30 with size 104,
    // the offset is 50 here, and 50 + 104 - 20 = 134.
    topLevelOffset += objectSize - 4 - objectGuid.length;
   }
  } catch (Exception ex) {
   return false;
  }

  return true;
 }

 /**
  * Compares byte by byte over the shorter of the two arrays. Each byte is masked to 0 to 255 so it
  * can equal the unsigned GUID table; a zero-length array matches.
  */
 private static boolean matchesSignature(final byte[] bytes, final int[] guid, final int unusedOffset) {
  boolean matches = true;

  for (int i = 0; i < bytes.length && i < guid.length; ++i) {
   if ((bytes[i] & 255) != guid[i]) {
    matches = false;
    break;
   }
  }

  return matches;
 }

 private static int readInt32LE(final byte[] buffer, final int offset) {
  // Little-endian, so bytes 10 27 00 00 give 0x2710 = 10000. A set top bit in the last byte makes
  // the result negative.
  return (buffer[offset + 3] & 255) << 24 | (buffer[offset + 2] & 255) << 16 | (buffer[offset + 1] & 255) << 8 | buffer[offset] & 255;
 }

 private static int readUInt16LE(final byte[] buffer, final int offset) {
  return (buffer[offset + 1] & 255) << 8 | buffer[offset] & 255;
 }

 private String readContentDescription(final byte[] buffer, final int offset) {
  int currentOffset = 0;
  int[] lengths = new int[5];

  for (int i = 0; i < lengths.length; ++i) {
   lengths[i] = readUInt16LE(buffer, offset + currentOffset);
   currentOffset += 2;
  }

  for (int i = 0; i < 5; ++i) {
   if (lengths[i] > 0) {
    String value = readUtf16String(buffer, offset + currentOffset, lengths[i]);
    currentOffset += lengths[i];
    switch (i) {
     case 0:
      this.title = value;
      break;
     case 1:
      this.artist = value;
      break;
     default:
      break;
    }
   }
  }

  return null;
 }

 // Decodes little-endian UTF-16, leaving out the trailing terminator character
 private static String readUtf16String(final byte[] input, final int offset, final int byteLength) {
  // Capped at 4096 characters (8192 bytes). An odd byte count drops its last byte: 13 bytes give 6
  // characters.
  int charCount = byteLength / 2;
  if (charCount > 4096) {
   charCount = 4096;
  }

  int requiredLength = charCount << 1;
  int sourcePos = 0;
  int useLen = 0;
  useLen = requiredLength;
  byte[] copy = new byte[requiredLength];
  System.arraycopy(input, offset, copy, 0, copy.length);
  int length = copy.length;
  int bytePos = 0;
  if (copy == null) {
   return null;
  }

  if (sourcePos + useLen <= copy.length && useLen >= 2) {
   // One character fewer than was copied, so 12 bytes holding "Hello" plus its terminator give
   // "Hello". A length under 2 returns null.
   char[] characters = new char[(length - 2) / 2];

   for (int i = 0; i < characters.length; ++i) {
    // The high byte is not masked, but the char cast keeps only 16 bits, so a byte of 0xFF still
    // decodes as 0xFF.
    characters[i] = (char)(copy[bytePos + 1] << 8 | copy[bytePos] & 255);
    bytePos += 2;
   }

   return new String(characters);
  } else {
   return null;
  }
 }
}
