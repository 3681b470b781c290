package dev.cynotro.warnings;

/**
 * Generates NWS-style warnings for Minecraft storms.
 *
 * <p>
 *      Warnings are derived from storm stage, energy, windspeed and movement.
 *      Levels range from {@link WarningLevel#NONE} to {@link WarningLevel#TOR_EMERGENCY}.
 * </p>
 *
 * <h3>Level Determination:</h3>
 * <ul>
 *   <li>Squall lines: severe-only ladder from stage and energy, never tornadic</li>
 *   <li>Severe levels: from the estimated peak dBZ</li>
 *   <li>Tornado levels (supercells at stage 3+): from the tornado windspeed</li>
 * </ul>
 */
public class WarningGenerator
{
    /**
     * Static dBZ thresholds for the severe warning levels.
     * They stay the same regardless of storm size.
     */
    private static final float DBZ_STATEMENT = 43f;
    // The dBZ estimate is only a crude approximation of storm strength.
    private static final float DBZ_SVR_WARNING = 52f;
    /**
     * Stage 1 tops out at 58 dBZ, so only stage 2 and up can reach this level. Stage 2 spans about
     * 58 to 60.2 dBZ, so stage 3 is needed: its intensity passes about 0.983 (62 dBZ) once
     * windspeed is about 34 or more.
     */
    private static final float DBZ_SVR_PDS = 62f;
    /**
     * Reaching 65 dBZ needs intensity of about 1.137. On the stage 3 curve that means a windspeed
     * of about 95 or more.
     */
    private static final float DBZ_SVR_DESTRUCTIVE = 65f;

    // Colors for chat text
    private static final int COLOR_STATEMENT = 0xFFE4B5;
    /**
     * Each of these three colors is also written as the #RRGGBB header of its templates. Change
     * both together.
     */
    private static final int COLOR_SVR = 0xFFA500;
    private static final int COLOR_TORNADO = 0xFF0000;

    // Stage 1 display: perceived dBZ caps at 58 at full energy
    private static final float STAGE1_DBZ_CAP = 58f;
    /**
     * At energy 25 the stage 1 curve reaches exactly 43, the DBZ_STATEMENT value.
     */
    private static final int STAGE1_FAST_END = 25;

    /**
     * Tornado warning level for supercells at stage 3 or higher, based on windspeed.
     */
    public static WarningLevel calculateTornadoLevel(TrackedStorm storm)
    {
        // Storm type 0 is the supercell type
        if (storm.getStormType() != 0)
        {
            return WarningLevel.NONE;
        }

        // Supercells below stage 3 get no tornado level. The severe ladder and the
        // tornado-possible text cover them instead.
        if (storm.getStage() < 3)
        {
            return WarningLevel.NONE;
        }

        // Windspeed-based warning levels
        int windspeed = storm.getWindspeed();
        // Checks run from the highest threshold down, and the first match wins. 166 and up is
        // EMERGENCY, 111 to 165 is PDS, and 40 to 110 is CONFIRMED.
        if (windspeed >= 166) return WarningLevel.TOR_EMERGENCY;
        if (windspeed >= 111) return WarningLevel.TOR_PDS;
        if (windspeed >= 40) return WarningLevel.TOR_CONFIRMED;

        // No meaningful wind speed, but check if tornado had ground contact
        // (tornadoOnGroundTicks persists after touchdown, even when windspeed drops to 0)
        if (storm.getTornadoOnGroundTicks() > 0 || windspeed > 0) return WarningLevel.TOR_INDICATED;

        // Every supercell at stage 3 or higher ends at TOR_INDICATED or above. A windspeed under
        // 40, including 0, lands here whether or not it touched down.
        return WarningLevel.TOR_INDICATED;
    }

    /**
     * Full level calculation including both Tornado and SVR.
     */
    public static WarningLevel calculateWarningLevel(TrackedStorm storm)
    {
        // Squall-line linear storms never get tornado warnings.
        // Use dedicated severe-only ladder: Statement -> SVR -> SVR_PDS -> SVR_Destructive.
        if (storm.isSquallLine()) {
            // This check comes first, so a squall-line storm never reaches calculateTornadoLevel,
            // whatever its type or stage.
            return calculateSquallSevereLevel(storm);
        }

        // Check tornado first (highest priority event)
        WarningLevel torLevel = calculateTornadoLevel(storm);

        // Check SVR
        WarningLevel svrLevel = calculateSevereLevel(storm);

        // Return HIGHER priority (tornado takes precedence)
        if (torLevel.isHigherThan(svrLevel))
        {
            return torLevel;
        }
        return svrLevel;
    }

    /**
     * Calculate SVR level based on the estimated peak dBZ.
     */
    public static WarningLevel calculateSevereLevel(TrackedStorm storm)
    {
        float peakDBZ = calculatePeakDBZ(storm);

        // SVR levels based on dBZ (intensity)
        if (peakDBZ >= DBZ_SVR_DESTRUCTIVE) // Very severe
        {
            return WarningLevel.SVR_DESTRUCTIVE;
        }

        if (peakDBZ >= DBZ_SVR_PDS) // Significant severe
        {
            return WarningLevel.SVR_PDS;
        }

        if (peakDBZ >= DBZ_SVR_WARNING)
        {
            return WarningLevel.SVR_WARNING;
        }

        if (peakDBZ >= DBZ_STATEMENT)
        {
            return WarningLevel.STATEMENT;
        }

        return WarningLevel.NONE;
    }

