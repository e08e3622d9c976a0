/*
 * Sits between a raw stream source and a downstream StreamListener. It rewrites Camera-stream
 * events so that each participant is represented by a FakeMediaStream, whose audio and video
 * visibility follow per-participant audio flags and the video-forwarding list. Audio flag updates,
 * stream callbacks and VideoForwardedChangedEvent all act on the participant's first Camera
 * stream. They attach or detach its parent and choose whether downstream sees an add, an update or
 * a removal. Wrappers whose parent carries video are cached so they can be added again when the
 * participant is forwarded again. Other callbacks pass straight through. Forwarding events arrive
 * only after register.
 */
package com.calvofen.sdk.media.stream;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.stream.StreamListener;
import com.calvofen.sdk.events.v3.VideoForwardedChangedEvent;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.conference.information.VideoForwarding;
import com.calvofen.sdk.utils.Find;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.PeerConnection;

public class FakeMediaStreamWrapper implements StreamListener {
    /**
     * A static switch read by log on every call; when it is false, log drops its messages, but
     * direct logger.d calls still run.
     */
    public static boolean STREAM_FAKE_LISTENER_LOG = false;

    /**
     * Keyed by participant id. A missing key reads as false everywhere, so an unknown participant
     * counts as neither downlink-disabled nor uplink-enabled.
     */
    private final HashMap<String, Boolean> isAudioDownlinkDisabled = new HashMap<>();
    private final HashMap<String, Boolean> isAudioUplinkEnabled = new HashMap<>();

    private final CalvofenLogger logger;

    /**
     * Holds wrappers whose parent has video, kept current by updateCache. onEvent uses them when a
     * newly forwarded participant has no Camera stream.
     */
    private final HashMap<String, FakeMediaStream> cacheMapForVideoForwarded;

    private final Find<String, Participant> find;
    private final StreamListener streamListener;
    private final ConferenceService conferenceService;
    private final SessionService sessionService;

    public FakeMediaStreamWrapper(ConferenceService conferenceService,
                                  SessionService sessionService,
                                  Find<String, Participant> find,
                                  StreamListener streamListener) {
        logger = new CalvofenLogger(this.getClass().getSimpleName());

        cacheMapForVideoForwarded = new HashMap<>();

        this.conferenceService = conferenceService;
        this.sessionService = sessionService;
        this.find = find;
        this.streamListener = streamListener;
    }

    /**
     * True only when the uplink flag is true and the downlink flag is not. For example, uplink
     * true with no downlink entry gives true, while no uplink entry gives false whatever the
     * downlink flag says.
     */
    public boolean isReceiving(Participant participant) {
        boolean audioDownlinkDisabled = Opt.of(isAudioDownlinkDisabled.get(participant.getId())).or(false);
        boolean audioUplinkEnabled = Opt.of(isAudioUplinkEnabled.get(participant.getId())).or(false);

        return (!audioDownlinkDisabled && audioUplinkEnabled);
    }

    public boolean isTransmitting(Participant participant) {
        return Opt.of(isAudioUplinkEnabled.get(participant.getId())).or(false);
    }

    public void onParticipantUpdatedStoppedAudio(Participant participant,
                                                 boolean isAudioDownlinkDisabled) {
        String local = this.sessionService.getParticipantId();
        // For the local participant, the downlink flag is stored as the inverted uplink flag.
        // Disabling the local downlink therefore hides the local wrapper's audio just as muting a
        // remote participant would.
        if (null != local && local.equals(participant.getId())) {
            /**
             * the disabled audio downlink is the same output as any other participant as if he
             * received enabled audio
             */
            onParticipantUpdated(participant, !isAudioDownlinkDisabled);
        } else {
            this.isAudioDownlinkDisabled.put(participant.getId(), isAudioDownlinkDisabled);
            onParticipantUpdatedForAudioOrStop(participant, isAudioEnabledFromCaches(participant));
        }
    }

    public void onParticipantUpdated(Participant participant, boolean isAudioEnabled) {
        this.isAudioUplinkEnabled.put(participant.getId(), isAudioEnabled);
        onParticipantUpdatedForAudioOrStop(participant, isAudioEnabledFromCaches(participant));
    }

