/* Replacement for Vitamio's ThumbnailUtils: hands on to android.media.ThumbnailUtils. */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

public class ThumbnailUtils {
	/**
	 * Ignores context and decodes with Android's decoder, not Vitamio's.
	 */
	public static Bitmap createVideoThumbnail(Context context, String filePath, int kind) {
		return android.media.ThumbnailUtils.createVideoThumbnail(filePath, kind);
	}

	public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
		return android.media.ThumbnailUtils.extractThumbnail(source, width, height, options);
	}
}
