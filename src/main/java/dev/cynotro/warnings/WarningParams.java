/*
 * Bundles every value a warning text template needs into one object. All fields are public and
 * final except issuer, which starts as "AUTOMATIC" and can be reassigned after construction. There
 * are two constructors: one takes a separate hail threat source, and the shorter one reuses the
 * wind/tornado threat source for hail.
 */
package dev.cynotro.warnings;

/**
 * All variable parameters used to fill a warning text template.
 */
public class WarningParams {
    public final WarningLevel level;
    public final long worldTime;
    public final long worldDay;
    public final String location;
    public final String direction;
    /**
     * Speed is held in two units as separate fields, and nothing here converts one into the other,
     * so callers must keep them consistent.
     */
    public final int velocityBph;
    public final int velocityMph;
    public final String source;
    /** Wind/tornado threat source */
    public final String threatSource;
    /** Hail threat source line (separate wording) */
    public final String hailThreatSource;
    /** Pre-built tornado status text line */
    public final String tornadoStatus;
    // Pre-formatted hazard description
    public final String hazard;
    public final String hailSize;
    public final int maxWindGust;
    public final boolean mentionTornadoPossible;
    /**
     * issuer is the only mutable field and is not a constructor parameter, so it can only change
     * after the object is built.
     */
    public String issuer = "AUTOMATIC";

    /** Convenience ctor where the hail threat source follows the wind/tornado one. */
    public WarningParams(WarningLevel level, long worldTime, long worldDay, String location, String direction,
                         int velocityBph, int velocityMph, String source, String threatSource,
                         String tornadoStatus, String hazard, String hailSize,
                         int maxWindGust, boolean mentionTornadoPossible) {
        // Passes threatSource twice, filling both threatSource and hailThreatSource with the same
        // text.
        this(level, worldTime, worldDay, location, direction, velocityBph, velocityMph, source, threatSource,
                threatSource, tornadoStatus, hazard, hailSize, maxWindGust, mentionTornadoPossible);
    }

    /**
     * Values are stored exactly as passed, with no null checks or validation.
     */
    public WarningParams(WarningLevel level, long worldTime, long worldDay, String location, String direction,
                         int velocityBph, int velocityMph, String source, String threatSource,
                         String hailThreatSource, String tornadoStatus, String hazard, String hailSize,
                         int maxWindGust, boolean mentionTornadoPossible) {
        this.level = level;
        this.worldTime = worldTime;
        this.worldDay = worldDay;
        this.location = location;
        this.direction = direction;
        this.velocityBph = velocityBph;
        this.velocityMph = velocityMph;
        this.source = source;
        this.threatSource = threatSource;
        this.hailThreatSource = hailThreatSource;
        this.tornadoStatus = tornadoStatus;
        this.hazard = hazard;
        this.hailSize = hailSize;
        this.maxWindGust = maxWindGust;
        this.mentionTornadoPossible = mentionTornadoPossible;
    }
}
