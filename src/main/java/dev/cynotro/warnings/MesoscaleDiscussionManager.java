package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import dev.cynotro.warnings.item.EASReceiverItem;
import dev.cynotro.warnings.network.WarningNetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Watches the AO forecast and issues a random, tier-scaled Mesoscale Discussion
 * to EAS Receiver holders a few hours before each newly-recognized severe
 * day's peak. One roll per day, re-armed at midnight.
 */
public final class MesoscaleDiscussionManager {
    private MesoscaleDiscussionManager() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    // Time of day at which MD scheduling re-arms (midnight).
    private static final long MIDNIGHT_TICKS = 18000L;
    // One full world-day in ticks.
    private static final long TICKS_PER_DAY = 24000L;

    // The MD may fire from today's rolled lead time until 2000t before peak.
    private static final long SPAWN_WINDOW_CLOSE_BEFORE_PEAK = 2000L;
    // Longest lead time before peak (rolled per-day in MD_MIN..MD_MAX below).
    private static final long MD_MAX_BEFORE_PEAK = 4000L;
    // Shortest rolled lead time before peak.
    private static final long MD_MIN_BEFORE_PEAK = 3000L;
    // How often to evaluate (game ticks).
    private static final int CHECK_INTERVAL = 20;

    /**
     * Set once an MD is issued or the window closes. It blocks further checks until the midnight
     * reset.
     */
    private static boolean   attemptedThisDay         = false;
    /** Today's planned lead time before peak (3000–4000t); 0 = none rolled yet. */
    private static long      chosenOffsetBeforePeak   = 0L;
    /**
     * Set when the reset fires and cleared once the time of day drops below 18000 again, i.e.
     * after the 24000 wrap. This stops a second reset in the same night.
     */
    private static boolean   resetArmed               = false;
    /**
     * -1 means no sample has been taken yet, so the first tick after clear() can never trigger a
     * reset.
     */
    private static long      lastDayTime              = -1L;
    private static int       tickCounter              = 0;
    // Sequential MD numbers so multiple MDs don't reuse the same id.
    private static int       nextMdNumber             = -1;

    // ── Debug state ──────────────────────────────────────────────────────────
    /** "Probability of Watch Issuance" of the last MD rolled (0..100); -1 if none yet this cycle. */
    private static int  draftedProbability = -1;
    /** World dayTime at which the last MD fired; -1 if none yet this cycle. */
    private static long issuedDayTime    = -1L;
    /** First line of the last MD's DISCUSSION section; null if none yet this cycle. */
    private static String draftedSummary = null;
    /** Active discussion; null when none. */
    private static String activeWarningId = null;
    private static String activeTemplate  = null;
    private static long   activeValidEndDayTime = -1L;
    /** Matches the generator's watch line so the numeric probability can be read back. */
    private static final Pattern PROBABILITY_PATTERN = Pattern.compile(
            "Probability of Watch Issuance\\.\\.\\.(\\d+) Percent");

    /**
     * Re-send the active discussion to a player. No-op when no discussion is active.
     */
    public static void resend(net.minecraft.server.level.ServerPlayer player) {
        // The stored template is already substituted, so a resend shows the original number, issue
        // time and valid end.
        if (activeWarningId == null || activeTemplate == null) return;
        dev.cynotro.warnings.network.WarningNetworkHandler.sendMesoscaleDiscussion(player,
                activeWarningId, MesoscaleDiscussion.HEADLINE, activeTemplate, MesoscaleDiscussion.COLOR);
    }

    /**
     * Pull the DISCUSSION section out of a template: the text between
     * {@code DISCUSSION...} and the end of its line. Null if absent or empty.
     */
    private static String extractDiscussion(String template) {
        // Only the first occurrence is used, and only up to the end of its line.
        int i = template.indexOf("DISCUSSION...");
        if (i < 0) return null;
        String rest = template.substring(i + "DISCUSSION...".length());
        int nl = rest.indexOf('\n');
        if (nl >= 0) rest = rest.substring(0, nl);
        String s = rest.strip();
        return s.isEmpty() ? null : s;
    }

    /** Drafted watch probability of the last MD this cycle, or -1 if none. */
    public static int draftedWatchProbability() { return draftedProbability; }

    /** World dayTime the last MD fired this cycle, or -1 if none yet. */
    public static long issuedDayTime() { return issuedDayTime; }

