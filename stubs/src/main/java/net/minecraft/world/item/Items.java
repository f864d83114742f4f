// Stand-in for Minecraft's Items (host engine, not rebuilt): the vanilla items the project names, registered under ids made from their field names.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tool kinds and tiers follow how the project groups these items (its sword, pickaxe, axe and shovel
 * pools, weakest first). The empty item f_41852_ is registered as "air", the item registry's default id.
 */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("f_151052_", new Item(new Item.Properties()));
    public static final Item f_41855_ = register("f_41855_", new Item(new Item.Properties()));
    public static final Item f_41996_ = register("f_41996_", new Item(new Item.Properties()));
    public static final Item f_42000_ = register("f_42000_", new Item(new Item.Properties()));
    public static final Item f_42053_ = register("f_42053_", new Item(new Item.Properties()));
    public static final Item f_42054_ = register("f_42054_", new Item(new Item.Properties()));
    public static final Item f_42101_ = register("f_42101_", new Item(new Item.Properties()));
    public static final Item f_42127_ = register("f_42127_", new Item(new Item.Properties()));
    public static final Item f_42276_ = register("f_42276_", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("f_42383_", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42384_ = register("f_42384_", new ShovelItem(Tiers.IRON, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42385_ = register("f_42385_", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item f_42386_ = register("f_42386_", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42388_ = register("f_42388_", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item f_42389_ = register("f_42389_", new ShovelItem(Tiers.DIAMOND, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42390_ = register("f_42390_", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item f_42391_ = register("f_42391_", new AxeItem(Tiers.DIAMOND, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42393_ = register("f_42393_", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42394_ = register("f_42394_", new ShovelItem(Tiers.NETHERITE, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42395_ = register("f_42395_", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42396_ = register("f_42396_", new AxeItem(Tiers.NETHERITE, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42409_ = register("f_42409_", new Item(new Item.Properties()));
    public static final Item f_42411_ = register("f_42411_", new BowItem(new Item.Properties().durability(384)));
    public static final Item f_42412_ = register("f_42412_", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("f_42415_", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("f_42416_", new Item(new Item.Properties()));
    public static final Item f_42420_ = register("f_42420_", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42421_ = register("f_42421_", new ShovelItem(Tiers.GOLD, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42422_ = register("f_42422_", new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42423_ = register("f_42423_", new AxeItem(Tiers.WOOD, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42425_ = register("f_42425_", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42426_ = register("f_42426_", new ShovelItem(Tiers.STONE, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42427_ = register("f_42427_", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42428_ = register("f_42428_", new AxeItem(Tiers.STONE, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42429_ = register("f_42429_", new HoeItem(Tiers.STONE, -2, -1.0F, new Item.Properties()));
    public static final Item f_42430_ = register("f_42430_", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42432_ = register("f_42432_", new PickaxeItem(Tiers.GOLD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42433_ = register("f_42433_", new AxeItem(Tiers.GOLD, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42436_ = register("f_42436_", new Item(new Item.Properties().food(new FoodProperties(4, 1.2F, List.of()))));
    public static final Item f_42437_ = register("f_42437_", new Item(new Item.Properties().food(new FoodProperties(4, 1.2F, List.of()))));
    public static final Item f_42449_ = register("f_42449_", new Item(new Item.Properties()));
    public static final Item f_42452_ = register("f_42452_", new Item(new Item.Properties()));
    public static final Item f_42464_ = register("f_42464_", new Item(new Item.Properties()));
    public static final Item f_42521_ = register("f_42521_", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("f_42522_", new Item(new Item.Properties()));
    public static final Item f_42523_ = register("f_42523_", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("f_42584_", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("f_42589_", new Item(new Item.Properties()));
    public static final Item f_42612_ = register("f_42612_", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("f_42613_", new Item(new Item.Properties()));
    public static final Item f_42691_ = register("f_42691_", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("f_42713_", new TridentItem(new Item.Properties().durability(250)));
    public static final Item f_42717_ = register("f_42717_", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item f_42736_ = register("f_42736_", new Item(new Item.Properties()));
    public static final Item f_42737_ = register("f_42737_", new Item(new Item.Properties()));
    public static final Item f_42738_ = register("f_42738_", new Item(new Item.Properties()));
    public static final Item f_42739_ = register("f_42739_", new Item(new Item.Properties()));
    public static final Item f_42740_ = register("f_42740_", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item f_42747_ = register("f_42747_", new Item(new Item.Properties()));
    public static final Item f_42778_ = register("f_42778_", new Item(new Item.Properties()));

    private static Item register(String id, Item item) {
        ResourceLocation key = new ResourceLocation("minecraft", id);
        ForgeRegistries.ITEMS.register(key, item);
        return Registry.register(BuiltInRegistries.f_257033_, key, item);
    }
}
