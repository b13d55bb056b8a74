// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI), which no registry here serves.
package com.xxmicloxx.NoteBlockAPI.model;

/**
 * Sound category a song plays in.
 */
public enum SoundCategory {
    MASTER
}
