package dev.cynotro.warnings.client;

import dev.cynotro.warnings.ModSounds;
import dev.cynotro.warnings.SirenConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A tickable sound instance for tornado sirens that plays for a fixed number of ticks
 * with volume based on the player's distance.
 */
@OnlyIn(Dist.CLIENT)
public class TickableSirenSound extends AbstractTickableSoundInstance {
    /** TornadoSirenBlockEntity.SirenFrequency.HZ_659.ordinal(); that class is out of the build. */
    private static final int HZ_659_ORDINAL = 1;
    
    private final BlockPos sirenPos;
    private final Vec3 sirenPosVec;
    private boolean stopping = false;
    private float calculatedVolume = 1.0f;

    /**
     * At 20 ticks per second, 580 ticks is 29 seconds.
     */
    private static final int SIREN_DURATION_TICKS = 580;
    private int ticksPlayed = 0;
    
    public TickableSirenSound(BlockPos sirenPos, int frequencyOrdinal) {
        // HZ_659 selects the 659 Hz sound; any other ordinal gets the 523 Hz one.
        super(getSoundEvent(frequencyOrdinal), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.sirenPos = sirenPos;
        this.sirenPosVec = new Vec3(sirenPos.getX() + 0.5, sirenPos.getY() + 0.5, sirenPos.getZ() + 0.5);
        
        // Position the sound at the siren location
        this.x = sirenPosVec.x;
        this.y = sirenPosVec.y;
        this.z = sirenPosVec.z;
        
        // No built-in attenuation; volume is computed from distance instead
        this.attenuation = SoundInstance.Attenuation.NONE;
        
        // Set looping to false - we'll count ticks instead
        this.looping = false;
        
        // Calculate initial volume
        updateVolumeBasedOnDistance();
    }
    
    private static SoundEvent getSoundEvent(int frequencyOrdinal) {
        return frequencyOrdinal == HZ_659_ORDINAL 
            ? ModSounds.SIREN_FULL_659HZ.get() 
            : ModSounds.SIREN_FULL_523HZ.get();
    }
    
    @Override
    public void tick() {
        // Counted before the check, so the sound ends on the 580th tick.
        ticksPlayed++;
        
        if (stopping || ticksPlayed >= SIREN_DURATION_TICKS) {
            this.stop();
            return;
        }
        
        updateVolumeBasedOnDistance();
    }
    
    private void updateVolumeBasedOnDistance() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            // With no player there is no distance to measure, so the sound is muted.
            calculatedVolume = 0.0f;
            return;
        }
        
        // Calculate distance from player to siren
        double distance = player.position().distanceTo(sirenPosVec);
        
        // Get volume for this distance from config
        calculatedVolume = SirenConfig.getEffectiveVolume(distance);
    }
    
    @Override
    public float getVolume() {
        return calculatedVolume;
    }
    
    public void markStopping() {
        this.stopping = true;
    }
    
    public BlockPos getSirenPos() {
        return sirenPos;
    }
    
    @Override
    public boolean canStartSilent() {
        // Lets the sound start at volume 0 when the player is far away and get louder as they
        // approach.
        return true;
    }
    
    @Override
    public boolean canPlaySound() {
        // Don't play if sirens are disabled in config
        return SirenConfig.areSirensEnabled();
    }
}
