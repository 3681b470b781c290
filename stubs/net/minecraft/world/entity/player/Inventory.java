// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the off-hand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    /** The selected hotbar slot (0-8). */
    public int selected;
    /** Main slots 0-35, armour 36-39, off-hand 40. */
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));

    public Inventory(Player player) {
        this.player = player;
    }

    public int getContainerSize() {
        return slots.size();
    }

    public ItemStack getItem(int slot) {
        return slots.get(slot);
    }

    public ItemStack getSelected() {
        return slots.get(selected);
    }

    /** Merges into matching stacks, then fills the first empty main slot; true when all of it fit. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = slots.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.shrink(placed.getCount() - moved);
                slots.set(i, placed);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
