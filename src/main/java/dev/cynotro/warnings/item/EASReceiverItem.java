package dev.cynotro.warnings.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** The EAS receiver: carried and switched on, its holder receives alerts, template updates, MDs
 *  and Watches. Using it toggles it; the on/off state lives on the stack. */
public class EASReceiverItem extends Item {
    /** Key in the stack's custom data. Absent means on, so a fresh receiver is on. */
    private static final String ENABLED_KEY = "enabled";

    public EASReceiverItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            boolean enabled = !isEnabled(stack);
            CompoundTag tag = customTag(stack);
            tag.putBoolean(ENABLED_KEY, enabled);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.displayClientMessage(Component.literal("EAS Receiver " + (enabled ? "enabled" : "disabled")), true);
        }
        return InteractionResultHolder.success(stack);
    }

    public static boolean isEnabled(ItemStack stack) {
        CompoundTag tag = customTag(stack);
        return !tag.contains(ENABLED_KEY) || tag.getBoolean(ENABLED_KEY);
    }

    private static CompoundTag customTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    /** True when the player carries an enabled receiver anywhere in the inventory, off-hand
     *  included. */
    public static boolean playerHasEnabledReceiver(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() instanceof EASReceiverItem && isEnabled(stack)) return true;
        }
        return false;
    }
}
