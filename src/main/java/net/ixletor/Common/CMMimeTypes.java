/*
 * Resolves a MIME type for a file name: the lowercased name's extension goes to Android's
 * MimeTypeMap first, and only when that gives nothing is the map filled by put() consulted, which
 * yields null for unknown suffixes.
 */
package net.ixletor.Common;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class CMMimeTypes {

	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String fileType, String name) {
		name = name.toLowerCase();
		mMimeTypes.put(fileType, name);
	}

	public String getMimeType(String filename) {
		String mimeType = "", suffix = "", type = "";

        filename = filename.toLowerCase();
		suffix = Utils.getExtension(filename);

		if (suffix.length() > 0) {
			String name = suffix.substring(1);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name);

			if (mimeType != null)
				return mimeType;
		}
		// Fall back to the types registered through put()
		suffix = suffix.toLowerCase();
		// Keys are matched against the full suffix, first character included, so put() must
		// register them in that form.
		type = mMimeTypes.get(suffix);
		return type;
	}
}
