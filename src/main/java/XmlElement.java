import java.util.Vector;

public final class XmlElement {
    private String numberText;
    private String name;
    private String text;
    private String type;
    private Vector attributes;
    private String lengthText;
    private String data;
    private String namespace;

    public XmlElement() {
        attributes = new Vector(0, 1);
    }

    public final void clear() {
        numberText = null;
        name = null;
        text = null;
        type = null;
        data = null;
        attributes.removeAllElements();
    }

    public final void setNumberText(String text) {
        numberText = text;
    }

    public final void setName(String text) {
        name = text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setType(String text) {
        type = text;
    }

    public final void addAttribute(String key, String value) {
        attributes.addElement(new KeyValue(key, value));
    }

    public final void setLengthText(String text) {
        lengthText = text;
    }

    public final void setData(String text) {
        data = text;
    }

    public final void setNamespace(String text) {
        namespace = text;
    }

    public final int getNumber() {
        if (numberText != null && !numberText.equals("")) {
            try {
                return Integer.parseInt(numberText);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final int getAttributeCount() {
        return attributes.size();
    }

    public final KeyValue getAttribute(int index) {
        if (index >= 0 && index < attributes.size()) {
            return (KeyValue)attributes.elementAt(index);
        } else {
            return null;
        }
    }

    public final int getLength() {
        if (lengthText != null && !lengthText.equals("")) {
            try {
                return Integer.parseInt(lengthText);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final String getData() {
        return data;
    }

    public final String getNamespace() {
        return namespace;
    }
}
