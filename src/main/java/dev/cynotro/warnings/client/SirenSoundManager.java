/*
 * Plays one positional siren sound per block position on the client and keeps the instance so it
 * can be stopped later. startSiren first stops any sound already tracked at that position, so
 * repeated starts never stack. stopSiren and stopAllSirens remove the tracked instances and stop
 * them through the sound manager.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.ModSounds;
import dev.cynotro.warnings.SirenConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SirenSoundManager {
    /** TornadoSirenBlockEntity.SirenFrequency.HZ_659.ordinal(); that class is out of the build. */
    private static final int HZ_659_ORDINAL = 1;
    
    /**
     * isPlayingAt reads this map rather than the sound engine; an entry leaves only through
     * stopSiren or stopAllSirens.
     */
    private static final Map<BlockPos, SoundInstance> ACTIVE_SIRENS = new ConcurrentHashMap<>();

    public static void startSiren(BlockPos pos, int frequencyOrdinal) {

        stopSiren(pos);
        
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded world nothing plays, and the earlier sound has already been stopped.
        if (mc.level == null) return;
        
        SoundEvent soundEvent;
        

        // Ordinal 1 selects the 659 Hz sound; any other value, including out-of-range ones, falls
        // back to 523 Hz.
        if (frequencyOrdinal == HZ_659_ORDINAL) {
            soundEvent = ModSounds.SIREN_FULL_659HZ.get();
        } else {
            soundEvent = ModSounds.SIREN_FULL_523HZ.get();
        }
        

        float volume = SirenConfig.SIREN_VOLUME.get().floatValue();
        

        // The sound is centred in the block (+0.5 on each axis), uses linear attenuation so it
        // fades with distance, and plays once without looping.
        SimpleSoundInstance soundInstance = new SimpleSoundInstance(
            soundEvent.getLocation(),
            SoundSource.BLOCKS,
            volume,
            1.0F, // pitch
            SoundInstance.createUnseededRandom(),
            false, // loop
            0, // delay
            SoundInstance.Attenuation.LINEAR,
            pos.getX() + 0.5,
            pos.getY() + 0.5,
            pos.getZ() + 0.5,
            false // relative
        );
        
        ACTIVE_SIRENS.put(pos, soundInstance);
        mc.getSoundManager().play(soundInstance);
    }

    public static void stopSiren(BlockPos pos) {
        SoundInstance soundInstance = ACTIVE_SIRENS.remove(pos);
        if (soundInstance != null) {
            Minecraft.getInstance().getSoundManager().stop(soundInstance);
        }
    }

    public static void stopAllSirens() {
        Minecraft mc = Minecraft.getInstance();
        for (SoundInstance sound : ACTIVE_SIRENS.values()) {
            mc.getSoundManager().stop(sound);
        }
        ACTIVE_SIRENS.clear();
    }

    public static boolean isPlayingAt(BlockPos pos) {
        return ACTIVE_SIRENS.containsKey(pos);
    }
}
