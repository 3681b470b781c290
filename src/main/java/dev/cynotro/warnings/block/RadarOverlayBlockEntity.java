package dev.cynotro.warnings.block;

import dev.cynotro.warnings.AlertPolygonManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Carries the polygons stored for its position to clients through block updates. Nothing is
 *  saved: the server recomputes the polygons. */
public class RadarOverlayBlockEntity extends BlockEntity {
    public RadarOverlayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RADAR_OVERLAY_BE.get(), pos, state);
    }

    /** Marks the block entity changed and sends a block update, so clients get the current
     *  polygons. */
    public void requestClientUpdate() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        AlertPolygonManager.writePolygons(worldPosition, tag);
        // An empty list, so that the client clears its polygons too (no key would keep them).
        if (!tag.contains("polygons")) tag.put("polygons", new ListTag());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Reached on the client by both the chunk's update tag and the block update packet. A saved
     *  tag has no polygons, so loading from disk leaves them alone. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        AlertPolygonManager.readPolygons(worldPosition, tag);
    }
}
