// Stand-in for Minecraft's Player: a player entity with its profile and inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.eyeHeight = 1.62F;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    /** Chat, or the action bar when actionBar is true; a server player sends it to its client. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