    /**
     * Warning ladder for squall-line storms (never tornadic).
     * Keeps severe-weather escalation without any tornado warning tiers.
     */
    public static WarningLevel calculateSquallSevereLevel(TrackedStorm storm)
    {
        int stage = storm.getStage();
        int energy = storm.getEnergy();

        // The first matching line wins, so stage 3 checks must stay ahead of the stage 2 and 1
        // checks. Stage 3 with energy below 40 still gets SVR_WARNING.
        if (stage >= 3 && energy >= 75) return WarningLevel.SVR_DESTRUCTIVE;
        if (stage >= 3 && energy >= 40) return WarningLevel.SVR_PDS;
        if (stage >= 3) return WarningLevel.SVR_WARNING;
        if (stage >= 2 && energy >= 60) return WarningLevel.SVR_WARNING;
        if (stage >= 2 && energy >= 30) return WarningLevel.STATEMENT;
        // Stage 1 with energy 50 or more only reaches STATEMENT. A squall line below stage 1, or
        // with too little energy, gets NONE.
        if (stage >= 1 && energy >= 50) return WarningLevel.STATEMENT;

        return WarningLevel.NONE;
    }

    /**
     * Calculate storm intensity from stage, energy and windspeed.
     *
     * <p>
     * Before the soft cap, stages map as follows:<br>
     *    - Stage 1 (Cumulus): 0.1-0.8<br>
     *    - Stage 2 (Rain/Hail): 0.8-1.2 (linear in energy)<br>
     *    - Stage 3 (Damaging Wind): 1.2 + windspeed / 100<br>
     * Anything above 0.8 is compressed: the excess is divided by 4.
     * </p>
     * @param storm The storm to calculate intensity for
     * @return Intensity value (higher = stronger storm)
     */
    public static float calculateIntensity(TrackedStorm storm)
    {
        int stage = storm.getStage();
        int energy = storm.getEnergy();
        int windspeed = storm.getWindspeed(); // Actual peak windspeed from dynamics

        // Stage-based energy to intensity curves
        float baseIntensity;

        // calculatePeakDBZ handles stage 1 itself, so the stage 1 case here only matters to direct
        // callers.
        switch (stage) {
            case 1: // Cumulus
                // Linear 0.1 to 0.8
                baseIntensity = 0.1f + (energy / 100f) * 0.7f;
                break;

            case 2: // Rain/Hail
                // Linear 0.8 to 1.2 for pure energy scaling
                baseIntensity = 0.8f + (energy / 100f) * 0.4f;
                break;

            case 3: // Damaging Wind - can go beyond 1.2
                // Stage 3 ignores energy. Windspeed 0 gives 1.2, which the soft cap reduces to
                // 0.9.
                baseIntensity = 1.2f + (windspeed / 100f);
                break;

            default: // Fallback
                // Any stage other than 1 to 3 uses this curve. Energy 100 gives 0.1, about 29.5
                // dBZ, which is below STATEMENT.
                baseIntensity = (energy / 100f) * (energy / 100f) * 0.1f;
                break;
        }

        // Soft cap beyond 0.8 (diminishing returns).
        float intensity = baseIntensity;
        float mediumCap    = 0.8f;

        // Example: stage 3 with windspeed 100 gives a base of 2.2 and a final value of 0.8 + 1.4 /
        // 4 = 1.15. Stage 2 at energy 100 gives 1.2 and ends at 0.9.
        if (intensity > mediumCap) {
            // Beyond 0.80: divide the excess by 4.
            intensity = mediumCap + (intensity - mediumCap) / 4f;
        }

        return intensity;
    }

    /**
     * Calculate peak dBZ for a storm (used for warning levels).
     *
     * <p>
     *      This is a rough estimate of reflectivity. It gives a crude approximation
     *      of how strong the storms are.
     * </p>
     *
     * <p>Stage 1 (Cumulus): perceived dBZ, 0 to 43 from energy 0 to <b>{@value #STAGE1_FAST_END}</b>,
     * then 43 to 58 from <b>{@value #STAGE1_FAST_END}</b> to 100.</p>
     *
     * <p>Stage 2+: derived from {@link #calculateIntensity(TrackedStorm)}.</p>
     * @param storm The storm to calculate dBZ for
     * @return Peak dBZ value
     */
    public static float calculatePeakDBZ(TrackedStorm storm)
    {
        int stage = storm.getStage();
        // Stage 0 or below gives 0 dBZ, which calculateSevereLevel turns into NONE.
        if (stage <= 0) return 0f;

        // Stage 1: perceived intensity curve, fast rise up to STAGE1_FAST_END, then slower up to the cap.
        if (stage == 1)
        {
            // Energy is clamped to 0..100 only on this stage 1 path. calculateIntensity uses the
            // raw value.
            int energy = Math.max(0, Math.min(100, storm.getEnergy()));
            if (energy <= STAGE1_FAST_END) {
                return DBZ_STATEMENT * (energy / (float) STAGE1_FAST_END);
            }
            // Example: energy 70 gives t = 45 / 75 = 0.6 and dBZ 43 + 15 * 0.6 = 52, the severe
            // warning threshold. Energy 25 through 69 stays at STATEMENT.
            float t = (energy - STAGE1_FAST_END) / (float)(100 - STAGE1_FAST_END);
            return DBZ_STATEMENT + (STAGE1_DBZ_CAP - DBZ_STATEMENT) * t;
        }

        // Stage 2+: curve derived from the storm intensity.
        float intensity = calculateIntensity(storm);

        // Stage 2 and 3 map intensity to dBZ as 60 * (1.5 * sqrt(intensity / 2)) ^ 0.65, which
        // rises with intensity. Intensity 0.8 gives about 57.98 dBZ, 0.9 about 60.2, and 1.15
        // about 63.9.
        double coreIntensity = 1.5 * java.lang.Math.sqrt(intensity / 2.0);
        double localDBZ = java.lang.Math.pow(coreIntensity, 0.65);

        return (float)(localDBZ * 60.0);
    }

