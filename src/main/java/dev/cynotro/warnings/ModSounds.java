/*
 * Registers three sound events in the "pmwueas" namespace through one deferred register, which
 * only takes effect once register attaches it to the mod event bus.
 */
package dev.cynotro.warnings;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    /**
     * Every sound holder below is added to this register, and none resolves to a real registry
     * entry until the register has run.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "pmwueas");

    /**
     * A variable-range event makes hearing distance follow the volume each sound is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING_TONE =
            SOUND_EVENTS.register("warning_tone", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("pmwueas", "warning_tone")));

    public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_FULL_523HZ =
            SOUND_EVENTS.register("siren_full_523hz", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("pmwueas", "siren_full_523hz")));

    public static final DeferredHolder<SoundEvent, SoundEvent> SIREN_FULL_659HZ =
            SOUND_EVENTS.register("siren_full_659hz", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("pmwueas", "siren_full_659hz")));

    /**
     * Call once with the mod event bus during mod construction, before anything reads the holders.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
