// Stand-in for Mojang's brigadier CommandSyntaxException (small working replacement): only the members this project calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
