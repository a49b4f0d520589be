/*
 * Image helpers for decoding and display: choosing a power-of-two sample size from bounds read
 * before decoding, reading the EXIF rotation of an image file, and cutting a centred square out of
 * a bitmap as a circle on a transparent background.
 */
package com.taltenor.apps.carexs.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

public class BitmapUtils {

    /**
     * Expects outWidth and outHeight already filled, e.g. by a decode with inJustDecodeBounds; the
     * result stays 1 unless the image exceeds the request. Example: 4000 by 3000 for 500 by 500
     * halves to 2000 by 1500, grows to 2 and then 4, and stops because 500 is not above 500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Double the sample size while both halved dimensions stay larger than requested
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int getExifRotation(Uri imageUri) {
        int orientation = 0;

        try {
            // The URI's path is opened as a file path; any failure is printed and yields 0, as
            // does any orientation other than the three rotations.
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orient) {
                case ExifInterface.ORIENTATION_ROTATE_90:  orientation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: orientation = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: orientation = 270; break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orientation;
    }

    public static Bitmap cropToCircle(Bitmap bmp) {
        int edge = Math.min(bmp.getWidth(), bmp.getHeight());

        Bitmap output = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        Rect srcRect;
        // The longer side is cropped evenly on both ends: 300 by 200 gives edge 200, diff 100 and
        // the source rectangle 50,0,250,200.
        if (bmp.getWidth() > edge) {
            int diff = bmp.getWidth() - edge;
            srcRect = new Rect(diff / 2, 0, bmp.getWidth() - (diff / 2), bmp.getHeight());
        } else {
            int diff = bmp.getHeight() - edge;
            srcRect = new Rect(0, diff / 2, bmp.getWidth(), bmp.getHeight() - (diff / 2));
        }
        Rect dstRect = new Rect(0, 0, edge, edge);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(edge/2, edge/2, edge/2, paint);
        // The opaque circle is drawn first so that SRC_IN keeps bitmap pixels only where the
        // circle is; the corners stay transparent from the earlier clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);

        return output;
    }
}
