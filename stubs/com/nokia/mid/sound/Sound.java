// Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's tone player is a
// device, so this keeps the tune it is given and plays nothing.
package com.nokia.mid.sound;

public class Sound {

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loops) {
    }
}
