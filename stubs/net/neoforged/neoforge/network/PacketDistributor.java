// Stand-in for NeoForge's PacketDistributor: in this one-process host a payload is encoded with its codec, decoded, and handed to the handler registered for the receiving side.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Host side: the ServerPlayer whose client is this process's client; null while none is connected. */
    public static ServerPlayer clientPlayer;

    /** Host side: every payload delivered, in order, to either side. */
    public static final List<CustomPacketPayload> delivered = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // A payload for any other player is silently dropped, and delivery is synchronous: the
        // handler has already run when this returns, unlike a network send.
        if (player != null && player == clientPlayer) {
            toClient(payload);
            for (CustomPacketPayload p : payloads) {
                toClient(p);
            }
        }
    }

    /**
     * Reaches only the connected client's player, not every player as NeoForge's does.
     */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayer(clientPlayer, payload, payloads);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer == null) {
            throw new IllegalStateException("Cannot send a payload to the server: the client is not connected");
        }
        toServer(payload);
        for (CustomPacketPayload p : payloads) {
            toServer(p);
        }
    }

    private static void toClient(CustomPacketPayload payload) {
        deliver(payload, PayloadRegistrar.TO_CLIENT, LogicalSide.CLIENT, Minecraft.getInstance().player);
    }

    private static void toServer(CustomPacketPayload payload) {
        deliver(payload, PayloadRegistrar.TO_SERVER, LogicalSide.SERVER, clientPlayer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Map<?, PayloadRegistrar.Registration<?>> handlers,
                                LogicalSide side, Player receiverPlayer) {
        PayloadRegistrar.Registration registration = handlers.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be received on the " + side);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, payload);
        Object decoded = registration.codec().decode(buf);
        delivered.add((CustomPacketPayload) decoded);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return receiverPlayer;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
        EffectiveSide.runAs(side, () -> registration.handler().handle(decoded, context));
    }
}
