/*
 * Rewrites parsed block and item model JSON in place, fixing a few specific layouts while leaving
 * everything else untouched. normalize runs every rule on the root object. One rule renames a
 * composite model's parts to children. One turns two named cube elements a quarter turn about Y.
 * One switches a composite loader id when its base child has a given parent. One replaces string
 * user predicate values with a number. Each rule checks its full pattern first and does nothing
 * when any part differs.
 */
package org.com.bunkercore.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;

public final class PackModelJsonCompatibility {
    private PackModelJsonCompatibility() {
    }

    /**
     * Non-object roots such as arrays or primitives are ignored, and the method returns nothing
     * because it edits the tree in place.
     */
    public static void normalize(JsonElement element) {
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        normalizeProjectionKeys(object);
        normalizeFlywheel(object);
        // Only the loader id changes, and only when the composite's base child has the exact
        // parent path shown. Other composites with the same loader keep it.
        if (object.has("loader")
                && object.get("loader").isJsonPrimitive()
                && object.get("loader").getAsString().equals("neoforge:composite")
                && object.has("children")
                && object.get("children").isJsonObject()) {
            JsonElement base = object.getAsJsonObject("children").get("base");
            if (base != null
                    && base.isJsonObject()
                    && base.getAsJsonObject().has("parent")
                    && base.getAsJsonObject().get("parent").getAsString()
                    .equals("mekmm:block/factory/painting/base")) {
                object.addProperty("loader", "forge:composite");
            }
        }
        if (object.has("parent")
                && object.get("parent").getAsString().equals("builtin/entity")
                && object.has("overrides")
                && object.get("overrides").isJsonArray()) {
            for (JsonElement overrideElement : object.getAsJsonArray("overrides")) {
                if (!overrideElement.isJsonObject()) {
                    continue;
                }
                JsonObject override = overrideElement.getAsJsonObject();
                if (override.has("predicate") && override.get("predicate").isJsonObject()) {
                    JsonObject predicate = override.getAsJsonObject("predicate");
                    JsonElement user = predicate.get("slashblade:user");
                    if (user != null
                            && user.isJsonPrimitive()
                            && user.getAsJsonPrimitive().isString()
                            && (user.getAsString().equals("exists") || user.getAsString().equals("exist"))) {
                        // Both the "exists" and "exist" spellings become the number 2. Non-string
                        // or other values are left alone.
                        predicate.addProperty("slashblade:user", 2);
                    }
                }
            }
        }
    }

    /**
     * Renames parts to children for a composite that has no children yet. It requires exactly the
     * keys first, second and third, each with a layer0 texture equal to the one shown. Any
     * mismatch returns before anything is changed.
     */
    private static void normalizeProjectionKeys(JsonObject object) {
        if (!object.has("loader")
                || !object.get("loader").isJsonPrimitive()
                || !object.get("loader").getAsString().equals("forge:composite")
                || object.has("children")
                || !object.has("parts")
                || !object.get("parts").isJsonObject()) {
            return;
        }
        JsonObject parts = object.getAsJsonObject("parts");
        // Set equality makes a missing key or an extra key reject the model.
        if (!parts.keySet().equals(Set.of("first", "second", "third"))) {
            return;
        }
        for (var part : parts.entrySet()) {
            if (!part.getValue().isJsonObject()) {
                return;
            }
            JsonObject value = part.getValue().getAsJsonObject();
            if (!value.has("textures")
                    || !value.get("textures").isJsonObject()) {
                return;
            }
            JsonElement layer = value.getAsJsonObject("textures").get("layer0");
            if (layer == null
                    || !layer.isJsonPrimitive()
                    || !layer.getAsString().equals("mahoutsukai:item/red_key_64")) {
                return;
            }
        }
        // remove returns the parts object, so the same subtree moves under the new key without
        // being rebuilt.
        object.add("children", object.remove("parts"));
    }

    /**
     * Looks for the cube_r7 or cube_r8 element with the exact axis, origin and extents shown and
     * an unscaled rotation. Each match is turned in place, and other elements are skipped.
     */
    private static void normalizeFlywheel(JsonObject object) {
        if (!object.has("elements") || !object.get("elements").isJsonArray()) {
            return;
        }
        for (JsonElement elementValue : object.getAsJsonArray("elements")) {
            if (!elementValue.isJsonObject()) {
                continue;
            }
            JsonObject element = elementValue.getAsJsonObject();
            if (!element.has("name")
                    || !element.get("name").isJsonPrimitive()
                    || !(element.get("name").getAsString().equals("cube_r7")
                            || element.get("name").getAsString().equals("cube_r8"))
                    || !element.has("rotation")
                    || !element.get("rotation").isJsonObject()
                    || !element.has("faces")
                    || !element.get("faces").isJsonObject()) {
                continue;
            }
            JsonObject rotation = element.getAsJsonObject("rotation");
            // Comparing Gson's compact text of the values means the numbers must be written in the
            // same form as the literals, for example 8 rather than 8.0.
            if (!"\"y\"".equals(String.valueOf(rotation.get("axis")))
                    || !"[8,5.5,8]".equals(String.valueOf(rotation.get("origin")))
                    || !"[7.15,4.65,2.65]".equals(String.valueOf(element.get("from")))
                    || !"[8.85,6.35,13.35]".equals(String.valueOf(element.get("to")))
                    || !rotation.has("angle")
                    || (rotation.has("rescale") && rotation.get("rescale").getAsBoolean())) {
                continue;
            }
            double angle = rotation.get("angle").getAsDouble();
            // Only these two angles are handled. After adding 90 they become 0 and -45, both still
            // within the usual model rotation range.
            if (angle != -90.0 && angle != -135.0) {
                continue;
            }
            // Swap the X/Z extents and rotate the element a quarter turn around Y.
            element.add("from", com.google.gson.JsonParser.parseString("[2.65,4.65,7.15]"));
            element.add("to", com.google.gson.JsonParser.parseString("[13.35,6.35,8.85]"));
            rotation.addProperty("angle", angle + 90.0);
            JsonObject faces = element.getAsJsonObject("faces");
            JsonObject transformed = new JsonObject();
            for (var faceValue : faces.entrySet()) {
                // Side faces rotate one step clockwise seen from above, so a texture set on north
                // ends up on east, and west moves to north.
                String face = switch (faceValue.getKey()) {
                    case "north" -> "east";
                    case "east" -> "south";
                    case "south" -> "west";
                    case "west" -> "north";
                    default -> faceValue.getKey();
                };
                // Each face value is deep-copied into a new faces object, so renamed keys never
                // overwrite faces that have not yet been read.
                JsonElement value = faceValue.getValue().deepCopy();
                if (value.isJsonObject()
                        && (face.equals("up") || face.equals("down"))) {
                    JsonObject uv = value.getAsJsonObject();
                    int current = uv.has("rotation")
                            ? uv.get("rotation").getAsInt()
                            : 0;
                    // Top and bottom textures are turned to follow the element. With no rotation
                    // set, up becomes 90 and down becomes floorMod(-90, 360) = 270.
                    uv.addProperty("rotation",
                            Math.floorMod(current + (face.equals("up") ? 90 : -90), 360));
                }
                transformed.add(face, value);
            }
            element.add("faces", transformed);
        }
    }
}
