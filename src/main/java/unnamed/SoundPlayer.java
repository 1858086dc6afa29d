/*
 * Plays background MIDI tracks from resources through one static Player, one track at a time. play
 * builds the path from trackNames, ignores a request for the track already playing, and stops any
 * other first. stopMusic releases the player and resets currentTrack to -1, which callers use to
 * force a restart. Instances also hold a separate static player that only stopTrack releases.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	private static Player player = null;
	private Vector pending = null;
	private int defaultVolume = 50;
	public static boolean enabled = true;
	public static int currentTrack = -1;
	private static Player midiPlayer = null;
	/**
	 * Volume step; setVolume multiplies by 20, so 4 gives VolumeControl level 80.
	 */
	public static int volumeLevel = 4;
	public static String[] trackNames = new String[] {
		"/BOSS2", "/game_cg", 
		"/game_huangshan", "/game_huoyandong", 
		"/game_main", "/game_shanlin",
		"/game_xuanfengdong", "/game_yaofengdong", 
		"/story", "/village"
		};
	public SoundPlayer() {
		this.pending = new Vector();
	}
	/* 停止播放器 */
	public void stopTrack() {
		if (SoundPlayer.player != null) {
			try {
				SoundPlayer.player.stop();
				SoundPlayer.player.close();
				SoundPlayer.player = null;
			} catch (Exception e) {
			}
		}
	}
	/*
	 * 播放MIDI音乐
	 * 
	 * @param trackID : 音乐值
	 * 
	 * @param loopCount ： 循环次数，-1 一直循环
	 */
	public static void play(int trackID, int loopCount) {
		// With sound disabled or a negative ID nothing changes, currentTrack included.
		if (!SoundPlayer.enabled) {
			return;
		}

		if (trackID < 0) {
			return;
		}

		try {
			if (SoundPlayer.currentTrack == trackID) {
				return;
			}

			SoundPlayer.stopMusic(); // 停止原有的音乐，保证只能有一个音乐在播放

			SoundPlayer.currentTrack = trackID;
			// Example: trackID 4 builds "/sound/game_main.mid"; an ID past the array throws, and
			// the catch clears currentTrack.
			String music = "/sound" + trackNames[trackID]+".mid";
			SoundPlayer.midiPlayer = Manager.createPlayer(
					SoundPlayer.class.getResourceAsStream(music), "audio/midi");
			SoundPlayer.midiPlayer.realize();

			SoundPlayer.currentTrack = trackID;
			int volume = volumeLevel;

			SoundPlayer.setVolume(volume * 20); //设定播放的音量值

			SoundPlayer.midiPlayer.setLoopCount(loopCount);// 设定循环的次数
			SoundPlayer.midiPlayer.start(); //播放
			SoundPlayer.setVolume(volume);

		} catch (Exception e) {
			// A track that failed to start is asked for afresh next time.
			SoundPlayer.currentTrack = -1;
			System.out.println("playsound="+e.toString());
		}
	}
	/* 释放MIDI音乐资源 */
	public static void stopMusic() {
		// currentTrack is cleared before the player is checked, so the next play of any track
		// starts even when no player existed.
		currentTrack = -1;
		try {
			if (SoundPlayer.midiPlayer != null) {
				SoundPlayer.midiPlayer.stop();
				SoundPlayer.midiPlayer.close();
				SoundPlayer.midiPlayer = null;

				System.gc();
			}
		} catch (Exception e) {
		}
	}
	/* 设定音量Level */
	public static void setVolume(int level) {
		((VolumeControl) ((Controllable) SoundPlayer.midiPlayer)
				.getControl("VolumeControl")).setLevel(level * 20);
	}
}
