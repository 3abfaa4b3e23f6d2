/*
 * Plays either the device's default ringtone or a raw audio resource picked by name, as a started
 * service that cannot be bound. Each start command releases any previous player, builds a new one
 * from the intent extras and immediately runs the play branch of the event handler, which asks for
 * audio focus before starting. Later play, pause and stop requests arrive as AudioEventMode
 * operators "1", "2" and "3" through EventBus, and the service stays registered from onCreate to
 * onDestroy. Ringtone looping is left to the player itself; for raw files, each completion moves
 * to the next entry in musicNames and posts a new play event.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AudioPlayService extends Service implements AudioManager.OnAudioFocusChangeListener,MediaPlayer.OnCompletionListener{
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * Resolved again from rawName on every start command and on each playlist advance; the play
     * branch rebuilds the player from it.
     */
    private int mRawId;// 音频文件的ID
    /**
     * Set by a pause event or by focus loss, so the next play resumes the existing player instead
     * of rebuilding it.
     */
    private boolean isPause = false;
    //系统提示音
    private Uri sysRingtone;
    /**
     * Taken from the "isSystem" extra on each start; it decides both how the player is built and
     * how completion is handled.
     */
    private boolean isSystemRingtone;
    /**
     * For the ringtone this goes to the player's own looping; for raw files it means cycling
     * through musicNames in onCompletion.
     */
    private boolean isLooping;
    private String rawName;
    /**
     * Ordered resource names, read only when a raw file finishes with looping on.
     */
    private List<String> musicNames;
    private LinkedList<String> linkedList;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取音频管理
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Registration lets onEventMainThread receive posted AudioEventMode events on the main
        // thread; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isSystemRingtone = intent.getBooleanExtra("isSystem",false);
        isLooping = intent.getBooleanExtra("isLooping",false);
        // Each start replaces the player, so a new command plays the new source rather than
        // continuing the old one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if(isSystemRingtone){//系统提示音
            try {
                sysRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);// 获取系统铃声
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(this,sysRingtone);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{//自定义音频文件
            rawName = intent.getStringExtra("rawName");
            mRawId = ResourcesUtil.getRawId(this,rawName);
            musicNames = (List<String>) intent.getSerializableExtra("musicNames");
            mMediaPlayer = MediaPlayer.create(this, mRawId);
        }
        AudioEventMode audioEventMode = new AudioEventMode("1");
        // Calling the handler directly, rather than posting, starts playback within this start
        // command.
        onEventMainThread(audioEventMode);
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        // Gives back the focus requested for playback once the service ends.
        mAudioManager.abandonAudioFocus(this);
        mAudioManager = null;
        EventBus.getDefault().unregister(this);
    }

    // eventbus控制播放
    public void onEventMainThread(AudioEventMode event) {
        if(event != null){
            String operator = event.getOperator();
            if("1".equals(operator)){// 播放
                // 请求音频焦点
                int focusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                // If focus is refused, the play request is dropped without any other effect.
                if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    // A paused player keeps its position, so start continues where it stopped.
                    if (isPause) {
                        mMediaPlayer.start();
                        isPause = false;
                    } else if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                        if(!isSystemRingtone){
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                            }
                            // Rebuilding from mRawId is how a playlist advance from onCompletion
                            // picks up the next track.
                            mMediaPlayer = MediaPlayer.create(this, mRawId);
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }else{
                            try {
                                // The ringtone player from onStartCommand only had its data source
                                // set, so it must be prepared before start; if that fails nothing
                                // plays.
                                mMediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        if(isSystemRingtone){
                            mMediaPlayer.setLooping(isLooping);//循环方式
                        }
                        mMediaPlayer.setOnCompletionListener(this);
                        mMediaPlayer.start();
                    }
                }
            }else if("2".equals(operator)){ // 暂停
                if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                    mMediaPlayer.pause();
                    isPause = true;
                }
            }else if("3".equals(operator)){ // 停止
                if(mMediaPlayer != null){
                    mMediaPlayer.stop();
                    isPause = false;
                    // Stopping the service leads to onDestroy, which releases the player and the
                    // audio focus.
                    stopSelf();
                }
            }
        }
    }

    /**
     * 监听音频焦点变化，更新播放状态
     */

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss and full gain are handled; other changes, such as transient loss,
        // leave playback as it is.
        if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPause = true;
            }
        } else if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {
            if (isPause) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    isPause = false;
                }
            }
        }
    }

    /**
     * 播放完成
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping ringtone does not complete, so with looping off the service ends here.
        if(isSystemRingtone){
            if(!isLooping){
                stopSelf();
            }
        }else{
            if(isLooping){
                //自定义文件的列表循环
                int index = musicNames.indexOf(rawName);
                index++;
                if(index >= musicNames.size()){
                    index = 0;
                    rawName = musicNames.get(0);
                }else{
                    rawName = musicNames.get(index);
                }
                rawName = musicNames.get(index);
                mRawId = ResourcesUtil.getRawId(this,rawName);
                AudioEventMode audioEventMode = new AudioEventMode("1");
                // The finished player is no longer playing and isPause is false, so the play
                // branch rebuilds it from the new mRawId.
                EventBus.getDefault().post(audioEventMode);
            }else{
                stopSelf();
            }
        }
    }

}
