/*
 * When audio playback finishes, marks the playing holder as stopped and releases the activity's
 * MediaPlayer. It then sets both fields to null, so neither the finished player nor the holder
 * stays referenced.
 */
package quaterix.growth;

import android.media.MediaPlayer;

class GrowthRecordPlaybackListener implements MediaPlayer.OnCompletionListener {

    final GrowthRecordActivity activity;

    GrowthRecordPlaybackListener(GrowthRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 切换播放状态
        activity.playingHolder.setSoundPlaying(false);
        activity.playingHolder = null;
        // 释放MediaPlayer
        activity.mediaPlayer.reset();
        activity.mediaPlayer.release();
        activity.mediaPlayer = null;
    }
}
