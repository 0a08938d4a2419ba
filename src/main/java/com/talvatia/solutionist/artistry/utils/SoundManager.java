/*
 * Holds one shared SoundPool with four preloaded clips and plays them through static methods. The
 * first getInstance call creates the pool and loads the clips; the play methods use only static
 * state, so getInstance must run once with a Context before any play call, or the playing thread
 * finds a null pool.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvatia.solutionist.artistry.R;

// 사운드매니저
public class SoundManager {
    private static SoundManager mSoundManager = null;
    private static SoundPool mSoundPool = null;
    private static int mSoundClick = 0;
    private static int mSoundNotify = 0;
    private static int mSoundShutter = 0;
    private static int mSoundButtonPingSoftDouble = 0;

    private SoundManager() {
    }

    /**
     * The first call builds a pool that allows up to 4 streams at once on the music stream and
     * starts loading every clip; later calls ignore the context and return the same instance.
     */
    public static SoundManager getInstance(Context context) {
        if(mSoundManager == null) {
            mSoundManager = new SoundManager();
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mSoundClick = mSoundPool.load(context, R.raw.click, 1);
            mSoundNotify = mSoundPool.load(context, R.raw.notify, 1);
            mSoundShutter = mSoundPool.load(context, R.raw.shutter, 1);
            mSoundButtonPingSoftDouble = mSoundPool.load(context, R.raw.button_ping_soft_double, 1);
        }

        return mSoundManager;
    }

    /**
     * Plays once at full left and right volume, priority 0, no loop and normal rate; every call
     * starts its own thread.
     */
    private static void play(final int sound) {
        // 메인쓰레드를 차단하지 않고 별도 쓰레드를 이용한다.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSoundPool.play(sound, 1, 1, 0, 0, 1);
            }
        }).start();
    }

    public static void playClick() {
        play(mSoundClick);
    }

    public static void playShutter() {
        play(mSoundShutter);
    }

    public static void playNotify() {
        play(mSoundNotify);
    }

    public static void playButtonPing() { play(mSoundButtonPingSoftDouble); }
}
