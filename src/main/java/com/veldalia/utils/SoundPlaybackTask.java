/*
 * Runnable that asks VeldaLiaSoundPlayer to stop all sounds each time it runs.
 */
package com.veldalia.utils;

public final class SoundPlaybackTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        VeldaLiaSoundPlayer.dispatchStopAllSounds();
    }
}
