package dev.cynotro.warnings;

/**
 * Enumeration of warning levels in order of increasing severity
 */
public enum WarningLevel {
    // No warning active
    NONE("None", "", 0xFFFFFF, 0),
    
    // Special Weather Statement
    STATEMENT("Special Weather Statement", "SPS", 0xFFE4B5, 1),
    
    // Severe Thunderstorm Warning tiers
    SVR_WARNING("Severe Thunderstorm Warning", "SVR", 0xFFA500, 2),
    /**
     * All SVR tiers share one colour, so colour alone cannot tell them apart.
     */
    SVR_PDS("Severe Thunderstorm Warning - PDS", "SVR-PDS", 0xFFA500, 3),
    SVR_DESTRUCTIVE("Severe Thunderstorm Warning - Destructive", "SVR-DSW", 0xFFA500, 4),
    
    // Tornado Warning tiers
    TOR_INDICATED("Tornado Warning - Radar Indicated", "TOR", 0xFF0000, 5),
    /**
     * INDICATED and CONFIRMED share the short code "TOR", so tiers must be distinguished by the
     * constant, not the code.
     */
    TOR_CONFIRMED("Tornado Warning - Confirmed", "TOR", 0xFF0000, 6),
    TOR_PDS("Tornado Warning - PDS", "TOR-PDS", 0xFF0000, 7),
    /**
     * Every priority here equals its ordinal. fromOrdinal uses ordinals while the comparisons use
     * priority, so keep the two in step when adding or reordering levels.
     */
    TOR_EMERGENCY("Tornado Emergency", "TOR-E", 0xFF0000, 8);
    
    private final String displayName;
    private final String shortCode;
    private final int color;
    private final int priority;
    
    WarningLevel(String displayName, String shortCode, int color, int priority) {
        this.displayName = displayName;
        this.shortCode = shortCode;
        this.color = color;
        this.priority = priority;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getShortCode() {
        return shortCode;
    }
    
    public int getColor() {
        return color;
    }
    
    public int getPriority() {
        return priority;
    }
    
    /**
     * Check if this warning level is higher than another
     */
    public boolean isHigherThan(WarningLevel other) {
        // This comparison is strict, so a level is never higher than itself.
        return this.priority > other.priority;
    }
    
    /**
     * Check if this is any tornado warning level
     */
    public boolean isTornadoWarning() {
        return this == TOR_INDICATED || this == TOR_CONFIRMED || 
               this == TOR_PDS || this == TOR_EMERGENCY;
    }
    
    /**
     * Check if this is any severe thunderstorm warning level
     */
    public boolean isSevereThunderstormWarning() {
        return this == SVR_WARNING || this == SVR_PDS || this == SVR_DESTRUCTIVE;
    }
    
    /**
     * Get warning level from ordinal
     */
    public static WarningLevel fromOrdinal(int ordinal) {
        WarningLevel[] values = values();
        // Out-of-range input such as -1 or 9 yields NONE instead of throwing.
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : NONE;
    }
    
    /**
     * Get hex color string
     */
    public String getHexColor() {
        // For example, 0xFFA500 formats as "#FFA500".
        return String.format("#%06X", color);
    }
    
    /**
     * Get RGB values
     */
    public int getRed() {
        // Bits 16–23 hold red; for 0xFFE4B5 this gives 255.
        return (color >> 16) & 0xFF;
    }
    
    public int getGreen() {
        return (color >> 8) & 0xFF;
    }
    
    public int getBlue() {
        return color & 0xFF;
    }
}
