/*
 * Fetches an image from a URL on a background thread and shows it in the ImageView passed to the
 * constructor. doInBackground hands its arguments to loadBitmap, which reads only the first one.
 * onPostExecute then passes the bitmap to displayImage on the UI thread, which shows a bundled
 * drawable when no bitmap arrived.
 */
package com.valdatix.camera.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dorrodor.R;

import java.io.InputStream;
import java.net.URL;

public class LoadImage extends AsyncTask<String, String, Bitmap> {
	
	ImageView imageView=null;
	String tag = "LoadImage";
	@Override
	protected Bitmap doInBackground(String... args) {
		
		return loadBitmap(args);
	}
	
	public LoadImage(ImageView img){
		imageView = img;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
     protected void onPostExecute(Bitmap bitmap) {
		displayImage(bitmap);
     }
	
    /**
     * Returns null when the URL is malformed, the fetch throws or BitmapFactory cannot decode the
     * stream. Every exception is printed and swallowed, never rethrown.
     */
    protected Bitmap loadBitmap(String... args) {
         Bitmap bitmap = null;
        InputStream in = null;
        try {
        	 URL url = new URL(args[0]);
        	 in = (InputStream)url.getContent();
        	 bitmap = BitmapFactory.decodeStream(in); 
        	 
        } catch (Exception e) {
            	e.printStackTrace();
        } finally {
            if (in != null) try { in.close(); } catch (Exception ignored) { }
        }
        return bitmap;
    }
         
    protected void displayImage(Bitmap bm) {
    	
                 // A null bitmap from any failed load shows R.drawable.detector instead, so the
                 // view is never left unchanged.
                 if(bm != null) imageView.setImageBitmap(bm);
                 else{
                	 imageView.setImageResource(R.drawable.detector);
                 }
     }

}
