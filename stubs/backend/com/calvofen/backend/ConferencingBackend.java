// Stand-in for the conferencing backend, whose servers cannot be had here: REST and websocket on
// loopback, in memory, answering what the SDK calls.
package com.calvofen.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the conferencing backend, which can't be had here: a small server on loopback, REST
 * and websocket on one port, that keeps its tokens, users and conferences in memory. It grants
 * OAuth tokens to its own key/secret pair (the settings backend.key and backend.secret), identifies
 * users, gives each a websocket, and runs conferences: it offers each joining participant the
 * streams of those already there and tells them, through their websockets, of the newcomer, of
 * media changes, messages, recordings, presentations and invitations; it keeps subscriptions and
 * notifies their holders, and keeps the telemetry uploaded with the configuration it hands out.
 */
public class ConferencingBackend extends Dispatcher {
    /** v1/conferences/{id or alias}[/call, /screenshare, /recording or /videopresentation]/{action}, or v1/conferences/{id}/{media, video or audio}/{participant}/{action} */
    private static final Pattern CONFERENCE = Pattern.compile("^/v1/conferences/([^/]+)/(?:(call|screenshare|recording|videopresentation)/|(media|video|audio)/([^/]+)/)?([a-z]+)$");

    private final ObjectMapper json = new ObjectMapper();
    private final MockWebServer server = new MockWebServer();
    private final String key = System.getProperty("backend.key", "renbeto-key");
    private final String secret = System.getProperty("backend.secret", "renbeto-secret");
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Conference> conferences = new ConcurrentHashMap<>();
    private final ScheduledExecutorService echoes = Executors.newSingleThreadScheduledExecutor();
    /** What reached the telemetry, by type: configuration (one empty entry a load), webrtc, device, dvc, dvc-logs. */
    public final Map<String, List<String>> telemetry = new ConcurrentHashMap<>();
    /** How long, in seconds, the telemetry configuration handed out is valid. */
    public volatile long telemetryTtl = 3600;

    /** A user identified on this server; one from another device has no socket here. */
    public static class User {
        public final String id = UUID.randomUUID().toString();
        /**
         * This stub's jwt is a random UUID, not a JSON Web Token with header, claims and
         * signature, so it carries no decodable data and only serves as a key for byJwt.
         */
        public final String jwt = UUID.randomUUID().toString();
        public String name;
        public String externalId;
        public String userAgent;
        /** The spatial audio update the user last sent. */
        public JsonNode spatial;
        public WebSocket socket;
        public final Set<String> permissions = ConcurrentHashMap.newKeySet();
        public final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
        /** The frames this server sent the user, socket or not. */
        public final List<String> frames = new CopyOnWriteArrayList<>();
        /** The frames the user's socket sent this server: acknowledgements. */
        public final List<String> received = new CopyOnWriteArrayList<>();
    }

    private static class Conference {
        final String id = UUID.randomUUID().toString();
        final String alias;
        String presentation;
        /** A voice conference, as its creator asked (the default); told to each who joins. */
        boolean voice = true;
        /** Whether it was ever recorded, so it can be replayed. */
        boolean recorded;
        final Map<String, User> members = new ConcurrentHashMap<>();

        Conference(String alias) {
            this.alias = alias;
        }
    }

    /** Starts on a free port of 127.0.0.1; the server's base address. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return url();
    }

    public String url() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        echoes.shutdownNow();
        server.shutdown();
    }

    /** An access token, as the app's own server would get one for the app. */
    public String grantToken() {
        String token = UUID.randomUUID().toString();
        accessTokens.add(token);
        return token;
    }

    /** Every access token granted so far stops being accepted. */
    public void expireTokens() {
        accessTokens.clear();
    }

    /** The user that a participant id names. */
    public User user(String participantId) {
        return users.get(participantId);
    }

    /** A user identified from another device; the participant id. */
    public String identify(String name, String externalId) {
        User user = new User();
        user.name = name;
        user.externalId = externalId;
        users.put(user.id, user);
        return user.id;
    }

    /** A participant joins from another device: the others are offered its stream. */
    public String join(String conferenceId, String name, String externalId) {
        String id = identify(name, externalId);
        join(conferences.get(conferenceId), users.get(id));
        return id;
    }

