package com.antafunny.burstcamera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Listens to the microphone on its own thread and runs onLoudSound on the main thread each time
 * the sound rises above the threshold.
 */
class AudioListener {
    private static final String TAG = "AudioListener";
    private static final int SAMPLE_RATE = 8000;
    /** Peak amplitude, of 32767, that counts as a loud sound. */
    static final int THRESHOLD = 10000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable onLoudSound;
    private volatile boolean running;
    private Thread thread;

    AudioListener(Runnable onLoudSound) {
        this.onLoudSound = onLoudSound;
    }

    /** False when the microphone can't be opened. */
    boolean start() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1024);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            Log.e(TAG, "can't open the microphone", e);
            return false;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        running = true;
        final short[] buffer = new short[bufferSize / 2];
        thread = new Thread(() -> {
            record.startRecording();
            boolean loud = false;
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                int peak = 0;
                for (int i = 0; i < read; i++) peak = Math.max(peak, Math.abs(buffer[i]));
                // only a rise above the threshold counts, so one long sound takes one photo
                if (peak > THRESHOLD && !loud) mainHandler.post(onLoudSound);
                loud = peak > THRESHOLD;
            }
            record.stop();
            record.release();
        }, "AudioListener");
        thread.start();
        return true;
    }

    void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