    /**
     * Get warning text for chat (more normal format).
     * Single place that decides inside-vs-near for display text:
     * If it is inside the polygon, it shows a different text than if outside
     * @param level Warning level
     * @param isInsidePolygon true if player is inside warning polygon
     * @return Brief warning text
     */
    public static String getCompactWarningText(WarningLevel level, boolean isInsidePolygon)
    {
        // Being inside the polygon is the only thing that changes the wording. Level picks the
        // sentence.
        String locationText = isInsidePolygon ? "for your location" : "near your location";
        return switch (level)
        {
            case STATEMENT -> "A Special Weather Statement has been issued " + locationText + ".";
            case SVR_WARNING -> "A Severe Thunderstorm Warning has been issued " + locationText + ".";
            case SVR_PDS -> "A Severe Thunderstorm Warning -CONSIDERABLE- has been issued " + locationText + ".";
            case SVR_DESTRUCTIVE -> "A Severe Thunderstorm Warning -DESTRUCTIVE- has been issued " + locationText + ".";
            case TOR_INDICATED -> "A Tornado Warning -RADAR INDICATED- has been issued " + locationText + ".";
            case TOR_CONFIRMED -> "A Tornado Warning -OBSERVED- has been issued " + locationText + ".";
            case TOR_PDS -> "A Tornado Warning -PDS- has been issued " + locationText + ".";
            case TOR_EMERGENCY -> "A Tornado Emergency has been issued " + locationText + ".";
            // NONE and any unlisted level get this generic line.
            default -> "Weather alert issued " + locationText + ".";
        };
    }

    /**
     * Get warning text for chat (defaults to "for your location").
     * @param level Warning level
     * @return Brief warning text
     */
    public static String getCompactWarningText(WarningLevel level)
    {
        // Callers without a polygon test get the "for your location" wording.
        return getCompactWarningText(level, true);
    }

    /**
     * Get warning color as hex integer.
     * Single source of truth for warning colors.
     */
    public static int getWarningHexColor(WarningLevel level)
    {
        return switch (level)
        {
            case STATEMENT -> COLOR_STATEMENT;
            case SVR_WARNING, SVR_PDS, SVR_DESTRUCTIVE -> COLOR_SVR;
            case TOR_INDICATED, TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> COLOR_TORNADO;
            // NONE and any unlisted level come out white.
            default -> 0xFFFFFF;
        };
    }

    /**
     * Same as {@link #getWarningHexColor(WarningLevel)}.
     */
    public static int getWarningColor(WarningLevel level)
    {
        return getWarningHexColor(level);
    }

    /**
     * Warning alert data for chat display.
     * Contains both the chat message and the raw template for hover display.
     */
    public static class WarningAlertData {
        /**
         * rawTemplate is the fully filled template text. chatMessage holds only the short line
         * plus the hover hint.
         */
        public final net.minecraft.network.chat.Component chatMessage;
        public final String rawTemplate;
        public final int color;
        public final String warningId;

        public WarningAlertData(net.minecraft.network.chat.Component chatMessage,
                               String rawTemplate, int color, String warningId) {
            this.chatMessage = chatMessage;
            this.rawTemplate = rawTemplate;
            this.color = color;
            this.warningId = warningId;
        }
    }

    /**
     * Generate a unique warning ID from storm ID and warning level.
     * Format: storm_{id}_{LEVEL}
     * @param stormId The storm's unique ID
     * @param level The warning level
     * @return Unique warning ID string
     */
    public static String generateWarningId(long stormId, WarningLevel level)
    {
        // Example: storm 42 at SVR_PDS gives "storm_42_SVR_PDS". A change in level produces a new
        // id, while repeating the same level reuses it.
        return "storm_" + stormId + "_" + level.name();
    }

    /**
     * Generate warning alert data with decorative formatting and raw template for hover display.
     * Compact version for chat. Includes warning ID for dismissal tracking.
     * Location-based text: "for your location" if inside polygon, "near your location" if outside.
     *
     * @param storm The storm that generated the warning
     * @param level The warning level
     * @param worldTime Current world time (ticks)
     * @param worldDay Current world day
     * @return WarningAlertData containing chat message, raw template, and warning ID
     */
    public static WarningAlertData generateChatAlertWithData(TrackedStorm storm, WarningLevel level,
                                                              long worldTime, long worldDay)
    {
        // Default to "for your location"
        return generateChatAlertWithData(storm, level, worldTime, worldDay, true);
    }

