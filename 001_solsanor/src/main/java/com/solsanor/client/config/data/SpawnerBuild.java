/*
 * Defines the spawn rule table as public data: a map from phase key to Rule, each Rule holding mob
 * ids with weights, rate and group numbers, and a ConditionSection of limits and flags. The
 * initializer builds six zombie phases in the overworld with day windows 0–5, 6–20, 21–35, 36–50,
 * 51–70 and 71–100, and with per_second, spawn counts, max_this and max_local rising phase by
 * phase. The code here only stores values and nothing checks them.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.MobCategory;

public class SpawnerBuild {
	/**
	 * Map.ofEntries throws on a duplicate or null key, so a repeated phase key fails at
	 * construction. Its iteration order is unspecified, so the LinkedHashMap copy need not list
	 * phases in source order, and lookups should go by key.
	 */
	public Map<String, SpawnerBuild.Rule> rules = new LinkedHashMap<String, SpawnerBuild.Rule>(Map.ofEntries(
			java.util.Map.entry("phase_1",
					new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{Float.valueOf(1.0F)}, 0.03F, 3, 1, 5, 8,
							new SpawnerBuild.ConditionSection(new String[]{"minecraft:overworld"}, 32, 120, -1, -1,
									0, 5, -1, -1, true, -1,
									0, true, -1, 15, false,
									false, false, false, true,
									true, false, true,
									true, true, 20, 50,
									-1, -1, -1, -1), "阶段1 0-5")),
			java.util.Map.entry("phase_2",
					new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{Float.valueOf(1.0F)}, 0.2F, 3, 5, 10, 5,
							new SpawnerBuild.ConditionSection(new String[]{"minecraft:overworld"}, -1, 64, -1, 32,
									6, 20, -64, 320, true, -1,
									-1, true, -1, 15, false,
									true, false, false, true,
									true, false, true,
									true, true, 50, 100,
									-1, -1, -1, -1), "阶段2 6-20")),
			java.util.Map.entry("phase_3",
					new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{Float.valueOf(1.0F)}, 0.3F, 5, 10, 15, 4, new SpawnerBuild.ConditionSection(
							new String[]{"minecraft:overworld"}, -1, 64, -1, 32, 21, 35, -64, 320, true, -1, -1, true,
							-1, 15, false, true, false, false, true, true, false, true, true, true, 100, 150, -1, -1,
							-1, -1), "阶段3 21-35")),
			java.util.Map.entry("phase_4",
					new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{Float.valueOf(1.0F)}, 0.4F, 5, 15, 20, 4, new SpawnerBuild.ConditionSection(
							new String[]{"minecraft:overworld"}, -1, 64, -1, 32, 36, 50, -64, 320, false, -1, -1,
							false, -1, -1, true, true, false, false, true, true, true, true, true, false, 150, 200, -1,
							-1, -1, -1), "阶段4 36-50")),
			java.util.Map.entry("phase_5",
					new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{Float.valueOf(1.0F)}, 0.5F, 5, 20, 25, 4, new SpawnerBuild.ConditionSection(
							new String[]{"minecraft:overworld"}, -1, 64, -1, 32, 51, 70, -64, 320, false, -1, -1,
							false, -1, -1, true, true, false, false, true, true, true, true, false, false, 200, 250, -1,
							-1, -1, -1), "阶段5 51-70")),
			java.util.Map.entry("phase_6",
					new SpawnerBuild.Rule(new String[]{"minecraft:zombie"}, new Float[]{Float.valueOf(1.0F)}, 0.7F, 10, 25, 30, 4, new SpawnerBuild.ConditionSection(
							new String[]{"minecraft:overworld"}, -1, 64, -1, 32, 71, 100, -64, 320, false, -1, -1,
							false, -1, -1, false, false, false, false, true, true, true, true, false, false, 250, 300,
							-1, -1, -1, -1), "阶段6 71-100"))));

	/**
	 * scoreboard_tags and mobs_from_biome are set by no constructor and stay null unless assigned
	 * later. name stays empty unless the nine-argument form is used.
	 */
	public static class Rule {
		public String name = "";
		public String[] mobs;
		public Float[] weights;
		public String[] scoreboard_tags;
		public MobCategory mobs_from_biome;
		public float per_second;
		public int attempts;
		public int min_spawn;
		public int max_spawn;
		public int group_distance;
		public SpawnerBuild.ConditionSection conditions;

		public Rule() {
			this(new String[0], new Float[0], 0.0F, 1, 1, 1, 1, new SpawnerBuild.ConditionSection());
		}

		/**
		 * Keeps the arrays and conditions by reference, not as copies. After the arrays come
		 * per_second, attempts, min_spawn, max_spawn and group_distance in that order, so phase_1
		 * passes 0.03, 3, 1, 5 and 8.
		 */
		public Rule(String[] mobs, Float[] weights, float ps, int att, int min, int max, int dist,
				SpawnerBuild.ConditionSection conditions) {
			this.mobs = mobs;
			this.weights = weights;
			this.per_second = ps;
			this.attempts = att;
			this.min_spawn = min;
			this.max_spawn = max;
			this.group_distance = dist;
			this.conditions = conditions;
		}

		/**
		 * Delegates first, which runs the empty-name initializer, then overwrites name. The
		 * shipped labels repeat each phase's day window.
		 */
		public Rule(String[] mobs, Float[] weights, float ps, int att, int min, int max, int dist,
				SpawnerBuild.ConditionSection conditions, String name) {
			this(mobs, weights, ps, att, min, max, dist, conditions);
			this.name = name;
		}
	}

	/**
	 * Fields are filled positionally by the 31-argument constructor, and long runs of arguments
	 * share a type. Swapping two int or boolean arguments still compiles and shifts a value into
	 * another field.
	 */
	public static class ConditionSection {
		public String[] dimensions;
		public int min_dist;
		public int max_dist;
		public int vertical_min_dist;
		public int vertical_max_dist;
		public int min_day_count;
		public int max_day_count;
		public int min_height;
		public int max_height;
		/**
		 * Phases 1 to 3 turn both light checks on, with sky light -1..15 and block light -1..0 in
		 * phase_1 but -1..-1 afterwards. Phases 4 to 6 turn both checks off.
		 */
		public boolean check_block_light;
		public int min_block_light;
		public int max_block_light;
		public boolean check_sky_light;
		public int min_sky_light;
		public int max_sky_light;
		public boolean in_liquid;
		public boolean in_water;
		public boolean in_lava;
		public boolean in_air;
		public boolean in_cave;
		public boolean in_ground;
		public boolean no_restrictions;
		public boolean valid_spawn;
		public boolean sturdy;
		public boolean is_night;
		/**
		 * Across the phases max_this/max_local step 20/50, 50/100 and so on up to 250/300, while
		 * max_total and the three category caps stay -1.
		 */
		public int max_this;
		public int max_local;
		public int max_total;
		public int max_hostile;
		public int max_peaceful;
		public int max_neutral;

		/**
		 * Defaults give no dimensions, distances 24 to 128, days 0 to 999, light checks off,
		 * in_cave and in_ground true, max_local 80, max_total 120 and max_hostile 100. The other
		 * int bounds are -1, apart from the two light maxima at 16.
		 */
		public ConditionSection() {
			this(new String[0], 24, 128, -1, -1, 0, 999, -1, -1, false, -1, 16, false, -1, 16, false, false, false,
					false, true, true, false, false, false, false, -1, 80, 120, 100, -1, -1);
		}

		public ConditionSection(String[] dimensions, int min_dist, int max_dist, int vertical_min_dist,
				int vertical_max_dist, int min_day_count, int max_day_count, int min_height, int max_height,
				boolean check_block_light, int min_block_light, int max_block_light, boolean check_sky_light,
				int min_sky_light, int max_sky_light, boolean in_liquid, boolean in_water, boolean in_lava,
				boolean in_air, boolean in_cave, boolean in_ground, boolean no_restrictions, boolean valid_spawn,
				boolean sturdy, boolean is_night, int max_this, int max_local, int max_total, int max_hostile,
				int max_peaceful, int max_neutral) {
			this.dimensions = dimensions;
			this.min_dist = min_dist;
			this.max_dist = max_dist;
			this.vertical_min_dist = vertical_min_dist;
			this.vertical_max_dist = vertical_max_dist;
			this.min_day_count = min_day_count;
			this.max_day_count = max_day_count;
			this.min_height = min_height;
			this.max_height = max_height;
			this.check_block_light = check_block_light;
			this.min_block_light = min_block_light;
			this.max_block_light = max_block_light;
			this.check_sky_light = check_sky_light;
			this.min_sky_light = min_sky_light;
			this.max_sky_light = max_sky_light;
			this.in_liquid = in_liquid;
			this.in_water = in_water;
			this.in_lava = in_lava;
			this.in_air = in_air;
			this.in_cave = in_cave;
			this.in_ground = in_ground;
			this.no_restrictions = no_restrictions;
			this.valid_spawn = valid_spawn;
			this.sturdy = sturdy;
			this.is_night = is_night;
			this.max_this = max_this;
			this.max_local = max_local;
			this.max_total = max_total;
			this.max_hostile = max_hostile;
			this.max_peaceful = max_peaceful;
			this.max_neutral = max_neutral;
		}
	}
}
