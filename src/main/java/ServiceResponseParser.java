/*
 * Turns an XML service reply into a SongResult using the kXML pull parser. parse walks the events
 * in order, and a start tag with a known lowercased name sets currentField to a slot number. A
 * text event copies the trimmed text into the SongResult field for that slot, and any end tag sets
 * the slot back to -1, so text outside a known element is dropped. Parser exceptions are printed
 * rather than thrown. The caller's stream is closed before the result is returned.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ServiceResponseParser {
 /**
  * Kept between events and between calls to parse. It links a start tag to the text event that
  * follows it.
  */
 private int currentField = -1;

 public ServiceResponseParser() {
 }

 public final SongResult parse(final InputStream inputStream) {
  SongResult songResult = new SongResult();
  KXmlParser parser = new KXmlParser();

  int eventType;
  try {
   parser.setInput(inputStream, null);
  } catch (XmlPullParserException ex) {
   ex.printStackTrace();
  }

  try {
   eventType = parser.getEventType();
  } catch (XmlPullParserException ex) {
   // If reading the first event fails, 0 (START_DOCUMENT) is used so the loop still starts and
   // advances the parser.
   eventType = 0;
   ex.printStackTrace();
  }

  // Event 1 is END_DOCUMENT, which ends the walk.
  while (eventType != 1) {
   String fieldName;
   switch (eventType) {
    // Event 2 is START_TAG; an unknown name leaves currentField unchanged.
    case 2:
     if ((fieldName = parser.getName().toLowerCase()) != null) {
      if (fieldName.equals("returncode")) {
       this.currentField = 0;
      } else if (fieldName.equals("returndesc")) {
       this.currentField = 1;
      } else if (fieldName.equals("songname")) {
       this.currentField = 2;
      } else if (fieldName.equals("singername")) {
       this.currentField = 3;
      } else if (fieldName.equals("price")) {
       this.currentField = 4;
      } else if (fieldName.equals("validdate")) {
       this.currentField = 5;
      } else if (fieldName.equals("orderaddress")) {
       this.currentField = 6;
      } else if (fieldName.equals("returnaddress")) {
       this.currentField = 7;
      } else if (fieldName.equals("orderclimaxmp3address")) {
       this.currentField = 8;
      } else if (fieldName.equals("songlength")) {
       this.currentField = 9;
      } else if (fieldName.equals("hash")) {
       this.currentField = 10;
      } else if (fieldName.equals("stat")) {
       this.currentField = 11;
      } else if (fieldName.equals("hash")) {
       this.currentField = 12;
      } else if (fieldName.equals("stat")) {
       this.currentField = 13;
      } else if (fieldName.equals("fullscreen")) {
       this.currentField = 14;
      } else if (fieldName.equals("wappath")) {
       this.currentField = 15;
      }
     }
     break;
    // Event 3 is END_TAG. Resetting here stops whitespace between elements from overwriting the
    // field just read.
    case 3:
     this.currentField = -1;
     break;
    // Event 4 is TEXT; slots with no case, including -1, ignore the text.
    case 4:
     switch (this.currentField) {
      case 0:
       songResult.returnCode = parser.getText().trim();
       break;
      case 1:
       songResult.returnDesc = parser.getText().trim();
       break;
      case 2:
       songResult.songName = parser.getText().trim();
       break;
      case 3:
       songResult.singerName = parser.getText().trim();
       break;
      case 4:
       songResult.price = parser.getText().trim();
       break;
      case 5:
       songResult.validDate = parser.getText().trim();
       break;
      case 6:
       songResult.orderAddress = parser.getText().trim();
       break;
      case 7:
       // The returnaddress, hash and stat texts are read and discarded.
       parser.getText().trim();
       break;
      case 8:
       songResult.climaxOrderAddress = parser.getText().trim();
       break;
      case 9:
       // Non-numeric text here throws NumberFormatException out of parse, since only parser and
       // I/O exceptions are caught. The same holds for fullscreen below.
       Long.parseLong(parser.getText().trim());
       break;
      case 10:
       parser.getText().trim();
       break;
      case 11:
       parser.getText().trim();
       break;
      case 14:
       Integer.parseInt(parser.getText().trim());
       break;
      case 15:
       songResult.wapPath = parser.getText().trim();
       break;
     }
   }

   try {
    eventType = parser.next();
   } catch (XmlPullParserException ex) {
    ex.printStackTrace();
   } catch (IOException ex) {
    ex.printStackTrace();
   }
  }

  try {
   parser.next();
  } catch (XmlPullParserException ex) {
   ex.printStackTrace();
  } catch (IOException ex) {
   ex.printStackTrace();
  }

  // parse takes ownership of the stream and closes it, so callers must not read from it
  // afterwards.
  try {
   inputStream.close();
  } catch (IOException ex) {
   ex.printStackTrace();
  }

  return songResult;
 }
}
