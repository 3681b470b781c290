/*
 * Tests the manual /pmwueas issue command as an op level 2 player who holds a receiver. start adds
 * a town named Springfield while the player stands at 1000 1000, so a warning issued there names
 * the town, and one issued far away gives coordinates instead. Each test reads chat and alert
 * lines through CapturedHost, and warning counts come from WarningSystem.
 */
package dev.cynotro.warnings;

import com.mojang.brigadier.suggestion.Suggestion;
import dev.cynotro.warnings.network.WarningNetworkHandler.WarningAlertPacket;
import example.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IssueCommandTest {
    static Host host;
    static CapturedHost game;

    @BeforeAll
    static void start() {
        game = new CapturedHost();
        host = game.host;
        host.run("give pmwueas:eas_receiver");
        host.run("op 2");
        host.run("tp 1000 1000");
        host.run("/town add Springfield 60");
    }

    static int active() {
        return WarningSystem.getActiveWarnings().size();
    }

    @Test
    void manualWarningNamesTheTownOrGivesCoordinates() {
        String inTown = game.run("tp 1000 1000", "/pmwueas issue observed");
        // The observed key issues the confirmed tornado level.
        assertTrue(inTown.contains("[chat] Issued manual Tornado Warning - Confirmed at Springfield."), inTown);
        assertTrue(inTown.contains("[alert] Tornado Warning - Confirmed: A Tornado Warning -OBSERVED- has been issued for your location."), inTown);

        // The z of 1000.4 is shown as the whole number 1000.
        String away = game.run("tp -2000 1000.4", "/pmwueas issue svr");
        assertTrue(away.contains("Issued manual Severe Thunderstorm Warning at (-2000, 1000)."), away);
        assertTrue(away.contains("[alert] Severe Thunderstorm Warning"), away);
    }

    @Test
    void statementTextStatesItsHazard() {
        game.run("/pmwueas issue sps");
        // The newest delivered payload must be the statement's alert. The cast relies on nothing
        // being delivered after it.
        String template = ((WarningAlertPacket) PacketDistributor.delivered.get(PacketDistributor.delivered.size() - 1)).rawTemplate();
        assertTrue(template.contains("HAZARD...&fWinds in excess of 40 mph and quarter size hail."), template);
    }

    @Test
    void permissionAndConfigGateTheCommand() {
        int before = active();
        // The finally block restores op level 2 and the config flag, so a failing assertion does
        // not leave later tests without permission or without manual warnings.
        try {
            host.run("op 0");
            // At op level 0 the command tree rejects the argument instead of running the command.
            assertTrue(game.run("/pmwueas issue tor").contains("Incorrect argument for command"));
            host.run("op 2");
            Config.ALLOW_MANUAL_WARNINGS.set(false);
            assertTrue(game.run("/pmwueas issue tor").contains("Manual warnings are disabled in the config."));
        } finally {
            host.run("op 2");
            Config.ALLOW_MANUAL_WARNINGS.set(true);
        }
        assertTrue(game.run("console /pmwueas issue tor").contains("[console] Run this as a player."));
        assertTrue(game.run("/pmwueas issue nado").contains("Unknown level. Try: sps, svr"));
        // None of the refused runs above issued a warning. The next valid run adds exactly one.
        assertEquals(before, active());
        assertTrue(game.run("/pmwueas issue tor_pds").contains("Issued manual Tornado Warning - PDS"));
        assertEquals(before + 1, active());
    }

    @Test
    void levelArgumentOffersTheLevelKeysThatMatch() throws Exception {
        // Asks the Brigadier dispatcher directly for completions of the partial "de", where
        // "destructive" is the only match.
        var dispatcher = host.server.getCommands().getDispatcher();
        var parse = dispatcher.parse("pmwueas issue de", host.player.createCommandSourceStack());
        var offered = dispatcher.getCompletionSuggestions(parse).get().getList().stream().map(Suggestion::getText).toList();
        assertEquals(java.util.List.of("destructive"), offered);
    }
}
