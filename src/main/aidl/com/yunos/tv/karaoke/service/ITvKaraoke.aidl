package com.yunos.tv.karaoke.service;

/**
 * The TV's karaoke system service. KaraokeController tells it each step of the reverb session.
 */
interface ITvKaraoke {
    void onReverbCreated();
    void onReverbStarted();
    void onReverbStoped();
    void onReverbPaused();
    void onReverbResumed();
    void onReverbClosed();
}
