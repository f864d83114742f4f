/*
 * Lets mobs that share a movement profile and target set reuse one another's ground paths within
 * each server level, and caps how many fresh path calculations start per tick. A caller first
 * calls lookup, which returns a reused path, a replayed recent failure, a deferral, or
 * shouldCompute with a Request. After computing, the caller must hand that Request and its Path to
 * complete, which records failure state and may store a Route. Routes expire by age, by per-chunk
 * counters raised in onBlockChanged, by an epoch and by a block snapshot rechecked in isCurrent.
 * clearExpired prunes routes, per-mob state and waiting tickets in every tracked level.
 */
package com.solsanor.level.goal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PathShareManager {

	/**
	 * Per-level count of lookups per game tick that may return shouldCompute; lookup resets it
	 * when it sees a new tick.
	 */
	public static final int CALCULATIONS_PER_TICK = 32;
	/**
	 * Longer paths are never stored, and in complete an unfinished path longer than this is not
	 * recorded as a failure.
	 */
	private static final int MAX_CACHED_NODES = 128;
	/**
	 * Key count is bounded by evicting the least recently used key; each key keeps at most
	 * MAX_ROUTES_PER_KEY routes, newest first.
	 */
	private static final int MAX_REQUEST_KEYS = 256;
	private static final int MAX_ROUTES_PER_KEY = 8;
	/**
	 * Routes are stale after 20 ticks, a failure replays for under 6 ticks, a mob computes at most
	 * once per 4 ticks, and a ticket not renewed for over 40 ticks is dropped.
	 */
	private static final long SUCCESS_TTL = 20L;
	private static final long FAILURE_TTL = 6L;
	private static final long MOB_CALCULATION_INTERVAL = 4L;
	private static final long WAITING_TICKET_TTL = 40L;
	/**
	 * Weak keys let a level's cache be collected once nothing else refers to that level.
	 */
	private static final Map<ServerLevel, WorldCache> WORLDS =
			new WeakHashMap<>();
	/**
	 * Fixed enum order makes key() build the malus list in the same order on every call.
	 */
	private static final BlockPathTypes[] PATH_TYPES =
			BlockPathTypes.values();

	private PathShareManager() {
	}

	/**
	 * Floats are held as raw int bits so record equality is exact; maluses holds one entry per
	 * path type.
	 */
	private record Profile(Class<?> navigation, Class<?> evaluator,
			int width, int height, int stepHeight, int fallDistance,
			int abilities, List<Integer> maluses) {
	}

	/**
	 * targets is a sorted list, so equal sets seen in different iteration order give equal keys.
	 */
	private record Key(Profile profile, List<BlockPos> targets, int offset,
			boolean upward, int accuracy, int range,
			int visitedMultiplier) {
	}

	private record NodeData(int x, int y, int z, BlockPathTypes type,
			float cost, float walked) {

		/**
		 * Each call builds a new Node, so paths handed out never share Node objects with the
		 * cache.
		 */
		Node newNode() {
			Node node = new Node(x, y, z);
			node.f_77282_ = type;
			node.f_77281_ = cost;
			node.f_77280_ = walked;
			return node;
		}

		BlockPos pos() {
			return new BlockPos(x, y, z);
		}
	}

	/**
	 * routes is access-ordered, so the get in lookup marks a key recent and its first key is the
	 * one complete evicts. tick starts at Long.MIN_VALUE so the first lookup resets the budget,
	 * and a bump of epoch voids every route at once.
	 */
	private static final class WorldCache {

		final LinkedHashMap<Key, List<Route>> routes =
				new LinkedHashMap<>(32, 0.75F, true);
		final Map<Mob, LastQuery> mobs = new WeakHashMap<>();
		final Map<Long, Long> chunkVersions = new HashMap<>();
		final LinkedHashMap<UUID, WaitingTicket> waiting =
				new LinkedHashMap<>();
		long tick = Long.MIN_VALUE;
		int calculations;
		long computed;
		long reused;
		long deferred;
		long epoch;
		long blockVersion;
	}

	/**
	 * The mob is held weakly, so removeExpiredTickets can drop the ticket of a collected mob.
	 */
	private static final class WaitingTicket {

		final WeakReference<Mob> mob;
		long requestedAt;

		WaitingTicket(Mob mob, long requestedAt) {
			this.mob = new WeakReference<>(mob);
			this.requestedAt = requestedAt;
		}
	}

	/**
	 * Per-mob record of the last computation (key, block origin, tick, failure flag,
	 * blockVersion), used for failure replay and MOB_CALCULATION_INTERVAL; deferredAt feeds
	 * wasDeferred.
	 */
	private static final class LastQuery {

		Key key;
		BlockPos origin;
		long computedAt = Long.MIN_VALUE;
		long deferredAt = Long.MIN_VALUE;
		boolean failed;
		long blockVersion;
		Path partial;
	}

	/**
	 * Token from an admitted lookup that carries key, tick and shareability into complete.
	 */
	public static final class Request {

		private final Key key;
		private final long time;
		private final boolean shareable;

		private Request(Key key, long time, boolean shareable) {
			this.key = key;
			this.time = time;
			this.shareable = shareable;
		}
	}

	/**
	 * shouldCompute true means the caller runs its own pathfinding now; otherwise path is the
	 * answer, and a null path means nothing to use this tick.
	 */
	public record Lookup(boolean shouldCompute, Path path, Request request) {
	}

	public record Statistics(long computed, long reused, long deferred) {
	}

	private static final class Route {

		final List<NodeData> nodes;
		final BlockPos target;
		final long createdAt;
		final long epoch;
		final Map<BlockPos, BlockState> terrain;
		final Map<Long, Long> versions;
		long checkedAt;

		/**
		 * For each node it stores block states from one below up to ceil(height) above, and the
		 * current counter of each chunk touched; a new chunk is registered at 0 so onBlockChanged
		 * starts counting it.
		 */
		Route(Mob mob, Path path, WorldCache cache, long now) {
			this.nodes = new ArrayList<>(path.m_77398_());
			this.terrain = new HashMap<>();
			this.versions = new HashMap<>();
			BlockPos targetPos = path.m_77406_();
			this.target = targetPos.m_7949_();
			this.checkedAt = now;
			this.createdAt = now;
			this.epoch = cache.epoch;

			int height = (int) Math.ceil(mob.m_20206_());

			for (int index = 0; index < path.m_77398_(); ++index) {
				Node node = path.m_77375_(index);
				nodes.add(new NodeData(node.f_77271_, node.f_77272_,
						node.f_77273_, node.f_77282_, node.f_77281_,
						node.f_77280_));

				// Snapshot the column the mob occupies, from the floor below up to its height
				for (int offset = -1; offset <= height; ++offset) {
					BlockPos position =
							node.m_77288_().m_6630_(offset);
					terrain.put(position, mob.m_9236_().m_8055_(position));
					long chunk = chunkKey(position);
					cache.chunkVersions.putIfAbsent(chunk, 0L);
					versions.put(chunk,
							cache.chunkVersions.get(chunk));
				}
			}
		}

		/**
		 * Fails on age or a changed epoch. With no counter moved and the last full check under 5
		 * ticks ago it trusts the route; otherwise it rereads every stored block, failing if
		 * m_46805_ is false or the state differs by identity. Example: created at tick 100, quiet
		 * chunks, at 103 it returns true with no reads, at 106 it rereads.
		 */
		boolean isCurrent(ServerLevel level, WorldCache cache, long now) {
			if (now < createdAt || now - createdAt >= SUCCESS_TTL
					|| epoch != cache.epoch) {
				return false;
			}

			boolean changed = false;

			for (Map.Entry<Long, Long> version : versions.entrySet()) {
				if (!version.getValue().equals(
						cache.chunkVersions.get(version.getKey()))) {
					changed = true;
					break;
				}
			}

			if (!changed && now - checkedAt < 5L) {
				return true;
			}

			for (Map.Entry<BlockPos, BlockState> cell : terrain.entrySet()) {
				if (!level.m_46805_(cell.getKey()) || level.m_8055_(cell.getKey()) != cell.getValue()) {
					return false;
				}
			}

			// Counters are adopted only after every block matched, so later calls can skip rereads
			// until another counter moves.
			versions.replaceAll(
					(chunk, previous) ->
							cache.chunkVersions.getOrDefault(chunk, 0L));
			checkedAt = now;
			return true;
		}

		/**
		 * Picks a node at the mob's Y within distance 1.0 that canEnter accepts, meaning the mob's
		 * own block or one of its four side neighbours; on a tie the later index wins since only a
		 * strictly greater distance is skipped. Returns a fresh Path from there to the end, or
		 * null.
		 */
		Path join(Mob mob) {
			BlockPos start = mob.m_20183_();
			int startIndex = -1;
			double best = Double.MAX_VALUE;

			for (int index = 0; index < nodes.size(); ++index) {
				NodeData node = nodes.get(index);
				if (node.y != start.m_123342_()) {
					continue;
				}
				double distance = node.pos().m_123331_(start);
				if (distance > 1.0D || distance > best || !canEnter(mob, node.pos())) {
					continue;
				}
				best = distance;
				startIndex = index;
			}

			if (startIndex < 0) {
				return null;
			}
			List<Node> copy = new ArrayList<>(nodes.size() - startIndex);

			for (int index = startIndex; index < nodes.size(); ++index) {
				copy.add(nodes.get(index).newNode());
			}
			return new Path(copy, target, true);
		}
	}

	/**
	 * Steps run in a fixed order: reset the tick budget on a new tick, try shared routes, replay a
	 * recent failure, enforce the per-mob interval, then queue and admit by budget.
	 */
	public static Lookup lookup(Mob mob, PathNavigation navigation,
			Set<BlockPos> targets, int offset, boolean upward,
			int accuracy, float range, float visitedMultiplier) {
		ServerLevel level = (ServerLevel) mob.m_9236_();
		WorldCache cache = WORLDS.computeIfAbsent(level, ignored -> new WorldCache());
		long now = level.m_46467_();

		if (cache.tick != now) {
			cache.tick = now;
			cache.calculations = 0;
			removeExpiredTickets(level, cache, now);
		}
		LastQuery last = cache.mobs.computeIfAbsent(mob, ignored -> new LastQuery());
		// Cleared first, so wasDeferred is true only when this very call defers.
		last.deferredAt = Long.MIN_VALUE;
		Key key = key(mob, navigation, targets, offset,
				upward, accuracy, range, visitedMultiplier);
		BlockPos origin = mob.m_20183_().m_7949_();
		// Only walk-evaluated ground navigation on a mob at most 1 wide and 3 tall, with m_20072_
		// and m_20077_ false, reads shared routes; every mob still passes the later steps.
		boolean shareable = navigation instanceof GroundPathNavigation
				&& navigation.m_26575_() instanceof WalkNodeEvaluator
				&& !mob.m_20072_()
				&& !mob.m_20077_()
				&& mob.m_20205_() <= 1.0F
				&& mob.m_20206_() <= 3.0F;

		if (shareable) {
			List<Route> candidates = cache.routes.get(key);

			if (candidates != null) {
				Iterator<Route> iterator = candidates.iterator();

				while (iterator.hasNext()) {
					Route route = iterator.next();
					// Stale routes are removed during the scan; a current route that join cannot
					// attach to stays for other mobs.
					if (!route.isCurrent(level, cache, now)) {
						iterator.remove();
						continue;
					}
					Path copy = route.join(mob);

					if (copy != null) {
						cache.waiting.remove(mob.m_20148_());
						last.failed = false;
						last.partial = null;
						++cache.reused;
						return new Lookup(false, copy, null);
					}
				}
			}
		}

		long elapsed = now - last.computedAt;

		// Replay needs the same key and block origin, no block change in the level since, and
		// under 6 ticks; the mob gets a copy of its stored partial path, which is null when no
		// path was found.
		if (last.failed
				&& elapsed >= 0L
				&& elapsed < FAILURE_TTL
				&& last.blockVersion == cache.blockVersion
				&& key.equals(last.key)
				&& origin.equals(last.origin)) {
			cache.waiting.remove(mob.m_20148_());
			++cache.reused;
			return new Lookup(false, independentCopy(last.partial), null);
		}

		// Computed at tick 200, calls at 201 to 203 defer and 204 may go on; a negative elapsed
		// skips this check.
		if (last.computedAt != Long.MIN_VALUE
				&& elapsed >= 0L
				&& elapsed < MOB_CALCULATION_INTERVAL) {
			last.deferredAt = now;
			++cache.deferred;
			return new Lookup(false, null, null);
		}

		// Renewing requestedAt keeps an existing ticket alive without moving it in insertion
		// order, so a long waiter keeps its place.
		WaitingTicket ticket = cache.waiting.computeIfAbsent(
				mob.m_20148_(),
				ignored -> new WaitingTicket(mob, now));
		ticket.requestedAt = now;
		// With 30 calculations done this tick, remaining is 2, so only the first two tickets in
		// queue order can be admitted; a mob third in line defers.
		int remaining = CALCULATIONS_PER_TICK - cache.calculations;
		boolean admitted = false;

		// Only the oldest waiting mobs that fit in this tick's remaining budget may compute
		for (UUID waitingId : cache.waiting.keySet()) {
			if (remaining-- <= 0) {
				break;
			}
			if (waitingId.equals(mob.m_20148_())) {
				admitted = true;
				break;
			}
		}

		if (!admitted) {
			last.deferredAt = now;
			++cache.deferred;
			return new Lookup(false, null, null);
		}
		// Admission uses up the ticket and one unit of budget and records this attempt for the
		// failure and interval checks.
		cache.waiting.remove(mob.m_20148_());
		++cache.calculations;
		++cache.computed;
		last.key = key;
		last.origin = origin;
		last.computedAt = now;
		last.blockVersion = cache.blockVersion;
		last.failed = false;
		last.partial = null;
		return new Lookup(true, null, new Request(key, now, shareable));
	}

	/**
	 * A null request, as from any lookup without shouldCompute, stores nothing.
	 */
	public static void complete(Mob mob, Request request, Path path) {
		if (request == null
				|| !(mob.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		WorldCache cache = WORLDS.get(level);

		if (cache == null) {
			return;
		}
		LastQuery last = cache.mobs.get(mob);

		if (last != null) {
			// Failure means no path, or an unfinished path (m_77403_ false) of at most 128 nodes;
			// the mob keeps its own copy for replay.
			last.failed = path == null
					|| (!path.m_77403_() && path.m_77398_() <= MAX_CACHED_NODES);
			last.partial = last.failed ? independentCopy(path) : null;
		}

		// Stored only when shareable, finished, with a target, 1 to 128 nodes, and every node
		// typed WALKABLE or OPEN.
		if (!request.shareable
				|| path == null
				|| !path.m_77403_()
				|| path.m_77406_() == null
				|| path.m_77398_() == 0
				|| path.m_77398_() > MAX_CACHED_NODES) {
			return;
		}

		for (int index = 0; index < path.m_77398_(); ++index) {
			BlockPathTypes type = path.m_77375_(index).f_77282_;
			if (type != BlockPathTypes.WALKABLE
					&& type != BlockPathTypes.OPEN) {
				return;
			}
		}
		List<Route> routes = cache.routes.computeIfAbsent(request.key, ignored -> new ArrayList<>());
		// Newest first so lookup tries it first; a ninth route pushes out the oldest.
		routes.add(0, new Route(mob, path, cache, request.time));

		if (routes.size() > MAX_ROUTES_PER_KEY) {
			routes.remove(routes.size() - 1);
		}

		// Access order makes the first key the least recently used.
		while (cache.routes.size() > MAX_REQUEST_KEYS) {
			cache.routes.remove(cache.routes.keySet().iterator().next());
		}
	}

	/**
	 * True only if lookup deferred this mob during the current game tick.
	 */
	public static boolean wasDeferred(Mob mob) {
		if (!(mob.m_9236_() instanceof ServerLevel level)) {
			return false;
		}
		WorldCache cache = WORLDS.get(level);
		LastQuery last = cache == null ? null : cache.mobs.get(mob);
		return last != null && last.deferredAt == level.m_46467_();
	}

	public static void clearDeferred(Mob mob) {
		if (!(mob.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		WorldCache cache = WORLDS.get(level);
		LastQuery last = cache == null ? null : cache.mobs.get(mob);

		if (last != null) {
			last.deferredAt = Long.MIN_VALUE;
		}
	}

	public static Statistics statistics(ServerLevel level) {
		WorldCache cache = WORLDS.get(level);
		return cache == null
				? new Statistics(0L, 0L, 0L)
				: new Statistics(
						cache.computed, cache.reused, cache.deferred);
	}

	public static long terrainVersion(ServerLevel level) {
		WorldCache cache = WORLDS.get(level);
		return cache == null ? 0L : cache.blockVersion;
	}

	public static void clear(ServerLevel level) {
		WORLDS.remove(level);
	}

	/**
	 * Each level's own game time is read. Drops old routes, emptied keys, state of mobs with
	 * m_6084_ false or m_213877_ true or last computed over 200 ticks ago, and expired tickets;
	 * chunk counters are wiped once no route is left to compare them.
	 */
	public static void clearExpired(long ignoredGameTime) {
		for (Map.Entry<ServerLevel, WorldCache> world : WORLDS.entrySet()) {
			long now = world.getKey().m_46467_();
			WorldCache cache = world.getValue();
			cache.routes.values().forEach(routes -> routes.removeIf(
					route ->
							now < route.createdAt
									|| now - route.createdAt >= SUCCESS_TTL));
			cache.routes.values().removeIf(List::isEmpty);
			cache.mobs.entrySet().removeIf(
					entry ->
							!entry.getKey().m_6084_()
									|| entry.getKey().m_213877_()
									|| (entry.getValue().computedAt != Long.MIN_VALUE
											&& now - entry
													.getValue()
													.computedAt > 200L));
			removeExpiredTickets(world.getKey(), cache, now);

			if (cache.routes.isEmpty()) {
				cache.chunkVersions.clear();
			}
		}
	}

	/**
	 * Also drops a ticket whose mob moved to another level or whose requestedAt is in the future.
	 */
	private static void removeExpiredTickets(ServerLevel level, WorldCache cache, long now) {
		cache.waiting.values().removeIf(ticket -> {
			Mob mob = ticket.mob.get();
			return mob == null
					|| !mob.m_6084_()
					|| mob.m_213877_()
					|| mob.m_9236_() != level
					|| now < ticket.requestedAt
					|| now - ticket.requestedAt
							> WAITING_TICKET_TTL;
		});
	}

	/**
	 * Each change raises blockVersion, ending failure replay level-wide; a chunk counter moves
	 * only once a route has registered that chunk. Past 4096 tracked chunks the map is cleared and
	 * epoch raised, failing every stored route in isCurrent.
	 */
	public static void onBlockChanged(Level level, BlockPos pos) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		WorldCache cache = WORLDS.get(serverLevel);

		if (cache == null) {
			return;
		}
		++cache.blockVersion;
		long chunk = chunkKey(pos);

		if (cache.chunkVersions.containsKey(chunk)) {
			cache.chunkVersions.merge(chunk, 1L, Long::sum);
		}

		if (cache.chunkVersions.size() > 4096) {
			cache.chunkVersions.clear();
			++cache.epoch;
		}
	}

	/**
	 * Null stays null; each node goes through NodeData so the copy shares no Node, and the
	 * m_77399_ value is carried over.
	 */
	public static Path independentCopy(Path path) {
		if (path == null) {
			return null;
		}
		List<Node> nodes = new ArrayList<>(path.m_77398_());

		for (int index = 0; index < path.m_77398_(); ++index) {
			Node source = path.m_77375_(index);
			nodes.add(new NodeData(source.f_77271_, source.f_77272_, source.f_77273_,
					source.f_77282_, source.f_77281_, source.f_77280_)
					.newNode());
		}
		Path copy = new Path(nodes, path.m_77406_(), path.m_77403_());
		copy.m_77393_(path.m_77399_());
		return copy;
	}

	/**
	 * abilities packs four evaluator flags into bits 1, 2, 4 and 8; targets pass through m_7949_
	 * and are sorted by m_121878_.
	 */
	private static Key key(Mob mob, PathNavigation navigation,
			Set<BlockPos> targets, int offset,
			boolean upward, int accuracy, float range,
			float visitedMultiplier) {
		NodeEvaluator evaluator = navigation.m_26575_();
		int abilities = (evaluator.m_77361_() ? 1 : 0)
				| (evaluator.m_77360_() ? 2 : 0)
				| (evaluator.m_77357_() ? 4 : 0)
				| (evaluator.m_255100_() ? 8 : 0);
		List<Integer> maluses = new ArrayList<>(PATH_TYPES.length);
		for (BlockPathTypes type : PATH_TYPES) {
			maluses.add(Float.floatToIntBits(mob.m_21439_(type)));
		}
		Profile profile = new Profile(navigation.getClass(), evaluator.getClass(),
				Float.floatToIntBits(mob.m_20205_()),
				Float.floatToIntBits(mob.m_20206_()),
				Float.floatToIntBits(mob.m_274421_()), mob.m_6056_(),
				abilities, List.copyOf(maluses));
		List<BlockPos> sortedTargets = targets.stream()
				.map(BlockPos::m_7949_)
				.sorted(Comparator.comparingLong(BlockPos::m_121878_))
				.toList();
		return new Key(profile, sortedTargets, offset, upward,
				accuracy, Float.floatToIntBits(range),
				Float.floatToIntBits(visitedMultiplier));
	}

	/**
	 * x>>4 fills the high 32 bits and z>>4 the low 32, masked so a negative z leaves the high half
	 * alone; x=35, z=-1 gives 2 high and 0xFFFFFFFF low.
	 */
	private static long chunkKey(BlockPos pos) {
		return ((long) (pos.m_123341_() >> 4) << 32)
				^ (((long) pos.m_123343_() >> 4) & 0xFFFFFFFFL);
	}

	/**
	 * Rejects unloaded cells and cells whose block below has a shape with m_83281_ true, needs the
	 * m_77611_ floor within 0.125 of the mob's m_20186_, then builds a box from m_20191_ along the
	 * move to the cell centre and passes only if m_186434_ yields nothing.
	 */
	private static boolean canEnter(Mob mob, BlockPos position) {
		if (!mob.m_9236_().m_46805_(position)
				|| mob.m_9236_().m_8055_(position.m_7495_())
					.m_60812_(mob.m_9236_(), position.m_7495_())
					.m_83281_()) {
			return false;
		}
		double floor =
				WalkNodeEvaluator.m_77611_(mob.m_9236_(), position);
		if (Math.abs(floor - mob.m_20186_()) > 0.125D) {
			return false;
		}
		Vec3 destination = new Vec3(
				position.m_123341_() + 0.5D, floor,
				position.m_123343_() + 0.5D);
		Vec3 displacement = destination.m_82546_(mob.m_20182_());
		AABB swept = mob.m_20191_().m_82369_(displacement)
				.m_82406_(0.001D);
		return !mob.m_9236_().m_186434_(mob, swept).iterator().hasNext();
	}
}