    /**
     * Only the first Camera stream counts; if it is a raw stream rather than a wrapper, nothing is
     * changed or emitted.
     */
    private void onParticipantUpdatedForAudioOrStop(Participant participant, boolean isAudioEnabled) {
        FakeMediaStream stream = null;
        MediaStream first = participant.streamsHandler().getFirst(MediaStreamType.Camera);

        final String participantId = Opt.of(participant.getId()).or("");

        if (null != first) {
            if (first instanceof FakeMediaStream) {
                stream = (FakeMediaStream) first;
            } else {
                return;
            }

            // Something is emitted only when the audio flag actually changes; a call that matches
            // the current flag is silent.
            if (isAudioEnabled && !stream.audio()) {
                stream.set(true);
                streamListener.onStreamUpdated(participantId, first);
            } else if (!isAudioEnabled && stream.audio()) {
                stream.set(false);

                // With audio off, a wrapper with no visible video has nothing left to show, so
                // downstream sees a removal instead of an update.
                if (stream.videoTracks().size() == 0) {
                    streamListener.onStreamRemoved(participantId);
                } else {
                    streamListener.onStreamUpdated(participantId, stream);
                }
            }
        } else {
            /**
             * the participant just joined, and we haven't received any video for now.
             */
            if (isAudioEnabled) {
                // A parentless wrapper gives an audio-only participant a Camera stream; it is
                // attached to the participant before downstream is told.
                stream = new FakeMediaStream(participantId, null, isAudioEnabled,
                        sessionService::getParticipantId, conferenceService::isVideoPossiblyEnabled);

                participant.streams().add(stream);
                streamListener.onStreamAdded(participantId, stream);
            } else {
                log("onParticipantUpdatedForAudioOrStop", "No stream added : if we didn't return early, it would be creating a stream without any tracks");
            }
        }
    }

    @Override
    public void onStreamAdded(String participantId, MediaStream mediaStream) {
        log("onStreamAdded", participantId + " " + mediaStream);

        FakeMediaStream stream = null;

        Participant find = this.find.find(participantId);
        MediaStream noVideoTrackMediaStream =
                null != find ? find.streamsHandler().getFirst(MediaStreamType.Camera) : null;

        // An existing wrapper is reused: a raw incoming stream becomes its new parent, so
        // downstream keeps receiving the same object.
        if (noVideoTrackMediaStream instanceof FakeMediaStream) {
            //the fake media stream has been received (probably on join)

            if (!(mediaStream instanceof FakeMediaStream)) {
                stream = (FakeMediaStream) noVideoTrackMediaStream;
                stream.set(mediaStream);
            }
            //here we receive a full media stream, but we already
            //need to make sure that the upstream is up to date with it

            if (mediaStream.audioTracks().size() > 0 || mediaStream.videoTracks().size() > 0) {
                // Whether to emit depends on the incoming stream's own tracks, not on the
                // wrapper's filtered view.
                streamListener.onStreamUpdated(participantId, stream);
            }
        } else {
            boolean audioEnabled;
            FakeMediaStream wrappedStream;

            // An incoming wrapper, such as a cached one passed from onEvent, is forwarded as is.
            if (mediaStream instanceof FakeMediaStream) {
                wrappedStream = (FakeMediaStream) mediaStream;
            } else {
                // Track presence sets the initial audio flag only for unknown participants. Known
                // ones use the cached flags, so a raw stream with audio tracks but no uplink entry
                // still starts with audio hidden.
                audioEnabled = mediaStream.audioTracks().size() > 0;
                if (null != find) {
                    audioEnabled = isAudioEnabledFromCaches(find);
                }

                wrappedStream = new FakeMediaStream(participantId, mediaStream, audioEnabled,
                        sessionService::getParticipantId, conferenceService::isVideoPossiblyEnabled);
            }

            if (mediaStream.audioTracks().size() > 0 || mediaStream.videoTracks().size() > 0) {
                streamListener.onStreamAdded(participantId, wrappedStream);
            }
        }

        // Only the reuse branch refreshes the cache; newly wrapped streams are not cached here.
        if (null != stream) {
            updateCache(participantId, stream);
        }
    }

    @Override
    public void onStreamUpdated(String participantId, MediaStream mediaStream) {
        Participant participant = this.find.find(participantId);

        log("onStreamUpdated", participantId + " " + mediaStream);

        MediaStream noVideoTrackMediaStream =
                null != participant ? participant.streamsHandler().getFirst(MediaStreamType.Camera) : null;

        if (noVideoTrackMediaStream instanceof FakeMediaStream) {
            //the fake media stream has been received (probably on join)

            if (mediaStream instanceof FakeMediaStream) {
                mediaStream = (FakeMediaStream) mediaStream;
                //here we have it
            } else {
                //here we receive a full media stream, but we already
                //need to make sure that the upstream is up to date with it
                ((FakeMediaStream) noVideoTrackMediaStream).set(mediaStream);
                // The existing wrapper takes the raw stream as its parent and replaces it as the
                // value emitted below.
                mediaStream = (FakeMediaStream) noVideoTrackMediaStream;
            }

            // Refreshed on every update so that the cache tracks whether the parent currently
            // carries video.
            updateCache(participantId, (FakeMediaStream) mediaStream);
        } else if (!(mediaStream instanceof FakeMediaStream)) {
            logger.d("onStreamUpdated: the mediaStream is null, we need to wrap the new stream");

            boolean audioEnabled = mediaStream.audioTracks().size() > 0;
            if (null != participant) {
                audioEnabled = isAudioEnabledFromCaches(participant);
            }

            // This wrapper takes its id from the raw stream's peerId rather than from
            // participantId.
            mediaStream = new FakeMediaStream(mediaStream.peerId(), mediaStream, audioEnabled,
                    sessionService::getParticipantId, conferenceService::isVideoPossiblyEnabled);
        } else {
            //no override, the stream is already a fake media stream
            logger.d("onStreamUpdated: no override, the stream is already a fake media stream");
        }

        // The decision uses the filtered view: a wrapper with audio hidden and video gated off
        // reports no tracks, so an update can become a removal.
        if (mediaStream.audioTracks().size() > 0 || mediaStream.videoTracks().size() > 0) {
            streamListener.onStreamUpdated(participantId, mediaStream);
        } else {
            streamListener.onStreamRemoved(participantId);
        }
    }

