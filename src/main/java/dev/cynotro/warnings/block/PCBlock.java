/*
 * Provides the console block, which has one boolean state that its block entity drives and a
 * server-only ticker that runs that entity's scan. Right-clicking it on the server refreshes the
 * console's link and sends the player a packet to open the PC screen. That packet carries the
 * radar position, the WSR-88D and auto-warning flags, whether the player may issue warnings, and
 * whether a WSR-88D is required.
 */
package dev.cynotro.warnings.block;

import dev.cynotro.warnings.network.WarningNetworkHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The Meteorologist's Console. LIT is set by its block entity while the console is operational;
 *  right-clicking it opens the PC screen on the client. */
public class PCBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public PCBlock() {
        super(BlockBehaviour.Properties.of().strength(2.0f));
        // LIT starts false, so a newly placed console stays unlit until its block entity sets the
        // state.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT has to be added here, because the state definition is built in the Block constructor
        // before the default state is set; setValue on a property that was never added would
        // throw.
        builder.add(LIT);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PCBlockEntity(pos, state);
    }

    /** Server side only: the block entity's scan links the console and keeps PcRegistry current. */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Checking the type makes the cast below safe, and clients get no ticker at all.
        if (level.isClientSide() || type != ModBlocks.PC_BE.get()) return null;
        return (lvl, pos, st, be) -> PCBlockEntity.serverTicker(lvl, pos, st, (PCBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, SUCCESS only swings the hand; the screen opens when the server's packet
        // arrives.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof PCBlockEntity pc) {
            // The link is refreshed before it is read, so the screen opens with current radar
            // values rather than those from the last scan.
            pc.refreshLink();
            WarningNetworkHandler.sendOpenPcScreen(sp, pos, pc.getRadarPos(), pc.hasWsr88d(),
                    pc.isAutoWarnings(), WarningNetworkHandler.canIssue(sp), RadarLink.wsr88dRequired());
        }
        return InteractionResult.CONSUME;
    }
}
