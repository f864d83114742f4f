/*
 * Builds a seeded graph of TalentNode objects for the talent screen and returns it as a list of
 * positioned, linked nodes. For 200 nodes or fewer, generate places entry nodes near the centre,
 * scatters skill, item and entity nodes with a minimum spacing, and sets teleport pairs on an
 * outer ring. It then links nodes nearest-first, rejecting any link that passes close to another
 * node or crosses an existing link. Reachability from the entry nodes is computed by
 * getReachableSet, which treats links as undirected; ensureAllConnectedToEntries and the optional
 * removal pass both re-check it after every change. Above 200 nodes, generateLarge copies
 * positions and adjacency from OrganicTalentLayout instead.
 */
package org.com.bunkercore.talent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.util.Mth;

import org.com.bunkercore.capability.BunkerCoreRegistry;
import org.com.bunkercore.screen.talent.TalentNode;

/**
 * 程序化网络生成：
 * 1) 先确定入口 / 功能 / 传送节点位置；
 * 2) 再按距离由近到远连边，每节点最多 4 条连接；
 * 3) 补边保证所有节点可从入口到达，再按 removeLimit 删除一部分边（不破坏可达性）。
 * 节点数超过 200 时改用大规模布局生成。
 */
public final class TalentWebGenerator {
    private TalentWebGenerator() {
    }

