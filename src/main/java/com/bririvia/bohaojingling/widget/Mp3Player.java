/*
 * Plays short sounds from a SoundPool and caches each sound's sample id under a caller-chosen key.
 * The first setSource for a key only loads the sound, and the load-complete listener then plays
 * it. Later calls for that key play the cached sample directly.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 按键音播放: 每个声音按 id 只装载一次 (SoundPool), 以后直接播放.
 * 有内置声音 (AssetFileDescriptor) 时用内置的, 否则用皮肤目录里的声音文件.
 */
public class Mp3Player {

    private SoundPool mSoundPool;
    private HashMap<String, Integer> mSoundMap = new HashMap<String, Integer>();

    public Mp3Player(Context context) {
        mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        // 第一次装载完成后播放
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means success; a failed load plays nothing, but its id stays cached
                // under the key.
                if (status == 0) {
                    soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });
    }

    public void setSource(String id, AssetFileDescriptor descriptor, String filePath) {
        Integer soundId = mSoundMap.get(id);
        if (soundId != null) {
            mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (descriptor != null) {
            // An asset descriptor takes precedence over the file path, and with both null nothing
            // is loaded or played.
            mSoundMap.put(id, mSoundPool.load(descriptor, 1));
        } else if (filePath != null) {
            mSoundMap.put(id, mSoundPool.load(filePath, 1));
        }
    }

    public void clearMap() {
        for (Integer soundId : mSoundMap.values()) {
            // Unloading together with the map clear makes the next setSource for any key load the
            // sound again.
            mSoundPool.unload(soundId);
        }
        mSoundMap.clear();
    }

    public void destory() {
        mSoundMap.clear();
        mSoundPool.release();
    }
}
