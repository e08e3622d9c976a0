/*
 * Declares the Retrofit calls that create, join, leave and control a conference, together with the
 * request body classes they send. Each body class turns SDK model objects into public fields, so
 * those field names are the JSON layout on the wire. Some bodies are built by mapping a list of
 * model objects one to one, others by copying a few values or using fixed defaults. Two invite
 * overloads share one path and differ only in body type, so the argument's static type decides
 * which shape is sent.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.sdk.events.restapi.ReplayConferenceResult;
import com.calvofen.sdk.events.restapi.ResumeConference;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.json.CreateConferenceParams;
import com.calvofen.sdk.json.JoinParameters;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.json.SdkConferenceInvitation;
import com.calvofen.sdk.json.SdkConferenceReplayBody;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.models.VideoForwardingStrategy;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiConferenceAccess
{

    @POST("v1/conferences/{id}/decline")
    Call<ResponseBody> decline(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/error")
    Call<ResponseBody> error(@Path("id") String conferenceId, @Body MediaEngineExceptionBody body);

    @POST("v1/conferences/{conferenceId}/invite")
    Call<ResponseBody> invite(@Path("conferenceId") String conferenceId, @Body SdkConferenceInvitation invitation);

    /**
     * Same endpoint as the overload above, but the body carries external profiles built from
     * ParticipantInvited entries instead of an SdkConferenceInvitation.
     */
    @POST("v1/conferences/{conferenceId}/invite")
    Call<ResponseBody> invite(@Path("conferenceId") String conferenceId, @Body InvitationNewArch invitation);

    @POST("v1/conferences/{conferenceId}/kick/{peerId}")
    Call<ResponseBody> kick(@Path("conferenceId") String conferenceId, @Path("peerId") String participantId);

    @POST("v1/conferences/{conferenceId}/permissions")
    Call<ResponseBody> updatePermissions(@Path("conferenceId") String conferenceId, @Body PermissionsUpdateCollection permissions);

    /**
     * Only create and replay declare the JSON content and accept headers explicitly.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/conferences/create" )
    Call<CreateConferenceResult> create(@Body CreateConferenceParams builder);

    /**
     * Takes no arguments and uses GET, yet returns the same result type as create.
     */
    @GET("v1/conferences/demo")
    Call<CreateConferenceResult> demo();

    @POST("v1/conferences/{conferenceId}/leave")
    Call<ResponseBody> leave(@Path("conferenceId") String conferenceId, @Body LeaveBody leaveBody);

    /**
     * The reply to a join is read as a ResumeConference, unlike leave and decline, which return
     * the raw body.
     */
    @POST("v1/conferences/{conferenceId}/join")
    Call<ResumeConference> join(@Path("conferenceId") String conferenceId, @Body JoinParameters mediaConstraints);

    @POST("v1/conferences/{id}/videoforwarding")
    Call<ResponseBody> videoForwarding(@Path("id") String conferenceId, @Body ForwardingStrategyBody forwardingStrategy);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/conferences/{id}/replay" )
    Call<ReplayConferenceResult> replay(@Path("id") String conferenceId, @Body SdkConferenceReplayBody sdkConferenceReplayBody);

    /**
     * Defaults to 16 streams, but ForwardingStrategy always overwrites it with the value given to
     * its constructor.
     */
    class ForwardingStrategyParameters {
        public int maxActiveStreams = 16;
    }

    class ForwardingStrategy {
        /**
         * The reference is final but the object is not; the constructor writes maxActiveStreams
         * into this default instance.
         */
        public final ForwardingStrategyParameters params = new ForwardingStrategyParameters();
        public final VideoForwardingStrategy type;
        public final List<String> forwardingVideoList;

        public ForwardingStrategy(VideoForwardingStrategy type, int maxActiveStreams, List<String> forwardingVideoList) {
            this.type = type;
            this.params.maxActiveStreams = maxActiveStreams;
            this.forwardingVideoList = forwardingVideoList;
        }
    }

    class ForwardingStrategyBody {
        public final ForwardingStrategy forwardingStrategy;

        /**
         * Nests the strategy one level, so the JSON has a forwardingStrategy object that holds
         * type, params and forwardingVideoList.
         */
        public ForwardingStrategyBody(VideoForwardingStrategy forwardingStrategy, int maxActiveStreams, List<String> forwardingVideoList) {
            this.forwardingStrategy = new ForwardingStrategy(forwardingStrategy, maxActiveStreams, forwardingVideoList);
        }
    }

    class LeaveBody {
        /**
         * Every LeaveBody sends the reason hangUp unless a caller reassigns this public field
         * before the call.
         */
        public String reason = "hangUp";
    }

    class MediaEngineExceptionBody {
        public MediaEngineExceptionBody(MediaEngineException exception) {
            // getClass gives the runtime class, so a subclass of MediaEngineException reports its
            // own simple name here.
            errorType = Opt.of(exception).then(MediaEngineException::getClass).then(Class::getSimpleName).orNull();
            errorDescription = Opt.of(exception).then(MediaEngineException::getMessage).orNull();
        }

        public String errorType;
        public String errorDescription;
        public static final String type = "SendErrorRequest";
    }

    class PermissionsUpdate {
        public PermissionsUpdate(String userId, Set<ConferencePermission> permissions) {
            this.userId = userId;
            this.newPermissions = permissions;
        }
        public String userId;
        public Set<ConferencePermission> newPermissions;
    }

    class PermissionsUpdateCollection {
        public List<PermissionsUpdate> userPermissions;

        public PermissionsUpdateCollection(List<ParticipantPermissions> participantPermissions) {
            // Each ParticipantPermissions becomes one PermissionsUpdate keyed by its participant's
            // id; the permission set is passed by reference, not copied.
            userPermissions = Map.map(participantPermissions, permissions -> new PermissionsUpdate(permissions.participant.getId(), permissions.permissions));
        }
    }

    class InvitationParticipant {
        public String externalId;
        public String externalName;
        public String externalPhotoUrl;
        public Set<ConferencePermission> permissions;

        public InvitationParticipant(ParticipantInvited participant) {
            // The invitee's name and avatar URL are sent under the names externalName and
            // externalPhotoUrl.
            externalId = Opt.of(participant.getParticipant()).then(ParticipantInfo::getExternalId).orNull();
            externalName = Opt.of(participant.getParticipant()).then(ParticipantInfo::getName).orNull();
            externalPhotoUrl = Opt.of(participant.getParticipant()).then(ParticipantInfo::getAvatarUrl).orNull();
            // Unlike the profile fields, permissions are read straight from the invite without
            // going through Opt.
            permissions = participant.getPermissions();
        }
    }

    class InvitationNewArch {
        public List<InvitationParticipant> externalProfiles;

        public InvitationNewArch(List<ParticipantInvited> participants) {
            // Converts each invitee through the InvitationParticipant constructor.
            externalProfiles = Map.map(participants, InvitationParticipant::new);
        }
    }
}
