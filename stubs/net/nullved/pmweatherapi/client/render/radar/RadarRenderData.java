// Stand-in for PMWeatherAPI's RadarRenderData: what an overlay gets to draw over one radar.
package net.nullved.pmweatherapi.client.render.radar;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * blockEntity is the radar; sizeRenderDiameter the display's width in render units; poseStack is set so that
 * the display's centre is the origin.
 */
public record RadarRenderData(BlockEntity blockEntity, float sizeRenderDiameter, PoseStack poseStack,
                              MultiBufferSource multiBufferSource) {
}
