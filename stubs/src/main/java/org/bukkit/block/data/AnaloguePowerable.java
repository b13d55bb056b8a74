// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data;

/**
 * Block data carrying a power level, such as redstone wire.
 */
public interface AnaloguePowerable extends BlockData {

    /**
     * @return the power level
     */
    int getPower();

    /**
     * @param power the power level, 0 to the maximum
     */
    void setPower(int power);
}
