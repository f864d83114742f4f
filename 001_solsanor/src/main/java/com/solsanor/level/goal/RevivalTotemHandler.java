/*
 * Decides by chance whether a zombie survives by spending an undying totem from its virtual
 * inventory, and fills new zombies' virtual inventories with gear tiered by effective day.
 * tryRevive spends the totem and calls startRevival, which writes the ritual keys into the
 * zombie's persistent data. tickRevival must then be called every tick while the state key is 1:
 * it lifts the zombie back up and clears the keys when time runs out. isReviving and
 * shouldImmuneDamage read that same state key. initZombieInventory equips a zombie once.
 * refreshMiningTools later swaps the tools marked as supplied when the day tier changes.
 */
package com.solsanor.level.goal;

import com.solsanor.compat.tacz.TaczEquipmentApi;
import com.solsanor.config.ConfigData;
import com.solsanor.event.helper.tool.ToolHelper;
import com.solsanor.event.helper.weapon.WeaponHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.RegisterItem;
import com.solsanor.utils.ModUtils;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 丧尸不死图腾: 按概率消耗背包中的不死图腾, 触发"起尸仪式".
 * <p>
 * 仪式流程:
 * 1. 消耗 1 个不死图腾, 恢复一半生命并清除效果
 * 2. 丧尸下沉 1 格, 停止移动, 开始上浮
 * 3. 持续固定时间后
 * 4. 结束仪式, 继续行动
 * <p>
 * 免疫: 仪式持续期间免疫部分环境伤害 (见 shouldImmuneDamage)
 * <p>
 * 武器生成: 根据天数解锁更强的近战武器
 * 方块挖掘: 根据天数解锁更强的镐/斧, 丧尸通过虚拟背包获得
 */
public class RevivalTotemHandler {

    /**
     * Ritual keys live in the zombie's persistent data. State 1 means a ritual is running. At the
     * end the state is set back to 0 and the other three keys are removed.
     */
    private static final String REVIVAL_STATE_KEY = ModUtils.KeyWraps("revival_state");
    private static final String REVIVAL_TICKS_KEY = ModUtils.KeyWraps("revival_ticks");
    private static final String REVIVAL_TOTAL_KEY = ModUtils.KeyWraps("revival_total");
    private static final String REVIVAL_START_Y_KEY = ModUtils.KeyWraps("revival_start_y");
    /**
     * The source flag is written into a tool stack's tag so refreshSuppliedMiningTool can tell
     * supplied tools apart. The stage key holds the tier index last applied to this zombie.
     */
    private static final String MINING_TOOL_SOURCE = ModUtils.KeyWraps("supplied_mining_tool");
    private static final String MINING_TOOL_STAGE = ModUtils.KeyWraps("mining_tool_stage");

    /** 复活持续时间 (tick), 4秒 */
    public static final int REVIVAL_DURATION = 80;

    /** 触发概率 */
    public static final double REVIVAL_CHANCE = 0.35;

    /**
     * 尝试触发不死图腾效果.
     * @return true 如果成功触发
     */
    public static boolean tryRevive(Zombie zombie) {
        // Revival only runs on the server side; the client side always reports no revival.
        if (zombie.m_9236_().f_46443_)
            return false;

        // 概率判定
        if (zombie.m_217043_().m_188501_() > REVIVAL_CHANCE)
            return false;

        // 检查是否背包中有不死图腾（死亡事件里血量为 0，取已有背包而不检查存活）
        ZombieVirtualInventory inv = ZombieVirtualInventory.getExisting(zombie);
        // The chance roll comes first, so a zombie without an inventory or totem still consumes a
        // random draw. A roll of 0.35 or below passes, for example 0.2.
        if (inv == null || !inv.hasItem(Items.f_42747_, 1))
            return false;

        // 消耗图腾
        inv.removeItem(Items.f_42747_, 1);

        // 启动仪式
        startRevival(zombie);
        return true;
    }

