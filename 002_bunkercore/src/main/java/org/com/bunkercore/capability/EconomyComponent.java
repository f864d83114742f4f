/*
 * Tracks a float balance capped by maxMoney, with the starting balance and cap taken from
 * ModConstants.Lib().intRange. Both values are stored in NBT under money_value and max_money.
 */
package org.com.bunkercore.capability;

import net.minecraft.nbt.CompoundTag;

import org.com.bunkercore.utils.ModConstants;

/**
 * Bunkercore 经济组件的默认实现。
 *
 * 直接使用常量库的经济范围作为初始值和上限。
 */
public class EconomyComponent implements IValuedComponent {
    private float moneyValue;
    private float maxMoney = ModConstants.Lib().intRange.max.floatValue();

    public EconomyComponent() {
        this.moneyValue = ModConstants.Lib().intRange.min.floatValue();
    }

    @Override
    public String getDisplayName() {
        return "金钱";
    }

    @Override
    public float getValue() {
        return moneyValue;
    }

    @Override
    // 经济数值必须足够扣费，否则拒绝修改，避免出现负余额。
    public boolean tryConsume(float amount) {
        // Negative amounts are rejected. The 0.0001 tolerance lets an amount slightly above the
        // balance pass; for example, balance 5 with amount 5.00005 is accepted.
        if (amount < 0 || moneyValue + 0.0001f < amount) {
            return false;
        }
        moneyValue -= amount;
        return true;
    }

    @Override
    // 增加金钱时不得超过最大值，超出部分直接截断。
    public boolean tryAdd(float amount) {
        if (amount < 0) {
            return false;
        }
        // Example: with cap 100 and balance 90, adding 25 gives 100 and still returns true.
        moneyValue = Math.min(maxMoney, moneyValue + amount);
        return true;
    }


    public float getMoneyValue() {
        return this.moneyValue;
    }

    public float getMaxMoney() {
        return this.maxMoney;
    }

    public void setMoneyValue(float moneyValue) {
        // Setters apply no bounds, so a balance above maxMoney stays until a later tryAdd clamps
        // it.
        this.moneyValue = moneyValue;
    }

    public void setMaxMoney(float maxMoney) {
        this.maxMoney = maxMoney;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128350_("money_value", moneyValue);
        nbt.m_128350_("max_money", maxMoney);
        return nbt;
    }

    @Override
    // 读档时逐字段恢复，保证缺省字段不会把现有值清空。
    public void deserializeNBT(CompoundTag nbt) {
        if (nbt.m_128441_("money_value")) {
            this.moneyValue = nbt.m_128457_("money_value");
        }
        if (nbt.m_128441_("max_money")) {
            this.maxMoney = nbt.m_128457_("max_money");
        }
    }
}
