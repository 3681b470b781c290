// Stand-in for Minecraft's SoundManager: records what is played and what is still playing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound that started playing, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** The sounds playing now (played and not stopped). */
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        // As the sound engine: a sound that may not play, or is silent and may not start silent, is skipped.
        if (!sound.canPlaySound()) return;
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        played.add(sound);
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }
}
