/*
 * Plays one voice file at a time through a MediaPlayer and playing flag that are shared by every
 * instance. startPlayback releases any current player, then prepares and starts the file
 * synchronously. It returns 0, or 2 after deleting a file that could not be played. Completion
 * clears the flag, calls the caller's listener and then releases the player; stopPlayback stops
 * and releases it early.
 */
package com.pribelio.doctor.activity.im;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public class VoicePlayer implements MediaPlayer.OnCompletionListener
{

    String path;

    /**
     * Static, so starting playback from one VoicePlayer releases whatever another instance was
     * playing.
     */
    private static MediaPlayer player;
    private static boolean playing = false;
    private MediaPlayer.OnCompletionListener completionListener;

    protected Context context;

    public VoicePlayer(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Synchronized on the class, so only one thread at a time releases and replaces the shared
     * player.
     */
    private static synchronized MediaPlayer resetPlayer()
    {
        if (player != null)
        {
            try
            {
                player.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        player = new MediaPlayer();
        playing = false;
        return player;
    }

    public int stopPlayback()
    {
        if (player != null)
        {
            try
            {
                player.stop();
                player.release();
                player = null;
                playing = false;
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                player.release();
                player = null;
                playing = false;
            }
        }
        // Always 0, whether or not anything was playing.
        return 0;
    }

    public int startPlayback(String path, MediaPlayer.OnCompletionListener listener)
    {
        int result = 0;
        player = resetPlayer();
        try
        {
            this.path = path;
            player.setDataSource(path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(this);
            this.completionListener = listener;
            this.path = path;
            playing = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            player.release();
            player = null;
            playing = false;
            //删除无法播放的文件
            File file = new File(path);
            if (file.exists())
            {
                file.delete();
            }
            result = 2;
        }
        return result;
    }

    public boolean isPlaying()
    {
        return playing;

    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {

        playing = false;
        try
        {
            if (this.completionListener != null)
            {
                // The caller's listener runs before release, so it can still use mp.
                this.completionListener.onCompletion(mp);
            }
            mp.release();
            player = null;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
