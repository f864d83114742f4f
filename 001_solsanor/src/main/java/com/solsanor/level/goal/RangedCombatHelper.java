/*
 * Decides whether a mob can make a ranged attack, and with which hand and weapon, for vanilla
 * ranged items and TaCZ guns. It also hands out a per-mob lease so that one owner at a time drives
 * the ranged attack. activeRangedHand feeds getGunStack, hasUsableGun and canEngageTarget, which
 * together check the target, the config switches, ammo and range. The lease is kept in three
 * places: OWNERS, a LOCK_KEY flag in the mob's persistent data, and a RANGED claim with
 * ActionArbiter. The owner must call claim again within LEASE_MAX ticks, or current drops all
 * three. All state sits in static maps keyed weakly by mob and shared by every caller.
 */
package com.solsanor.level.goal;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.compat.tacz.TaczCombatCompat;
import com.solsanor.config.ConfigData;
import com.solsanor.utils.ModUtils;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Shared equipment and reservation rules for mob-driven ranged attacks.
 */
public final class RangedCombatHelper {

    /**
     * Boolean flag set in the mob's persistent data while a lease is held, and removed each time
     * the lease is dropped or released.
     */
    private static final String LOCK_KEY = ModUtils.KeyWraps("ranged_attack_lock");
    /**
     * Heartbeat window in game ticks; current expires a lease whose last claim is more than 10
     * ticks old.
     */
    private static final long LEASE_MAX = 10L;
    private static final Map<Mob, Lease> OWNERS = new WeakHashMap<>();
    /**
     * Gun stack each mob last drew through bindDrawnGun; busyDrawnGun compares it by identity
     * against the stacks now held.
     */
    private static final Map<Mob, ItemStack> DRAWN_GUNS = new WeakHashMap<>();
    private static final Map<Mob, AmmoChecks> AMMO_CHECKS = new WeakHashMap<>();

    private static final class AmmoChecks {
        long tick;
        // Keyed by stack identity; cleared whenever the game tick changes.
        final Map<ItemStack, AmmoCheck> guns = new IdentityHashMap<>();
    }

    /**
     * Snapshot taken when ammo was checked; a cached result is reused only if the id, loaded count
     * and chamber flag still match, so firing or reloading within the same tick forces a fresh
     * hasAmmo call.
     */
    private record AmmoCheck(ResourceLocation id, int loaded, boolean chambered, boolean usable) {}

    /**
     * owner is compared by reference in claim, owns and release; heartbeat is the game time of the
     * latest successful claim.
     */
    private static final class Lease {
        final Object owner;
        long heartbeat;

        Lease(Object owner, long now) {
            this.owner = owner;
            this.heartbeat = now;
        }
    }

    private RangedCombatHelper() {
    }