    /**
     * Clamps entryLimit to 1..50, pairLimit to 1..10 and removeLimit to 0..60 percent, then works
     * in stages that share the nodes list, byId and one Random seeded with seed, so the order of
     * random draws fixes the result. The window size ww/wh is used only on this small-graph path.
     */
    public static List<TalentNode> generate(long seed, int nodeCount, int entryLimit, int pairLimit, int removeLimit, String callbackPrefix, float cx, float cy, float ww, float wh, boolean withSpecials, boolean bindCosts) {
        if (nodeCount > 200) {
            return generateLarge(seed, nodeCount, entryLimit, pairLimit, removeLimit, callbackPrefix, cx, cy, withSpecials, bindCosts);
        }
        Random rng = new Random(seed);
        int entries = Math.max(1, Math.min(50, entryLimit));
        int pairs = Math.max(1, Math.min(10, pairLimit));
        int teleportCount = pairs * 2;
        int removePercent = Math.max(0, Math.min(60, removeLimit));

        // The node total is raised when needed so every entry, teleport and special node fits, and
        // capped at 200. Example: entries 3, pairs 2, specials on, nodeCount 40 gives usableTotal
        // max(11, 40) = 40.
        int usableTotal = Math.max(entries + pairs * 2 + (withSpecials ? 2 : 0) + (withSpecials ? 2 : 0), Math.min(200, nodeCount));
        int nonTeleport = usableTotal - teleportCount;
        // Continuing the example: nonTeleport 36, skillCount 3 + 2 + max(0, 36 - 3 - 2 - 1 - 1) =
        // 34. So 3 entries, 31 further skills, 1 item, 1 entity and 4 teleports give exactly 40
        // nodes.
        int skillCount = entries + (withSpecials ? 2 : 0) + Math.max(0, nonTeleport - entries - (withSpecials ? 2 : 0) - (withSpecials ? 1 : 0) - (withSpecials ? 1 : 0));
        int itemCount = withSpecials ? 1 : 0;
        int entityCount = withSpecials ? 1 : 0;

        // 候选物品/实体池
        String[] itemPool = {"minecraft:diamond", "minecraft:emerald", "minecraft:gold_ingot", "minecraft:iron_ingot", "minecraft:apple", "minecraft:bread", "minecraft:bow", "minecraft:iron_sword", "minecraft:torch", "minecraft:shield"};
        String[] entityPool = {"minecraft:zombie", "minecraft:skeleton", "minecraft:creeper", "minecraft:spider", "minecraft:enderman", "minecraft:villager", "minecraft:cow", "minecraft:pig", "minecraft:sheep", "minecraft:chicken"};
        String[] shapes = {"rounded_square", "circle", "diamond", "hexagon", "star"};
        String[] particles = {null, "sparkle", "enchant", "flame", "soul", "heart", "end_rod", "crit"};
        // Ids are this prefix plus a running counter, so within one call they are unique and
        // follow list order.
        String prefix = "web_" + seed + "_";
        int counter = 0;
        float edgePadding = 20.0f;
        float edgeSafety = 28.0f;
        // Half-width of the usable square around (cx, cy), never below 220. Example: ww = wh = 600
        // gives 300 - 20 - 15 = 265.
        float maxRx = Math.max(220.0f, Math.min(ww, wh) / 2.0f - edgePadding - 15.0f);
        List<TalentNode> nodes = new ArrayList<>();
        List<TalentNode> entryNodes = new ArrayList<>();
        // With maxRx 265 and 3 entries this is min(58.3, 66) = 58.3, so entries stay close to the
        // centre.
        float entrySpread = Math.min(maxRx * 0.22f, entries * 22.0f);
        for (int i = 0; i < entries; i++) {
            // A single entry sits exactly on the centre. Otherwise entries are spaced evenly in
            // angle with up to ±0.25 rad jitter, at a radius between half and all of entrySpread.
            float angle = (entries == 1) ? 0.0f : (float) Math.PI * 2.0f * i / entries + jitter(rng, 0.25f);
            float radius = (entries == 1) ? 0.0f : entrySpread * 0.5f + rng.nextFloat() * entrySpread * 0.5f;
            float x = Mth.m_14036_(cx + radius * (float) Math.cos(angle), cx - maxRx, cx + maxRx);
            float y = Mth.m_14036_(cy + radius * (float) Math.sin(angle), cy - maxRx, cy + maxRx);
            TalentNode node = new TalentNode(prefix + counter, "天赋 " + (counter + 1), x, y, "minecraft:emerald");
            node.setNodeType("skill");
            node.setEntryNode(true);
            node.setShape(shapes[rng.nextInt(shapes.length)]);
            String particle = particles[rng.nextInt(particles.length)];
            if (particle != null) node.setParticleEffect(particle);
            nodes.add(node);
            entryNodes.add(node);
            counter++;
        }

        List<String> specialTypes = new ArrayList<>();
        for (int i = entries; i < skillCount; i++) specialTypes.add("skill");
        for (int i = 0; i < itemCount; i++) specialTypes.add("item");
        for (int i = 0; i < entityCount; i++) specialTypes.add("entity");
        // The shuffle puts the item and entity nodes at random points in the placement order, so
        // they are not always placed last.
        Collections.shuffle(specialTypes, rng);

        float minNodeDist = 68.0f;
        for (String type : specialTypes) {
            float bestX = cx, bestY = cy, bestMinDist = -1.0f;
            // Up to 30 random tries per node. The first spot at least minNodeDist from every
            // placed node wins; otherwise the try farthest from its nearest neighbour is kept.
            // Taking sqrt of the random value spreads points evenly by area within 0.85 * maxRx.
            for (int attempt = 0; attempt < 30; attempt++) {
                float radius = (float) Math.sqrt(rng.nextFloat()) * (maxRx * 0.85f);
                float angle = rng.nextFloat() * 2.0f * (float) Math.PI;
                float x = cx + radius * (float) Math.cos(angle);
                float y = cy + radius * (float) Math.sin(angle);
                float minDist = Float.MAX_VALUE;
                for (TalentNode node : nodes) {
                    float distance = dist(x, y, node.getX(), node.getY());
                    if (distance < minDist) minDist = distance;
                }
                if (minDist >= minNodeDist) {
                    bestX = x;
                    bestY = y;
                    break;
                }
                if (minDist > bestMinDist) {
                    bestMinDist = minDist;
                    bestX = x;
                    bestY = y;
                }
            }
            bestX = Mth.m_14036_(bestX, cx - maxRx, cx + maxRx);
            bestY = Mth.m_14036_(bestY, cy - maxRx, cy + maxRx);

            TalentNode node;
            if ("item".equals(type)) {
                String item = itemPool[rng.nextInt(itemPool.length)];
                node = new TalentNode(prefix + counter, "物品节点 " + (counter + 1), bestX, bestY, item);
                node.setNodeType("item");
                node.setItemMode("GIVE");
                node.setItemCount(1 + rng.nextInt(3));
            } else if ("entity".equals(type)) {
                String entityId = entityPool[rng.nextInt(entityPool.length)];
                node = new TalentNode(prefix + counter, "实体节点 " + (counter + 1), bestX, bestY, entityId.contains("spawn_egg") ? entityId : "minecraft:zombie_spawn_egg");
                node.setNodeType("entity");
                node.setEntityId(entityId);
            } else {
                node = new TalentNode(prefix + counter, "天赋 " + (counter + 1), bestX, bestY, "minecraft:emerald");
                node.setNodeType("skill");
                node.setShape(shapes[rng.nextInt(shapes.length)]);
                String particle = particles[rng.nextInt(particles.length)];
                if (particle != null) node.setParticleEffect(particle);
            }
            nodes.add(node);
            counter++;
        }

        // Teleports sit at 94% of maxRx, outside the 85% disc used for special nodes.
        float tpRadius = maxRx * 0.94f;
        String[] teleportIds = new String[teleportCount];
        for (int i = 0; i < teleportCount; i++) {
            teleportIds[i] = prefix + (counter + i);
        }
        List<TalentNode> teleports = new ArrayList<>();
        float startAngle = rng.nextFloat() * (float) Math.PI * 2.0f;
        for (int i = 0; i < teleportCount; i++) {
            // The 2 * pairs points are spaced PI / pairs apart, covering the full circle, so point
            // i and point i + pairs face each other. Example: pairs 2 gives angles start + 0, 90,
            // 180 and 270 degrees, each with at most ±0.08 rad jitter.
            float angle = startAngle + (float) Math.PI * i / pairs + jitter(rng, 0.08f);
            float x = Mth.m_14036_(cx + tpRadius * (float) Math.cos(angle), cx - maxRx, cx + maxRx);
            float y = Mth.m_14036_(cy + tpRadius * (float) Math.sin(angle), cy - maxRx, cy + maxRx);
            // The first half of the points are named A and the second half B. Example: pairs 2
            // gives 传送 1A, 2A, 1B, 2B.
            String name = "传送 " + (i % pairs + 1) + (i < pairs ? "A" : "B");
            TalentNode node = new TalentNode(teleportIds[i], name, x, y, i % 2 == 0 ? "minecraft:ender_pearl" : "minecraft:ender_eye");
            node.setNodeType("teleport");
            // 第 i 个与第 i + pairs 个传送点互为跳转目标
            node.setJumpTargetId(teleportIds[(i + pairs) % teleportCount]);
            teleports.add(node);
        }
        nodes.addAll(teleports);
        counter += teleportCount;

        // Links are stored as id strings, so every graph step below resolves them through this
        // map.
        Map<String, TalentNode> byId = new HashMap<>();
        for (TalentNode node : nodes) byId.put(node.getId(), node);

        // 受限近邻网络：按距离由近到远尝试连边，跳过穿过其他节点或与已有边交叉的连线
        int maxEdges = 4;
        List<CandidateEdge> candidateEdges = new ArrayList<>();
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            TalentNode a = nodes.get(i);
            for (int j = i + 1; j < n; j++) {
                TalentNode b = nodes.get(j);
                // Teleport-to-teleport pairs are never candidates, because teleports are joined
                // through their jump targets instead. Pairs farther apart than 0.65 * maxRx (about
                // 172 for maxRx 265) are dropped too.
                if (a.isTeleportNode() && b.isTeleportNode()) continue;
                float d = dist(a.getX(), a.getY(), b.getX(), b.getY());
                if (d > maxRx * 0.65f) continue;
                candidateEdges.add(new CandidateEdge(a, b, d));
            }
        }
        // Sorting by distance makes short links claim the degree budget and the crossing-free
        // space first.
        candidateEdges.sort(Comparator.comparingDouble(e -> e.distance));
        for (CandidateEdge edge : candidateEdges) {
            TalentNode a = edge.a;
            TalentNode b = edge.b;
            // The cap counts only outgoing ids, so a node can end up with more than 4 links once
            // incoming ones are included.
            if (a.getConnectedNodeIds().size() >= maxEdges || b.getConnectedNodeIds().size() >= maxEdges) continue;
            tryAddSafeLink(a, b, nodes, byId, edgeSafety);
        }

