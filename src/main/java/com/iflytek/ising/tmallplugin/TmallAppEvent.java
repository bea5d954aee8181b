/*
 * Loads the plugin only when the device supports KaraokeController and the host package matches;
 * it creates the shared controller on load and releases it on unload.
 */
package com.iflytek.ising.tmallplugin;

import android.content.Context;
import android.util.Log;

import com.cmcc.karaoke.plugin.IPlugin;
import com.yunos.tv.karaoke.KaraokeController;

public class TmallAppEvent implements IPlugin {

	@Override
	public boolean isSupport(Context context) {
		// 判断设备是否支持KaraokeController
		boolean check = KaraokeController.isSupported(context);
		// contains matches any package name that includes this string.
		if (check
				&& context.getPackageName().contains("com.iflytek.aichang.tv")) {
			return true;
		}
		return false;
	}

	@Override
	public void onPluginLoad(Context context) {
		KaraokeControllerManager.getInstance().createController(context);
		Log.d("TmallAppEvent", "onPluginLoad" );
	}

	@Override
	public void onPluginUnload() {
		KaraokeControllerManager.getInstance().release();
	}
}