    private static void startRevival(Zombie zombie) {
        CompoundTag data = zombie.getPersistentData();
        // The start Y is stored one block below the current height because the zombie is moved
        // down one block at the end of this method, and tickRevival raises it from there.
        data.m_128405_(REVIVAL_STATE_KEY, 1);
        data.m_128405_(REVIVAL_TICKS_KEY, 0);
        data.m_128405_(REVIVAL_TOTAL_KEY, REVIVAL_DURATION);
        data.m_128347_(REVIVAL_START_Y_KEY, zombie.m_20186_() - 1.0);

        // Health is set to half of the maximum, e.g. 10 of 20, regardless of the health it had
        // before.
        zombie.m_21153_(zombie.m_21233_() * 0.5f);
        zombie.m_21219_();

        zombie.m_9236_().m_7605_(zombie, (byte) 35);

        zombie.m_9236_().m_6263_(null, zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_(),
            SoundEvents.f_12513_, SoundSource.HOSTILE, 1.0f, 0.8f);

        // Velocity is zeroed before the one-block drop so leftover motion does not carry the
        // zombie away from the ritual spot.
        zombie.m_20256_(Vec3.f_82478_);
        zombie.m_6034_(zombie.m_20185_(), zombie.m_20186_() - 1.0, zombie.m_20189_());
    }

