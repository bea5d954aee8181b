package com.yunos.tv.karaoke;

/**
 * Told by ReverbControlNative when an input device (USB = 1, remote control = 2) is plugged or
 * unplugged.
 */
public interface DeviceStatusListener {
    public void onInputDeviceStatusChanged(int deviceType, boolean isPlugin);
}
