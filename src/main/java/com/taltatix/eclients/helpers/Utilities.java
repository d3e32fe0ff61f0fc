/*
 * Static helpers that check email syntax, check connectivity, read a JSON asset and decode an
 * image from a content URI, downscaled and turned by its EXIF orientation. decodeUri opens the URI
 * twice, once for the dimensions and once for the pixels. It then looks up the file path through
 * MediaStore to read the EXIF orientation, and leaves the bitmap unrotated if that lookup fails.
 */
package com.taltatix.eclients.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Utilities {

    public static boolean isEmailValid(String email) {
        String expression = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        final Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static Bitmap decodeUri(Context context, Uri selectedImage, int reqWidth, int reqHeight) throws FileNotFoundException {

        // Decode dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }

        // Calculate inSampleSize
        int scale = 1;
        int widthTmp = options.outWidth;
        int heightTmp = options.outHeight;

        // Halves while both halves stay at or above the requested size, so scale is a power of
        // two. Example: 4000x3000 with 1000x1000 requested becomes 2000x1500 at scale 2; the next
        // halving would give 750 height, below 1000, so the loop stops at 2.
        while (true) {
            if (widthTmp / 2 < reqWidth || heightTmp / 2 < reqHeight) {
                break;
            }
            widthTmp /= 2;
            heightTmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;

        // A fresh stream is needed because the first one was read and closed.
        InputStream pixelStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(pixelStream, null, options2);
        } finally {
            closeQuietly(pixelStream);
        }

        // An IOException or NullPointerException, for instance when the URI gives no file path,
        // leaves the bitmap unrotated.
        try {
            ExifInterface exif = new ExifInterface(Utilities.getImagePathFromUri(context, selectedImage));
            // Only the three plain rotations are applied; mirrored orientations map to 0 and are
            // ignored.
            int rotation = getExifRotationDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            if (rotation > 0) {
                bitmap = rotateBitmap(bitmap, rotation);
            }
        } catch (IOException|NullPointerException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private static void closeQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Rotates the whole bitmap. A 90 or 270 turn swaps the output width and height.
     */
    private static Bitmap rotateBitmap(Bitmap bitmapImg, int rotation) {
        Matrix matrix = new Matrix();
        if (rotation != 0f) {matrix.preRotate(rotation);}
        return Bitmap.createBitmap(bitmapImg, 0, 0, bitmapImg.getWidth(),
                bitmapImg.getHeight(), matrix, true);
    }

    private static String getImagePathFromUri(Context context, Uri uri) throws NullPointerException{
        ContentResolver contentResolver = context.getContentResolver();
        String path = null;
        String id = null;
        // The first query reads whatever column the provider returns first and keeps the text
        // after the last colon as the ID, so image:42 gives 42.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String wholeID = cursor.getString(0);
                id = wholeID.substring(wholeID.lastIndexOf(":") + 1);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (id != null) {
            // The ID is then looked up among external MediaStore images to read the DATA column.
            // Null is returned if either lookup finds nothing.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{id}, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(dataColumn);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return path;
    }

    public static JSONArray loadCameraPeripheralsJsonFromAsset(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("containers/configuration-peripheriques.json");

            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            return new JSONArray(json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Callers get null when the asset is missing or is not a JSON array.
            return null;
        }
    }

    /**
     * Converts an EXIF orientation constant to clockwise degrees; any other value, including
     * normal and the mirrored ones, gives 0.
     */
    private static int getExifRotationDegrees(int exifRotation) {
        if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
        else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
        else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        else return 0;
    }
}
