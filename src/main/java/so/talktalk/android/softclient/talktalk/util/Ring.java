/*
 * Plays the default notification sound once, starting as soon as a Ring is constructed; the object
 * keeps no state afterwards.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.IOException;

public class Ring {
    public Ring(Context context) throws Exception, IOException {
        Uri alert = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        // Failures in setDataSource or prepare propagate out of the constructor as exceptions.
        mMediaPlayer.setDataSource(context, alert);
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // With notification volume at zero the player is released unused, so a muted device stays
        // silent; otherwise the completion listener releases it after playback ends.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.prepare();
            // 提示音播完后释放播放器
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.start();
        } else {
            mMediaPlayer.release();
        }
    }
}