        // 保底：所有非入口节点至少从某个入口可达，避免因连边冲突留下孤岛。
        ensureAllConnectedToEntries(nodes, entryNodes, byId, edgeSafety);

        // removeLimit -> 删除边，但保持所有节点从入口可达
        if (removePercent > 0) {
            // Each directed link is collected once. A pair linked both ways therefore appears
            // twice.
            List<TalentNode[]> allEdges = new ArrayList<>();
            for (TalentNode node : nodes) {
                for (String to : node.getConnectedNodeIds()) {
                    TalentNode target = byId.get(to);
                    if (target == null) continue;
                    allEdges.add(new TalentNode[]{node, target});
                }
            }
            Collections.shuffle(allEdges, rng);
            // The target is taken from all links, teleport links included, although those are
            // skipped below. Example: 50 links at 30% gives round(15.0) = 15 removals. The loop
            // can end with fewer if reachability blocks removals.
            int removeCount = Math.round(allEdges.size() * removePercent / 100.0f);
            int removed = 0;
            for (TalentNode[] edge : allEdges) {
                if (removed >= removeCount) break;
                TalentNode from = edge[0];
                TalentNode to = edge[1];
                if (from.isTeleportNode() || to.isTeleportNode()) continue;
                // Both directions are cut so the pair is fully unlinked. If neither direction
                // existed, for example because the reverse entry already removed them, nothing is
                // counted.
                boolean forwardRemoved = from.getConnectedNodeIds().remove(to.getId());
                to.getInputNodeIds().remove(from.getId());
                boolean backwardRemoved = to.getConnectedNodeIds().remove(from.getId());
                from.getInputNodeIds().remove(to.getId());
                if (!forwardRemoved && !backwardRemoved) continue;
                // Every removal triggers a full traversal. A removal is kept only if all nodes are
                // still reachable from some entry.
                if (allReachableFromEntries(nodes, entryNodes, byId)) {
                    removed++;
                    continue;
                }
                // Only the directions that were actually removed are restored, so the original
                // link direction is kept.
                if (forwardRemoved) addSingleLink(from, to);
                if (backwardRemoved) addSingleLink(to, from);
            }
        }