    /**
     * Generate warning alert data with decorative formatting and raw template for hover display.
     * Compact version for chat. Includes warning ID for dismissal tracking.
     * Location-based text: "for your location" if inside polygon, "near your location" if outside.
     *
     * @param storm The storm that generated the warning
     * @param level The warning level
     * @param worldTime Current world time (ticks)
     * @param worldDay Current world day
     * @param isInsidePolygon true if player is inside the warning polygon
     * @return WarningAlertData containing chat message, raw template, and warning ID
     */
    public static WarningAlertData generateChatAlertWithData(TrackedStorm storm, WarningLevel level,
                                                              long worldTime, long worldDay,
                                                              boolean isInsidePolygon)
    {
        // A null location name makes the template show raw coordinates.
        return generateChatAlertWithData(storm, level, worldTime, worldDay, isInsidePolygon, null);
    }

    public static WarningAlertData generateChatAlertWithData(TrackedStorm storm, WarningLevel level,
                                                              long worldTime, long worldDay,
                                                              boolean isInsidePolygon, String locationName)
    {
        String text = getCompactWarningText(level, isInsidePolygon);
        int color = getWarningHexColor(level);
        // The id includes the level, so dismissal by id covers only this level of this storm.
        String warningId = generateWarningId(storm.getId(), level);
        // Get the raw template for hover
        String rawTemplate = getFilledTemplate(storm, level, worldTime, worldDay, locationName);

        // Build styled chat component
        net.minecraft.network.chat.MutableComponent warningPart = net.minecraft.network.chat.Component
                .literal(text).withStyle(net.minecraft.network.chat.Style.EMPTY
                        .withColor(net.minecraft.network.chat.TextColor.fromRgb(color)));

        // Hover hint in gray
        net.minecraft.network.chat.MutableComponent hoverHint = net.minecraft.network.chat.Component
                .literal(" (Hover for Information)").withStyle(net.minecraft.network.chat.Style.EMPTY
                        .withColor(net.minecraft.ChatFormatting.GRAY));

        // Combine: warning text + hover hint
        net.minecraft.network.chat.Component fullComponent = net.minecraft.network.chat.Component.empty()
                .append(warningPart)
                .append(hoverHint);

        return new WarningAlertData(fullComponent, rawTemplate, color, warningId);
    }

    /**
     * Generate a NWS-format warning with decorative formatting, showing raw coordinates.
     * Handles all warning levels including STATEMENT with full templates.
     */
    public static String getFilledTemplate(TrackedStorm storm, WarningLevel level,
                                            long worldTime, long worldDay)
    {
        return getFilledTemplate(storm, level, worldTime, worldDay, null);
    }

    /**
     * Generate a NWS-format warning with decorative formatting.
     * Handles all warning levels including STATEMENT with full templates.
     * @param locationName Location name to display instead of coordinates; null or blank uses coordinates
     */
    public static String getFilledTemplate(TrackedStorm storm, WarningLevel level,
                                            long worldTime, long worldDay,
                                            String locationName)
    {
        return getFilledTemplate(paramsFromStorm(storm, level, worldTime, worldDay, locationName));
    }

    /** Builds params from a tracked storm; location is the custom name if available, else raw coordinates. */
    public static WarningParams paramsFromStorm(TrackedStorm storm, WarningLevel level,
                                                 long worldTime, long worldDay, String locationName)
    {
        // Only x and z are shown, rounded to whole numbers. For example, x 120.6 and z -40.2 give
        // "(121, -40)".
        String location = (locationName != null && !locationName.isBlank()) ? locationName
                : String.format("(%.0f, %.0f)", storm.getPosition().x, storm.getPosition().z);
        return new WarningParams(
                level, worldTime, worldDay, location,
                storm.getMovementDirectionString(),
                storm.getMovementSpeedBlocksPerMCHour(),
                storm.getMovementSpeedMPH(),
                getSourceText(storm, level),
                getThreatSourceText(storm, level),
                getTornadoStatusText(level),
                getHazardTextForTemplate(storm, level),
                getHailSizeInchesForLevel(storm, level),
                Math.max(storm.getWindspeed(), getMinWindForLevel(level)),
                shouldMentionTornadoPossible(storm) && !level.isTornadoWarning()
        );
    }

    /** Manual mode: builds all params from simple UI inputs. */
    public static WarningParams paramsManual(WarningLevel level, long worldTime, long worldDay,
            String location, String direction, int mph, String source,
            boolean observed, String hailSize, int windGust) {
        return paramsManual(level, worldTime, worldDay, location, direction, mph,
                source, observed, hailSize, windGust, null);
    }

    public static WarningParams paramsManual(WarningLevel level, long worldTime, long worldDay,
            String location, String direction, int mph, String source,
            boolean observed, String hailSize, int windGust, String hazardOverride) {
        // In this overload the hail threat label follows the observed flag.
        return paramsManual(level, worldTime, worldDay, location, direction, mph,
                source, observed, hailSize, windGust, hazardOverride, observed);
    }

    public static WarningParams paramsManual(WarningLevel level, long worldTime, long worldDay,
            String location, String direction, int mph, String source,
            boolean observed, String hailSize, int windGust, String hazardOverride, boolean hailObserved) {
        // Example: 22 mph gives exactly 500 blocks per MC-hour, and 10 mph gives 227.
        int bph = (int) Math.round(mph * 22.727272727272727); // mph -> blocks per MC-hour
        String threatLabel = observed ? "OBSERVED" : "RADAR INDICATED";
        String hailThreatLabel = hailObserved ? "OBSERVED" : "RADAR INDICATED";
        // A blank override counts as none and falls back to the generated hazard text.
        String hazard = (hazardOverride != null && !hazardOverride.isBlank())
                ? hazardOverride
                : buildManualHazard(level, windGust, hailSize);
        return new WarningParams(
                level, worldTime, worldDay, location, direction, bph, mph,
                source, threatLabel, hailThreatLabel, threatLabel,
                hazard, hailSize, windGust,
                false
        );
    }

