/*
 * Keeps one site picture per contract code in a memory cache backed by app-private files named
 * after the code plus ".img". It fetches pictures from the server one at a time through a
 * first-in, first-out queue and uploads replacements. downloadImageForContract fills the cache
 * from file and queues a server fetch. downloadNextImage sends at most one fetch, tracked in
 * request, and the request callbacks clear it and start the next. Successful fetches and uploads
 * update the file and the cache and notify every registered OnImageDownloadedListener.
 * setApplicationContext and setCurrentActivity must be called first, because file access needs the
 * context and requests cast the activity to ApiInterface.
 */
package com.taltatix.eclients.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.ImageResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.SitePictureResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ContractImageManager implements Request.RequestListener {

    /**
     * Single shared instance, created eagerly; the constructor is private, so getInstance is the
     * only way to reach it.
     */
    private static ContractImageManager instance = new ContractImageManager();

    public interface OnImageDownloadedListener {
        void imageDownloaded(Bitmap bitmap, String contractCode);
    }

    private BitmapFactory.Options decodeOptions;
    private Context context;
    private Activity activity;
    private HashMap<String,Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Contract codes waiting for a server fetch, taken from index 0. A code asked for twice before
     * it is cached is queued twice.
     */
    private ArrayList<String> downloadQueue = new ArrayList<String>();
    /**
     * The fetch in flight: while it is non-null, downloadNextImage sends nothing, and the request
     * callbacks set it back to null.
     */
    private Request request;
    private ArrayList<OnImageDownloadedListener> imageListeners = new ArrayList<OnImageDownloadedListener>();

    /**
     * The last picture handed to setImageForContract and its code, kept until the server confirms
     * the upload; a second upload before the reply replaces them.
     */
    private Bitmap pendingBitmap;
    private String pendingContractCode;

    public static ContractImageManager getInstance() {
        return instance;
    }

    private ContractImageManager() {
        // A 16 KB scratch buffer that every file decode reuses through decodeOptions, instead of
        // allocating its own.
        byte[] buffer = new byte[16 * 1024];
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTempStorage = buffer;
    }

    public void downloadImageForContract(String contractCode) {
        // Only a miss in the memory cache triggers work. Any file copy is cached at once so
        // imageForContract can show it, but the code is still queued so the server copy replaces
        // it when it arrives.
        Bitmap bitmap = this.bitmapCache.get(contractCode);
        if (bitmap == null) {
            Bitmap fileBitmap = loadImageFromFile(contractCode);
            if (fileBitmap != null) {
                this.bitmapCache.put(contractCode, fileBitmap);
            }

            this.downloadQueue.add(contractCode);
            downloadNextImage();
        }
    }

    /**
     * Returns only what is already in memory, or null; it never starts a fetch.
     */
    public Bitmap imageForContract(String contractCode) {
        return this.bitmapCache.get(contractCode);
    }

    public void setImageForContract(Bitmap bitmap, String contractCode) {
        if (bitmap == null) {
            return;
        }

        pendingBitmap = bitmap;
        pendingContractCode = contractCode;

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Re-encodes the picture as JPEG at quality 100; the same bytes are written to the file
        // and sent to the server, so the local copy matches the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bo);
        byte imageBytes[] = bo.toByteArray();
        try {
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file is written before the server answers, so it holds the new picture even if the
        // upload is refused.
        saveImageToFile(imageBytes, contractCode);

        ApiInterface api = (ApiInterface) this.activity;

        // The upload's request is not stored in request, so it runs alongside a queued fetch.
        api.getContractApi().setSitePicture(imageBytes, contractCode, AccountParameters.getInstance(), this.activity, this);

    }

    public void reset() {
        // Clears only the memory cache; files and the queue remain, so the next download call
        // reloads from file.
        bitmapCache.clear();
    }

    public void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    @Override
    public void requestDidFail(Exception e, String requestClass, String requestType) {

        // A failed upload only shows an error. A failed fetch drops that code and moves on to the
        // next queued one.
        if (requestType.equals("SetSitePicture")) {
            DialogUtil.showDefaultSystemErrorMessage(this.activity, e);
        } else {
            this.request = null;

            downloadNextImage();
        }
    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestClass, String requestType) {

        if (response.isSuccess()) {
            if (requestType.equals("SetSitePicture")) {
                // The memory cache takes the uploaded picture only here, after the server accepted
                // it, and the screens showing that site are told as for a download.
                bitmapCache.put(pendingContractCode,pendingBitmap);
                for (OnImageDownloadedListener listener : this.imageListeners) {
                    listener.imageDownloaded(pendingBitmap, pendingContractCode);
                }

                FirebaseLogEvent.logEvent(activity,FirebaseLogEvent.SET_SITE_PICTURE);
                // Returning here leaves request and the queue untouched, since the upload never
                // occupied the fetch slot.
                return;
            } else {
                SitePictureResponse sitePicturesResponse = new SitePictureResponse(response.getResultAsObject()) ;
                String base64Picture = sitePicturesResponse.getSitePicture();

                if (base64Picture != null) {
                    // The server sends the picture as base64 text. If it is missing or does not
                    // decode to a bitmap, nothing is saved and the queue simply advances.
                    byte[] decodedPicture = Base64.decode(base64Picture, Base64.DEFAULT);
                    InputStream inputStream = new ByteArrayInputStream(decodedPicture);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    if (bitmap != null) {
                        // The code is read from the response object rather than the queue, so each
                        // reply is matched to its own contract.
                        String contractCode = ((ImageResponse) response).contractCode();
                        // The raw decoded bytes are stored without re-encoding, so
                        // loadImageFromFile later reads exactly what the server sent.
                        saveImageToFile(decodedPicture, contractCode);
                        this.bitmapCache.put(contractCode, bitmap);
                        for (OnImageDownloadedListener listener : this.imageListeners) {
                            listener.imageDownloaded(bitmap, contractCode);
                        }
                    }
                }
            }
        }
        else{
            if (requestType.equals("SetSitePicture")) { // show msg
                DialogUtil.showMessage(this.activity,response.getMessage());
            }
        }

        // Reached after every fetch reply and after a refused upload; freeing the slot lets the
        // next queued code go out.
        this.request = null;
        downloadNextImage();
    }

    public void addOnImageDownloadedListener(OnImageDownloadedListener listener) {
        this.imageListeners.add(listener);
    }

    public void removeOnImageDownloadedListener(OnImageDownloadedListener listener) {
        this.imageListeners.remove(listener);
    }

    // Private methods

    private Bitmap loadImageFromFile(String contractCode) {
        Bitmap bitmap = null;
        try {
            // A missing file or an unset context ends in the catch, and the method returns null.
            FileInputStream fis = context.openFileInput(contractCode + ".img");
            bitmap = BitmapFactory.decodeStream(fis, null, decodeOptions);
            fis.close();

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void saveImageToFile(byte[] data, String contractCode) {
        // MODE_PRIVATE replaces any earlier file for the same code, and try-with-resources closes
        // the stream on every path.
        try (FileOutputStream fos = context.openFileOutput(contractCode + ".img", Context.MODE_PRIVATE)) {
            fos.write(data);

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the oldest queued code, or returns null when the queue is empty.
     */
    private String dequeueContractCode() {
        String contractCode = null;
        if (this.downloadQueue.size() > 0) {
            contractCode = this.downloadQueue.get(0);
            this.downloadQueue.remove(0);
        }
        return contractCode;
    }

    private void downloadNextImage() {
        if (this.request != null) {
            return;
        }

        String contractCode = dequeueContractCode();
        if (contractCode == null) {
            return;
        }

        ApiInterface api = (ApiInterface) this.activity;

        // The reply comes back to requestDidFinish or requestDidFail on this object, which clear
        // the request so that the next queued code is fetched.
        this.request = api.getContractApi().getSitePicture(contractCode, AccountParameters.getInstance(), null, this);
    }
}