    @Override
    public void onStreamRemoved(String participantId) {
        log("onStreamRemoved", participantId);
        Participant find = this.find.find(participantId);
        MediaStream noVideoTrackMediaStream =
                null != find ? find.streamsHandler().getFirst(MediaStreamType.Camera) : null;

        // A participant represented by a wrapper keeps it. Passing null selects set(MediaStream)
        // and detaches the parent, and the wrapper is then emitted as an update if its audio flag
        // is on, or as a removal otherwise. Every other case is forwarded as a removal.
        if (noVideoTrackMediaStream instanceof FakeMediaStream) {
            //upstream, just clear it if the user is still talking
            //in audio. If not, submit to down stream removal

            ((FakeMediaStream) noVideoTrackMediaStream).set(null);
            if (((FakeMediaStream) noVideoTrackMediaStream).audio()) {
                streamListener.onStreamUpdated(participantId, noVideoTrackMediaStream);
            } else {
                streamListener.onStreamRemoved(participantId);
            }
        } else {
            streamListener.onStreamRemoved(participantId);
        }
    }

    /**
     * Screen-share streams bypass wrapping and reach downstream unchanged.
     */
    @Override
    public void onScreenStreamAdded(String participantId, MediaStream screenCaptureMediaStream) {
        streamListener.onScreenStreamAdded(participantId, screenCaptureMediaStream);
    }

    @Override
    public void onScreenStreamRemoved(String participantId) {
        streamListener.onScreenStreamRemoved(participantId);
    }

    public void onParticipantLeft(Participant participant) {
        isAudioDownlinkDisabled.remove(participant.getId());
        isAudioUplinkEnabled.remove(participant.getId());
        // The flags are cleared first, so passing false turns off audio on an existing wrapper and
        // emits a removal if no video is visible. With no Camera stream, nothing is created.
        onParticipantUpdatedForAudioOrStop(participant, false);
    }

    public void onParticipantJoined(Participant participant) {
        // Only the downlink flag is reset; an uplink flag recorded before the join is kept.
        isAudioDownlinkDisabled.remove(participant.getId());
    }

