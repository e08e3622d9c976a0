/*
 * Describes one audio device as a mutable value with fluent setters: its name, a type code from
 * the constants below, input and output ids, an active flag, input and output channel layouts,
 * vendor and product ids, and optional references to the platform's own
 * android.media.AudioDeviceInfo for each direction. Each setter returns this so calls can be
 * chained, which is how copy builds a duplicate. equals and hashCode compare the descriptive
 * fields only, leaving out the two platform references. ChannelLayout is a nested pair of channel
 * number and mask with its own copy, equality and hashing.
 */
package com.zalsalin.voice.devicemanagement.devices;

import com.zalsalin.voice.devicemanagement.utils.Copyable;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.Objects;

public final class AudioDeviceInfo implements Copyable<AudioDeviceInfo> {
    /**
     * Device type: Unknown device.
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Device type: Built-in earphone speaker.
     */
    public static final int TYPE_BUILTIN_EARPIECE = 1;
    /**
     * Device type: Built-in speaker.
     */
    public static final int TYPE_BUILTIN_SPEAKER = 2;
    /**
     * Device type: Wired headset, which is a combination of an earphone and a
     * boom microphone.
     */
    public static final int TYPE_WIRED_HEADSET = 3;
    /**
     * Device type: Wired headphones for music playback.
     */
    public static final int TYPE_WIRED_HEADPHONES = 4;
    /**
     * Device type: Bluetooth SCO device for telephony.
     */
    public static final int TYPE_BLUETOOTH_SCO = 7;
    /**
     * Device type: USB device that can be used as either output or input.
     */
    public static final int TYPE_USB_DEVICE = 11;

    /**
     * Must be non-null before copy, equals or hashCode run: copy passes it back through setName,
     * and the other two call methods on it.
     */
    private String mName;
    /**
     * Meant to hold one of the TYPE_ constants, but any int is stored; typeToString prints codes
     * without a constant as Undefined.
     */
    private int mType;
    private int mInputId;
    private int mOutputId;
    private boolean mIsActive;
    /**
     * Both layouts must be set before equals or hashCode is called on this object, since both
     * dereference them.
     */
    private ChannelLayout mInputChannelLayout;
    private ChannelLayout mOutputChannelLayout;
    private int mVendorId;
    private int mProductId;

    /**
     * Platform device references; carried into copies but excluded from equals and hashCode, so
     * two descriptions differing only here compare equal.
     */
    private android.media.AudioDeviceInfo mInputDevice;
    private android.media.AudioDeviceInfo mOutputDevice;

    /**
     * The fields are private and assigned only in constructors, so a layout never changes after
     * construction; the no-argument constructor leaves both at 0.
     */
    public static final class ChannelLayout implements Copyable<ChannelLayout> {
        private int mChannelNumber;
        private int mChannelMask;

        public ChannelLayout(int number, int mask) {
            mChannelNumber = number;
            mChannelMask = mask;
        }

        /**
         * Same effect as copy(); a null argument throws NullPointerException.
         */
        public ChannelLayout(ChannelLayout channelLayout) {
            this.mChannelNumber = channelLayout.mChannelNumber;
            this.mChannelMask = channelLayout.mChannelMask;
        }

        public ChannelLayout() {
        }

        @Override
        public ChannelLayout copy() {
            return new ChannelLayout(mChannelNumber, mChannelMask);
        }

        @Override
        public boolean equals(Object other) {
            // If the passed object is the same reference as the current reference.
            if (other == this) {
                return true;
            }

            boolean ret = false;
            if (other instanceof ChannelLayout) {
                ChannelLayout that = (ChannelLayout) other;
                // Anything that is not a ChannelLayout, including null, yields false.
                ret = this.mChannelNumber == that.mChannelNumber
                        && this.mChannelMask == that.mChannelMask;
            }

            return ret;
        }

        @Override
        public int hashCode() {
            // Mask is hashed before number: number 2 with mask 3 gives 17*31+3 = 530, then
            // 530*31+2 = 16432.
            int result = 17;
            result = 31 * result + mChannelMask;
            result = 31 * result + mChannelNumber;
            return result;
        }