        // Non-teleport nodes get callbackPrefix_1, _2 and so on in list order, while teleports get
        // no callback. Every node starts deactivated.
        int assignedCallback = 0;
        for (TalentNode node : nodes) {
            if (!node.isTeleportNode()) {
                assignedCallback++;
                node.setCallbackId(callbackPrefix + "_" + assignedCallback);
            }
            node.setActivated(false);
        }

        if (bindCosts) {
            List<String> componentIds = new ArrayList<>(BunkerCoreRegistry.getValuedComponentIds());
            if (!componentIds.isEmpty()) {
                for (TalentNode node : nodes) {
                    if (node.isTeleportNode()) continue;
                    // Each non-teleport node gets a random component id from the registry and a
                    // cost from 1 to 100. If the registry is empty, no costs are bound.
                    String componentId = componentIds.get(rng.nextInt(componentIds.size()));
                    int cost = 1 + rng.nextInt(100);
                    TalentCostBinding.set(node, componentId, cost);
                }
            }
        }
        return nodes;
    }

    /**
     * Walks nodes in list order and links each node that is still unreachable to its nearest
     * reachable hub. The hub must be one whose link neither passes within padding of another node
     * centre nor crosses an existing link. The degree cap is not applied here. If no hub
     * qualifies, the node stays unreachable.
     */
    private static void ensureAllConnectedToEntries(List<TalentNode> nodes, List<TalentNode> entryNodes, Map<String, TalentNode> byId, float padding) {
        Set<String> reachable = getReachableSet(entryNodes, byId);
        for (TalentNode node : nodes) {
            if (reachable.contains(node.getId())) continue;
            TalentNode bestHub = null;
            float bestDist = Float.MAX_VALUE;
            for (String id : reachable) {
                TalentNode hub = byId.get(id);
                if (hub == null || hub == node) continue;
                float d = dist(node.getX(), node.getY(), hub.getX(), hub.getY());
                if (d < bestDist && !lineIntersectsNode(node, hub, nodes, padding) && !isEdgeCrossingExisting(node, hub, nodes, byId)) {
                    bestDist = d;
                    bestHub = hub;
                }
            }
            if (bestHub != null) {
                addSingleLink(bestHub, node);
                // Recomputing pulls in the node's whole component, so later nodes from that
                // component are skipped rather than linked again.
                reachable = getReachableSet(entryNodes, byId);
            }
        }
    }

    /**
     * Breadth-first search from every entry node, using a list with a moving head index as the
     * queue. It follows both outgoing and incoming ids, so link direction does not matter for
     * reachability. Ids missing from byId are not expanded.
     */
    private static Set<String> getReachableSet(List<TalentNode> entryNodes, Map<String, TalentNode> byId) {
        Set<String> visited = new HashSet<>();
        List<TalentNode> queue = new ArrayList<>();
        for (TalentNode entry : entryNodes) {
            if (visited.add(entry.getId())) queue.add(entry);
        }
        int head = 0;
        while (head < queue.size()) {
            TalentNode current = queue.get(head++);
            for (String toId : current.getConnectedNodeIds()) {
                TalentNode next = byId.get(toId);
                if (next != null && visited.add(toId)) queue.add(next);
            }
            for (String fromId : current.getInputNodeIds()) {
                TalentNode next = byId.get(fromId);
                if (next != null && visited.add(fromId)) queue.add(next);
            }
        }
        return visited;
    }

    /**
     * A possible link between two non-teleport-pair nodes, with its centre-to-centre distance
     * cached for sorting.
     */
    private static class CandidateEdge {
        final TalentNode a;
        final TalentNode b;
        final float distance;

        CandidateEdge(TalentNode a, TalentNode b, float distance) {
            this.a = a;
            this.b = b;
            this.distance = distance;
        }
    }

    /**
     * Adds a link from a to b only if the line between their centres stays at least padding away
     * from every other node centre and crosses no existing link.
     */
    private static boolean tryAddSafeLink(TalentNode a, TalentNode b, List<TalentNode> nodes, Map<String, TalentNode> byId, float padding) {
        if (a == null || b == null || a == b) return false;
        // An existing a-to-b link counts as success and adds nothing. An existing b-to-a link is
        // not checked here.
        if (a.getConnectedNodeIds().contains(b.getId())) return true;
        if (lineIntersectsNode(a, b, nodes, padding)) return false;
        if (isEdgeCrossingExisting(a, b, nodes, byId)) return false;
        addSingleLink(a, b);
        return true;
    }

    /**
     * Tests the centre-to-centre segment from a to b against every existing link, with both
     * segments taken between node centres (position plus half the size).
     */
    private static boolean isEdgeCrossingExisting(TalentNode a, TalentNode b, List<TalentNode> nodes, Map<String, TalentNode> byId) {
        float ax = a.getX() + a.getSize() / 2.0f, ay = a.getY() + a.getSize() / 2.0f;
        float bx = b.getX() + b.getSize() / 2.0f, by = b.getY() + b.getSize() / 2.0f;
        Set<String> visitedEdges = new HashSet<>();
        for (TalentNode node : nodes) {
            float cx = node.getX() + node.getSize() / 2.0f, cy = node.getY() + node.getSize() / 2.0f;
            for (String toId : node.getConnectedNodeIds()) {
                // The id that sorts first goes first in the key, so a pair linked both ways is
                // tested only once.
                String edgeKey = node.getId().compareTo(toId) < 0 ? node.getId() + "#" + toId : toId + "#" + node.getId();
                if (!visitedEdges.add(edgeKey)) continue;
                TalentNode target = byId.get(toId);
                if (target == null) continue;
                float dx = target.getX() + target.getSize() / 2.0f, dy = target.getY() + target.getSize() / 2.0f;
                if (linesIntersect(ax, ay, bx, by, cx, cy, dx, dy)) return true;
            }
        }
        return false;
    }

    /**
     * Proper-crossing test: the segments cross only when each one's endpoints lie strictly on
     * opposite sides of the other. Touching or collinear cases return false.
     */
    private static boolean linesIntersect(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        // Segments that share an endpoint never count as crossing, so links meeting at a common
        // node are allowed.
        if ((ax == cx && ay == cy) || (ax == dx && ay == dy) || (bx == cx && by == cy) || (bx == dx && by == dy)) return false;
        float d1 = ccw(cx, cy, dx, dy, ax, ay), d2 = ccw(cx, cy, dx, dy, bx, by);
        float d3 = ccw(ax, ay, bx, by, cx, cy), d4 = ccw(ax, ay, bx, by, dx, dy);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    /**
     * Twice the signed area of triangle a, b, c. Its sign tells which side of line a-b point c
     * lies on, and zero means collinear.
     */
    private static float ccw(float ax, float ay, float bx, float by, float cx, float cy) {
        return (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
    }

    private static float dist(float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns a uniform value in [-amount, amount).
     */
    private static float jitter(Random rng, float amount) {
        return (rng.nextFloat() - 0.5f) * 2.0f * amount;
    }

    /**
     * Compares counts only. It holds when the traversal from the entries reaches as many ids as
     * there are nodes.
     */
    private static boolean allReachableFromEntries(List<TalentNode> nodes, List<TalentNode> entryNodes, Map<String, TalentNode> byId) {
        return getReachableSet(entryNodes, byId).size() >= nodes.size();
    }

    /**
     * True when any third node's centre lies closer than padding to the segment between a's and
     * b's centres. generate uses padding 28.
     */
    private static boolean lineIntersectsNode(TalentNode a, TalentNode b, List<TalentNode> nodes, float padding) {
        float ax = a.getX() + a.getSize() / 2.0f, ay = a.getY() + a.getSize() / 2.0f, bx = b.getX() + b.getSize() / 2.0f, by = b.getY() + b.getSize() / 2.0f;
        for (TalentNode node : nodes) {
            if (node == a || node == b) continue;
            float cx = node.getX() + node.getSize() / 2.0f, cy = node.getY() + node.getSize() / 2.0f;
            if (pointToSegmentDist(cx, cy, ax, ay, bx, by) < padding) return true;
        }
        return false;
    }

    private static float pointToSegmentDist(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay, lenSq = dx * dx + dy * dy;
        // A near-zero-length segment is treated as the point a, which avoids dividing by lenSq.
        if (lenSq < 0.001f) {
            dx = px - ax;
            dy = py - ay;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
        // The projection is clamped to the segment. Example: segment (0,0)-(10,0) and point (5,5)
        // give t 0.5 and distance 5, while point (-3,4) gives t clamped from -0.3 to 0 and
        // distance 5 to the endpoint.
        float t = Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / lenSq));
        float projX = ax + t * dx, projY = ay + t * dy;
        dx = px - projX;
        dy = py - projY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Large-graph path: node count is clamped to 201..500000 and positions and links come from
     * OrganicTalentLayout, offset by (cx, cy). The last teleportCount nodes become teleports and
     * the rest are ordinary talents, each with a flat cost of 5 under "money" when bindCosts is
     * set.
     */
    private static List<TalentNode> generateLarge(long seed, int nodeCount, int entryLimit, int pairLimit, int removeLimit, String callbackPrefix, float cx, float cy, boolean withSpecials, boolean bindCosts) {
        int total = Math.max(201, Math.min(500000, nodeCount));
        // Up to 10 pairs, so 0..20 teleports. Unlike generate, a pairLimit of 0 gives no teleports
        // here.
        int teleportCount = Math.min(Math.max(0, pairLimit), 10) * 2;
        int usable = total - teleportCount;

        OrganicTalentLayout layout = OrganicTalentLayout.generate(total, seed, removeLimit);

        List<TalentNode> nodes = new ArrayList<>(total);
        String prefix = "web_" + seed + "_";
        for (int i = 0; i < total; i++) {
            TalentNode node = new TalentNode(prefix + i, "天赋 " + (i + 1), cx + layout.x[i], cy + layout.y[i], "minecraft:emerald");
            if (i < usable) {
                node.setCallbackId(callbackPrefix + "_" + (i + 1));
                // The first min(50, max(1, entryLimit)) nodes become entries. Because usable is at
                // least 181, that many ordinary nodes always exist.
                node.setEntryNode(i < Math.max(1, Math.min(50, entryLimit)));
                if (bindCosts) TalentCostBinding.set(node, "money", 5.0f);
            } else {
                node.setName("传送 " + (i - usable + 1));
                node.setNodeType("teleport");
                node.setIconValue("minecraft:ender_pearl");
                // XOR 1 pairs neighbouring teleports. Example: total 300, 2 pairs gives usable
                // 296; node 296 jumps to 297, 297 to 296, 298 to 299 and 299 to 298.
                node.setJumpTargetId(prefix + (usable + ((i - usable) ^ 1)));
            }
            nodes.add(node);
        }

        // 邻接表每个节点占 5 个槽位
        for (int i = 0; i < total; i++) {
            for (int k = 0; k < layout.degree[i]; k++) {
                int j = layout.neighbors[i * 5 + k];
                // The layout stores up to 5 neighbour indices per node in a flat array. Adding
                // only when i < j makes each pair linked once, directed from the lower index to
                // the higher.
                if (i < j) addSingleLink(nodes.get(i), nodes.get(j));
            }
        }

        // The last two ordinary nodes are turned into the item node and the entity node, replacing
        // two talents rather than adding new nodes.
        if (withSpecials && usable >= 2) {
            nodes.get(usable - 2).setNodeType("item");
            nodes.get(usable - 2).setIconValue("minecraft:iron_ingot");
            nodes.get(usable - 1).setNodeType("entity");
            nodes.get(usable - 1).setEntityId("minecraft:zombie");
        }
        return nodes;
    }

    /**
     * Records one directed link: b's id in a's outgoing list and a's id in b's incoming list.
     * Repeated calls add no duplicates.
     */
    private static void addSingleLink(TalentNode a, TalentNode b) {
        if (!a.getConnectedNodeIds().contains(b.getId())) a.getConnectedNodeIds().add(b.getId());
        if (!b.getInputNodeIds().contains(a.getId())) b.getInputNodeIds().add(a.getId());
    }
}
