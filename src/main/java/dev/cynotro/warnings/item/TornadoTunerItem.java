/*
 * An item that, when used on a tornado siren block, switches the siren between its frequencies on
 * the server. A siren that is currently sounding refuses the change and tells the player.
 * Otherwise the frequency toggles, a note-block pling plays at a pitch that marks the new
 * frequency, and the player gets a confirmation. Using it on any other block passes.
 */
package dev.cynotro.warnings.item;

import dev.cynotro.warnings.block.TornadoSirenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TornadoTunerItem extends Item {

	public TornadoTunerItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockEntity blockEntity = level.getBlockEntity(pos);

		if (blockEntity instanceof TornadoSirenBlockEntity sirenEntity) {
			// Only the server checks and changes siren state; the client skips this block and
			// always reports success.
			if (!level.isClientSide()) {

				if (sirenEntity.isPlaying()) {
					if (context.getPlayer() != null) {
						context.getPlayer().displayClientMessage(Component.literal("Cannot change frequency while siren is sounding."), false);
					}
					return InteractionResult.FAIL;
				}

				TornadoSirenBlockEntity.SirenFrequency newFreq = sirenEntity.toggleFrequency();

				// Pitch 1.0 marks 523 Hz, and 1.26 (about 659/523) marks the other frequency. The
				// null player argument means the user hears the sound along with everyone nearby.
				level.playSound(null, pos, (SoundEvent) SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 1.0F, newFreq == TornadoSirenBlockEntity.SirenFrequency.HZ_523 ? 1.0F : 1.26F);

				if (context.getPlayer() != null) {
					context.getPlayer().displayClientMessage(Component.literal("Tornado Siren frequency set to " + newFreq.getDisplayName() + "."), false);
				}
			}
			// This returns SUCCESS on the client and CONSUME on the server.
			return InteractionResult.sidedSuccess(level.isClientSide());
		}

		return InteractionResult.PASS;
	}
}
