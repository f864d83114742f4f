/*
 * Maps names to game Attribute objects, with a flag separating base entries from plain ones. Each
 * of eleven attributes appears twice, once with base false and once with base true, while health
 * carries no attribute at all.
 */
package com.solsanor.utils.type;

import com.solsanor.level.register.RegisterEntityAttributes;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public enum AttributeType {
    attack_damage(Attributes.f_22281_,false),
    attack_speed(Attributes.f_22283_,false),
    armor(Attributes.f_22284_,false),
    armor_toughness(Attributes.f_22285_,false),
    max_health(Attributes.f_22276_,false),
    knockback_resistance(Attributes.f_22278_,false),
    movement_speed(Attributes.f_22279_,false),
    follow(Attributes.f_22277_,false),
    xaremap(RegisterEntityAttributes.XRAY_FOLLOW_RANGE,false),
    build_speed(RegisterEntityAttributes.BUILD_SPEED,false),
    breaker_speed(RegisterEntityAttributes.BREAKER_SPEED,false),
    /**
     * The only constant with a null attribute, so code reading attribute must handle null for
     * health.
     */
    health(null,false),
    base_health(Attributes.f_22276_,true),
    base_move_speed(Attributes.f_22279_,true),
    base_armor(Attributes.f_22284_,true),
    base_attack_speed(Attributes.f_22283_,true),
    base_armor_toughness(Attributes.f_22285_,true),
    base_knockback_resistance(Attributes.f_22278_,true),
    base_attack_damage(Attributes.f_22281_,true),
    base_xaremap(RegisterEntityAttributes.XRAY_FOLLOW_RANGE,true),
    base_follow(Attributes.f_22277_,true),
    base_build_speed(RegisterEntityAttributes.BUILD_SPEED,true),
    base_breaker_speed(RegisterEntityAttributes.BREAKER_SPEED,true),
    ;
    public final Attribute attribute;
    /**
     * True only for the base_ constants; it is the sole field telling the two entries for the same
     * attribute apart.
     */
    public final boolean base;
    AttributeType(Attribute attribute, boolean base){
        this.attribute = attribute;
        this.base = base;
    }
}
