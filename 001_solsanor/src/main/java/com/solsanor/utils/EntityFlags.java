package com.solsanor.utils;

/**
 * The per-entity flag holder that {@code IEntityData.getFlags()} hands out. Nothing reads a flag
 * from it yet.
 */
public class EntityFlags {
}
