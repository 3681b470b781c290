// Stand-in for PMWeather's RadarBlockEntity: a radar, with the range upgrade it has when a module touches it.
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RadarBlockEntity extends BlockEntity {
    public boolean hasRangeUpgrade;

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RADAR_BE.get(), pos, state);
    }

    /** Each tick: the range upgrade is on while a range upgrade module is in the 3x3x3 around the radar. */
    public void tick(Level level, BlockPos pos) {
        boolean found = false;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -1; x <= 1 && !found; x++)
            for (int y = -1; y <= 1 && !found; y++)
                for (int z = -1; z <= 1 && !found; z++) {
                    m.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
                    found = level.isLoaded(m) && level.getBlockState(m).getBlock() == ModBlocks.RANGE_UPGRADE_MODULE.get();
                }
        hasRangeUpgrade = found;
    }
}
