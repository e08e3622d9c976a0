/*
 * Builds a promise that first checks the client is in a conference and is not a listener of a
 * voice conference. It then asks the audio/video endpoint to start media for one participant. Each
 * failed check rejects before any request is sent, and a server failure is tagged START_AUDIO and
 * rejected unchanged. On success, the participant and false go to the shared stream wrapper before
 * the promise resolves true, so local stream state changes only after the server agrees.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.InDolbyVoiceConferenceListenerException;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.stream.FakeMediaStreamWrapper;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the server to start one remote participant's audio. Once the server confirms, it marks that
 * participant's stream as audio-stopped locally and resolves true.
 */
public class StartRemoteAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    /**
     * Static, so one tagged logger serves every instance.
     */
    private final static CalvofenLogger Logger = new CalvofenLogger("StartRemoteAudioPromise");

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * Target of the request: its id is sent to the endpoint, and the object itself is handed to
     * the stream wrapper.
     */
    private final Participant participant;
    private final FakeMediaStreamWrapper mediaStreamWrapper;

    public StartRemoteAudioPromise(final ConferenceService parent, MediaDeviceService mediaDeviceService,
                                  IRestApiAudioVideo apiService,
                                  ConferenceInformation conferenceInformation,
                                  final EventBus eventBus,
                                  final ConferenceInformationHolder conferenceInformationHolder,
                                  final Participant participant,
                                  final FakeMediaStreamWrapper mediaStreamWrapper) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
        this.mediaStreamWrapper = mediaStreamWrapper;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo service) {
        return new Promise<Boolean>(solver -> {
            ConferenceInformation conferenceInformation = getInformation();

            // A missing information object and the parent's not-in-conference answer both lead to
            // the same NotInConferenceException. The null test comes first, so the later
            // getConference calls never run on a null object.
            if (null == conferenceInformation || !getParent().isInConference()) {
                Logger.d("start remote audio: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // Listeners of a voice conference cannot use this call, so it rejects before any
            // request is sent.
            if (conferenceInformation.getConference().isDolbyVoice() && ConferenceParticipantType.LISTENER.equals(conferenceInformation.getConferenceParticipantType())) {
                Logger.d("stopAudio: in listener mode");
                Promise.reject(solver, new InDolbyVoiceConferenceListenerException());
                return;
            }

            // MediaBody(false, true) is the audio form; the video variant sends (true, false). The
            // conference id comes from the current information object, not from a value fixed at
            // construction.
            HttpHelper.promise(service.startMedia(conferenceInformation.getConference().getId(),
                    participant.getId(), new IRestApiAudioVideo.MediaBody(false, true)),
                    ServerErrorOrigin.START_AUDIO)
                    .then((answer) -> {
                        // Runs only after a successful answer and before resolve, so the wrapper
                        // is updated before the caller's promise settles.
                        mediaStreamWrapper.onParticipantUpdatedStoppedAudio(participant, false);
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
