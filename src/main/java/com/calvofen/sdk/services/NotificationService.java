/*
 * Keeps the client's notification subscriptions in step with the server and passes websocket
 * notifications on to the subscription center. subscribe and unsubscribe share apply, which checks
 * the list, calls the REST endpoint only when a subscription needs the network, and records the
 * change locally through SubscriptionCenter once the server accepts it. The nested Events object
 * is registered on the event bus in the constructor. It subscribes to invitations again whenever
 * the websocket reconnects and forwards conference and participant websocket events. The invite
 * and decline methods delegate to the conference service.
 */
package com.calvofen.sdk.services;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitializedException;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.network.endpoints.IRestApiSubscribe;
import com.calvofen.sdk.push.center.NotificationCenter;
import com.calvofen.sdk.push.center.SubscriptionCenter;
import com.calvofen.sdk.push.center.subscription.register.BaseSubscription;
import com.calvofen.sdk.push.center.subscription.register.SubscribeInvitation;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.promises.DeclinePromise;
import com.calvofen.sdk.services.notification.events.ConferenceStatusNotificationEvent;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceActiveParticipants;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceCreated;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceEnded;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantJoined;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantLeft;
import com.calvofen.sdk.services.notification.internal.WebsocketConferenceStatusNotificationEvent;
import com.calvofen.sdk.utils.Callback;
import com.calvofen.sdk.utils.DeprecatedSince;
import com.calvofen.sdk.utils.Getter;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class NotificationService extends AbstractCalvofenService {

    private Events events = new Events();

    public final NotificationCenter center = NotificationCenter.instance;
    final SubscriptionCenter subscription = SubscriptionCenter.instance;

    public NotificationService(@NonNull SdkEnvironmentHolder environment) {
        super(environment);

        // The notification center gets isUserLoggedIn as its login check, bound to this service's
        // session lookup.
        center.init(environment.getEventBus(), environment.getApplicationContext(), this::isUserLoggedIn);
        getEventBus().register(events);
    }

    public Promise<Boolean> subscribe(@NonNull BaseSubscription... objects) {
        // Copies the varargs into a mutable list before delegating; unsubscribe does the same.
        return subscribe(new ArrayList<>(Arrays.asList(objects)));
    }

    public Promise<Boolean> subscribe(@NonNull List<BaseSubscription> objects) {
        // The getter runs only when a network call is needed. It yields null when no subscribe web
        // service is available.
        return apply(objects, subscription::subscribe, () -> {
            return Opt.of(getWebService(IRestApiSubscribe.class))
                    .then(api -> api.subscribe(new IRestApiSubscribe.Subscriptions(objects)))
                    .orNull();
        }, ServerErrorOrigin.SUBSCRIBE);
    }

    public Promise<Boolean> unsubscribe(@NonNull BaseSubscription... objects) {
        return unsubscribe(new ArrayList<>(Arrays.asList(objects)));
    }

    public Promise<Boolean> unsubscribe(@NonNull List<BaseSubscription> objects) {
        return apply(objects, subscription::unsubscribe, () -> {
            return Opt.of(getWebService(IRestApiSubscribe.class))
                    .then(api -> api.unsubscribe(new IRestApiSubscribe.Subscriptions(objects)))
                    .orNull();
        }, ServerErrorOrigin.UNSUBSCRIBE);
    }

    /**
     * Rejects with CalvofenSDKNotInitializedException when there is no call getter, and with
     * IllegalStateException for a null or empty list. Example: for two subscriptions where one
     * reports isNetworkCall, one request carries both, and the callback is applied to each only
     * after that request succeeds. If none needs the network, the callback runs at once and the
     * promise is already resolved true.
     */
    private Promise<Boolean> apply(@NonNull List<BaseSubscription> objects, @NonNull Callback<BaseSubscription> callback, @Nullable Getter<Call<ResponseBody>> call, ServerErrorOrigin origin) {
        if (null == call) {
            return Promise.reject(new CalvofenSDKNotInitializedException());
        } else if (Opt.of(objects).then(List::size).or(0) == 0) {
            return Promise.reject(new IllegalStateException("Need to have subscribable object"));
        } else {
            if (null != Map.find(objects, subscription -> Opt.of(subscription).then(BaseSubscription::isNetworkCall).or(false))) {
                return new Promise<>(solver -> {

                    Call<ResponseBody> body = call.get();
                    // An HTTP failure rejects with the error from HttpHelper, and the local
                    // callback never runs.
                    HttpHelper.promise(body, origin)
                            .then((result) -> {
                                Map.safeApply(objects, callback);
                                solver.resolve(true);
                            }).error(solver::reject);
                });
            } else {
                Map.safeApply(objects, callback);
                return Promise.resolve(true);
            }
        }
    }

    /**
     * Logged in means the session has a non-empty participant id.
     */
    private boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getSDKService(SessionService.class).getParticipantId());
    }

    @Deprecated
    @DeprecatedSince("3.6")
    public Promise<List<Participant>> invite(String conferenceId, List<ParticipantInfo> participantInfos) {
        return CalvofenSDK.conference().invite(conferenceId, participantInfos);
    }


    /**
     * conference must not be null; only its id is forwarded.
     */
    public Promise<List<Participant>> invite(Conference conference, List<ParticipantInfo> participantInfos) {
        return invite(conference.getId(), participantInfos);
    }

    public Promise<List<Participant>> inviteWithPermissions(Conference conference, final List<ParticipantInvited> participantInfos) {
        return CalvofenSDK.conference().inviteWithPermissions(conference.getId(), participantInfos);
    }

    /**
     * A null conference becomes the empty id, which is still passed to the lookups and to
     * DeclinePromise. Conference information is looked up from the conference service to scope the
     * web service, and again through CalvofenSDK.conference() for the promise itself.
     */
    public Promise<Boolean> decline(@Nullable Conference conference) {
        String conferenceId = Opt.of(conference)
                .then(Conference::getId)
                .or("");

        ConferenceInformation information = getSDKService(ConferenceService.class).getConferenceInformation(conferenceId);

        DeclinePromise promise = new DeclinePromise(
                CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiConferenceAccess.class,
                        information),
                CalvofenSDK.conference().getConferenceInformation(conferenceId),
                getEventBus(),
                conferenceId);

        return promise.createPromise();
    }

    @Deprecated
    @DeprecatedSince("3.6")
    public Promise<Boolean> decline(String conferenceId) {
        // A null id becomes the empty id before the lookup. The Conference found may itself be
        // null, and decline(Conference) handles that.
        conferenceId = Opt.of(conferenceId).or("");
        Conference conference = CalvofenSDK.conference().getConference(conferenceId);
        return decline(conference);
    }

    /**
     * Every handler runs on the main thread.
     */
    public class Events {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SocketStateChangeEvent event) {
            // Each reconnect registers the invitation subscription again and starts it with
            // execute(), without waiting for the result.
            if (WebSocketState.CONNECTED.equals(event.state)) {
                //websocket status is now reconnected
                subscribe(new SubscribeInvitation()).execute();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WebSocketConferenceCreated created) {
            // Websocket payloads are converted with to() before they reach the subscription
            // center; the four handlers below do the same.
            subscription.onEvent(created.to());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WebSocketConferenceEnded ended) {
            subscription.onEvent(ended.to());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WebSocketParticipantJoined joined) {
            subscription.onEvent(joined.to());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WebSocketParticipantLeft left) {
            subscription.onEvent(left.to());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WebSocketConferenceActiveParticipants ev) {
            subscription.onEvent(ev.to());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WebsocketConferenceStatusNotificationEvent event) {
            // Posts the status again as a public event on the same bus, with participants
            // converted through asParticipants().
            getEventBus().post(new ConferenceStatusNotificationEvent(
                    event.conferenceId,
                    event.conferenceAlias,
                    event.isLive,
                    event.startTimestamp,
                    event.asParticipants()
            ));
        }
    }

}