    /** The user invites the users of the app's ids to the conference. */
    public void invite(String conferenceId, String inviterId, List<String> externalIds) {
        Conference conference = conferences.get(conferenceId);
        User inviter = users.get(inviterId);
        for (User user : users.values()) {
            if (!externalIds.contains(user.externalId)) continue;
            ObjectNode frame = json.createObjectNode().put("type", "InvitationReceivedEvent")
                    .put("conferenceId", conference.id).put("confAlias", conference.alias).put("userId", inviter.id)
                    .put("externalId", inviter.externalId).put("externalName", inviter.name);
            send(user.id, frame.toString());
        }
    }

    /** A video presentation's change is echoed to every member, once the request is answered. */
    private MockResponse present(Conference conference, User user, String action, JsonNode body) {
        String type = "pause".equals(action) ? "VideoPresentationPause"
                : "VideoPresentation" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
        if ("start".equals(action)) {
            conference.presentation = UUID.randomUUID().toString();
            type = "VideoPresentationStarted";
        } else if ("stop".equals(action)) {
            type = "VideoPresentationStopped";
        }
        if (null == conference.presentation) return status(404);
        ObjectNode frame = json.createObjectNode().put("type", type).put("key", conference.presentation)
                .put("url", body.path("url").asText(null)).put("timestamp", body.path("timestamp").asLong(0))
                .put("participantId", user.id);
        if ("stop".equals(action)) conference.presentation = null;
        echoes.schedule(() -> {
            for (User member : conference.members.values()) send(member.id, frame.toString());
        }, 100, TimeUnit.MILLISECONDS);
        return status(200);
    }

    /** The user's message reaches the conference's other members. */
    public void broadcast(String conferenceId, String fromId, String message) {
        Conference conference = conferences.get(conferenceId);
        ObjectNode frame = json.createObjectNode().put("type", "ConferenceMessageReceived").put("conferenceId", conferenceId)
                .put("userId", fromId).put("message", message);
        for (User member : conference.members.values()) {
            if (!member.id.equals(fromId)) send(member.id, frame.toString());
        }
    }

    /** The conference's members are told who speaks, as the server hears it. */
    public void speakers(String conferenceId, List<String> participantIds) {
        Conference conference = conferences.get(conferenceId);
        ObjectNode frame = json.createObjectNode().put("type", "ActiveSpeakerChangeEvent").put("conferenceId", conferenceId);
        participantIds.forEach(frame.putArray("activeSpeakers")::add);
        for (User member : conference.members.values()) send(member.id, frame.toString());
    }

