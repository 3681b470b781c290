// Stand-in for Minecraft's BlockState: a block with one set of property values.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }
}
