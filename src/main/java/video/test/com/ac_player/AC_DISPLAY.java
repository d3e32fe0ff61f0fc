package video.test.com.ac_player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tech.gusavila92.websocketclient.WebSocketClient;

import video.test.com.constants.Constant;
import video.test.com.entity.StatusLiveVariable;

public class AC_DISPLAY implements TextureView.SurfaceTextureListener {
	private SurfaceTexture surfaceTexture;
	private TextureView.SurfaceTextureListener surfaceListener;
	private TextureView textureView;
	public String m_StreamURL;
	public String m_ServerIP;
	public String m_ServerPort;
	public SurfaceView m_Surface;
	public SurfaceHolder surfaceHolder;
	public static Boolean clickcam;
	public static Boolean touche;
	private Boolean decodingPaused = false;
	private Boolean streamActive = false;
	/**
	 * Written by extractNalBytes on the socket thread and read by PlayerThread.
	 * configurationIsChanged asks the decoder loop to rebuild the codec, and waitForNewNalUnit
	 * holds back frames until a fresh SPS/PPS pair arrives.
	 */
	public volatile Boolean configurationIsChanged = false;
	public volatile Boolean waitForNewNalUnit = false;
	public volatile Boolean configurationIsHD = false;
	public Boolean configurationIsFHD = false;
	/**
	 * Stays null until the first packet is parsed, so the first packet can never count as a
	 * resolution change.
	 */
	public Boolean lastConfigurationIsHD = null;
	public Boolean lastConfigurationIsFHD = false;
	private PlayerThread playerThread = null;
	private SetUpConnection setupConnection = null;
	private AudioPlaybackThread audioPlaybackThread = null;
	/**
	 * Hex-decoded SPS and PPS units, each still prefixed by its 00000001 start code. Volatile
	 * because the socket thread writes them and the decoder thread waits on them and reads them.
	 */
	private volatile byte[] spsData = null;
	private volatile byte[] ppsData = null;
	public static int sizeBuffer;
	private String lastPpsHex;
	private String lastSpsHex;
	/**
	 * Recent queued frames, trimmed in enqueueFrame so the list never grows beyond frameQueue's
	 * capacity of 200.
	 */
	private ArrayList<Frame> frameHistory = null;
	private int frameCounter = 0;
	private volatile boolean stopRequested = false;
	private volatile boolean audioPlaybackActive = false;
	private int surfaceWidth;
	private int surfaceHeight;
	public volatile boolean isVideoAvailable = false;
	/**
	 * Set by StopStream; no read of it appears in this class.
	 */
	private final AtomicBoolean stopSignal = new AtomicBoolean(false);
	private Boolean hasPendingPlayback = false;
	private Boolean resumeAudioPending = false;
	private Boolean streamRunning = false;

	private int sampleRate = 8000;
	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	int audioMinBuffer = AudioRecord.getMinBufferSize(sampleRate,
			channelConfig, audioFormat);
	// Blocking queue to store audio data
	private BlockingQueue<byte[]> audioQueue = new ArrayBlockingQueue<byte[]>(
			200);

	// Store frames
	private BlockingQueue<Frame> frameQueue = new ArrayBlockingQueue<Frame>(200);

	private WebSocketClient setupSocket;
	private static URI serverUri;
	private static Runnable runnableTask;

	public volatile StatusLiveVariable statusLive;

	public static Boolean open_socket_connection = true;
	public static Boolean close_socket_connection = true;

	private static WebSocketClient audioSocket;
	private static boolean audioRecording = false;
	private static Thread audioRecordThread = null;
	private static Thread secondaryThread = null;
	/**
	 * AudioRecord is built with recordBufferBytes * bufferMultiplier = 12800 bytes, about 0.8 s at
	 * 8000 Hz 16-bit mono (16000 bytes per second).
	 */
	private static int recordBufferBytes = 6400;
	private static int bufferMultiplier = 2;
	/**
	 * Static, so numbering continues across successive intercom sessions rather than restarting at
	 * 0.
	 */
	private static int sequenceNumber = 0;

	// audio intercom

	private static String lastMessage = "";
	private static String pendingText = "";

	/**
	 * Stores the message in lastMessage, which the recorder loop then sends, and returns it
	 * unchanged.
	 */
	static String setMessage(String message) {
		lastMessage = message;
		return message;
	}

	/**
	 * Device minimum buffer for 8 kHz mono 16-bit capture; the recorder loop reads four times this
	 * per message.
	 */
	private static int minRecordBufferSize = AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	private static AudioRecord audioRecord = null;

	/**
	 * Only a StatusLiveVariable is allocated; threads, sockets and codecs are created later by
	 * StartStream, the surface callback and ActivateAudioFromCamera.
	 */
	public AC_DISPLAY() {
		this.streamActive = false;
		this.decodingPaused = false;

		this.stopRequested = false;

		this.stopSignal.set(false);
		this.streamRunning = false;
		this.isVideoAvailable = false;
		this.statusLive = new StatusLiveVariable();
	}

