/*
 * Empty final class in the devices package that declares no fields or methods.
 */
package com.zalsalin.voice.devicemanagement.devices;

public final class AudioDevicesManagerApi23To30$$ExternalSyntheticBackport0 {
}
