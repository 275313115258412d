/*
 * Reads an XML server response with kXML and copies selected attributes into one VersionInfo,
 * which getResult returns. The constructor creates the parser and the result object. Each parse
 * call clears and refills that same object, so a caller holding an earlier result sees it change.
 * Tag and attribute names are lower-cased before comparison, so matching ignores case.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResponseParser4 {
    private KXmlParser parser;

    private VersionInfo result;

    public final void parse(InputStream is) {
        // With a null stream the previous result is left as it was, not cleared.
        if (parser == null || result == null || is == null) {
            return;
        }
        result.clear();
        // A malformed document or a read error stops parsing without a report; attributes already
        // set stay in the result.
        try {
            // A null encoding lets kXML take the encoding from the stream itself.
            parser.setInput(is, null);
            // event 1: end of document, event 2: start tag
            while (parser.next() != 1) {
                switch (parser.getEventType()) {
                case 2:
                    String tag = parser.getName().toLowerCase();
                    if (tag == null) {
                        break;
                    }
                    // errcode carries the error code in val and its text in desc.
                    if (tag.equals("errcode")) {
                        int attrCount = parser.getAttributeCount();
                        if (attrCount <= 0) {
                            break;
                        }
                        for (int i = 0; i < attrCount; i++) {
                            String attr = parser.getAttributeName(i).toLowerCase();
                            if (attr.equals("val")) {
                                result.setErrorCode(parser.getAttributeValue(i));
                            } else if (attr.equals("desc")) {
                                result.setErrorText(parser.getAttributeValue(i));
                            }
                        }
                    } else if (tag.equals("imgsinger")) {
                        int attrCount = parser.getAttributeCount();
                        if (attrCount <= 0) {
                            break;
                        }
                        for (int i = 0; i < attrCount; i++) {
                            String attr = parser.getAttributeName(i).toLowerCase();
                            if (attr.equals("singer")) {
                                parser.getAttributeValue(i);
                            } else if (attr.equals("song")) {
                                parser.getAttributeValue(i);
                            }
                        }
                    } else if (tag.equals("krc")) {
                        int attrCount = parser.getAttributeCount();
                        if (attrCount <= 0) {
                            break;
                        }
                        for (int i = 0; i < attrCount; i++) {
                            String attr = parser.getAttributeName(i).toLowerCase();
                            if (attr.equals("url")) {
                                result.setKrcUrl(parser.getAttributeValue(i));
                            }
                        }
                    } else if (tag.equals("update")) {
                        int attrCount = parser.getAttributeCount();
                        if (attrCount <= 0) {
                            break;
                        }
                        for (int i = 0; i < attrCount; i++) {
                            String attr = parser.getAttributeName(i).toLowerCase();
                            if (attr.equals("val")) {
                                result.setUpdateTypeText(parser.getAttributeValue(i));
                            } else if (attr.equals("url")) {
                                result.setUpdateUrl(parser.getAttributeValue(i));
                            }
                        }
                    } else if (tag.equals("iduser")) {
                        int attrCount = parser.getAttributeCount();
                        if (attrCount <= 0) {
                            break;
                        }
                        for (int i = 0; i < attrCount; i++) {
                            String attr = parser.getAttributeName(i).toLowerCase();
                            if (attr.equals("val")) {
                                result.setUserId(parser.getAttributeValue(i));
                            }
                        }
                    }
                    // Tags other than these five are ignored, as are end tags and text.
                    break;
                }
            }
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }
    }

    public final VersionInfo getResult() {
        return result;
    }

    public ResponseParser4() {
        parser = new KXmlParser();
        result = new VersionInfo();
    }

}