    /**
     * The time of day the pending MD is rolled to issue at: peak minus
     * today's 3000–4000 tick lead. -1 if no peak or no lead rolled yet.
     */
    public static long plannedIssueDayTime() {
        long peak = AOForecastInterop.peakDayTime();
        if (peak < 0L || chosenOffsetBeforePeak <= 0L) return -1L;
        // The double modulo keeps negatives in range. For example, peak 2000 with lead 3500 gives
        // -1500, which becomes 22500.
        return (((peak - chosenOffsetBeforePeak) % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
    }

    /** First line of the last MD's DISCUSSION this cycle, or null if none yet. */
    public static String draftedSummary() { return draftedSummary; }

    /** True while a discussion is active. */
    public static boolean hasActiveDiscussion() { return activeWarningId != null; }

    /** Time of day the active discussion is valid until, or -1 if none. */
    public static long validEndDayTime() { return activeValidEndDayTime; }

    /** Reset all scheduling and debug state. */
    public static void clear() {
        attemptedThisDay = false;
        chosenOffsetBeforePeak = 0L;
        resetArmed = false;
        lastDayTime = -1L;
        tickCounter = 0;
        draftedProbability = -1;
        issuedDayTime = -1L;
        draftedSummary = null;
        activeWarningId = null;
        activeTemplate  = null;
        activeValidEndDayTime = -1L;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!WarningConfig.WARNING_SYSTEM_ENABLED.get()) return;
        // Evaluates every 20th server tick. While the system is disabled, the counter does not
        // advance.
        if (++tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;
        tick(event.getServer());
    }

    /**
     * One evaluation tick. The Overworld is the clock for the AO cycle.
     */
    private static void tick(MinecraftServer server) {
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        long dayTime = overworld.getDayTime();
        // The reset must read the previous lastDayTime, so it runs before that field is
        // overwritten.
        handleMidnightReset(dayTime);
        lastDayTime = dayTime;

        if (attemptedThisDay) return;

        long peak = AOForecastInterop.peakDayTime();
        if (peak < 0L) return; // no forecast peak

        String risk = AOForecastInterop.severeDay1Name();
        if (!MesoscaleDiscussion.isEligibleTier(risk)) return; // MRGL+ only

        // The lead is rolled once per day, only after a forecast peak and an eligible tier exist,
        // so the schedule is logged once.
        if (chosenOffsetBeforePeak == 0L) {
            chosenOffsetBeforePeak = MD_MIN_BEFORE_PEAK
                    + ThreadLocalRandom.current().nextLong(MD_MAX_BEFORE_PEAK - MD_MIN_BEFORE_PEAK + 1);
            long windowClose = (((peak - SPAWN_WINDOW_CLOSE_BEFORE_PEAK) % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
            LOGGER.info("[MCD] {} severe day recognized — MD scheduled ~{} (peak {}, spawn window opens {}, watch prob {}%).",
                    risk, formatTime(plannedIssueDayTime()), formatTime(peak), formatTime(windowClose),
                    MesoscaleDiscussion.watchProbability(risk));
        }

        // For peak 9000 and lead 3500, an MD can fire when dist is 3500 down to 2001, i.e. from
        // day time 5500 up to 7000.
        long dist = tickDistance(dayTime, peak); // positive while peak is still ahead
        // A dist from 0 to 2000 ends the day's attempt. A negative one (peak behind, or more than
        // half a day ahead, as right after the midnight re-arm) only waits.
        if (dist <= SPAWN_WINDOW_CLOSE_BEFORE_PEAK) { attemptedThisDay = dist >= 0L; return; }
        if (dist > chosenOffsetBeforePeak) return;

        List<ServerPlayer> recipients = receiverHolders(overworld);
        // With no receivers, the day is not marked attempted, so the next check retries while the
        // window stays open.
        if (recipients.isEmpty()) return;

        issue(recipients, risk, dayTime);
        // Marked even when issue returns early because chat warnings are off, so that day gets no
        // MD.
        attemptedThisDay = true;
    }

    /** Build a MD for the given tier, record it as active and send it to the recipients. */
    private static void issue(List<ServerPlayer> recipients, String risk, long dayTime) {
        if (!WarningConfig.SHOW_CHAT_WARNINGS.get()) return;

        int mdNumber = nextMdNumber();
        long worldTime = ((dayTime % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
        // floorDiv and the double modulo keep the day and time of day consistent for negative day
        // times.
        long worldDay = Math.floorDiv(dayTime, TICKS_PER_DAY);
        String timeStr = formatTime(worldTime);
        long peak = AOForecastInterop.peakDayTime();
        // The valid end equals the moment the spawn window closes, peak minus 2000.
        long validEndTime = (((peak - SPAWN_WINDOW_CLOSE_BEFORE_PEAK)
                % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
        String validEndStr = formatTime(validEndTime);

        String template = MesoscaleDiscussion.build(risk, mdNumber, timeStr, validEndStr, worldDay);
        // The MD number has already been consumed at this point, so a null template leaves a gap
        // in the numbering.
        if (template == null) return;

        String warningId = "md_" + mdNumber;

        // Record the just-rolled debug state.
        Matcher m = PROBABILITY_PATTERN.matcher(template);
        // With no match, the previous value stays, which is -1 after a reset.
        if (m.find()) draftedProbability = Integer.parseInt(m.group(1));
        draftedSummary = extractDiscussion(template);

        // Only one MD is active at a time. A new one replaces it, and this class clears it only at
        // midnight or in clear().
        activeWarningId = warningId;
        activeTemplate  = template;
        activeValidEndDayTime = validEndTime;

        for (ServerPlayer player : recipients) {
            WarningNetworkHandler.sendMesoscaleDiscussion(
                    player, warningId, MesoscaleDiscussion.HEADLINE, template, MesoscaleDiscussion.COLOR);
        }

        issuedDayTime = dayTime;
        LOGGER.info("[MCD] Issued MD #{} ({}, watch prob {}%) to {} receiver(s) at {}; valid until {}.",
                mdNumber, risk, draftedProbability, recipients.size(), timeStr, validEndStr);
    }

    /** Overworld players currently holding an enabled EAS Receiver. */
    private static List<ServerPlayer> receiverHolders(ServerLevel overworld) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : overworld.players()) {
            if (EASReceiverItem.playerHasEnabledReceiver(player)) out.add(player);
        }
        return out;
    }

    // ── MD numbering ────────────────────────────────────────────────────────
    private static int nextMdNumber() {
        if (nextMdNumber < 0) {
            // Starts at a random number from 1 to 2000, then counts up.
            nextMdNumber = 1 + ThreadLocalRandom.current().nextInt(2000);
        }
        return nextMdNumber++;
    }

    /** Re-arm scheduling + re-roll the lead time when midnight falls. Clears debug state. */
    private static void handleMidnightReset(long dayTime) {
        long timeOfDay = ((dayTime % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
        long lastTimeOfDay = lastDayTime >= 0L
                ? ((lastDayTime % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY
                : -1L;
        // Fires only on a crossing from before 18000 to at or after it between two samples.
        if (!resetArmed && lastTimeOfDay >= 0L && lastTimeOfDay < MIDNIGHT_TICKS
                && timeOfDay >= MIDNIGHT_TICKS) {
            attemptedThisDay = false;
            chosenOffsetBeforePeak = 0L;
            draftedProbability = -1;
            issuedDayTime = -1L;
            draftedSummary = null;
            activeWarningId = null;
            activeTemplate  = null;
            activeValidEndDayTime = -1L;
            resetArmed = true;
        } else if (resetArmed && timeOfDay < MIDNIGHT_TICKS) {
            resetArmed = false;
        }
    }

    /**
     * Signed minimal distance from {@code a} forward to {@code b}, in
     * (-TICKS_PER_DAY/2, +TICKS_PER_DAY/2]. Positive ⇒ peak is ahead;
     * negative ⇒ peak is behind.
     */
    private static long tickDistance(long a, long b) {
        long d = ((b - a) % TICKS_PER_DAY + TICKS_PER_DAY) % TICKS_PER_DAY;
        // Exactly half a day stays positive. For example, a=23000, b=1000 gives 2000, and a=1000,
        // b=23000 gives -2000.
        if (d > TICKS_PER_DAY / 2) d -= TICKS_PER_DAY;
        return d;
    }

    /** Format overworld time like "1:08 PM" / "5:28 AM". */
    static String formatTime(long worldTime) {
        // Adds 6000 because day time 0 is 6 AM. Each hour is 1000 ticks and minutes are truncated,
        // e.g. 7140 becomes 13140, which is 13 h and 8 min, shown as 1:08 PM. Callers pass values
        // in 0..23999.
        long adjusted = (worldTime + 6000L) % TICKS_PER_DAY;
        int hours = (int) (adjusted / 1000L);
        int minutes = (int) ((adjusted % 1000L) * 60L / 1000L);
        String ampm = hours >= 12 ? "PM" : "AM";
        hours = hours % 12;
        if (hours == 0) hours = 12;
        return String.format("%d:%02d %s", hours, minutes, ampm);
    }
}
