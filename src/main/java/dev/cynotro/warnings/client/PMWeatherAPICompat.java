package dev.cynotro.warnings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.cynotro.warnings.AlertPolygon;
import dev.cynotro.warnings.AlertPolygonManager;
import dev.cynotro.warnings.Config;
import dev.cynotro.warnings.IssuedWarning;
import dev.cynotro.warnings.PMWUEas;
import dev.cynotro.warnings.PolygonConfig;

import java.util.Collection;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.nullved.pmweatherapi.client.render.radar.IRadarOverlay;
import net.nullved.pmweatherapi.client.render.radar.RadarOverlays;
import net.nullved.pmweatherapi.client.render.radar.RadarRenderData;

import org.joml.Matrix4f;

/**
 * PMWeatherAPI integration: draws the outlines of the warning polygons held for a radar on that
 * radar's display. Only called when PMWeatherAPI's classes are present (PMWUEas probes for them).
 */
@OnlyIn(Dist.CLIENT)
public class PMWeatherAPICompat {

    public static void registerOverlay() {
        RadarOverlays.registerOverlay(new PolygonOverlay());
    }

    /**
     * Polygons are in radar coordinates (radar at 0.5, 0..1 across the radar's range), so they
     * scale to the display by its render diameter. The pose is at the centre of the display, x
     * east and z south, in blocks.
     */
    private static class PolygonOverlay implements IRadarOverlay {
        /** Lifts the lines just above the radar image. */
        private static final float LIFT = 0.01f;

        @Override
        public void render(boolean canRender, RadarRenderData data, Object... args) {
            if (!canRender || !Config.SHOW_RADAR_POLYGONS.get()) return;
            BlockPos radarPos = data.blockEntity().getBlockPos();
            // The payload stores them under the radar; the overlay block's update under the block above.
            Collection<AlertPolygon> polygons = AlertPolygonManager.getPolygonsAt(radarPos);
            if (polygons.isEmpty()) polygons = AlertPolygonManager.getPolygonsAt(radarPos.above());
            if (polygons.isEmpty()) return;

            float size = data.sizeRenderDiameter();
            float halfWidth = PolygonConfig.getPolygonLineWidth() / 2f;
            int alpha = Math.round(Math.max(0f, Math.min(1f, PolygonConfig.getPolygonOpacity())) * 255f);
            PoseStack poseStack = data.poseStack();
            Matrix4f pose = poseStack.last().pose();
            VertexConsumer buffer = data.multiBufferSource().getBuffer(RenderType.debugQuads());

            for (AlertPolygon polygon : polygons) {
                int argb = (alpha << 24) | (PolygonConfig.getColorForLevel(polygon.getWarningLevel()) & 0xFFFFFF);
                double[][] corners = corners(polygon);
                for (int i = 0; i < corners.length; i++) {
                    double[] a = corners[i];
                    double[] b = corners[(i + 1) % corners.length];
                    line(buffer, pose, (float) ((a[0] - 0.5) * size), (float) ((a[1] - 0.5) * size),
                            (float) ((b[0] - 0.5) * size), (float) ((b[1] - 0.5) * size), halfWidth, argb);
                }
            }
        }

        @Override
        public String getModID() {
            return PMWUEas.MODID;
        }

        /** One edge as a thin quad in the display plane. */
        private static void line(VertexConsumer buffer, Matrix4f pose, float x0, float z0, float x1, float z1,
                                 float halfWidth, int argb) {
            float dx = x1 - x0, dz = z1 - z0;
            float len = (float) Math.sqrt(dx * dx + dz * dz);
            if (len < 1.0e-6f) return;
            float nx = -dz / len * halfWidth, nz = dx / len * halfWidth;
            buffer.addVertex(pose, x0 + nx, LIFT, z0 + nz).setColor(argb);
            buffer.addVertex(pose, x1 + nx, LIFT, z1 + nz).setColor(argb);
            buffer.addVertex(pose, x1 - nx, LIFT, z1 - nz).setColor(argb);
            buffer.addVertex(pose, x0 - nx, LIFT, z0 - nz).setColor(argb);
        }

        /** The drawn points when the polygon has them; otherwise its rotated rectangle or trapezoid. */
        private static double[][] corners(AlertPolygon p) {
            if (p.points != null && p.points.length >= 2) return p.points;
            return IssuedWarning.rotatedCorners(p.centerX, p.centerZ, p.halfWidth, p.halfHeight, p.rotationDeg, p.stormType);
        }
    }
}
