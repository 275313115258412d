/*
 * Pulls an XML status reply and copies chosen attributes into one reused TagStrings: errcode val
 * and desc, update url, iduser val, and the ipaddr of kgp and krc as two separate hosts. Tag and
 * attribute names are matched case-insensitively, and unlisted tags are skipped. XML or I/O errors
 * stop reading without any report, so the result holds only what was read before the failure.
 * getResult returns the same object that the next parse clears and refills.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StatusParser {
	private KXmlParser parser = new KXmlParser();
	
	private TagStrings result = new TagStrings();
	
	public StatusParser() {
	}
	
	public final void parse(InputStream input) {
		if (this.parser == null || this.result == null || input == null) {
			return;
		}
		// A null stream has already returned above, leaving the earlier result in place.
		this.result.clear();
		try {
			String s;
			int attrCount;

			this.parser.setInput(input, null);
			// In the XmlPullParser constants, event 1 is END_DOCUMENT and 2 is START_TAG; every
			// value is taken from start-tag attributes, never from element text.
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
									this.result.setErrorCodeText(this.parser.getAttributeValue(i));
								} else if (s.equals("desc")) {
									this.result.setErrorText(this.parser.getAttributeValue(i));
								}
							}
						}
					} else if (s.equals("update")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("url")) {
									this.result.setUpdateUrl(this.parser.getAttributeValue(i));
								}
							}
						}
					} else if (s.equals("iduser")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("val")) {
									this.result.setUserId(this.parser.getAttributeValue(i));
								}
							}
						}
					} else if (s.equals("notify")) {
						// ignored
					} else if (s.equals("kgp")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("ipaddr")) {
									this.result.setImgHost(this.parser.getAttributeValue(i));
								}
							}
						}
					} else if (s.equals("krc")) {
						attrCount = this.parser.getAttributeCount();
						if (attrCount > 0) {
							for (int i = 0; i < attrCount; ++i) {
								s = this.parser.getAttributeName(i).toLowerCase();
								if (s.equals("ipaddr")) {
									this.result.setKrcHost(this.parser.getAttributeValue(i));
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
	
	public final TagStrings getResult() {
		return this.result;
	}
}
