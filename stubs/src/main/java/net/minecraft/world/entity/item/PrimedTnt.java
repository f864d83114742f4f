// Stand-in for Minecraft's PrimedTnt (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private static final EntityType<PrimedTnt> TYPE = new EntityType<>("tnt", PrimedTnt::new, MobCategory.MISC, EntityDimensions.fixedSize(0.98F, 0.98F));

    private int fuse = 80;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(TYPE, level);
        m_6034_(x, y, z);
        double angle = level.f_46441_.m_188500_() * (Math.PI * 2);
        m_20334_(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        f_19854_ = x;
        prevY = y;
        f_19856_ = z;
        this.owner = owner;
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.putShort("Fuse", (short) fuse); }

    @Override
    protected void m_7378_(CompoundTag tag) { fuse = tag.getShort("Fuse"); }

    public LivingEntity m_19749_() { return owner; }
    public void m_32085_(int fuse) { this.fuse = fuse; }
    public int m_32100_() { return fuse; }

    /** Falls while the fuse burns down, then explodes and is removed. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!isNoGravity()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        // Only the 0.98 drag is applied here, whereas Minecraft's PrimedTnt also damps sideways
        // motion and bounces it upward while it rests on the ground.
        m_20256_(m_20184_().m_82490_(0.98));
        if (--fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) {
                m_9236_().m_254849_(this, m_20185_(), m_20227_(0.0625), m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
            }
        }
    }
}
