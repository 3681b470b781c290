/*
 * Keeps two client-side stores: active storm alerts keyed by storm id, shown for ten seconds with
 * a fade, and warning detail keyed by warning id, kept for five minutes for the detail screen.
 * Alerts arrive through handleWarningAlert, which also plays a sound. Expired alerts are pruned
 * lazily whenever they are queried, and expired detail is pruned on each insert and on lookup.
 * updateWarningTemplate changes a cached entry's template in place. On logout, alerts and all
 * alert polygons are cleared, but the detail cache is left to expire on its own.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.AlertPolygonManager;
import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.ModSounds;
import dev.cynotro.warnings.PMWUEas;
import dev.cynotro.warnings.WarningConfig;
import dev.cynotro.warnings.WarningLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = PMWUEas.MODID, value = Dist.CLIENT)
public class ClientWarningHandler {

    /**
     * A newer alert for the same storm replaces the old entry and restarts its display timer.
     */
    private static final Map<Long, ActiveWarning> activeWarnings = new ConcurrentHashMap<>();

    /**
     * Each entry holds a rendered Component, a raw template, or both; the detail screen prefers
     * the template.
     */
    private static final Map<String, CachedWarningDetail> warningDetailCache = new ConcurrentHashMap<>();

    private static final long WARNING_DISPLAY_DURATION_MS = 10000; // 10 seconds

    private static final long CACHE_EXPIRY_MS = 300000; // 5 minutes

    public static class CachedWarningDetail {
        public final Component content;
        /**
         * Not final so updateWarningTemplate can swap it in place; cachedTime stays put, so expiry
         * still counts from the first caching.
         */
        public String rawTemplate;
        public final int color;
        public final long cachedTime;

        public CachedWarningDetail(Component content, String rawTemplate, int color) {
            this.content = content;
            this.rawTemplate = rawTemplate;
            this.color = color;
            this.cachedTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - cachedTime > CACHE_EXPIRY_MS;
        }
    }

    public static class ActiveWarning {
        public final long stormId;
        public final WarningLevel level;
        public final String message;
        public final double stormX;
        public final double stormZ;
        public final String direction;
        public final long receivedTime;

        public ActiveWarning(long stormId, WarningLevel level, String message, 
                           double stormX, double stormZ, String direction) {
            this.stormId = stormId;
            this.level = level;
            this.message = message;
            this.stormX = stormX;
            this.stormZ = stormZ;
            this.direction = direction;
            this.receivedTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - receivedTime > WARNING_DISPLAY_DURATION_MS;
        }

        public float getAlpha() {
            long elapsed = System.currentTimeMillis() - receivedTime;
            // Worked example: at 9000 ms elapsed, alpha is (10000-9000)/2000 = 0.5; past 10000 ms
            // the max clamps it to 0.
            if (elapsed > WARNING_DISPLAY_DURATION_MS - 2000) {
                // Fade out in last 2 seconds
                return Math.max(0, (WARNING_DISPLAY_DURATION_MS - elapsed) / 2000f);
            }
            return 1.0f;
        }
    }

    public static void handleWarningAlert(long stormId, WarningLevel level, String message, 
                                          double stormX, double stormZ, String direction) {
        activeWarnings.put(stormId, new ActiveWarning(stormId, level, message, stormX, stormZ, direction));

        if (WarningConfig.PLAY_ALERT_SOUND.get()) {
            playAlertSound(level);
        }

        if (WarningConfig.isDebugMode()) {
            PMWUEas.LOGGER.debug("Client received warning alert: {} for storm {}", 
                level.getDisplayName(), stormId);
        }
    }

    private static void playAlertSound(WarningLevel level) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        float volume = Config.EAS_ALERT_VOLUME.get().floatValue();

        // Severe thunderstorm and tornado warnings get the mod's warning tone, and every other
        // level gets the vanilla bell, both played as non-positional UI sounds at the configured
        // volume.
        if (level.isSevereThunderstormWarning() || level.isTornadoWarning()) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.WARNING_TONE.get(), 1.0f, volume));
        } else {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.BELL_BLOCK, 1.0f, volume));
        }
    }

    public static Collection<ActiveWarning> getActiveWarnings() {
        // Remove expired warnings
        activeWarnings.values().removeIf(ActiveWarning::isExpired);
        return Collections.unmodifiableCollection(activeWarnings.values());
    }

    public static ActiveWarning getMostSevereWarning() {
        // The highest level priority wins; with no active alerts the result is null.
        return getActiveWarnings().stream()
            .max(Comparator.comparingInt(w -> w.level.getPriority()))
            .orElse(null);
    }

    public static boolean hasActiveWarnings() {
        // Pruning first keeps alerts that are more than ten seconds old from counting.
        activeWarnings.values().removeIf(ActiveWarning::isExpired);
        return !activeWarnings.isEmpty();
    }

    /**
     * Only alerts are dropped; polygons and the detail cache remain.
     */
    public static void clearActiveWarnings() {
        activeWarnings.clear();
    }

    public static void clearAll() {
        activeWarnings.clear();
        AlertPolygonManager.clearAll();
    }

    @SubscribeEvent
    public static void onDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out clears alerts and polygons, but cached detail survives until it expires.
        clearAll();
    }

    public static void cacheWarningDetail(String warningId, Component content, int color) {

        // Expired detail is dropped on every insert, so the cache holds only entries cached within
        // the last five minutes plus the new one.
        warningDetailCache.values().removeIf(CachedWarningDetail::isExpired);
        warningDetailCache.put(warningId, new CachedWarningDetail(content, null, color));
    }

    public static void cacheWarningDetailWithTemplate(String warningId, Component content, 
                                                      String rawTemplate, int color) {
        warningDetailCache.values().removeIf(CachedWarningDetail::isExpired);
        warningDetailCache.put(warningId, new CachedWarningDetail(content, rawTemplate, color));
    }

    public static void openWarningDetailScreen(String warningId) {
        CachedWarningDetail detail = warningDetailCache.get(warningId);
        if (detail != null && !detail.isExpired()) {
            Minecraft mc = Minecraft.getInstance();
            // The screen is opened through mc.execute on the client thread. A template takes
            // precedence over content, and if both are null nothing opens.
            mc.execute(() -> {

                if (detail.rawTemplate != null) {
                    mc.setScreen(new TooltipWarningScreen(
                        detail.rawTemplate, detail.color));
                } else if (detail.content != null) {
                    mc.setScreen(new TooltipWarningScreen(
                        detail.content, detail.color));
                }
            });
        } else {
            PMWUEas.LOGGER.debug("Warning detail not found or expired: {}", warningId);
        }
    }

    public static String generateWarningId() {
        // Ids have the form warning_<current millis>_<random 0-9999>.
        return "warning_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 10000);
    }

    public static CachedWarningDetail getCachedWarning(String warningId) {
        CachedWarningDetail detail = warningDetailCache.get(warningId);
        // An expired entry is removed here and reported as null, so callers see it exactly like a
        // missing one.
        if (detail != null && detail.isExpired()) {
            warningDetailCache.remove(warningId);
            return null;
        }
        return detail;
    }

    public static void updateWarningTemplate(String warningId, String newTemplate) {
        PMWUEas.LOGGER.info("[CLIENT] Received template update for warningId: {}", warningId);
        
        CachedWarningDetail existing = warningDetailCache.get(warningId);
        // Only a live cached entry is updated; an unknown or expired id is ignored without
        // creating an entry, and the entry's cachedTime is unchanged.
        if (existing != null && !existing.isExpired()) {
            existing.rawTemplate = newTemplate;
            PMWUEas.LOGGER.info("[CLIENT] Updated cache for warningId: {}", warningId);
        }
    }
}
