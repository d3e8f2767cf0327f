/*
 * Plays each request on a new thread, and the field playing is the only state shared between
 * threads. play stores the new thread under the object's lock, and stop clears the field, then
 * interrupts the thread and waits for it. The playing thread checks the field under the same lock
 * before each character and before completion. Because each check and its callback hold that lock
 * together, nothing can be reported after stop has cleared the field. The tone and vibration
 * resources belong to one run and are freed in a finally block; the torch uses the shared camera.
 */
package com.jalvalio.morse;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Plays Morse code on a thread of its own as a tone, a vibration and a torch flash, each when its
 * flag is on. A dot lasts one unit and a dash three; the parts of a letter are one unit apart,
 * letters three (one space) and words seven (two spaces).
 */
public class MorsePlayer {

    public interface ProgressListener {
        /** position is the index in the played text of the character now playing. */
        void onProgress(int position);
    }

    public interface CompletionListener {
        void call();
    }

    /** Length of one unit in milliseconds. */
    static final int UNIT_MILLIS = 100;

    private final Context context;
    /** The thread now playing; null when stopped. Callbacks come only from this thread. */
    private Thread playing;

    public MorsePlayer(Context context) {
        this.context = context;
    }

    /** Stops what is playing, then plays text and returns at once. */
    public void play(final boolean sound, final boolean vibration, final boolean torch, final String text,
                     final ProgressListener progress, final CompletionListener completion) {
        // Stopping first waits for any earlier thread to end, cleanup included, so two runs never
        // sound at once.
        stop();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playOnThisThread(sound, vibration, torch, text, progress, completion);
            }
        });
        // The field is set before start, so the new thread's first check already finds itself as
        // the current player.
        synchronized (this) {
            playing = thread;
        }
        thread.start();
    }

    /** Ends playback at once with tone and flash off; no callback comes after it. */
    public void stop() {
        Thread thread;
        // The field is cleared under the lock before the interrupt is sent. A thread that is not
        // sleeping at that moment still returns at its next per-character check.
        synchronized (this) {
            thread = playing;
            playing = null;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                // join also waits for the finally block, so tone, vibration and flash are off by
                // the time stop returns.
                thread.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted while waiting, its interrupt flag is set again and
                // stop returns without waiting any longer.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void playOnThisThread(boolean sound, boolean vibration, boolean torch, String text,
                                  ProgressListener progress, CompletionListener completion) {
        // The generator is made for this run only and released in finally. With sound off it stays
        // null and every tone step is skipped.
        ToneGenerator tone = sound ? new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME) : null;
        Vibrator vibrator = vibration ? (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE) : null;
        try {
            for (int i = 0; i < text.length(); i++) {
                synchronized (this) {
                    // Returning here skips completion, but the finally block still runs.
                    if (playing != Thread.currentThread()) {
                        return;
                    }
                    if (progress != null) {
                        // i counts every character, spaces included, so for ". -" the reported
                        // positions are 0, 1 and 2.
                        progress.onProgress(i);
                    }
                }
                char ch = text.charAt(i);
                // Any other character, such as a letter, still gets a progress call but takes no
                // time.
                if (ch == MorseAlphabet.DOT || ch == MorseAlphabet.DASH) {
                    // With UNIT_MILLIS at 100, a dot gives 100 ms and a dash 300 ms.
                    int millis = (ch == MorseAlphabet.DOT ? 1 : 3) * UNIT_MILLIS;
                    if (tone != null) {
                        // startTone and vibrate take the duration and return at once; the sleep
                        // below is what sets the symbol's timing.
                        tone.startTone(ToneGenerator.TONE_SUP_DIAL, millis);
                    }
                    if (vibrator != null) {
                        vibrator.vibrate(millis);
                    }
                    if (torch) {
                        setTorch(true);
                    }
                    // The torch stays on for exactly this sleep. An interrupt here jumps to
                    // finally, which turns it off.
                    Thread.sleep(millis);
                    if (torch) {
                        setTorch(false);
                    }
                    // the gap between the parts of a letter
                    Thread.sleep(UNIT_MILLIS);
                } else if (ch == ' ') {
                    // With the unit after the last part, one space makes the three-unit gap
                    // between letters and a second one the seven-unit gap between words.
                    boolean secondSpace = i > 0 && text.charAt(i - 1) == ' ';
                    // E.g. after a dash, a single space adds 2 units to the trailing 1, giving 3.
                    // A second space adds 4 more, giving 1 + 2 + 4 = 7.
                    Thread.sleep((secondSpace ? 4 : 2) * UNIT_MILLIS);
                }
            }
            synchronized (this) {
                // Completion runs only if no stop or new play has replaced this thread. The field
                // is cleared before the call, so a stop made from inside completion finds nothing
                // to join.
                if (playing == Thread.currentThread()) {
                    playing = null;
                    if (completion != null) {
                        completion.call();
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            // This runs on a normal end, on the early return and on an interrupt alike.
            if (tone != null) {
                tone.stopTone();
                tone.release();
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
            // Only the flash mode is set off; the camera stays in CameraHolder for the next run.
            if (torch) {
                setTorch(false);
            }
        }
    }

    /**
     * Lighting opens the camera when CameraHolder has none; without a camera, playback goes on
     * unlit.
     */
    private void setTorch(boolean on) {
        try {
            // Only switching on opens a camera, so a switch-off with no camera held does nothing.
            if (on && CameraHolder.camera == null) {
                // If open throws, the field stays null and the next switch-on tries again.
                CameraHolder.camera = Camera.open();
            }
            Camera camera = CameraHolder.camera;
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            if (on) {
                // The preview is started on each switch-on. Switching off leaves the preview
                // running and only sets the flash mode off.
                camera.startPreview();
            }
        } catch (RuntimeException e) {
            // no camera, or released meanwhile
        }
    }
}
