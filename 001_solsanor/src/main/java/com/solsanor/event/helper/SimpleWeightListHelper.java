/*
 * Builds the shared weighted random pools used elsewhere: loot entries from the drop config, a
 * fixed set of three base item stacks, tacz entries from the common config, and invasion settings.
 * Each pool starts as an empty list. register() replaces every pool except zombieLoot with a
 * freshly built list, so the getters return empty pools until register() has run after the config
 * data is loaded.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.utils.ModUtils;

import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SimpleWeightListHelper {

    /**
     * These start as empty lists rather than null, so a getter called before register() still
     * returns a pool that can be drawn from.
     */
    private static SimpleWeightedRandomList<ItemStack> baseItems = SimpleWeightedRandomList.m_185864_();

    private static SimpleWeightedRandomList<CommonBuild.TaczData> taczItems = SimpleWeightedRandomList.m_185864_();

    private static SimpleWeightedRandomList<DropsHelper.LootSting> loot = SimpleWeightedRandomList.m_185864_();
    private static SimpleWeightedRandomList<DropsHelper.LootSting> zombieLoot = SimpleWeightedRandomList.m_185864_();
    private static SimpleWeightedRandomList<InvasionBuild.InvasionSettings> invasionSettings = SimpleWeightedRandomList.m_185864_();

    public static void register() {
        SimpleWeightedRandomList.Builder<DropsHelper.LootSting> lootBuilder = SimpleWeightedRandomList.m_146263_();
        if (ConfigData.dropConfigData != null && ConfigData.dropConfigData.data != null) {
            // Each item in a drop group becomes its own entry carrying the group's entitys value;
            // a group whose items are null adds nothing.
            ConfigData.dropConfigData.data.values().forEach(dropInfo -> {
                if (dropInfo.items == null) return;
                for (DropsBuild.ItemInfo item : dropInfo.items) {
                    lootBuilder.m_146271_(new DropsHelper.LootSting(item.ItemId, dropInfo.entitys, item.min, item.max, item.tag), item.weight);
                }
            });
        }
        // The field is swapped for a newly built list, so a caller that kept the old list from a
        // getter keeps drawing from the old entries.
        loot = lootBuilder.m_146270_();

        // The weights 40, 60 and 40 total 140, so the second stack is picked in about 60 of 140
        // draws, roughly 43 percent.
        baseItems = SimpleWeightedRandomList.m_146263_()
                .m_146271_(new ItemStack(Items.f_42713_), 40)
                .m_146271_(new ItemStack(Items.f_42717_), 60)
                .m_146271_(new ItemStack(Items.f_42411_), 40)
                .m_146270_();

        SimpleWeightedRandomList.Builder<CommonBuild.TaczData> taczBuilder = SimpleWeightedRandomList.m_146263_();
        // The tacz pool stays empty unless ModUtils.isloadMod reports tacz and the common config
        // holds tacz data.
        if (ModUtils.isloadMod("tacz") && ConfigData.commonConfigData != null && ConfigData.commonConfigData.taczData != null) {
            ConfigData.commonConfigData.taczData.values().forEach(taczData -> taczBuilder.m_146271_(taczData, taczData.weight));
        }
        taczItems = taczBuilder.m_146270_();

        SimpleWeightedRandomList.Builder<InvasionBuild.InvasionSettings> invasionBuilder = SimpleWeightedRandomList.m_146263_();
        if (ConfigData.InvasionData != null && ConfigData.InvasionData.invasionSettings != null) {
            ConfigData.InvasionData.invasionSettings.values().forEach(setting -> {
                // Null settings and weights of zero or below are skipped, and weights are capped
                // at 1000, so a setting with weight 5000 is drawn as if it had 1000.
                if (setting != null && setting.weight > 0) {
                    invasionBuilder.m_146271_(setting, Math.min(1000, setting.weight));
                }
            });
        }
        invasionSettings = invasionBuilder.m_146270_();

    }


    public static SimpleWeightedRandomList<ItemStack> getBaseItems() {return baseItems;}

    public static SimpleWeightedRandomList<CommonBuild.TaczData> getTaczItems() {return taczItems;}

    public static SimpleWeightedRandomList<DropsHelper.LootSting> getLoot() {return loot;}

    public static SimpleWeightedRandomList<DropsHelper.LootSting> getZombieLoot() {return zombieLoot;}

    public static SimpleWeightedRandomList<InvasionBuild.InvasionSettings> getInvasionSettings() { return invasionSettings;   }

}
