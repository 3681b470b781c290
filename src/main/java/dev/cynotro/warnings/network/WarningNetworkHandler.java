/*
 * Defines the custom network payloads of the storm warning system and wires each one to a handler
 * and to send helpers. Each payload is a record with a fixed ID and a hand-written byte codec.
 * Server code calls the broadcast and send methods to push radar polygons, alerts, template edits,
 * warning lists, mesoscale discussions and PC console state to clients. The PC screen calls the
 * sendToServer helpers to toggle auto warnings, request status, issue a drawn polygon or cancel a
 * warning. Every handler defers its work through enqueueWork; the only shared state is the
 * per-player cooldown map read and written when issuing.
 */
package dev.cynotro.warnings.network;

import dev.cynotro.warnings.AlertPolygon;
import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.IssueCommand;
import dev.cynotro.warnings.IssuedWarning;
import dev.cynotro.warnings.TownData;
import dev.cynotro.warnings.WarningGenerator;
import dev.cynotro.warnings.WarningLevel;
import dev.cynotro.warnings.WarningParams;
import dev.cynotro.warnings.WarningSystem;
import dev.cynotro.warnings.block.PCBlockEntity;
import dev.cynotro.warnings.block.RadarLink;
import dev.cynotro.warnings.client.ClientNetworkHandlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/**
 * Static holder for the payload records, their registration, their receive handlers and their send
 * helpers; the only mutable state is the static cooldown map.
 */
public class WarningNetworkHandler {

