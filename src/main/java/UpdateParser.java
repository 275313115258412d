/*
 * Reads an XML response from a stream with the kXML pull parser and collects it into a
 * ResponseState. The val attribute of an errcode element becomes status; each item with attributes
 * becomes a TextItem, added to items or, after an updatelist element, to updatedItems;
 * updatelist's version becomes listVersion; and currentid and md5 attributes of any other element
 * fill currentId and md5. It returns null only when the first event type cannot be read, and after
 * a later XmlPullParserException it returns what was gathered so far. The stream is closed only on
 * normal completion.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UpdateParser {
    public static ResponseState parse(InputStream stream) {
        ResponseState state = new ResponseState();
        KXmlParser reader = new KXmlParser();

        try {
            // A failure here is only printed; getEventType below then decides whether parsing goes
            // on.
            reader.setInput(stream, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        int eventType;
        try {
            eventType = reader.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }

        // true once an <updatelist> element was seen; its items go to the updated items
        boolean inUpdateList = false;

        // Event 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; text and end tags are passed
        // over.
        while(eventType != 1) {
            switch(eventType) {
                case 2:
                    String tagName;
                    if((tagName = reader.getName().toLowerCase()) != null) {
                        String attrName;
                        String attrValue;
                        if(tagName.equals("errcode")) {
                            // errcode attribute names are trimmed but not lower-cased, so only a
                            // lower-case val is read here.
                            if(reader.getAttributeCount() > 0) {
                                for(int i = 0; i < reader.getAttributeCount(); ++i) {
                                    attrName = reader.getAttributeName(i).trim();
                                    attrValue = reader.getAttributeValue(i).trim();
                                    if(attrName.equals("val")) {
                                        // Numeric attributes here and below throw
                                        // NumberFormatException on bad text, which parse does not
                                        // catch.
                                        state.status = Short.parseShort(attrValue);
                                    } else if(attrName.equals("desc")) {
                                        ;
                                    }
                                }
                            }
                        } else if(tagName.equals("item")) {
                            if(reader.getAttributeCount() > 0) {
                                TextItem item = new TextItem();

                                for(int i = 0; i < reader.getAttributeCount(); ++i) {
                                    attrName = reader.getAttributeName(i).trim().toLowerCase();
                                    attrValue = reader.getAttributeValue(i).trim();
                                    // Both id and val set the item id; if both are present the
                                    // later one wins.
                                    if(!attrName.equals("id") && !attrName.equals("val")) {
                                        if(attrName.equals("name")) {
                                            item.text = attrValue;
                                        } else if(attrName.equals("artist")) {
                                            ;
                                        } else if(attrName.equals("dir")) {
                                            item.dir = Integer.parseInt(attrValue);
                                        } else if(attrName.equals("url")) {
                                            item.url = attrValue;
                                        } else if(attrName.equals("msg")) {
                                            item.msgType = Integer.parseInt(attrValue);
                                        } else if(attrName.equals("align")) {
                                            attrName.toLowerCase();
                                            // Only the value's ending is checked: left gives 1,
                                            // right 2 and center 3; anything else leaves the
                                            // alignment as it was.
                                            if(attrValue.endsWith("left")) {
                                                item.setAlign(1);
                                            } else if(attrValue.endsWith("center")) {
                                                item.setAlign(3);
                                            } else if(attrValue.endsWith("right")) {
                                                item.setAlign(2);
                                            }
                                        } else if(attrName.equals("subtitle")) {
                                            item.setSubText(attrValue);
                                        } else if(attrName.equals("rgba")) {
                                            // rgba sets both colors and rgbb only the subtitle
                                            // color, so with rgba="255" rgbb="0" the subtitle is 0
                                            // only when rgbb comes after rgba in the tag.
                                            item.setTextColor(Integer.parseInt(attrValue));
                                            item.setSubTextColor(Integer.parseInt(attrValue));
                                        } else if(attrName.equals("rgbb")) {
                                            item.setSubTextColor(Integer.parseInt(attrValue));
                                        } else if(attrName.equals("img")) {
                                            // Only values 0 to 2 set a trailing icon; other values
                                            // are ignored.
                                            switch(Integer.parseInt(attrValue)) {
                                                case 0:
                                                    item.setTrailingIcon(0);
                                                    break;
                                                case 1:
                                                    item.setTrailingIcon(1);
                                                    break;
                                                case 2:
                                                    item.setTrailingIcon(2);
                                            }
                                        }
                                    } else {
                                        item.id = attrValue;
                                    }
                                }

                                if(inUpdateList) {
                                    state.updatedItems.addElement(item);
                                } else {
                                    state.items.addElement(item);
                                }
                            } else {
                                // An item with no attributes ends the update list, so later items
                                // go to state.items again.
                                inUpdateList = false;
                            }
                        } else if(tagName.equals("updatelist")) {
                            if(reader.getAttributeCount() > 0) {
                                for(int i = 0; i < reader.getAttributeCount(); ++i) {
                                    attrName = reader.getAttributeName(i).trim().toLowerCase();
                                    attrValue = reader.getAttributeValue(i).trim();
                                    if(attrName.equals("version")) {
                                        state.listVersion = Integer.parseInt(attrValue.trim());
                                    }
                                }
                            }

                            inUpdateList = true;
                        } else {
                            tagName.toLowerCase();
                            // Any other element is scanned for currentid and md5 attributes; a
                            // later element overwrites values from an earlier one.
                            if(reader.getAttributeCount() > 0) {
                                for(int i = 0; i < reader.getAttributeCount(); ++i) {
                                    attrName = reader.getAttributeName(i).trim().toLowerCase();
                                    attrValue = reader.getAttributeValue(i).trim();
                                    if(attrName.equals("currentid")) {
                                        state.currentId = attrValue;
                                    } else if(attrName.equals("md5")) {
                                        state.md5 = attrValue;
                                    } else if(tagName.equals("parentid")) {
                                        ;
                                    }
                                }
                            }
                        }
                    }
            }

            try {
                eventType = reader.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // The items gathered so far are returned and the stream is left open.
                return state;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            reader.next();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return state;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Reached only when the loop and the final read end without an XmlPullParserException.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return state;
    }
}
