package com.fendalia.util;

import java.io.IOException;
import java.net.URL;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Class IstiSound plays a sound loaded from an audio file.
 */
public class IstiSound
{
  private final Clip clipObj;

  /**
   * Loads the sound.
   * @param urlObj the URL of the audio file.
   * @throws LineUnavailableException if no sound device is available.
   * @throws UnsupportedAudioFileException if the audio format is not
   * supported.
   * @throws IOException if the file cannot be read.
   */
  public IstiSound(URL urlObj) throws LineUnavailableException,
                                   UnsupportedAudioFileException, IOException
  {
    clipObj = AudioSystem.getClip();
    try (AudioInputStream streamObj = AudioSystem.getAudioInputStream(urlObj))
    {
      clipObj.open(streamObj);
    }
  }

  /**
   * Plays the sound from its start.
   */
  public void play()
  {
    clipObj.setFramePosition(0);
    clipObj.start();
  }

  /**
   * Returns true while the sound is playing.
   * @return true if playing.
   */
  public boolean isActive()
  {
    return clipObj.isActive();
  }
}
