/*
 * Plays short effects from the assets "sound" folder through a SoundPool, keeping a ring of the
 * last 60 started streams so they can be paused, resumed or stopped together or per sound.
 * initSounds must run first, since released starts true and loading, playing and stopping do
 * nothing until it is cleared; setAudioManager must run before play. The flags and both arrays are
 * static and shared by all instances, and after relase a new initSounds is needed.
 */
package com.garnetia.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.garnetia.service.CMainService;

import java.io.IOException;

public class Sound
{
    /**
     * Sound ids index soundNames and streamIds, so SOUND_MASSAGE (2) loads
     * sound/sound_massage.mp3; ALL_SOUND_COUNT must match the length of soundNames.
     */
    public static final int SOUND_HIT1 = 0; // 攻击音效1
    public static final int SOUND_HIT2 = 1; // 攻击音效2
    public static final int SOUND_MASSAGE = 2; // 按摩音效
    public static final int SOUND_YUN = 3; // 晕眩音效
    public static final int ALL_SOUND_COUNT = 4; // 声音总共的数量

    /**
     * Both the SoundPool's limit on simultaneous streams and the size of the playingIds ring.
     */
    private static final int MAX_STREAMS = 60;
    public static final String[] soundNames = {
            "sound_punch1.mp3",
            "sound_punch2.mp3",
            "sound_massage.mp3",
            "sound_yun.mp3",
    };
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load, indexed by sound id.
     */
    private static int[] streamIds;
    /**
     * Ring of the most recent successful plays; flag is the slot the next play writes.
     */
    private static PlayingId[] playingIds;
    private AudioManager am;
    private int flag = 0;
    private static boolean released = true;
    /**
     * Global mute set by setEnable: blocks play and resumeAll but not pauseAll or stop.
     */
    private static boolean enable = true;
    /**
     * Switch set by setSwitch: turning it off stops everything and blocks play.
     */
    private static boolean allowVoice = true;

    /**
     * Pairs a sound id with the stream id one play returned.
     */
    class PlayingId
    {
        int soundId;
        int playId;

        void set(int soundId_, int playId_)
        {
            soundId = soundId_;
            playId = playId_;
        }
    }

    /**
     * Fills every slot with an empty record so the pause, resume and stop loops can read all 60
     * without null checks; the first play lands in slot 59.
     */
    public void initSounds()
    {
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 100);
        streamIds = new int[ALL_SOUND_COUNT];
        playingIds = new PlayingId[MAX_STREAMS];

        for (int i = MAX_STREAMS - 1; i >= 0; i--)
        {
            PlayingId initPI = new PlayingId();
            playingIds[i] = initPI;
        }

