// Stand-in for Minecraft's Items (host engine, not rebuilt): the vanilla items the project names, registered under the game's ids.
package net.minecraft.world.item;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each item has the game's kind and tier. The empty item f_41852_ is registered as "air", the item registry's
 * default id.
 */
public class Items {
    /**
     * This is a plain Item in this stub, unlike the game's air item, which is a block item for the
     * air block.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_41855_ = register("dispenser", new Item(new Item.Properties()));
    public static final Item f_41996_ = register("tnt", new Item(new Item.Properties()));
    public static final Item f_42000_ = register("torch", new Item(new Item.Properties()));
    public static final Item f_42053_ = register("soul_torch", new Item(new Item.Properties()));
    public static final Item f_42054_ = register("glowstone", new Item(new Item.Properties()));
    public static final Item f_42101_ = register("end_portal_frame", new Item(new Item.Properties()));
    public static final Item f_42127_ = register("barrier", new Item(new Item.Properties()));
    public static final Item f_42276_ = block(Blocks.f_50440_);
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42384_ = register("iron_shovel", new ShovelItem(Tiers.IRON, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item f_42389_ = register("diamond_shovel", new ShovelItem(Tiers.DIAMOND, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item f_42391_ = register("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties()));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42394_ = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42395_ = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42396_ = register("netherite_axe", new AxeItem(Tiers.NETHERITE, 5.0F, -3.0F, new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42421_ = register("wooden_shovel", new ShovelItem(Tiers.WOOD, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42422_ = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42423_ = register("wooden_axe", new AxeItem(Tiers.WOOD, 6.0F, -3.2F, new Item.Properties()));
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42426_ = register("stone_shovel", new ShovelItem(Tiers.STONE, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42428_ = register("stone_axe", new AxeItem(Tiers.STONE, 7.0F, -3.2F, new Item.Properties()));
    public static final Item f_42429_ = register("stone_hoe", new HoeItem(Tiers.STONE, -1, -2.0F, new Item.Properties()));
    public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42432_ = register("golden_pickaxe", new PickaxeItem(Tiers.GOLD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42433_ = register("golden_axe", new AxeItem(Tiers.GOLD, 6.0F, -3.0F, new Item.Properties()));
    /**
     * There are no effects here, but in the game the golden apple gives regeneration and
     * absorption, and the enchanted one also gives resistance and fire resistance.
     */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().food(new FoodProperties(4, 1.2F, List.of()))));
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties().food(new FoodProperties(4, 1.2F, List.of()))));
    public static final Item f_42449_ = register("minecart", new Item(new Item.Properties()));
    /**
     * This stacks to 64 here, like the egg and ender pearl, but the game stacks all three to 16.
     */
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties()));
    public static final Item f_42464_ = register("chainmail_helmet", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties()));
    /**
     * This stacks to 64 here, as do the splash and lingering potions, the minecart and the totem,
     * but in the game each of these stacks to 1.
     */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties()));
    public static final Item f_42612_ = register("experience_bottle", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    public static final Item f_42691_ = register("nether_brick", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("trident", new TridentItem(new Item.Properties().durability(250)));
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties()));
    public static final Item f_42737_ = register("spectral_arrow", new Item(new Item.Properties()));
    public static final Item f_42738_ = register("tipped_arrow", new Item(new Item.Properties()));
    public static final Item f_42739_ = register("lingering_potion", new Item(new Item.Properties()));
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties()));
    public static final Item f_42778_ = register("lantern", new Item(new Item.Properties()));

    // items the project names by id alone (its default configs, presets and demo data)
    static {
        for (String id : List.of("emerald", "gold_ingot", "netherite_ingot", "nether_star", "ender_eye", "blaze_powder", "bedrock",
                "heart_of_the_sea"))
            register(id, new Item(new Item.Properties()));
        register("apple", new Item(new Item.Properties().food(new FoodProperties(4, 0.3F, List.of()))));
        register("bread", new Item(new Item.Properties().food(new FoodProperties(5, 0.6F, List.of()))));
        register("zombie_spawn_egg", new SpawnEggItem(EntityType.f_20501_, 0x00AFAF, 0x799C65, new Item.Properties()));
        for (Block block : List.of(Blocks.f_50069_, Blocks.f_50087_, Blocks.f_50260_)) block(block);
        String[] tiers = {"leather_", "chainmail_", "iron_", "golden_", "diamond_", "netherite_"};
        ArmorMaterials[] materials = {ArmorMaterials.LEATHER, ArmorMaterials.CHAIN, ArmorMaterials.IRON, ArmorMaterials.GOLD,
                ArmorMaterials.DIAMOND, ArmorMaterials.NETHERITE};
        for (int i = 0; i < tiers.length; i++) {
            for (ArmorItem.Type type : ArmorItem.Type.values()) {
                String id = tiers[i] + type.name().toLowerCase(Locale.ROOT);
                if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation("minecraft", id)))
                    register(id, new ArmorItem(materials[i], type, new Item.Properties()));
            }
        }
    }

    /** A block's item form: bound to the block and registered under the block's id, as the game's block items are. */
    private static Item block(Block block) {
        Item item = new BlockItem(block, new Item.Properties());
        block.bindItem(item);
        return register(BuiltInRegistries.BLOCK.m_7981_(block).m_135815_(), item);
    }

    private static Item register(String id, Item item) {
        ResourceLocation key = new ResourceLocation("minecraft", id);
        ForgeRegistries.ITEMS.register(key, item);
        return Registry.register(BuiltInRegistries.f_257033_, key, item);
    }
}
