/*
 * Client-side entry points that take already-decoded server messages and route them into client
 * state. Warning alerts and template updates go to ClientWarningHandler's detail cache and to
 * WarningTooltipOverlay. Radar polygons go to AlertPolygonManager, console messages drive
 * PCScreen, and siren start and stop go to SirenSoundManager. Each handler is a static
 * pass-through. The polygon handlers file every polygon under both the radar position and the
 * block above it, so those two keys are always cleared together.
 */
package dev.cynotro.warnings.client;

import dev.cynotro.warnings.AlertPolygon;
import dev.cynotro.warnings.AlertPolygonManager;
import dev.cynotro.warnings.IssuedWarning;
import dev.cynotro.warnings.PMWUEas;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.WarningSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientNetworkHandlers {

    public static void handleWarningAlert(long stormId, WarningLevel level, String shortMessage, 
            double stormX, double stormZ, String direction, String rawTemplate, int warningColor,
            String warningId) {

        // The alert is recorded and sounded even when no template arrives; only a non-empty
        // template also caches detail and updates the overlay.
        ClientWarningHandler.handleWarningAlert(stormId, level, shortMessage, stormX, stormZ, direction);
        

        if (rawTemplate != null && !rawTemplate.isEmpty()) {
            // Content is passed as null, so the detail screen later builds its text from the raw
            // template.
            ClientWarningHandler.cacheWarningDetailWithTemplate(warningId, null, rawTemplate, warningColor);


            WarningTooltipOverlay.setCurrentWarning(warningId, rawTemplate, warningColor, level.getDisplayName());
        }
    }

    public static void handleRadarPolygonSync(BlockPos radarPos, 
                                               List<AlertPolygon> polygons) {

        // Polygons are also stored under the block directly above the radar; for example, a radar
        // at (10,64,-5) also fills (10,65,-5).
        BlockPos overlayPos = radarPos.above();


        // Clearing before adding makes each sync replace the old set rather than append to it, so
        // a null or empty list simply wipes both positions.
        AlertPolygonManager.clearPolygons(radarPos);
        AlertPolygonManager.clearPolygons(overlayPos);

        if (polygons != null && !polygons.isEmpty()) {
            for (AlertPolygon poly : polygons) {

                AlertPolygonManager.addPolygon(radarPos, poly);

                AlertPolygonManager.addPolygon(overlayPos, poly);
            }
            PMWUEas.LOGGER.info("[CLIENT-SYNC] Received {} polygon(s) for radar at {}", 
                polygons.size(), radarPos);
        }
    }

    public static void handleWarningTemplateUpdate(String warningId, String rawTemplate) {
        // A null or empty id or template is ignored, so neither the cache nor the overlay ever
        // receives a blank template.
        if (warningId != null && !warningId.isEmpty() && rawTemplate != null && !rawTemplate.isEmpty()) {

            ClientWarningHandler.updateWarningTemplate(warningId, rawTemplate);


            WarningTooltipOverlay.updateWarningTemplate(warningId, rawTemplate);

        }
    }

    public static void handleRadarRemoved(BlockPos radarPos) {

        BlockPos overlayPos = radarPos.above();
        AlertPolygonManager.clearPolygons(radarPos);
        AlertPolygonManager.clearPolygons(overlayPos);
    }

    public static void handleWarningsSync(List<IssuedWarning> warnings) {
        WarningSystem.updateClientWarnings(warnings);
    }

    /**
     * An MD (or Watch) is shown like an alert with a template: its detail is cached and the
     * overlay shows it under its headline.
     */
    public static void handleMesoscaleDiscussion(String warningId, String headline, String rawTemplate, int color) {
        // Without a template nothing is cached or shown, so a headline-only message has no visible
        // effect.
        if (rawTemplate == null || rawTemplate.isEmpty()) return;
        ClientWarningHandler.cacheWarningDetailWithTemplate(warningId, null, rawTemplate, color);
        WarningTooltipOverlay.setCurrentWarning(warningId, rawTemplate, color, headline);
    }

    /** The payload carries BlockPos.ZERO for the radar when the console is not linked. */
    public static void handleOpenPcScreen(BlockPos pcPos, boolean linked, BlockPos radarPos, boolean hasWsr88d,
            boolean autoWarnings, boolean canIssue, boolean wsrRequired) {
        // The linked flag, not the received position, decides whether the screen gets a radar, so
        // an unlinked console gets null rather than the origin.
        Minecraft.getInstance().setScreen(new PCScreen(pcPos, linked, linked ? radarPos : null, hasWsr88d,
                autoWarnings, canIssue, wsrRequired));
    }

    public static void handlePcStatus(BlockPos pcPos, boolean linked, BlockPos radarPos, boolean hasWsr88d,
            boolean autoWarnings, boolean canIssue, boolean wsrRequired) {
        // Status updates are dropped unless the console screen is the one currently open; feedback
        // below follows the same rule.
        if (Minecraft.getInstance().screen instanceof PCScreen pc) {
            pc.applyStatus(pcPos, linked, linked ? radarPos : null, hasWsr88d, autoWarnings, canIssue, wsrRequired);
        }
    }

    public static void handleIssueFeedback(String message) {
        if (Minecraft.getInstance().screen instanceof PCScreen pc) {
            pc.showFeedback(message);
        }
    }

    public static void handleSirenSoundStart(BlockPos sirenPos, int frequencyOrdinal) {
        // The ordinal is passed through unchecked; SirenSoundManager picks the sound from it.
        SirenSoundManager.startSiren(sirenPos, frequencyOrdinal);
    }

    public static void handleSirenSoundStop(BlockPos sirenPos) {
        SirenSoundManager.stopSiren(sirenPos);
    }
}
