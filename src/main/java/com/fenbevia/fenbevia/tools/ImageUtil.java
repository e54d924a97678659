/*
 * Returns a scaled, filtered copy of the whole bitmap by applying a scale matrix with the two
 * factors, so factors 0.5 and 0.5 halve both sides.
 */
package com.fenbevia.fenbevia.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	// 按比例缩放图片
	public static Bitmap zoomBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
