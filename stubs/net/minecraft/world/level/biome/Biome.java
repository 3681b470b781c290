// Stand-in for Minecraft's Biome: only the colours the radar's terrain layer reads.
package net.minecraft.world.level.biome;

public class Biome {
    private final int waterColor;
    private final int grassColor;

    public Biome(int waterColor, int grassColor) {
        this.waterColor = waterColor;
        this.grassColor = grassColor;
    }

    public int getWaterColor() {
        return waterColor;
    }

    public int getGrassColor(double x, double z) {
        return grassColor;
    }
}
