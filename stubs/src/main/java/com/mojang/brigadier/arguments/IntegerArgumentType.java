// Stand-in for Mojang's brigadier IntegerArgumentType (small working replacement): only the members this project calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
