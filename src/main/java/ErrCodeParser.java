/*
 * Reads an XML response and keeps the val attribute of an errcode element, with names compared in
 * lower case. The value is stored as text in a reusable TextHolder that getResult returns. parse
 * clears the holder first and stops at the end of the document. XML or I/O errors end parsing
 * silently, leaving whatever value was already set.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ErrCodeParser {
    private KXmlParser parser = new KXmlParser();
    private TextHolder result = new TextHolder();

    public final void parse(InputStream stream) {
        if ((this.parser == null) || (this.result == null))
            return;
        if (stream == null)
            return ;

        this.result.clear();
        try {
            this.parser.setInput(stream, null);
            while (true) {
                // In the XmlPull constants, event 1 is END_DOCUMENT and event 2 is START_TAG; only
                // start tags are inspected.
                if (this.parser.next() == 1) {
                    return;
                }
                
                switch (this.parser.getEventType()) {
                case 2:
                	String tagName = this.parser.getName().toLowerCase();
	                    if ((tagName != null) && (tagName.equals("errcode"))) {
	                        int attrCount = this.parser.getAttributeCount();
	                        if (attrCount > 0) {
	                            for (int i = 0; i < attrCount; i++) {
	                            	String attrName = this.parser.getAttributeName(i).toLowerCase();
	                                // When several errcode elements or val attributes occur, the
	                                // last one read wins.
	                                if ((attrName.equals("val")))
	                                    this.result.setText(this.parser.getAttributeValue(i));
	                                else
	                                	if ((!attrName.equals("desc")))
		                                    continue;
	                            }
	                        }
	                    }
	                default:
	                	break;
                }
            }
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        }
    }

    public final TextHolder getResult() {
        return this.result;
    }
}