    /** Sends a frame to the user's websocket; false when the user has none open. */
    public boolean send(String participantId, String frame) {
        User user = users.get(participantId);
        if (null == user) return false;
        user.frames.add(frame);
        return null != user.socket && user.socket.send(frame);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            if (path.equals("/v1/oauth2/token")) return token(request);
            if (path.equals("/ws")) return socket(request);
            String bearer = bearer(request);
            if (path.equals("/v2/users/identify")) {
                return accessTokens.contains(bearer) ? identify(request) : status(401);
            }
            User user = byJwt(bearer);
            if (null == user) return status(401);
            if (path.equals("/v1/users/logout")) {
                if (null != user.socket) user.socket.close(1000, "logout");
                return status(200);
            }
            if (path.equals("/v1/conferences/create")) return create(request);
            if (path.equals("/v1/conferences/demo")) return demo();
            if (path.startsWith("/v1/telemetry/")) {
                telemetry.computeIfAbsent(path.substring("/v1/telemetry/".length()), type -> new CopyOnWriteArrayList<>())
                        .add(request.getBody().readUtf8());
                if (!path.equals("/v1/telemetry/configuration")) return status(200);
                ObjectNode configuration = json.createObjectNode().put("ttl", telemetryTtl);
                configuration.putObject("webrtc").put("enabled", true).put("samplingFreqSec", 1).put("batch", 2);
                configuration.putObject("dvc").put("enabled", true).put("logLevel", "info");
                configuration.putObject("device").put("enabled", true);
                return ok(configuration);
            }
            if (path.startsWith("/v1/notifications/")) {
                for (JsonNode subscription : json.readTree(request.getBody().readUtf8()).path("subscriptions")) {
                    String key = subscription.path("type").asText() + ":" + subscription.path("conferenceAlias").asText("");
                    if (path.endsWith("/subscribe")) user.subscriptions.add(key);
                    else user.subscriptions.remove(key);
                }
                return status(200);
            }
            Matcher matcher = CONFERENCE.matcher(path);
            if (!matcher.matches()) return status(404);
            if ("recording".equals(matcher.group(2)) && conferences.containsKey(matcher.group(1))) {
                Conference recorded = conferences.get(matcher.group(1));
                recorded.recorded |= "start".equals(matcher.group(5));
                ObjectNode frame = json.createObjectNode().put("type", "RecordingStatusUpdated").put("conferenceId", recorded.id)
                        .put("participantId", user.id).put("recordingStatus", "start".equals(matcher.group(5)) ? "RECORDING" : "NOT_RECORDING");
                for (User member : recorded.members.values()) send(member.id, frame.toString());
                return status(200);
            }
            if ("videopresentation".equals(matcher.group(2)) && conferences.containsKey(matcher.group(1))) {
                return present(conferences.get(matcher.group(1)), user, matcher.group(5),
                        request.getBodySize() > 0 ? json.readTree(request.getBody().readUtf8()) : json.createObjectNode());
            }
            String action = "screenshare".equals(matcher.group(2)) ? "media"
                    : null == matcher.group(3) ? matcher.group(5) : "audio".equals(matcher.group(3)) ? "spatial" : "media";
            if (action.equals("subscribe") || action.equals("unsubscribe")) {
                String subscription = (null != matcher.group(2) ? "call:" : "") + matcher.group(1);
                if (action.equals("subscribe")) user.subscriptions.add(subscription);
                else user.subscriptions.remove(subscription);
                return status(200);
            }
            Conference conference = conferences.get(matcher.group(1));
            if (null == conference) return status(404);
            JsonNode body = request.getBodySize() > 0 ? json.readTree(request.getBody().readUtf8()) : json.createObjectNode();
            switch (action) {
                case "invite":
                    List<String> externalIds = new ArrayList<>();
                    body.path("externalIds").forEach(id -> externalIds.add(id.asText()));
                    for (JsonNode profile : body.path("externalProfiles")) {
                        externalIds.add(profile.path("externalId").asText());
                        for (User invited : users.values()) {
                            if (profile.path("externalId").asText().equals(invited.externalId)) {
                                profile.path("permissions").forEach(p -> invited.permissions.add(p.asText()));
                            }
                        }
                    }
                    invite(conference.id, user.id, externalIds);
                    return status(200);
                case "broadcast":
                    broadcast(conference.id, user.id, body.path("message").asText());
                    return status(200);
                case "decline":
                    for (User other : conference.members.values()) {
                        send(other.id, participant("ParticipantUpdated", conference, user).put("status", "DECLINE").toString());
                    }
                    return status(200);
                case "permissions":
                    for (JsonNode update : body.path("userPermissions")) {
                        User updated = users.get(update.path("userId").asText());
                        if (null == updated) return status(404);
                        updated.permissions.clear();
                        update.path("newPermissions").forEach(p -> updated.permissions.add(p.asText()));
                    }
                    return status(200);
                case "videoforwarding":
                    return forward(conference, user, body.path("forwardingStrategy"));
                case "join":
                    return ok(join(conference, user));
                case "answer":
                    return status(200);
                case "replay":
                    if (!conference.recorded) return status(400);
                    Conference replay = new Conference(conference.alias);
                    conferences.put(replay.id, replay);
                    return created(replay, true);
                case "media":
                    return media(conference, null == matcher.group(4) ? user : users.get(matcher.group(4)), user);
                case "spatial":
                    user.spatial = body;
                    return status(200).setHeader("Content-Type", "application/json").setBody("true");
                case "leave":
                    leave(conference, user);
                    return status(200);
                default:
                    return status(404);
            }
        } catch (Exception e) {
            return status(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse token(RecordedRequest request) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(request.getHeader("Authorization"))
                || !request.getBody().readUtf8().contains("grant_type=client_credentials")) {
            return status(401);
        }
        // expires_in announces 3600 seconds, but this stub never lets a token lapse with time,
        // unlike an OAuth 2.0 server, where expires_in is the token's lifetime; here only
        // expireTokens withdraws tokens.
        return ok(json.createObjectNode().put("access_token", grantToken()).put("expires_in", 3600));
    }

