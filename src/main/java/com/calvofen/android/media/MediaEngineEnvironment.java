/*
 * Sets up the media engine's shared resources: an EGL context, the native library wrapper, an
 * optional debug log file and a forwarder for captured audio. The constructor prepares these plus
 * a Handler on one background looper thread shared by all instances. initialize() then runs the
 * native shared-resource setup on that thread and reports the outcome through a Promise. Because
 * that work always runs on the one looper thread, repeated initialize calls are serialized and the
 * isInitialized flag is read and written from that thread only.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.stream.JavaAudioDeviceModuleFactory;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;

import java.io.File;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.EglBaseInteracts;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;

public class MediaEngineEnvironment
{
    /**
     * Created and started by the first constructor and reused by every later one; nothing here
     * ever quits it.
     */
    private static HandlerThread ThreadMediaEngineEnvironmentLooper = null;
    private static final String TAG = MediaEngineEnvironment.class.getSimpleName();

    private boolean isInitialized;
    private Handler handlerEnvironmentLooper;
    private EglBase eglBase = null;
    private File globalLogFile;
    private final Context context;
    private final boolean enableDvcDebugLevelLogging;
    private final MediaEngineNativeWrapper nativeWrapper;
    private final LocalInputAudioForwarder localInputAudioForwarder;

    private static final String GLOBAL_LOG_FILE = "dvc_log_file";

    public MediaEngineEnvironment(Context context, boolean enableLogFile, boolean enableDvcDebugLevelLogging) throws MediaEngineException
    {
        // The EGL context is built first because initialize() derives the video encoder and
        // decoder factories from it.
        this.resetEglContext();

        this.isInitialized = false;

        if(null == ThreadMediaEngineEnvironmentLooper)
        {
            ThreadMediaEngineEnvironmentLooper = new HandlerThread("MediaEngineEnvironmentLooper");
            ThreadMediaEngineEnvironmentLooper.start();
        }
        handlerEnvironmentLooper = new Handler(ThreadMediaEngineEnvironmentLooper.getLooper());
        // Throws MediaEngineException if the native libraries cannot be reached, aborting
        // construction before the log file or forwarder exist.
        nativeWrapper = new MediaEngineNativeWrapper(context);

        this.globalLogFile = createGlobalLogFile(context, enableLogFile);

        this.context = context;
        this.enableDvcDebugLevelLogging = enableDvcDebugLevelLogging;
        this.localInputAudioForwarder = new LocalInputAudioForwarder();
    }

    /**
     * Returns dvc_log_file.txt in the app cache directory, or null when logging is disabled or the
     * file cannot be created; an existing file is reused as is, and a newly created one is marked
     * for deletion when the JVM exits.
     */
    private File createGlobalLogFile(Context context, boolean enableLogFile)
    {
        if (enableLogFile)
        {
            try
            {
                File globalLogFile = new File(context.getCacheDir(),  GLOBAL_LOG_FILE+ ".txt");
                if (!globalLogFile.exists())
                {
                    boolean created = globalLogFile.createNewFile();
                    globalLogFile.deleteOnExit();

                    if (!created) {
                        throw new Exception("Couldn't create the file");
                    }
                }

                Log.d(TAG, "create log file at " + globalLogFile.getAbsolutePath() + " " + globalLogFile.exists());
                return globalLogFile;
            } catch (Exception e) {
                // catch error but it does not really matter because it's the global debugging of dvc.
            }
        }

        return null;
    }

    public void postOnEnvironmentLooper(Runnable runnable)
    {
        handlerEnvironmentLooper.post(runnable);
    }

    public synchronized Promise<Boolean> initialize()
    {
        // The body is posted to the looper, so the Promise settles later on that thread rather
        // than inside this call.
        return promiseOnLooper(solver -> {
            if(isInitialized)
            {
                Log.d( TAG, "initialize: already set, returning" );
                solver.resolve( true );
                return;
            }

            VideoEncoderFactory videoEncoderFactory = new DefaultVideoEncoderFactory( this.eglBase.getEglBaseContext(), true, true);
            VideoDecoderFactory videoDecoderFactory = new DefaultVideoDecoderFactory( this.eglBase.getEglBaseContext() );
            AudioDeviceModule audioDeviceModule = JavaAudioDeviceModuleFactory.createAudioDeviceModule(
                    this.context, this.localInputAudioForwarder::onSamples);
            // With no log file the native side receives an empty path instead of null.
            String logFilepath = this.globalLogFile != null ? this.globalLogFile.getAbsolutePath() : "";

            Log.d( TAG, "calling InitializeSharedResources" );
            try
            {
                initializeSharedResources( this.context, videoEncoderFactory, videoDecoderFactory, audioDeviceModule, logFilepath, this.enableDvcDebugLevelLogging );
                isInitialized = true;
                solver.resolve( true );
            }
            catch (MediaEngineException e)
            {
                // On native failure the audio module is released and isInitialized stays false, so
                // a later call retries with a newly built module and factories.
                audioDeviceModule.release();
                solver.reject( e );
            }
        } );
    }

    public File getGlobalLogFile() {
        return globalLogFile;
    }

    public MediaEngineNativeWrapper getNativeWrapper() {
        return nativeWrapper;
    }

    public LocalInputAudioForwarder getLocalInputAudioForwarder() { return this.localInputAudioForwarder; }

    private <TYPE> Promise<TYPE> promiseOnLooper(PostOnLooper<TYPE> postOnLooper)
    {
        // Wraps the solver-taking callback in a Runnable posted to the shared looper, turning
        // looper work into a Promise.
        return new Promise<>( solver -> postOnEnvironmentLooper( () -> postOnLooper.run( solver ) ) );
    }

    private native boolean initializeSharedResources(Context applicationContext, VideoEncoderFactory videoEncoderFactory, VideoDecoderFactory videoDecoderFactory, AudioDeviceModule audioDeviceModule, String logFilepath, boolean enableDvcDebugLevelLogging) throws MediaEngineException;

    EglBase getEglBase() { return eglBase; }

    void resetEglContext() {
        // API 18 and newer get an EGL14 context, older devices fall back to EGL10; both use the
        // pixel-buffer config.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            this.eglBase = EglBaseInteracts.createEgl14(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
        }
        else
        {
            this.eglBase = EglBaseInteracts.createEgl10(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
        }
    }

    private interface PostOnLooper<TYPE>
    {
        void run(Solver<TYPE> solver);
    }
}
