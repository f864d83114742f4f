// Stand-in for Minecraft's PotionUtils (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** A stack's potion is kept as the "Potion" id in its tag. */
public class PotionUtils {
    private PotionUtils() { }

    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return Potions.byId(tag == null ? "" : tag.m_128461_("Potion"));
    }

    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>();
        // Only the potion's own effects are copied; Minecraft also adds the custom effects kept in
        // the stack's tag.
        for (MobEffectInstance effect : m_43579_(stack).effects()) out.add(new MobEffectInstance(effect));
        return out;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = Potions.idOf(potion);
        if (potion == Potions.EMPTY || id == null) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Potion");
        } else {
            stack.m_41784_().m_128359_("Potion", id.toString());
        }
        return stack;
    }

    /** The colour of a stack's potion: the effects' colours averaged, weighted by amplifier + 1. */
    public static int m_43575_(ItemStack stack) {
        List<MobEffectInstance> effects = m_43547_(stack);
        // Unlike Minecraft, a CustomPotionColor tag, the empty potion's own colour and hidden
        // effects get no special handling here.
        if (effects.isEmpty()) return 0x385DC6;
        float r = 0, g = 0, b = 0;
        int weight = 0;
        for (MobEffectInstance effect : effects) {
            int color = effect.m_19544_().color();
            int w = effect.m_19564_() + 1;
            r += w * ((color >> 16) & 0xFF) / 255.0F;
            g += w * ((color >> 8) & 0xFF) / 255.0F;
            b += w * (color & 0xFF) / 255.0F;
            weight += w;
        }
        return (int) (r / weight * 255.0F) << 16 | (int) (g / weight * 255.0F) << 8 | (int) (b / weight * 255.0F);
    }
}