    private MockResponse identify(RecordedRequest request) throws IOException {
        JsonNode body = json.readTree(request.getBody().readUtf8());
        User user = new User();
        user.name = body.path("name").asText(null);
        user.externalId = body.path("externalId").asText(null);
        user.userAgent = request.getHeader("User-Agent");
        users.put(user.id, user);
        String socket = url().replaceFirst("^http", "ws") + "ws";
        return ok(json.createObjectNode().put("user_id", user.id).put("wsUri", socket)
                .put("user_token", user.jwt).put("jwt_user_token", user.jwt))
                .addHeader("Set-Cookie", "session=" + user.id + "; Path=/");
    }

    private MockResponse socket(RecordedRequest request) {
        User user = byJwt(request.getRequestUrl().queryParameter("Token"));
        if (null == user) return status(401);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                user.socket = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                user.received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (user.socket == webSocket) user.socket = null;
            }
        });
    }

    private MockResponse create(RecordedRequest request) throws IOException {
        JsonNode body = json.readTree(request.getBody().readUtf8());
        String alias = body.path("conferenceAlias").asText(null);
        Conference conference = null;
        for (Conference existing : conferences.values()) {
            if (null != alias && alias.equals(existing.alias)) conference = existing;
        }
        boolean isNew = null == conference;
        if (isNew) {
            conference = new Conference(alias);
            conference.voice = body.path("params").path("dolbyVoice").asBoolean(true);
            conferences.put(conference.id, conference);
            notify(conference, "Created", null);
        }
        return created(conference, isNew);
    }

    /** A new demo conference, with two demo participants on air in it. */
    private MockResponse demo() {
        Conference conference = new Conference("demo");
        conferences.put(conference.id, conference);
        for (int i = 1; i <= 2; i++) {
            User demo = users.get(identify("Demo " + i, "demo-" + i));
            conference.members.put(demo.id, demo);
        }
        return created(conference, true);
    }

    private MockResponse created(Conference conference, boolean isNew) {
        return ok(json.createObjectNode().put("conferenceId", conference.id).put("conferenceAlias", conference.alias)
                .put("isNew", isNew).put("ownerToken", UUID.randomUUID().toString()).put("isProtected", false));
    }

    /**
     * Tells the users subscribed to the kind of event for the conference's alias (following the
     * conference's events subscribes to its participants' arrivals too); active participants are
     * told as the ids of those in the conference now.
     */
    private void notify(Conference conference, String subscription, User participant) {
        String type = "Created".equals(subscription) ? "ConferenceCreatedNotification"
                : "Ended".equals(subscription) ? "ConferenceEndedNotification"
                : "ActiveParticipants".equals(subscription) ? subscription : subscription + "Notification";
        ObjectNode frame = json.createObjectNode().put("type", type).put("conferenceId", conference.id)
                .put("conferenceAlias", conference.alias);
        if (null != participant) {
            frame.put("participantId", participant.id).put("externalId", participant.externalId).put("name", participant.name);
        }
        if ("ActiveParticipants".equals(subscription)) {
            ArrayNode participants = frame.putArray("participants");
            conference.members.keySet().forEach(participants::add);
        }
        for (User subscriber : users.values()) {
            boolean following = "ParticipantJoined".equals(subscription) && subscriber.subscriptions.contains(conference.alias);
            if ((following || subscriber.subscriptions.contains(subscription + ":" + conference.alias))
                    && !conference.members.containsKey(subscriber.id)) {
                send(subscriber.id, frame.toString());
            }
        }
    }

    /** The newcomer is told who is on air and offered their streams, and each other gets the newcomer's. */
    private ObjectNode join(Conference conference, User user) {
        conference.members.put(user.id, user);
        for (User other : conference.members.values()) {
            if (other == user) continue;
            send(user.id, participant("ParticipantUpdated", conference, other).toString());
            send(other.id, participant("ParticipantAdded", conference, user).toString());
            send(other.id, participant("ParticipantUpdated", conference, user).toString());
            send(other.id, offer(conference, other).put("type", "OfferCreated").put("userId", other.id).toString());
        }
        notify(conference, "ParticipantJoined", user);
        notify(conference, "ActiveParticipants", null);
        ObjectNode resume = offer(conference, user).put("conferenceAlias", conference.alias).put("dolbyVoice", conference.voice);
        ArrayNode participants = resume.putArray("participants");
        for (User other : conference.members.values()) {
            if (other != user) participants.add(participant(null, conference, other));
        }
        return resume;
    }

    /** The videos forwarded to the user: those asked for, else the first others, at most the maximum. */
    private MockResponse forward(Conference conference, User user, JsonNode strategy) {
        int max = strategy.path("params").path("maxActiveStreams").asInt(4);
        List<String> asked = new ArrayList<>();
        strategy.path("forwardingVideoList").forEach(id -> asked.add(id.asText()));
        ObjectNode frame = json.createObjectNode().put("type", "VideoForwardedChanged").put("conferenceId", conference.id);
        ArrayNode forwarded = frame.putArray("videoForwardedId");
        for (User other : conference.members.values()) {
            if (other != user && forwarded.size() < max && (asked.isEmpty() || asked.contains(other.id))) {
                forwarded.add(other.id);
            }
        }
        send(user.id, frame.toString());
        return status(200);
    }

    /**
     * A participant's media started or stopped: the requester is offered anew, and so is each
     * other member.
     */
    private MockResponse media(Conference conference, User participant, User requester) {
        if (null == participant || !conference.members.containsKey(participant.id)) return status(404);
        for (User other : conference.members.values()) {
            if (other != requester) {
                send(other.id, offer(conference, other).put("type", "OfferCreated").put("userId", other.id).toString());
            }
        }
        return ok(offer(conference, requester).put("participantId", requester.id));
    }

    /** The user leaves the conference; the last one to leave ends it. */
    public void leave(String conferenceId, String participantId) {
        leave(conferences.get(conferenceId), users.get(participantId));
    }

    private void leave(Conference conference, User user) {
        conference.members.remove(user.id);
        notify(conference, "ParticipantLeft", user);
        notify(conference, "ActiveParticipants", null);
        if (conference.members.isEmpty()) notify(conference, "Ended", null);
        for (User other : conference.members.values()) {
            send(other.id, participant("ParticipantUpdated", conference, user).put("status", "LEFT").toString());
            send(other.id, offer(conference, other).put("type", "OfferCreated").put("userId", other.id).toString());
        }
    }

    private ObjectNode participant(String type, Conference conference, User user) {
        ObjectNode node = json.createObjectNode();
        if (null != type) node.put("type", type).put("user_id", user.id).put("conference_id", conference.id);
        return node.put("participantId", user.id).put("name", user.name).put("externalId", user.externalId)
                .put("status", "ON_AIR").put("audio", true);
    }

    /** The offer for the user's peer connection: one stream line for each other participant. */
    private ObjectNode offer(Conference conference, User user) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=setup:actpass\r\n");
        for (User other : conference.members.values()) {
            if (other != user) sdp.append("a=msid:").append(other.id).append(" audio-").append(other.id).append("\r\n");
        }
        ObjectNode node = json.createObjectNode().put("conferenceId", conference.id).put("state", "DEFAULT");
        node.putObject("description").put("type", "offer").put("sdp", sdp.toString()).put("oid", UUID.randomUUID().toString());
        node.putArray("candidates").addObject().put("sdpMid", "0").put("sdpMLineIndex", 0)
                .put("sdp", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host");
        return node;
    }

    private User byJwt(String jwt) {
        for (User user : users.values()) {
            if (user.jwt.equals(jwt)) return user;
        }
        return null;
    }

    private static String bearer(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        return null != authorization && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private MockResponse ok(JsonNode body) {
        return status(200).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }
}