    private static String hailWordFromInches(String hail) {
        return switch (hail) {
            // Keys include the inch mark and must match the hail strings exactly. Anything else
            // becomes "small".
            case "0.25\"" -> "pea"; case "0.50\"" -> "dime"; case "0.75\"" -> "penny";
            case "0.88\"" -> "nickel"; case "1.00\"" -> "quarter"; case "1.25\"" -> "half dollar";
            case "1.75\"" -> "golf ball"; case "2.50\"" -> "tennis ball"; case "2.75+\"" -> "baseball";
            default -> "small";
        };
    }

    private static String buildManualHazard(WarningLevel level, int wind, String hail) {
        return switch (level) {
            // Only STATEMENT and SVR_WARNING use the hail argument. SVR_WARNING prints the raw
            // inch string, for example 1.00" hail.
            case STATEMENT -> String.format("Winds in excess of %d mph and %s size hail", wind, hailWordFromInches(hail));
            case SVR_WARNING -> String.format("%d mph wind gusts and %s hail", wind, hail);
            case SVR_PDS -> String.format("%d mph wind gusts and golf ball size hail", wind);
            case SVR_DESTRUCTIVE -> String.format("%d mph wind gusts and baseball size hail", wind);
            case TOR_INDICATED -> "Tornado";
            case TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> "Damaging tornado.";
            default -> "Severe weather";
        };
    }

    /** Core template engine — single implementation for all modes. */
    public static String getFilledTemplate(WarningParams p)
    {
        String template = getWarningTemplate(p.level);
        // Each replace scans the text built so far. A placeholder that appears inside an already
        // substituted value, such as a location name, is replaced as well.
        template = template.replace("<time>", formatMinecraftTime(p.worldTime));
        // 1000 ticks are one in-game hour, so 500 ticks is 30 minutes.
        template = template.replace("<time + 30 minutes>", formatMinecraftTime(p.worldTime + 500));
        template = template.replace("<time + 1 hour>", formatMinecraftTime(p.worldTime + 1000));
        template = template.replace("<day>", String.valueOf(p.worldDay));
        template = template.replace("<coordinates>", p.location);
        template = template.replace("<direction>", p.direction);
        // <v> is blocks per MC-hour and <mph> is miles per hour. Both come from the params, not
        // from the storm.
        template = template.replace("<v>", String.valueOf(p.velocityBph));
        template = template.replace("<mph>", String.valueOf(p.velocityMph));
        template = template.replace("<source>", p.source);
        template = template.replace("<hail_threat_source>", p.hailThreatSource);
        template = template.replace("<threat_source>", p.threatSource);
        template = template.replace("<tornado_status>", p.tornadoStatus);
        template = template.replace("<hazard>", p.hazard);
        template = template.replace("<hail>", p.hailSize);
        template = template.replace("<wind>", String.valueOf(p.maxWindGust));

        // Only the severe templates contain these markers, so this flag affects only those levels.
        if (p.mentionTornadoPossible)
        {
            template = template.replace("[TORNADO_POSSIBLE_SECTION]",
                    "&fRemain alert for a possible tornado! Tornadoes can develop quickly\n" +
                    "&ffrom severe thunderstorms. If you spot a tornado go at once into the\n" +
                    "&fbasement or small central room in a sturdy structure.");
            template = template.replace("[TORNADO_LINE]", "&fTORNADO...POSSIBLE");
        }
        else
        {
            // The longer patterns go first so the marker line and the blank line after it are
            // removed together. Text blocks drop trailing spaces, so the blank line is just "\n".
            // Templates without markers are left unchanged.
            template = template.replace("[TORNADO_POSSIBLE_SECTION]\n\n", "");
            template = template.replace("[TORNADO_POSSIBLE_SECTION]\n", "");
            template = template.replace("[TORNADO_POSSIBLE_SECTION]", "");
            template = template.replace("[TORNADO_LINE]\n", "");
            template = template.replace("[TORNADO_LINE]", "");
        }

        // The issuer is appended after the template with three blank lines in between. It is not a
        // placeholder.
        template += "\n\n\n\n&f..." + p.issuer + "...";
        return template;
    }

    /**
     * Get the warning template for the level.
     */
    private static String getWarningTemplate(WarningLevel level)
    {
        return switch (level)
        {
            case STATEMENT -> getStatementTemplate();
            case SVR_WARNING -> getSVRWarningTemplate();
            case SVR_PDS -> getSVRConsiderableTemplate();
            case SVR_DESTRUCTIVE -> getSVRDestructiveTemplate();
            case TOR_INDICATED -> getTornadoIndicatedTemplate();
            case TOR_CONFIRMED -> getTornadoObservedTemplate();
            case TOR_PDS -> getTornadoPDSTemplate();
            case TOR_EMERGENCY -> getTornadoEmergencyTemplate();
            // NONE and any unlisted level use the statement template.
            default -> getStatementTemplate();
        };
    }

