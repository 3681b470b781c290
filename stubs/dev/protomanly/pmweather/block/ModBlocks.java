// Stand-in for PMWeather's block registration: pmweather:radar (with its block entity), :wsr88d, :range_upgrade_module.
package dev.protomanly.pmweather.block;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers three blocks and a radar block entity type under the pmweather namespace through two
 * deferred registers, whose entries are created only after register attaches both registers to the
 * mod event bus.
 */
public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "pmweather");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pmweather");

    public static final DeferredHolder<Block, RadarBlock> RADAR =
            BLOCKS.register("radar", () -> new RadarBlock(BlockBehaviour.Properties.of().strength(3.0F)));
    public static final DeferredHolder<Block, WSR88DBlock> WSR88D =
            BLOCKS.register("wsr88d", () -> new WSR88DBlock(BlockBehaviour.Properties.of().strength(3.0F)));
    public static final DeferredHolder<Block, Block> RANGE_UPGRADE_MODULE =
            BLOCKS.register("range_upgrade_module", () -> new Block(BlockBehaviour.Properties.of().strength(3.0F)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarBlockEntity>> RADAR_BE =
            BLOCK_ENTITIES.register("radar", () -> BlockEntityType.Builder.of(RadarBlockEntity::new, RADAR.get()).build(null));

    /** The host calls this with the mod bus before the registry events fire, as the weather mod's constructor does. */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
    }
}
