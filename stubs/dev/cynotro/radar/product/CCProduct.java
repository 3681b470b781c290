// Stand-in for PMWU-RE's CCProduct: correlation coefficient lowered by hail and by tornado debris.
package dev.cynotro.radar.product;

public final class CCProduct {
    private CCProduct() {}

    /** Hail lowers CC from 1 in proportion to its intensity, more for stronger storms; not below 0.7. */
    public static float calculateHailCC(int stage, int energy, float hailIntensity) {
        float cc = 1f - hailIntensity * (0.08f + 0.04f * stage + energy / 2000f);
        return Math.max(0.7f, cc);
    }

    /** Debris lowers CC from 0.95 by 0.12 a unit of debris-ball signal; not below 0.2. */
    public static float calculateDebrisCC(float debrisBall) {
        return Math.max(0.2f, 0.95f - 0.12f * debrisBall);
    }
}