    /**
     * Estimate hail size based on storm intensity.
     * Simple version using stage and energy only.
     *
     * @param storm The storm
     * @return Descriptive hail size string
     */
    public static String estimateHailSize(TrackedStorm storm)
    {
        // Non-supercells return "Unknown". Below, that becomes 0.50" hail and "unknown size hail"
        // in SVR_WARNING text.
        if (!storm.isSupercell()) return "Unknown";

        int stage = storm.getStage();
        int energy = storm.getEnergy();

        return switch (stage)
        {
            // These strings are also case labels in getHailSizeInchesForLevel, so any change must
            // be made in both places.
            case 1 -> energy < 50 ? "Pea to marble" : (energy < 75 ? "Penny to nickel" : "Quarter");
            // The 34 and 67 energy cutoffs match the tornado-possible and tornado-likely
            // thresholds.
            case 2 -> energy < 34 ? "Quarter" : (energy < 67 ? "Golf ball" : "Tennis ball");
            case 3 -> "Baseball or larger";
            // Stages other than 1 to 3 give "None", which maps to 0.50".
            default -> "None";
        };
    }

    /**
     * Check if potential tornado should be mentioned.
     * Supercell currently at stage 2 that has reached stage 3 before,
     * with enough energy for a possible tornado.
     */
    public static boolean shouldMentionTornadoPossible(TrackedStorm storm)
    {
        // The storm must be back at stage 2 after having reached stage 3. A first rise through
        // stage 2 never qualifies.
        return storm.isSupercell() && storm.getStage() == 2 && storm.getMaxStage() >= 3 && storm.getEnergy() >= 34;
    }

    /**
     * Check if storm is likely tornadic (based on energy thresholds).
     */
    public static boolean shouldMentionTornadoLikely(TrackedStorm storm)
    {
        // Every storm that meets this test also meets shouldMentionTornadoPossible, since 67 is at
        // least 34.
        return storm.isSupercell() && storm.getStage() == 2 && storm.getMaxStage() >= 3 && storm.getEnergy() >= 67;
    }

    // ========== Helper methods for template parsing ==========

    /**
     * Get source text for info blocks.
     * Indicates whether evidence was radar-indicated or observed.
     */
    private static String getSourceText(TrackedStorm storm, WarningLevel level)
    {
        if (level == WarningLevel.TOR_CONFIRMED ||
                level == WarningLevel.TOR_PDS ||
                level == WarningLevel.TOR_EMERGENCY)
        {
            // A spotter confirmation changes only this source line. The tornado status line
            // depends on level alone.
            return storm.isSpotterConfirmed() ?
                    "Weather spotters confirmed tornado." :
                    "Radar confirmed tornado.";
        }
        if (level == WarningLevel.TOR_INDICATED)
        {
            return storm.isSpotterConfirmed() ?
                    "Weather spotters confirmed tornado." :
                    "Radar indicated rotation.";
        }
        // For non-tornado levels, a spotter report of either hail or wind counts as observed.
        return (storm.isSpotterReportedHail() || storm.isSpotterReportedWind()) ?
                "Trained weather spotters." : "Radar indicated.";
    }

    /**
     * Get hail and wind threat source text.
     * Differentiates between radar-indicated and spotter-observed threats.
     */
    private static String getThreatSourceText(TrackedStorm storm, WarningLevel level)
    {
        // The level argument does not affect the result. Only spotter reports decide it.
        return (storm.isSpotterReportedHail() || storm.isSpotterReportedWind()) ?
                "OBSERVED" : "RADAR INDICATED";
    }

    /**
     * Get tornado status text for info blocks.
     */
    private static String getTornadoStatusText(WarningLevel level)
    {
        // Only confirmed, PDS and emergency tornado levels count as observed.
        return switch (level) {
            // TOR_INDICATED always reads RADAR INDICATED here, even when spotters confirmed it.
            case TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> "OBSERVED";
            default -> "RADAR INDICATED";
        };
    }

    // ========== Info-block helpers for the templates ==========

    /**
     * Get the hazard text for the template info blocks.
     */
    private static String getHazardTextForTemplate(TrackedStorm storm, WarningLevel level)
    {
        // Tornado levels have a floor of 0, so they use the storm's own windspeed.
        int wind = Math.max(storm.getWindspeed(), getMinWindForLevel(level));
        return switch (level)
        {
            case STATEMENT -> String.format("Winds in excess of %d mph and penny size hail", wind);
            // Lowercasing turns "Golf ball" into "golf ball size hail". A non-supercell reads
            // "unknown size hail".
            case SVR_WARNING -> String.format("%d mph wind gusts and %s size hail", wind, estimateHailSize(storm).toLowerCase());
            case SVR_PDS -> String.format("%d mph wind gusts and golf ball size hail", wind);
            case SVR_DESTRUCTIVE -> String.format("%d mph wind gusts and baseball size hail", wind);
            case TOR_INDICATED -> "Tornado";
            case TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> "Damaging tornado.";
            default -> "Severe weather";
        };
    }

    private static int getMinWindForLevel(WarningLevel level)
    {
        return switch (level)
        {
            // These floors keep the reported gust in step with the level. For example, a
            // DESTRUCTIVE warning never shows less than 80 mph.
            case STATEMENT -> 30;
            case SVR_WARNING -> 60;
            case SVR_PDS -> 70;
            case SVR_DESTRUCTIVE -> 80;
            default -> 0;
        };
    }

