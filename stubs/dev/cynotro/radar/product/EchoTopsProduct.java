// Stand-in for PMWU-RE's EchoTopsProduct: a storm's peak echo tops in thousands of feet.
package dev.cynotro.radar.product;

public final class EchoTopsProduct {
    private EchoTopsProduct() {}

    /** Tops rise with stage and energy (supercells 5 kft higher, strong winds up to 5 more), capped at 70 kft. */
    public static float calculateKFT(int stormType, int stage, int energy, int windspeed) {
        float kft = 15f + stage * 10f + energy / 10f + (stormType == 0 ? 5f : 0f) + Math.min(5f, windspeed / 40f);
        return Math.min(70f, kft);
    }
}
