/*
 * Pulls returncode, registeraddress and downurl text out of an XML response into an OrderInfo,
 * using a kXML pull parser. The element in scope is tracked in currentTag, and each text event is
 * stored by that tag. Parse errors are printed, and whatever was filled so far is returned after
 * the stream is closed.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

final class ResponseParser {

	ResponseParser() {
		// -1 means no recognised element is open, so its text is ignored.
		this.currentTag = -1;
	}

	public final OrderInfo parseResponse(InputStream is) {
		OrderInfo info = new OrderInfo();
		int token = 0;
		KXmlParser parser = new KXmlParser();

		try {
			parser.setInput(is, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			token = parser.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// token 1 ends the document, 2 opens a tag, 3 closes it, 4 is text
		while (true) {
			if (token == 1) {
				try {
					parser.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			switch (token) {
			case 2:
				// Names are lower-cased, so tag matching ignores case.
				String name = parser.getName().toLowerCase();
				if (name == null)
					break;
				if (name.equals("returncode"))
					currentTag = 0;
				else if (name.equals("returndesc"))
					currentTag = 1;
				else if (name.equals("registeraddress"))
					currentTag = 2;
				else if (name.equals("downurl"))
					currentTag = 3;
				else if (name.equals("filesize"))
					currentTag = 4;
				break;
			case 3:
				// Any end tag resets the state, so text after a closing tag is never stored.
				currentTag = -1;
				break;
			case 4:
				switch (currentTag) {
				case 0:
					info.returnCode = parser.getText().trim();
					break;
				case 1:
					parser.getText().trim();
					break;
				case 2:
					info.registerAddress = parser.getText().trim();
					break;
				case 3:
					info.downUrl = parser.getText().trim();
					break;
				case 4:
					Integer.parseInt(parser.getText().trim());
					break;
				default:
					break;
				}
				break;
			}
			try {
				token = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A failing read ends the loop as if the document had ended.
				token = 1;
			} catch (IOException e) {
				e.printStackTrace();
				token = 1;
			}
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	private int currentTag;
}
