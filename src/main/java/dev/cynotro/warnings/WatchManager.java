package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import dev.cynotro.warnings.item.EASReceiverItem;
import dev.cynotro.warnings.network.WarningNetworkHandler;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Follows the active Mesoscale Discussion: once its valid time ends, rolls the MD's drafted
 * "Probability of Watch Issuance" once and, on success, issues a Weather Watch to EAS Receiver
 * holders. The Watch stays active until the midnight re-arm the MDs use. Players logging in are
 * sent the active MD and Watch.
 */
public final class WatchManager {
    private WatchManager() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The kinds of Watch that {@link Watch} writes, by its probability bucket. */
    public enum WatchType {
        SEVERE_THUNDERSTORM("Severe Thunderstorm Watch", 0xDB7093),
        TORNADO("Tornado Watch", 0xFFFF00),
        PDS_TORNADO("Particularly Dangerous Situation Tornado Watch", 0xFF55FF);

        final String displayName;
        final int color;
        WatchType(String displayName, int color) { this.displayName = displayName; this.color = color; }

        /** Bucket 40 is severe; 60 and 80 are tornado; 95 is a PDS tornado watch. */
        static WatchType forBucket(int bucket) {
            if (bucket >= 95) return PDS_TORNADO;
            if (bucket >= 60) return TORNADO;
            return SEVERE_THUNDERSTORM;
        }
    }

    // Same clock as MesoscaleDiscussionManager: midnight re-arm, day length, check interval.
    private static final long MIDNIGHT_TICKS = 18000L;
    private static final long TICKS_PER_DAY = 24000L;
    private static final int CHECK_INTERVAL = 20;

    private static int tickCounter = 0;
    /** issuedDayTime of the MD whose watch roll has been made; -1 if none. */
    private static long decidedForMd = -1L;

    /** Active watch; null when none. */
    @Nullable private static WatchType activeType = null;
    @Nullable private static String activeWatchId = null;
    @Nullable private static String activeTemplate = null;

    /** The active Watch's type, or null when no Watch is active. */
    public static @Nullable WatchType activeWatchType() { return activeType; }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!WarningConfig.WARNING_SYSTEM_ENABLED.get()) return;
        if (++tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;
        tick(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!EASReceiverItem.playerHasEnabledReceiver(player)) return;
        MesoscaleDiscussionManager.resend(player);
        send(player);
    }

    private static void tick(MinecraftServer server) {
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        long dayTime = overworld.getDayTime();
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // The Watch expires with the MD it followed, which the midnight re-arm (18000) clears.
        if (activeType != null && (!MesoscaleDiscussionManager.hasActiveDiscussion()
                || MesoscaleDiscussionManager.issuedDayTime() != decidedForMd)) {
            LOGGER.info("[Watch] {} expired.", activeType.displayName);
            activeType = null;
            activeWatchId = null;
            activeTemplate = null;
        }

        if (!MesoscaleDiscussionManager.hasActiveDiscussion()) return;
        long mdIssued = MesoscaleDiscussionManager.issuedDayTime();
        if (mdIssued == decidedForMd) return; // one roll per MD

        // The MD's valid time has ended once the time of day is at or past its valid end (within
        // half a day).
        long sinceEnd = Math.floorMod(timeOfDay - MesoscaleDiscussionManager.validEndDayTime(), TICKS_PER_DAY);
        if (sinceEnd >= TICKS_PER_DAY / 2) return;
        decidedForMd = mdIssued;

        int probability = MesoscaleDiscussionManager.draftedWatchProbability();
        int roll = ThreadLocalRandom.current().nextInt(100);
        if (probability <= 0 || roll >= probability) {
            LOGGER.info("[Watch] No watch follows the MD (roll {} vs {}%).", roll, probability);
            return;
        }
        if (!WarningConfig.SHOW_CHAT_WARNINGS.get()) return;

        WatchType type = WatchType.forBucket(Watch.bucketFor(probability));
        activeType = type;
        activeWatchId = "watch_" + dayTime;
        activeTemplate = Watch.build(probability, MesoscaleDiscussionManager.formatTime(MIDNIGHT_TICKS), MesoscaleDiscussionManager.draftedSummary());

        int sent = 0;
        for (ServerPlayer player : overworld.players()) {
            if (EASReceiverItem.playerHasEnabledReceiver(player)) {
                send(player);
                sent++;
            }
        }
        LOGGER.info("[Watch] Issued {} ({}%) to {} receiver(s); valid until {}.",
                type.displayName, probability, sent, MesoscaleDiscussionManager.formatTime(MIDNIGHT_TICKS));
    }

    /** Send the active Watch to a player. No-op when no Watch is active. */
    private static void send(ServerPlayer player) {
        if (activeType == null || activeTemplate == null) return;
        WarningNetworkHandler.sendMesoscaleDiscussion(player, activeWatchId,
                "A " + activeType.displayName + " has been issued for your location.",
                activeTemplate, activeType.color);
    }
}
