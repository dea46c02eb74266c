/*
 * Bitmap helpers that tint an icon by its alpha, clip an image to a rounded rectangle, and decode
 * a downsampled thumbnail from a file. Each method returns a new bitmap and leaves the input
 * bitmap to the caller. Only the intermediate bitmaps a method creates itself are recycled.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 图片处理工具类
 */
public class ImageUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 用图标的透明度画出一张纯色图，用于按皮肤颜色给图标着色。
	 */
	public static Bitmap getAlphaBitmap(Bitmap src, int color) {
		// extractAlpha keeps only the alpha channel, and drawing such a bitmap with a Paint fills
		// its opaque pixels with the paint color, which gives the tint.
		Bitmap alpha = src.extractAlpha();
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(color);
		new Canvas(result).drawBitmap(alpha, 0, 0, paint);
		alpha.recycle();
		return result;
	}

	/**
	 * 把 src 画成 rect 大小、圆角为 radius 的新图。canvas 和 paint 由调用者提供并复用。
	 */
	public static Bitmap createRoundBitmap(Bitmap src, Canvas canvas, Paint paint, RectF rect, float radius) {
		// The result is rect.width() by rect.height(), but drawing uses rect's own coordinates, so
		// the image fills the result only when rect starts at the origin.
		Bitmap result = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(result);
		paint.reset();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps src pixels only where the rounded rectangle was drawn. Afterwards the mode
		// is cleared and the canvas detached, so the caller's reused canvas no longer draws into
		// the result.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, null, rect, paint);
		paint.setXfermode(null);
		canvas.setBitmap(null);
		return result;
	}

	/**
	 * 从文件解码出 width x height 的缩略图：crop 为 true 时按比例放大后居中裁剪，否则按比例缩小到框内。
	 * 解码失败返回 null。
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int srcW = options.outWidth;
		int srcH = options.outHeight;
		double scaleW = srcW / (double) width;
		double scaleH = srcH / (double) height;
		// Example with a 1000x500 file and a 200x200 box: crop takes min(5, 2.5) = 2.5 so the
		// image covers the box, giving 400x200 and then a centred 200x200 crop from x=100.
		// Otherwise max = 5 gives 200x100 inside the box. A scale below 1 enlarges a small image.
		double scale = crop ? Math.min(scaleW, scaleH) : Math.max(scaleW, scaleH);
		options.inJustDecodeBounds = false;
		// The sample size only shrinks the decode to save memory. The exact target size comes from
		// w and h, which are computed from the original dimensions.
		options.inSampleSize = Math.max(1, (int) scale);
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		int w = (int) Math.round(srcW / scale);
		int h = (int) Math.round(srcH / scale);
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, w), Math.max(1, h), true);
		// createScaledBitmap can return its input unchanged, so the decoded bitmap is freed only
		// when a distinct copy was made.
		if (scaled != bm) {
			bm.recycle();
		}
		if (!crop || (w <= width && h <= height)) {
			return scaled;
		}
		Bitmap cropped = Bitmap.createBitmap(scaled, Math.max(0, (w - width) / 2), Math.max(0, (h - height) / 2),
				Math.min(width, w), Math.min(height, h));
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}
}