	public static int StartSendAudioToCamera(String host, String port,
			final String tag) {
		audioRecording = true;
		open_socket_connection = true;

		final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			public void checkClientTrusted(
					java.security.cert.X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(
					java.security.cert.X509Certificate[] certs, String authType) {
			}
		} };

		try {
			// A host or port that does not form a valid URI returns AC_PLAYER_ERROR_OPEN_SOCKET
			// before any socket exists.
			serverUri = new URI("wss://" + host + ":" + port + "/");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return Constant.AC_PLAYER_ERROR_OPEN_SOCKET;
		}

		if (open_socket_connection) {
			audioSocket = new WebSocketClient(serverUri) {
				@Override
				public void onOpen() {

					// Recording begins only after the handshake completes, so no audio is captured
					// before the socket can send it.
					audioRecordThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// For example, a 640-byte device minimum gives 2560-byte reads, which
							// is 0.16 s of audio at 16000 bytes per second.
							byte[] audioBuffer = new byte[minRecordBufferSize * 4];
							try {
								int recordBuffSize = recordBufferBytes;
								int bufferSize = bufferMultiplier
										* recordBuffSize;
								int sampleRateInHz = 8000;
								int channel = AudioFormat.CHANNEL_IN_MONO;
								audioRecord = new AudioRecord(
										MediaRecorder.AudioSource.MIC,
										sampleRateInHz, channel,
										AudioFormat.ENCODING_PCM_16BIT,
										bufferSize);
								audioRecord.startRecording();

								// Each pass sends one message, and the loop runs until
								// StopSendAudioTocamera clears audioRecording.
								while (audioRecording) {
									audioRecord.read(audioBuffer, 0,
											minRecordBufferSize * 4);
									final String encodedDemo = Base64
											.encodeToString(audioBuffer,
													Base64.NO_WRAP);
									// With tag "cam", successive messages look like
									// "cam|0|<Base64>" and then "cam|1|<Base64>". NO_WRAP keeps
									// the Base64 text free of line breaks inside the message.
									setMessage(tag + "|" + sequenceNumber++
											+ "|" + encodedDemo);
									audioSocket.send(lastMessage);
								}
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}, "AudioRecorder Thread");
					audioRecordThread.start();
				}

				@Override
				public void onTextReceived(String message) {
				}

				@Override
				public void onBinaryReceived(byte[] data) {
				}

				@Override
				public void onPingReceived(byte[] data) {
				}

				@Override
				public void onPongReceived(byte[] data) {
				}

				@Override
				public void onException(Exception e) {
					Log.e("WebSocketInterphonie", "onException", e);

				}

				@Override
				public void onCloseReceived() {

					Log.e("WebSocketInterphonie", "onCloseReceived");
				}
			};
			try {
				// Client certificate checks accept anything, and server chains go to
				// checkServerTrustedByDefault, so the platform's default trust store decides.
				SSLContext sslContext = SSLContext.getInstance("TLS");

				sslContext.init(null, new X509TrustManager[] { new X509TrustManager() {
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						java.security.cert.X509Certificate[] myTrustedAnchors = new java.security.cert.X509Certificate[0];
						return myTrustedAnchors;
					}

					public void checkClientTrusted(
							java.security.cert.X509Certificate[] certs,
							String authType) throws CertificateException {
					}

					public void checkServerTrusted(
							java.security.cert.X509Certificate[] certs,
							String authType) throws CertificateException {
						checkServerTrustedByDefault(certs, authType);
					}
				} }, new SecureRandom());

				// The socket factory must be set before connect so the handshake uses this TLS
				// context.
				audioSocket.setSSLSocketFactory(sslContext.getSocketFactory());

