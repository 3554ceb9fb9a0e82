package net.ixletor.CadiSense;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's MediaStore for the host (AppDriver registers it): the gallery's
 * content://media/external/images/media/N has the Nth picked path as DATA; the camera's picture
 * is a small blue PNG written where the app asked.
 */
public class MediaStoreStandIn extends ContentProvider {
	static final List<String> paths = new ArrayList<>();

	/** A small picture file, as a camera leaves it. */
	public static File writePicture(File file) {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics paint = image.getGraphics();
		paint.setColor(new java.awt.Color(0x4080C0));
		paint.fillRect(0, 0, 40, 30);
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
		return cursor;
	}

	/** MediaStore.scanFile (a file: URI handed to the camera) answers the file's own URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
