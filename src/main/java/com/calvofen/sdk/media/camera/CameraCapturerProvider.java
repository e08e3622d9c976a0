/*
 * Hands out WebRTC camera capturers for video. It builds a Camera2 or Camera1 enumerator depending
 * on the OS level, picks a camera name and creates a capturer wired to a shared listener that
 * stops video on camera errors. Each capturer it hands out is tracked in a list, and format
 * changes, camera switching and name queries act on that list, which is expected to hold one
 * capturer. Callers report disposal through onVideoCapturerDisposed or clear, so the list drops
 * capturers that are no longer live.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;
import android.os.Build;

import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.services.media.DefaultVideoAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public class CameraCapturerProvider extends VideoCapturerProvider {

    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    /**
     * Held weakly, so a later retry in createVideoCapturer can get null and then skips building
     * the enumerator.
     */
    private final WeakReference<Context> weakContext;
    private final CameraVideoCapturer.CameraEventsHandler cameraListener;
    private CameraEnumeratorInterface cameraEnumerator;
    private final ArrayList<VideoCapturer> videoCapturers = new ArrayList<>();

    public CameraCapturerProvider(Context context) {
        this.weakContext = new WeakReference<>(context);

        cameraListener = new CameraListenerStopOnError();

        // Every bundle returned carries these default dimensions and frame rate, whatever camera
        // is chosen.
        DefaultVideoAdapter.VideoFormat video_format = DefaultVideoAdapter.DEFAULT;
        constraints = new VideoCapturerProvider.Constraints(video_format.width, video_format.height
                , video_format.fps);

        initializeCameraEnumerator(context);
    }

    @Override
    public VideoCapturerBundle createVideoCapturer(String preferredCameraName) {
        // The enumerator is null when the context was null or construction threw, so one retry is
        // made. If it still fails, a bundle with a null capturer is returned.
        if (null == cameraEnumerator) {
            initializeCameraEnumerator(weakContext.get());
            if (null == cameraEnumerator)
                return new VideoCapturerBundle(
                        null,
                        constraints.width,
                        constraints.height,
                        constraints.frameRate);
        }

        //we try to find the preferred first, then front facing, and finally back facing.
        String name = (null != preferredCameraName) ? preferredCameraName :
                cameraEnumerator.getNameOfFrontFacingDevice();

        // A preferred name is used as given without checking it exists. Otherwise front is tried,
        // then back, so name stays null only when neither exists, and the capturer is then null.
        if (null == name) {
            name = cameraEnumerator.getNameOfBackFacingDevice();
        }

        VideoCapturerBundle capturer = new VideoCapturerBundle(
                null != name ? cameraEnumerator.createCapturer(name, cameraListener) : null,
                constraints.width,
                constraints.height,
                constraints.frameRate);

        // Only real capturers are tracked, so a missing camera leaves the list untouched.
        if (capturer.videoCapturer != null)
            videoCapturers.add(capturer.videoCapturer);

        return capturer;
    }

    @Override
    public void onVideoCapturerDisposed(VideoCapturer videoCapturer) {
        videoCapturers.remove(videoCapturer);
    }

    @Override
    public boolean changeCaptureFormat(int width, int height, int fps) {
        // The format is changed only with exactly one tracked capturer; zero or several give
        // false. A single capturer that is not a camera capturer is skipped but still yields true.
        if (videoCapturers.size() == 0) return false;
        if (videoCapturers.size() > 1) {
            logger.d("switchCamera: error, expected size = 1");
            return false;
        }
        for (VideoCapturer videoCapturer : videoCapturers) {
            if (videoCapturer instanceof CameraVideoCapturer)
                ((CameraVideoCapturer) videoCapturer).changeCaptureFormat(width, height, fps);
        }
        return true;
    }

    @Override
    public String getCurrentCapturerName() {
        // Gives the name of the first tracked camera capturer, or an empty string when none is
        // tracked.
        for (VideoCapturer videoCapturer : videoCapturers) {
            if (videoCapturer instanceof CameraVideoCapturer)
                return ((CameraVideoCapturer) videoCapturer).getCameraName();
        }
        return "";
    }

    @Override
    public void clear() {
        videoCapturers.clear();
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        // The handler hears of an error only when nothing is tracked; with several capturers, the
        // problem is logged and switching goes ahead.
        if (videoCapturers.size() == 0) {
            if (null != handler) {
                handler.onCameraSwitchError("No known capturer");
            }
            return;
        }
        if (videoCapturers.size() > 1)
            logger.d("switchCamera: error, expected size = 1");
        // With several camera capturers, only the first one gets the handler and the rest switch
        // with null.
        for (VideoCapturer videoCapturer : videoCapturers) {
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(handler);
                //we can only use it in one capturer
                handler = null;
            }
        }
    }

    private void initializeCameraEnumerator(Context context) {
        // Does nothing when an enumerator already exists or the context is gone, so repeated calls
        // are harmless.
        if (null != context && null == this.cameraEnumerator) {
            try {
                // From API 21 on, Camera2 is used; older systems fall back to Camera1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    this.cameraEnumerator = new Camera2Enumerator(context);
                else
                    this.cameraEnumerator = new Camera1Enumerator(context);
            } catch (IllegalArgumentException e) {
                logger.e("initializeCameraEnumerator", e);
                // Left null so the next createVideoCapturer tries again.
                this.cameraEnumerator = null;
            }
        }
    }
}
