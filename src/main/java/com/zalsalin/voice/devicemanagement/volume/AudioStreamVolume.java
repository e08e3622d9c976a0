/*
 * Holds one snapshot of a stream's level: the raw step, the maximum step and the stream type.
 * Value equality over all three fields lets two readings be compared to spot a change, and the
 * text form names the stream type.
 */
package com.zalsalin.voice.devicemanagement.volume;

import android.media.AudioManager;

/** Audio stream volume value. */
public class AudioStreamVolume {

  /**
   * Stream type number that streamTypeToString matches alongside the AudioManager constants to
   * produce the STREAM_BLUETOOTH_SCO label.
   */
  public static final int STREAM_BLUETOOTH_SCO = 6;

  private final int mMaxVolume;
  private final int mRawVolume;
  private final int mStreamType;

  public AudioStreamVolume(int rawVolume, int maxVolume, int streamType) {
    mRawVolume = rawVolume;
    mMaxVolume = maxVolume;
    mStreamType = streamType;
  }

  /** Value from 0 to the value of getMaxVolume(). */
  public int getRawVolume() {
    return mRawVolume;
  }

  /** A maximum volume value of a stream. */
  public int getMaxVolume() {
    return mMaxVolume;
  }

  /** A stream type corresponding to the values defined in AudioManager. */
  public int getStreamType() {
    return mStreamType;
  }

  /** Volume level normalized to the value from @c 0.0f to @c 1.0f. */
  public float getVolume() {
    // Float division, so raw 5 with max 15 gives about 0.333f. A max of 0 yields NaN or Infinity
    // rather than throwing.
    return (float) mRawVolume / mMaxVolume;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof AudioStreamVolume)) return false;
    AudioStreamVolume o = (AudioStreamVolume) obj;
    // All three fields count, so the same raw level with a different maximum or on another stream
    // is treated as a different value.
    return mMaxVolume == o.mMaxVolume && mRawVolume == o.mRawVolume &&
            mStreamType == o.mStreamType;
  }

  @Override
  public int hashCode() {
    // Mixes the same three fields that equals compares, so equal snapshots hash equally.
    int h = 17;
    h = h * 31 + mMaxVolume;
    h = h * 31 + mRawVolume;
    h = h * 31 + mStreamType;
    return h;
  }

  @Override
  public String toString() {
    return "AudioStreamVolume{" +
            "mRawVolume=" + mRawVolume +
            ", mMaxVolume=" + mMaxVolume +
            ", mStreamType=" + streamTypeToString(mStreamType) +
            ", getVolume()=" + getVolume() +
            "}";
  }

  static String streamTypeToString(int streamType) {
    // Preset to the fallback, which an unmatched type keeps; for example, 42 gives
    // "UndefinedStreamType(42)".
    String res = "UndefinedStreamType(" + streamType + ")";
    switch (streamType) {
      case AudioManager.STREAM_VOICE_CALL:
        res = "STREAM_VOICE_CALL(" + streamType + ")";
        break;
      case AudioManager.STREAM_SYSTEM:
        res = "STREAM_SYSTEM(" + streamType + ")";
        break;
      case AudioManager.STREAM_RING:
        res = "STREAM_RING(" + streamType + ")";
        break;
      case AudioManager.STREAM_MUSIC:
        res = "STREAM_MUSIC(" + streamType + ")";
        break;
      case AudioManager.STREAM_ALARM:
        res = "STREAM_ALARM(" + streamType + ")";
        break;
      case AudioManager.STREAM_NOTIFICATION:
        res = "STREAM_NOTIFICATION(" + streamType + ")";
        break;
      case STREAM_BLUETOOTH_SCO:
        res = "STREAM_BLUETOOTH_SCO(" + STREAM_BLUETOOTH_SCO + ")";
        break;
      case AudioManager.STREAM_DTMF:
        res = "STREAM_DTMF(" + streamType + ")";
        break;
    }
    return res;
  }
}