    /**
     * Fails for a null mob or one failing m_6084_ or m_213877_; a null target, one failing
     * m_6084_, or one whose m_9236_ differs; players with m_7500_ or m_5833_; and targets where
     * m_7307_ holds or whose m_6095_ equals the mob's.
     */
    public static boolean hasValidTarget(Mob entity) {
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) {
            return false;
        }
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_() || target.m_9236_() != entity.m_9236_()) {
            return false;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        return !entity.m_7307_(target) && entity.m_6095_() != target.m_6095_();
    }

    /**
     * Either hand counts; ammo and hand priority are not checked.
     */
    public static boolean isHoldingGun(Mob entity) {
        return TaczCombatCompat.isGun(entity.m_21205_())
                || TaczCombatCompat.isGun(entity.m_21206_());
    }

    /** Whether the stack in the active ranged hand is a usable gun. */
    public static boolean hasUsableGun(Mob entity) {
        InteractionHand hand = activeRangedHand(entity);
        if (hand == null) {
            return false;
        }
        return hasUsableGun(entity, entity.m_21120_(hand));
    }

    /**
     * Priority order: a gun busy with an action, then the active ranged hand (empty if that hand
     * holds a non-gun such as a bow), then nothing if a melee weapon is in the main hand, then a
     * main-hand gun, then an off-hand gun.
     */
    public static ItemStack getGunStack(Mob entity) {
        ItemStack busy = busyDrawnGun(entity);
        if (!busy.m_41619_()) {
            return busy;
        }
        InteractionHand active = activeRangedHand(entity);
        if (active != null) {
            ItemStack held = entity.m_21120_(active);
            return TaczCombatCompat.isGun(held) ? held : ItemStack.f_41583_;
        }
        if (isMeleeWeapon(entity.m_21205_())) {
            return ItemStack.f_41583_;
        }
        // Reached only when no hand qualified in activeRangedHand, so the gun returned here can be
        // one that failed hasUsableGun.
        if (TaczCombatCompat.isGun(entity.m_21205_())) {
            return entity.m_21205_();
        }
        if (TaczCombatCompat.isGun(entity.m_21206_())) {
            return entity.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Yields the bound gun only while TaCZ is enabled, the exact stack is still in one of the
     * hands, it is still a gun, and TaCZ reports an action in progress; otherwise it yields the
     * empty stack.
     */
    private static ItemStack busyDrawnGun(Mob entity) {
        if (!TaczCombatCompat.enabled()) {
            return ItemStack.f_41583_;
        }
        ItemStack stored = DRAWN_GUNS.get(entity);
        if (stored == null || (stored != entity.m_21205_() && stored != entity.m_21206_())
                || !TaczCombatCompat.isGun(stored)) {
            return ItemStack.f_41583_;
        }
        return TaczCombatCompat.actionBusy(entity) ? stored : ItemStack.f_41583_;
    }

    /** Picks the hand holding an enabled ranged weapon or usable gun, or null if none applies. */
    public static InteractionHand activeRangedHand(Mob entity) {
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) {
            return null;
        }
        // A gun in the middle of an action keeps its hand, whatever its ammo or the other checks
        // say.
        ItemStack busyGun = busyDrawnGun(entity);
        if (!busyGun.m_41619_()) {
            return busyGun == entity.m_21205_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        }
        // While the mob is using an enabled vanilla ranged item (m_6117_ and m_21211_), the hand
        // it is using it in is kept.
        if (entity.m_6117_() && isVanillaRangedEnabled(entity.m_21211_())) {
            return entity.m_7655_();
        }
        ItemStack main = entity.m_21205_();
        if (isVanillaRangedEnabled(main) || hasUsableGun(entity, main)) {
            return InteractionHand.MAIN_HAND;
        }
        // A melee weapon in the main hand blocks the off hand unless the mob is mounted, or unless
        // it has a valid target and CombatStyleProfile wants ranged given the m_20280_ value and
        // the difference of their m_20186_ values. hasValidTarget runs first, so m_5448_ is
        // non-null when dereferenced.
        if (!MountedMovement.active(entity) && isMeleeWeapon(main)
                && (!hasValidTarget(entity) || !CombatStyleProfile.of(entity).wantsRanged(
                        entity.m_20280_(entity.m_5448_()), entity.m_5448_().m_20186_() - entity.m_20186_(),
                        true, false))) {
            return null;
        }
        ItemStack off = entity.m_21206_();
        return (isVanillaRangedEnabled(off) || hasUsableGun(entity, off))
                ? InteractionHand.OFF_HAND : null;
    }

    public static boolean isMeleeWeapon(ItemStack stack) {
        return stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem;
    }

    /** 0: TaCZ, 1-4: vanilla families, -1: not ranged. */
    public static int rangedFamily(ItemStack stack) {
        if (TaczCombatCompat.isGun(stack)) {
            return 0;
        }
        if (stack.m_41720_() instanceof BowItem) {
            return 1;
        }
        if (stack.m_41720_() instanceof CrossbowItem) {
            return 2;
        }
        if (stack.m_41720_() instanceof TridentItem) {
            return 3;
        }
        // Only the three Items constants reach here; bows, crossbows and tridents have already
        // returned.
        if (isVanillaRanged(stack)) {
            return 4;
        }
        return -1;
    }

    /**
     * Non-guns get 16 if vanilla ranged, else 0. A gun gets 24 when config is missing, otherwise
     * the radius of its matching TaczData entry.
     */
    public static double effectiveRange(ItemStack stack) {
        ResourceLocation id = TaczCombatCompat.gunId(stack);
        if (id == null) {
            return isVanillaRanged(stack) ? 16.0D : 0.0D;
        }
        CommonBuild config = ConfigData.commonConfigData;
        if (config == null || config.taczData == null) {
            return 24.0D;
        }
        for (CommonBuild.TaczData data : config.taczData.values()) {
            // Each configured id is parsed with m_135820_ and compared with the gun id; the first
            // match wins, and a negative radius is clamped, e.g. -5 gives 0.
            if (data != null && data.id != null && id.equals(ResourceLocation.m_135820_(data.id))) {
                return Math.max(0, data.radius);
            }
        }
        return 24.0D;
    }

    /**
     * A null or empty stack unbinds the mob instead of storing it.
     */
    public static void bindDrawnGun(Mob entity, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            DRAWN_GUNS.remove(entity);
        } else {
            DRAWN_GUNS.put(entity, stack);
        }
    }

    /**
     * Guns that skip ammo checks are always usable; otherwise the ammo result is cached per stack
     * for the current tick while its id, loaded count and chamber state stay the same.
     */
    public static boolean hasUsableGun(Mob entity, ItemStack stack) {
        // Fails early for a dead or removed mob, a null stack, disabled TaCZ, or a stack with no
        // gun state.
        if (entity == null || !entity.m_6084_() || entity.m_213877_()
                || stack == null || !TaczCombatCompat.enabled()) {
            return false;
        }
        TaczCombatCompat.GunState state = TaczCombatCompat.state(entity, stack);
        if (state == null) {
            return false;
        }
        if (!state.checkAmmo()) {
            return true;
        }
        // Ammo cache for this mob; entries from an earlier tick are wiped, so a result never
        // outlives the tick it was computed in.
        AmmoChecks checks = AMMO_CHECKS.computeIfAbsent(entity, e -> new AmmoChecks());
        long now = entity.m_9236_().m_46467_();
        if (checks.tick != now) {
            checks.tick = now;
            checks.guns.clear();
        }
        ResourceLocation id = state.id();
        int loaded = state.loaded();
        boolean chambered = state.chambered();
        AmmoCheck cached = checks.guns.get(stack);
        if (cached != null && cached.id.equals(id)
                && cached.loaded == loaded && cached.chambered == chambered) {
            return cached.usable;
        }
        // Cache miss or changed state: ask TaCZ and store the result under this exact stack.
        boolean usable = TaczCombatCompat.hasAmmo(entity, stack);
        checks.guns.put(stack, new AmmoCheck(id, loaded, chambered, usable));
        return usable;
    }

    public static boolean isGunActionBusy(Mob entity) {
        return TaczCombatCompat.enabled() && isHoldingGun(entity)
                && TaczCombatCompat.actionBusy(entity);
    }

    public static boolean isVanillaRanged(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem
                || item == Items.f_42452_
                || item == Items.f_42521_
                || item == Items.f_42612_;
    }

    public static boolean vanillaRangedFamilyEnabled(int family) {
        if (family < 1 || family > 4) {
            return false;
        }
        // Family 3 uses the trident switches, and 1, 2 and 4 share the bow switches; e.g. a
        // crossbow is gated by "bow" and "bow_enable".
        String stage = family == 3 ? "trident" : "bow";
        if (!ConfigData.isDayEnable(stage)) {
            return false;
        }
        return ConfigData.isModeEnable(stage + "_enable");
    }

    public static boolean isVanillaRangedEnabled(ItemStack stack) {
        if (!isVanillaRanged(stack)) {
            return false;
        }
        // Only trident versus the rest is told apart, so crossbows and the other vanilla items are
        // passed as family 1.
        return vanillaRangedFamilyEnabled(stack.m_41720_() instanceof TridentItem ? 3 : 1);
    }

    public static boolean canEngageTarget(Mob entity) {
        if (!hasValidTarget(entity)) {
            return false;
        }
        InteractionHand hand = activeRangedHand(entity);
        if (hand == null) {
            return false;
        }
        ItemStack stack = entity.m_21120_(hand);
        if (TaczCombatCompat.isGun(stack)) {
            // Guns must also have ammo and both spawn_tacz switches on.
            if (!hasUsableGun(entity, stack)
                    || !ConfigData.isDayEnable("spawn_tacz")
                    || !ConfigData.isModeEnable("spawn_tacz_enable")) {
                return false;
            }
        } else if (!isVanillaRangedEnabled(stack)) {
            return false;
        }
        // Compares m_20280_ against the squared range, e.g. a vanilla weapon's 16 gives 256, and
        // then requires m_148306_ on m_21574_ for the target.
        double range = effectiveRange(stack);
        return entity.m_20280_(entity.m_5448_()) <= range * range
                && entity.m_21574_().m_148306_(entity.m_5448_());
    }

    /**
     * Returns the live lease. A lease is dropped when its heartbeat is older than LEASE_MAX ticks,
     * the mob is dead or removed, or, while not mounted, the ranged driver no longer leads.
     */
    private static Lease current(Mob entity) {
        if (entity == null) {
            return null;
        }
        Lease lease = OWNERS.get(entity);
        if (lease != null) {
            // E.g. heartbeat 100 at tick 111 gives 11 > 10, so the lease expires; at tick 110 it
            // survives. A negative elapsed also expires it, and a mounted mob keeps its lease
            // without being the RANGED driver.
            long elapsed = entity.m_9236_().m_46467_() - lease.heartbeat;
            if (elapsed < 0L || elapsed > LEASE_MAX || !entity.m_6084_() || entity.m_213877_()
                    || !(MountedMovement.active(entity)
                            || ActionArbiter.peekDriver(entity) == ActionArbiter.Driver.RANGED)) {
                OWNERS.remove(entity);
                entity.getPersistentData().m_128473_(LOCK_KEY);
                ActionArbiter.release(entity, ActionArbiter.Driver.RANGED);
                return null;
            }
        }
        // Without a lease, clear any leftover lock flag and ranged driver claim.
        if (lease == null) {
            entity.getPersistentData().m_128473_(LOCK_KEY);
            ActionArbiter.release(entity, ActionArbiter.Driver.RANGED);
        }
        return lease;
    }

    public static boolean isActive(Mob entity) {
        return current(entity) != null;
    }

    /** Returns whether another movement driver currently blocks ranged combat. */
    public static boolean movementBlocksCombat(Mob entity) {
        // A mounted mob is never blocked.
        if (MountedMovement.active(entity)) {
            return false;
        }
        ActionArbiter.Driver driver = ActionArbiter.peekDriver(entity);
        // A BUILD_FOLLOW driver gives way only when the target can be engaged right now.
        if (driver == ActionArbiter.Driver.BUILD_FOLLOW && !canEngageTarget(entity)) {
            return true;
        }
        return ActionArbiter.isBlockedByOther(entity, ActionArbiter.Driver.RANGED);
    }

    public static boolean claim(Mob entity, Object owner) {
        if (entity == null || !entity.m_6084_() || entity.m_213877_() || owner == null) {
            return false;
        }
        // current may expire a stale lease first; with no lease it also releases RANGED, so
        // tryClaim below starts fresh.
        Lease existing = current(entity);
        if ((existing != null && existing.owner != owner)
                || movementBlocksCombat(entity)
                || (!MountedMovement.active(entity)
                        && !ActionArbiter.tryClaim(entity, ActionArbiter.Driver.RANGED))) {
            return false;
        }
        // A repeat claim by the same owner only refreshes the heartbeat, which keeps the lease
        // alive for another LEASE_MAX ticks.
        if (existing == null) {
            OWNERS.put(entity, new Lease(owner, entity.m_9236_().m_46467_()));
        } else {
            existing.heartbeat = entity.m_9236_().m_46467_();
        }
        entity.getPersistentData().m_128379_(LOCK_KEY, true);
        return true;
    }

    public static boolean owns(Mob entity, Object owner) {
        // Going through current means this check can itself expire the lease and release the lock.
        Lease lease = current(entity);
        return lease != null && lease.owner == owner;
    }

    /** Owner-independent reset. */
    public static void clear(Mob entity) {
        // Unlike release, this ignores the owner and also drops the cached ammo results and the
        // drawn gun.
        AMMO_CHECKS.remove(entity);
        DRAWN_GUNS.remove(entity);
        OWNERS.remove(entity);
        entity.getPersistentData().m_128473_(LOCK_KEY);
        ActionArbiter.release(entity, ActionArbiter.Driver.RANGED);
    }

    public static void release(Mob entity, Object owner) {
        Lease lease = current(entity);
        // Calls from any other owner, or when no live lease exists, change nothing here.
        if (lease != null && lease.owner == owner) {
            OWNERS.remove(entity);
            entity.getPersistentData().m_128473_(LOCK_KEY);
            ActionArbiter.release(entity, ActionArbiter.Driver.RANGED);
        }
    }
}
