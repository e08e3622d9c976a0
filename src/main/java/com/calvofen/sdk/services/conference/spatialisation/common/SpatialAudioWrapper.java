/*
 * Applies every spatial change to the local placement immediately and coalesces the resulting
 * network updates, so at most one request runs and at most one more waits. Changes made while a
 * request is in flight are queued and replayed on the placement once it settles, and one more
 * update then sends them. Requests start on the main looper and repeat after a 300 ms delay while
 * work is pending.
 */
package com.calvofen.sdk.services.conference.spatialisation.common;

import android.os.Handler;
import android.os.Looper;

import com.calvofen.android.media.errors.SpatialArgumentException;
import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.android.media.spatialisation.PolarPosition;
import com.calvofen.android.media.spatialisation.SpatialDirection;
import com.calvofen.android.media.spatialisation.SpatialPlacement;
import com.calvofen.android.media.spatialisation.SpatialPosition;
import com.calvofen.android.media.spatialisation.SpatialScale;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handle control positions between request and conference
 * will push the request to the network and re-poses the conference values to the spatialisation request
 */
public final class SpatialAudioWrapper<SPATIAL_PLACEMENT extends SpatialPlacement, SPATIAL_BODY extends IRestApiSpatialisation.AbstractSpatialisationBody>
        implements SpatialAudioInterface {

    /**
     * Message of every SpatialArgumentException raised by setSpatialEnvironment, whatever the
     * underlying cause.
     */
    public static final String ILLEGAL_ARGUMENT_EXCEPTION = "Impossible to set spatialisation: invalid arguments received";

    private final SPATIAL_PLACEMENT instance;
    private final SpatialAudioUpdate<SPATIAL_BODY> updater;

    private final SessionService sessionService;

    /**
     * Set to null by release, after which sendUpdate schedules nothing and clears the counter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 means idle, 1 means an update is scheduled or running, and 2 means another one is pending;
     * further calls are merged, so the counter never exceeds 2.
     */
    private final AtomicInteger executing = new AtomicInteger(0);

    /**
     * True from the start of a request until its completion handler runs; the setters check it to
     * queue a replay.
     */
    private boolean inNetworkCall = false;
    private ConcurrentLinkedQueue<RunnableCatch> postponedUpdates = new ConcurrentLinkedQueue<>();

    public SpatialAudioWrapper(SPATIAL_PLACEMENT authority,
                               SpatialAudioUpdate<SPATIAL_BODY> updater,
                               SessionService sessionService) {
        this.instance = authority;
        this.updater = updater;
        this.sessionService = sessionService;
    }

    @Override
    final public void setSpatialEnvironment(SpatialScale scale, SpatialPosition start, SpatialPosition end, SpatialPosition right) throws SpatialArgumentException {
        // Any Throwable, whether from invalid arguments or from scheduling, is replaced by a
        // SpatialArgumentException with a fixed message.
        try {
            instance.setSpatialEnvironment(scale, start, end, right);
            if (inNetworkCall) {
                postForLater(() -> instance.setSpatialEnvironment(scale, start, end, right));
            }
            sendUpdate();
        } catch (Throwable throwable) {
            throw new SpatialArgumentException(ILLEGAL_ARGUMENT_EXCEPTION);
        }
    }

    @Override
    final public void setSpatialPosition(SpatialPosition position) throws SpatialAudioException {
        instance.setSpatialPosition(position);
        if (inNetworkCall) {
            postForLater(() -> instance.setSpatialPosition(position));
        }
        sendUpdate();
    }

    @Override
    final public void setSpatialPosition(Participant participant, SpatialPosition position)
            throws SpatialAudioException {
        // A null participant or id is rejected before the placement is touched.
        String user = Opt.of(participant).then(Participant::getId).orNull();
        if (null == user) {
            throw new SpatialAudioException("Invalid participant id");
        }

        // The local participant's own id goes through the single-argument form, so it is set as
        // the own position.
        if (user.equals(sessionService.getParticipantId())) {
            setSpatialPosition(position);
            return;
        }

        instance.setSpatialPosition(user, position);
        if (inNetworkCall) {
            postForLater(() -> instance.setSpatialPosition(user, position));
        }
        sendUpdate();
    }

    @Override
    public void setSpatialDirection(SpatialDirection spatialDirection) throws SpatialAudioException {
        instance.setSpatialDirection(spatialDirection);
        if (inNetworkCall) {
            postForLater(() -> instance.setSpatialDirection(spatialDirection));
        }
        sendUpdate();
    }

    @Override
    public HashMap<String, PolarPosition> getSpatialPositions() {
        // Placement failures are swallowed and reported as null.
        try {
            return  instance.getSpatialPositions();
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public void release() {
        instance.release();
        this.handler = null;
    }

    private void sendUpdate() {
        if (null == handler) {
            executing.set(0);
            return;
        }

        // Example: a first change sets the counter to 1 and posts executeUpdate; a change during
        // that request sets it to 2; a third change leaves it at 2. Three changes therefore cost
        // two requests.
        if (executing.get() == 0) {
            executing.incrementAndGet();
            handler.post(this::executeUpdate);
        } else if (executing.get() == 1) {
            executing.incrementAndGet();
        }
    }

    private void executeUpdate() {
        // A released placement stops the cycle without sending.
        if (instance.isReleased()) {
            return;
        }
        inNetworkCall = true;
        Runnable consumeQueueAndRepeat = () -> {
            // Replay failures are ignored, so one bad queued change does not block the rest.
            for (RunnableCatch pair : postponedUpdates) {
                try {
                    pair.run();
                } catch (Throwable throwable) {
                    //catch up and do nothing about it
                }
            }

            // Replayed changes still need sending. The counter is normally already 2 here, because
            // each queued setter also called sendUpdate, so this call adds nothing beyond that.
            if (!postponedUpdates.isEmpty()) {
                postponedUpdates.clear();
                sendUpdate();
            }

            inNetworkCall = false;

            // Marks this request done; from 2 the counter drops to 1, and the follow-up request
            // below is posted after 300 ms.
            if (executing.get() > 0) {
                executing.decrementAndGet();
            }

            if (null != handler && executing.get() > 0) {
                handler.postDelayed(this::executeUpdate, 300);
            }
        };

        // Success and failure both run the same handler, so a failed request still replays the
        // queue and lets pending updates proceed.
        updater.update()
                .then(b -> consumeQueueAndRepeat.run())
                .error(e -> consumeQueueAndRepeat.run());
    }

    private void postForLater(RunnableCatch runnable) {
        postponedUpdates.add(runnable);
    }

    private interface RunnableCatch {
        void run() throws Throwable;
    }
}
