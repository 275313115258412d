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
                if (this.parser.next() == 1)
                    return;
                int i=0,j=0;
                switch (this.parser.getEventType()) {
                case 2:
                	String tagName = this.parser.getName().toLowerCase();
	                    if (tagName == null)
	                    	continue;
	                    if (tagName.equals("errcode")) {
	                        j = this.parser.getAttributeCount();
	                        if (j > 0) {
	                            for (i = 0; i < j; i++) {
	                            	String name0= this.parser.getAttributeName(i).toLowerCase();
	                                if (name0.equals("val"))
	                                    this.info.returnCode = this.parser.getAttributeValue(i);
	                                else if (name0.equals("desc"))
	                                    this.info.returnDesc = this.parser.getAttributeValue(i);
	                            }
	                        }
	                        continue;
	                    }
	                    if (tagName.equals("orderinfo")) {
	                        j = this.parser.getAttributeCount();
	                        if (j > 0) {
	                            for (i = 0; i < j; i++) {
	                            	String name1 = this.parser.getAttributeName(i).toLowerCase();
	                                if (name1.equals("serviceid"))
	                                    this.info.serviceId = this.parser.getAttributeValue(i);
	                                else if (name1.equals("message"))
	                                    this.info.message = this.parser.getAttributeValue(i);
	                                else if (name1.equals("url"))
	                                    this.info.returnAddress = this.parser.getAttributeValue(i);
	                                else if ((name1.equals("size")) || (name1.equals("songsize")))
	                                    this.info.songSize = Integer.parseInt(this.parser.getAttributeValue(i));
	                                else if ((name1.equals("format")) || (name1.equals("songformat")))
	                                    this.info.songFormat = this.parser.getAttributeValue(i);
	                                else if (name1.equals("price")) {
	                                	int price = Integer.parseInt(this.parser.getAttributeValue(i));
	                                    // price is given in cents
	                                    this.info.price = price != 0 ? new StringBuffer().append(price / 100)
	                                        .append(".").append(price % 100 < 10 ? "0" : "")
	                                        .append(price % 100).toString() : "0";
	                                } else if (name1.equals("explain"))
	                                    this.info.explain = this.parser.getAttributeValue(i);
	                                else if (name1.equals("remark"))
	                                	this.parser.getAttributeValue(i);
	                                else if ((!name1.equals("name")) && (!name1.equals("songname"))) {
	                                    if ((!name1.equals("artist")) && (!name1.equals("singername"))) {
	                                        if (name1.equals("stat"))
	                                            this.info.stat = this.parser.getAttributeValue(i);
	                                        else if (name1.equals("downloadaddress"))
	                                            this.info.downloadAddress = this.parser.getAttributeValue(i);
	                                        else if (name1.equals("fullscreen"))
	                                            this.info.fullScreen = Integer.parseInt(this.parser.getAttributeValue(i));
	                                        else if (name1.equals("wappath"))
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
	                    if (tagName.equals("msg")) {
	                        j = this.parser.getAttributeCount();
	                        if (j > 0) {
	                            for (i = 0; i < j; i++) {
	                                String tag = this.parser.getAttributeName(i).toLowerCase();
	                                if (tag.equals("val"))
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
    public final ScreenBase getInfo() {
        return this.info;
    }
}
