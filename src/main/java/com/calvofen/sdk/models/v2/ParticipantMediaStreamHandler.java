/*
 * Wraps one Participant and edits the list returned by its streams() method in place, adding,
 * reordering and removing entries there. Lookups by type scan that list in order and act on the
 * first match, so list order decides which stream of a type is found.
 */
package com.calvofen.sdk.models.v2;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.sdk.models.Participant;

import java.util.List;

public class ParticipantMediaStreamHandler {
    private Participant participant;

    public ParticipantMediaStreamHandler(Participant participant) {
        this.participant = participant;
    }

    public boolean has(MediaStreamType media) {
        // Scans in list order; an empty list gives false.
        for (MediaStream stream : this.participant.streams())
            if (media.equals(stream.getType()))
                return true;
        return false;
    }

    public MediaStream getFirst(MediaStreamType media) {
        for (MediaStream stream : this.participant.streams())
            if (media.equals(stream.getType()))
                return stream;
        return null;
    }

    public Participant insertOrUpdate(MediaStream stream) {
        // A stream equal to one already present is moved to the end by removing and re-adding it;
        // an unknown stream is appended. Example: for [a, b] with b2 equal to a, remove drops a
        // and the result is [b, b2].
        boolean found = false;
        List<MediaStream> streams = this.participant.streams();
        for (MediaStream local : streams) {
            if (local.equals(stream)) {
                found = true;
                break;
            }
        }

        if (!found) {
            streams.add(stream);
        } else {
            // move the existing stream to the end of the list
            streams.remove(stream);
            streams.add(stream);
        }

        return this.participant;
    }

    public Participant removeAllStreams() {
        this.participant.streams().clear();
        return this.participant;
    }

    public boolean remove(MediaStream stream) {
        // Removes the first element equal to stream and reports whether one was found.
        return this.participant.streams().remove(stream);
    }

    public boolean remove(MediaStreamType media) {
        // Only the first stream of the given type is removed; any others of that type stay.
        List<MediaStream> streams = this.participant.streams();
        MediaStream lookup = null;
        for (MediaStream stream : streams) {
            if (media.equals(stream.getType())) {
                lookup = stream;
                break;
            }
        }
        if (null != lookup) {
            streams.remove(lookup);
            return true;
        }

        return false;
    }


}
