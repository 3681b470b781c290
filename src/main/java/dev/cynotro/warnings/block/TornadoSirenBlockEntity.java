package dev.cynotro.warnings.block;

import dev.cynotro.warnings.AlertPolygon;
import dev.cynotro.warnings.AlertPolygonManager;
import dev.cynotro.warnings.network.WarningNetworkHandler;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side block entity for the Tornado Siren.
 * 
 * SIREN FREQUENCIES:
 * - 523Hz: Default siren tone
 * - 659Hz: Higher frequency variant
 * 
 * Once the siren is inside a tornado warning polygon, it plays for 29 seconds,
 * then enters a 15-second cooldown before it can play again.
 */
public class TornadoSirenBlockEntity extends BlockEntity {
    
    /**
     * At 20 ticks per second, 580 ticks is 29 s and 300 ticks is 15 s. Under a continuous warning,
     * the siren restarts every 880 ticks (44 s).
     */
    private static final int SIREN_DURATION_TICKS = 580; // 29 seconds
    private static final int COOLDOWN_DURATION_TICKS = 300; // 15 seconds cooldown
    private static final float SIREN_VOLUME = 4.0f;
    /**
     * Half the side of the square radar area. Polygon coordinates span 4096 blocks centred on the
     * radar.
     */
    private static final double RADAR_RANGE = 2048.0;
    
    /**
     * The ordinal is both saved to NBT and sent to clients. Reordering or inserting constants
     * changes the meaning of stored and broadcast values.
     */
    public enum SirenFrequency {
        HZ_523("523Hz"),
        HZ_659("659Hz");
        
        private final String displayName;
        
        SirenFrequency(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Saved by ordinal, so the order of these constants must stay fixed.
     */
    public enum SirenState {
        IDLE,       // No warning, siren off
        PLAYING,    // Playing siren sound for 29 seconds
        COOLDOWN    // 15 second cooldown after playing
    }
    
    private SirenState state = SirenState.IDLE;
    private int ticksInState = 0;
    private SirenFrequency frequency = SirenFrequency.HZ_523;
    
    public TornadoSirenBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlocks.TORNADO_SIREN_BE.get(), pos, blockState);
    }
    
    /**
     * Server tick entry point.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TornadoSirenBlockEntity entity) {
        entity.tick(level, pos);
    }
    
    private void tick(Level level, BlockPos pos) {
        // The polygon check runs every tick in every state. It only matters in IDLE and when a
        // cooldown ends; leaving the polygon while playing does not cut the cycle short.
        boolean inTornadoWarning = isInTornadoWarningPolygon(pos);
        
        switch (state) {
            case IDLE:
                if (inTornadoWarning) {
                    transitionTo(SirenState.PLAYING);
                    // Start is broadcast once per entry into PLAYING, not on every tick.
                    playSirenSound(pos);
                }
                break;
                
            case PLAYING:
                ticksInState++;
                // The counter restarts at 0 on each transition. The switch happens on the 580th
                // tick spent in PLAYING.
                if (ticksInState >= SIREN_DURATION_TICKS) {
                    // Done playing, enter cooldown
                    transitionTo(SirenState.COOLDOWN);
                }
                break;
                
            case COOLDOWN:
                ticksInState++;
                if (ticksInState >= COOLDOWN_DURATION_TICKS) {
                    // Cooldown complete
                    if (inTornadoWarning) {
                        // If still in warning, start playing again
                        transitionTo(SirenState.PLAYING);
                        // If the warning is still active when the cooldown ends, the siren goes
                        // straight back to PLAYING without passing through IDLE.
                        playSirenSound(pos);
                    } else {
                        transitionTo(SirenState.IDLE);
                    }
                }
                break;
        }
    }
    
    /**
     * setChanged marks the block entity for saving, so state and counter persist across unloads.
     */
    private void transitionTo(SirenState newState) {
        this.state = newState;
        this.ticksInState = 0;
        setChanged();
    }
    
    private void playSirenSound(BlockPos pos) {
        // Ask clients to start the siren sound at this position
        WarningNetworkHandler.broadcastSirenSoundStart(pos, frequency.ordinal());
    }
    
