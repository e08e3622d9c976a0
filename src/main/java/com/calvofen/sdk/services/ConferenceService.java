/*
 * Runs the conference lifecycle against the backend. create, demo and replay ask the REST API for
 * a conference. join builds the media engine, sends the join request and answers the server's
 * offer. leave sends the leave request, uploads the engine's dump and log, and releases the media.
 * The field current holds the conference being joined or joined, and the timeout,
 * updatePermissions, videoForwarding and the call subscriptions use it. Participants and their
 * statuses come from event-bus events handled on the main thread, while ParticipantStreams keeps
 * each participant's streams as the engine reports them.
 */
package com.calvofen.sdk.services;

import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.json.RecordingStatusUpdatedEvent;
import com.calvofen.sdk.models.v1.RecordingStatus;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.builders.VideoForwardingOptions;
import com.calvofen.sdk.services.conference.AudioLevelAggregator;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;
import com.calvofen.sdk.services.conference.ConferenceEvents;
import com.calvofen.sdk.services.conference.SpatialAudioProvider;
import com.calvofen.sdk.services.conference.spatialisation.SpatialAudioStyle;
import com.calvofen.sdk.services.conference.spatialisation.common.SpatialAudioInterface;
import java.util.Locale;
import com.calvofen.sdk.services.conference.ConferenceWarnVideoIssue;
import com.calvofen.sdk.services.conference.promises.SubscribeConferenceEventPromiseable;
import com.calvofen.sdk.services.conference.promises.SubscribeForCallStartPromiseable;
import com.calvofen.sdk.services.conference.promises.UnsubscribeConferenceEventPromiseable;
import com.calvofen.sdk.services.conference.promises.UnsubscribeForCallStartPromiseable;
import com.calvofen.sdk.services.conference.promises.UpdatePermissionsPromise;
import com.calvofen.sdk.services.conference.promises.VideoForwardingPromiseable;
import android.os.Handler;
import android.os.HandlerThread;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.stream.StreamListener;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.PeerConnectionState;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.restapi.ReplayConferenceResult;
import com.calvofen.sdk.events.restapi.ResumeConference;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v3.PeerConnectionStatusChangedEvent;
import com.calvofen.sdk.json.AckMessage;
import com.calvofen.sdk.json.CreateConferenceParams;
import com.calvofen.sdk.json.JoinParameters;
import com.calvofen.sdk.json.OfferCreated;
import com.calvofen.sdk.json.ParticipantAdded;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.json.ParticipantKicked;
import com.calvofen.sdk.json.ParticipantUpdated;
import com.calvofen.sdk.json.SdkConferenceReplayBody;
import com.calvofen.sdk.json.SdkConferenceInvitation;
import com.calvofen.sdk.json.UpdateTokenEvent;
import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.constraints.Constraints;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.media.stream.FakeMediaStreamWrapper;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.DemoOptions;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.models.VideoForwardingStrategy;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAnswer;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Conferences: creating one, joining it with the local media, following who is in it and their
 * streams, and leaving it.
 */
