/*
 * Relays Forge game events that involve server-side players to talent callbacks. Each listener
 * narrows the event to a ServerPlayer and asks TalentActivationRegistry for that player's dispatch
 * ids. It looks each id up in TalentCallbackRegistry and calls the matching hook with an event
 * context built for that id. Ids without a registered callback are skipped, and any exception a
 * callback throws is swallowed, so one failing talent never stops the rest of the loop or the
 * event itself. The only state is a per-player record of the last main-hand stack, which turns
 * per-tick polling into held-item change notifications.
 */
package org.com.bunkercore.talent;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Forge event listener that dispatches game events to talent callbacks. */
public final class TalentEventHandler {

    /**
     * Last main-hand stack seen for each player UUID, filled only by onPlayerTick. A missing entry
     * means the next qualifying tick always dispatches. Entries leave only through clearHeldCache.
     */
    private static final ConcurrentHashMap<UUID, ItemStack> PREV_HELD = new ConcurrentHashMap<>();

    private TalentEventHandler() {
    }

    /**
     * A death can reach two players: the one returned by m_7639_ on the damage source (the killing
     * side) and the dying entity if it is itself a player. Both branches are tested independently,
     * so a player who matches both receives the hooks of both sides.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            // Every onKillEntity call finishes before any onLivingDeath call starts. Dispatch ids
            // are fetched again for the second loop rather than reused from the first.
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onKillEntity(player, TalentActivationRegistry.createEventContext(id), target);
                } catch (Exception ignored) {
                }
            }
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onLivingDeath(player, TalentActivationRegistry.createEventContext(id), target, event.getSource());
                } catch (Exception ignored) {
                }
            }
        }
        // On the victim side, onPlayerDeath runs first, then onLivingDeath with the victim passed
        // both as the talent owner and as the dead entity.
        if (target instanceof ServerPlayer victim) {
            for (String id : TalentActivationRegistry.getDispatchIds(victim)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onPlayerDeath(victim, TalentActivationRegistry.createEventContext(id), event.getSource());
                } catch (Exception ignored) {
                }
            }
            for (String id : TalentActivationRegistry.getDispatchIds(victim)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onLivingDeath(victim, TalentActivationRegistry.createEventContext(id), victim, event.getSource());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * For one hit where player A damages player B, hooks run in this order: A's onDamageEntity,
     * B's onPlayerHurt, A's onLivingHurt, then B's onLivingHurt. Amount, target and source are
     * read once before any callback runs, so every hook receives the same values.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        float amount = event.getAmount();
        LivingEntity target = event.getEntity();
        DamageSource damageSource = event.getSource();

        // The attacker branches run only when the target is not a ServerPlayer or is a different
        // player from the attacker. Self-inflicted damage reaches only the victim branches below.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && (!(event.getEntity() instanceof ServerPlayer victim)
                || victim != attacker)) {
            LivingEntity livingTarget = event.getEntity();
            for (String id : TalentActivationRegistry.getDispatchIds(attacker)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onDamageEntity(attacker, TalentActivationRegistry.createEventContext(id), livingTarget, amount);
                } catch (Exception ignored) {
                }
            }
        }

        // Runs for any damage to a player, including self-inflicted damage and damage whose source
        // yields no player from m_7639_.
        if (event.getEntity() instanceof ServerPlayer victim) {
            for (String id : TalentActivationRegistry.getDispatchIds(victim)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onPlayerHurt(victim, TalentActivationRegistry.createEventContext(id), damageSource, amount);
                } catch (Exception ignored) {
                }
            }
        }
        // Same self-damage exclusion as the first branch, tested against the target read at the
        // start.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && (!(target instanceof ServerPlayer victim)
                || victim != attacker)) {
            for (String id : TalentActivationRegistry.getDispatchIds(attacker)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onLivingHurt(attacker, TalentActivationRegistry.createEventContext(id), target, damageSource, amount);
                } catch (Exception ignored) {
                }
            }
        }

        // The victim is passed twice, as owner and as hurt entity, in the same shape the death
        // handler uses on its victim side.
        if (target instanceof ServerPlayer victim) {
            for (String id : TalentActivationRegistry.getDispatchIds(victim)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onLivingHurt(victim, TalentActivationRegistry.createEventContext(id), victim, damageSource, amount);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Dispatches only when a server player crits a living entity. Callbacks receive the damage
     * modifier as the event holds it when this listener runs, as a number and not the event.
     */
    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof LivingEntity target) {
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onCriticalHit(player, TalentActivationRegistry.createEventContext(id), target, event.getDamageModifier());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * HIGH priority makes this run before normal-priority listeners. Events already cancelled by
     * earlier listeners are skipped, but a cancellation made by a later listener comes after the
     * callbacks have already been notified.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()) return;
        if (event.getPlayer() instanceof ServerPlayer player) {
            BlockPos pos = event.getPos();
            BlockState state = event.getState();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onBlockBreak(player, TalentActivationRegistry.createEventContext(id), pos, state);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Unlike onBlockBreak, this uses default priority and does not check for cancellation.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BlockPos pos = event.getPos();
            BlockState placed = event.getState();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onBlockPlace(player, TalentActivationRegistry.createEventContext(id), pos, placed);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            BlockPos pos = event.getPos();
            // The block state is looked up from the level at the clicked position with m_8055_,
            // not taken from the event.
            BlockState state = event.getLevel().m_8055_(pos);
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onBlockInteract(player, TalentActivationRegistry.createEventContext(id), pos, state);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ItemStack crafted = event.getCrafting();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onItemCrafted(player, TalentActivationRegistry.createEventContext(id), crafted);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        // Cancelled pickups are ignored. This listener uses default priority, so it only sees
        // cancellations made by listeners that ran before it.
        if (event.isCanceled()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // The stack comes from m_32055_ on the picked-up item entity and is read once before
            // the loop.
            ItemStack stack = event.getItem().m_32055_();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onItemPickedUp(player, TalentActivationRegistry.createEventContext(id), stack);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemUsed(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // The stack passed is the one the event reports for the hand used.
            ItemStack stack = event.getItemStack();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onItemUsed(player, TalentActivationRegistry.createEventContext(id), stack);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        // Only interactions with living entities dispatch; other targets are ignored.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof LivingEntity target) {
            ItemStack stack = event.getItemStack();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onEntityInteract(player, TalentActivationRegistry.createEventContext(id), target, stack);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Dispatches to the player being targeted, not to the mob; the mob is passed as the entity
     * argument. A null or non-player new target dispatches nothing.
     */
    @SubscribeEvent
    public static void onEntityTarget(LivingChangeTargetEvent event) {
        if (event.getNewTarget() instanceof ServerPlayer player) {
            LivingEntity entity = event.getEntity();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onEntityTarget(player, TalentActivationRegistry.createEventContext(id), entity);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onPlayerJump(player, TalentActivationRegistry.createEventContext(id));
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            float distance = event.getDistance();
            // Distance and multiplier are read before the loop, so every callback sees the event's
            // values as of this listener.
            float multiplier = event.getDamageMultiplier();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onPlayerFall(player, TalentActivationRegistry.createEventContext(id), distance, multiplier);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onXpLevelChange(PlayerXpEvent.LevelChange event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The level count is passed exactly as the event carries it, with no clamping or sign
            // check.
            int levels = event.getLevels();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onXpLevelChange(player, TalentActivationRegistry.createEventContext(id), levels);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Advancement advancement = event.getAdvancement();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onAdvancement(player, TalentActivationRegistry.createEventContext(id), advancement);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Both dimension keys are passed through unchanged to every callback.
            ResourceKey from = event.getFrom();
            ResourceKey to = event.getTo();
            for (String id : TalentActivationRegistry.getDispatchIds(player)) {
                TalentCallback callback = TalentCallbackRegistry.get(id);
                if (callback == null) continue;
                try {
                    callback.onDimensionChange(player, TalentActivationRegistry.createEventContext(id), from, to);
                } catch (Exception ignored) {
                }
            }
        }
    }

    // held-item change (per tick, only when something is listening)
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both phases; acting only on END gives at most one check per player
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Players with no dispatch ids return before the cache is touched. Their stored stack can
        // therefore be stale when ids appear again, which may fire a change on that first tick.
        if (TalentActivationRegistry.getDispatchIds(player).isEmpty()) return;

        ItemStack main = player.m_21205_();
        ItemStack prev = PREV_HELD.get(player.m_20148_());
        // With no stored entry (prev null) the tick always dispatches. Example: the stored stack
        // is a sword and the player switches to a pickaxe. m_150942_ compares the two, and unless
        // it reports a match, the m_41777_ result of the pickaxe is stored and every callback gets
        // onItemHeldChange.
        if (prev != null && ItemStack.m_150942_(prev, main)) return;

        // The cache is updated before any callback runs, so a throwing callback still leaves the
        // new stack recorded and the same change is not reported again next tick. Callbacks
        // receive main itself, not the stored value.
        PREV_HELD.put(player.m_20148_(), main.m_41777_());
        for (String id : TalentActivationRegistry.getDispatchIds(player)) {
            TalentCallback callback = TalentCallbackRegistry.get(id);
            if (callback == null) continue;
            try {
                callback.onItemHeldChange(player, TalentActivationRegistry.createEventContext(id), main);
            } catch (Exception ignored) {
            }
        }
    }

    /** Clears the per-player held-item cache. */
    public static void clearHeldCache(UUID playerId) {
        // Removing the entry makes the next END tick dispatch onItemHeldChange even if the held
        // stack is unchanged, provided the player has dispatch ids.
        PREV_HELD.remove(playerId);
    }
}