    /**
     * Get hail size in inches for the template info blocks.
     * Considerable and destructive severe warnings use fixed sizes.
     */
    private static String getHailSizeInchesForLevel(TrackedStorm storm, WarningLevel level)
    {
        String size = estimateHailSize(storm);

        // These fixed sizes match the fixed golf ball and baseball wording in the hazard text for
        // the same levels.
        if (level == WarningLevel.SVR_PDS) return "1.75\"";
        if (level == WarningLevel.SVR_DESTRUCTIVE) return "2.75+\"";

        // Case labels must match the strings from estimateHailSize exactly. "Unknown", "None" and
        // anything else give 0.50".
        return switch (size)
        {
            case "Pea to marble" -> "0.25\"";
            case "Penny to nickel" -> "0.75\"";
            case "Quarter" -> "1.00\"";
            case "Golf ball" -> "1.75\"";
            case "Tennis ball" -> "2.50\"";
            case "Baseball or larger" -> "2.75+\"";
            default -> "0.50\"";
        };
    }

    /**
     * Format Minecraft world time as 12-hour AM/PM.
     * Minecraft time: 0 = 6 AM, 6000 = noon, 12000 = 6 PM, 18000 = midnight.
     */
    private static String formatMinecraftTime(long worldTime)
    {
        // Maps worldTime to a 24-hour clock by adding 6000 (converts MC 0=6AM to standard clock 0=midnight),
        // then taking mod 24000 to get day-cycle position 0-23999.
        long adjustedTime = (worldTime + 6000) % 24000;
        // Example: worldTime 0 becomes 6000, so hours is 6 and the result is 6:00 AM. 18000
        // becomes 0, which is 12:00 AM, and 6500 becomes 12:30 PM.
        int hours = (int) (adjustedTime / 1000);
        // 1000 ticks per hour, so each tick is 0.06 minutes. 500 ticks gives 30.
        int minutes = (int) ((adjustedTime % 1000) * 60 / 1000);
        String ampm = hours >= 12 ? "PM" : "AM";
        hours = hours % 12;
        // Hour 0 and hour 12 both display as 12, which is midnight AM or noon PM.
        if (hours == 0) hours = 12;

        return String.format("%d:%02d %s", hours, minutes, ampm);
    }

    // ========== WARNING TEMPLATES ==========

    private static String getStatementTemplate()
    {
        // The statement has a fixed SOURCE line and no tornado markers, so the source and
        // tornado-possible params do not appear.
        return """
                #FFE4B5Special Weather Statement
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &f...A strong thunderstorm will impact portions of your area through the next 30 minutes...
                
                &fAt <time>, Doppler radar was tracking a strong thunderstorm near <coordinates>, moving <direction> at <mph> MPH / <v> BPH.
                
                &fHAZARD...&f<hazard>.
                
                &fSOURCE...&fRadar indicated.
                
                &fIMPACT...&fGusty winds could knock down tree limbs and blow around unsecured objects. Minor damage to outdoor objects is possible.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                &fIf outdoors, consider seeking shelter inside a building.
                
                &fMAX HAIL SIZE...&f<hail>
                &fMAX WIND GUST...&f<wind> MPH""";
    }

    private static String getSVRWarningTemplate()
    {
        // The marker lines are removed together with the blank line that follows them when no
        // tornado is mentioned. Keep each marker on its own line.
        return """
                #FFA500Severe Thunderstorm Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Severe Thunderstorm Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a severe thunderstorm was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &fHAZARD...&f<hazard>
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fExpect damage to roofs, siding, and trees.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                [TORNADO_POSSIBLE_SECTION]
                
                &fFor your protection move to an interior room on the lowest floor of a
                &fbuilding.
                
                &f-
                
                [TORNADO_LINE]
                &fHAIL THREAT...&f<hail_threat_source>
                &fMAX HAIL SIZE...&f<hail>
                &fWIND THREAT...&f<threat_source>
                &fMAX WIND GUST...&f<wind> MPH""";
    }

    private static String getSVRConsiderableTemplate()
    {
        return """
                #FFA500Severe Thunderstorm Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Severe Thunderstorm Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a severe thunderstorm was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &fHAZARD...&f<hazard>
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fPeople and animals outdoors will be injured. Expect hail
                            &fdamage to roofs, siding, windows, and vehicles. Expect
                            &fwind damage to trees and powerlines.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                [TORNADO_POSSIBLE_SECTION]
                
                &fFor your protection move to an interior room on the lowest floor of a
                &fbuilding.
                
                &f-
                
                [TORNADO_LINE]
                &fTHUNDERSTORM DAMAGE THREAT...&fCONSIDERABLE
                &fHAIL THREAT...&f<hail_threat_source>
                &fMAX HAIL SIZE...&f<hail>
                &fWIND THREAT...&f<threat_source>
                &fMAX WIND GUST...&f<wind> MPH""";
    }