public class ConferenceService extends AbstractCalvofenService {
    /**
     * Static, so the first ConferenceService made starts it and every later one shares it;
     * postBackground queues work on its looper.
     */
    private static HandlerThread backgroundThread;

    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());
    private final ParticipantFactory participantFactory;
    private final Handler background;
    /**
     * Set as join starts, before any request, so it is already non-null while JOINING. It is
     * cleared when join fails and at the end of a successful leave.
     */
    private ConferenceInformation current;
    /**
     * The one pending timeout runnable, or null; sendTimeoutCallbacks cancels any previous one
     * before arming a new one.
     */
    private TimeoutRunnable timeoutRunnable;
    /**
     * Starts at -1, which arms nothing: only a value above zero is ever posted.
     */
    private long timeout = -1;

    /**
     * Hears the engine's streams, shaped by the audio and forwarding state, for the participants.
     */
    public final FakeMediaStreamWrapper mediaStreamListener;

    /**
     * Registered on the event bus in the constructor; audioLevel and isSpeaking read from it for
     * the current conference.
     */
    private final AudioLevelAggregator audioLevels = new AudioLevelAggregator();
    /**
     * Made in join only when the conference has spatial audio, then released and reset to null in
     * leave.
     */
    private SpatialAudioInterface spatialAudio;

    public ConferenceService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        // Participants answer isLocal and the audio questions by calling back into this service
        // each time, so the answers follow the session and the stream wrapper instead of being
        // stored. isLocal is false for a participant with a null id, and false for everyone before
        // the session has a participant id.
        participantFactory = new ParticipantFactory(new ParticipantFactory.InteractorImpl() {
            @Override
            public boolean isLocal(Participant participant) {
                return participant.getId() != null && participant.getId().equals(session().getParticipantId());
            }

            @Override
            public boolean isReceivingAudio(Participant participant) {
                // mediaStreamListener is read when the call happens, not when the interactor is
                // built, so it is already set by the time any participant asks.
                return mediaStreamListener.isReceiving(participant);
            }

            @Override
            public boolean isTransmittingAudio(Participant participant) {
                return mediaStreamListener.isTransmitting(participant);
            }
        });
        // session() works here because the SDK adds SessionService before ConferenceService.
        // findParticipantById lets the wrapper look participants up in the current conference.
        mediaStreamListener = new FakeMediaStreamWrapper(this, session(), this::findParticipantById, new ParticipantStreams());
        // Only the first instance starts the thread; later instances reuse its looper.
        if (null == backgroundThread) {
            backgroundThread = new HandlerThread("ConferenceService");
            backgroundThread.start();
        }
        background = new Handler(backgroundThread.getLooper());
        // Registers this service's own @Subscribe handlers first. Then the stream wrapper, a new
        // ConferenceEvents and the audio aggregator each register theirs on the same bus.
        registerEventBus();
        mediaStreamListener.register(getEventBus());
        getEventBus().register(new ConferenceEvents(this, participantFactory, getEventBus()));
        audioLevels.register(getEventBus());
    }

    private SessionService session() {
        return getSDKService(SessionService.class);
    }

    private MediaDeviceService mediaDevice() {
        return getSDKService(MediaDeviceService.class);
    }

    // <editor-fold desc="Conference lifecycle">

    /**
     * Creates a conference, or finds the one the alias already names.
     */
    public Promise<Conference> create(String alias, ParamsHolder params, HashMap<String, Object> metadata) {
        return new Promise<>(solver -> {
            // getWebService gives null before the SDK is initialized, and the promise body then
            // throws instead of calling the server.
            IRestApiConferenceAccess api = getWebService(IRestApiConferenceAccess.class);
            if (null == api) {
                throw new IllegalStateException("Please initialize the SDK first");
            }
            // CREATING is posted with only the alias, before any request, so listeners hear of the
            // attempt even if it then fails.
            getEventBus().post(new ConferenceStatusUpdatedEvent(alias, ConferenceStatus.CREATING));
            // A null params uses a fresh ParamsHolder's defaults. The built map is kept because
            // spatialAudioStyle and dolbyVoice are read from it again once the server answers.
            HashMap<String, Object> built = (null != params ? params : new ParamsHolder()).build();
            HttpHelper.promise(api.create(new CreateConferenceParams(alias, built, metadata)),
                    ServerErrorOrigin.CREATE)
                    .then(answer -> {
                        CreateConferenceResult result = (CreateConferenceResult) answer.object;
                        // Keyed by the id and alias the server returned, not by the alias that was
                        // asked for.
                        ConferenceInformation information = getConferenceInformationHolder()
                                .getOrCreate(result.conferenceId, result.conferenceAlias);
                        // Only a String value is read. It is upper-cased with Locale.ROOT, so
                        // "individual" becomes INDIVIDUAL. A name that is not a SpatialAudioStyle
                        // constant makes valueOf throw inside this callback.
                        if (built.get("spatialAudioStyle") instanceof String) {
                            information.setSpatialAudioStyle(SpatialAudioStyle.valueOf(((String) built.get("spatialAudioStyle")).toUpperCase(Locale.ROOT)));
                        }
                        // Boolean.TRUE.equals turns a missing or non-Boolean dolbyVoice value into
                        // false.
                        information.getConference().setVoice(Boolean.TRUE.equals(built.get("dolbyVoice")));
                        information.setStatus(ConferenceStatus.CREATED);
                        getEventBus().post(new ConferenceStatusUpdatedEvent(information.getConference(), ConferenceStatus.CREATED));
                        solver.resolve(information.getConference());
                    })
                    .error(solver::reject);
        });
    }

    /**
     * Joins the conference with the local audio: the engine answers the server's offer, and the
     * participants already there come with their streams.
     */
    public Promise<Conference> join(Conference conference) {
        return new Promise<>(solver -> {
            // Both the session's participant id and the REST service must exist; the id is the one
            // whose offer is answered once the server replies.
            String participantId = session().getParticipantId();
            IRestApiConferenceAccess api = getWebService(IRestApiConferenceAccess.class);
            if (null == participantId || null == api) {
                throw new IllegalStateException("Please open a session first");
            }
            ConferenceInformation information = getConferenceInformationHolder().getOrCreate(conference.getId(), conference.getAlias());
            ConferenceWarnVideoIssue.instance.register();
            // JOINING is stored and posted, and current is set, before the engine exists. An
            // OfferCreated for this conference therefore already matches while joining, but
            // isInConference stays false until JOINED.
            setStatus(information, ConferenceStatus.JOINING);
            current = information;
            MediaDeviceService mediaDevice = mediaDevice();
            // The engine is made first because the join request carries its SDP version. The
            // stream wrapper passed in receives the engine's stream events for this conference.
            mediaDevice.createMedia(context, conference.getId(), mediaStreamListener, false, false, false)
                    .then((ThenPromise<MediaSDK, Object>) media -> HttpHelper.promise(api.join(conference.getId(),
                            new JoinParameters(mediaDevice.getSDPVersion(), DeviceType.ANDROID, false,
                                    VideoForwardingStrategy.LAST_SPEAKER, information.getVideoForwarding().getMaxVideoForwarding(),
                                    new Constraints(true, false), information.isSpatialAudio())), ServerErrorOrigin.JOIN))
                    .then((ThenPromise<Object, Boolean>) answer -> {
                        // The join answer gives the voice flag, the participants already present
                        // and the server's first offer. A null participant list counts as empty,
                        // and ids already listed are not added twice.
                        ResumeConference resume = (ResumeConference) ((HttpHelper.HttpAnswer) answer).object;
                        information.getConference().setVoice(resume.isVoice());
                        for (RestParticipant participant : Opt.of(resume.getParticipants()).or(new ArrayList<>())) {
                            addParticipant(information, participantFactory.createParticipant(participant));
                        }
                        // The offer is answered for the local participant with the default
                        // peer-connection state; the next step waits until that answer has been
                        // posted.
                        return answerOffer(information, participantId, resume.getDescription(), resume.getCandidates(),
                                PeerConnectionState.DEFAULT);
                    })
                    .then(answered -> {
                        // Audio starts only after the answer has reached the server.
                        mediaDevice.getMedia().startAudio();
                        information.setAudioState(MediaState.STARTED);
                        if (information.isSpatialAudio()) {
                            spatialAudio = new SpatialAudioProvider().createFrom(information.getSpatialAudioStyle(), this, session(),
                                    getWebService(IRestApiSpatialisation.class, information));
                        }
                        // JOINED must be stored before sendTimeoutCallbacks, which arms nothing
                        // unless isInConference, and so JOINED, is already true.
                        setStatus(information, ConferenceStatus.JOINED);
                        sendTimeoutCallbacks();
                        solver.resolve(information.getConference());
                    })
                    .error(error -> {
                        // Any failure in the chain clears current, releases the engine and posts
                        // an ERROR status carrying the error, then rejects.
                        logger.e("join failed", error);
                        current = null;
                        mediaDevice.releaseMedia().execute();
                        getEventBus().post(new ConferenceStatusUpdatedEvent(information.getConference(), ConferenceStatus.ERROR, error));
                        solver.reject(error);
                    });
        });
    }

    /**
     * Joins a new demo conference, with spatial audio when the options ask for it.
     */
    public Promise<Conference> demo(DemoOptions options) {
        return new Promise<>(solver -> {
            IRestApiConferenceAccess api = getWebService(IRestApiConferenceAccess.class);
            if (null == api) {
                throw new IllegalStateException("Please initialize the SDK first");
            }
            // The server makes the demo conference. When spatial audio is asked for, its style is
            // set to INDIVIDUAL before joining.
            HttpHelper.promise(api.demo(), ServerErrorOrigin.CREATE)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Conference>) answer -> {
                        CreateConferenceResult result = (CreateConferenceResult) answer.object;
                        ConferenceInformation information = getConferenceInformationHolder()
                                .getOrCreate(result.conferenceId, result.conferenceAlias);
                        if (options.isSpatialAudio()) {
                            information.setSpatialAudioStyle(SpatialAudioStyle.INDIVIDUAL);
                        }
                        // Returning join's promise chains it, so demo resolves with the joined
                        // conference or rejects with join's error.
                        return join(information.getConference());
                    })
                    .then(solver::resolve)
                    .error(solver::reject);
        });
    }

    /**
     * Joins a new conference that replays a recorded one from the offset, in milliseconds.
     */
    public Promise<Conference> replay(Conference conference, long offset) {
        return new Promise<>(solver -> {
            IRestApiConferenceAccess api = getWebService(IRestApiConferenceAccess.class);
            if (null == api) {
                throw new IllegalStateException("Please initialize the SDK first");
            }
            // The offset goes in the request body. The conference joined is the new one the server
            // returns, not the one passed in.
            HttpHelper.promise(api.replay(conference.getId(), new SdkConferenceReplayBody(offset)), ServerErrorOrigin.CREATE)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Conference>) answer -> {
                        ReplayConferenceResult result = (ReplayConferenceResult) answer.object;
                        return join(getConferenceInformationHolder().getOrCreate(result.conferenceId, result.conferenceAlias).getConference());
                    })
                    .then(solver::resolve)
                    .error(solver::reject);
        });
    }

    /**
     * Leaves the current conference and releases the local media.
     */
    public Promise<Boolean> leave() {
        return new Promise<>(solver -> {
            ConferenceInformation information = current;
            // current is set from the start of join, so a conference that is still joining passes
            // this check.
            if (null == information) {
                throw new NotInConferenceException();
            }
            // The timeout is cancelled first so it cannot fire while leaving.
            removeTimeoutCallbacks();
            setStatus(information, ConferenceStatus.LEAVING);
            IRestApiConferenceAccess api = getWebService(IRestApiConferenceAccess.class);
            // the engine's log of the conference, kept while the telemetry enables it, and for a
            // voice conference a dump of the engine, made before it is released
            File log = mediaDevice().getGlobalLogFile();
            // The log file and the engine are read once here and used by the later steps; the dump
            // is made before releaseMedia runs.
            MediaSDK media = mediaDevice().getMedia();
            TelemetryService telemetry = getSDKService(TelemetryService.class);
            // Leave is sent first. The next step makes a dump only when there is a log file, an
            // engine and a voice conference; otherwise it resolves null so the chain still goes
            // on.
            HttpHelper.promise(api.leave(information.getConference().getId(), new IRestApiConferenceAccess.LeaveBody()),
                    ServerErrorOrigin.LEAVE)
                    .then((ThenPromise<HttpHelper.HttpAnswer, DvcClientDump>) answer -> null != log && null != media
                            && information.getConference().isDolbyVoice() ? media.createDvcClientDump() : Promise.resolve(null))
                    .then((ThenPromise<DvcClientDump, Boolean>) dump -> {
                        // The dump file is placed in the log file's folder. A failed upload is
                        // only printed and does not stop the leave.
                        if (null != dump) {
                            telemetry.uploadDvcDump(information, dump.getFile(log.getParentFile())).error(Throwable::printStackTrace);
                        }
                        // Release comes after the dump, which needs the engine.
                        return mediaDevice().releaseMedia();
                    })
                    .then(released -> {
                        // The log is uploaded once the engine is released; as with the dump, a
                        // failure is only printed.
                        if (null != log) {
                            telemetry.uploadDvcLog(information, log).error(Throwable::printStackTrace);
                        }
                        // A failed leave request rejects before these steps, so current, the
                        // spatial audio, the participants and the media all stay as they were.
                        current = null;
                        if (null != spatialAudio) {
                            spatialAudio.release();
                            spatialAudio = null;
                        }
                        // Cleared because addParticipant only skips ids already listed, so a later
                        // join of the same information would otherwise keep these entries.
                        information.getConference().getParticipants().clear();
                        information.setAudioState(MediaState.STOPPED);
                        setStatus(information, ConferenceStatus.LEFT);
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }

    /**
     * Sets how long to wait, in milliseconds, for a first participant once joined before leaving;
     * a negative value waits forever.
     */
    public void setTimeOut(long timeout) {
        // Zero also arms nothing. The new value takes effect the next time sendTimeoutCallbacks
        // runs.
        this.timeout = timeout;
    }

    /**
     * Marks the pending runnable canceled and also removes it from the main handler; with none
     * pending it does nothing.
     */
    void removeTimeoutCallbacks() {
        if (null != timeoutRunnable) {
            timeoutRunnable.setCanceled(true);
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * Arms the leave-after-timeout while nobody but the local user is in the conference.
     */
    void sendTimeoutCallbacks() {
        // Re-arming cancels the old runnable first, so at most one is pending. With timeout 30000
        // and no remote participant on air, the runnable runs on the main thread 30000 ms later
        // unless it is removed.
        removeTimeoutCallbacks();
        if (timeout > 0 && isInConference() && !hasRemoteParticipant()) {
            timeoutRunnable = new TimeoutRunnable(this, getEventBus(), timeout);
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    /**
     * Only a non-local participant that is ON_AIR counts, so one still CONNECTING or already LEFT
     * does not stop the timeout from being armed.
     */
    private boolean hasRemoteParticipant() {
        for (Participant participant : getParticipants()) {
            if (!participant.isLocal() && ConferenceParticipantStatus.ON_AIR == participant.getStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the status before posting it, so a listener reading the information sees the new
     * value.
     */
    private void setStatus(ConferenceInformation information, ConferenceStatus status) {
        information.setStatus(status);
        getEventBus().post(new ConferenceStatusUpdatedEvent(information.getConference(), status));
    }

    // </editor-fold>

    // <editor-fold desc="Media negotiation">

    /**
     * The engine answers the offer for the participant's peer connection, and the answer goes to
     * the server.
     */
    Promise<Boolean> answerOffer(ConferenceInformation information, String participantId, OfferDescription offer,
                                 List<OfferCandidate> candidates, PeerConnectionState state) {
        return new Promise<>(solver -> {
            MediaSDK media = mediaDevice().getMedia();
            // Without an engine there is nothing to answer with; join makes the engine before it
            // calls here.
            if (null == media) {
                throw new IllegalStateException("No media to answer with");
            }
            // The server's candidates are copied field for field into the engine's candidate type.
            List<SdpCandidate> remote = Map.map(candidates, it -> new SdpCandidate(it.sdpMid, it.sdpMLineIndex, it.sdp));
            media.createAnswerForPeer(participantId, state, 0, new SdpDescription(offer.type, offer.sdp), remote)
                    .then((ThenPromise<com.calvofen.sdk.media.peer.SdpMessage, HttpHelper.HttpAnswer>) answer -> {
                        // A null answer from the engine rejects the chain instead of posting an
                        // empty answer.
                        if (null == answer) {
                            throw new IllegalStateException("The engine gave no answer for " + participantId);
                        }
                        // The media device keeps the latest local SDP.
                        mediaDevice().updateSDP(answer.getDescription().sdp);
                        // The answer keeps the offer's oid next to the engine's type and SDP.
                        OfferDescription description = new OfferDescription(answer.getDescription().type, answer.getDescription().sdp, offer.oid);
                        List<OfferCandidate> local = Map.map(answer.getCandidates(), it -> {
                            OfferCandidate candidate = new OfferCandidate();
                            candidate.sdpMid = it.sdpMid;
                            candidate.sdpMLineIndex = it.sdpMLineIndex;
                            candidate.sdp = it.sdp;
                            return candidate;
                        });
                        // Sent through the one-argument getWebService, so this call does not go
                        // through the conference-token client.
                        return HttpHelper.promise(getWebService(IRestApiAnswer.class).answer(information.getConference().getId(),
                                new IRestApiAnswer.AnswerBody(participantId, description, local)), ServerErrorOrigin.JOIN);
                    })
                    .then(sent -> {
                        // Resolves true only after the server has accepted the answer.
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }

    /**
     * The server offers anew when the conference's streams change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OfferCreated event) {
        // Offers are ignored when there is no current conference or when they name a different
        // one. A failed renegotiation is only logged.
        ConferenceInformation information = current;
        if (null == information || !information.getConference().getId().equals(event.conferenceId)) {
            return;
        }
        answerOffer(information, event.userId, event.description, event.candidates, PeerConnectionState.from(event.state))
                .error(error -> logger.e("renegotiation failed", error));
    }

    // </editor-fold>

    // <editor-fold desc="Participants">

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantAdded event) {
        // Only conferences the holder already knows are updated. The status is parsed with
        // fromString, so an unknown string gives UNKNOWN. If the id is already listed, the new
        // object is dropped and the listed participant keeps its old status.
        ConferenceInformation information = getConferenceInformation(event.conferenceId);
        if (null != information) {
            Participant participant = participantFactory.createParticipant(event.participantId,
                    new ParticipantInfo(event.name, event.externalId, event.avatarUrl));
            participant.updateStatus(ConferenceParticipantStatus.fromString(event.status));
            addParticipant(information, participant);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantUpdated event) {
        ConferenceInformation information = getConferenceInformation(event.conferenceId);
        if (null == information) {
            return;
        }
        // An update for an unlisted participant adds it first; its status is then set like any
        // other.
        Participant participant = findParticipant(information, event.participantId);
        if (null == participant) {
            participant = participantFactory.createParticipant(event.participantId,
                    new ParticipantInfo(event.name, event.externalId, event.avatarUrl));
            addParticipant(information, participant);
        }
        participant.updateStatus(ConferenceParticipantStatus.fromString(event.status));
        // ON_AIR tells the stream wrapper that the participant joined and gives its audio flag; in
        // the current conference it also cancels the timeout. LEFT tells the wrapper the
        // participant left. Other statuses, such as KICKED or DECLINE, only change the stored
        // status.
        if (ConferenceParticipantStatus.ON_AIR == participant.getStatus()) {
            mediaStreamListener.onParticipantJoined(participant);
            mediaStreamListener.onParticipantUpdated(participant, event.isAudio());
            if (information == current) {
                removeTimeoutCallbacks();
            }
        } else if (ConferenceParticipantStatus.LEFT == participant.getStatus()) {
            mediaStreamListener.onParticipantLeft(participant);
        }
    }

    /**
     * The server renews the conference's access token; its message is acknowledged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateTokenEvent event) {
        // The token is stored only for a known conference whose event has content. The ack is sent
        // whenever amu is present, even for an unknown conference.
        ConferenceInformation information = getConferenceInformation(event.conferenceId);
        if (null != information && null != event.content) {
            information.setConferenceToken(event.content.access_token);
        }
        if (null != event.amu) {
            session().sendAck(new AckMessage(event.amu));
        }
    }

    /**
     * A conference's recording started or stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecordingStatusUpdatedEvent event) {
        ConferenceInformation information = getConferenceInformation(event.conferenceId);
        if (null != information) {
            // valueOf needs the exact constant name, RECORDING or NOT_RECORDING. Any other string
            // throws IllegalArgumentException, and a null one throws NullPointerException.
            information.getConference().getRecordingInformation().setRecordingStatus(RecordingStatus.valueOf(event.recordingStatus));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantKicked event) {
        // An unknown conference or participant is ignored. A kicked participant stays in the list
        // with status KICKED.
        ConferenceInformation information = getConferenceInformation(event.conferenceId);
        Participant participant = null == information ? null : findParticipant(information, event.participantId);
        if (null != participant) {
            participant.updateStatus(ConferenceParticipantStatus.KICKED);
            mediaStreamListener.onParticipantLeft(participant);
        }
    }

    private void addParticipant(ConferenceInformation information, Participant participant) {
        // Keeps ids unique in the list. A participant with a null id never matches, so each such
        // participant is added.
        if (null == findParticipant(information, participant.getId())) {
            information.getConference().getParticipants().add(participant);
        }
    }

    private static Participant findParticipant(ConferenceInformation information, String participantId) {
        // Searches the given conference, whereas findParticipantById searches only the current
        // one; a null id never matches.
        return Map.find(information.getConference().getParticipants(), it -> it.getId() != null && it.getId().equals(participantId));
    }

    /**
     * Invites the participants, by the app's ids for them.
     */
    public Promise<List<Participant>> invite(String conferenceId, List<ParticipantInfo> participants) {
        // Only the external ids are sent; the promise resolves with participants built from the
        // infos passed in.
        return sendInvitation(conferenceId, participants,
                api -> api.invite(conferenceId, new SdkConferenceInvitation(Map.map(participants, ParticipantInfo::getExternalId))));
    }

    /**
     * Invites the participants with the permissions each is to have.
     */
    public Promise<List<Participant>> inviteWithPermissions(String conferenceId, List<ParticipantInvited> participants) {
        // The participants to build are taken from each invitation, and the whole invitation list,
        // permissions included, becomes the request body.
        return sendInvitation(conferenceId, Map.map(participants, ParticipantInvited::getParticipant),
                api -> api.invite(conferenceId, new IRestApiConferenceAccess.InvitationNewArch(participants)));
    }

    private Promise<List<Participant>> sendInvitation(String conferenceId, List<ParticipantInfo> participants,
                                                      java.util.function.Function<IRestApiConferenceAccess, retrofit2.Call<okhttp3.ResponseBody>> call) {
        return new Promise<>(solver -> {
            // A conference the holder does not know gives null information, and getWebService then
            // falls back to the client without the conference token.
            ConferenceInformation information = getConferenceInformation(conferenceId);
            IRestApiConferenceAccess api = getWebService(IRestApiConferenceAccess.class, information);
            HttpHelper.promise(call.apply(api), ServerErrorOrigin.INVITE)
                    .then(answer -> {
                        // The participants are built locally from the infos, not from the server's
                        // answer, and they are not added to the conference's list.
                        solver.resolve(Map.map(participants, participantFactory::createParticipant));
                    })
                    .error(solver::reject);
        });
    }

    /**
     * Changes what the participants may do in the current conference.
     */
    public Promise<Boolean> updatePermissions(List<ParticipantPermissions> permissions) {
        // current may be null here and is passed as is; getWebService with null information gives
        // the client without a conference token.
        return new UpdatePermissionsPromise(this, mediaDevice(), getWebService(IRestApiConferenceAccess.class, current),
                current, getEventBus(), permissions).createPromise();
    }

    /**
     * Changes which participants' videos the server forwards, and how many.
     */
    public Promise<Boolean> videoForwarding(VideoForwardingOptions options) {
        // Built the same way as updatePermissions, on the current conference.
        return new VideoForwardingPromiseable(this, mediaDevice(), getWebService(IRestApiConferenceAccess.class, current),
                current, getEventBus(), options).createPromise();
    }

    /**
     * The participants' places in the current conference, when it was created with spatial audio.
     */
    public SpatialAudioInterface getSpatialAudio() {
        return spatialAudio;
    }

    /**
     * How loud the participant is in the current conference, from 0.
     */
    public double audioLevel(Participant participant) {
        // Reads the aggregator for the current conference, which is null when there is none.
        return audioLevels.audioLevel(getConference(), participant.getId());
    }

    /**
     * Whether the server counts the participant among the current conference's active speakers.
     */
    public boolean isSpeaking(Participant participant) {
        return audioLevels.isActiveSpeaker(getConference(), participant);
    }

    // </editor-fold>

    // <editor-fold desc="Subscriptions">

    /**
     * Follows the events of the conference of the alias, without joining it.
     */
    public Promise<Boolean> subscribe(String conferenceAlias) {
        // Uses the plain REST client, without a conference token.
        return new SubscribeConferenceEventPromiseable(this, mediaDevice(), getWebService(IRestApiOutConference.class),
                conferenceAlias, getEventBus()).createPromise();
    }

    public Promise<Boolean> unsubscribe(String conferenceAlias) {
        return new UnsubscribeConferenceEventPromiseable(this, mediaDevice(), getWebService(IRestApiOutConference.class),
                conferenceAlias, getEventBus()).createPromise();
    }

    /**
     * Is told when the current conference's call starts.
     */
    public Promise<Boolean> subscribeForCall() {
        // current is passed as is, and it is null outside a conference.
        return new SubscribeForCallStartPromiseable(this, mediaDevice(), getWebService(IRestApiOutConference.class),
                current, getEventBus()).createPromise();
    }

    public Promise<Boolean> unsubscribeFromCall() {
        return new UnsubscribeForCallStartPromiseable(this, mediaDevice(), getWebService(IRestApiOutConference.class),
                current, getEventBus()).createPromise();
    }

    // </editor-fold>

    // <editor-fold desc="State">

    public ConferenceInformation getCurrentConference() {
        return current;
    }

    /**
     * Only looks the id up, so an unknown id gives null, unlike getConference(String), which makes
     * the entry.
     */
    public ConferenceInformation getConferenceInformation(String conferenceId) {
        return getConferenceInformationHolder().get(conferenceId);
    }

    public String getConferenceId() {
        // Null when there is no current conference.
        return Opt.of(current).then(ConferenceInformation::getConference).then(Conference::getId).orNull();
    }

    public Conference getConference() {
        return Opt.of(current).then(ConferenceInformation::getConference).orNull();
    }

    /**
     * The conference of the id, known from now on.
     */
    public Conference getConference(String conferenceId) {
        // getOrCreate is called with a null alias, so an id not seen before gets an entry with no
        // alias.
        return getConferenceInformationHolder().getOrCreate(conferenceId, null).getConference();
    }

    public List<Participant> getParticipants() {
        // Without a current conference this is a new empty list, so adding to it changes nothing.
        return Opt.of(getConference()).then(Conference::getParticipants).or(new ArrayList<>());
    }

    public Participant findParticipantById(String participantId) {
        // Looks only in the current conference; a null id never matches.
        return Map.find(getParticipants(), it -> it.getId() != null && it.getId().equals(participantId));
    }

    public ParticipantFactory getParticipantFactory() {
        return participantFactory;
    }

    public boolean isInConference() {
        // True only in JOINED: while JOINING or LEAVING, current is set but this is false.
        return null != current && ConferenceStatus.JOINED == current.getStatus();
    }

    public boolean isLive() {
        return isInConference();
    }

    /**
     * Whether the participant's video may reach the local user: always for the local user,
     * otherwise while the server forwards it.
     */
    public Boolean isVideoPossiblyEnabled(String participantId) {
        if (null != participantId && participantId.equals(session().getParticipantId())) {
            return true;
        }
        List<String> forwarded = Opt.of(current).then(ConferenceInformation::getVideoForwarding)
                .then(it -> it.getVideoParticipants()).orNull();
        // No forwarding information, or an empty list, counts as everyone forwarded. With [a, b]
        // forwarded, c gives false and a gives true.
        return null == forwarded || forwarded.isEmpty() || forwarded.contains(participantId);
    }

    public HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        // Null while there is no engine.
        return Opt.of(mediaDevice().getMedia()).then(MediaSDK::getAlarmsStatus).orNull();
    }

    /**
     * Stops the local camera.
     */
    public Promise<Boolean> stopVideo() {
        return getSDKService(VideoService.class).getLocal().stop();
    }

    public String handleError(Throwable error) {
        logger.e("conference error", error);
        // Gives the message, or the error's string form when the message is null; a null error
        // gives "null".
        return Opt.of(error).then(Throwable::getMessage).or(String.valueOf(error));
    }

    public void postBackground(Runnable runnable) {
        // Runs the runnable on the shared background thread, in the order posted.
        background.post(runnable);
    }

    // </editor-fold>

    /**
     * Keeps each participant's streams as the engine reports them, and posts connection changes.
     */
    private class ParticipantStreams implements StreamListener {
        /**
         * An unknown id in the current conference gets a participant with empty info, so a stream
         * does not wait for that participant's event. With no current conference this gives null,
         * and the stream is dropped.
         */
        private Participant participant(String participantId) {
            Participant participant = findParticipantById(participantId);
            if (null == participant && null != current) {
                participant = participantFactory.createParticipant(participantId, new ParticipantInfo());
                addParticipant(current, participant);
            }
            return participant;
        }

        @Override
        public void onStreamAdded(String participantId, MediaStream stream) {
            // Added and updated streams, camera or screen, all go through insertOrUpdate on the
            // participant's handler.
            Opt.of(participant(participantId)).then(it -> it.streamsHandler().insertOrUpdate(stream));
        }

        @Override
        public void onStreamUpdated(String participantId, MediaStream stream) {
            onStreamAdded(participantId, stream);
        }

        @Override
        public void onStreamRemoved(String participantId) {
            // Removal only looks participants up and never makes one; it drops only the Camera
            // stream.
            Opt.of(findParticipantById(participantId)).then(it -> it.streamsHandler().remove(MediaStreamType.Camera));
        }

        @Override
        public void onScreenStreamAdded(String participantId, MediaStream stream) {
            onStreamAdded(participantId, stream);
        }

        @Override
        public void onScreenStreamRemoved(String participantId) {
            // Drops only the ScreenShare stream.
            Opt.of(findParticipantById(participantId)).then(it -> it.streamsHandler().remove(MediaStreamType.ScreenShare));
        }

        @Override
        public void onShutdown() {
            // Clears every stream of each participant in the current conference, leaving the
            // participants themselves listed.
            for (Participant participant : getParticipants()) {
                participant.streamsHandler().removeAllStreams();
            }
        }

        @Override
        public void onIceCandidateDiscovered(String participantId, SdpCandidate[] candidates) {
        }

        @Override
        public void onPeerConnectionStatusChanged(String participantId, org.webrtc.PeerConnection.PeerConnectionState state) {
            // Posted on the event bus for listeners; the service keeps no peer-connection state of
            // its own.
            getEventBus().post(new PeerConnectionStatusChangedEvent(participantId, state));
        }

        @Override
        public void onDvcError(String clientId, String error) {
            // Engine errors and peer-connection errors are only logged.
            logger.e("engine error " + clientId + ": " + error);
        }

        @Override
        public void onPeerConnectionError(String participantId, Throwable error) {
            logger.e("peer connection error for " + participantId, error);
        }
    }
}
