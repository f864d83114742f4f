/*
 * Checks whether a candidate spawn spot and the world around it meet a rule's conditions, whether
 * the body fits without collisions or crowding, and whether players are near or can see it. The
 * helpers share hasLoadedChunks, so any chunk that is not present makes a check fail instead of
 * being read as empty.
 */
package com.solsanor.event.helper.spawer;

import com.solsanor.client.config.data.EnvironmentConditions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stateless validation of position, body space, live collisions,
 * environment, and nearby players. An unloaded chunk is a negative
 * result, not a green light.
 */
public final class SpawnEnvironment {
    private SpawnEnvironment() {
    }

    /**
     * Every chunk under the AABB is already present.
     */
    public static boolean hasLoadedChunks(ServerLevel world, AABB area) {
        // Flooring and shifting right by 4 turns block coordinates into chunk coordinates,
        // including negatives: x = -1.5 floors to -2, which is chunk -1, and x = 33 is chunk 2.
        int minX = Mth.m_14107_(area.f_82288_) >> 4;
        int maxX = Mth.m_14107_(area.f_82291_) >> 4;
        int minZ = Mth.m_14107_(area.f_82290_) >> 4;
        int maxZ = Mth.m_14107_(area.f_82293_) >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (world.m_7726_().m_7131_(x, z) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every chunk around the body, widened by just over one block
     * horizontally, is already present.
     */
    public static boolean collisionChunksReady(ServerLevel world, AABB body) {
        // The extra 1.0000001 on each side brings in a neighbouring chunk when the body touches a
        // chunk edge; a body with maxX 15.9 reaches 16.9, which adds chunk 1.
        return hasLoadedChunks(world, body.m_82377_(1.0000001D, 0.0D, 1.0000001D));
    }

    public static boolean matches(ServerLevel world, BlockPos pos, EnvironmentConditions config) {
        // A null config is replaced by a default EnvironmentConditions, so the checks below never
        // see null.
        EnvironmentConditions conditions = config == null ? new EnvironmentConditions() : config;
        // The feet and the block above must be valid positions inside the world border, with the
        // chunks one block around them present, before any block or light is read.
        if (!world.m_46739_(pos) || !world.m_46739_(pos.m_7494_())
                || !world.m_6857_().m_61937_(pos)
                || !hasLoadedChunks(world, new AABB(pos).m_82377_(1.0, 0.0, 1.0))) {
            return false;
        }
        // Height and both light bounds are inclusive at each end.
        if (pos.m_123342_() < conditions.min_height || pos.m_123342_() > conditions.max_height) {
            return false;
        }
        if (!inRange(world.m_45517_(LightLayer.BLOCK, pos), conditions.min_block_light, conditions.max_block_light)
                || !inRange(world.m_45517_(LightLayer.SKY, pos), conditions.min_sky_light, conditions.max_sky_light)) {
            return false;
        }

        boolean open = world.m_45527_(pos);
        // Only "open" and "covered" restrict sky access; any other value skips this check.
        if ("open".equals(conditions.sky_access) && !open || "covered".equals(conditions.sky_access) && open) {
            return false;
        }
        // "thunder" needs a thunderstorm and "clear" rejects any rain; other values do not
        // restrict weather.
        if ("rain".equals(conditions.weather) && !world.m_46471_()
                || "thunder".equals(conditions.weather) && !world.m_46470_()
                || "clear".equals(conditions.weather) && world.m_46471_()) {
            return false;
        }

        FluidState fluidAtFeet = world.m_6425_(pos);
        // "dry" needs both the feet and head blocks free of fluid, while "water" and "lava" only
        // test the feet block.
        if ("dry".equals(conditions.fluid) && (!fluidAtFeet.m_76178_() || !world.m_6425_(pos.m_7494_()).m_76178_())
                || "water".equals(conditions.fluid) && !fluidAtFeet.m_205070_(FluidTags.f_13131_)
                || "lava".equals(conditions.fluid) && !fluidAtFeet.m_205070_(FluidTags.f_13132_)) {
            return false;
        }

        BlockState floor = world.m_8055_(pos.m_7495_());
        if (conditions.sturdy_ground && !floor.m_60783_(world, pos.m_7495_(), Direction.UP)) {
            return false;
        }
        if (!allowsBlocks(floor, conditions.floor_blocks, conditions.denied_floor_blocks)) {
            return false;
        }

        // With neither biome list set the spot passes here without loading the wider biome area.
        boolean acceptedBiomes = conditions.biomes != null && conditions.biomes.length > 0;
        boolean rejectedBiomes = conditions.denied_biomes != null && conditions.denied_biomes.length > 0;
        if (!acceptedBiomes && !rejectedBiomes) {
            return true;
        }
        // The chunks within six blocks must be present before the biome is looked up.
        if (!hasLoadedChunks(world, new AABB(pos).m_82377_(6.0, 0.0, 6.0))) {
            return false;
        }
        Holder<Biome> biome = world.m_204166_(pos);
        if (acceptedBiomes && !anyBiome(biome, conditions.biomes)) {
            return false;
        }
        // A biome that passes the accepted list is still rejected if it also matches the denied
        // list.
        return rejectedBiomes == false || !anyBiome(biome, conditions.denied_biomes);
    }

    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static boolean allowsBlocks(BlockState state, String[] allowed, String[] denied) {
        // An empty or null allowed list accepts any block; the denied list is applied after it, so
        // a block in both lists is rejected.
        return (allowed == null || allowed.length == 0 || anyBlock(state, allowed))
                && (denied == null || !anyBlock(state, denied));
    }

    private static boolean anyBlock(BlockState state, String[] values) {
        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }
            // A leading # means the entry names a tag; blank entries, unparseable ids and block
            // ids not in the registry never match.
            boolean tag = value.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(tag ? value.substring(1) : value);
            if (id != null && (tag
                    ? state.m_204336_(TagKey.m_203882_(Registries.f_256747_, id))
                    : ForgeRegistries.BLOCKS.containsKey(id) && state.m_60713_(ForgeRegistries.BLOCKS.getValue(id)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyBiome(Holder<Biome> biome, String[] values) {
        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }
            boolean tag = value.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(tag ? value.substring(1) : value);
            if (id != null && (tag ? biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, id))
                    : biome.m_203373_(id))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no non-spectator player is within the minimum distance and,
     * if requested, none within view distance has a clear line of sight.
     */
    public static boolean awayFromPlayers(ServerLevel world, BlockPos feet, int playerDistance,
            boolean hideFromView, int maxViewDistance) {
        // Sight lines target a point one block above the centre of the feet block, while the
        // distance check uses the centre itself.
        Vec3 eye = Vec3.m_82539_(feet).m_82520_(0.0, 1.0, 0.0);
        // A negative distance counts as 0, so the minimum-distance check can never fail.
        double minSquared = Math.pow(Math.max(0, playerDistance), 2.0);
        for (Player player : world.m_6907_()) {
            if (player.m_5833_()) {
                continue;
            }
            if (player.m_20238_(Vec3.m_82539_(feet)) < minSquared) {
                return false;
            }
            if (hideFromView) {
                // Players farther than the view distance are not tested for sight, though the
                // minimum-distance check above still applied to them.
                if (player.m_20238_(eye) > (double) maxViewDistance * maxViewDistance) {
                    continue;
                }
                Vec3 playerEye = player.m_146892_();
                Vec3 toEntity = eye.m_82546_(playerEye);
                if (inViewCone(player.m_20154_(), toEntity)) {
                    // Unloaded chunks on the sight line cannot block it, so unknown
                    // visibility is treated as visibility, not as permission to spawn.
                    if (!hasLoadedChunks(world, new AABB(playerEye, eye).m_82400_(1.0))) {
                        return false;
                    }
                    HitResult ray = world.m_45547_(new ClipContext(
                            playerEye, eye, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, player));
                    // A MISS means no block stopped the ray, so the player can see the spot and it
                    // is rejected.
                    if (ray.m_6662_() == HitResult.Type.MISS) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean inViewCone(Vec3 look, Vec3 toEntity) {
        // The look vector is compared with the normalised direction to the spot, so the cone is
        // about 60 degrees each side; with look (1,0,0), direction (1,1,0) gives 0.707 and is
        // inside, (0,1,0) gives 0 and is outside. A near-zero direction counts as inside.
        return toEntity.m_82556_() < 0.001D || look.m_82526_(toEntity.m_82541_()) > 0.5D;
    }

    public static boolean bodyFits(ServerLevel world, EntityType<?> type, BlockPos feet, float spacing) {
        EntityDimensions dimensions = type.m_20680_();
        // The body box is centred on the block, not its corner, and must lie between the world's
        // height limits.
        AABB body = dimensions.m_20384_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
        if (body.f_82289_ < world.m_141937_() || body.f_82292_ > world.m_151558_()
                || !collisionChunksReady(world, body)
                || !world.m_6857_().m_61935_(body) || !world.m_45772_(body)) {
            return false;
        }
        // Spacing is clamped to 0 to 16 and NaN or infinite values use 2.5; a spacing of 20
        // becomes 16.
        double clearance = Float.isFinite(spacing)
                ? Math.max(0.0F, Math.min(16.0F, spacing))
                : 2.5;
        // Any living mob inside the body box, widened by the clearance sideways and 0.1
        // vertically, makes the spot fail.
        return world.m_6443_(Mob.class, body.m_82377_(clearance, 0.1, clearance), LivingEntity::m_6084_).isEmpty();
    }
}
