/*
 * Pulls fields out of an XML reply into one reused SongInfo2 with the kXML pull parser. parse
 * clears the result, then walks events to the end of the document, acting only on start tags named
 * errcode, iduser, notify or content and copying chosen attributes into the result. Parse or I/O
 * errors end the walk silently and keep whatever fields were already set. getResult returns the
 * same object each time, so the next parse overwrites earlier values.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResponseParser2 {
    private KXmlParser parser = new KXmlParser();
    /**
     * Created once and cleared at the start of each parse rather than replaced.
     */
    private SongInfo2 result = new SongInfo2();

    public final void parse(InputStream inputStream) {
        // A null stream returns before clear, so getResult still holds the previous parse's
        // values.
        if (this.parser == null || this.result == null || inputStream == null) {
            return;
        }
        this.result.clear();
        // Any XmlPullParserException or IOException stops parsing here and is swallowed; the
        // fields set before the error remain.
        try {
            // A null encoding lets the parser work out the encoding from the stream.
            this.parser.setInput(inputStream, null);
            while (true) {
                // 1 marks the end of the document
                if (this.parser.next() == 1) {
                    return;
                }
                switch (this.parser.getEventType()) {
                    // 2 marks a start tag
                    case 2:
                        // Tag and attribute names are lower-cased before comparing, so "ErrCode"
                        // and "errcode" both match; unlisted tags and attributes are skipped.
                        String tag = this.parser.getName().toLowerCase();
                        if (tag != null) {
                            if (tag.equals("errcode")) {
                                // When a tag or attribute repeats, the later value overwrites the
                                // earlier one in the result.
                                int attrCount = this.parser.getAttributeCount();
                                if (attrCount > 0) {
                                    for (int i = 0; i < attrCount; i++) {
                                        String attrName = this.parser.getAttributeName(i).toLowerCase();
                                        if (attrName.equals("val")) {
                                            // The code is kept as text; nothing here converts it
                                            // to a number.
                                            this.result.setErrorCodeText(this.parser.getAttributeValue(i));
                                        } else if (attrName.equals("desc")) {
                                            this.result.setErrorText(this.parser.getAttributeValue(i));
                                        }
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if (tag.equals("iduser")) {
                                int attrCount2 = this.parser.getAttributeCount();
                                if (attrCount2 > 0) {
                                    for (int i2 = 0; i2 < attrCount2; i2++) {
                                        if (this.parser.getAttributeName(i2).toLowerCase().equals("val")) {
                                            this.result.setUserId(this.parser.getAttributeValue(i2));
                                        }
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if (tag.equals("notify")) {
                                int attrCount3 = this.parser.getAttributeCount();
                                if (attrCount3 > 0) {
                                    for (int i3 = 0; i3 < attrCount3; i3++) {
                                        String attrName2 = this.parser.getAttributeName(i3).toLowerCase();
                                        if (attrName2.equals("id")) {
                                            this.result.setNoticeId(this.parser.getAttributeValue(i3));
                                        } else if (attrName2.equals("title")) {
                                            this.result.setNoticeTitle(this.parser.getAttributeValue(i3));
                                        }
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if (tag.equals("content")) {
                                // A content tag may supply url, cmd and desc, each stored
                                // separately; a missing attribute keeps the value left by clear.
                                int attrCount4 = this.parser.getAttributeCount();
                                if (attrCount4 > 0) {
                                    for (int i4 = 0; i4 < attrCount4; i4++) {
                                        String attrName3 = this.parser.getAttributeName(i4).toLowerCase();
                                        if (attrName3.equals("url")) {
                                            this.result.setLinkUrl(this.parser.getAttributeValue(i4));
                                        } else if (attrName3.equals("cmd")) {
                                            this.result.setCommandLabel(this.parser.getAttributeValue(i4));
                                        } else if (attrName3.equals("desc")) {
                                            this.result.setContentText(this.parser.getAttributeValue(i4));
                                        }
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                }
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e2) {
        }
    }

    /**
     * Returns the shared object itself, which the next parse call changes.
     */
    public final SongInfo2 getResult() {
        return this.result;
    }
}
