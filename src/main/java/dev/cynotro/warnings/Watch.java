package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;

/**
 * Weather Watch text loader/generator. Each watch type (40 %, 60 %, 80 %, 95 %) has a pool
 * of variant templates under {@code /data/pmwueas/watch/<percent>.txt}. Variants are separated
 * by lines containing three or more dashes. One variant is picked per watch, then tokens are
 * substituted:
 * <ul>
 *   <li>{@code <expire>} — the watch expiry time string.</li>
 * </ul>
 *
 * Missing / empty buckets fall back to a built-in default so nothing is ever skipped.
 */
public final class Watch {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root rather than this
     * package.
     */
    private static final String RESOURCE_ROOT = "/data/pmwueas/watch/";
    /**
     * Keys must be the string forms of bucketFor's results; otherwise poolFor returns null and
     * build drops to the built-in text.
     */
    private static final String[] BUCKETS = {"40", "60", "80", "95"};

    /** probability bucket -> list of variant templates. Lazily populated on first use. */
    private static volatile Map<String, List<String>> pools = null;

    private Watch() {}

    /** Maps a watch probability to its pool bucket (40/60/80/95). */
    public static int bucketFor(int probability) {
        // A probability of 70 maps to 60, and anything below 60, including negatives, maps to 40.
        if (probability >= 95) return 95;
        if (probability >= 80) return 80;
        if (probability >= 60) return 60;
        return 40;
    }

    /**
     * Builds a watch description with a randomly-chosen variant for the probability bucket,
     * substituting {@code <expire>} tokens.
     */
    public static String build(int probability, String expireStr) {
        return build(probability, expireStr, null);
    }

    /**
     * Builds a watch description, picking the variant whose {@code SUMMARY} matches
     * {@code matchSummary} when one is available in the pool. If no variant carries that
     * summary (or the pool is empty) we fall back to a random pick / built-in default.
     */
    public static String build(int probability, String expireStr, String matchSummary) {
        String bucket = Integer.toString(bucketFor(probability));
        String doc = pickMatching(bucket, matchSummary);
        // Selection order is summary match, then random pick, then built-in text, so doc is never
        // null by the replace.
        if (doc == null) doc = pick(bucket);
        if (doc == null) doc = fallback(bucketFor(probability));
        // Every occurrence of the token is replaced; a null expireStr makes String.replace throw.
        return doc.replace("<expire>", expireStr);
    }

    /** Picks one variant at random from the bucket pool, or {@code null} if empty. */
    private static String pick(String bucket) {
        List<String> pool = poolFor(bucket);
        if (pool == null || pool.isEmpty()) return null;
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * Picks the variant whose {@code SUMMARY} line matches {@code target} (case/whitespace-
     * insensitive), or {@code null} if none matches. Returned text is verbatim from the pool file
     * (still to be token-substituted by the caller).
     */
    private static String pickMatching(String bucket, String target) {
        if (target == null || target.isBlank()) return null;
        List<String> pool = poolFor(bucket);
        if (pool == null) return null;
        String want = normalize(target);
        // The first variant in file order whose summary matches wins.
        for (String doc : pool) {
            String summary = summaryOf(doc);
            if (summary != null && normalize(summary).equals(want)) return doc;
        }
        return null;
    }

    /** Extracts the rest of the line following the {@code SUMMARY...} marker, or null if absent. */
    private static String summaryOf(String doc) {
        // Only the first SUMMARY... marker counts, and a colour prefix like "&f" before it is
        // ignored.
        int i = doc.indexOf("SUMMARY...");
        if (i < 0) return null;
        String rest = doc.substring(i + "SUMMARY...".length());
        int nl = rest.indexOf('\n');
        if (nl >= 0) rest = rest.substring(0, nl);
        return rest.strip();
    }

    private static String normalize(String s) {
        // Collapsing runs of whitespace lets "Large  Hail " match "large hail".
        return s.strip().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /** Lazy-load all four buckets on first call. */
    private static List<String> poolFor(String bucket) {
        // Double-checked locking: volatile ensures other threads see the fully built map. Pools
        // load once per class lifetime, so edited files are not reread.
        Map<String, List<String>> p = pools;
        if (p == null) {
            synchronized (Watch.class) {
                p = pools;
                if (p == null) {
                    p = loadAll();
                    pools = p;
                }
            }
        }
        return p.get(bucket);
    }

    private static Map<String, List<String>> loadAll() {
        Map<String, List<String>> out = new HashMap<>();
        for (String bucket : BUCKETS) {
            List<String> docs = loadBucket(bucket);
            // Empty lists are stored too, so a missing file is not retried on every call.
            out.put(bucket, docs);
            if (docs.isEmpty()) {
                LOGGER.warn("[Watch] No watches found at {}{}.txt \u2014 using built-in fallback for {}%.",
                    RESOURCE_ROOT, bucket, bucket);
            } else {
                LOGGER.info("[Watch] Loaded {} watch(es) for the {}% bucket.", docs.size(), bucket);
            }
        }
        return out;
    }

    /** Reads file, splits on lines of three or more dashes; trims each variant. */
    private static List<String> loadBucket(String bucket) {
        List<String> docs = new ArrayList<>();
        String path = RESOURCE_ROOT + bucket + ".txt";
        try (InputStream in = Watch.class.getResourceAsStream(path)) {
            if (in == null) return docs;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                StringBuilder current = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // The line is trimmed first, so " ---- " separates variants but "--" does not.
                    if (line.trim().matches("-{3,}")) {
                        addIfPresent(docs, current);
                        current = new StringBuilder();
                        continue;
                    }
                    // Consecutive separators leave an empty buffer, which addIfPresent drops.
                    if (current.length() > 0) current.append('\n');
                    current.append(line);
                }
                addIfPresent(docs, current);
            }
        } catch (Exception e) {
            // Variants added before a read failure are still returned.
            LOGGER.error("[Watch] Failed to read {}: {}", path, e.toString());
        }
        return docs;
    }

