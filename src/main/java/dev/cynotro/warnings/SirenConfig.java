package dev.cynotro.warnings;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration for tornado sirens.
 */
public class SirenConfig {
    public static final ModConfigSpec SPEC;
    public static final SirenConfig INSTANCE;

    // Volume settings
    public static ModConfigSpec.DoubleValue SIREN_VOLUME;
    public static ModConfigSpec.DoubleValue MIN_VOLUME;

    // Range settings
    public static ModConfigSpec.IntValue SIREN_RANGE;
    public static ModConfigSpec.IntValue FULL_VOLUME_RANGE;

    // Enable/disable
    public static ModConfigSpec.BooleanValue SIRENS_ENABLED;

    static {
        // configure() calls the constructor with a fresh builder. That call assigns the static
        // value fields before SPEC exists, so they are set once during class initialisation.
        final Pair<SirenConfig, ModConfigSpec> pair =
                new ModConfigSpec.Builder().configure(SirenConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    public SirenConfig(ModConfigSpec.Builder builder) {
        builder.comment("PMWU Tornado Siren Configuration");

        builder.push("general");
        SIRENS_ENABLED = builder
                .comment("Enable tornado sirens")
                .define("enabled", true);
        builder.pop();

        builder.push("volume");
        SIREN_VOLUME = builder
                .comment(
                        "Maximum volume for tornado sirens at full volume range",
                        "0.0 = silent, 1.0 = normal, 4.0 = loud (default)")
                .defineInRange("max_volume", 4.0, 0.0, 10.0);
        MIN_VOLUME = builder
                .comment(
                        "Minimum volume at the edge of siren range (before becoming silent)",
                        "0.0 = completely silent at edge, 0.1 = barely audible")
                .defineInRange("min_volume", 0.05, 0.0, 1.0);
        builder.pop();

        builder.push("range");
        SIREN_RANGE = builder
                .comment(
                        "Maximum distance (in blocks) at which sirens can be heard",
                        "Beyond this range, the siren is silent")
                .defineInRange("max_range", 256, 32, 1024);
        FULL_VOLUME_RANGE = builder
                .comment(
                        "Distance (in blocks) within which sirens play at full volume",
                        "Volume begins to decrease beyond this range")
                .defineInRange("full_volume_range", 32, 8, 256);
        builder.pop();
    }

    /**
     * Calculate the volume multiplier based on distance from the siren.
     * Volume is at max within full_volume_range, then falls off logarithmically
     * towards min_volume, and is silent at or beyond max_range.
     *
     * @param distance distance from the siren in blocks
     * @return volume multiplier (0.0 to 1.0)
     */
    public static float calculateVolumeMultiplier(double distance) {
        int fullRange = FULL_VOLUME_RANGE.get();
        int maxRange = SIREN_RANGE.get();
        // min_volume is limited to 0.0–1.0, so the multiplier always stays between minVol and 1.0.
        float minVol = MIN_VOLUME.get().floatValue();

        // At or within full range = full volume
        if (distance <= fullRange) {
            return 1.0f;
        }

        // Beyond max range = silent
        if (distance >= maxRange) {
            return 0.0f;
        }

        // Between full range and max range, use logarithmic falloff
        // Normalize distance to 0-1 range where 0 = at full_range, 1 = at max_range
        double attenuationRange = maxRange - fullRange;
        double distanceIntoAttenuation = distance - fullRange;
        double falloffPercent = distanceIntoAttenuation / attenuationRange;

        // Logarithmic curve: log10(1 + 9*x) / log10(10) rises from 0 to 1
        double logFalloff = Math.log10(1.0 + 9.0 * falloffPercent) / Math.log10(10.0);

        // Interpolate between full volume and minVolume
        return (float) ((1.0 - logFalloff) * (1.0 - minVol) + minVol);
    }

    /**
     * Effective siren volume at the given distance: the configured maximum volume
     * scaled by the distance multiplier.
     *
     * @param distance distance from the siren in blocks
     * @return effective volume
     */
    public static float getEffectiveVolume(double distance) {
        float maxVolume = SIREN_VOLUME.get().floatValue();
        float multiplier = calculateVolumeMultiplier(distance);
        // max_volume may be up to 10.0, so the result is not capped at 1.0.
        return maxVolume * multiplier;
    }

    /**
     * Check if sirens are enabled in config.
     */
    public static boolean areSirensEnabled() {
        return SIRENS_ENABLED.get();
    }

    /**
     * Get the maximum siren range in blocks.
     */
    public static int getMaxRange() {
        return SIREN_RANGE.get();
    }
}
