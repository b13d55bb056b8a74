package eu.jaltano.common.temporaryblock;

import java.util.EnumMap;

import org.bukkit.Material;

/**
 * Represents the temporary block state at a single position.
 * Contains the original block type, all active type requests,
 * and the applied world material.
 */
public class TemporaryBlockEntry {

    /**
     * The original block type before any temporary block was applied.
     */
    private final Material originalBlockType;

    /**
     * All active type requests for this position.
     */
    private final EnumMap<TemporaryBlockType, TypeRequest> activeRequests;

    /**
     * The currently applied world block type.
     */
    private Material appliedWorldMaterial;

    /**
     * Dirty flag for DB persistence.
     * true = DB write pending.
     */
    private boolean dbDirty;

    /**
     * A new entry starts dirty so that it is written on the next persistence pass. It has no
     * requests, and its applied material stays null until set.
     */
    public TemporaryBlockEntry(Material originalBlockType) {
        this.originalBlockType = originalBlockType;
        this.activeRequests = new EnumMap<>(TemporaryBlockType.class);
        this.dbDirty = true;
    }

    public Material getOriginalBlockType() {
        return originalBlockType;
    }

    /**
     * Returns the live map, not a copy. Changes made through it alter this entry but do not set
     * the dirty flag.
     */
    public EnumMap<TemporaryBlockType, TypeRequest> getActiveRequests() {
        return activeRequests;
    }

    public TypeRequest getTypeRequest(TemporaryBlockType type) {
        return activeRequests.get(type);
    }

    /**
     * Replaces any request of the same type, since the map holds one per type. Iteration follows
     * declaration order: LIGHT, GLASS, BARRIER.
     */
    public void putTypeRequest(TemporaryBlockType type, TypeRequest request) {
        activeRequests.put(type, request);
    }

    public void removeTypeRequest(TemporaryBlockType type) {
        activeRequests.remove(type);
    }

    public boolean hasActiveRequests() {
        return !activeRequests.isEmpty();
    }

    public Material getAppliedWorldMaterial() {
        return appliedWorldMaterial;
    }

    public void setAppliedWorldMaterial(Material appliedWorldMaterial) {
        this.appliedWorldMaterial = appliedWorldMaterial;
    }

    public boolean isDbDirty() {
        return dbDirty;
    }

    public void setDbDirty(boolean dbDirty) {
        this.dbDirty = dbDirty;
    }
}
