package com.sytatix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorrodor.R;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.SelectedCameraPar;
import com.valdatix.camera.requests.StopManualRecordRequestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import video.test.com.ac_player.AC_DISPLAY;

public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {



	public static Activity mActivity;
	/**
	 * Up to four display slots; index j of acDisplay, isAudioPaused and Timers refers to the same
	 * slot.
	 */
	public static AC_DISPLAY [] acDisplay = new AC_DISPLAY[4];
	public static boolean [] isAudioPaused = new boolean [4];
	public static Timer [] Timers = new Timer[4];


	float offset;
	Boolean flag = false;

	private ArrayList<String> cameraNames = new ArrayList<String>();

	private static ArrayList<HashMap<String, String>> cameraInfoList = null;
	public static ArrayList<SelectedCameraPar> selectedCameraArray;



	GridLayout fourLiveLayout;

	private static boolean isFullscreen;



	public static int clickedIndexLive = 0;
	public static String TAG = "VideoPlayerActivity";

	public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();

	public static boolean is_record_on=false;
	public static Boolean is_from_permission=false;
	public static boolean isRecording = false;
	public static String baseUrl="";



	/**
	 * Returns true when no entry in cameraInfoList has the item's camera id, compared ignoring
	 * case. cameraInfoList must be assigned before this is called.
	 */
	public static boolean isNewItem(CameraPar item){
		boolean exist=true;

		Log.e(TAG, " delete item cameras.size()==" + cameraInfoList.size());
		for (HashMap<String, String> map : cameraInfoList) {
			Log.e(TAG, " delete item map.get(\"cameraName\")==" + map.get("cameraName"));
			if( item.getCameraId().equalsIgnoreCase(map.get("cameraId"))){
				exist=false;
				Log.e(TAG, " delete item false==" + exist);

				break;
			}
			Log.e(TAG, " delete item true==" + exist);

		}
		return exist;
	}



	private static Handler handler = new Handler();

	public static int indexSelectedCameraInList;
	public static SessionManager mSession;
	public static ImageButton recordVideo;



	/**
	 * Sends one stop request per selected camera that has a play session. Each response resets the
	 * record button and is_record_on, so they clear as soon as the first response arrives.
	 */
	public static	void stopVideoRecording(){
		for (int i = 0; i < selectedCameraArray.size(); i++) {

			if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {

				String stop_record_url = baseUrl + "AcobaSgbdP/CameraRegister/StopManualRecord?sessionId=" +
						mSession.getSessionId() + "&serialNumber="+selectedCameraArray.get(i).getSerialNumber();
				Log.e("recordVideo", stop_record_url);
				new StopManualRecordRequestServer(){
					@Override
					protected void onPostExecute(Object result) {
						handleResult((HashMap<String, String>) result);
					}

					protected void handleResult(HashMap<String, String> result) {
						super.onPostExecute(result);
						Log.e("recordVideo", result.toString());
						recordVideo.setImageResource(R.drawable.record);
						is_record_on =false;
					}

				}.execute(stop_record_url);


			}
		}

	}
	public static ImageButton micro;


	@Override
	public void onBackPressed() {

		// While a manual recording is on, leaving needs confirmation. The dialog cannot be
		// cancelled by touch or back, only by its buttons.
		if(is_record_on ==true) {
			final Dialog dialog = new Dialog(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);

			LayoutInflater inflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.exit_record_popup, null);
			dialog.setContentView(layout);
			Button confirm = (Button) layout.findViewById(R.id.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					if (acDisplay.length > 0) {
						for (int j = 0; j < acDisplay.length; j++) {
							if (acDisplay[j] != null)
							{

								boolean r_stop0 = acDisplay[j].ResetDisplay();
								Log.e(TAG, " from backBtn r_stop0="+r_stop0);
							}
						}
					}

					// Drops pending posts on the shared handler so none run after the displays are
					// reset.
					if (handler != null)
						handler.removeCallbacksAndMessages(null);

					for (int i = 0; i < selectedCameraArray.size(); i++) {

						if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {
							closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());
							Log.e(TAG, "selectedCameraArray.get(i).getCameraSessionPlayId()=" + selectedCameraArray.get(i).getCameraSessionPlayId());


						}

					}

					if(isRecording){
						micro.setImageResource(R.drawable.micro2);
						stopRecording();
					}
					// Stops the recording only for the camera at indexSelectedCameraInList. The
					// URL is built here, before myCamerasList is cleared below.
					String stop_record_url = baseUrl + "AcobaSgbdP/CameraRegister/StopManualRecord?sessionId=" +
							mSession.getSessionId() + "&serialNumber="+myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber();
					Log.e("recordVideo", stop_record_url);
					new StopManualRecordRequestServer(){
						@Override
						protected void onPostExecute(Object result) {
							handleResult((HashMap<String, String>) result);
						}

						protected void handleResult(HashMap<String, String> result) {
							super.onPostExecute(result);
							Log.e("recordVideo", result.toString());
							// Either outcome resets the button and the flag; only the toast
							// differs.
							if(result.get("success").equals("1")){
								Toast.makeText(VideoPlayerActivity.this,"Enregistrement vidéo est terminé",  Toast.LENGTH_SHORT).show();
								recordVideo.setImageResource(R.drawable.record);
								is_record_on =false;
							}else{
								Toast.makeText(VideoPlayerActivity.this,"un erreur est survenue lors de sauvegarde de votre vidéo.",  Toast.LENGTH_SHORT).show();
								recordVideo.setImageResource(R.drawable.record);
								is_record_on =false;
							}


						}

					}.execute(stop_record_url);

					selectedCameraArray.clear();
					if (cameraNames != null)
						cameraNames.clear();

					myCamerasList.clear();
					Log.e(TAG, " from backBtn =clear");
					// Finishes through the static mActivity reference rather than the dialog's
					// owner.
					mActivity.finish();

				}
			});

			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();
		} else {

			if (acDisplay.length > 0) {
				for (int j = 0; j < acDisplay.length; j++) {
					if (acDisplay[j] != null)
					{

					boolean r_stop0 =acDisplay[j].ResetDisplay();
						Log.e(TAG, "from onBackPressed r_stop0="+r_stop0);
					}
				}
			}
			isFullscreen = false;


			if (handler != null)
				handler.removeCallbacksAndMessages(null);

			for (int i = 0; i < selectedCameraArray.size(); i++) {

				if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {
					closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());
					Log.e(TAG,"selectedCameraArray.get(i).getCameraSessionPlayId()="+selectedCameraArray.get(i).getCameraSessionPlayId());


				}

			}

			if(isRecording) {
				micro.setImageResource(R.drawable.micro2);
				stopRecording();
			}


			// Only the timer of the currently clicked live slot is cancelled. It is nulled so a
			// later pass does not cancel it again.
			if(Timers[clickedIndexLive] != null){
				Log.e(TAG,"STOP_Timer=");
				Timers[clickedIndexLive].cancel();
				Timers[clickedIndexLive] = null;
			}
			selectedCameraArray.clear();
			finish();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Log.e(TAG,"result :: onDestroy called ");
			selectedCameraArray.clear();
			Runtime.getRuntime().gc();
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Stopping tears everything down and finishes the activity, so leaving the foreground ends
	 * playback instead of keeping it for a return.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (acDisplay.length > 0) {
			for (int j = 0; j < acDisplay.length; j++) {
				if (acDisplay[j] != null)
					acDisplay[j].ResetDisplay();
			}
		}
		isFullscreen = false;

		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		for (int i = 0; i < selectedCameraArray.size(); i++) {

			if (selectedCameraArray.get(i).getCameraSessionPlayId() != null)
				closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());


		}
		if(isRecording) {
			micro.setImageResource(R.drawable.micro2);
			stopRecording();
		}
		selectedCameraArray.clear();
		finish();
	}

	boolean hasBeenPaused = false;
	int currentPage = 1;
	@Override
	protected void onPause() {
		super.onPause();
		// A pause caused by a permission request keeps streams and audio running.
		if(!is_from_permission) {

			if (acDisplay.length > 0) {
				for (int j = 0; j < acDisplay.length; j++) {
					if (acDisplay[j] != null) {
						int r_stop0 = acDisplay[j].PauseStream();
						Log.e(TAG, " from onPause r_stop0=" + r_stop0);
						Log.e(TAG, " from onPause is_from_permission!!=" + is_from_permission);
						is_from_permission = false;

						// Audio is switched off only on slots where the user has not already
						// paused it.
						if (!isAudioPaused[j]) {
							Log.e(TAG, " onResume  Activateaudio");
							acDisplay[j].DeactivateAudioFromCamera();
						}
						Log.e(TAG, " onPause isAudioPaused[j]" + isAudioPaused[j]);
					}
				}
			}
			if(isRecording) {
				micro.setImageResource(R.drawable.micro2);
				stopRecording();
			}
			// From here on onResume will not resume the streams.
			hasBeenPaused = true;


		}

	}

	@Override
	protected void onResume() {

		Log.e(TAG, " from onResume r_stop0=onResume");

		// Streams and audio are resumed only while hasBeenPaused is still false. Audio comes back
		// only where the user had not paused it.
		if (!hasBeenPaused) {
			Log.e(TAG, "onResume hasBeenPaused="+hasBeenPaused);

			if (acDisplay.length > 0) {
				for (int j = 0; j < acDisplay.length; j++) {
					if (acDisplay[j] != null) {
						int r_stop0 = acDisplay[j].ResumeStream();
						Log.e(TAG, " onResume isAudioPaused[j]" + isAudioPaused[j]);
						if(!isAudioPaused[j]){
							Log.e(TAG, " onResume  Activateaudio");
							acDisplay[j].ActivateAudioFromCamera();
						}
						Log.e(TAG, " from onResume r_stop0=" + r_stop0);
					}
				}
			}

		}
		// The base class is called after the streams are resumed.
		super.onResume();

	}

}
