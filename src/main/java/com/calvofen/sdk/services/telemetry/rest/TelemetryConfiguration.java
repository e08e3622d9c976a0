/*
 * Holds a telemetry configuration that Jackson fills from JSON, ignoring unknown properties, and
 * derives whether WebRTC stats collection is on, how often it samples and how many samples form a
 * batch. Both constructors record the creation time, and needRefresh measures the time since then
 * against ttl. When the webrtc section is absent the getters fall back to 10 seconds and a batch
 * of 3, but enabled reports false.
 */
package com.calvofen.sdk.services.telemetry.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.utils.Opt;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelemetryConfiguration
{
    /**
     * Lifetime in seconds; the default of 3600 keeps a configuration valid for one hour before
     * needRefresh turns true.
     */
    public long ttl = 3600;
    public WebRtc webrtc;
    public Dvc dvc;
    public Device device;


    /**
     * Wall-clock milliseconds at construction, used only as the base for needRefresh.
     */
    private long _timestamp = 0;

    public TelemetryConfiguration()
    {
        _timestamp = System.currentTimeMillis();
    }

    public TelemetryConfiguration(long ttl_)
    {
        ttl = ttl_;
        _timestamp = System.currentTimeMillis();
    }

    public boolean needRefresh()
    {
        // ttl is converted to milliseconds, so with ttl 3600 this becomes true once more than
        // 3,600,000 ms have passed; exactly equal still returns false.
        return System.currentTimeMillis() - _timestamp > ttl * 1000;
    }

    public boolean enabled()
    {
        // Either value being 0 turns collection off even when webrtc.enabled is true; with webrtc
        // absent both fall back to non-zero defaults and the decision passes to the next line.
        if (samplingFreqSec() == 0
                || batch() == 0)
        {
            //it's assuming we shouldn't collect if one of this parameter is at 0
            return false;
        }

        // A null webrtc section gives false here, so a configuration without it never collects.
        return Opt.of(webrtc).then(rtc -> rtc.enabled).or(false);
    }

    public int samplingFreqSec()
    {
        return Opt.of(webrtc).then(rtc -> rtc.samplingFreqSec).or(10);
    }

    public int batch()
    {
        return Opt.of(webrtc).then(rtc -> rtc.batch).or(3);
    }

    @Override
    public String toString()
    {
        return "TelemetryConfiguration{" +
                "ttl=" + ttl +
                ", webrtc=" + webrtc +
                ", dvc=" + dvc +
                ", device=" + device +
                ", _timestamp=" + _timestamp +
                '}';
    }

    /**
     * Inner, non-static class with defaults that apply when the JSON omits a field;
     * samplingFreqSec is read by the outer getters as seconds between samples.
     */
    public class WebRtc
    {
        public boolean enabled = true;

        //in seconds
        public int samplingFreqSec = 10;

        public int batch = 3;

        @Override
        public String toString()
        {
            return "WebRtc{" +
                    "enabled=" + enabled +
                    ", samplingFreqSec=" + samplingFreqSec +
                    ", batch=" + batch +
                    '}';
        }
    }

    public class Dvc
    {
        public boolean enabled = true;
        public String logLevel = "info";

        @Override
        public String toString()
        {
            return "Dvc{" +
                    "enabled=" + enabled +
                    '}';
        }
    }

    public class Device
    {
        public boolean enabled = true;

        @Override
        public String toString()
        {
            return "Device{" +
                    "enabled=" + enabled +
                    '}';
        }
    }
}
