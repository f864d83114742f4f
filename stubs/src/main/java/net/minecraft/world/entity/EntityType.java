// Stand-in for Minecraft's EntityType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    // vanilla constants, registered under the game's ids; each mob type creates a plain mob of its kind, the player none
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * The phantom type gives an anonymous plain Mob here, not Minecraft's Phantom class.
     */
    public static final EntityType<Mob> f_20509_ = vanilla("phantom", (type, level) -> new Mob(type, level) {}, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Animal> f_20510_ = vanilla("pig", EntityType::animal, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);

    // vanilla types the project names by id alone (its demo talent nodes)
    static {
        // These types create anonymous plain Monster, Animal or PathfinderMob instances, not the
        // game's own classes such as Creeper or Villager.
        EntityFactory<Monster> monster = EntityType::monster;
        EntityFactory<Animal> animal = EntityType::animal;
        vanilla("skeleton", monster, MobCategory.MONSTER, 0.6F, 1.99F);
        vanilla("creeper", monster, MobCategory.MONSTER, 0.6F, 1.7F);
        vanilla("spider", monster, MobCategory.MONSTER, 1.4F, 0.9F);
        vanilla("enderman", monster, MobCategory.MONSTER, 0.6F, 2.9F);
        vanilla("villager", (EntityType<PathfinderMob> type, Level level) -> new PathfinderMob(type, level) {}, MobCategory.MISC, 0.6F, 1.95F);
        vanilla("cow", animal, MobCategory.CREATURE, 0.9F, 1.4F);
        vanilla("sheep", animal, MobCategory.CREATURE, 0.9F, 1.3F);
        vanilla("chicken", animal, MobCategory.CREATURE, 0.4F, 0.7F);
    }

    private static Animal animal(EntityType<Animal> type, Level level) { return new Animal(type, level) {}; }

    private static Monster monster(EntityType<Monster> type, Level level) { return new Monster(type, level) {}; }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        EntityType<T> type = new EntityType<>("minecraft:" + name, factory, category, EntityDimensions.m_20398_(width, height));
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.f_256780_,
                new net.minecraft.resources.ResourceLocation("minecraft", name), type);
        return type;
    }

    private final String id;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private boolean fireImmune;

    public EntityType(String id, EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.id = id;
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    /** Creates a new entity of this type in the level, or null for types that code cannot create. */
    public T m_20615_(Level level) {
        // Feature flags are not checked here, whereas Minecraft gives null for types that are
        // disabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions m_20680_() { return dimensions; }
    public MobCategory m_20674_() { return category; }
    public boolean m_20672_() { return fireImmune; }
    public String m_20675_() { return "entity." + id.replace(':', '.'); }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() { return id; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20398_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20398_(width, height);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            // Here the id becomes the type's name and description id, and the built type is not
            // registered. Minecraft names a type by its registry key.
            EntityType<T> type = new EntityType<>(id, factory, category, dimensions);
            type.fireImmune = fireImmune;
            return type;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) {
        return entity != null && entity.m_6095_() == this ? (T) entity : null;
    }
}
