/*
 * Image view that fills itself with a static map picture centered on a coordinate, with a marker
 * at that point. Loading needs both a size and coordinates. setCoordinates loads once the view has
 * been measured, and onSizeChanged loads once coordinates have been given, so either call order
 * works. Each load runs a blocking HTTP fetch on a new thread and posts the decoded bitmap back to
 * the UI thread through the hosting activity.
 */
package com.taltatix.eclients.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.application.Application;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StaticMapView extends AppCompatImageView {

    private double longitude;
    private double latitude;
    private int height;
    private int width;
    private boolean highlighted;

    public StaticMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // CENTER_CROP fills the whole view even when the returned picture's proportions differ
        // from it.
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public StaticMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public StaticMapView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setCoordinates(double latitude, double longitude, boolean red) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.highlighted = red;

        // Before the first layout, width and height are zero, so the load is left to
        // onSizeChanged.
        if (width != 0 && height != 0) {
            loadStaticMap(latitude, longitude, red);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // A latitude or longitude of exactly 0 counts as not set here, so such a point is only
        // loaded through setCoordinates.
        if (latitude != 0 && longitude != 0) {
            loadStaticMap(latitude, longitude, highlighted);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks down the ContextWrapper chain, since a view's context may wrap the activity;
        // returns null if no activity is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    private void loadStaticMap(final double latitude, final double longitude, final boolean red) {
        // Copies the size now, so the thread asks for the size that was current when the load was
        // started.
        final int viewWidth = width;
        final int viewHeight = height;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                String coordinates = "" + latitude + "," + longitude;
                String color = red ? "blue" : "green";
                // The application keeps the key parameter base64-encoded, and it is decoded here.
                String key = new String(Base64.decode(Application.getInstance().getNativeKey3(), Base64.DEFAULT));
                // Requests a picture of the view's pixel size at zoom 16, with a marker at the
                // center; %7C is the URL-encoded '|' between marker style and position. For
                // example, 300x200 at 48.5, 2.3 gives center=48.5,2.3&zoom=16&size=300x200&...
                String query = "center=" + coordinates + "&zoom=16&size=" + viewWidth + "x" + viewHeight + "&sensor=false&markers=color:"+color+"%7C" + coordinates + "&key=" + key;
                String urlString = getResources().getString(R.string.google_static_map_url) + query;
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(urlString);
                InputStream inputStream = null;

                try {
                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    if (inputStream != null) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Views may only be changed on the UI thread. If the context holds no
                        // activity, the NullPointerException is caught below and nothing is shown.
                        getActivity().runOnUiThread(new Runnable() { public void run() {
                            if (bitmap != null) {
                                setImageBitmap(bitmap);
                            }
                        }});
                    }

                } catch (IllegalStateException | NullPointerException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Shutting down the client's connection manager releases its connections after
                    // success and failure alike.
                    client.getConnectionManager().shutdown();
                }
            }
        });
        thread.start();
    }
}
