// Stand-in for Minecraft's Zombie (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private int inWaterTime;
    private int conversionTime = -1;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public Zombie(Level level) {
        this(EntityType.f_20501_, level);
    }

    /** The zombie's own goals; Mob's registerGoals is not called. */
    @Override
    protected void registerGoals() { }

    public static AttributeSupplier.Builder m_34328_() {
        return AttributeSupplier.builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22277_, 35.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    /** Whether this zombie turns into another kind after staying under water. */
    protected boolean m_7593_() { return true; }

    protected boolean m_21527_() { return true; }

    public boolean m_34329_() { return conversionTime > 0; }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_ && m_6084_() && m_7593_()) {
            if (m_34329_()) {
                // Only counts down: unlike Minecraft, reaching zero converts nothing, and since
                // inWaterTime is not reset, the next tick under water restarts the 300-tick wait.
                conversionTime--;
            } else if (m_5842_()) {
                if (++inWaterTime >= 600) conversionTime = 300;
            } else {
                inWaterTime = 0;
            }
        }
        super.m_8119_();
    }
}
