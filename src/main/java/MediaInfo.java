/*
 * Holds the tag and stream details shared by the file-specific tag readers, as public fields the
 * readers fill and callers read directly. reset clears most fields before a new file is read, so a
 * reused reader does not carry over earlier values. hasId3v2, frameCount and samplesPerFrame are
 * not touched by reset.
 */
import javax.microedition.lcdui.Image;

public abstract class MediaInfo {
 public long fileSize;
 public long id3v2TagSize;
 public boolean hasId3v1;
 public Image albumArt;
 public int mpegVersionIndex;
 public String formatVersion;
 public boolean hasId3v2;
 public boolean isVbr;
 public int mpegLayerIndex;
 public int bitRate;
 public int sampleRate;
 public String channelMode;
 public boolean isOriginal;
 public boolean isCopyrighted;
 public int frameCount;
 public int samplesPerFrame;
 public String artist;
 public String title;
 public String album;
 public String genre;
 public String year;
 public String composer;
 public String trackNumber;

 public MediaInfo() {
 }

 protected final void reset() {
  this.fileSize = 0L;
  this.id3v2TagSize = 0L;
  this.hasId3v1 = false;
  this.albumArt = null;
  // The value -1 marks these numbers as not read yet, which keeps it apart from a real index or
  // rate of 0.
  this.mpegVersionIndex = -1;
  this.formatVersion = null;
  this.isVbr = false;
  this.mpegLayerIndex = -1;
  this.bitRate = -1;
  this.sampleRate = -1;
  this.channelMode = null;
  this.isOriginal = false;
  this.isCopyrighted = false;
  this.artist = null;
  this.title = null;
  this.album = null;
  this.genre = null;
  this.year = null;
  this.composer = null;
  this.trackNumber = null;
 }
}
