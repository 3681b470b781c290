package dev.cynotro.warnings.block;

import dev.cynotro.warnings.WarningSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** Controller owner, server-side. Holds the auto-warning flag and resolves which (if any) radar its
 *  console is linked to. */
public class PCBlockEntity extends BlockEntity {
    private static final int SCAN_INTERVAL = 40; // ~2 s link re-resolve

    private boolean autoWarnings = false;
    /**
     * Not saved. The first scan after loading rebuilds it, and only autoWarnings persists.
     */
    private @Nullable BlockPos radarPos = null;
    private boolean hasWsr88d = false;
    /**
     * Starting at SCAN_INTERVAL makes the first tick after placement or load resolve at once (41
     * >= 40). After that a scan runs every 40 ticks.
     */
    private int scanCounter = SCAN_INTERVAL;

    public PCBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.PC_BE.get(), pos, state);
    }

    public boolean isAutoWarnings() { return autoWarnings; }

    public void setAutoWarnings(boolean v) {
        this.autoWarnings = v;
        setChanged();
        if (level instanceof ServerLevel sl) {
            // Push the new flag now instead of waiting up to SCAN_INTERVAL ticks for the next
            // scan.
            PcRegistry.update(worldPosition, sl.dimension().location().toString(), radarPos, autoWarnings, isOperational());
            // This runs after the registry update so that this console no longer counts as
            // covering when warnings are cleared.
            if (!v) {
                // Turning auto off clears automatic warnings that no console still covers.
                WarningSystem.clearUncoveredAutoWarnings(sl);
            }
        }
    }

    public @Nullable BlockPos getRadarPos() { return radarPos; }
    public boolean isLinked() { return radarPos != null; }
    public boolean hasWsr88d() { return hasWsr88d; }

    /** A console can operate when a radar is linked AND (a completed WSR-88D is near that radar, or
     *  no WSR-88D is required). */
    public boolean isOperational() {
        return radarPos != null && (hasWsr88d || !RadarLink.wsr88dRequired());
    }

    /** Re-resolve the radar/WSR linkage now. */
    public void refreshLink() {
        if (level == null) return;
        RadarLink.Link link = RadarLink.resolve(level, worldPosition);
        this.radarPos = link != null ? link.radarPos() : null;
        this.hasWsr88d = link != null && link.hasWsr88d();
    }

    /** Periodic link re-resolve + registry refresh. */
    public void serverTick() {
        if (++scanCounter < SCAN_INTERVAL) return;
        scanCounter = 0;
        // Read from the block state: refreshLink() may also run outside the scan (on use or a
        // status request), so the fields can already hold the new status.
        boolean before = getBlockState().hasProperty(PCBlock.LIT) && getBlockState().getValue(PCBlock.LIT);
        refreshLink();
        // The block state is rewritten only when it disagrees with the operational status. Flag 3
        // notifies neighbours and sends the change to clients.
        if (level instanceof ServerLevel && isOperational() != before) {
            BlockState st = getBlockState();
            if (st.hasProperty(PCBlock.LIT))
                level.setBlock(worldPosition, st.setValue(PCBlock.LIT, isOperational()), 3);
        }
        // Runs on every scan, which also re-adds an entry the registry dropped as stale.
        if (level instanceof ServerLevel sl)
            PcRegistry.update(worldPosition, sl.dimension().location().toString(), radarPos, autoWarnings, isOperational());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Keeps the registry from counting a console that is gone.
        PcRegistry.remove(level.dimension().location().toString(), worldPosition);
    }

    public static void serverTicker(Level level, BlockPos pos, BlockState state, PCBlockEntity be) {
        be.serverTick();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        tag.putBoolean("auto_warnings", autoWarnings);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        autoWarnings = tag.getBoolean("auto_warnings");
    }
}
