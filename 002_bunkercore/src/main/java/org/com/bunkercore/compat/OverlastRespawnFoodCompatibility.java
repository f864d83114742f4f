/*
 * Changes the food level that a respawn handler in a target class sets on the player. It finds the
 * single BIPUSH 8 fed straight into a FoodData setter inside respawn lambdas and changes that
 * constant to 20. supports and apply use the same search, so apply only succeeds on the layout
 * that supports accepted.
 */
package org.com.bunkercore.compat;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class OverlastRespawnFoodCompatibility {
    public static final String TARGET = "com/overlast/cap/PlayerSystems";
    public static final String MIXIN = "OverlastRespawnFoodMixin";

    private OverlastRespawnFoodCompatibility() {
    }

    // Finds the "bipush 8" constants passed to FoodData.setFoodLevel in the respawn lambdas.
    private static List<IntInsnNode> assignments(ClassNode target) {
        List<IntInsnNode> found = new ArrayList<>();
        if (!TARGET.equals(target.name)) {
            return found;
        }
        for (MethodNode method : target.methods) {
            if (!method.name.startsWith("lambda$respawn$")
                    || !method.desc.contains("Lnet/minecraftforge/event/entity/player/PlayerEvent$PlayerRespawnEvent;")) {
                continue;
            }
            for (AbstractInsnNode instruction : method.instructions) {
                if (!(instruction instanceof MethodInsnNode invocation)
                        || invocation.getOpcode() != Opcodes.INVOKEVIRTUAL
                        || !invocation.owner.equals("net/minecraft/world/food/FoodData")
                        || !invocation.desc.equals("(I)V")
                        || !(invocation.name.equals("m_38705_")
                        || invocation.name.equals("setFoodLevel"))) {
                    continue;
                }
                AbstractInsnNode previous = invocation.getPrevious();
                // Labels, line numbers and frames have opcode -1, so the walk skips them to reach
                // the real instruction that pushed the argument.
                while (previous != null && previous.getOpcode() < 0) {
                    previous = previous.getPrevious();
                }
                if (previous instanceof IntInsnNode push
                        && push.getOpcode() == Opcodes.BIPUSH
                        && push.operand == 8) {
                    found.add(push);
                }
            }
        }
        return found;
    }

    public static boolean supports(ClassNode target) {
        // Exactly one match is required. Zero or several matches both mean the method layout
        // differs from what the rewrite expects.
        return assignments(target).size() == 1;
    }

    public static void apply(ClassNode target) {
        List<IntInsnNode> found = assignments(target);
        if (found.size() != 1) {
            throw new IllegalStateException("OverLast respawn food layout changed");
        }
        // Twenty still fits the signed byte range of BIPUSH, so only the operand changes and the
        // instruction stays valid.
        found.get(0).operand = 20;
    }
}
