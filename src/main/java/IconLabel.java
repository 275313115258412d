/*
 * Holds two unrelated things: static helpers for a splash screen and an instance label that draws
 * an icon with text centred below it. The splash info is kept in record 1 of the "SplashInfo"
 * record store, and its image is kept under the storage root. loadSplash builds the request URL
 * from the id of the saved splash; saveSplash and loadSplashInfo write and read that record, and
 * isSplashValid checks its start and end days against today. saveSplashImage downloads the image
 * file itself. A label's size is fixed in its constructor from the icon and the theme font.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class IconLabel {

	  private LyricParser2 theme;
	  private Image icon;
	  private String text;
	  private int width;
	  private int height;

	  public IconLabel() {

	  }

	  /**
	   * Returns an empty SongInfo whenever the request or the parse fails, because info is
	   * replaced only after a successful parse.
	   */
	  public static SongInfo loadSplash() {
		  SongInfo info=new SongInfo();
		  HttpClient client = new HttpClient();
		      try {
		        int savedSplashId = 0;
		        // The saved id is sent only when both the record store and the image file exist;
		        // otherwise 0 is used.
		        if (hasSplashStore()){
		          if (new FileUtil().fileExists(GlobalState.storageRoot
				    		+ "KuGou/splash/"
				             + "splash_logo.jpg")) {
		          SongInfo savedInfo = loadSplashInfo();
		          savedSplashId = parseIntSafe(savedInfo.getId());
		          }
		        }

		        String url = ApiUrls.getSplashUrl(savedSplashId);
		        SplashParser parser = new SplashParser();
		        InputStream stream = null;
		        if ((stream = client.getStream(url,GlobalState.accessPoint)) != null) {
		        	parser.parse(stream);
		        	info = parser.getResult();
		        	stream.close();
		        }
		      } catch (Exception e) {
		        e.printStackTrace();
		      }
		    // Runs after the try block whether or not an Exception was caught.
		    client.closeConnection();
		    return info;
	  }

	  /**
	   * Tests whether the store exists by opening it without create: a failed open means it is
	   * missing, and a store that does open is closed again at once.
	   */
	  private static boolean hasSplashStore() {
	    RecordStore rs = null;
	    try {
	      rs = RecordStore.openRecordStore("SplashInfo", false);
	    } catch (Exception e) {
	      return false;
	    } finally {
	      try {rs.closeRecordStore();} catch (Exception e) {}
	    }
	    return true;
	  }

	  /**
	   * Only record 1 is used. When reading it throws, for example because the store was just
	   * created, a record is added first, and setRecord then writes the same bytes again. Any
	   * exception leaves the result false.
	   */
	  public static boolean saveSplash(SongInfo splashInfo) {


	    RecordStore rs = null;
	    boolean success = false;
	    try {
	        rs = RecordStore.openRecordStore("SplashInfo", true);

	        try {
	        	// Only probes whether record 1 exists; the data read here is not used.
	        	rs.getRecord(1);
	        } catch (Exception e) {
	            // No record found, add one.
	        	rs.addRecord(splashInfo.serialize(), 0, splashInfo.serialize().length);
	            success = true;
	        }

	        // Update the current record.
	        rs.setRecord(1, splashInfo.serialize(), 0, splashInfo.serialize().length);
	        success = true;
	    } catch (Exception ex) {
	    } finally {
	        try {rs.closeRecordStore();} catch (Exception e) {}
	    }
	    return(success);
	}
	  
	  /**
	   * Any failure, such as a missing store or a missing record, yields an empty SongInfo.
	   */
	  public static SongInfo loadSplashInfo() {
		  SongInfo info=new SongInfo();
		    RecordStore rs = null;
		    try {
		      if (hasSplashStore()) {
		        rs = RecordStore.openRecordStore("SplashInfo", false);
		      }
		      if (rs.getRecord(1) != null)
		    	  info = SongInfo.deserialize(rs.getRecord(1));
		      rs.closeRecordStore();
		    } catch (Exception e) {

		    } finally {
		      try {rs.closeRecordStore();} catch (Exception e) {}
		    }
		    
		    return info;
		  }
	  
	  /**
	   * compareDate gives -1 for a past day, 0 for today and 1 for a future day. The splash is
	   * valid when its end day is not in the past and its start day is not in the future; any
	   * parse exception makes it invalid.
	   */
	  public static boolean isSplashValid() {
		    SongInfo info = loadSplashInfo();
		    boolean isValid = false;
		    try {
		      if ( compareDate(info.getDayEnd()) != -1 &&
		          compareDate(info.getDayStart()) != 1)
		        isValid = true;
		    } catch (Exception e) {

		    }
		    return isValid;
		  }


	  /**
	   * Returns 0 for null or non-numeric input, so date parts and ids can never throw here.
	   */
	  private static int parseIntSafe(String value) {
		    try {
		      return Integer.parseInt(value);
		    } catch (Exception e) {
		      return 0;
		    }
		  }

	  /**
	   * Returns true only if the download, the directory creation and the file write all finish
	   * without an exception.
	   */
	  public static boolean saveSplashImage(SongInfo splashInfo, String filename) {
		    boolean success = false;
		    HttpClient client = new HttpClient();
		    try {
		      String url = null;
		      if(splashInfo != null)
		      url = splashInfo.getUrl();
		      client.download(url,GlobalState.accessPoint);

		      new FileUtil();
		      FileUtil.createDirectory(GlobalState.storageRoot
			    		+ "KuGou/splash/" );
		      FileUtil.writeFile(filename, client.getData());
		      success = true;
		    } catch (Exception e) {

		    }
		    client.closeConnection();
		    return success;
	  }

	  /**
	   * Returns null when decoding the file throws an IOException.
	   */
	  public static Image loadImage(String url) {
		    InputStream in;
		    new FileUtil();
			in = FileUtil.openFile(url, null);
		    try {
		      return Image.createImage(in);
			    } catch(IOException e) {
			  return null;
			    }
		  }

	  /**
	   * Compares a day string with today in the default time zone and returns 1 for later, -1 for
	   * earlier and 0 for the same day.
	   */
	  private static int compareDate(String date) {
		    int result = -2;
		    // All spaces are removed first, so a value like "yyyy - MM - dd" parses the same as
		    // "yyyy-MM-dd".
		    if (date.indexOf(" ") != -1) {
		      String tempDate = date;
		      date = "";
		      for (int i = 0, len = tempDate.length(); i < len; i++) {
		        String currChar = "" + tempDate.charAt(i);
		        if (!currChar.equals(" ")) {
		          date += currChar;
		        }
		      }
		    }
		    int year = 0, month = 0, day = 0;
		    // With a dash, the parts are year-month-day of any width; without one, the string is
		    // read as eight fixed digits yyyyMMdd.
		    int dividePos = date.indexOf("-");
		    if (dividePos != -1) {
		      year = parseIntSafe(date.substring(0, dividePos));
		      date = date.substring(dividePos + 1);
		      dividePos = date.indexOf("-");

		      month = parseIntSafe(date.substring(0, dividePos));
		     day = parseIntSafe(date.substring(dividePos + 1));
		    } else {
		      year = parseIntSafe(date.substring(0, 4));
		      month = parseIntSafe(date.substring(4, 6));
		      day = parseIntSafe(date.substring(6, 8));
		    }
		    TimeZone tz = null;
		    tz = TimeZone.getDefault();
		    Calendar cal = Calendar.getInstance(tz);
		    int currentYear = cal.get(Calendar.YEAR);
		    // Calendar.MONTH counts from 0, so 1 is added to match the parsed month.
		    int currentMonth = cal.get(Calendar.MONTH) + 1;
		    int currentDay = cal.get(Calendar.DATE);
		    if (year > currentYear)
		      result = 1;
		    else if (year < currentYear)
		      result = -1;
		    else if (year == currentYear) {
		      if (month > currentMonth)
		        result = 1;
		      else if (month < currentMonth)
		        result = -1;
		      else if (month == currentMonth) {
		        if (day > currentDay)
		          result = 1;
		        else if (day < currentDay)
		          result = -1;
		        else if (day == currentDay)
		          result = 0;
		      }
		    }

		    return result;
		  }
	  /**
	   * Width is the wider of the icon and the text; height stacks the icon over one line of text.
	   * A 32x32 icon with 50 px text in a 16 px font gives 50x48. theme is read only when text is
	   * present.
	   */
	  public IconLabel(String text, Image icon, LyricParser2 theme) {
	    this.text = text;
	    this.icon = icon;
	    this.theme = theme;

	    // computes size
	    int imageWidth = 0, imageHeight = 0;
	    if (this.icon != null) {
	      imageWidth = this.icon.getWidth();
	      imageHeight = this.icon.getHeight();
	    }
	    int textWidth = 0, textHeight = 0;
	    if (this.text != null) {
	      Font font = this.theme.getFont();
	      textWidth = font.stringWidth(this.text);
	      textHeight = font.getHeight();
	    }
	    width = Math.max(imageWidth, textWidth);
	    height = imageHeight + textHeight;
	  }

	  /**
	   * Icon-only label; a null theme is fine because the text is null.
	   */
	  public IconLabel(Image icon) {
	    this(null, icon, null);
	  }

	  /**
	   * Without an icon, the text is drawn at x, y.
	   */
	  public void paint(Graphics g, int x, int y) {
	    Font originalFont = g.getFont();
	    int textX = x;
	    int textY = y;
	    if (icon != null) {
	      textX = x + ((width - icon.getWidth()) >> 1);
	      g.drawImage(icon, textX, y, Graphics.TOP | Graphics.LEFT);
	      // The text goes on the bottom row of the label, below the icon.
	      textY = y + (height - g.getFont().getHeight());
	      if (text != null) {
	        textX = x + ((width - g.getFont().stringWidth(text)) >> 1);
	      }
	    }

	    if (text != null) {
	      g.setFont(theme.getFont());
	      g.setColor(theme.getColor());
	      g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
	    }
	    // The caller's font is restored, so drawing a label does not change the Graphics state for
	    // later painting.
	    g.setFont(originalFont);
	  }

	  public int getWidth() {
	    return width;
	  }

	  public int getHeight() {
	    return height;
	  }
	}
