/*
 * Registers, under the "pmwueas" namespace, the mod's radar overlay and PC blocks, their block
 * entity types, the PC block item and the EAS receiver item. Each holder is filled lazily when its
 * register fires on the mod event bus, so register must run before any holder's get() is called.
 */
package dev.cynotro.warnings.block;

import dev.cynotro.warnings.item.EASReceiverItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "pmwueas");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pmwueas");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "pmwueas");

    public static final DeferredHolder<Block, RadarOverlayBlock> RADAR_OVERLAY =
            BLOCKS.register("radar_overlay", RadarOverlayBlock::new);

    /**
     * The supplier runs only when block entity types are registered, after blocks, so
     * RADAR_OVERLAY.get() already resolves; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarOverlayBlockEntity>> RADAR_OVERLAY_BE =
            BLOCK_ENTITIES.register("radar_overlay", () -> BlockEntityType.Builder
                    .of(RadarOverlayBlockEntity::new, RADAR_OVERLAY.get())
                    .build(null));

    // PC is declared further down, so it must be referenced qualified here.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PCBlockEntity>> PC_BE =
            BLOCK_ENTITIES.register("pc", () -> BlockEntityType.Builder
                    .of(PCBlockEntity::new, ModBlocks.PC.get())
                    .build(null));

    /**
     * stacksTo(1) keeps each receiver in its own inventory slot.
     */
    public static final DeferredHolder<Item, EASReceiverItem> EAS_RECEIVER =
            ITEMS.register("eas_receiver", () -> new EASReceiverItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Block, PCBlock> PC =
            BLOCKS.register("pc", PCBlock::new);

    /**
     * PC.get() is read inside the supplier, so the later declaration of PC and item registration
     * after blocks keep it resolvable.
     */
    public static final DeferredHolder<Item, BlockItem> PC_ITEM =
            ITEMS.register("pc", () -> new BlockItem(PC.get(), new Item.Properties()));

    /**
     * Needs the mod event bus; without this call every holder above stays unbound.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
