/*
 * Parses a song information response, whose values are element text rather than attributes, into a
 * reusable ScreenBase returned by getInfo. A start tag with a known lower-case name sets
 * currentTag to a field index. The next text event stores its trimmed text in that field, and each
 * end tag resets the index to -1. A fresh KXmlParser is created for each call, and the parser
 * field is only checked for null. Unlike the attribute-based parsers, parse closes the stream it
 * is given.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SongInfoParser {
    private KXmlParser parser = new KXmlParser();
    private ScreenBase info = new ScreenBase();
    /**
     * Index of the field awaiting text: 0 to 18 for known elements, or -1 after an end tag. It is
     * not reset at the start of parse.
     */
    private int currentTag;

    public final void parse(InputStream stream) {
        if ((this.parser == null) || (this.info == null) || (stream == null))
        	return;

        this.info.reset();
        // A failed setInput is only printed, and the catches around next below end the loop if the
        // reader then fails.
        KXmlParser reader = new KXmlParser();
        try{
        	reader.setInput(stream, null);
        }catch (XmlPullParserException e) {
        	e.printStackTrace();
		} 
        int type = 0;
        try{ type = reader.getEventType(); }catch (XmlPullParserException e) { e.printStackTrace(); }
        // Event 1 is END_DOCUMENT, 2 is START_TAG, 3 is END_TAG and 4 is TEXT.
        while (true) {
            if (type == 1)
                break;

            String tagName = null;
            switch (type) {
	            case 2:
                tagName = reader.getName().toLowerCase();
                // An unknown start tag leaves currentTag as it was, so text directly inside it
                // goes to the field of an enclosing known element, if there is one.
                if (tagName == null)
                	break;
                if (tagName.equals("returncode")) {
                    this.currentTag = 0;
                    break;
                }
                if (tagName.equals("returndesc")) {
                    this.currentTag = 1;
                    break;
                }
                if (tagName.equals("songname")) {
                    this.currentTag = 2;
                    break;
                }
                if (tagName.equals("singername")) {
                    this.currentTag = 3;
                    break;
                }
                if (tagName.equals("songsize")) {
                    this.currentTag = 4;
                    break;
                }
                if (tagName.equals("songformat")) {
                    this.currentTag = 5;
                    break;
                }
                if (tagName.equals("songlength")) {
                    this.currentTag = 6;
                    break;
                }
                if (tagName.equals("hash")) {
                    this.currentTag = 7;
                    break;
                }
                if (tagName.equals("explain")) {
                    this.currentTag = 8;
                    break;
                }
                if (tagName.equals("remark")) {
                    this.currentTag = 9;
                    break;
                }
                if (tagName.equals("stat")) {
                    this.currentTag = 10;
                    break;
                }
                if (tagName.equals("price")) {
                    this.currentTag = 11;
                    break;
                }
                if (tagName.equals("serviceid")) {
                    this.currentTag = 12;
                    break;
                }
                if (tagName.equals("validdata")) {
                    this.currentTag = 13;
                    break;
                }
                if (tagName.equals("orderaddress")) {
                    this.currentTag = 14;
                    break;
                }
                if (tagName.equals("returnaddress")) {
                    this.currentTag = 15;
                    break;
                }
                if (tagName.equals("downloadaddress")) {
                    this.currentTag = 16;
                    break;
                }
                if (tagName.equals("fullscreen")) {
                    this.currentTag = 17;
                    break;
                }
                if (tagName.equals("wappath")) {
                    this.currentTag = 18;
                    break;
                }
                break;
                case 3:
                    // Resetting here stops the whitespace text between elements from overwriting
                    // the value just stored with an empty string.
                    this.currentTag = -1;
                    break;
                case 4:
                    switch (this.currentTag) {
                    case 0:
                        this.info.returnCode = reader.getText().trim();
                    	break;
                    case 1:
                        this.info.returnDesc = reader.getText().trim();
                    	break;
                    case 2:
                        this.info.songName = reader.getText().trim();
                    	break;
                    case 3:
                        this.info.singerName = reader.getText().trim();
                    	break;
                    case 13:
                    	reader.getText().trim();
                    	break;
                    case 4:
                        // A non-numeric songsize, songlength or fullscreen throws
                        // NumberFormatException, which propagates out of parse before the stream
                        // is closed.
                        this.info.songSize = Long.parseLong(reader.getText().trim());
                    	break;
                    case 5:
                        this.info.songFormat = reader.getText().trim();
                    	break;
                    case 6:
                        this.info.songLength = Long.parseLong(reader.getText().trim());
                    	break;
                    case 7:
                    	reader.getText().trim();
                    	break;
                    case 8:
                        this.info.explain = reader.getText().trim();
                    	break;
                    case 9:
                    	reader.getText().trim();
                    	break;
                    case 10:
                        this.info.stat = reader.getText().trim();
                    	break;
                    case 11:
                        // The price text is stored exactly as received, with no conversion from
                        // cents.
                        this.info.price = reader.getText().trim();
                        System.out.println("price2=" + this.info.price);
                    	break;
                    case 12:
                        this.info.serviceId = reader.getText().trim();
                    	break;
                    case 14:
                    	reader.getText().trim();
                    	break;
                    case 15:
                        this.info.returnAddress = reader.getText().trim();
                    	break;
                    case 16:
                        this.info.downloadAddress = reader.getText().trim();
                        break;
                    case 17:
                        this.info.fullScreen = Integer.parseInt(reader.getText().trim());
                    	break;
                    case 18:
                    	this.info.wapPath = reader.getText().trim();
                    	break;
                    }
            }
            try{
            	// A read error is printed and turned into END_DOCUMENT, so the loop stops and the
            	// fields read so far are kept.
            	type = reader.next();
            }catch (XmlPullParserException e) {
            	e.printStackTrace();
            	type = 1;
			}catch (IOException e) {
        		e.printStackTrace();
        		type = 1;
			}
        }

        try{
        	reader.next();
        }catch(XmlPullParserException e){
        	e.printStackTrace();
        }catch (IOException e) {
        	e.printStackTrace();
		}
        try {
        	// The stream is closed here, so callers must not read from it afterwards.
        	stream.close();
        }catch (IOException e) {
        	e.printStackTrace();
		} 
    }

    public final ScreenBase getInfo() {
        return this.info;
    }
}
