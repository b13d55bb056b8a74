// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

/**
 * A display entity showing a text, implemented by the host.
 */
public interface TextDisplay extends Display {

    /**
     * @param text the text shown (Paper)
     */
    void text(Component text);

    void setText(String text);

    void setBackgroundColor(Color color);

    void setSeeThrough(boolean seeThrough);

    void setDefaultBackground(boolean defaultBackground);
}
