/*
 * Sends a meteor impact's center point and radius to the client, where
 * NaturalMeteorGlowEffects.impact receives the whole packet. decode also builds the record through
 * the compact constructor, so the radius is normalized again after it is received. handle queues
 * the work on the main thread, runs it only on the physical client and always marks the packet
 * handled.
 */
package com.solsanor.network.packer.s2c;

import com.solsanor.client.render.meteor.NaturalMeteorGlowEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record NaturalMeteorImpactPacket(Vec3 center, float radius) {

    public NaturalMeteorImpactPacket {
        // A NaN or infinite radius becomes 1.0F. Any finite value goes through Mth.m_14036_ with
        // 1.0F and 48.0F.
        radius = Float.isFinite(radius) ? Mth.m_14036_(radius, 1.0F, 48.0F) : 1.0F;
    }

    public static void encode(NaturalMeteorImpactPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.center.f_82479_);
        buf.writeDouble(packet.center.f_82480_);
        buf.writeDouble(packet.center.f_82481_);
        buf.writeFloat(packet.radius);
    }

    public static NaturalMeteorImpactPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three doubles and then the float are read
        // in the same order encode wrote them.
        return new NaturalMeteorImpactPacket(new Vec3(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()), buf.readFloat());
    }

    public static void handle(NaturalMeteorImpactPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Client.accept(packet)));
        contextSupplier.get().setPacketHandled(true);
    }

    private static final class Client {
        static void accept(NaturalMeteorImpactPacket packet) {
            // A center whose m_82556_ result is not finite is dropped before it reaches the glow
            // effects.
            if (!Double.isFinite(packet.center.m_82556_())) {
                return;
            }
            NaturalMeteorGlowEffects.impact(packet);
        }
    }
}
