package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Dialog offering camera capture or a gallery pick. The result goes to the fragment given to
 * setFragment, which then calls imageFromIntent on this same instance.
 */
public class PhotoDialogFragment extends DialogFragment {
    public static final int CAPTURE_IMAGE_CALLBACK = 1;  // Static int used to identify the capture callback
    public static final int SELECT_PICTURE_CALLBACK = 2;  // Static int used to identify the select picture callback
    private OnClickListener takePhotoListener;
    private OnClickListener galleryListener;
    /**
     * Must be set before any button is tapped, since both listeners start their activity through
     * it.
     */
    private Fragment targetFragment;
    private String currentPhotoPath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picture_dialog_fragment, container, false);

        // Listener for take_photo_btn button
        takePhotoListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera intent for capture image
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Must run before the camera starts. It records currentPhotoPath, which
                // imageFromIntent falls back to when the camera returns no data.
                Uri photoUri = setImageUri(cameraIntent);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                // Start the camera intent and identify it with CAPTURE_IMAGE_CALLBACK
                targetFragment.startActivityForResult(cameraIntent, CAPTURE_IMAGE_CALLBACK);
                // Dismissed right after launch, so the result arrives at targetFragment, not at
                // this dialog.
                dismiss();
            }
        };

        // Listener for from_gallery_btn button
        galleryListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                targetFragment.startActivityForResult(intent, SELECT_PICTURE_CALLBACK);
                dismiss();
            }
        };

        Button takePhotoButton = (Button) view.findViewById(R.id.take_photo_btn);
        takePhotoButton.setOnClickListener(takePhotoListener);

        Button selectPhotoButton = (Button) view.findViewById(R.id.from_gallery_btn);
        selectPhotoButton.setOnClickListener(galleryListener);

        Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.getDialog().setTitle("Photo");

        return view;
    }

    // The Fragment that starts the camera or gallery activity and receives its result
    public void setFragment(Fragment fragment) {
        this.targetFragment = fragment;
    }

    /**
     * Builds a file under DCIM named with the current millis, e.g. image1700000000000.jpg. The
     * authority must match the app's declared FileProvider. Every activity that can handle the
     * intent gets read and write rights on the URI, since the camera app writes through it.
     */
    public Uri setImageUri(Intent cIntent) {
        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");

        // Set the photos path
        Uri imgUri = FileProvider.getUriForFile(getActivity(), "com.taltatix.eclients.provider", file);

        // Give read and write permissions to the camera
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(cIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, imgUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Store this image path
        currentPhotoPath = file.getAbsolutePath();

        return imgUri;
    }

    /**
     * Returns null when no file path can be resolved. Otherwise it decodes a downsampled copy and
     * rotates it to match the EXIF orientation.
     */
    public Bitmap imageFromIntent(Intent data, int width, int height) throws IOException {
        String picturePath = null;
        boolean conversionFailed = false;

        // Get the path from the intent; if the data is null, the camera returned an image
        if (data == null || data.getData() == null) {
            picturePath = currentPhotoPath;
        } else {
            // Check if a file path came with this intent, if not get the path from the returned uri
            if (data.getScheme().equals("file")) {
                picturePath = data.getData().getPath();
            } else if (data.getScheme().equals("content")) {
                picturePath = getPathFromUri(getActivity(), data.getData());
            }
            else {
                conversionFailed = true;
            }
        }

        if ((picturePath == null) || conversionFailed) {
            return null;
        } else {
            int imageRotation = readExifRotation(picturePath);

            // Resize the bitmap to only handle images up to the given parameters
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            int maxWidth = options.outWidth;
            int maxHeight = options.outHeight;
            // The smaller ratio keeps both sides at least the requested size. For 4000x3000 at
            // 1000x1000 this is min(4, 3) = 3, which the decoder rounds down to 2, and values
            // below 1 decode at full size.
            int sampleSize = Math.min (maxWidth/width, maxHeight/height);

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

            // Rotate image if it has a rotation specified
            if (bitmap != null && imageRotation != 0) {
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();

                Matrix matrix = new Matrix();
                matrix.preRotate(imageRotation);
                // Rotating after downsampling keeps the matrix on the smaller bitmap. At 90 or 270
                // degrees width and height swap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, false);
                // The copy is a mutable ARGB_8888 bitmap.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            return bitmap;
        }
    }

    /**
     * Maps EXIF orientation to clockwise degrees. A missing tag, mirrored orientations and any
     * other value give 0.
     */
    private int readExifRotation(String picturePath) throws IOException {
        // Read the files exif data
        ExifInterface exifInterface = new ExifInterface(picturePath);

        // Read the image orientation
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotate;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

            default:
                rotate = 0;
                break;
        }
        return rotate;
    }

    /**
     * Reads the MediaStore DATA column of the first row. It returns null if the cursor, a row or
     * that column is absent, and
     * the finally block closes the cursor on every path.
     */
    private String getPathFromUri(Context context, Uri contentUri) {
        //Find the real path from the Uri
        Cursor cursor = null;

        try {
            String[] imgPathCol = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, imgPathCol, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int imgPathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (imgPathIndex < 0) {
                return null;
            }
            return cursor.getString(imgPathIndex);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
