// Stand-in for Mojang Brigadier (com.mojang.brigadier), which no registry here serves; the cloud library names it.
package com.mojang.brigadier.suggestion;

/**
 * A Brigadier suggestion provider; only named by the cloud library's signatures.
 * @param <S> the source type
 */
public interface SuggestionProvider<S> {
}