				audioSocket.connect();

			} catch (Exception e) {

				Log.i("WebSocketInterphonie", "Exception=" + e.toString());

				e.printStackTrace();
			}

			return Constant.AC_PLAYER_ERROR_CODE_OK;
		} else {

			return Constant.AC_PLAYER_ERROR_OPEN_SOCKET;
		}
	}

	/**
	 * Clearing audioRecording ends the recorder loop after its current read; the recorder is then
	 * released and the socket closed.
	 */
	public static int StopSendAudioTocamera() {

		if (close_socket_connection) {
			audioRecording = false;
			if (audioRecord != null)
				audioRecord.release();
			touche = true;
			if (audioSocket != null)
				audioSocket.close();
			open_socket_connection = false;

			return Constant.AC_PLAYER_ERROR_CODE_OK;
		} else {
			return Constant.AC_PLAYER_ERROR_CLOSE_SOCKET;
		}
	}

	/**
	 * Builds the default TrustManagerFactory with a null KeyStore, which selects the system trust
	 * anchors, and delegates to the first X509TrustManager it finds. A failure to build the
	 * factory is rethrown as a CertificateException, and the method also throws if no X509 manager
	 * exists.
	 */
	private static void checkServerTrustedByDefault(
			java.security.cert.X509Certificate[] certs, String authType)
			throws CertificateException {
		TrustManager[] defaultManagers;
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			defaultManagers = factory.getTrustManagers();
		} catch (java.security.GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		for (TrustManager manager : defaultManagers) {
			if (manager instanceof X509TrustManager) {
				((X509TrustManager) manager).checkServerTrusted(certs, authType);
				return;
			}
		}
		throw new CertificateException("No default X509TrustManager");
	}

	private static String lastSavedPath = "";

	/**
	 * Captures the TextureView's current frame and writes it as a PNG under the external Pictures
	 * directory, named with the current millisecond time. A null bitmap writes nothing, and write
	 * errors are only logged.
	 */
	public void saveLiveImage(TextureView mTextureView) {
		Bitmap bitmap = mTextureView.getBitmap();
		String filepath = null;

		if (bitmap != null) {
			filepath = Environment.getExternalStorageDirectory() + "/"
					+ Environment.DIRECTORY_PICTURES;
			File dir = new File(Environment.getExternalStorageDirectory() + "/"
					+ Environment.DIRECTORY_PICTURES);
			if (!dir.exists())
				dir.mkdirs();

			lastSavedPath = filepath;

			String currentDateandTime = "SavedFile_"
					+ System.currentTimeMillis() + ".png";

			lastSavedPath = lastSavedPath + currentDateandTime;

			File file = new File(filepath, currentDateandTime);
			// A file with the same name is deleted first, so the new image replaces it.
			if (file.exists()) {
				file.delete();
				file = new File(filepath, currentDateandTime);
			}
			try {
				OutputStream outputStream = new FileOutputStream(file);
				// The stream is closed in finally, so it is released even when compress or flush
				// throws.
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Must run before the TextureView's surface becomes available, or onSurfaceTextureAvailable
	 * never fires here and no PlayerThread starts.
	 */
	public boolean initDisplay(TextureView mTextureView) {

		recreateView(mTextureView);

		return true;
	}

	public boolean ResetDisplay() {
		StopStream();
		return true;
	}

	/**
	 * Returns ALREADY_INITIALIZED while a stream is active. With visibility false, decoding starts
	 * paused, so frames are taken and discarded. SPS and PPS are reset so the decoder waits for
	 * fresh ones, and a connection thread is created only if none exists.
	 */
	public int StartStream(String streamURL, String serverPort,
			String serverIP, Boolean visibility) {

		if (this.streamActive) {
			return Constant.AC_PLAYER_ERROR_CODE_ALREADY_INITIALIZED;
		} else {
			if (visibility) {
				decodingPaused = false;
			} else {
				decodingPaused = true;
			}

			this.frameCounter = 0;
			this.stopRequested = false;
			this.spsData = null;
			this.ppsData = null;
			// Cleared so the next onSurfaceTextureAvailable creates a fresh PlayerThread.
			this.playerThread = null;
			this.frameHistory = new ArrayList<Frame>();

			if (this.setupConnection == null) {
				this.setupConnection = new SetUpConnection(streamURL,
						serverPort, serverIP);
				this.setupConnection.start();
			}
			this.streamActive = true;
			this.streamRunning = true;
		}
		return Constant.AC_PLAYER_ERROR_CODE_OK;
	}

	/**
	 * Stops camera audio, raises the stop flags, closes the setup socket and interrupts both
	 * worker threads. stopRequested is set before the interrupt so that the player loops exit
	 * rather than reconfigure.
	 */
	public int StopStream() {
		if (!this.streamActive) {
			return Constant.AC_PLAYER_ERROR_CODE_ALREADY_STOPPED;
		} else {
			DeactivateAudioFromCamera();
			this.stopRequested = true;
			this.stopSignal.set(true);
			this.streamActive = false;
			this.streamRunning = false;
			this.m_StreamURL = "";
			this.m_ServerIP = "";
			this.m_ServerPort = "";

			if (setupSocket != null) {
				setupSocket.close();
				setupSocket = null;
			}

			if (this.setupConnection != null) {
				this.setupConnection.bRun = false;
				this.setupConnection.interrupt();
				this.setupConnection = null;
			}

			if (this.playerThread != null) {
				// stop the thread
				this.playerThread.interrupt();

				this.playerThread = null;

			}

		}
		return Constant.AC_PLAYER_ERROR_CODE_OK;
	}

	/**
	 * Pausing keeps the socket and decoder running but discards frames. It remembers whether
	 * camera audio was playing so ResumeStream can restart it.
	 */
	public int PauseStream() {
		if (!this.streamActive) {
			return Constant.AC_PLAYER_ERROR_CODE_NOT_INITIALIZED;
		} else {
			decodingPaused = true;
			this.streamActive = false;
			if (this.streamRunning) {
				this.resumeAudioPending = true;
			} else {
				this.resumeAudioPending = false;
			}
			DeactivateAudioFromCamera();
		}
		return Constant.AC_PLAYER_ERROR_CODE_OK;
	}

	public int ResumeStream() {
		if (this.streamActive) {
			return Constant.AC_PLAYER_ERROR_CODE_ALREADY_INITIALIZED;
		} else {
			decodingPaused = false;
			this.streamActive = true;
			// Audio is restarted only if it was running when PauseStream was called.
			if (this.resumeAudioPending) {
				ActivateAudioFromCamera();
			} else {
				DeactivateAudioFromCamera();
			}
		}
		return Constant.AC_PLAYER_ERROR_CODE_OK;
	}

	@SuppressLint("NewApi")
	public int ActivateAudioFromCamera() {
		// A second call while a playback thread exists is refused. The thread's constructor sets
		// audioPlaybackActive, which lets extractNalBytes start feeding audioQueue.
		if (this.audioPlaybackActive || this.audioPlaybackThread != null) {
			return Constant.AC_PLAYER_ERROR_CODE_ALREADY_INITIALIZED;
		} else {
			this.audioPlaybackThread = new AudioPlaybackThread(audioQueue);
			this.audioPlaybackThread.start();
			this.streamRunning = true;

		}
		return Constant.AC_PLAYER_ERROR_CODE_OK;
	}

	public int DeactivateAudioFromCamera() {
		// Both the active flag and a thread are required; otherwise ALREADY_STOPPED is returned.
		if (!this.audioPlaybackActive || this.audioPlaybackThread == null) {
			return Constant.AC_PLAYER_ERROR_CODE_ALREADY_STOPPED;
		} else {
			this.audioPlaybackThread.interrupt();
			this.audioPlaybackThread = null;

			this.audioPlaybackActive = false;
			// Clearing the queue stops stale buffers from playing when audio is next activated.
			this.audioQueue.clear();
			this.streamRunning = false;

		}
		return Constant.AC_PLAYER_ERROR_CODE_OK;
	}

	/**
	 * The texture size is recorded, and a PlayerThread is created only when none exists, so a
	 * repeated callback does not start a second decoder.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture mSurfaceTexture,
			int width, int height) {
		this.surfaceTexture = mSurfaceTexture;

		this.surfaceWidth = width;
		this.surfaceHeight = height;
		if (this.playerThread == null) {
			this.playerThread = new PlayerThread(new Surface(surfaceTexture));
			this.playerThread.start();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	/**
	 * Returns false while the SurfaceTexture is held, which tells TextureView not to release it,
	 * so recreateView can attach it to a new view.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		if (this.playerThread != null) {
			this.stopRequested = true;

			this.playerThread.interrupt();

		}
		return this.surfaceTexture == null;

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Reattaching the stored SurfaceTexture lets a recreated view show the running decoder's
	 * output without restarting it. Errors from setSurfaceTexture are logged.
	 */
	public void recreateView(TextureView glSurface) {

		this.textureView = glSurface;
		this.textureView.setSurfaceTextureListener(this);
		this.surfaceListener = this;

		try {
			if (surfaceTexture != null) {
				glSurface.setSurfaceTexture(surfaceTexture);

			}
		} catch (Exception e) {
			Log.e("AC_DISPLAY", " after exception  ::" + e.toString());
		}

	}

	/**
	 * Empty messages are ignored. A frame is queued only once SPS and PPS are known and no
	 * configuration wait is pending. extractNalBytes runs first because it can set SPS/PPS from
	 * this same packet, so the first keyframe packet gets through.
	 */
	private void enqueueFrame(byte[] data) {

		if (data.length > 0) {

			Frame mFrameData = new Frame(frameCounter);
			mFrameData.frameData = extractNalBytes(data); // extracting the bytes

			try {
				if (spsData != null && ppsData != null && !waitForNewNalUnit) {
					frameQueue.put(mFrameData);
					// size plus remainingCapacity equals the capacity of 200, so the oldest
					// history entry is dropped once 200 are held.
					if (frameHistory.size() >= frameQueue.size()
							+ frameQueue.remainingCapacity()) {
						frameHistory.remove(0);
					}
					frameHistory.add(mFrameData);
					frameCounter++;
				}
			} catch (InterruptedException e) {
				Log.e("AC_DISPLAY", "interrupted while waiting");
				e.printStackTrace();
			} catch (java.lang.NullPointerException e) {
				Log.e("AC_DISPLAY", "frame is null");
				e.printStackTrace();
			}catch (java.lang.IllegalArgumentException e) {
				Log.e("AC_DISPLAY", "problem inserting in the queue");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads native-order ints at fixed header offsets. Width and height at 254 and 258 drive the
	 * HD flag, and the fields at 212 and 326 locate the audio slice. The NAL part is then isolated
	 * from the packet's hex form. As a side effect it can set configurationIsChanged,
	 * waitForNewNalUnit, spsData and ppsData.
	 */
	private byte[] extractNalBytes(byte[] databytes) {
		String stringNal = null;
		byte[] bytes = null;
		try {

			byte[] globalByteArray = new byte[50];
			System.arraycopy(databytes, 0, globalByteArray, 0,
					globalByteArray.length);
			byte[] indexSepCharSpace = new byte[2];
			System.arraycopy(databytes, 232, indexSepCharSpace, 0,
					indexSepCharSpace.length);
			ByteBuffer charSpaceBuffer = ByteBuffer.wrap(indexSepCharSpace);
			charSpaceBuffer.order(ByteOrder.nativeOrder());
			char charSpaceValue = charSpaceBuffer.getChar();

			byte[] indexSepAllocatedMemory = new byte[4];
			System.arraycopy(databytes, 55, indexSepAllocatedMemory, 0,
					indexSepAllocatedMemory.length);
			ByteBuffer allocatedMemoryBuffer = ByteBuffer.wrap(indexSepAllocatedMemory);
			allocatedMemoryBuffer.order(ByteOrder.nativeOrder());

			int valueIndexAllocatedMemory = allocatedMemoryBuffer.getInt();

			byte[] indexOffSetData = new byte[4];
			System.arraycopy(databytes, 212, indexOffSetData, 0,
					indexOffSetData.length);
			ByteBuffer offsetDataBuffer = ByteBuffer.wrap(indexOffSetData);
			offsetDataBuffer.order(ByteOrder.nativeOrder());
			int valueindexOffsetData = offsetDataBuffer.getInt();

			byte[] indexNalsize = new byte[4];
			System.arraycopy(databytes, 326, indexNalsize, 0,
					indexNalsize.length);
			ByteBuffer nalSizeBuffer = ByteBuffer.wrap(indexNalsize);
			nalSizeBuffer.order(ByteOrder.nativeOrder());
			int valueindexNalsize = nalSizeBuffer.getInt();

			byte[] indexScreenWidth = new byte[4];
			System.arraycopy(databytes, 254, indexScreenWidth, 0,
					indexScreenWidth.length);
			ByteBuffer screenWidthBuffer = ByteBuffer.wrap(indexScreenWidth);
			screenWidthBuffer.order(ByteOrder.nativeOrder());
			int valueindexScreenWidth = screenWidthBuffer.getInt();

			byte[] indexScreenHeight = new byte[4];
			System.arraycopy(databytes, 258, indexScreenHeight, 0,
					indexScreenHeight.length);
			ByteBuffer screenHeightBuffer = ByteBuffer.wrap(indexScreenHeight);
			screenHeightBuffer.order(ByteOrder.nativeOrder());
			int valueindexScreenHeight = screenHeightBuffer.getInt();

			// HD Configuration
			if (valueindexScreenWidth == 1280 && valueindexScreenHeight == 720) {

				configurationIsHD = true;
			} else if (valueindexScreenWidth == 1920
					&& valueindexScreenHeight == 1080) { // Full HD configuration
				configurationIsHD = false;

			}

			// A change is reported only after a previous packet was parsed and a decoder thread
			// exists to rebuild.
			if (lastConfigurationIsHD != null
					&& lastConfigurationIsHD != configurationIsHD
					&& playerThread != null) {

				configurationIsChanged = true;
			} else {
				configurationIsChanged = false;
			}
			lastConfigurationIsHD = configurationIsHD;

			// The audio slice ends at the offset field plus 876. For example, a size of 160 with
			// an offset of 0 copies bytes 716 to 875.
			byte[] audioByteArray = new byte[valueindexNalsize];
			System.arraycopy(
					databytes,
					valueindexOffsetData + 876 - audioByteArray.length,
					audioByteArray, 0, audioByteArray.length);

			bytesToHex(audioByteArray);

			// Audio is queued only while playback is active and the queue is short, so a stalled
			// player cannot delay the video path for long.
			if ((audioPlaybackActive) && audioQueue.size() <= 9) {
				audioQueue.put(audioByteArray);

			}

			// jumping 876 bytes and extracting just the NAL bytes
			byte[] nalByteArray = new byte[databytes.length - 876];
			System.arraycopy(databytes, 876, nalByteArray, 0,
					nalByteArray.length);
			// The hex form covers the whole packet, header included, and is searched for start
			// codes below.
			stringNal = AC_DISPLAY.bytesToHex(databytes);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AC_DISPLAY", " Exception ::" + e.toString());
		}

		// setting the instance of stringNal and reversing the array

		StringBuilder sb = new StringBuilder(stringNal).reverse();

		String sReversed = sb.toString();
		String tailEndLargestAreaUsed = sReversed
				.substring(0, sReversed.indexOf("10000000"));

		StringBuilder sb1 = new StringBuilder(tailEndLargestAreaUsed).reverse();
		String stringNalToPass = "00000001";
		stringNalToPass = stringNalToPass + sb1.toString();
		bytes = hexToBytes(stringNalToPass);

		// Per H.264, a header byte of 65 marks an IDR slice, 67 marks an SPS and 68 marks a PPS.
		// When the last unit is IDR and both parameter sets are present, the frame is rebuilt from
		// the last IDR start code to the end. The substrings assume SPS precedes PPS, which
		// precedes the IDR slice.
		if (stringNalToPass.contains("0000000165")
				&& stringNal.lastIndexOf("0000000167") >= 0
				&& stringNal.lastIndexOf("0000000168") >= 0) {
			int iframeIndex = -1;
			int spsframeIndex = -1;
			int ppsframeIndex = -1;
			bytes = null;
			iframeIndex = stringNal.lastIndexOf("0000000165");
			spsframeIndex = stringNal.lastIndexOf("0000000167");
			ppsframeIndex = stringNal.lastIndexOf("0000000168");


			stringNalToPass = stringNal.substring(iframeIndex, stringNal.length());

			bytes = hexToBytes(stringNalToPass);
			// Extracting the same SPS/PPS again and again so no need to
			// interrupt
			if (this.lastPpsHex == null
					|| this.lastPpsHex.equalsIgnoreCase(stringNal.substring(
							ppsframeIndex, iframeIndex))) {
				if (this.lastSpsHex == null
						|| this.lastSpsHex.equalsIgnoreCase(stringNal
								.substring(spsframeIndex, ppsframeIndex))) {

					if (configurationIsChanged) {
						waitForNewNalUnit = true;
					} else {
						waitForNewNalUnit = false;
					}
				} else {
					waitForNewNalUnit = false;
				}
			} else {
				waitForNewNalUnit = false;
			}
			// Stored after the comparison so the next keyframe packet is compared against these
			// values.
			spsData = hexToBytes(stringNal.substring(spsframeIndex,
					ppsframeIndex));
			ppsData = hexToBytes(stringNal.substring(ppsframeIndex,
					iframeIndex));
			this.lastPpsHex = stringNal.substring(ppsframeIndex, iframeIndex);
			this.lastSpsHex = stringNal
					.substring(spsframeIndex, ppsframeIndex);

		}

		return bytes;
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. The 0xFF mask stops sign
	 * extension, so (byte) -13 yields "F3", and {0x0A, (byte) 0xF3} yields "0AF3".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			final int byteAsUint8 = 0xFF & bytes[i];
			chars[2 * i] = HEX_DIGITS[byteAsUint8 >>> 4];
			chars[2 * i + 1] = HEX_DIGITS[byteAsUint8 & 0xF];
		}
		return new String(chars);
	}

	/**
	 * Odd-length input gets a leading zero, so "ABC" becomes "0ABC" and then {0x0A, 0xBC}.
	 * parseInt also accepts lowercase digits.
	 */
	private byte[] hexToBytes(String hexStr) {
		if (hexStr.length() % 2 != 0) {
			hexStr = "0" + hexStr;
		}

		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i
					+ 2), 16);
		}
		return bytes;
	}

	private class Frame {

		/**
		 * Taken from frameCounter when the frame is built, so ids rise in arrival order.
		 */
		public int id;

		public byte[] frameData;
		public byte[] audioData;

		public Frame(int id) {
			this.id = id;
		}
	}

	/**
	 * Owns the AVC decoder and its output Surface. Runs until stopRequested is set or the thread
	 * is interrupted, rebuilding the codec when the stream's resolution changes.
	 */
	private class PlayerThread extends Thread {

		private Surface outputSurface;
		private MediaCodec decoder;
		private MediaFormat mediaFormat;

		public PlayerThread(Surface surface) {
			this.outputSurface = surface;
			try {
				decoder = MediaCodec
						.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Needed after the old decoder is released: it builds a new Surface on the shared
		 * surfaceTexture and a new AVC decoder, both of which must then be configured again.
		 */
		private void recreateCodec() {

			outputSurface = new Surface(surfaceTexture);
			try {
				decoder = MediaCodec
						.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		public void run() {

			System.currentTimeMillis();

			// busy-wait until the SPS/PPS have been received
			while (!Thread.currentThread().isInterrupted()
					&& (spsData == null && ppsData == null)) {
			}

			Log.e("AC_DISPLAY", "AVAILABLE");

			while (!stopRequested && spsData != null && ppsData != null) {

				if (Thread.interrupted()) {
					break;
				}
				// The decoder size follows configurationIsHD: 1280x720 when set, otherwise
				// 1920x1080. SPS and PPS go in as csd-0 and csd-1 with their start codes.
				if (configurationIsHD) { // HD Configuration
					mediaFormat = MediaFormat.createVideoFormat(
							MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);

				} else {
					mediaFormat = MediaFormat.createVideoFormat(
							MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
				}
				byte[] csd0 = spsData;
				byte[] csd1 = ppsData;
				mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
				mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(spsData));
				mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(ppsData));
				decoder.configure(mediaFormat, outputSurface, null, 0);

				// Live status is published once the codec is configured, before any frame is
				// decoded.
				isVideoAvailable = true;
				statusLive.setLiveAvailable(true);

				if (decoder != null) {
					decoder.start();
				} else {
					return;
				}

				ByteBuffer[] inputBuffers = decoder.getInputBuffers();
				ByteBuffer[] outputBuffers = decoder.getOutputBuffers();

				while (!stopRequested) {
					if (Thread.interrupted()) {
						break;
					}
					// On a resolution change, the codec is torn down and recreated. Queued frames
					// are discarded until the socket thread clears waitForNewNalUnit, so no
					// old-resolution frame reaches the new decoder, which is then configured with
					// the latest SPS/PPS.
					if (configurationIsChanged) {

						decoder.stop();
						decoder.release();

						recreateCodec();

						if (configurationIsHD) { // HD Configuration

							mediaFormat = MediaFormat.createVideoFormat(
									MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
						} else {
							mediaFormat = MediaFormat.createVideoFormat(
									MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);

						}

						while (waitForNewNalUnit) {


							frameQueue.clear();
						}

						mediaFormat.setByteBuffer("csd-0",
								ByteBuffer.wrap(spsData));
						mediaFormat.setByteBuffer("csd-1",
								ByteBuffer.wrap(ppsData));

						decoder.configure(mediaFormat, outputSurface, null, 0);

						decoder.start();

						if (decoder != null) {
							inputBuffers = decoder.getInputBuffers();
							outputBuffers = decoder.getOutputBuffers();
						} else {
							return;
						}
						configurationIsChanged = false;

					}

					Frame frame = null;
					try {
						// take blocks until a frame arrives. An interrupt leaves frame null and
						// ends the inner loop, and the outer loop then stops because each
						// interrupt here follows setting stopRequested.
						frame = frameQueue.take();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (frame == null)
						break;
					// While paused, frames are still taken and dropped so the queue drains and the
					// socket thread never blocks on put.
					if (decodingPaused)
						continue;

					if (decodingPaused || frame == null
							|| frame.frameData == null
							|| frame.frameData.length == 0) {
						continue;
					}

					int inputIndex = -1;

					// A timeout of -1 waits indefinitely for a free input buffer.
					do {
						 inputIndex = decoder.dequeueInputBuffer(-1);

					} while (inputIndex < 0);

					if (inputIndex < 0)
						continue;


					if (frame.frameData.length < 0) {
						decoder.queueInputBuffer(inputIndex, 0, 0, 0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);

						break;
					}

					ByteBuffer buffer = getInputBuffer(decoder, inputIndex);
					buffer.clear();
					buffer.rewind();
					byte[] byteNalToPass = null;
					// Data longer than the buffer is cut to its limit, so a frame of 300000 bytes
					// in a 262144-byte buffer queues only the first 262144 bytes.
					int sizeValue = frame.frameData.length;
					if (sizeValue >= buffer.limit()) {
						sizeValue = buffer.limit();
					}

					byteNalToPass = new byte[sizeValue];

					System.arraycopy(frame.frameData, 0, byteNalToPass, 0,
							byteNalToPass.length);
					buffer.put(byteNalToPass);

					decoder.queueInputBuffer(inputIndex, 0, sizeValue, 0, 0);

					MediaCodec.BufferInfo inputBufferInfo = new MediaCodec.BufferInfo();
					// Waits up to 100000 microseconds (0.1 s) for one output per input. Passing
					// true to releaseOutputBuffer renders that output to the surface.
					int outputIndex = decoder.dequeueOutputBuffer(
							inputBufferInfo, 100000);

					switch (outputIndex) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						outputBuffers = decoder.getOutputBuffers();
						break;
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

						break;
					case MediaCodec.INFO_TRY_AGAIN_LATER:

						break;
					default:
						if (Build.VERSION.SDK_INT >= 21) {
							decoder.getOutputBuffer(outputIndex);
						}
						decoder.releaseOutputBuffer(outputIndex, true);
						break;
					}

				}
			}
			// Runs on every exit from the loops, releasing the Surface and the codec.
			outputSurface.release();

			decoder.stop();
			decoder.release();
		}
	}

	/**
	 * On API 23 and above, creates an AVC decoder and reports its maximum concurrent instances,
	 * where the last supported type checked wins. Below API 23 it returns 1.
	 */
	public int getMaxVideoInstance() {
		int mMaxSupportedInstances = 1;
		try {
			MediaCodec codec = null;

			if (Build.VERSION.SDK_INT >= 23) {

				codec = MediaCodec.createDecoderByType("video/avc");
				MediaCodecInfo codecInfo = codec.getCodecInfo();
				String[] supportedTypes = codecInfo.getSupportedTypes();
				for (int i = 0; i < supportedTypes.length; i++) {

					MediaCodecInfo.CodecCapabilities capabilities = codecInfo
							.getCapabilitiesForType(supportedTypes[i]);
					mMaxSupportedInstances = capabilities
							.getMaxSupportedInstances();

				}

			}

		} catch (IOException e) {
			e.printStackTrace();

		}
		return mMaxSupportedInstances;
	}  

	/**
	 * API 21 added per-index buffer access; older releases index into the deprecated buffer array.
	 */
	private ByteBuffer getInputBuffer(MediaCodec codec, int index) {
		if (Build.VERSION.SDK_INT >= 21) {
			return codec.getInputBuffer(index);
		} else {
			return codec.getInputBuffers()[index];
		}
	}

	/**
	 * Decodes camera audio from audioQueue with CMG711 and plays it through a streaming AudioTrack
	 * at 8 kHz mono 16-bit.
	 */
	private class AudioPlaybackThread extends Thread {

		private BlockingQueue<byte[]> pcmQueue = null;
		AudioTrack audioTrack;
		CMG711 g711Decoder;

		int minBufferSize;

		@RequiresApi(api = Build.VERSION_CODES.N)
		public AudioPlaybackThread(BlockingQueue<byte[]> pcmQueue) {

			this.pcmQueue = pcmQueue;
			// If the size query fails, 2 * 8000 = 16000 bytes are used, which is one second of 8
			// kHz 16-bit mono.
			minBufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			if (minBufferSize == AudioTrack.ERROR
					|| minBufferSize == AudioTrack.ERROR_BAD_VALUE) {

				minBufferSize = 2 * 8000;
			}

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize, AudioTrack.MODE_STREAM);

			g711Decoder = new CMG711();
			audioTrack.play();

			// Set in the constructor, so extractNalBytes begins queuing audio as soon as the
			// thread object exists, even before run starts.
			audioPlaybackActive = true;

		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.M)
		public void run() {

			// Each input byte yields two output bytes, so a 160-byte buffer becomes 320 bytes of
			// PCM, which is 160 samples or 20 ms at 8 kHz.
			while (!Thread.currentThread().isInterrupted() && audioPlaybackActive) {
				 byte[] encodedBuffer = new byte[0];
				 byte[] decodedBuffer = null;

				try {
					encodedBuffer = pcmQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
				decodedBuffer = new byte[encodedBuffer.length * 2];

				g711Decoder.decode(encodedBuffer, 0, encodedBuffer.length,
						decodedBuffer);

				audioTrack.write(decodedBuffer, 0, decodedBuffer.length);
			}

			// The AudioTrack is released when playback was deactivated or the thread was
			// interrupted.
			if (!audioPlaybackActive || Thread.currentThread().isInterrupted()) {
				audioTrack.release();
			}
		}
	}

	/**
	 * Connects to the stream server's play2 endpoint, requests a session with the given
	 * SessionURL, and passes every binary message to enqueueFrame on the socket's callback thread.
	 */
	private class SetUpConnection extends java.lang.Thread {

		public boolean bRun = true;
		private String sessionUrl;
		private String port;
		private String host;
		private JSONObject sessionJson;
		private String sessionJsonText;

		public SetUpConnection(String urlString, String port, String host) {
			this.sessionUrl = urlString;
			this.port = port;
			this.host = host;

		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		public void run() {

			final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return new java.security.cert.X509Certificate[] {};
				}

				public void checkClientTrusted(
						java.security.cert.X509Certificate[] certs,
						String authType) {
				}

				public void checkServerTrusted(
						java.security.cert.X509Certificate[] certs,
						String authType) {
				}
			} };

			URI uri = null;
			try {
				uri = new URI("wss://" + host + ":" + port + "/" + "play2");
				Log.i("WebSocket", "uri==" + uri);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
				Log.i("WebSocket", "URISyntaxException==" + e1);
				return;
			}
			// The request sent on open is {"SessionURL": sessionUrl, "DataType": "V2"}; a JSON
			// error leaves the object missing those keys.
			sessionJson = new JSONObject();
			try {
				sessionJson.put("SessionURL", sessionUrl);
				sessionJson.put("DataType", "V2");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			sessionJsonText = sessionJson.toString();

			setupSocket = new WebSocketClient(uri) {

				@Override
				public void onOpen() {
					setupSocket.send(sessionJsonText);

				}

				@Override
				public void onTextReceived(String message) {

				}

				@Override
				public void onBinaryReceived(byte[] data) {
					// Exceptions from parsing one packet are logged so a single bad message does
					// not end the stream.
					if (data != null) {

						try {

							enqueueFrame(data);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("AC_DISPLAY", "error :::" + e.toString());
						}
					}
				}

				@Override
				public void onPingReceived(byte[] data) {

				}

				@Override
				public void onPongReceived(byte[] data) {

				}

				@Override
				public void onException(Exception e) {
					System.out.println(e.getMessage());
				}

				@Override
				public void onCloseReceived() {
					System.out.println("onCloseReceived");

				}

			};
			try {
				// Server certificates are checked against the platform default trust store through
				// checkServerTrustedByDefault, as in the intercom socket.
				SSLContext sslContext = SSLContext.getInstance("TLS");

				sslContext.init(null, new X509TrustManager[] { new X509TrustManager() {
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						java.security.cert.X509Certificate[] myTrustedAnchors = new java.security.cert.X509Certificate[0];
						return myTrustedAnchors;
					}

					public void checkClientTrusted(
							java.security.cert.X509Certificate[] certs,
							String authType) throws CertificateException {
					}

					public void checkServerTrusted(
							java.security.cert.X509Certificate[] certs,
							String authType) throws CertificateException {
						checkServerTrustedByDefault(certs, authType);
					}
				} }, new SecureRandom());

				setupSocket.setSSLSocketFactory(sslContext.getSocketFactory());

				setupSocket.connect();
				setupSocket.connect();
			} catch (Exception e) {
				Log.i("WebSocket", "Exception==" + e);
				e.printStackTrace();
			}

		}
	}

}
