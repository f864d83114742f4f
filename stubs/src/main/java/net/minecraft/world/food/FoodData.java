// Stand-in for Minecraft's FoodData (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.food;

/** A player's hunger: food level, saturation and exhaustion that wears them down. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int m_38702_() { return foodLevel; }

    public float m_38722_() { return saturationLevel; }

    /** Adds exhaustion; every 4 points cost one saturation point, or one food point once saturation is gone. */
    public void m_38703_(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        // Exhaustion is spent at once here, unlike the game's FoodData, which only adds it in this
        // call and spends 4 points per tick.
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
