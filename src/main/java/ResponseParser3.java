/*
 * Turns an XML reply stream into one reusable XmlElement by walking it with a kXML pull parser.
 * Each parse call clears that element, then copies attributes of the errcode, imgsinger, item,
 * update and iduser start tags into it, ignoring every other tag, text and end tag. getResult
 * returns the same object after every call, so a caller reads the fields of the latest parse and
 * must copy them before parsing again.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResponseParser3 {
	
	/** Парсер тэгов. */
	private KXmlParser parser;

	/** Результат операции. */
	private XmlElement result;
	
	
	/**
	 * @~Russian Создание ответа.
	 * @~English Creates a response parser.
	 */
	public ResponseParser3() {
		this.parser = new KXmlParser();
		this.result = new XmlElement();
	}

	
	/**
	 * @~Russian Разбирает ответ сервера.
	 * @~English Parses the server response.
	 * @param is
	 *            @~Russian Поток ответа.
	 * @~English Response stream.
	 */
	public final void parse(final InputStream is) {
		// With a null stream it returns before clearing, so result still holds the previous
		// response.
		if (parser == null || result == null || is == null) {
			return;
		}

		// Clearing first keeps fields of an earlier response from mixing into this one.
		result.clear();
		
		// An XML or I/O error ends parsing without a message, and fields read before it stay in
		// result.
		try {
		    parser.setInput(is, null);
		    
		    while (true) {
		    	// 1 is XmlPullParser.END_DOCUMENT, and the check runs before next(), so the loop
		    	// stops on the pass after next() reaches the end.
		    	if (parser.getEventType() == 1) { // конец документа
		            break;
		        }
		    	int event = parser.next();
		    	switch (event) {
		    		// 2 is XmlPullParser.START_TAG, and tag and attribute names are lower-cased so
		    		// matching ignores case, e.g. ErrCode matches errcode.
		    		case 2 : { // открывающий тэг
		    			String tag = parser.getName().toLowerCase();
		    			int attrsCount;
		    			
		    			if (tag == null) {
		    				continue;
		    			}
		    			
		    			if (tag.equals("errcode")) {
		    				attrsCount = parser.getAttributeCount();
		    				if (attrsCount > 0) {
			    				for (int i = 0; i < attrsCount; i++) {
			    					String attr = parser.getAttributeName(i).toLowerCase();
			    					if (attr.equals("val")) {
			    						result.setErrorCodeText(parser.getAttributeValue(i));
			    					} else if (attr.equals("desc")) {
			    						result.setErrorText(parser.getAttributeValue(i));
			    					}
			    				}
		    				}
		    			} else if (tag.equals("imgsinger")) {
		    				attrsCount = parser.getAttributeCount();
		    				if (attrsCount > 0) {
			    				for (int i = 0; i < attrsCount; i++) {
			    					String attr = parser.getAttributeName(i).toLowerCase();
			    					if (attr.equals("singer")) {
			    						result.setSingerName(parser.getAttributeValue(i));
			    					} else if (attr.equals("song")) {
			    						result.setSongName(parser.getAttributeValue(i));
			    					}
			    				}
		    				}
		    			} else if (tag.equals("item")) {
		    				attrsCount = parser.getAttributeCount();
		    				if (attrsCount > 0) {
			    				// Each item tag with attributes adds one picture, and a missing
			    				// url or md5 is passed as null, e.g. an item with only url="a"
			    				// gives addPicture("a", null).
			    				String url = null, md5 = null;
			    				for (int i = 0; i < attrsCount; i++) {
			    					String attr = parser.getAttributeName(i).toLowerCase();
			    					if (attr.equals("url")) {
			    						url = parser.getAttributeValue(i);
			    					} else if (attr.equals("md5")) {
			    						md5 = parser.getAttributeValue(i);
			    					}
			    				}
			    				result.addPicture(url, md5);
		    				}
		    			} else if (tag.equals("update")) {
		    				attrsCount = parser.getAttributeCount();
		    				if (attrsCount > 0) {
			    				for (int i = 0; i < attrsCount; i++) {
			    					String attr = parser.getAttributeName(i).toLowerCase();
			    					if (attr.equals("val")) {
			    						result.setUpdateTypeText(parser.getAttributeValue(i));
			    					} else if (attr.equals("url")) {
			    						result.setUpdateUrl(parser.getAttributeValue(i));
			    					}
			    				}
		    				}
		    			} else if (tag.equals("iduser")) {
		    				attrsCount = parser.getAttributeCount();
		    				if (attrsCount > 0) {
		    					for (int i = 0; i < attrsCount; i++) {
			    					String attr = parser.getAttributeName(i).toLowerCase();
			    					if (attr.equals("val")) {
			    						result.setUserId(parser.getAttributeValue(i));
			    					}
			    				}
		    				}
		    			}
		    		}
		    		break;
		    	}
		    }
		} catch (XmlPullParserException pex) {
		} catch (IOException ioe) {
		}
	}

	
	/**
	 * @~Russian Возвращает разобранный ответ.
	 * @~English Returns an XML element representing the response.
	 * @return
	 *            @~Russian Разобранный ответ.
	 * @~English Response XML element.
	 */
	public final XmlElement getResult() {
		return this.result;
	}
}
