/*
 * Reads an update response through KXmlParser and copies attributes into one UpdateInfo that lives
 * as long as the parser. On each start tag the element name is lowercased and matched: errcode
 * supplies val and desc, update supplies url, iduser supplies val, and kgp and krc each supply
 * ipaddr; notify and every other element are ignored. Callers run parse and then read the results
 * with getInfo, which returns the same object each time.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UpdateResponseParser {
    private KXmlParser parser;
    private UpdateInfo info;

    public UpdateResponseParser() {
        parser = new KXmlParser();
        info = new UpdateInfo();
    }

    public final void parse(InputStream input) {
        if (parser == null || info == null || input == null) {
            return;
        }
        // Only the fields that clear resets start empty, so the user ID and addresses keep earlier
        // values when the new response lacks them.
        info.clear();
        try {
            parser.setInput(input, null);
        // The event type is checked before each next(), so the loop ends one pass after next()
        // returns the end event.
        do {
            // 1 marks the end of the document
            if (parser.getEventType() == 1) {
                break;
            }
            switch (parser.next()) {
            // 2 is the start-tag event in the XmlPull API; text, end tags and other events are not
            // handled.
            case 2: // '\002'
                String element_name;
                // Attribute names are lowercased too, so matching ignores case for both elements
                // and attributes.
                if ((element_name = parser.getName().toLowerCase()) != null) {
                    String attri_name;
                    int count;
                    if (element_name.equals("errcode")) {
                        if ((count = parser.getAttributeCount()) > 0) {
                            for (int i = 0; i < count; i++) {
                                // A repeated element or attribute overwrites the earlier value, so
                                // the last one wins.
                                if ((attri_name = parser.getAttributeName(i).toLowerCase()).equals("val")) {
                                    info.setErrCode(parser.getAttributeValue(i));
                                    continue;
                                }
                                if (attri_name.equals("desc")) {
                                    info.setDesc(parser.getAttributeValue(i));
                                }
                            }

                        }
                    } else if (element_name.equals("update")) {
                        if ((count = parser.getAttributeCount()) > 0) {
                            for (int i = 0; i < count; i++) {
                                if ((attri_name = parser.getAttributeName(i).toLowerCase()).equals("url")) {
                                    info.setUrl(parser.getAttributeValue(i));
                                }
                            }

                        }
                    } else if (element_name.equals("iduser")) {
                        if ((count = parser.getAttributeCount()) > 0) {
                            for (int i = 0; i < count; i++) {
                                if ((attri_name = parser.getAttributeName(i).toLowerCase()).equals("val")) {
                                    info.setUserId(parser.getAttributeValue(i));
                                }
                            }

                        }
                    } else if (!element_name.equals("notify")) {
                        if (element_name.equals("kgp")) {
                            if ((count = parser.getAttributeCount()) > 0) {
                                for (int i = 0; i < count; i++) {
                                    if ((attri_name = parser.getAttributeName(i).toLowerCase()).equals("ipaddr")) {
                                        info.setIpAddress(parser.getAttributeValue(i));
                                    }
                                }

                            }
                        } else if (element_name.equals("krc") && (count = parser.getAttributeCount()) > 0) {
                            for (int i = 0; i < count; i++) {
                                if ((attri_name = parser.getAttributeName(i).toLowerCase()).equals("ipaddr")) {
                                    info.setKrcIpAddress(parser.getAttributeValue(i));
                                }
                            }

                        }
                    }
                }
                break;
            }
        } while (true);
        }catch(XmlPullParserException e){
            // A malformed document or a read failure ends parsing quietly, and fields set before
            // the error stay in info.
            return;
        }catch(IOException e){
            return;
        }
    }

    public final UpdateInfo getInfo() {
        return info;
    }
}
