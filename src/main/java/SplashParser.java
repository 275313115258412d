/*
 * Reads an XML reply with a pull parser and copies attributes of three elements into one reused
 * SongInfo: errcode val and desc, ddnew val, and splash id, url, daystart and dayend. Element and
 * attribute names match case-insensitively, and other elements are skipped. Parse errors end
 * reading silently, leaving whatever was already set. Each parse resets and refills the same
 * instance that getResult returns.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SplashParser {
	private KXmlParser parser = new KXmlParser();
	
	private SongInfo result = new SongInfo();
	
	public SplashParser() {
	}
	
	/**
	 * A null stream returns at once without resetting, so the previous result stays.
	 */
	public final void parse(InputStream input) {
		if (this.parser == null || this.result == null || input == null) {
			return;
		}
		this.result.reset();
		try {
			String s;
			int attrCount;
			this.parser.setInput(input, null);
			// Loops until END_DOCUMENT (1) and acts only on START_TAG (2) events, where the
			// attributes are read.
			while (this.parser.next() != 1) {
				switch (this.parser.getEventType()) {
				case 2:
					s = this.parser.getName().toLowerCase();
					if (s == null) {
						break;
					}
					if (s.equals("errcode")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("val")) {
									this.result.setErrCode(this.parser.getAttributeValue(i));
								} else if (s.equals("desc")) {
									this.result.setErrDesc(this.parser.getAttributeValue(i));
								}
							}
						}
					} else if (s.equals("ddnew")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("val")) {
									this.result.setDdNew(this.parser.getAttributeValue(i));
								}
							}
						}
					} else if (s.equals("splash")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("id")) {
									this.result.setId(this.parser.getAttributeValue(i));
								} else if (s.equals("url")) {
									this.result.setUrl(this.parser.getAttributeValue(i));
								} else if (s.equals("daystart")) {
									this.result.setDayStart(this.parser.getAttributeValue(i));
								} else if (s.equals("dayend")) {
									this.result.setDayEnd(this.parser.getAttributeValue(i));
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException pex) {
		} catch (IOException ioex) {
		}
	}
	
	public final SongInfo getResult() {
		return this.result;
	}
}
