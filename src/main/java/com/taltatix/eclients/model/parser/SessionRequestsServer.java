/*
 * Runs one video-play session request off the main thread and reports the outcome to a listener.
 * doInBackground passes the given URL to performRequest. performRequest fetches it with getContent
 * and turns the body into a two-item result, which onPostExecute hands to handleResult. In "open"
 * mode a progress dialog is shown first, a Live request follows a valid reply, and the listener
 * receives the two returned ids. An IOException in getContent is kept in lastException and makes
 * handleResult report failure.
 */
package com.taltatix.eclients.model.parser;

import android.app.Activity;
import android.os.AsyncTask;

import com.instabug.library.logging.InstabugNetworkLog;
import com.taltatix.eclients.R;
import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.Utilities;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SessionRequestsServer extends AsyncTask<String, String, String[]>{
	/**
	 * Positional %1$s and %2$s let String.format fill the session id first and the camera or play
	 * id second.
	 */
	private static final String OPEN_PLAY_SESSION_KEY = "sessionId=%1$s&cameraId=%2$s";
	private static final String LIVE_SESSION_KEY = "sessionId=%1$s&sessionPlayId=%2$s";
	private static final String KEEP_SESSION_KEY = "sessionId=%1$s&sessionPlayId=%2$s";
	private static final String PAUSE_SESSION_KEY = "sessionId=%1$s&sessionPlayId=%2$s";
    private static final String CLOSE_SESSION_KEY = "sessionId=%1$s&sessionPlayId=%2$s";

	
	public static final String OPEN_PLAY_SESSION = "https://api.video-service.example/VideoPlay/play/openPlaySession?"+OPEN_PLAY_SESSION_KEY;
	public static final String LIVE_SESSION = "https://api.video-service.example/VideoPlay/play/Live?"+LIVE_SESSION_KEY;
	public static final String KEEP_SESSION = "https://api.video-service.example/VideoPlay/play/KeepSession?"+KEEP_SESSION_KEY;
	public static final String PAUSE_SESSION = "https://api.video-service.example/VideoPlay/play/stop?"+PAUSE_SESSION_KEY;
	public static final String CLOSE_SESSION = "https://api.video-service.example/VideoPlay/play/ClosePlaySession?"+CLOSE_SESSION_KEY;
	
	public static final int KEEP_SESSION_PERIOD = 9000;
	
	/**
	 * Only the exact value "open" enables the dialog, the two-field reply check and the Live call.
	 */
	private String sessionMode = "open";
	/**
	 * Stays null when no activity is given, which skips the online check and the dialog and also
	 * suppresses the listener call.
	 */
	private WeakReference<Activity> activityRef;
	private LiveSessionRequestListener requestListener;
	/**
	 * Never cleared, so any failure during the request marks the task as failed; an AsyncTask
	 * instance runs only once.
	 */
	private Exception lastException = null;

	public interface LiveSessionRequestListener
	{
		public void requestDidFinish(String sessionId, String sessionPlayId);
		public void requestFailed();
	}

	@Override
	protected String[] doInBackground(String... params) {
		return performRequest(params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		handleResult(result);
	}

	public SessionRequestsServer(Activity activity, String sessionMode)
	{
		this.sessionMode = sessionMode;
		if(activity != null)
			activityRef = new WeakReference<Activity>(activity);
	}

	public void setListener(LiveSessionRequestListener listener)
	{
		requestListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (sessionMode.equals("open"))
		{
			// Requires the activity to be a BaseActivity; handleResult dismisses this dialog.
			if (activityRef != null && activityRef.get() != null && !(DialogUtil.isActivityFinished(activityRef.get())))
			{
				((BaseActivity) activityRef.get()).showDialog();
			}
		}
	}


	protected String[] performRequest(String... params) {
		if (activityRef != null && activityRef.get() != null && !Utilities.isOnline(activityRef.get()))
		{
			lastException = new SocketException();
			return null;
		}

		String textResponse = getContent(params[0]);
		String[] responseItems = {"ko", "ko"};

		if(textResponse == null)
		{
			return responseItems;
		}

		else if(textResponse.equalsIgnoreCase("KO") || (sessionMode.equals("open") && textResponse.split(",").length != 2) || textResponse.contains("error"))
		{
			// Reached when the body is "KO" in any case or contains "error". In open mode it is
			// also reached when the body does not split into exactly two comma fields, as with
			// "abc" or "a,b,c".
			return responseItems;
		}
		else if (sessionMode.equals("open"))
		{
			// A body "abc,def" gives {"abc","def"}; "abc" becomes the play id of the Live request
			// and both items go to the listener.
			responseItems = textResponse.split(",");
			String textResponseLive = getContent(String.format(LIVE_SESSION, AccountParameters.getInstance().getVideoLiveSessionId(), responseItems[0]));
			// A Live reply other than "ok" restores failure. A null reply keeps the ids, but it
			// only follows an IOException that set lastException.
			if(textResponseLive != null && !textResponseLive.equalsIgnoreCase("ok"))
			{
				responseItems = new String[]{"ko", "ko"};
			}
		}
		else
		{
			// Other modes report success without session data
			return null;
		}


		return responseItems;
	}

	protected void handleResult(String[] result)
	{
		// If an activity was given but has been collected, the call ends with no dismissal and no
		// callback.
		if(activityRef != null && activityRef.get() == null)
			return;


		if (activityRef != null && activityRef.get() != null && !(DialogUtil.isActivityFinished(activityRef.get())))
		{
			((BaseActivity) activityRef.get()).dismissDialog(false);
		}

		if (requestListener != null && activityRef != null && !(DialogUtil.isActivityFinished(activityRef.get())))
		{
			// A null result fails only through lastException; otherwise, as for non-open modes, it
			// yields requestDidFinish(null, null).
			if (lastException != null || (result != null && result[0].equalsIgnoreCase("ko")))
			{
				requestListener.requestFailed();
			}
			else
			{

				if (sessionMode.equals("open") && result != null)
				{
					requestListener.requestDidFinish(result[0], result[1]);
				}
				else
				{
					requestListener.requestDidFinish(null, null);
				}
			}
		}

		super.onPostExecute(result);
	}

	/**
	 * Returns the body of a GET to urlString for any status code, or null after an IOException. A
	 * new client and connection manager are built on every call, and the manager is shut down in
	 * finally.
	 */
	public String getContent(String urlString) {
	    HttpResponse response = null;
	    String contents = null;
	    SingleClientConnManager mgr = null;
	    try {
	    BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = Application.getInstance().getResources().getInteger(R.integer.connection_timeout);
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = Application.getInstance().getResources().getInteger(R.integer.socket_timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
		// The first client only supplies timeouts; the second sends the request through a
		// single-connection manager that maps http to 80 and https to 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		mgr = new SingleClientConnManager(httpClient
				.getParams(), schemeRegistry);

		DefaultHttpClient httpsClient = new DefaultHttpClient(mgr, httpClient
				.getParams());

		HttpGet request = new HttpGet(urlString);
		response = httpsClient.execute(request);
		contents = EntityUtils.toString(response.getEntity());
	    // Sends the URL, method, body and status code to Instabug's network log.
	    new InstabugNetworkLog().log(urlString, request.getMethod(), null, contents, response.getStatusLine().getStatusCode());

	    } catch (IOException e) {
	    e.printStackTrace();
	    	lastException = e;
	    } finally {
	    	if (mgr != null)
	    		mgr.shutdown();
	    }
	    return contents;
	}
}
