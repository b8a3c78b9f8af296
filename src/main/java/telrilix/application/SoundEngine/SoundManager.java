package telrilix.application.SoundEngine;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrapper around one shared SoundPool and an index-to-sample map. Initialize must run
 * before any other call, because both fields start out null.
 */
public class SoundManager {
	private static SoundPool m_soundPool;
	private static HashMap<Integer, SoundHolder> m_soundPoolMap;

	/**
	 * Creates the SoundPool and the sound map
	 */
	public static void Initialize() {
		// SoundPool(int maxStreams, int streamType, int srcQuality)
		m_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 1);
		m_soundPoolMap = new HashMap<Integer, SoundHolder>();
	}

	public static synchronized void AddSound(int index, String SoundFile){
		// The key is the caller's index. Adding an index a second time replaces its map entry,
		// while the sample loaded before stays in the pool.
		m_soundPoolMap.put(index, new SoundHolder(m_soundPool.load(SoundFile, 1), SoundFile));
	}
	
	public static synchronized String GetSoundResource(int byIndex){
		return m_soundPoolMap.get(byIndex).FilePath;
	}

	public static synchronized int PlaySound(int index, float freq, float volyme) {
		// -1 means the index was never added. SoundPool.play itself returns 0 when it fails to
		// start a stream.
		int playID = -1;
		if (m_soundPoolMap.containsKey(index)) {
			Log.d("fa", "Robin: SPELAAA!");
			// Plays at the same left and right volume, priority 1, no loop. freq is the playback
			// rate, which SoundPool limits to 0.5 to 2.0.
			playID = m_soundPool.play(m_soundPoolMap.get(index).SampleID, volyme, volyme, 1, 0, freq);
			
		}
		return playID;
	}

	public static synchronized void StopSound(int playID) {
		// The stream is not stopped here. It keeps running with looping off and is muted instead.
		m_soundPool.setLoop(playID, 0);
		m_soundPool.setVolume(playID, 0f, 0f);
	}

	public static void StopAllSound() {
		// Silences every stream that is playing. The map holds sample IDs, which stop() does not
		// take, so the pool pauses all its active streams instead.
		m_soundPool.autoPause();
    }

	public static void ClearAllSound() {
		//unloads every loaded sound
		for (Map.Entry<Integer, SoundHolder> entry : m_soundPoolMap.entrySet()) {
	        m_soundPool.unload(entry.getValue().SampleID);
		}
    }

	public static void Release() {
		if (m_soundPool != null && m_soundPoolMap != null) {
			// Samples are unloaded before the pool is released. Both fields end up null, so
			// Initialize is needed again, and a second Release does nothing.
			ClearAllSound();
			
			m_soundPool.release();
			m_soundPool = null;
			m_soundPoolMap.clear();
			m_soundPoolMap = null;
		}
	}
}
