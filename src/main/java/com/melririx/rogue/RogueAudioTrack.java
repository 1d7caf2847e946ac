/*
 * Streams game audio through one AudioTrack on its own max-priority thread. Start launches the
 * thread unless one is already running, and the thread repeatedly hands a short array to
 * RogueActivity.RenderAudio and writes it to 44.1 kHz 16-bit stereo output. Two volatile flags are
 * shared: s_bRun asks the loop to continue and s_bRunning says the thread is alive, so Stop clears
 * the first and waits for the thread to clear the second.
 */
package com.melririx.rogue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class RogueAudioTrack {
    static volatile boolean s_bRun;
    static volatile boolean s_bRunning;

    public static void Start() {

        RogueActivity.Log_d("[RogueAudioTrack] Start");

        if(s_bRunning == true) {

            RogueActivity.Log_d("[RogueAudioTrack] Start - Already running!");

        } else {

            s_bRun = true;
            s_bRunning = true;

            RogueAudioTrackTask pRogueAudioTrackTask = new RogueAudioTrackTask();
            pRogueAudioTrackTask.setPriority(Thread.MAX_PRIORITY);
            pRogueAudioTrackTask.start();

        }
    }

    public static void Stop() {

        RogueActivity.Log_d("[RogueAudioTrack] Stop");

        s_bRun = false;

        // Polls every millisecond until the thread has stopped and released its track; an
        // interrupt is ignored and the wait goes on.
        while(s_bRunning == true) {

            try {

                Thread.sleep(1);

            } catch (InterruptedException e) {
                // Empty.
            }
        }

        RogueActivity.Log_d("[RogueAudioTrack] Stopped");

    }

    private static class RogueAudioTrackTask extends Thread {

        @Override
        public void run() {

            int nMinBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // Dividing bytes by 4, the size of one 16-bit stereo frame, gives frames; for example
            // a 7056-byte minimum gives 1764 frames.
            int nBufferSizeInBytes = nMinBufferSize / 4;

            RogueActivity.Log_d("[RogueAudioTrack] creating AudioTrack");

            AudioTrack pAudioTrack = null;
            try {
                // The buffer is frames times 4 bytes times 2, twice the minimum; 1764 frames gives
                // 14112 bytes.
                pAudioTrack = new AudioTrack(   AudioManager.STREAM_MUSIC,
                                                44100,
                                                AudioFormat.CHANNEL_IN_STEREO,
                                                AudioFormat.ENCODING_PCM_16BIT,
                                                nBufferSizeInBytes * 4 * 2,
                                                AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                RogueActivity.Log_e(e,"[RogueAudioTrack] Exception creating AudioTrack");
                // The thread still runs to its end and clears s_bRunning, so Stop does not wait
                // forever.
                s_bRun = false;
                pAudioTrack = null;
            }

            if(pAudioTrack != null) {

                try {
                    pAudioTrack.play();

                    // Two shorts per frame, so 1764 frames gives 3528 shorts, one minimum buffer
                    // of audio per pass.
                    short[] arr = new short[nBufferSizeInBytes * 2];

                    RogueActivity.Log_d("[RogueAudioTrack] running");

                    while (s_bRun) {

                        RogueActivity.RenderAudio(arr);

                        // In stream mode write blocks until the data is queued, which paces the
                        // loop to playback speed.
                        pAudioTrack.write(arr, 0, arr.length);

                    }

                    pAudioTrack.stop();

                }  catch (IllegalStateException e) {
                    RogueActivity.Log_e(e,"[RogueAudioTrack] Exception playing AudioTrack");
                }

                // Released after a normal exit and after an IllegalStateException alike.
                pAudioTrack.release();

            }

            RogueActivity.Log_d("[RogueAudioTrack] thread done!");

            // Cleared last, so Stop returns only after the track is released.
            s_bRunning = false;
        }

    }
}
