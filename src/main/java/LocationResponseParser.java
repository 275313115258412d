/*
 * Pulls a location id out of an XML response stream using the kXML pull parser. parseLocation
 * resets the shared StringHolder, then walks parser events until the end of the document. For each
 * start tag named item, compared case-insensitively, it stores the value of its location_id
 * attribute, and a later item overwrites an earlier one. Parse and I/O errors end the walk
 * silently, keeping whatever was stored. Callers read the outcome through getLocationResult, which
 * hands back the same holder object on every call.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LocationResponseParser {
 private KXmlParser xmlParser = new KXmlParser();
 private StringHolder locationResult = new StringHolder();

 public LocationResponseParser() {
 }

 public final void parseLocation(final InputStream inputStream) {
  // With a null stream nothing runs, and the holder is not reset, so it keeps the previous result.
  if (this.xmlParser != null && this.locationResult != null && inputStream != null) {
   this.locationResult.reset();

   try {
    this.xmlParser.setInput(inputStream, null);

    while (true) {
     // Event 1 is XmlPullParser.END_DOCUMENT, which ends the walk normally.
     if (this.xmlParser.next() == 1) {
      return;
     }

     int loopIndex;
     int attrCount;
     String tagName;
     switch (this.xmlParser.getEventType()) {
      // Event 2 is START_TAG; every other event falls to the empty default and is skipped.
      case 2:
       if ((tagName = this.xmlParser.getName().toLowerCase()) != null) {
        if (tagName.equals("errcode")) {
         if ((attrCount = this.xmlParser.getAttributeCount()) > 0) {
          for (loopIndex = 0; loopIndex < attrCount; ++loopIndex) {
           String attrName = this.xmlParser.getAttributeName(loopIndex).toLowerCase();
           if (attrName.equals("val")) {
            // The errcode val and desc values are fetched but not stored anywhere.
            this.xmlParser.getAttributeValue(loopIndex);
           } else if (attrName.equals("desc")) {
            this.xmlParser.getAttributeValue(loopIndex);
           }
          }
         }
        } else if (tagName.equals("item") && (attrCount = this.xmlParser.getAttributeCount()) > 0) {
         for (loopIndex = 0; loopIndex < attrCount; ++loopIndex) {
          tagName = this.xmlParser.getAttributeName(loopIndex).toLowerCase();
          if (tagName.equals("location_id")) {
           this.locationResult.setValue(this.xmlParser.getAttributeValue(loopIndex));
          }
         }
        }
       }
      default:
     }
    }
   } catch (XmlPullParserException ex) {
   } catch (IOException ex) {
   }
  }
 }

 public final StringHolder getLocationResult() {
  return this.locationResult;
 }
}