    /**
     * 仪式期间每tick调用.
     * <p>
     * 实现上浮 + 粒子效果.
     */
    public static void tickRevival(Zombie zombie) {
        if (zombie.m_9236_().f_46443_)
            return;

        CompoundTag data = zombie.getPersistentData();
        int state = data.m_128451_(REVIVAL_STATE_KEY);
        if (state != 1)
            return;

        // The total is read from the stored data rather than from REVIVAL_DURATION, so a ritual
        // keeps the length it started with.
        int ticks = data.m_128451_(REVIVAL_TICKS_KEY);
        int total = data.m_128451_(REVIVAL_TOTAL_KEY);
        double startY = data.m_128459_(REVIVAL_START_Y_KEY);

        ticks++;
        data.m_128405_(REVIVAL_TICKS_KEY, ticks);

        // Height rises linearly with progress. With total 80, tick 40 gives progress 0.5 and a
        // target of startY + 0.5. Tick 80 returns the zombie to its pre-ritual height.
        float progress = (float) ticks / total;
        double targetY = startY + progress * 1.0;
        // Position is set directly, and velocity is zeroed both before and after navigation is
        // stopped, so neither pathing nor physics moves the zombie during the ritual.
        zombie.m_20256_(Vec3.f_82478_);
        zombie.m_6034_(zombie.m_20185_(), targetY, zombie.m_20189_());

        var path = zombie.m_21573_();
        path.m_26573_();
        zombie.m_20256_(Vec3.f_82478_);

        if (zombie.m_9236_() instanceof ServerLevel sl) {
            // 地面效果
            var GROUND_POS = zombie.m_20183_().m_7495_();
            var GROUND_STATE = sl.m_8055_(GROUND_POS);

            // Effects fire every third tick, so an 80-tick ritual produces 26 bursts.
            if (ticks % 3 == 0) {
                // 地面尘土
                if (!GROUND_STATE.m_60795_()) {
                    sl.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, GROUND_STATE),
                        zombie.m_20185_(), zombie.m_20186_() + 0.1, zombie.m_20189_(),
                        8, 0.3, 0.1, 0.3, 0.1
                    );
                }

                // 从脚下向外喷射方块碎片
                var footPos = zombie.m_20183_();
                var FOOT_STATE = sl.m_8055_(footPos);
                // The foot block gets a second check against Blocks.f_50016_ in addition to the
                // m_60795_ test before debris particles are spawned.
                if (!FOOT_STATE.m_60795_() && !FOOT_STATE.m_60734_().equals(Blocks.f_50016_)) {
                    sl.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, FOOT_STATE),
                        zombie.m_20185_() + 0.5, zombie.m_20186_() + 0.5, zombie.m_20189_() + 0.5,
                        4, 0.4, 0.5, 0.4, 0.05
                    );
                }

                // 身体周围的烟雾
                sl.m_8767_(
                    ParticleTypes.f_123762_,
                    zombie.m_20185_(), zombie.m_20186_() + 0.5, zombie.m_20189_(),
                    3, 0.3, 0.2, 0.3, 0.02
                );
            }
        }

        // The state is set to 0 instead of being removed, so isReviving reads false. The tick,
        // total and start-Y keys are removed so the next ritual starts fresh.
        if (ticks >= total) {
            data.m_128405_(REVIVAL_STATE_KEY, 0);
            data.m_128473_(REVIVAL_TICKS_KEY);
            data.m_128473_(REVIVAL_TOTAL_KEY);
            data.m_128473_(REVIVAL_START_Y_KEY);

            zombie.m_9236_().m_6263_(null, zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_(),
                SoundEvents.f_12644_, SoundSource.HOSTILE, 0.7f, 0.6f);

            if (zombie.m_9236_() instanceof ServerLevel sl2) {
                sl2.m_8767_(
                    ParticleTypes.f_123759_,
                    zombie.m_20185_(), zombie.m_20186_() + 0.5, zombie.m_20189_(),
                    15, 0.5, 0.5, 0.5, 0.1
                );
            }
        }
    }

    /**
     * 仪式期间是否正在进行.
     */
    public static boolean isReviving(Zombie zombie) {
        return zombie.getPersistentData().m_128451_(REVIVAL_STATE_KEY) == 1;
    }

    /**
     * 仪式期间免疫的伤害类型.
     */
    public static boolean shouldImmuneDamage(Zombie zombie, DamageSource source) {
        // Immunity applies only while the state key is 1, and only to the five damage types listed
        // below; every other source returns false.
        if (!isReviving(zombie))
            return false;
        if (source.m_276093_(DamageTypes.f_268612_))
            return true;
        if (source.m_276093_(DamageTypes.f_268722_))
            return true;
        if (source.m_276093_(DamageTypes.f_268546_))
            return true;
        if (source.m_276093_(DamageTypes.f_268441_))
            return true;
        if (source.m_276093_(DamageTypes.f_268671_))
            return true;
        return false;
    }

    // ==================== 武器生成 ====================

    /** 近战剑池: 按档位索引选取 */
    public static Item[] swordPool() {
        // Entries run from the lowest tier to the highest. A fresh array is built on each call, so
        // callers may keep or change it.
        return new Item[]{
            Items.f_42420_,
            RegisterItem.COPPER_SWORD.get(),
            Items.f_42430_,
            Items.f_42425_,
            Items.f_42383_,
            Items.f_42388_,
            Items.f_42393_
        };
    }

    /** 根据天数从池中取对应档位的物品 */
    public static Item dayTierItem(Item[] pool, long effectiveDay) {
        // The pool length caps the tier, so a shorter pool reaches its last entry sooner.
        return pool[dayTierIndex(effectiveDay, pool.length)];
    }

    private static int dayTierIndex(long effectiveDay, int poolSize) {
        // Days 0 to 19 all give index 0, because (day - 10) / 10 is 0 for days 10 to 19. Day 35
        // gives 25 / 10 = 2, and day 100 gives 9, capped to 6 for a seven-item pool.
        if (effectiveDay < 10) return 0;
        // 每10天升一档
        return (int) Math.min((effectiveDay - 10) / 10, poolSize - 1);
    }

    /** 标记为环境补给挖掘工具。 */
    private static ItemStack suppliedMiningTool(ItemStack stack) {
        // The stack is changed in place and also returned, so the call can wrap an enchanting call
        // inline.
        stack.m_41784_().m_128379_(MINING_TOOL_SOURCE, true);
        return stack;
    }

    /** 丧尸身上的环境补给挖掘工具按天数档位替换。 */
    public static void refreshMiningTools(Zombie zombie) {
        if (zombie.m_9236_().f_46443_ || !ZombieVirtualInventory.hasInventory(zombie)) return;
        if (ToolHelper.configActive()) return; // 配置契约是静态存量，不参与按天升级替换
        long day = ConfigData.effectiveDay();
        // The size 7 matches the pickaxe and axe pools. If the recorded stage equals the current
        // one, nothing is done. The stage is saved only when both refreshes return true, so a
        // partial refresh is tried again on a later call.
        int stage = dayTierIndex(day, 7);
        if (zombie.getPersistentData().m_128441_(MINING_TOOL_STAGE)
                && zombie.getPersistentData().m_128451_(MINING_TOOL_STAGE) == stage) return;
        ZombieVirtualInventory inventory = ZombieVirtualInventory.getOrCreate(zombie);
        if (inventory == null) return;
        boolean pick = inventory.refreshSuppliedMiningTool(dayTierItem(miningToolPool(), day), MINING_TOOL_SOURCE);
        boolean axe = inventory.refreshSuppliedMiningTool(dayTierItem(axePool(), day), MINING_TOOL_SOURCE);
        if (pick && axe) zombie.getPersistentData().m_128405_(MINING_TOOL_STAGE, stage);
    }

    /**
     * 按方块标签选匹配的工具(镐/斧)，档位取当前有效天数；非镐/斧方块返回 null。
     */
    public static Item dayTierToolForBlock(BlockState state, long effectiveDay) {
        // The pickaxe tag is checked first, so a block carrying both tags is matched to a pickaxe.
        Item[] pool = null;
        if (state.m_204336_(BlockTags.f_144282_))
            pool = miningToolPool();
        else if (state.m_204336_(BlockTags.f_144280_))
            pool = axePool();
        return pool == null ? null : dayTierItem(pool, effectiveDay);
    }

    /**
     * 挖矿用镐池: 与剑/斧对称的七档.
     */
    public static Item[] miningToolPool() {
        return new Item[]{
            Items.f_42422_,
            Items.f_42432_,
            RegisterItem.COPPER_PICKAXE.get(),
            Items.f_42427_,
            Items.f_42385_,
            Items.f_42390_,
            Items.f_42395_
        };
    }

    /**
     * 挖矿用斧池: 与镐/剑对称的七档.
     */
    public static Item[] axePool() {
        return new Item[]{
            Items.f_42423_,
            RegisterItem.COPPER_AXE.get(),
            Items.f_42433_,
            Items.f_42428_,
            Items.f_42386_,
            Items.f_42391_,
            Items.f_42396_
        };
    }

    /** 完整近战池 = 剑 + 斧 */
    public static Item[] weaponPool() {
        // Swords fill indices 0 to 6 and axes fill 7 to 13, each group in tier order.
        Item[] swords = swordPool();
        Item[] axes   = axePool();
        Item[] all    = new Item[swords.length + axes.length];
        System.arraycopy(swords, 0, all, 0, swords.length);
        System.arraycopy(axes, 0, all, swords.length, axes.length);
        return all;
    }

    /**
     * 完整挖矿池 = 斧 + 镐.
     */
    public static Item[] toolPool() {
        // Axes come first (indices 0 to 6), then pickaxes (7 to 13).
        Item[] axes     = axePool();
        Item[] pickaxes = miningToolPool();
        Item[] all      = new Item[axes.length + pickaxes.length];
        System.arraycopy(axes, 0, all, 0, axes.length);
        System.arraycopy(pickaxes, 0, all, axes.length, pickaxes.length);
        return all;
    }

    /**
     * 为丧尸生成虚拟背包物品.
     * <p>
     * 武器/工具根据当前有效天数解锁更强的档位,
     * 通过 ZombieVirtualInventory 管理, NBT 持久化.
     */
    public static void initZombieInventory(Zombie zombie) {
        // hasInventory makes generation happen once per zombie; later calls return before anything
        // is added.
        if (zombie.m_9236_().f_46443_)
            return;

        // 检查 NBT 中是否已有背包数据 (避免二次生成)
        if (ZombieVirtualInventory.hasInventory(zombie))
            return;

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);
        if (inv == null)
            return;

        var R = zombie.m_217043_();

        // 1. 图腾 (1-3 个)
        int totems = 1 + R.m_188503_(3);
        inv.addItem(new ItemStack(Items.f_42747_, totems));

        // 2. 方块 (256-319 个)
        int blocks = 256 + R.m_188503_(64);
        // 256 plus 0 to 63 gives 256 to 319 blocks.
        inv.addItem(new ItemStack(Blocks.f_50652_, blocks));

        // 3. 近战武器 (按当前有效天数从对应档位中挑选)
        long effectiveDay = ConfigData.effectiveDay();

        // 配置模式: 武器改从配置签发; 未启用/失败返回 false, 回退按日档位逻辑.
        if (!WeaponHelper.grantConfigWeapons(zombie, inv, R)) {
        // 根据天数选择武器档位
        Item selectedSword = dayTierItem(swordPool(), effectiveDay);
        inv.addItem(createEnchantedItem(new ItemStack(selectedSword, 1), R, 0.45f));

        // 4. 挖掘用斧 (按天数从斧池选档位)
        Item selectedAxe = dayTierItem(axePool(), effectiveDay);
        // The axe is marked as a supplied tool so refreshMiningTools can replace it when the tier
        // rises.
        inv.addItem(suppliedMiningTool(createEnchantedItem(new ItemStack(selectedAxe, 1), R, 0.45f)));

        // 5. 远程武器 (70% 概率, 弓/弩/三叉戟随机其一)
        if (R.m_188501_() < 0.7f) {
            Item rangedItem;
            // Each ranged type has an equal one-in-three chance once the 70% roll passes.
            int rangedType = R.m_188503_(3);
            if (rangedType == 0) rangedItem = Items.f_42411_;
                else if (rangedType == 1) rangedItem = Items.f_42717_;
                else rangedItem = Items.f_42713_;
            inv.addItem(createEnchantedItem(new ItemStack(rangedItem, 1), R, 0.45f));
            // 弓/弩需要箭矢, 三叉戟不需要
            if (rangedItem != Items.f_42713_)
                inv.addItem(new ItemStack(Items.f_42412_, 32 + R.m_188503_(32)));
        }
        }  // 配置武器签发未启用/失败 → 回退按日逻辑

        // 6. 盾牌 (50%)
        if (R.m_188501_() < 0.5f) {
            inv.addItem(createEnchantedItem(new ItemStack(Items.f_42740_, 1), R, 0.3f));
        }

        // 6.5 配置模式挖矿工具签发 (未启用/失败返回 false)
        if (!ToolHelper.grantConfigTools(zombie, inv, R)) {
        // 按有效天数从镐池选档位
        Item multiTool = dayTierItem(miningToolPool(), effectiveDay);
        inv.addItem(suppliedMiningTool(createEnchantedItem(new ItemStack(multiTool, 1), R, 0.45f)));
        // Recording the tier here means refreshMiningTools returns early at the same tier instead
        // of replacing freshly generated tools.
        zombie.getPersistentData().m_128405_(MINING_TOOL_STAGE, dayTierIndex(effectiveDay, 7));
        if (R.m_188501_() < 0.3f) {
            inv.addItem(createEnchantedItem(new ItemStack(Items.f_42523_, 1), R, 0.3f));
        }
        }  // 配置挖矿工具签发未启用/失败 → 回退按日逻辑

        // 7. 其他物资 (按概率)
        if (R.m_188501_() < 0.4f)
            inv.addItem(new ItemStack(Items.f_41996_, 1 + R.m_188503_(3)));
        // Each extra-supply roll is independent, so a zombie may get none or all five.
        if (R.m_188501_() < 0.3f)
            inv.addItem(new ItemStack(Items.f_42584_, 1 + R.m_188503_(2)));
        if (R.m_188501_() < 0.2f)
            inv.addItem(new ItemStack(Items.f_41855_, 1));
        if (R.m_188501_() < 0.5f)
            inv.addItem(new ItemStack(Items.f_42436_, 1 + R.m_188503_(2)));
        if (R.m_188501_() < 0.3f)
            inv.addItem(new ItemStack(Items.f_42736_, 1 + R.m_188503_(2)));

        // 8. 若安装了 TACZ, 按概率从当前有效天数可用内容中给一把枪
        if (ModUtils.isloadMod("tacz")) {
            // All three config checks must pass before a gun is added, and only when the tacz mod
            // is loaded.
            if (ConfigData.isModeEnable("spawn_tacz_enable")
                && ConfigData.CheckProbabilityFloat("spawn_tacz_zombie")
                && ConfigData.isDayEnable("spawn_tacz")) {
                TaczEquipmentApi.addRandomZombieGun(zombie, inv, R);
            }
        }

        // 持久化虚拟背包
        inv.saveToNBT();
        inv.flushSaveIfDirty();
    }

    /**
     * 按概率随机附魔: 等级 5-30, 允许宝藏附魔
     */
    private static ItemStack createEnchantedItem(ItemStack stack, RandomSource R, float chance) {
        // The power is 5 plus 0 to 25, which gives 5 to 30. The enchanting call's result is
        // returned in place of the input stack.
        if (R.m_188501_() < chance) {
            int power = 5 + R.m_188503_(26);
            return EnchantmentHelper
                .m_220292_(R, stack, power, true);
        }
        return stack;
    }
}
