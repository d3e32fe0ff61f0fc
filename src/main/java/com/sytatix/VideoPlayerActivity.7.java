package com.sytatix;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.GridLayout;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.LoginRequestTimer;
import com.valdatix.camera.requests.SessionRequestsServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

	public static Activity mActivity; 
	public static SessionManager mSession;
	
	GridLayout  fourLiveLayout;
 
	private static  Handler handler = new Handler();
	private static  Runnable pendingRunnable = null;
		
	public static String TAG = "VideoPlayerActivity";
	 
	public static ArrayList<CameraPar>  myCamerasList = new ArrayList<CameraPar>();
	
	 Boolean flag =false;

	public static String baseUrl ="";
	
	float  offset;
	
	public void  keepSessionAlive(){
		// re-open session every 10 seconds
		handler = new Handler();
		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				SessionManager session = new SessionManager(VideoPlayerActivity.this);
				String prom = session.getProm();
				String url =VideoPlayerActivity.baseUrl+"ArcFct/OpenSession?IdArcUser="+prom+"&nbMinuteExpire=20";
				Log.e("KeepSessionLive","url=="+url);
				new LoginRequestTimer(mActivity,session.getUserDetails().get(Constant.KEY_PROM)){
	    			
	    			/** update sessionId */
	    			
	    			@Override
	    			 protected void onPostExecute(Object  addLogRespObj) {
	    				HashMap<String, String> hashMap = (HashMap<String, String>) addLogRespObj;
	    				onSessionReceived(hashMap);
	    			 }
	    			
	    			protected void  onSessionReceived(HashMap<String, String>  hashMap){
						if(mSession!=null){
							// The renewed id is stored only when mSession is set; otherwise it is
							// dropped.
							mSession.putSessionId(hashMap.get("idSession"));
							Log.e("OpenSessionTimer","new session ID received");
							} 
						}   	
	    			}.execute(url);
	
				// Reposting only after the request is queued repeats the cycle every 10000 ms
				// until the runnable is removed from the handler; the server session is asked to
				// last 20 minutes, far longer than that interval.
				handler.postDelayed(this,10000);
			}
		};
		// Delay 0 opens a session at once instead of after the first interval.
		handler.postDelayed(pendingRunnable,0);  
	}
	

	/** keep play session live */
	 public static void keepPlaySessionTask(final String sessionPlayId){
			// This replaces the shared pendingRunnable field, so only the latest scheduled task is
			// held there; an earlier one keeps reposting itself.
			pendingRunnable = new Runnable() {

				@Override
				public void run() {
					SessionRequestsServer async = new SessionRequestsServer(mActivity, "keep", baseUrl);
					SessionManager session = new SessionManager(mActivity);
					// The session id is read on every run, so renewals from keepSessionAlive are
					// picked up.
					String sessionId = session.getSessionId();
					String	keepSessionUrl = baseUrl + "play/KeepSession?sessionId="+sessionId+"&sessionPlayId="+sessionPlayId;
					Log.e(TAG, "KeepSessionUrl="+keepSessionUrl);
					async.execute(keepSessionUrl);
					handler.postDelayed(this, 9000);
				}
			};
			// The first keep-alive goes out after 9000 ms, not immediately.
			handler.postDelayed(pendingRunnable,9000);
	 }
	
	 /** close play  session */
	 public static void closePlaySessionTask(String  sessionPlayId){
			SessionRequestsServer closeSessionAsyncTask = new SessionRequestsServer(mActivity, "close", baseUrl);
			SessionManager session = new SessionManager(mActivity);
			String sessionId = session.getSessionId();
			Log.e( TAG," sessionPlayId from closeSessionAsyncTask " +sessionPlayId);
			String url = baseUrl + "play/ClosePlaySession?sessionId="+sessionId+"&sessionPlayId="+sessionPlayId;
			Log.e(TAG,"ClosePlaySession url"+url);
			closeSessionAsyncTask.execute(url);	
	 }
	 
	 /** find index of Camera */
	 public static int findIndexCamera(CameraPar camera){
		 // Matches ignoring case and returns myCamerasList.size() when nothing matches, including
		 // 0 for an empty list.
		 int index = 0; 
		 while(index< myCamerasList.size()){
			 if(myCamerasList.get(index).getCameraId().equalsIgnoreCase(camera.getCameraId()))
				 break;
			 else 
				   index++;
		 }
		 return index;
	 }
	 
	 /** find Camera by its id */
	 CameraPar findCameraById(String cameraId){
		 // Matches case-sensitively, unlike findIndexCamera, and returns null when nothing
		 // matches.
		 Iterator<CameraPar>  iter =   myCamerasList.iterator();
		 while(iter.hasNext()){
			 CameraPar cam = iter.next();
			 if(cam.getCameraId().equals(cameraId))
				 return cam;
		 }
		return null;	 
	 } 
	 
 
}
