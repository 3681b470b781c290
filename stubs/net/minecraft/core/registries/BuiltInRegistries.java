// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, filled as registry events run.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    /**
     * These start empty, without air, so BLOCK and ITEM give null for unknown ids, unlike
     * Minecraft.
     */
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>("minecraft:air", Registries.BLOCK);
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>("minecraft:air", Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);
}
