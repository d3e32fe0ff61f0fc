package com.taltatix.eclients.host;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.fragments.HomeFragment;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Host stand-in: the Application Robolectric creates for the tests and the start (robolectric.properties). It does
 * what a device does before Application.onCreate and Robolectric does not: FirebaseInitProvider's start of the
 * default FirebaseApp (from the google-services resources). FirebaseApp keeps its instances in a static map that
 * outlives one test, so the map is cleared first, and the Play-services stand-ins are reset. Each test is a fresh
 * start of the app's process, so the app's two singletons, which Robolectric does not reset, start anew too, and
 * the previous test's requests, still running on the shared AsyncTask threads, end first and post nothing into it.
 * So does the other static state Robolectric keeps from one test to the next (the home page shown first, the
 * FileProvider's roots, whose cache holds paths under the previous test's storage), and the device's storage keeps
 * its public folders (Download, ...) in the external storage, where Robolectric puts them elsewhere. The device's
 * codec list holds its H.264 decoder, which Robolectric's lacks.
 */
public class HostApplication extends Application {

    @Override public void onCreate() {
        dropPreviousRequests();
        ShadowFirebaseInstanceId.reset();
        ShadowGeofencingClient.reset();
        ShadowFirebaseAnalytics.reset();
        renew(AccountParameters.class, "appContext", null);
        renew(AccountParameters.class, "instance", newInstance(AccountParameters.class));
        renew(ContractImageManager.class, "instance", newInstance(ContractImageManager.class));
        HomeFragment.lastPage = 0;
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }

    private static void dropPreviousRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int idle = 0; idle < 3 && System.currentTimeMillis() < end; ) {
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).reset();
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void renew(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
