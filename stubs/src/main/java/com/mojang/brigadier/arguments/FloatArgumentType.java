// Stand-in for Mojang's brigadier FloatArgumentType (small working replacement): only the members this project calls.
package com.mojang.brigadier.arguments;

public class FloatArgumentType {
}
