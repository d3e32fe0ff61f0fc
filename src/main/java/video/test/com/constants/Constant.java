package video.test.com.constants;

/**
 * Return codes of the AC_DISPLAY player calls (StartStream, StopStream, PauseStream, ResumeStream,
 * ActivateAudioFromCamera, DeactivateAudioFromCamera, StartSendAudioToCamera,
 * StopSendAudioTocamera). 0 is success; every error is negative, and -1 (a stream already
 * started on that display) is the failure the player tests StartStream's result against.
 */
public class Constant {

	public static final int AC_PLAYER_ERROR_CODE_OK = 0;
	public static final int AC_PLAYER_ERROR_CODE_ALREADY_INITIALIZED = -1;
	public static final int AC_PLAYER_ERROR_CODE_ALREADY_STOPPED = -2;
	public static final int AC_PLAYER_ERROR_CODE_NOT_INITIALIZED = -3;
	public static final int AC_PLAYER_ERROR_OPEN_SOCKET = -4;
	public static final int AC_PLAYER_ERROR_CLOSE_SOCKET = -5;

}