    /**
     * Server → client: every alert polygon of one radar, keyed by the radar's block position. On
     * the wire this is the position, an int count, then each polygon in AlertPolygon's own network
     * form.
     */
    public record RadarPolygonSyncPacket(
            BlockPos radarPos,
            List<AlertPolygon> polygons
    ) implements CustomPacketPayload {

        /**
         * Namespaced ID under which the payload is registered; client and server must pair the
         * same ID with the same codec for the packet to be routed.
         */
        public static final CustomPacketPayload.Type<RadarPolygonSyncPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "radar_polygon_sync"));

        public static final StreamCodec<FriendlyByteBuf, RadarPolygonSyncPacket> CODEC =
                StreamCodec.of(RadarPolygonSyncPacket::encode, RadarPolygonSyncPacket::decode);

        /**
         * The count is written before the polygons so decode knows how many
         * AlertPolygon.fromNetwork calls to make; an empty list writes 0 and decodes back to an
         * empty list.
         */
        private static void encode(FriendlyByteBuf buf, RadarPolygonSyncPacket packet) {
            buf.writeBlockPos(packet.radarPos);
            buf.writeInt(packet.polygons.size());
            for (AlertPolygon poly : packet.polygons) {
                poly.toNetwork(buf);
            }
        }

        /**
         * Reads the fields back in exactly the order encode wrote them, with the list pre-sized to
         * the received count.
         */
        private static RadarPolygonSyncPacket decode(FriendlyByteBuf buf) {
            BlockPos pos = buf.readBlockPos();
            int count = buf.readInt();
            List<AlertPolygon> polygons = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                polygons.add(AlertPolygon.fromNetwork(buf));
            }
            return new RadarPolygonSyncPacket(pos, polygons);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server → client: one storm alert. levelOrdinal is a WarningLevel ordinal, so both sides must
     * share the same enum order; stormX and stormZ are world coordinates.
     */
    public record WarningAlertPacket(
            long stormId,
            int levelOrdinal,
            String shortMessage,
            double stormX,
            double stormZ,
            String direction,
            String rawTemplate,
            int color,
            String warningId
    ) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<WarningAlertPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "warning_alert"));

        public static final StreamCodec<FriendlyByteBuf, WarningAlertPacket> CODEC =
                StreamCodec.of(WarningAlertPacket::encode, WarningAlertPacket::decode);

        /**
         * The order of these writes is the wire format (long, int, string, two doubles, two
         * strings, int, string); any change must be mirrored in decode.
         */
        private static void encode(FriendlyByteBuf buf, WarningAlertPacket packet) {
            buf.writeLong(packet.stormId);
            buf.writeInt(packet.levelOrdinal);
            buf.writeUtf(packet.shortMessage);
            buf.writeDouble(packet.stormX);
            buf.writeDouble(packet.stormZ);
            buf.writeUtf(packet.direction);
            buf.writeUtf(packet.rawTemplate);
            buf.writeInt(packet.color);
            buf.writeUtf(packet.warningId);
        }

        private static WarningAlertPacket decode(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the inline reads consume the
            // buffer in the same order encode wrote the fields.
            return new WarningAlertPacket(
                    buf.readLong(),
                    buf.readInt(),
                    buf.readUtf(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readInt(),
                    buf.readUtf()
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server → client: live text-template update for an active alert. */
    public record WarningTemplateUpdatePacket(
            String warningId,
            String rawTemplate
    ) implements CustomPacketPayload {

        /**
         * Carries only the warning ID and the new raw template, so the other alert fields are not
         * resent.
         */
        public static final CustomPacketPayload.Type<WarningTemplateUpdatePacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "warning_template_update"));

        public static final StreamCodec<FriendlyByteBuf, WarningTemplateUpdatePacket> CODEC =
                StreamCodec.of(WarningTemplateUpdatePacket::encode, WarningTemplateUpdatePacket::decode);

        private static void encode(FriendlyByteBuf buf, WarningTemplateUpdatePacket packet) {
            buf.writeUtf(packet.warningId);
            buf.writeUtf(packet.rawTemplate);
        }

        private static WarningTemplateUpdatePacket decode(FriendlyByteBuf buf) {
            // Both strings are read in the order they were written: ID first, template second.
            return new WarningTemplateUpdatePacket(buf.readUtf(), buf.readUtf());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server → client: a radar at this position has been removed. The payload is a single
     * BlockPos, so its codec is written inline.
     */
    public record RadarRemovedPacket(
            BlockPos radarPos
    ) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<RadarRemovedPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "radar_removed"));

        public static final StreamCodec<FriendlyByteBuf, RadarRemovedPacket> CODEC =
                StreamCodec.of(
                        (buf, packet) -> buf.writeBlockPos(packet.radarPos),
                        buf -> new RadarRemovedPacket(buf.readBlockPos())
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server → client: a list of issued warnings, count-prefixed, with each entry in
     * IssuedWarning's sync form.
     */
    public record WarningsSyncPacket(
            List<IssuedWarning> warnings
    ) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<WarningsSyncPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "warnings_sync"));

        public static final StreamCodec<FriendlyByteBuf, WarningsSyncPacket> CODEC =
                StreamCodec.of(WarningsSyncPacket::encode, WarningsSyncPacket::decode);

        /**
         * The count goes first, then each warning via toSyncBuffer; decode rebuilds them with
         * fromSyncBuffer in the same order.
         */
        private static void encode(FriendlyByteBuf buf, WarningsSyncPacket packet) {
            buf.writeInt(packet.warnings.size());
            for (IssuedWarning warning : packet.warnings) {
                warning.toSyncBuffer(buf);
            }
        }

        private static WarningsSyncPacket decode(FriendlyByteBuf buf) {
            int count = buf.readInt();
            List<IssuedWarning> warnings = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                warnings.add(IssuedWarning.fromSyncBuffer(buf));
            }
            return new WarningsSyncPacket(warnings);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server → client: a mesoscale discussion with its ID, headline, raw template text and display
     * color.
     */
    public record MesoscaleDiscussionPacket(
            String warningId,
            String headline,
            String rawTemplate,
            int color
    ) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<MesoscaleDiscussionPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "mesoscale_discussion"));

        public static final StreamCodec<FriendlyByteBuf, MesoscaleDiscussionPacket> CODEC =
                StreamCodec.of(MesoscaleDiscussionPacket::encode, MesoscaleDiscussionPacket::decode);

        /**
         * Three strings, then the color int; decode reads them back by position.
         */
        private static void encode(FriendlyByteBuf buf, MesoscaleDiscussionPacket packet) {
            buf.writeUtf(packet.warningId);
            buf.writeUtf(packet.headline);
            buf.writeUtf(packet.rawTemplate);
            buf.writeInt(packet.color);
        }

        private static MesoscaleDiscussionPacket decode(FriendlyByteBuf buf) {
            return new MesoscaleDiscussionPacket(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server → client: open the PC radar screen. */
    public record OpenPcScreenPacket(BlockPos pcPos, boolean linked, BlockPos radarPos,
                                     boolean hasWsr88d, boolean autoWarnings,
                                     boolean canIssue, boolean wsrRequired) implements CustomPacketPayload {

        /**
         * Same field list and wire layout as PcStatusPacket; the two differ only in which client
         * handler receives them.
         */
        public static final CustomPacketPayload.Type<OpenPcScreenPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "open_pc_screen"));

        public static final StreamCodec<FriendlyByteBuf, OpenPcScreenPacket> CODEC =
                StreamCodec.of(OpenPcScreenPacket::encode, OpenPcScreenPacket::decode);

        /**
         * radarPos is written unconditionally, so it must not be null. sendOpenPcScreen puts
         * BlockPos.ZERO in its place when unlinked, and the linked flag tells the client whether
         * the position is real.
         */
        private static void encode(FriendlyByteBuf buf, OpenPcScreenPacket p) {
            buf.writeBlockPos(p.pcPos);
            buf.writeBoolean(p.linked);
            buf.writeBlockPos(p.radarPos);
            buf.writeBoolean(p.hasWsr88d);
            buf.writeBoolean(p.autoWarnings);
            buf.writeBoolean(p.canIssue);
            buf.writeBoolean(p.wsrRequired);
        }

        private static OpenPcScreenPacket decode(FriendlyByteBuf buf) {
            return new OpenPcScreenPacket(buf.readBlockPos(), buf.readBoolean(), buf.readBlockPos(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → server: toggle the PC's auto-warn switch. */
    public record SetPcAutoPacket(BlockPos pcPos, boolean autoWarnings) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<SetPcAutoPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "set_pc_auto"));

        /**
         * The position is written first, then the flag, and they are read back in that order.
         */
        public static final StreamCodec<FriendlyByteBuf, SetPcAutoPacket> CODEC =
                StreamCodec.of((buf, p) -> { buf.writeBlockPos(p.pcPos); buf.writeBoolean(p.autoWarnings); },
                        buf -> new SetPcAutoPacket(buf.readBlockPos(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → server: hand off a manually drawn warning polygon to be issued. */
    public record IssueWarningPacket(BlockPos pcPos, int levelOrdinal, double[] polyX, double[] polyZ,
                                     String source, boolean observed, String hail, int windGust,
                                     String direction, int mph,
                                     int durationTicks, String hazard,
                                     boolean hailObserved) implements CustomPacketPayload {

        /**
         * The handler on the receiving side is handleIssueWarning, which validates everything
         * below before acting.
         */
        public static final CustomPacketPayload.Type<IssueWarningPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "issue_warning"));

        public static final StreamCodec<FriendlyByteBuf, IssueWarningPacket> CODEC =
                StreamCodec.of(IssueWarningPacket::encode, IssueWarningPacket::decode);

        /**
         * The vertex count is written once, then x and z are interleaved per vertex. polyZ must
         * have at least polyX.length entries, because both arrays are read with the same index.
         */
        private static void encode(FriendlyByteBuf buf, IssueWarningPacket p) {
            buf.writeBlockPos(p.pcPos);
            buf.writeInt(p.levelOrdinal);
            buf.writeInt(p.polyX.length);
            for (int i = 0; i < p.polyX.length; i++) { buf.writeDouble(p.polyX[i]); buf.writeDouble(p.polyZ[i]); }
            buf.writeUtf(p.source);
            buf.writeBoolean(p.observed);
            buf.writeUtf(p.hail);
            buf.writeInt(p.windGust);
            buf.writeUtf(p.direction);
            buf.writeInt(p.mph);
            buf.writeInt(p.durationTicks);
            buf.writeUtf(p.hazard);
            buf.writeBoolean(p.hailObserved);
        }

        private static IssueWarningPacket decode(FriendlyByteBuf buf) {
            BlockPos pc = buf.readBlockPos();
            int lvl = buf.readInt();
            // The vertex count from the wire is clamped to 0..64 before the arrays are allocated.
            // A count of 1000 becomes 64 and a negative count becomes 0, so a packet never asks
            // for a huge or negative array.
            int n = Math.max(0, Math.min(64, buf.readInt()));
            double[] xs = new double[n], zs = new double[n];
            for (int i = 0; i < n; i++) { xs[i] = buf.readDouble(); zs[i] = buf.readDouble(); }
            // The remaining fields are read in argument order, matching encode from source through
            // hailObserved.
            return new IssueWarningPacket(pc, lvl, xs, zs, buf.readUtf(), buf.readBoolean(), buf.readUtf(),
                    buf.readInt(), buf.readUtf(), buf.readInt(), buf.readInt(), buf.readUtf(),
                    buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → server: cancel an issued warning. */
    public record CancelWarningPacket(long warningId) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<CancelWarningPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "cancel_warning"));

        /**
         * The warning here is identified by a long, unlike the String warningId carried by the
         * client-bound alert packets.
         */
        public static final StreamCodec<FriendlyByteBuf, CancelWarningPacket> CODEC =
                StreamCodec.of((buf, p) -> buf.writeLong(p.warningId),
                        buf -> new CancelWarningPacket(buf.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server → client: outcome of an issue attempt. */
    public record IssueFeedbackPacket(String message) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<IssueFeedbackPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "issue_feedback"));

        public static final StreamCodec<FriendlyByteBuf, IssueFeedbackPacket> CODEC =
                StreamCodec.of((buf, p) -> buf.writeUtf(p.message),
                        buf -> new IssueFeedbackPacket(buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → server: the PC screen asks for a fresh status snapshot. */
    public record RequestPcStatusPacket(BlockPos pcPos) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<RequestPcStatusPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "request_pc_status"));

        /**
         * Only the console position travels; the server works out every status field itself.
         */
        public static final StreamCodec<FriendlyByteBuf, RequestPcStatusPacket> CODEC =
                StreamCodec.of((buf, p) -> buf.writeBlockPos(p.pcPos),
                        buf -> new RequestPcStatusPacket(buf.readBlockPos()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server → client: a fresh status snapshot for the PC screen. */
    public record PcStatusPacket(BlockPos pcPos, boolean linked, BlockPos radarPos,
                                 boolean hasWsr88d, boolean autoWarnings,
                                 boolean canIssue, boolean wsrRequired) implements CustomPacketPayload {

        /**
         * The reply to RequestPcStatusPacket. It has the same seven fields and wire order as
         * OpenPcScreenPacket but reaches ClientNetworkHandlers.handlePcStatus instead of
         * handleOpenPcScreen.
         */
        public static final CustomPacketPayload.Type<PcStatusPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pmwueas", "pc_status"));

        public static final StreamCodec<FriendlyByteBuf, PcStatusPacket> CODEC =
                StreamCodec.of(PcStatusPacket::encode, PcStatusPacket::decode);

        private static void encode(FriendlyByteBuf buf, PcStatusPacket p) {
            buf.writeBlockPos(p.pcPos);
            buf.writeBoolean(p.linked);
            buf.writeBlockPos(p.radarPos);
            buf.writeBoolean(p.hasWsr88d);
            buf.writeBoolean(p.autoWarnings);
            buf.writeBoolean(p.canIssue);
            buf.writeBoolean(p.wsrRequired);
        }

        private static PcStatusPacket decode(FriendlyByteBuf buf) {
            return new PcStatusPacket(buf.readBlockPos(), buf.readBoolean(), buf.readBlockPos(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All payloads share the "pmwueas" namespace and this version string, and both peers must
        // register the same version for the channel to be accepted.
        PayloadRegistrar registrar = event.registrar("pmwueas").versioned("1.2.0");

        // playToClient payloads are decoded and handled on the client. The playToServer ones
        // (SetPcAuto, IssueWarning, CancelWarning, RequestPcStatus) are handled on the server.
        // Each call pairs a TYPE with its CODEC and its handler.
        registrar.playToClient(
                RadarPolygonSyncPacket.TYPE,
                RadarPolygonSyncPacket.CODEC,
                WarningNetworkHandler::handleRadarPolygonSync
        );

        registrar.playToClient(
                WarningAlertPacket.TYPE,
                WarningAlertPacket.CODEC,
                WarningNetworkHandler::handleWarningAlert
        );

        registrar.playToClient(
                WarningTemplateUpdatePacket.TYPE,
                WarningTemplateUpdatePacket.CODEC,
                WarningNetworkHandler::handleWarningTemplateUpdate
        );

        registrar.playToClient(
                RadarRemovedPacket.TYPE,
                RadarRemovedPacket.CODEC,
                WarningNetworkHandler::handleRadarRemoved
        );

        registrar.playToClient(
                WarningsSyncPacket.TYPE,
                WarningsSyncPacket.CODEC,
                WarningNetworkHandler::handleWarningsSync
        );

        registrar.playToClient(
                MesoscaleDiscussionPacket.TYPE,
                MesoscaleDiscussionPacket.CODEC,
                WarningNetworkHandler::handleMesoscaleDiscussion
        );

        registrar.playToClient(
                OpenPcScreenPacket.TYPE,
                OpenPcScreenPacket.CODEC,
                WarningNetworkHandler::handleOpenPcScreen
        );

        registrar.playToServer(
                SetPcAutoPacket.TYPE,
                SetPcAutoPacket.CODEC,
                WarningNetworkHandler::handleSetPcAuto
        );

        registrar.playToServer(
                IssueWarningPacket.TYPE,
                IssueWarningPacket.CODEC,
                WarningNetworkHandler::handleIssueWarning
        );

        registrar.playToServer(
                CancelWarningPacket.TYPE,
                CancelWarningPacket.CODEC,
                WarningNetworkHandler::handleCancelWarning
        );

        registrar.playToClient(
                IssueFeedbackPacket.TYPE,
                IssueFeedbackPacket.CODEC,
                WarningNetworkHandler::handleIssueFeedback
        );

        registrar.playToServer(
                RequestPcStatusPacket.TYPE,
                RequestPcStatusPacket.CODEC,
                WarningNetworkHandler::handleRequestPcStatus
        );
        registrar.playToClient(
                PcStatusPacket.TYPE,
                PcStatusPacket.CODEC,
                WarningNetworkHandler::handlePcStatus
        );
    }

    /**
     * Payload handlers are invoked off the main game thread, so the work is passed to enqueueWork
     * to run on the main thread. The client-bound handlers below follow this pattern and pass the
     * fields on unchanged.
     */
    private static void handleRadarPolygonSync(RadarPolygonSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientNetworkHandlers.handleRadarPolygonSync(packet.radarPos, packet.polygons);
        });
    }

    private static void handleWarningAlert(WarningAlertPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The ordinal is turned back into a WarningLevel here, so the client handler receives
            // the enum rather than the raw int.
            ClientNetworkHandlers.handleWarningAlert(
                    packet.stormId,
                    WarningLevel.fromOrdinal(packet.levelOrdinal),
                    packet.shortMessage,
                    packet.stormX,
                    packet.stormZ,
                    packet.direction,
                    packet.rawTemplate,
                    packet.color,
                    packet.warningId
            );
        });
    }

    private static void handleWarningTemplateUpdate(WarningTemplateUpdatePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientNetworkHandlers.handleWarningTemplateUpdate(packet.warningId, packet.rawTemplate);
        });
    }

    private static void handleRadarRemoved(RadarRemovedPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientNetworkHandlers.handleRadarRemoved(packet.radarPos);
        });
    }

    private static void handleWarningsSync(WarningsSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientNetworkHandlers.handleWarningsSync(packet.warnings);
        });
    }

    private static void handleMesoscaleDiscussion(MesoscaleDiscussionPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientNetworkHandlers.handleMesoscaleDiscussion(
                    packet.warningId,
                    packet.headline,
                    packet.rawTemplate,
                    packet.color
            );
        });
    }

    private static void handleOpenPcScreen(OpenPcScreenPacket p, IPayloadContext ctx) {
        // Forwards all seven fields, including the BlockPos.ZERO placeholder when linked is false.
        ctx.enqueueWork(() -> ClientNetworkHandlers.handleOpenPcScreen(p.pcPos, p.linked,
                p.radarPos, p.hasWsr88d, p.autoWarnings, p.canIssue, p.wsrRequired));
    }

    private static void handleSetPcAuto(SetPcAutoPacket p, IPayloadContext ctx) {
        // Acts only when the sender is a server player whose block position is within squared
        // distance 64 of pcPos and that position holds a PCBlockEntity; otherwise the packet is
        // dropped without a reply. For example, an offset of (6, 0, 6) gives 72 and is rejected.
        ctx.enqueueWork(() -> {
            // Must be within 8 blocks of the console.
            if (ctx.player() instanceof ServerPlayer sp
                    && sp.blockPosition().distSqr(p.pcPos) <= 64
                    && sp.serverLevel().getBlockEntity(p.pcPos) instanceof PCBlockEntity pc) {
                // Only the flag changes; no reply packet is sent from here.
                pc.setAutoWarnings(p.autoWarnings);
            }
        });
    }

    /** Refreshes the PC's radar link and replies with its current status. */
    private static void handleRequestPcStatus(RequestPcStatusPacket p, IPayloadContext ctx) {
        // Uses the same range and block-entity gate as handleSetPcAuto; a request that fails it
        // gets no reply.
        ctx.enqueueWork(() -> {
            // Must be within 8 blocks of the console, as for the auto toggle.
            if (ctx.player() instanceof ServerPlayer sp
                    && sp.blockPosition().distSqr(p.pcPos) <= 64
                    && sp.serverLevel().getBlockEntity(p.pcPos) instanceof PCBlockEntity pc) {
                // The link is refreshed first so the radar position read below comes from the
                // refreshed link rather than the previous one.
                pc.refreshLink();
                boolean canIssue = canIssue(sp);
                boolean linked = pc.getRadarPos() != null;
                // A missing radar is sent as BlockPos.ZERO with linked set to false, because the
                // codec always writes a position. canIssue and wsrRequired are recomputed on every
                // request.
                PacketDistributor.sendToPlayer(sp, new PcStatusPacket(p.pcPos, linked,
                        linked ? pc.getRadarPos() : BlockPos.ZERO, pc.hasWsr88d(), pc.isAutoWarnings(),
                        canIssue, RadarLink.wsr88dRequired()));
            }
        });
    }

    /** Whether the player may issue manual warnings from a PC: config gate and permission. */
    public static boolean canIssue(ServerPlayer sp) {
        // Both the config switch and the issue permission node must hold. handleIssueWarning tests
        // the same two conditions one at a time so it can say which one failed.
        return Config.ALLOW_MANUAL_WARNINGS.get()
                && PermissionAPI.getPermission(sp, IssueCommand.ISSUE_PERMISSION);
    }

    private static void handlePcStatus(PcStatusPacket p, IPayloadContext ctx) {
        // Delivers the snapshot fields unchanged to the client-side status handler.
        ctx.enqueueWork(() -> ClientNetworkHandlers.handlePcStatus(p.pcPos, p.linked, p.radarPos,
                p.hasWsr88d, p.autoWarnings, p.canIssue, p.wsrRequired));
    }

    private static void handleCancelWarning(CancelWarningPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Forwards the long ID and the sending player to WarningSystem.cancelIssuedWarning;
            // this handler adds no console or distance gate of its own.
            if (ctx.player() instanceof ServerPlayer sp) {
                WarningSystem.cancelIssuedWarning(p.warningId, sp);
            }
        });
    }

    private static void handleIssueFeedback(IssueFeedbackPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientNetworkHandlers.handleIssueFeedback(p.message));
    }

    /** Sends the outcome of an issue attempt to the player. */
    private static void sendIssueFeedback(ServerPlayer sp, String message) {
        // Used only by handleIssueWarning to report why a request was refused.
        PacketDistributor.sendToPlayer(sp, new IssueFeedbackPacket(message));
    }

    /** Per-player manual-issue cooldown clock (server side). */
    private static final Map<UUID, Long> lastManualIssueMs = new ConcurrentHashMap<>();

    private static void handleIssueWarning(IssueWarningPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Checks run in a fixed order and stop at the first failure: sender type, config
            // switch, permission, console block entity, console operational, distance, cooldown,
            // warning level, then vertex count. Most failures send a feedback line; a missing
            // console or a NONE level returns without one.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;

            if (!Config.ALLOW_MANUAL_WARNINGS.get()) {
                sendIssueFeedback(sp, "§cManual warnings are disabled on this server.");
                return;
            }
            if (!PermissionAPI.getPermission(sp, IssueCommand.ISSUE_PERMISSION)) {
                sendIssueFeedback(sp, "§cYou don't have permission to issue warnings.");
                return;
            }
            ServerLevel level = sp.serverLevel();
            // Returns silently when pcPos does not hold a console.
            if (!(level.getBlockEntity(p.pcPos) instanceof PCBlockEntity pc)) return;
            // The link is refreshed before isOperational, so the online check is judged on the
            // refreshed link.
            pc.refreshLink();
            if (!pc.isOperational()) {
                sendIssueFeedback(sp, "§cThe console is offline — no radar/WSR-88D in range.");
                return;
            }
            // Must be within 8 blocks of the console.
            if (sp.blockPosition().distSqr(p.pcPos) > 64) {
                sendIssueFeedback(sp, "§cStep up to the console to issue a warning.");
                return;
            }

            // The cooldown is measured in wall-clock milliseconds, not game ticks, so it does not
            // depend on the server tick rate. A cooldown of 0 never blocks, because now - last < 0
            // is never true.
            long cooldownMs = Config.MANUAL_WARNING_COOLDOWN_SECONDS.get() * 1000L;
            long now = System.currentTimeMillis();
            Long last = lastManualIssueMs.get(sp.getUUID());
            if (last != null && now - last < cooldownMs) {
                // Remaining time is rounded up to whole seconds. With a 30 s cooldown and 12500 ms
                // elapsed, (30000 - 12500 + 999) / 1000 = 18, so the player never sees 0s while
                // still blocked.
                long remain = (cooldownMs - (now - last) + 999) / 1000;
                sendIssueFeedback(sp, "§cOn cooldown — wait " + remain + "s before issuing another warning.");
                return;
            }

            WarningLevel wl = WarningLevel.fromOrdinal(p.levelOrdinal);
            // A NONE level is treated as no warning, and the request is dropped without feedback.
            if (wl == WarningLevel.NONE) return;
            // This counts the vertices that were decoded, which can be at most 64.
            if (p.polyX.length < 3) {
                sendIssueFeedback(sp, "§cDraw at least 3 points for the warning polygon.");
                return;
            }

            long dayTime = level.getDayTime();
            // Duration is clamped to 200..24000 ticks, which is 10 seconds to one full Minecraft
            // day at 20 ticks per second. For example, 100 becomes 200 and 30000 becomes 24000.
            int duration = Math.max(200, Math.min(24000, p.durationTicks));

            Vec3[] poly = new Vec3[p.polyX.length];
            double avgX = 0, avgZ = 0;
            // Every vertex takes the player's current Y, so the polygon lies flat at the issuer's
            // height. The same loop sums the coordinates for the vertex average used as a fallback
            // location.
            for (int i = 0; i < poly.length; i++) {
                poly[i] = new Vec3(p.polyX[i], sp.getY(), p.polyZ[i]);
                avgX += p.polyX[i]; avgZ += p.polyZ[i];
            }
            // This is the plain mean of the vertices, not the area centroid: (0,0), (10,0) and
            // (10,10) give (6.67, 3.33).
            avgX /= poly.length; avgZ /= poly.length;

            // The warning is timed with game time, while the text parameters below use day time.
            // The two clocks differ once the day time has been set or skipped.
            IssuedWarning warning = IssuedWarning.fromManualPolygon(wl, poly, duration, level.getGameTime());
            // Dimension and issuer UUID are stamped on the warning before it is issued.
            warning.setDimensionKey(level.dimension().location().toString());
            warning.setIssuerUuid(sp.getUUID());

            String location = TownData.get(level).namesCovering(warning);
            // When no town covers the polygon, the location falls back to the rounded average; the
            // example above gives "(7, 3)".
            if (location == null) location = String.format("(%.0f, %.0f)", avgX, avgZ);

            // dayTime % 24000 is the tick within the current day and dayTime / 24000 is the day
            // number. For example, dayTime 50000 gives tick 2000 of day 2.
            WarningParams params = WarningGenerator.paramsManual(wl, dayTime % 24000, dayTime / 24000, location,
                    p.direction, p.mph, p.source, p.observed, p.hail, p.windGust, p.hazard, p.hailObserved);
            // The profile name is set on the params after they are built, separately from the UUID
            // stored on the warning.
            params.issuer = sp.getGameProfile().getName();

            WarningSystem.issueManualWarning(level, warning, params);
            // The cooldown starts only after issueManualWarning returns. None of the rejections
            // above touch the map, so a refused attempt starts no cooldown.
            lastManualIssueMs.put(sp.getUUID(), now);
        });
    }

    public static void broadcastRadarPolygons(BlockPos radarPos, List<AlertPolygon> polygons) {
        // Sent to every connected player, whatever their position or dimension.
        PacketDistributor.sendToAllPlayers(new RadarPolygonSyncPacket(radarPos, polygons));
    }

    public static void sendWarningAlert(ServerPlayer player, long stormId, WarningLevel level, String shortMessage, double stormX, double stormZ, String direction, String rawTemplate, int color, String warningId) {
        // The level travels as its ordinal, and handleWarningAlert rebuilds it with
        // WarningLevel.fromOrdinal.
        PacketDistributor.sendToPlayer(player, new WarningAlertPacket(stormId, level.ordinal(), shortMessage, stormX, stormZ, direction, rawTemplate, color, warningId));
    }

    public static void sendWarningTemplateUpdate(ServerPlayer player, String warningId, String rawTemplate) {
        // Targets one player, pairing the new template with the ID of the alert it replaces.
        PacketDistributor.sendToPlayer(player, new WarningTemplateUpdatePacket(warningId, rawTemplate));
    }

    public static void broadcastRadarRemoved(BlockPos radarPos) {
        // Broadcast to every connected player, like the polygon sync.
        PacketDistributor.sendToAllPlayers(new RadarRemovedPacket(radarPos));
    }

    public static void broadcastWarningsSync(Collection<IssuedWarning> warnings) {
        // The collection is copied into a new ArrayList, so the packet holds its own list and
        // later changes to the caller's collection do not alter it.
        PacketDistributor.sendToAllPlayers(new WarningsSyncPacket(new ArrayList<>(warnings)));
    }

    public static void sendMesoscaleDiscussion(ServerPlayer player, String warningId, String headline, String rawTemplate, int color) {
        PacketDistributor.sendToPlayer(player, new MesoscaleDiscussionPacket(warningId, headline, rawTemplate, color));
    }

    public static void sendOpenPcScreen(ServerPlayer player, BlockPos pcPos, BlockPos radarPos,
                                        boolean hasWsr88d, boolean autoWarnings, boolean canIssue, boolean wsrRequired) {
        // A null radarPos means the PC is unlinked. It is replaced by BlockPos.ZERO because the
        // codec always writes a position.
        boolean linked = radarPos != null;
        PacketDistributor.sendToPlayer(player, new OpenPcScreenPacket(pcPos, linked,
                linked ? radarPos : BlockPos.ZERO, hasWsr88d, autoWarnings, canIssue, wsrRequired));
    }

    public static void sendPcAutoToServer(BlockPos pcPos, boolean autoWarnings) {
        // Client side: the server re-checks range and the console block entity before applying the
        // flag.
        PacketDistributor.sendToServer(new SetPcAutoPacket(pcPos, autoWarnings));
    }

    public static void sendIssueWarning(IssueWarningPacket packet) {
        // The caller builds the whole packet, including x and z arrays of equal length; the server
        // decodes at most 64 vertices.
        PacketDistributor.sendToServer(packet);
    }

    public static void sendCancelWarning(long warningId) {
        // The server passes this ID and the sending player on to WarningSystem.
        PacketDistributor.sendToServer(new CancelWarningPacket(warningId));
    }

    public static void sendRequestPcStatus(BlockPos pcPos) {
        // The server answers with a PcStatusPacket only if the player passes the range and console
        // check.
        PacketDistributor.sendToServer(new RequestPcStatusPacket(pcPos));
    }
}