    @Override
    public void onShutdown() {
        try {
            // All three maps are cleared before the shutdown is passed downstream; an exception
            // while clearing is printed and does not stop the forward.
            cacheMapForVideoForwarded.clear();
            isAudioDownlinkDisabled.clear();
            isAudioUplinkEnabled.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        streamListener.onShutdown();
    }

    @Override
    public void onIceCandidateDiscovered(String participantId, SdpCandidate[] sdpCandidates) {
        streamListener.onIceCandidateDiscovered(participantId, sdpCandidates);
    }

    @Override
    public void onPeerConnectionError(String participantId, Throwable error) {
        streamListener.onPeerConnectionError(participantId, error);
    }

    @Override
    public void onDvcError(String code, String message) {
        streamListener.onDvcError(code, message);
    }

    @Override
    public void onPeerConnectionStatusChanged(String participantId, PeerConnection.PeerConnectionState state) {
        streamListener.onPeerConnectionStatusChanged(participantId, state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final VideoForwardedChangedEvent event) {
        log("onEvent", event.conferenceId + " " + this.conferenceService.getConferenceId());

        // Events for another conference, or with no conference id, are ignored.
        if (null == event.conferenceId || !event.conferenceId.equals(this.conferenceService.getConferenceId())) {
            return;
        } else {
            // A null forwarded list is treated as empty, so every previously forwarded user is
            // removed.
            List<String> newUsersForwarded = Opt.of(event.videoForwardedId).or(new ArrayList<>());
            VideoForwarding videoForwarding = this.conferenceService.getConferenceInformation(event.conferenceId).getVideoForwarding();
            final List<String> oldUsersForwarded = videoForwarding.getVideoParticipants();

            List<String> needsNew = new ArrayList<>();
            List<String> needsRemoved = new ArrayList<>();

            // Two-way diff of the forwarded lists: for old [a, b] and new [b, c], a goes to
            // needsRemoved, c goes to needsNew, and b needs nothing.
            for (final String forwarded : oldUsersForwarded) {
                boolean removed = null == Map.find(newUsersForwarded, value -> (value != null && value.equals(forwarded)));

                if (removed) {
                    log("onEvent", forwarded + " is now out of the forwarded feature");
                    needsRemoved.add(forwarded);
                }
            }

            for (final String forwarded : newUsersForwarded) {
                boolean removed = null == Map.find(oldUsersForwarded, value -> (value != null && value.equals(forwarded)));

                if (removed) {
                    log("onEvent", forwarded + " is now forwarded");
                    needsNew.add(forwarded);
                }
            }
            // The stored list is replaced before any stream is re-emitted below.
            videoForwarding.setVideoParticipants(event.videoForwardedId);
            logger.d("onEvent: new forwarded users" + Arrays.toString(videoForwarding.getVideoParticipants().toArray()));

            //apply removed users : if the user has access to audio, stream update, otherwise stream removed
            for (String forwarded : needsRemoved) {
                final Participant participant = this.conferenceService.findParticipantById(forwarded);
                if (null != participant) {
                    final MediaStream mediaStream = participant.streamsHandler().getFirst(MediaStreamType.Camera);
                    String participantId = participant.getId();
                    if (null == participantId || null == mediaStream) {
                        continue;
                    }

                    // A participant leaving forwarding gets an update when its Camera stream has
                    // audio tracks. onStreamUpdated can still turn that update into a removal if
                    // nothing stays visible. Otherwise the participant is removed outright.
                    if (mediaStream.audioTracks().size() > 0) {
                        log("onEvent", participant.getId() + " is stream updated " + mediaStream);
                        onStreamUpdated(participantId, mediaStream);
                    } else {
                        log("onEvent", participant.getId() + " is stream removed " + mediaStream);
                        onStreamRemoved(participantId);
                    }
                }
            }

            //now apply new users : if user was hidden first, stream added, otherwise a stream update
            for (String forwarded : needsNew) {
                final Participant participant = this.conferenceService.findParticipantById(forwarded);
                if (null != participant) {
                    boolean fromCache = false;

                    final MediaStream mediaStream = participant.streamsHandler().getFirst(MediaStreamType.Camera);

                    String participantId = participant.getId();

                    if (null == participantId) {
                        continue;
                    }

                    // When the participant has no Camera stream, the cached wrapper is used
                    // instead; a participant with neither is skipped.
                    MediaStream stream = mediaStream;
                    if (null == stream) {
                        if (cacheMapForVideoForwarded.containsKey(participantId)) {
                            stream = cacheMapForVideoForwarded.get(participantId);
                            fromCache = true;

                            log("onEvent", participantId + " stream found from cache? " + stream);
                        }

                        if (null == stream) {
                            log("onEvent", participantId + " does not have a stream, continuing");

                            continue;
                        }
                    }

                    // A cached wrapper goes through onStreamAdded, which forwards it as is when
                    // the participant has no wrapper of its own. An existing stream goes through
                    // onStreamUpdated.
                    if (fromCache){
                        log("onEvent", participantId + " is stream added " + stream);
                        onStreamAdded(participantId, stream);
                    } else {
                        log("onEvent", participantId + " is stream updated " + stream);
                        onStreamUpdated(participantId, stream);
                    }
                }
            }
        }
    }

    public void register(EventBus eventBus) {
        try {
            // The isRegistered checks make repeated register or unregister calls do nothing; any
            // exception from the bus is printed and swallowed.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister(EventBus eventBus) {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCache(String participantId, FakeMediaStream mediaStream) {
        // Caching follows the parent's unfiltered video, so a wrapper stays cached while video
        // exists even if forwarding hides it. No parent, or no video, removes the entry.
        if (mediaStream.underlyingVideoTracks().size() > 0) {
            cacheMapForVideoForwarded.put(participantId, mediaStream);
        } else {
            cacheMapForVideoForwarded.remove(participantId);
        }
    }

    /**
     * Same rule as isReceiving, used here to derive the audio flag for wrappers.
     */
    private boolean isAudioEnabledFromCaches(Participant participant) {
        boolean audioDownlinkDisabled = Opt.of(isAudioDownlinkDisabled.get(participant.getId())).or(false);
        boolean audioUplinkEnabled = Opt.of(isAudioUplinkEnabled.get(participant.getId())).or(false);

        return (!audioDownlinkDisabled && audioUplinkEnabled);
    }

    private void log(String tag, String message) {
        if (!STREAM_FAKE_LISTENER_LOG) return;

        logger.d(tag + ": " + message);
    }
}
