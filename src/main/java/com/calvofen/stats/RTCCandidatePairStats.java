/*
 * Adds nothing to RTCStats, so it keeps only type, id, timestamp and raw json.
 */
package com.calvofen.stats;

public class RTCCandidatePairStats extends RTCStats {
}
