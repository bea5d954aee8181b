/*
 * Passes the host's status listener to the shared manager, which sends controller errors to it.
 */
package com.iflytek.ising.tmallplugin;

import com.cmcc.karaoke.plugin.IDeviceStatus;
import com.cmcc.karaoke.plugin.callback.DeviceStatusChangeListener;

public class TmallDeviceStatus implements IDeviceStatus {

	@Override
	public void setDeviceStatusChangeListener(
			DeviceStatusChangeListener deviceStatusChangeListener) {
		KaraokeControllerManager.getInstance().setDeviceStatusChangeListener(
				deviceStatusChangeListener);
	}

}
