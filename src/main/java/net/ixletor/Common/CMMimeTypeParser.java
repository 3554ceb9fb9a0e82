/*
 * Walks an XML pull parser from its current event to the end of the document, putting the
 * extension and mimetype attributes of each "type" start tag into a new CMMimeTypes, then closes
 * the parser and returns the table.
 */
package net.ixletor.Common;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Reads res/xml/mimetypes.xml, whose entries are <type extension=".ext" mimetype="type/subtype" />.
class CMMimeTypeParser {
	public CMMimeTypes fromXmlResource(XmlResourceParser parser) throws XmlPullParserException, IOException {
		CMMimeTypes mimeTypes = new CMMimeTypes();
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Other tags and text events are skipped; a missing attribute reaches put as null,
			// since getAttributeValue returns null for it.
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("type")) {
				String extension = parser.getAttributeValue(null, "extension");
				String mimeType = parser.getAttributeValue(null, "mimetype");
				
				mimeTypes.put(extension, mimeType);
			}
			
			eventType = parser.next();
		}
		
		parser.close();
		
		return mimeTypes;
	}
}