    private static void addIfPresent(List<String> docs, StringBuilder buf) {
        String doc = buf.toString().strip();
        if (!doc.isEmpty()) docs.add(doc);
    }

    /**
     * Built-in default used when a bucket's file is missing or empty. Uses the same
     * &f prose markers as the template files.
     */
    private static String fallback(int bucket) {
        // Only the 40 bucket is a severe thunderstorm watch; 60, 80 and 95 are tornado watches,
        // and 95 also adds the PDS line.
        boolean severe = bucket == 40;
        String typeLabel = severe ? "Severe Thunderstorm" : "Tornado";
        String pds = bucket >= 95
            ? "&f   ...THIS IS A PARTICULARLY DANGEROUS SITUATION...\n\n"
            : "";
        String threat = severe
            ? "&f     Scattered large hail and damaging wind gusts possible"
            : "&f     A few tornadoes possible, along with large hail and damaging winds";
        String summary = severe
            ? "&fSUMMARY...Conditions are favorable for severe thunderstorms producing large hail and damaging winds."
            : "&fSUMMARY...Conditions are favorable for tornadoes and severe thunderstorms.";
        String remember = severe
            ? "&f   REMEMBER...A Severe Thunderstorm Watch means conditions are\n" +
              "&f   favorable for severe thunderstorms in and close to the watch area.\n" +
              "&f   Persons in these areas should be on the lookout for threatening\n" +
              "&f   weather conditions and listen for later statements and possible\n" +
              "&f   warnings. Severe thunderstorms can and occasionally do produce\n" +
              "&f   tornadoes."
            : "&f   REMEMBER...A Tornado Watch means conditions are favorable for\n" +
              "&f   tornadoes and severe thunderstorms in and close to the watch\n" +
              "&f   area. Persons in these areas should be on the lookout for\n" +
              "&f   threatening weather conditions and listen for later statements\n" +
              "&f   and possible warnings.";
        // The <expire> token is left in place here for build to substitute, same as in the file
        // templates.
        return "&fThe Minecraft Weather Service has issued a\n\n" +
               "&f   * " + typeLabel + " Watch for your location.\n\n" +
               "&f   * Effective from now until <expire>\n\n" +
               pds +
               "&f   * Primary threats include...\n" +
               threat + "\n\n" +
               summary + "\n\n" +
               "&fPRECAUTIONARY/PREPAREDNESS ACTIONS...\n\n" +
               remember;
    }
}
