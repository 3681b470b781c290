package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;

/**
 * Builds random-but-realistic Mesoscale Discussion (MCD) text. Each severe tier
 * (MRGL / SLGT / ENH / MDT / HIGH) has a pool of distinct discussion bodies in
 * {@code /data/pmwueas/mcd/<TIER>.txt}, separated by lines of {@code ---}.
 * One is picked at random per MD and its placeholders are substituted.
 */
public final class MesoscaleDiscussion {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int COLOR = 0x5555FF;
    public static final String HEADLINE = "A Mesoscale Discussion has been issued for your location.";

    private static final String RESOURCE_ROOT = "/data/pmwueas/mcd/";

    /** tierName → list of full discussion bodies, loaded lazily once. */
    private static volatile Map<String, List<String>> pools = null;

    /** MRGL and above MDs are issued (below MRGL has no MDs). */
    public static boolean isEligibleTier(String riskName) {
        // Eligibility is derived from the probability table, so a new tier issues MDs only once it
        // is given a nonzero probability in watchProbability.
        return watchProbability(riskName) > 0;
    }

    /**
     * The displayed "Probability of Watch Issuance" for a MD of this tier.
     * 0 for non-MD tiers.
     */
    public static int watchProbability(String riskName) {
        // A null tier maps to 0, so it is ineligible and build returns null for it.
        if (riskName == null) return 0;
        return switch (riskName) {
            case "MRGL" -> 20;
            case "SLGT" -> 40;
            case "ENH"  -> 60;
            case "MDT"  -> 80;
            case "HIGH" -> 95;
            default     -> 0;
        };
    }

    /**
     * Build the MD body for a tier, or {@code null} if no MD should be issued
     * (below MRGL). {@code <md>}, {@code <time>}, {@code <valid_end>},
     * {@code <day>} and {@code <watch>} are substituted.
     */
    public static String build(String riskName, int mdNumber,
                               String timeStr, String validEndStr, long worldDay) {
        // This check runs before any template lookup, so pickTemplate and fallbackBody only ever
        // see one of the five tier names.
        if (!isEligibleTier(riskName)) return null;
        String template = pickTemplate(riskName);
        // The template must be non-null here. String.replace swaps literal text, not regex
        // matches, and throws on a null replacement, so timeStr and validEndStr must not be null.
        return template
                .replace("<md>", Integer.toString(mdNumber))
                .replace("<time>", timeStr)
                .replace("<valid_end>", validEndStr)
                .replace("<day>", Long.toString(worldDay))
                .replace("<watch>", Integer.toString(watchProbability(riskName)));
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static String pickTemplate(String riskName) {
        List<String> pool = poolFor(riskName);
        if (pool != null && !pool.isEmpty()) {
            return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        }
        // Nothing loaded from the resource directory — fall back to the
        // built-in discussion so a MD is never dropped.
        return fallbackBody(riskName);
    }

    private static List<String> poolFor(String riskName) {
        // The volatile field is read once into a local. Double-checked locking then loads the
        // pools at most once per class lifetime.
        Map<String, List<String>> p = pools;
        if (p == null) {
            synchronized (MesoscaleDiscussion.class) {
                p = pools;
                if (p == null) {
                    p = loadAll();
                    // The map is published only after every tier is loaded. A tier with no
                    // resource holds an empty list, so loading is never retried.
                    pools = p;
                }
            }
        }
        // Any tier name outside the five yields null, which pickTemplate treats like an empty
        // pool.
        return p.get(riskName);
    }

    private static Map<String, List<String>> loadAll() {
        Map<String, List<String>> out = new HashMap<>();
        for (String tier : new String[] {"MRGL", "SLGT", "ENH", "MDT", "HIGH"}) {
            List<String> docs = loadTier(tier);
            out.put(tier, docs);
            if (docs.isEmpty()) {
                LOGGER.warn("[MCD] No discussions found at {}{}.txt — using built-in fallback for {}.",
                        RESOURCE_ROOT, tier, tier);
            } else {
                LOGGER.info("[MCD] Loaded {} discussion(s) for {}.", docs.size(), tier);
            }
        }
        return out;
    }

    private static List<String> loadTier(String tier) {
        List<String> docs = new ArrayList<>();
        String path = RESOURCE_ROOT + tier + ".txt";
        // The leading slash resolves the path from the classpath root. A missing file gives null
        // and an empty list, which loadAll logs as a warning.
        try (InputStream in = MesoscaleDiscussion.class.getResourceAsStream(path)) {
            if (in == null) return docs;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8))) {
                StringBuilder current = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A separator is any line that is only three or more dashes after trimming,
                    // e.g. "  -----". Dashes mixed with other text stay in the body.
                    if (line.trim().matches("-{3,}")) {
                        addIfPresent(docs, current);
                        current = new StringBuilder();
                    } else {
                        // Blank lines before any text add nothing here, and addIfPresent strips
                        // the rest.
                        if (current.length() > 0) current.append('\n');
                        current.append(line);
                    }
                }
                // Flushes the last body, since the file need not end with a separator.
                addIfPresent(docs, current);
            }
        } catch (Exception e) {
            // Bodies parsed before the failure are still returned.
            LOGGER.error("[MCD] Failed to read {}: {}", path, e.toString());
        }
        return docs;
    }

    private static void addIfPresent(List<String> docs, StringBuilder buf) {
        String doc = buf.toString().strip();
        // Empty sections, such as two separators in a row, are dropped.
        if (!doc.isEmpty()) docs.add(doc);
    }

    /** Built-in single-paragraph discussion, used only if the resources are missing. */
    private static String fallbackBody(String riskName) {
        String body = switch (riskName) {
            case "MRGL" -> "&fDISCUSSION...Storms will be capable of marginally severe hail and severe gusts, with a brief tornado possible.";
            case "SLGT" -> "&fDISCUSSION...Storms will be capable of large hail and severe winds, with a couple tornadoes possible.";
            case "ENH"  -> "&fDISCUSSION...Supercells will develop, capable of very large hail, damaging winds, and a few tornadoes.";
            case "MDT"  -> "&fDISCUSSION...Supercells will be capable of very large hail, damaging winds, and strong tornadoes.";
            case "HIGH" -> "&fDISCUSSION...A major tornado outbreak is expected, with numerous supercells capable of intense-to-violent, long-track tornadoes. A PDS Tornado Watch will be needed.";
            default     -> "&fDISCUSSION...Severe storms are possible.";
        };
        // These placeholders are substituted by build. The watch line's wording must keep matching
        // MesoscaleDiscussionManager.PROBABILITY_PATTERN, or draftedProbability is not updated.
        return "&fMesoscale Discussion <md>\n&fMinecraft Weather Service\n&f<time> - Day <day>\n\n"
                + "&fAreas affected...Overworld\n\n&fValid <time> - <valid_end>\n\n"
                + "&fProbability of Watch Issuance...<watch> Percent\n\n" + body;
    }

    private MesoscaleDiscussion() { }
}