        @Override
        public String toString() {
            return "ChannelLayout{" +
                    "mChannelNumber='" + mChannelNumber +
                    ", mChannelMask=" + mChannelMask +
                    '}';
        }
    }

    @Override
    public AudioDeviceInfo copy() {
        // The result is a new AudioDeviceInfo but shares the same ChannelLayout and platform
        // device objects, because the setters store references as given; setName makes this throw
        // NullPointerException if the name was never set.
        return new AudioDeviceInfo().setName(mName)
                .setType(mType)
                .setInputId(mInputId)
                .setOutputId(mOutputId)
                .setIsActive(mIsActive)
                .setInputChannelLayout(mInputChannelLayout)
                .setOutputChannelLayout(mOutputChannelLayout)
                .setVendorId(mVendorId)
                .setProductId(mProductId)
                .setInputDevice(mInputDevice)
                .setOutputDevice(mOutputDevice);
    }

    public String name() {
        return mName;
    }

    public int type() {
        return mType;
    }

    public int inputId() {
        return mInputId;
    }

    public int outputId() {
        return mOutputId;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public ChannelLayout inputChannelLayout() {
        return mInputChannelLayout;
    }

    public ChannelLayout outputChannelLayout() {
        return mOutputChannelLayout;
    }

    public int vendorId() {
        return mVendorId;
    }

    public int productId() {
        return mProductId;
    }

    /**
     * Objects.requireNonNull throws NullPointerException for a null name before the assignment, so
     * the previous name stays in place.
     */
    public AudioDeviceInfo setName(String deviceName) {
        this.mName = Objects.requireNonNull(deviceName);
        return this;
    }

    public AudioDeviceInfo setType(int deviceType) {
        this.mType = deviceType;
        return this;
    }

    public AudioDeviceInfo setInputId(int inputId) {
        this.mInputId = inputId;
        return this;
    }

    public AudioDeviceInfo setOutputId(int outputId) {
        this.mOutputId = outputId;
        return this;
    }

    public AudioDeviceInfo setIsActive(boolean isActive) {
        this.mIsActive = isActive;
        return this;
    }

    public AudioDeviceInfo setInputChannelLayout(ChannelLayout channelLayout) {
        this.mInputChannelLayout = channelLayout;
        return this;
    }

    public AudioDeviceInfo setOutputChannelLayout(ChannelLayout channelLayout) {
        this.mOutputChannelLayout = channelLayout;
        return this;
    }

    public AudioDeviceInfo setVendorId(int vendorId) {
        this.mVendorId = vendorId;
        return this;
    }

    public AudioDeviceInfo setProductId(int productId) {
        this.mProductId = productId;
        return this;
    }

    public AudioDeviceInfo setInputDevice(android.media.AudioDeviceInfo device) {
        this.mInputDevice = device;
        return this;
    }

    public AudioDeviceInfo setOutputDevice(android.media.AudioDeviceInfo device) {
        this.mOutputDevice = device;
        return this;
    }

    /**
     * This and the six helpers below each compare mType with one constant, so a code such as 5
     * makes all seven return false.
     */
    public boolean isTypeUnknown() {
        return mType == TYPE_UNKNOWN;
    }

    public boolean isTypeBuiltinEarpiece() {
        return mType == TYPE_BUILTIN_EARPIECE;
    }

    public boolean isTypeBuiltinSpeaker() {
        return mType == TYPE_BUILTIN_SPEAKER;
    }

    public boolean isTypeWiredHeadset() {
        return mType == TYPE_WIRED_HEADSET;
    }

    public boolean isTypeWiredHeadphones() {
        return mType == TYPE_WIRED_HEADPHONES;
    }

    public boolean isTypeBluetoothSco() {
        return mType == TYPE_BLUETOOTH_SCO;
    }

    public boolean isTypeUsbDevice() {
        return mType == TYPE_USB_DEVICE;
    }

    @Override
    public boolean equals(Object other) {
        // If the passed object is the same reference as the current reference.
        if (other == this) {
            return true;
        }

        if (!(other instanceof AudioDeviceInfo)) {
            return false;
        }

        AudioDeviceInfo that = (AudioDeviceInfo) other;
        // True only when every listed field matches; a single mismatch short-circuits the chain to
        // false, and layouts are compared through ChannelLayout.equals.
        return !(!this.mName.equals(that.mName)
                || this.mType != that.mType
                || this.mInputId != that.mInputId
                || this.mOutputId != that.mOutputId
                || this.mIsActive != that.mIsActive
                || !this.mInputChannelLayout.equals(that.mInputChannelLayout)
                || !this.mOutputChannelLayout.equals(that.mOutputChannelLayout)
                || this.mVendorId != that.mVendorId
                || this.mProductId != that.mProductId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal objects get equal hashes; a null name
        // or layout throws here.
        int result = 17;
        result = 31 * result + mName.hashCode();
        result = 31 * result + mType;
        result = 31 * result + mInputId;
        result = 31 * result + mOutputId;
        result = 31 * result + (mIsActive ? 1 : 0);
        result = 31 * result + mInputChannelLayout.hashCode();
        result = 31 * result + mOutputChannelLayout.hashCode();
        result = 31 * result + mVendorId;
        result = 31 * result + mProductId;
        return result;
    }

    /**
     * One field per line, each preceded by indent, with the type rendered through typeToString and
     * the platform devices through Utils.printAudioDeviceInfo.
     */
    public String dump(String indent, String prefix) {
        return indent + "mName=" + mName + "\n" +
                indent + "mType=" + typeToString(mType) + "\n" +
                indent + "mInputId=" + mInputId + "\n" +
                indent + "mOutputId=" + mOutputId + "\n" +
                indent + "mIsActive=" + mIsActive + "\n" +
                indent + "mInputChannelLayout=" + mInputChannelLayout + "\n" +
                indent + "mOutputChannelLayout=" + mOutputChannelLayout + "\n" +
                indent + "mVendorId=" + mVendorId + "\n" +
                indent + "mProductId=" + mProductId + "\n" +
                indent + "mInputDevice=" + Utils.printAudioDeviceInfo(mInputDevice) + "\n" +
                indent + "mOutputDevice=" + Utils.printAudioDeviceInfo(mOutputDevice) + "\n";
    }

    @Override
    public String toString() {
        return "AudioDeviceInfo{" +
                "mName='" + mName + '\'' +
                ", mType=" + typeToString(mType) +
                ", mInputId=" + mInputId +
                ", mOutputId=" + mOutputId +
                ", mIsActive=" + mIsActive +
                ", mInputChannelLayout=" + mInputChannelLayout +
                ", mOutputChannelLayout=" + mOutputChannelLayout +
                ", mVendorId=" + mVendorId +
                ", mProductId=" + mProductId +
                ", mInputDevice=" + Utils.printAudioDeviceInfo(mInputDevice) +
                ", mOutputDevice=" + Utils.printAudioDeviceInfo(mOutputDevice) +
                '}';
    }

    /**
     * Maps a code to its constant name with the value appended, so 3 gives TYPE_WIRED_HEADSET(3);
     * codes with no constant, such as 5, 6 or 8, give Undefined(5) and so on.
     */
    public static String typeToString(int deviceType) {
        switch (deviceType) {
            case TYPE_UNKNOWN:
                return "TYPE_UNKNOWN(" + TYPE_UNKNOWN + ")";
            case TYPE_BUILTIN_EARPIECE:
                return "TYPE_BUILTIN_EARPIECE(" + TYPE_BUILTIN_EARPIECE + ")";
            case TYPE_BUILTIN_SPEAKER:
                return "TYPE_BUILTIN_SPEAKER(" + TYPE_BUILTIN_SPEAKER + ")";
            case TYPE_WIRED_HEADSET:
                return "TYPE_WIRED_HEADSET(" + TYPE_WIRED_HEADSET + ")";
            case TYPE_WIRED_HEADPHONES:
                return "TYPE_WIRED_HEADPHONES(" + TYPE_WIRED_HEADPHONES + ")";
            case TYPE_BLUETOOTH_SCO:
                return "TYPE_BLUETOOTH_SCO(" + TYPE_BLUETOOTH_SCO + ")";
            case TYPE_USB_DEVICE:
                return "TYPE_USB_DEVICE(" + TYPE_USB_DEVICE + ")";
            default:
                return "Undefined(" + deviceType + ")";
        }
    }
}