    private static String getSVRDestructiveTemplate()
    {
        return """
                #FFA500Severe Thunderstorm Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Severe Thunderstorm Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a severe thunderstorm was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &c&lTHIS IS A DESTRUCTIVE STORM!
                
                  &fHAZARD...&f<hazard>
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fPeople and animals outdoors will be severely injured.
                            &fExpect shattered windows, extensive damage to roofs,
                            &fsiding, and vehicles.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                [TORNADO_POSSIBLE_SECTION]
                
                &fPrepare immediately for large hail and/or damaging winds. People outside
                &fshould move immediately to shelter inside a strong building. Stay
                &faway from windows.
                
                &f-
                
                [TORNADO_LINE]
                &fTHUNDERSTORM DAMAGE THREAT...&fDESTRUCTIVE
                &fHAIL THREAT...&f<hail_threat_source>
                &fMAX HAIL SIZE...&f<hail>
                &fWIND THREAT...&f<threat_source>
                &fMAX WIND GUST...&f<wind> MPH""";
    }

    private static String getTornadoIndicatedTemplate()
    {

        // The tornado templates have no <hazard>, <wind>, <hail_threat_source> or tornado markers,
        // so those params do not appear in them.
        return """
                #FF0000Tornado Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Tornado Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a severe thunderstorm capable of producing a tornado was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &fHAZARD...&fTornado
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fFlying debris will be dangerous to those caught without
                            &fshelter. Mobile homes will be damaged or destroyed.
                            &fDamage to roofs, windows, and vehicles will occur.
                            &fTree damage is likely.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                &fTAKE COVER NOW! Move to a basement or an interior room on the lowest
                &ffloor of a sturdy building. Avoid windows. If you are outdoors, in a
                &fmobile home, or in a vehicle, move to the closest substantial shelter
                &fand protect yourself from flying debris.
                
                &f-
                
                &fTORNADO...&f<tornado_status>
                &fMAX HAIL SIZE...&f<hail>""";
    }

    private static String getTornadoObservedTemplate()
    {
        return """
                #FF0000Tornado Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Tornado Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a confirmed tornado was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &fHAZARD...&fTornado
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fFlying debris will be dangerous to those caught without
                            &fshelter. Mobile homes will be damaged or destroyed.
                            &fDamage to roofs, windows, and vehicles will occur.
                            &fTree damage is likely.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                &fTo repeat, a tornado is on the ground. TAKE COVER NOW! Move to a
                &fbasement or an interior room on the lowest floor of a sturdy
                &fbuilding. Avoid windows. If you are outdoors, in a mobile home, or in
                &fa vehicle, move to the closest substantial shelter and protect
                &fyourself from flying debris.
                
                &f-
                
                &fTORNADO...&f<tornado_status>
                &fMAX HAIL SIZE...&f<hail>""";
    }

    private static String getTornadoPDSTemplate()
    {
        return """
                #FF0000Tornado Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Tornado Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a large and extremely dangerous tornado was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &c&lThis is a PARTICULARLY DANGEROUS SITUATION. TAKE COVER NOW!
                
                  &fHAZARD...&fTornado
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fYou are in a life-threatening situation. Flying debris
                            &fmay be deadly to those caught without shelter. Mobile
                            &fhomes will be destroyed. Considerable damage to homes,
                            &fbusinesses, and vehicles is likely and complete
                            &fdestruction is possible.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                &fTo repeat, a large, extremely dangerous and potentially deadly
                &ftornado is developing. To protect your life, TAKE COVER NOW! Move to
                &fa basement or an interior room on the lowest floor of a sturdy
                &fbuilding. Avoid windows. If you are outdoors or in a vehicle, move
                &fto the closest substantial shelter and protect yourself from flying
                &fdebris.
                
                &f-
                
                &fTORNADO...&f<tornado_status>
                &fTORNADO DAMAGE THREAT...&fCONSIDERABLE
                &fMAX HAIL SIZE...&f<hail>""";
    }

    private static String getTornadoEmergencyTemplate()
    {
        // <coordinates> appears several times here. Every occurrence is replaced.
        return """
                #FF0000Tornado Warning
                &aMinecraft Weather Service
                &f<time> - Day <day>
                
                ...TORNADO EMERGENCY FOR <coordinates>...
                
                &fThe Minecraft Weather Service has issued a
                
                &f* Tornado Warning for...
                  &f<coordinates>
                
                &f* Until <time + 1 hour>.
                
                &f* At <time>, a large and extremely dangerous tornado was located near <coordinates>,
                  &fmoving <direction> at <mph> MPH / <v> BPH.
                
                  &c&lTORNADO EMERGENCY for <coordinates>.
                  &c&lThis is a PARTICULARLY DANGEROUS SITUATION. TAKE COVER NOW!
                
                  &fHAZARD...&fDeadly Tornado
                
                  &fSOURCE...&f<source>
                
                  &fIMPACT...&fYou are in a life-threatening situation. Flying debris
                            &fmay be deadly to those caught without shelter. Mobile
                            &fhomes will be destroyed. Considerable damage to homes,
                            &fbusinesses, and vehicles is likely and complete
                            &fdestruction is possible.
                
                &f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r
                
                &fTo repeat, a large, extremely dangerous and potentially deadly
                &ftornado is on the ground. To protect your life, TAKE COVER NOW! Move
                &fto an interior room on the lowest floor of a sturdy building. Avoid
                &fwindows. If in a mobile home, a vehicle or outdoors, move to the
                &fclosest substantial shelter and protect yourself from flying debris.
                
                &f-
                
                &fTORNADO...&f<tornado_status>
                &fTORNADO DAMAGE THREAT...&fCATASTROPHIC
                &fMAX HAIL SIZE...&f<hail>""";
    }
}
