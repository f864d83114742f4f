// Stand-in for Mojang's brigadier ParsedCommandNode (small working replacement): a node matched while parsing and where.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> getNode, StringRange getRange) {
}
