// Stand-in for PMWeather's ThermodynamicEngine: the surface temperature at a point, from its biome.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ThermodynamicEngine {
    public record AtmosphericDataPoint(float temperature) {}

    /** Celsius: snowy, frozen and icy biomes -8, taiga, groves and peaks 1, deserts, badlands and savannas 32, else 20. */
    public static AtmosphericDataPoint samplePoint(WeatherHandler handler, Vec3 pos, Level level,
                                                   @Nullable RadarBlockEntity radar, int heightOffset) {
        String biome = level.getBiome(BlockPos.containing(pos.x, pos.y, pos.z)).unwrapKey()
                .map(k -> k.location().getPath()).orElse("");
        float t;
        if (biome.contains("snowy") || biome.contains("frozen") || biome.contains("ice")) t = -8f;
        else if (biome.contains("taiga") || biome.contains("grove") || biome.contains("peaks")) t = 1f;
        else if (biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna")) t = 32f;
        else t = 20f;
        return new AtmosphericDataPoint(t);
    }
}