    /**
     * Stop the siren sound.
     */
    public void stopSirenSound() {
        WarningNetworkHandler.broadcastSirenSoundStop(getBlockPos());
    }
    
    /**
     * Toggle frequency between 523Hz and 659Hz.
     * @return The new frequency
     */
    public SirenFrequency toggleFrequency() {
        // Only the stored value changes. A siren that is already playing keeps its tone, and the
        // new frequency is sent at the next start.
        frequency = (frequency == SirenFrequency.HZ_523) ? SirenFrequency.HZ_659 : SirenFrequency.HZ_523;
        setChanged();
        return frequency;
    }
    
    /**
     * Get the current frequency.
     */
    public SirenFrequency getFrequency() {
        return frequency;
    }
    
    /**
     * Scans every polygon of every radar on every tick and stops at the first tornado-warning
     * match. With no radars or no polygons, this returns false.
     */
    private boolean isInTornadoWarningPolygon(BlockPos sirenPos) {
        // Check all radar positions for polygons that contain the siren position
        Set<BlockPos> radarPositions = AlertPolygonManager.getAllRadarPositions();
        
        for (BlockPos radarPos : radarPositions) {
            Collection<AlertPolygon> polygons = AlertPolygonManager.getPolygonsAt(radarPos);
            
            for (AlertPolygon polygon : polygons) {
                // Must be a tornado warning
                if (!polygon.getWarningLevel().isTornadoWarning()) {
                    continue;
                }
                
                if (isPointInPolygon(sirenPos, radarPos, polygon)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private boolean isPointInPolygon(BlockPos worldPos, BlockPos radarPos, AlertPolygon polygon) {
        // Convert world position to polygon texture coordinates
        double dx = worldPos.getX() - radarPos.getX();
        double dz = worldPos.getZ() - radarPos.getZ();
        
        // Worked example: a siren 1024 blocks east of the radar gives 0.5 + 1024/4096 = 0.75.
        // Anything beyond ±2048 blocks falls outside 0..1 and is rejected below.
        double normalizedX = 0.5 + (dx / (RADAR_RANGE * 2));
        double normalizedZ = 0.5 + (dz / (RADAR_RANGE * 2));
        
        // Check bounds
        if (normalizedX < 0 || normalizedX > 1 || normalizedZ < 0 || normalizedZ > 1) {
            return false;
        }
        
        // Check if point is inside polygon bounds (with rotation)
        double relX = normalizedX - polygon.centerX;
        double relZ = normalizedZ - polygon.centerZ;
        
        // Rotating by the negative angle puts the point into the polygon's unrotated frame. The
        // test then becomes an axis-aligned box check in the same 0..1 units.
        double rotRad = Math.toRadians(-polygon.rotationDeg);
        double cos = Math.cos(rotRad);
        double sin = Math.sin(rotRad);
        
        double localX = relX * cos - relZ * sin;
        double localZ = relX * sin + relZ * cos;
        
        // The bounds are inclusive, so a point exactly on an edge counts as inside.
        return Math.abs(localX) <= polygon.halfWidth && Math.abs(localZ) <= polygon.halfHeight;
    }
    
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        tag.putInt("state", state.ordinal());
        tag.putInt("ticksInState", ticksInState);
        tag.putInt("frequency", frequency.ordinal());
    }
    
    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        // The stored values index values() directly, so they must be valid ordinals. A missing
        // "state" reads as 0, which is IDLE.
        state = SirenState.values()[tag.getInt("state")];
        ticksInState = tag.getInt("ticksInState");
        // Tags without "frequency" keep the HZ_523 default.
        if (tag.contains("frequency")) {
            frequency = SirenFrequency.values()[tag.getInt("frequency")];
        }
    }
    
    public SirenState getState() {
        return state;
    }
    
    public boolean isActive() {
        // This is true during COOLDOWN as well as PLAYING.
        return state != SirenState.IDLE;
    }
    
    public boolean isPlaying() {
        return state == SirenState.PLAYING;
    }
}
