/*
 * Plays short effects through a SoundPool and one looping background track through a MediaPlayer,
 * read from the current activity's assets or resources. getInstance builds the single instance
 * lazily and creates the pool; cleanup releases everything and clears the instance, but the static
 * index-to-sample map, enable flags and current music id survive. playSound calls reload when an
 * index has no readiness entry, as after cleanup, which re-adds every remembered index to the new
 * pool and restarts the remembered track.
 */
package com.talriro.minigolfcommon.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class SoundManager
{
	protected static SoundManager _instance;
	/**
	 * Caller index to SoundPool sample id; it is static, so it outlives cleanup and reload
	 * rebuilds the new pool from its keys.
	 */
	private static ConcurrentHashMap<Integer, Integer> _soundPoolMap = new ConcurrentHashMap<Integer, Integer>(); 
	private static boolean _soundsEnabled = true, _musicEnabled = true;
	/**
	 * -1 means there is no track to restart on reload or setMusicEnabled(true).
	 */
	private static int _currentBackgroundAudioID = -1;
	private static boolean USE_LISTENER = false;
	 
	private AudioManager _audioManager;
	private SoundPool _soundPool;
	private MediaPlayer _backgroundAudioPlayer;
	private ConcurrentHashMap<Integer, Boolean> _loadingCompleteMap = new ConcurrentHashMap<Integer, Boolean>();

	
	protected SoundManager() { }

	public static SoundManager getInstance() 
	{
        if (_instance == null) 
		{
			_instance = new SoundManager();
			_instance.initSounds();
        }
        return _instance;
	}
	
	public void addSound(int index) 
	{
		// The asset name is the index plus the extension chosen by its sound format, e.g. index 5
		// gives "5" followed by that extension.
		addSound(index, Integer.toString(index) + Toolkit.SOUND_FILE_EXTENSIONS[Toolkit.getSoundFormat(index)]);
	}
	// Add a new Sound to the SoundPool
	public void addSound(int index, int soundID) 
	{
		// With USE_LISTENER false the sound is marked ready at once; playSound plays only indexes
		// marked true.
		if(USE_LISTENER)
			_loadingCompleteMap.put(index, false);
		else
			_loadingCompleteMap.put(index, true); 
		
		int id = _soundPool.load(Toolkit.GetCurrentActivity(), soundID, 1);
		_soundPoolMap.put(index, id);
	}

	public void addSound(int index, String soundFileName) 
	{
		AssetFileDescriptor afd = null;
		
		try 
		{
			afd = Toolkit.GetCurrentActivity().getAssets().openFd(soundFileName);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if(USE_LISTENER)
			_loadingCompleteMap.put(index, false);
		else
			_loadingCompleteMap.put(index, true); 
	
		int soundID = _soundPool.load(afd, 1);
		_soundPoolMap.put(index, soundID);
		// The pool keeps its own copy of the descriptor.
		try { afd.close(); } catch (Exception e) {}
		
	}
	
	public void cleanup()
	{
		if (_soundPool != null)
		{
			_soundPool.release();
			_soundPool = null;
		}
		
		if (_loadingCompleteMap != null)
			_loadingCompleteMap.clear();
		
		if (_audioManager != null)
			_audioManager.unloadSoundEffects();
		
		if (_backgroundAudioPlayer != null)
		{
			_backgroundAudioPlayer.release();
			_backgroundAudioPlayer = null;
		}

		// The static map and music id stay, so the next getInstance plus playSound can reload
		// them.
		_instance = null;
	}
	
	public boolean getMusicEnabled() { return _musicEnabled; }
	public boolean getSoundsEnabled() { return _soundsEnabled; }

	// Method run only once , init sound
	protected void initSounds() 
	{
		// Up to 13 samples may play at once, on the music stream.
		_soundPool = new SoundPool(13, AudioManager.STREAM_MUSIC, 0);
		_audioManager = (AudioManager) Toolkit.GetCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
	}

	public void pauseMusic() 
	{
		if (_backgroundAudioPlayer != null && _backgroundAudioPlayer.isPlaying())
		{
			_backgroundAudioPlayer.pause();
		}
	}
	//plays music file
	public void playMusic(int resID)
	{
		if (_musicEnabled)
		{
			// Only one track plays: any previous player is released before a new one is built.
			if (_backgroundAudioPlayer != null)
			{
				_backgroundAudioPlayer.release();
				_backgroundAudioPlayer = null;
			}
			String soundFileName = Integer.toString(resID) + Toolkit.SOUND_FILE_EXTENSIONS[Toolkit.getSoundFormat(resID)];
			AssetFileDescriptor afd = null;
			try
			{
				afd = Toolkit.GetCurrentActivity().getAssets().openFd(soundFileName);
				_backgroundAudioPlayer = new MediaPlayer();
				_backgroundAudioPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				afd = null;
				// prepare blocks until the file is ready, so start can follow at once.
				_backgroundAudioPlayer.prepare();
				_backgroundAudioPlayer.setLooping(true);
				_backgroundAudioPlayer.seekTo(0);
				_backgroundAudioPlayer.start();
				_currentBackgroundAudioID = resID;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if (afd != null)
					try { afd.close(); } catch (Exception ce) {}
				_currentBackgroundAudioID = -1;
				if (_backgroundAudioPlayer != null)
				{
					_backgroundAudioPlayer.release();
					_backgroundAudioPlayer = null;
				}
			}
		}
		// Recorded even when music is disabled, so enabling music later starts this track.
		_currentBackgroundAudioID = resID;
	}

	// Play a sound from the sound pool on left and right ear 
	// if playOnce==true the sound is looped, else it is played once
	public void playSound(int sound)
	{
		playSound(sound, false);
	}
	public void playSound(int sound, boolean playOnce) 
	{ 
		// No entry means the pool was rebuilt or the index never added, so every remembered sound
		// is reloaded first.
		if(_loadingCompleteMap.get(sound)==null)//if sound is not added to soundpool
			reload();

		if(_soundsEnabled && Boolean.TRUE.equals(_loadingCompleteMap.get(sound)) )
		{
			// Effects follow the music stream's volume as a fraction, e.g. 7 of 15 gives about
			// 0.47 on both channels.
			float v = (float)_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/(float)_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Integer id = _soundPoolMap.get(sound);
			if (id != null)
			{
				_soundPool.play(id, v, v, 1, playOnce ? -1 : 0, 1f);
			}
		}
	}
	public void reload()
	{
		// Keys are copied before the map is cleared because addSound writes back into the same
		// map.
		Integer[] integers = new Integer[_soundPoolMap.keySet().size()];
		
		_soundPoolMap.keySet().toArray(integers);
		
		_soundPoolMap.clear();
		
		int I = integers.length;
		
		for(int i=0; i<I; i++)
		{
			int val = integers[i].intValue();
			// Every sound is re-added by its index-derived asset name, whichever addSound overload
			// first loaded it.
			addSound(val);
		}
		if (_musicEnabled && _currentBackgroundAudioID != -1)
		{
			playMusic(_currentBackgroundAudioID);
		}
	}
	public void resumeMusic() 
	{
		if (_backgroundAudioPlayer != null)
		{
			_backgroundAudioPlayer.start();
		}
	}

	public void setMusicEnabled(boolean newValue)
	{
		_musicEnabled = newValue;
		// Disabling releases the player but keeps the track id for re-enabling.
		if (!_musicEnabled)
		{
			if (_backgroundAudioPlayer != null)
			{
				_backgroundAudioPlayer.release();
				_backgroundAudioPlayer  = null;
			}
		}
		else
		{
			if (_currentBackgroundAudioID != -1)
			{
				playMusic(_currentBackgroundAudioID);
			}
		}
		
	}
	
	public void setSoundsEnabled(boolean newValue)
	{
		_soundsEnabled = newValue;
	}

	public void stopMusic()
	{
		if (_backgroundAudioPlayer != null)
		{
			_backgroundAudioPlayer.stop();
			_backgroundAudioPlayer.release();
			_backgroundAudioPlayer = null;
			// Clearing the id stops reload and setMusicEnabled from restarting this track.
			_currentBackgroundAudioID = -1;
		}
	}
}
