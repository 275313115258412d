import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// The XML pull parser the response parsers use: a thin layer over kXML's KXmlParser that reports
// its errors as PositionException. Events: 0 start document, 1 end document, 2 start tag, 3 end tag, 4 text.
public final class XmlReader implements PositionSource {
    private KXmlParser parser = new KXmlParser();

    public final void setInput(InputStream is, String encoding) throws PositionException {
        try {
            this.parser.setInput(is, encoding);
        } catch (XmlPullParserException e) {
            throw new PositionException(e.getMessage(), this, e);
        }
    }

    public final int getEventType() throws PositionException {
        try {
            return this.parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new PositionException(e.getMessage(), this, e);
        }
    }

    public final int next() throws PositionException, IOException {
        try {
            return this.parser.next();
        } catch (XmlPullParserException e) {
            throw new PositionException(e.getMessage(), this, e);
        }
    }

    public final String getName() {
        return this.parser.getName();
    }

    public final String getText() {
        return this.parser.getText();
    }

    public final int getAttributeCount() {
        return this.parser.getAttributeCount();
    }

    public final String getAttributeName(int index) {
        return this.parser.getAttributeName(index);
    }

    public final String getAttributeValue(int index) {
        return this.parser.getAttributeValue(index);
    }

    public final String describePosition() {
        return this.parser.getPositionDescription();
    }
}
