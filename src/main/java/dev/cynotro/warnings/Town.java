/*
 * Describes a named circular area on the horizontal X/Z plane, fixed at construction, and derives
 * a case-folded key from its name.
 */
package dev.cynotro.warnings;

import java.util.Locale;

/**
 * Represents a town or landmark with a circular area.
 */
public final class Town {
    public final String name;
    public final double centerX;
    public final double centerZ;
    public final double radius;

    public Town(String name, double centerX, double centerZ, double radius) {
        this.name = name;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
    }

    /**
     * Lowercases with Locale.ROOT, so "Oak" and "OAK" both give "oak" whatever the default locale
     * is.
     */
    public String key() {
        return name.toLowerCase(Locale.ROOT);
    }
}
