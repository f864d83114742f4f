// Stand-in for Minecraft's AttributeModifier (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute: an id, a name, an amount and how the amount is applied. */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public UUID m_22209_() { return id; }
    public String getName() { return name; }
    public Operation m_22217_() { return operation; }
    public double m_22218_() { return amount; }

    @Override public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }

    public enum Operation {
        /** Added to the base value. */
        ADDITION,
        /** The sum of these amounts times (base + additions) is added. */
        MULTIPLY_BASE,
        /** The value is multiplied by (1 + amount) for each of these. */
        MULTIPLY_TOTAL
    }
}
