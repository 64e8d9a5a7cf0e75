package com.antafunny.burstcamera;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Writes each picture's JPEG bytes to the save folder on its own thread. The queue is bounded, so
 * a burst of more pictures than it holds waits for the writer.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";
    private static final int QUEUE_CAPACITY = 9;
    private final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private final StorageUtils storageUtils;
    private Thread writer;

    ImageSaver(StorageUtils storageUtils) {
        this.storageUtils = storageUtils;
    }

    public int getQueueSize() {
        return QUEUE_CAPACITY;
    }

    public synchronized void saveImage(byte[] jpeg) {
        if (writer == null) {
            writer = new Thread(this::writeQueued, "ImageSaver");
            writer.setDaemon(true);
            writer.start();
        }
        try {
            queue.put(jpeg);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void writeQueued() {
        while (true) {
            byte[] jpeg;
            try {
                jpeg = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            File file = storageUtils.createOutputFile("IMG_", "jpg");
            // written under a temporary name, so that a finished picture appears whole
            File partial = new File(file.getPath() + ".part");
            try (FileOutputStream out = new FileOutputStream(partial)) {
                out.write(jpeg);
                out.close();
                if (!partial.renameTo(file)) throw new IOException("can't rename " + partial);
            } catch (IOException e) {
                Log.e(TAG, "failed to save " + file, e);
            }
        }
    }
}
