/*
 * Turns an image behind a Uri into JPEG bytes, opening the Uri at most three times. The first read
 * gets only the size and picks a sample size, the second decodes, and the third reads the EXIF
 * rotation. If decoding fails, the third read copies the raw bytes instead. One Matrix collects
 * both scaling and rotation, so at most one extra bitmap is made.
 */
package com.evrirex.other_toolslibrary.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Longest side, in pixels, of the image getImagByteArray returns.
     */
    private static final int MAX_SIDE = 1920;

    /**
     * 读取图片（如相册返回的 content:// uri），按需缩小后压缩为 JPEG。
     * Blocking; call it off the main thread. Returns the file's own bytes when it cannot be
     * decoded as an image, and an empty array when it cannot be read; never null.
     */
    public static byte[] getImagByteArray(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; no pixels are allocated.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return new byte[0];
        }

        // Power-of-two sampling keeps memory low; e.g. a 4000x3000 photo decodes at 2000x1500.
        int sampleSize = 1;
        // The loop stops once the long side is at most 3840; an 8000-pixel side goes 8000, 4000,
        // 2000, giving sampleSize 4. A failed bounds read leaves -1 and keeps sampleSize 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE * 2) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Data that does not decode as an image is returned unchanged.
        if (bitmap == null) {
            return readBytes(resolver, uri);
        }

        Matrix matrix = new Matrix();
        // A 2000x1500 decode gives scale 0.96 and ends up 1920x1440; smaller images get a scale of
        // 1 or more and are not enlarged.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // Re-encoding drops the EXIF data, so a camera photo's orientation is applied to the
        // pixels instead.
        int degrees = readRotation(resolver, uri);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return its source, and recycling that would leave nothing to
            // compress.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // After compressing at quality 85, only the bytes are kept, so the bitmap is recycled at
        // once.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int readRotation(ContentResolver resolver, Uri uri) {
        // Reading EXIF from a stream needs API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; mirrored or unknown orientations give
            // 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable EXIF is not an error here; the image keeps its decoded orientation.
            return 0;
        }
    }

    /**
     * Copies the whole content in 8 KB chunks; a failure partway returns an empty array, not
     * partial bytes.
     */
    private static byte[] readBytes(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return new byte[0];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
