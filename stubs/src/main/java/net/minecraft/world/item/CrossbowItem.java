// Stand-in for Minecraft's CrossbowItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

/** A crossbow; whether a stack is charged is kept in the stack's tag. */
public class CrossbowItem extends Item {
    /**
     * This is returned for every stack, unlike the game, which takes 5 ticks off per Quick Charge
     * level.
     */
    private static final int CHARGE_DURATION = 25;

    public CrossbowItem(Properties properties) {
        super(properties);
    }

    public static boolean m_40932_(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged");
    }

    public static void m_40884_(ItemStack stack, boolean charged) {
        stack.m_41784_().m_128379_("Charged", charged);
    }

    /** Ticks of use needed to charge the crossbow. */
    public static int m_40939_(ItemStack stack) { return CHARGE_DURATION; }
}
