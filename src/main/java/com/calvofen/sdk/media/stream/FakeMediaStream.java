/*
 * Wraps an optional parent MediaStream as a Camera-type stream whose visible tracks are filtered.
 * A boolean flag shows or hides audio, and video is exposed only when the peer may have video
 * enabled or the stream belongs to the local participant. The parent can be swapped or cleared at
 * any time, so one object can stand for a participant before and after real media arrives. peerId
 * and label fall back from the parent to the base stream and then to an empty string.
 */
package com.calvofen.sdk.media.stream;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stream.AudioTrack;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.stream.VideoTrack;
import com.calvofen.sdk.utils.Function;
import com.calvofen.sdk.utils.Function0;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.List;

public class FakeMediaStream extends MediaStream {
    private ArrayList<AudioTrack> tracks;

    private MediaStream parent;
    private boolean audio;
    private final Function<String, Boolean> isVideoPossiblyEnabled;

    private final Function0<String> localParticipantId;

    public FakeMediaStream(String peerId, MediaStream parent, boolean audio,
                           Function0<String> localParticipantId,
                           Function<String, Boolean> isVideoPossiblyEnabled) {
        super(peerId, 0L);
        this.tracks = new ArrayList<>();

        this.audio = audio;
        this.parent = parent;
        // The single null entry makes audioTracks report size 1 when audio is on, which is how
        // callers test for audio; the entry itself is not a usable track.
        this.tracks.add(null);
        this.localParticipantId = localParticipantId;
        this.isVideoPossiblyEnabled = isVideoPossiblyEnabled;
    }

    public void set(boolean audio) {
        this.audio = audio;
    }

    public void set(MediaStream parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "FakeMediaStream{" + "tracks=" + tracks + ", parent=" + parent + ", audio=" + audio +
                '}';
    }

    @Override
    public List<AudioTrack> audioTracks() {
        return audio
                ? tracks
                : new ArrayList<>();
    }

    @Override
    public List<VideoTrack> videoTracks() {
        boolean videoPossiblyEnabled = isVideoPossiblyEnabled.apply(peerId());
        // Both suppliers are queried on every call, so the result can change without this object
        // being modified.
        boolean isLocalStream = this.peerId().equals(localParticipantId.get());

        if (videoPossiblyEnabled || isLocalStream) {
            return Opt.of(parent)
                    .then(MediaStream::videoTracks)
                    .or(new ArrayList<>());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The user might need to check if the underlying stream contains video tracks
     * while we still need to represent it as without video
     *
     * @return the list of underlying tracks, or an empty list
     */
    public List<VideoTrack> underlyingVideoTracks() {
        // Reads the parent's video tracks with no forwarding or local-participant gate, so an
        // empty list means there is no parent or it has no video.
        return Opt.of(parent)
                .then(MediaStream::videoTracks)
                .or(new ArrayList<>());
    }

    @Override
    public String peerId() {
        String peerId = Opt.of(this.parent)
                .then(MediaStream::peerId)
                .orNull();

        if (peerId == null) {
            peerId = super.peerId();
        }

        return peerId == null ? "" : peerId;
    }

    @Override
    public String label() {
        String label = Opt.of(this.parent)
                .then(MediaStream::label)
                .orNull();

        if (label == null) {
            label = super.label();
        }

        return label == null ? "" : label;
    }

    @Override
    public void label(String label) {
        if (null != parent) {
            parent.label(label);
        }

        super.label(label);
    }

    @Override
    public MediaStreamType getType() {
        return MediaStreamType.Camera;
    }

    public boolean audio() {
        return this.audio;
    }

    @Override
    public boolean equals(Object obj) {
        // Any MediaStream equals this one when it reports Camera type and the same peer id, so a
        // wrapper can match the raw stream it stands in for.
        if (obj instanceof MediaStream) {
            MediaStream stream = (MediaStream) obj;
            MediaStreamType type = stream.getType();
            // the type and the peerId need to match
            return null != type && type.equals(this.getType()) &&
                    null != this.peerId() &&
                    this.peerId().equals(stream.peerId());
        }

        return super.equals(obj);
    }
}
