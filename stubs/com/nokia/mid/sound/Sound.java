// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
// The phone's tone player is a device: this one makes no audio. It keeps whether it is playing
// and tells its listener of each change: 0 when play starts it, 1 when stop ends it.
package com.nokia.mid.sound;

public class Sound {
	private SoundListener listener;
	private boolean playing;

	public Sound(byte[] data, int type) {
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public void play(int loop) {
		playing = true;
		changed(0);
	}

	public void stop() {
		if (playing) {
			playing = false;
			changed(1);
		}
	}

	private void changed(int event) {
		if (listener != null) {
			listener.soundStateChanged(this, event);
		}
	}
}
