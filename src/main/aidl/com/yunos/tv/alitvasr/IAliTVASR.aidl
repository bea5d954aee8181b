package com.yunos.tv.alitvasr;

/**
 * The TV's speech recognition (ASR) service. KaraokeController turns it off for its package while
 * reverb runs.
 */
interface IAliTVASR {
    void setAliTVASREnable(String packageName, boolean enable);
}
