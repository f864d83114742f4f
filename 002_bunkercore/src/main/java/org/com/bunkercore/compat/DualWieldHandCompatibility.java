/*
 * Checks that a first-person hand render handler class, its nested hand-state class and an
 * accessor interface have the exact layout expected. It then lets static setter methods on the
 * handler be rewritten to write per-hand state instead of static fields. supports inspects all
 * three classes without changing them. prepare adds synthetic static fields under the legacy names
 * in FIELDS. finish turns every legacy PUTSTATIC inside a quickDraw$set method into a write on the
 * MAIN_STATE instance, then deletes those synthetic fields. That is why prepare must run before
 * finish on the same handler node.
 */
package org.com.bunkercore.compat;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class DualWieldHandCompatibility {
    public static final String MIXIN = "SimpleBedrockQuickDrawMixin";
    public static final String HANDLER =
            "com/github/mcmodderanchor/simplebedrockmodel/v1/client/handler/FirstPersonRenderHandler";
    /**
     * Internal name of the nested state class; it is wrapped as "L" + STATE + ";" wherever a field
     * descriptor is needed.
     */
    public static final String STATE =
            "com/github/mcmodderanchor/simplebedrockmodel/v1/client/handler/FirstPersonRenderHandler$HandRenderState";
    public static final String ACCESSOR =
            "dev/sistermole/taczdualwield/mixin/client/QuickDrawHandHandlerAccessor";

    private static final String ITEM = "Lnet/minecraft/world/item/ItemStack;";
    private static final String ANIMATION =
            "Lcom/github/mcmodderanchor/simplebedrockmodel/v1/client/animation/IFPAnimationInstance;";
    private static final String HAND =
            "Lnet/minecraft/world/InteractionHand;";

    /**
     * Legacy static field names mapped to their JVM descriptors (Z is boolean, J is long). The
     * insertion order is kept, so prepare adds the fields in this order and its collision error
     * names the first clash found.
     */
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();

    static {
        FIELDS.put("realMainHand", ITEM);
        FIELDS.put("transitioning", "Z");
        FIELDS.put("activeInstance", ANIMATION);
        FIELDS.put("previousInstance", ANIMATION);
        FIELDS.put("pendingTarget", ITEM);
        FIELDS.put("switchStartTime", "J");
        FIELDS.put("currentSheatheDuration", "J");
        FIELDS.put("lockVanilla", "Z");
        FIELDS.put("nextIsCustom", "Z");
    }

    private DualWieldHandCompatibility() {
    }

    /**
     * The name must be an internal name with slashes, because it becomes a resource path such as
     * HANDLER + ".class". A missing resource becomes an IOException rather than a null node.
     */
    public static ClassNode readClass(ClassLoader loader, String name) throws IOException {
        try (InputStream input = loader.getResourceAsStream(name + ".class")) {
            if (input == null) {
                throw new IOException("Missing optional class: " + name);
            }
            ClassNode node = new ClassNode();
            // Flag 0 keeps frames and debug information, so the parsed node has everything the
            // reader saw.
            new ClassReader(input).accept(node, 0);
            return node;
        }
    }

    /**
     * Returns true only if every structural check passes. Any mismatch returns false instead of
     * throwing, so a caller can skip the compatibility path.
     */
    public static boolean supports(ClassNode handler, ClassNode state, ClassNode accessor) {
        if (!HANDLER.equals(handler.name) || !STATE.equals(state.name) || !ACCESSOR.equals(accessor.name)) {
            return false;
        }
        if (!field(handler, "MAIN_STATE", "L" + STATE + ";", true)
                || !field(handler, "OFF_STATE", "L" + STATE + ";", true)
                || !field(handler, "realSelectedSlot", "I", true)
                || !field(handler, "forceHandSwapFlag", "Z", true)
                || !field(state, "variantKey", "Ljava/lang/Object;", false)) {
            return false;
        }
        // finish emits an INVOKESTATIC to this exact name and descriptor, so a non-static or
        // differently typed variant is rejected here.
        boolean variantKey = handler.methods.stream().anyMatch(method -> method.name
                .equals("getRenderVariantKey")
                && method.desc.equals("(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/InteractionHand;)Ljava/lang/Object;")
                && (method.access & Opcodes.ACC_STATIC) != 0);
        if (!variantKey) {
            return false;
        }
        // Legacy fields must not exist yet and each must have a counterpart on the hand state.
        for (var expected : FIELDS.entrySet()) {
            boolean legacy = handler.fields.stream().anyMatch(field -> field.name.equals(expected.getKey()));
            // A legacy field must not yet exist on the handler, and its destination must be an
            // instance field of the same type on the state class. For example, realMainHand needs
            // an ItemStack field realItem. Both transitioning and lockVanilla land on
            // transitioning.
            if (legacy || !field(state, destination(expected.getKey()), expected.getValue(), false)) {
                return false;
            }
        }
        // Nine legacy names plus the two existing static fields, realSelectedSlot and
        // forceHandSwapFlag, give eleven accessor targets in total.
        Map<String, String> required = new LinkedHashMap<>(FIELDS);
        required.put("realSelectedSlot", "I");
        required.put("forceHandSwapFlag", "Z");
        int accessors = 0;
        for (MethodNode method : accessor.methods) {
            if (method.visibleAnnotations == null) {
                continue;
            }
            for (AnnotationNode annotation : method.visibleAnnotations) {
                if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/gen/Accessor;")) {
                    continue;
                }
                String source = annotationValue(annotation, "value");
                // Removing as it matches means a second accessor for the same field gets null and
                // fails. So does an accessor with no value, since annotationValue then returns an
                // empty string that is not a key.
                String requiredType = required.remove(source);
                // The method must be a static setter whose single parameter matches the field
                // type. For a value of switchStartTime, that means the name
                // quickDraw$setSwitchStartTime with descriptor (J)V. The null check short-circuits
                // before charAt, so an empty source never reaches it.
                if (requiredType == null || !method.desc.equals("(" + requiredType + ")V")
                        || (method.access & Opcodes.ACC_STATIC) == 0
                        || !method.name.equals("quickDraw$set"
                        + Character.toUpperCase(source.charAt(0)) + source.substring(1))) {
                    return false;
                }
                accessors++;
            }
        }
        // Eleven matched accessors and an empty map together mean each required field has exactly
        // one setter and nothing extra was counted.
        return accessors == 11 && required.isEmpty();
    }

    /**
     * ASM stores annotation values as a flat list of alternating name and value, so the loop steps
     * by two. A missing entry yields an empty string.
     */
    private static String annotationValue(AnnotationNode annotation, String name) {
        if (annotation.values != null) {
            for (int index = 0; index < annotation.values.size(); index += 2) {
                if (name.equals(annotation.values.get(index))) {
                    return String.valueOf(annotation.values.get(index + 1));
                }
            }
        }
        return "";
    }

    /**
     * Matches on name, exact descriptor and whether the field is static. A field with the right
     * name but the wrong kind does not count.
     */
    private static boolean field(ClassNode node, String name, String type, boolean isStatic) {
        return node.fields.stream().anyMatch(field -> field.name.equals(name)
                && field.desc.equals(type)
                && ((field.access & Opcodes.ACC_STATIC) != 0) == isStatic);
    }

    /**
     * Maps a legacy static name to the state field that receives its writes. Names without a case
     * keep the same name on the state class.
     */
    private static String destination(String legacyName) {
        return switch (legacyName) {
            case "realMainHand" -> "realItem";
            case "lockVanilla" -> "transitioning";
            default -> legacyName;
        };
    }

    /**
     * Throws instead of skipping on a name clash, so the handler never ends up with two fields of
     * the same name. Fields are private static synthetic, and the synthetic flag is what finish
     * uses to find them again.
     */
    public static void prepare(ClassNode handler) {
        for (var entry : FIELDS.entrySet()) {
            if (handler.fields.stream().anyMatch(field -> field.name.equals(entry.getKey()))) {
                throw new IllegalStateException("QuickDraw compatibility field collision: " + entry.getKey());
            }
            handler.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC
                    | Opcodes.ACC_SYNTHETIC, entry.getKey(), entry.getValue(), null, null));
        }
    }

    /**
     * Rewrites legacy writes in every handler method, then checks that exactly one write per
     * legacy field was found.
     */
    public static void finish(ClassNode handler) {
        int rewired = 0;
        for (MethodNode method : handler.methods) {
            // Iterates over an array snapshot, because the loop inserts into and removes from the
            // instruction list it walks.
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                if (!(instruction instanceof FieldInsnNode field)
                        || !field.owner.equals(HANDLER)
                        || !FIELDS.containsKey(field.name)) {
                    continue;
                }
                // The only legacy access allowed is a correctly typed static write inside a
                // quickDraw$set method. Any read, or a write from another method, aborts the
                // transform.
                if (!field.desc.equals(FIELDS.get(field.name))
                        || field.getOpcode() != Opcodes.PUTSTATIC
                        || !method.name.startsWith("quickDraw$set")) {
                    throw new IllegalStateException("Unverified legacy hand-state access in " + method.name);
                }
                // Redirect the static write to the main hand state's instance field.
                InsnList replacement = new InsnList();
                // The value already on the stack is parked in a fresh local at the old maxLocals.
                // This lets the MAIN_STATE reference be pushed beneath it, as PUTFIELD needs. A
                // long takes two slots, so for switchStartTime maxLocals grows by 2.
                int value = method.maxLocals;
                Type type = Type.getType(field.desc);
                method.maxLocals += type.getSize();
                // getOpcode picks the typed form: LSTORE for J, ASTORE for object types, and
                // ISTORE for Z, since booleans are ints on the stack.
                replacement.add(new VarInsnNode(type.getOpcode(Opcodes.ISTORE), value));
                replacement.add(new FieldInsnNode(Opcodes.GETSTATIC, HANDLER,
                        "MAIN_STATE", "L" + STATE + ";"));
                replacement.add(new VarInsnNode(type.getOpcode(Opcodes.ILOAD), value));
                replacement.add(new FieldInsnNode(Opcodes.PUTFIELD, STATE,
                        destination(field.name), field.desc));
                if (field.name.equals("activeInstance")) {
                    // Refresh the cached variant key from the main hand's real item.
                    replacement.add(new FieldInsnNode(Opcodes.GETSTATIC, HANDLER,
                            "MAIN_STATE", "L" + STATE + ";"));
                    replacement.add(new FieldInsnNode(Opcodes.GETSTATIC, HANDLER,
                            "MAIN_STATE", "L" + STATE + ";"));
                    replacement.add(new FieldInsnNode(Opcodes.GETFIELD, STATE,
                            "realItem", ITEM));
                    replacement.add(new FieldInsnNode(Opcodes.GETSTATIC, HAND.substring(1, HAND.length() - 1),
                            "MAIN_HAND", HAND));
                    replacement.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HANDLER,
                            "getRenderVariantKey",
                            "(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/InteractionHand;)Ljava/lang/Object;",
                            false));
                    replacement.add(new FieldInsnNode(Opcodes.PUTFIELD, STATE,
                            "variantKey", "Ljava/lang/Object;"));
                }
                // The replacement goes in front of the original PUTSTATIC before that node is
                // removed, so the code keeps its position relative to labels and later
                // instructions.
                method.instructions.insertBefore(field, replacement);
                method.instructions.remove(field);
                // Three slots cover the deepest point of either sequence. A reference plus a long
                // is three, and the variant-key call holds MAIN_STATE, realItem and MAIN_HAND
                // before the invoke.
                method.maxStack = Math.max(method.maxStack, 3);
                rewired++;
            }
        }
        // Nine is the FIELDS size. Two setters writing the same field, or a setter that never
        // writes its field, change the count and abort.
        if (rewired != FIELDS.size()) {
            throw new IllegalStateException("Expected 9 QuickDraw bridge writes, got " + rewired);
        }
        // Only the synthetic fields added by prepare are dropped. Every write to them was
        // redirected above, so none of them are referenced afterwards.
        handler.fields.removeIf(field -> FIELDS.containsKey(field.name)
                && (field.access & Opcodes.ACC_SYNTHETIC) != 0);
    }
}
