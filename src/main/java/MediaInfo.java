import javax.microedition.lcdui.Image;

public abstract class MediaInfo {
 public long fileSize;
 public long playbackPosition;
 public boolean hasId3v1;
 public Image albumArt;
 public int sampleRate;
 public String sdkVersion;
 public boolean isReady;
 public boolean isVbr;
 public int channelCount;
 public int bitRate;
 public int bitsPerSample;
 public String channelMode;
 public boolean isProtected;
 public boolean isLossless;
 public int frameCount;
 public int durationSeconds;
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
  this.playbackPosition = 0L;
  this.hasId3v1 = false;
  this.albumArt = null;
  this.sampleRate = -1;
  this.sdkVersion = null;
  this.isVbr = false;
  this.channelCount = -1;
  this.bitRate = -1;
  this.bitsPerSample = -1;
  this.channelMode = null;
  this.isProtected = false;
  this.isLossless = false;
  this.artist = null;
  this.title = null;
  this.album = null;
  this.genre = null;
  this.year = null;
  this.composer = null;
  this.trackNumber = null;
 }
}
