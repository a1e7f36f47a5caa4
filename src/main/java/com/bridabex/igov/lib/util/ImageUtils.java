package com.bridabex.igov.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Writes the image at src to dst as a JPEG of the given quality, scaled down to fit within
     * maxWidth x maxHeight with its aspect ratio kept (never scaled up). The last argument is unused.
     */
    public static void createImageThumbnail(String src, String dst, int maxWidth, int maxHeight, int quality,
            Object unused) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("not an image: " + src);
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        // decode at the largest power-of-two reduction that still covers the target size
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(src, options);
        if (decoded == null) {
            throw new IOException("cannot decode: " + src);
        }
        Bitmap thumb = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
        try (FileOutputStream out = new FileOutputStream(dst)) {
            if (!thumb.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot write: " + dst);
            }
        }
    }
}