        flag = MAX_STREAMS - 1;
        released = false;
    }

    /**
     * 从资源里加载音效到一个缓存id标识
     * @param resId 资源id
     * @param soundId 音效id
     */
    private void loadSfx(int resId, int soundId)
    {
        streamIds[soundId] = soundPool.load(CMainService.getInstance().appContext, resId, 1);
    }

    /**
     * Opens the asset as a file descriptor, loads it at priority 1 and closes the descriptor; an
     * IOException is printed and leaves the earlier sample id in place, and out-of-range ids are
     * only logged.
     */
    public void loadSfx(int soundId)
    {
        if (!released)
        {
            if (soundId >= 0 && soundId < ALL_SOUND_COUNT)
            {
                try
                {
                    AssetFileDescriptor afd = CMainService
                            .getInstance().getAssets()
                            .openFd("sound/" + soundNames[soundId]);
                    try
                    {
                        streamIds[soundId] = soundPool.load(afd, 1);
                    }
                    finally
                    {
                        afd.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("HGB", "error when loading sound with bad id: " + soundId);
            }
        }
    }

    public void unloadSfx(int soundId)
    {
        if (!released)
        {
            if (soundId >= 0 && soundId < ALL_SOUND_COUNT)
            {
                soundPool.unload(streamIds[soundId]);
            }
            else
            {
                Log.e("HGB", "error when unloading sound with bad id: "
                        + soundId);
            }
        }
    }

    /**
     * Returns the SoundPool stream id, or 0 when nothing played (released, muted, switched off,
     * bad id or refused by the pool); uLoop goes straight to SoundPool, where 0 plays once and -1
     * loops forever.
     */
    public int play(int soundId, int uLoop)
    {
        int playingId = 0;
        // 如果没释放，并且可以播放声音
        if (!released && enable && allowVoice)
        {
            // 如果在这里，就播放
            if (soundId >= 0 && soundId < ALL_SOUND_COUNT)
            {
                // Volume follows the ring stream's level while playback uses the music stream:
                // ring at 5 of 7 plays both channels at about 0.71.
                float curVolume = (float)am
                        .getStreamVolume(AudioManager.STREAM_RING)
                        / (float)am
                                .getStreamMaxVolume(AudioManager.STREAM_RING);
                playingId = soundPool.play(streamIds[soundId], curVolume,
                        curVolume, 1, uLoop, 1.0f);

                Log.d("HGB", "[Sound]\tplay : soundId=" + soundId + ", playingId="
                        + playingId + ", flag=" + flag);

                // Only successful plays take a slot; flag counts down and wraps from 0 to 59, so
                // the 61st play overwrites the record of the first.
                if (playingId != 0)
                {
                    playingIds[flag].set(soundId, playingId);
                    if (flag == 0)
                    {
                        flag = MAX_STREAMS - 1;
                    }
                    else
                    {
                        flag--;
                    }
                }
            }
        }

        return playingId;
    }

    public void pauseAll()
    {
        if (!released)
        {
            int i = MAX_STREAMS - 1;
            for (; i >= 0; i--)
            {
                soundPool.pause(playingIds[i].playId);
            }
        }
    }

    /**
     * Gated by enable but not by allowVoice.
     */
    public void resumeAll()
    {
        if (!released && enable)
        {
            int i = MAX_STREAMS - 1;
            for (; i >= 0; i--)
            {
                soundPool.resume(playingIds[i].playId);
            }
        }
    }

    /**
     * 按照声音id 的流id来stop声音
     * @param soundId
     * @param playId
     */
    public void stop(int soundId, int playId)
    {
        // Searches from slot 59 down and stops only the first record matching both ids; the sound
        // id must also be in range.
        if (!released && soundId >= 0 && soundId < ALL_SOUND_COUNT)
        {
            int i = MAX_STREAMS - 1;
            PlayingId pid = null;
            for (; i >= 0; i--)
            {
                pid = playingIds[i];
                if (pid.soundId == soundId && pid.playId == playId)
                {
                    soundPool.stop(pid.playId);
                    return;
                }
            }
        }
    }

    /**
     * 按照声音的id来stop声音
     * @param soundId
     */
    public void stop(int soundId)
    {
        // Stops every recorded stream of this sound, for example all SOUND_HIT1 plays still in the
        // ring.
        if (!released && soundId >= 0 && soundId < ALL_SOUND_COUNT)
        {
            int i = MAX_STREAMS - 1;
            PlayingId pid = null;
            for (; i >= 0; i--)
            {
                pid = playingIds[i];
                if (pid.soundId == soundId)
                {
                    soundPool.stop(pid.playId);
                }

            }
        }
    }

    public void stopAll()
    {
        if (!released)
        {
            int i = MAX_STREAMS - 1;
            for (; i >= 0; i--)
            {
                soundPool.stop(playingIds[i].playId);
            }
        }
    }

    public void relase()
    {
        if (!released)
        {
            // stopAll runs before released is set because it does nothing once released is true.
            stopAll();
            released = true;
            int i = ALL_SOUND_COUNT - 1;
            for (; i >= 0; i--)
            {
                soundPool.unload(streamIds[i]);
            }
            soundPool.release();
            soundPool = null;
            playingIds = null;
            streamIds = null;
        }
    }

    public static void setEnable(boolean value)
    {
        enable = value;
    }

    /**
     * Turning the switch off stops all streams at once; turning it back on resumes nothing.
     */
    public void setSwitch(boolean value)
    {
        allowVoice = value;
        if (!allowVoice)
        {
            stopAll();
        }
    }

    public boolean getSwicth()
    {
        return allowVoice;
    }

    public void setAudioManager(AudioManager audionManager)
    {
        am = audionManager;
    }
}
