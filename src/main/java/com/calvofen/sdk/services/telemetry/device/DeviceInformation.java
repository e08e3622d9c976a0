/*
 * Collects device and SDK details for telemetry, and its inner types give the nested JSON shape
 * for hardware, networks and per-device data. The public constructor sets the base fields from a
 * HardwareInfo, adds the codec list, and copies the environment versions when kitReady is true. It
 * then picks one SDK version and platform by checking environments in a fixed order.
 */
package com.calvofen.sdk.services.telemetry.device;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.sdk.services.telemetry.SdkEnvironment;
import com.calvofen.sdk.services.telemetry.codec.Codec;
import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;
import com.calvofen.sdk.utils.Map;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unknown JSON properties are skipped when this type is read back from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInformation {
    public String name;

    public String os;

    public String timeZone;

    public Hardware hardware;

    /**
     * Stays null unless kitReady was true; its keys are each SdkEnvironment's name.
     */
    public HashMap<String, String> versions;

    public String sdkVersion;

    public String sdkPlatform;

    public String uxkitVersion;

    public class Hardware {
        public String cpu;

        public String ram;

        public String screen;

        public List<Codec> codecs;

        public Hardware(String cpu, String ram, String screen) {
            this.cpu = cpu;
            this.ram = ram;
            this.screen = screen;
        }
    }

    public class Networks {
        public List<CarrierInfo> carriers;

        public Wifi wifi;

        public Networks(List<CarrierInfo> carriers, Wifi wifi) {
            this.carriers = carriers;
            this.wifi = wifi;
        }
    }

    public class Device {
        public String os;

        public long version;

        public String brand;

        public String board;

        public String manufacturer;

        public String model;


        public List<Codec> codecs;


        public List<MediaDeviceJson> peripherals;

        public Networks networks;

        public Screen screen;

        /**
         * Fills the fields from the running device's Build constants: version is the API level and
         * brand is lowercased.
         */
        public Device() {
            os = "android";
            version = Build.VERSION.SDK_INT;
            brand = Build.BRAND.toLowerCase();
            board = Build.BOARD;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
        }


        public Device(List<Codec> codecs,
                      HardwareInfo info,
                      List<MediaDevice> peripherals) {
            this();

            this.codecs = codecs;
            this.screen = new Screen(info);
            // Converts each MediaDevice to its JSON form, using the device id as name and the
            // lowercased device type as type.
            this.peripherals = Map.map(peripherals, MediaDeviceJson::new);
        }

        public class Screen {
            public long width;
            public long height;

            public Screen(HardwareInfo info) {
                this.width = info.width();
                this.height = info.height();
            }
        }

        public class MediaDeviceJson {
            public String name;
            public String type;

            public MediaDeviceJson(MediaDevice device) {
                this.name = device.id();
                this.type = device.deviceType().toString().toLowerCase();
            }
        }
    }

    private DeviceInformation(HardwareInfo info) {
        this.name = info.deviceName();
        this.os = info.os();
        this.timeZone = info.tz();
        // ram becomes text by string concatenation. The screen is formatted as width x height with
        // Locale.ROOT, so the digits do not depend on the device locale; for example, 1080 and
        // 2340 give "1080x2340".
        this.hardware = new Hardware(
                info.cpu(),
                info.ram() + "",
                String.format(Locale.ROOT, "%dx%d", info.width(), info.height())
        );
    }

    public DeviceInformation(HardwareInfo info,
                             boolean kitReady, ConcurrentHashMap<SdkEnvironment, String> versions,
                             List<MediaDevice> peripherals) {
        this(info);

        this.hardware.codecs = Codec.list();

        if (kitReady) {
            this.versions = new HashMap<>();
            // Copies the ConcurrentHashMap entry by entry into a plain HashMap keyed by
            // environment name.
            for (SdkEnvironment key : versions.keySet()) {
                this.versions.put(key.name, versions.get(key));
            }
        }
        sdkVersion = "";
        sdkPlatform = "";

        // Null when there is no UXKIT entry, since ConcurrentHashMap.get returns null for an
        // absent key.
        uxkitVersion = versions.get(SdkEnvironment.UXKIT);
        // the first environment with a known version is reported as the sdk
        for (SdkEnvironment environment : new SdkEnvironment[]{
                SdkEnvironment.REACT_NATIVE,
                SdkEnvironment.CORDOVA,
                SdkEnvironment.SDK
        }) {
            // A null or empty sdkVersion means no version has been found yet, so sdkPlatform is
            // overwritten on each pass until one appears. Example: if only CORDOVA maps to "2",
            // the REACT_NATIVE pass leaves version null and platform REACT_NATIVE. The CORDOVA
            // pass then sets both, and the SDK pass is skipped. If no entry exists, sdkPlatform
            // ends as SDK's name and sdkVersion is null.
            if (null == sdkVersion || 0 >= sdkVersion.length()) {
                sdkVersion = versions.get(environment);
                sdkPlatform = environment.name;
            }
        }
    }

    public DeviceInformation(HardwareInfo info,
                             boolean kitReady, ConcurrentHashMap<SdkEnvironment, String> versions,
                             List<MediaDevice> peripherals, List<CarrierInfo> carriers, Wifi wifi) {
        // Delegates to the four-argument constructor.
        this(info, kitReady, versions, peripherals);
    }
}
