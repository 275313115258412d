/*
 * Parses an order response into a reusable ScreenBase, which reset clears at the start of each
 * parse and getInfo returns. Element and attribute names are compared in lower case. errcode
 * supplies the return code and description, orderinfo the order and song details, and msg a
 * numeric message value. XML and I/O errors end parsing silently and keep the fields filled so
 * far. A non-numeric size, price, fullscreen or val attribute throws NumberFormatException, which
 * the catches here do not cover.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class OrderResponseParser {
    private KXmlParser parser = new KXmlParser();
    private ScreenBase info = new ScreenBase();

    public final void parse(InputStream stream) {
        if ((this.parser == null) || (this.info == null) || (stream == null))
            return;

        this.info.reset();
        try {
            this.parser.setInput(stream, null);
            while (true) {
                // Event 1 is END_DOCUMENT, and reaching it ends parsing normally.
                if (this.parser.next() == 1)
                    return;
                int i=0,attributeCount=0;
                switch (this.parser.getEventType()) {
                // Only START_TAG events (2) carry data here; text and end tags fall to default.
                case 2:
                	String tagName = this.parser.getName().toLowerCase();
	                    if (tagName == null)
	                    	continue;
	                    if (tagName.equals("errcode")) {
	                        attributeCount = this.parser.getAttributeCount();
	                        if (attributeCount > 0) {
	                            for (i = 0; i < attributeCount; i++) {
	                            	String attributeName= this.parser.getAttributeName(i).toLowerCase();
	                                if (attributeName.equals("val"))
	                                    this.info.returnCode = this.parser.getAttributeValue(i);
	                                else if (attributeName.equals("desc"))
	                                    this.info.returnDesc = this.parser.getAttributeValue(i);
	                            }
	                        }
	                        // continue skips the remaining tag checks and fetches the next event.
	                        continue;
	                    }
	                    if (tagName.equals("orderinfo")) {
	                        attributeCount = this.parser.getAttributeCount();
	                        if (attributeCount > 0) {
	                            for (i = 0; i < attributeCount; i++) {
	                            	String attributeName = this.parser.getAttributeName(i).toLowerCase();
	                                // Each attribute fills one field. size and songsize, and
	                                // format and songformat, are treated as synonyms, and a later
	                                // duplicate overwrites an earlier one.
	                                if (attributeName.equals("serviceid"))
	                                    this.info.serviceId = this.parser.getAttributeValue(i);
	                                else if (attributeName.equals("message"))
	                                    this.info.message = this.parser.getAttributeValue(i);
	                                else if (attributeName.equals("url"))
	                                    this.info.returnAddress = this.parser.getAttributeValue(i);
	                                else if ((attributeName.equals("size")) || (attributeName.equals("songsize")))
	                                    this.info.songSize = Integer.parseInt(this.parser.getAttributeValue(i));
	                                else if ((attributeName.equals("format")) || (attributeName.equals("songformat")))
	                                    this.info.songFormat = this.parser.getAttributeValue(i);
	                                else if (attributeName.equals("price")) {
	                                	// Formatted as whole units and two-digit cents: 1250
	                                	// becomes "12.50", 5 becomes "0.05", and 0 stays "0".
	                                	int price = Integer.parseInt(this.parser.getAttributeValue(i));
	                                    // price is given in cents
	                                    this.info.price = price != 0 ? new StringBuffer().append(price / 100)
	                                        .append(".").append(price % 100 < 10 ? "0" : "")
	                                        .append(price % 100).toString() : "0";
	                                } else if (attributeName.equals("explain"))
	                                    this.info.explain = this.parser.getAttributeValue(i);
	                                else if (attributeName.equals("remark"))
	                                	this.parser.getAttributeValue(i);
	                                else if ((!attributeName.equals("name")) && (!attributeName.equals("songname"))) {
	                                    if ((!attributeName.equals("artist")) && (!attributeName.equals("singername"))) {
	                                        if (attributeName.equals("stat"))
	                                            this.info.stat = this.parser.getAttributeValue(i);
	                                        else if (attributeName.equals("downloadaddress"))
	                                            this.info.downloadAddress = this.parser.getAttributeValue(i);
	                                        else if (attributeName.equals("fullscreen"))
	                                            this.info.fullScreen = Integer.parseInt(this.parser.getAttributeValue(i));
	                                        else if (attributeName.equals("wappath"))
	                                            this.info.wapPath = this.parser.getAttributeValue(i);
	                                    } else {
	                                        this.info.singerName = this.parser.getAttributeValue(i);
	                                    }
	                                }else{
	                                	this.info.songName = this.parser.getAttributeValue(i);
	                                }
	                            }
	                        }
	                        continue;
	                    }
	                    // After msg, the case falls through to default and ends the switch, which
	                    // has the same effect as continue.
	                    if (tagName.equals("msg")) {
	                        attributeCount = this.parser.getAttributeCount();
	                        if (attributeCount > 0) {
	                            for (i = 0; i < attributeCount; i++) {
	                                String attributeName = this.parser.getAttributeName(i).toLowerCase();
	                                if (attributeName.equals("val"))
	                                    this.info.msgValue = Integer.parseInt(this.parser.getAttributeValue(i));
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
    /**
     * Returns the same object on every call, so its contents change on the next parse.
     */
    public final ScreenBase getInfo() {
        return this.info;
    }
}
