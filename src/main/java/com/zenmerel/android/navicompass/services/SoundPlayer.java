package com.zenmerel.android.navicompass.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.zenmerel.android.navicompass.free.R;

// Plays a raw sound resource on a background thread.
// The player is released on completion and the service stops itself.
public final class SoundPlayer extends Service implements MediaPlayer.OnCompletionListener {

    private PlayerHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Playback setup runs on this thread to keep MediaPlayer creation off the main thread.
        HandlerThread thread = new HandlerThread("mPlayer", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper looper = thread.getLooper();
        handler = new PlayerHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, possible after a sticky restart, would throw here.
        int soundResId = intent.getIntExtra("data_sound", R.raw.gps_ready);
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.arg2 = soundResId;
        handler.sendMessage(msg);
        return START_STICKY;
    }

    // MediaPlayer callback: release resources and stop the service
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        // Stops the service after the first sound finishes, even if others are still queued.
        stopSelf();
    }

    private class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.arg2 carries a raw resource id to play once
            MediaPlayer mPlayer = MediaPlayer.create(SoundPlayer.this, msg.arg2);
            mPlayer.setOnCompletionListener(SoundPlayer.this);
            mPlayer.start();
        }
    }
}
