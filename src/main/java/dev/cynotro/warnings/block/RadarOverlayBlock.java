package dev.cynotro.warnings.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Placed by WarningSystem above each active radar; its block entity carries that radar's
 *  polygons to clients. No item, no collision, no drops, nothing drawn. */
public class RadarOverlayBlock extends Block implements EntityBlock {
    public RadarOverlayBlock() {
        super(BlockBehaviour.Properties.of().noCollission().noOcclusion().noLootTable());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarOverlayBlockEntity(pos, state);
    }
}
