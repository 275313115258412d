/*
 * Reads an XML update response from a stream into one reused AdResponse. It steps through start
 * tags with the kXML pull parser, matching tag and attribute names case-insensitively. Only
 * errcode, imgsubject, item, update and iduser are looked at. A parse or I/O error ends reading
 * silently, and values already stored stay in the result.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UpdateResponseParser2
{
    /**
     * One result object serves every parse call, and getResult hands out that same instance.
     */
    private AdResponse result;
    private KXmlParser parser;

    public UpdateResponseParser2()
    {
        parser = new KXmlParser();
        result = new AdResponse();
    }

    public final void parse(InputStream in)
    {
        // When any input is null the method returns before clearing, so the previous result stays
        // as it was.
        if ((parser == null) || (result == null) || (in == null)) return;
        result.clear();
        try
        {
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            // Event type 1 is END_DOCUMENT and 2 is START_TAG, so only opening tags are handled
            // until the document ends.
            while (parser.getEventType() != 1)
                switch (parser.next())
                {
                    case 2:
                        String tagName;
                        if ((tagName = parser.getName().toLowerCase()) != null)
                            if (tagName.equals("errcode"))
                            {
                                int attrs;
                                if ((attrs = parser.getAttributeCount()) > 0)
                                {
                                    for (int i = 0; i < attrs; i++)
                                    {
                                        String name;
                                        if ((name = parser.getAttributeName(i).toLowerCase()).equals("val"))
                                        {
                                            // The errcode val attribute is stored as text.
                                            result.setErrorCodeText(parser.getAttributeValue(i));
                                        }
                                        else if (name.equals("desc"))
                                        {
                                            parser.getAttributeValue(i);
                                        }
                                    }
                                }
                            }
                            else if (tagName.equals("imgsubject"))
                            {
                                int attrs;
                                if ((attrs = parser.getAttributeCount()) > 0)
                                {
                                    for (int i = 0; i < attrs; i++)
                                    {
                                        String name;
                                        if ((name = parser.getAttributeName(i).toLowerCase()).equals("name")) {
                                            parser.getAttributeValue(i);
                                        }
                                    }
                                }
                            }
                            else if (tagName.equals("item"))
                            {
                                // Only item tags with attributes are recorded.
                                int attrs;
                                if ((attrs = parser.getAttributeCount()) > 0)
                                {
                                    String value = null;
                                    String url = null;
                                    for (int i = 0; i < attrs; i++)
                                    {
                                        String name;
                                        if ((name = parser.getAttributeName(i).toLowerCase()).equals("url"))
                                        {
                                            url = parser.getAttributeValue(i);
                                        }
                                        else if (name.equals("md5"))
                                        {
                                            value = parser.getAttributeValue(i);
                                        }
                                    }
                                    // Called once per item with url and md5 in that order; a
                                    // missing attribute is passed as null, so <item url="a.png"/>
                                    // adds ("a.png", null).
                                    result.addPicture(url, value);
                                }

                            }
                            else if (tagName.equals("update"))
                            {
                                int attrs;
                                if ((attrs = parser.getAttributeCount()) > 0)
                                {
                                    for (int i = 0; i < attrs; i++)
                                    {
                                        String name;
                                        if ((name = parser.getAttributeName(i).toLowerCase()).equals("val"))
                                        {
                                            // The update val and url attributes are stored
                                            // separately, in whatever order they appear.
                                            result.setUpdateTypeText(parser.getAttributeValue(i));
                                        }
                                        else if (name.equals("url"))
                                        {
                                            result.setUpdateUrl(parser.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                            else if (tagName.equals("iduser"))
                            {
                                int attrs;
                                if ((attrs = parser.getAttributeCount()) > 0)
                                {
                                    for (int i = 0; i < attrs; i++)
                                    {
                                        String name;
                                        if ((name = parser.getAttributeName(i).toLowerCase()).equals("val")) {
                                            // The iduser val attribute becomes the user id.
                                            result.setUserId(parser.getAttributeValue(i));
                                        }
                                    }

                                }
                            }
                }
        }
        catch (XmlPullParserException parseException)
        {
        }
        catch (IOException ioException)
        {
        }
    }

    /**
     * Returns the shared instance, which the next parse call clears and refills.
     */
    public final AdResponse getResult()
    {
        return result;
    }
}
