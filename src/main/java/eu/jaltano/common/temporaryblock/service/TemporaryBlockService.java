package eu.jaltano.common.temporaryblock.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.logger.Logger;
import eu.jaltano.common.temporaryblock.BlockPos;
import eu.jaltano.common.temporaryblock.ChunkKey;
import eu.jaltano.common.temporaryblock.RestorationData;
import eu.jaltano.common.temporaryblock.TemporaryBlockEntry;
import eu.jaltano.common.temporaryblock.TemporaryBlockType;
import eu.jaltano.common.temporaryblock.TypeRequest;
import eu.jaltano.common.temporaryblock.entity.TemporaryBlockEntity;
import eu.jaltano.common.temporaryblock.mapper.TemporaryBlockMapper;
import eu.jaltano.common.temporaryblock.repository.TemporaryBlockRepository;
import eu.jaltano.common.util.BlockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/**
 * Manages the lifecycle of temporary blocks placed in the world. Cycles are serialized: only one type/area cycle
 * may be active at a time across all areas.
 *
 * <p>Key responsibilities:
 * <ul>
 *   <li>Maintain the in-memory entry map: {@code areaId → {blockPos → TemporaryBlockEntry}}</li>
 *   <li>Run the cycle-based placement algorithm via {@code beginCycle}/{@code refreshBlock}/{@code endCycle}</li>
 *   <li>Track contributor IDs per block</li>
 *   <li>Persist dirty entries to the database asynchronously (batch insert/delete)</li>
 *   <li>Restore original blocks on removal and chunk load</li>
 * </ul>
 *
 * <p>Usage pattern for a laser beam type cycle:
 * <pre>{@code
 * // Step 1: Mark all existing blocks of this type/area as not alive
 * TemporaryBlockService.getInstance().beginCycle(areaId, TemporaryBlockType.LASER_BEAM);
 *
 * // Step 2: Refresh each block of the beam
 * TemporaryBlockService.getInstance().refreshBlock(location, areaId, TemporaryBlockType.LASER_BEAM, cycleBlockData);
 * // ... loop through all blocks ...
 *
 * // Step 3: Apply to the world and persist
 * TemporaryBlockService.getInstance().endCycle(areaId, TemporaryBlockType.LASER_BEAM);
 * }</pre>
 */
public class TemporaryBlockService {

    /**
     * Singleton instance.
     */
    private static TemporaryBlockService INSTANCE = null;

    /**
     * In-memory nested map for O(1) block lookup:
     * {@code areaId → {blockPos → TemporaryBlockEntry}}.
     */
    private final Map<Integer, Map<BlockPos, TemporaryBlockEntry>> entriesByArea;

    /**
     * In-memory chunk-level index: {@code chunkKey → set of BlockPos} for fast chunk-load scans.
     */
    private final Map<ChunkKey, Set<BlockPos>> locationsByChunk;

    /**
     * Area+type-level index: {@code areaId → {type → set of BlockPos}} for fast cycle lookups.
     */
    private final Map<Integer, EnumMap<TemporaryBlockType, Set<BlockPos>>> locationsByAreaAndType;

    /**
     * The type of the currently active cycle; {@code null} when no cycle is active.
     */
    private TemporaryBlockType activeCycleType;

    /**
     * The area of the currently active cycle; must match {@code areaId} params.
     */
    private Integer activeCycleAreaId;

    /**
     * Private constructor — use {@link #getInstance()} instead.
     */
    private TemporaryBlockService() {
        this.entriesByArea = new HashMap<>();
        this.locationsByChunk = new HashMap<>();
        this.locationsByAreaAndType = new HashMap<>();
        this.activeCycleType = null;
        this.activeCycleAreaId = null;
    }

    /**
     * Returns the singleton instance of the service.
     *
     * @return The singleton instance.
     */
    public static TemporaryBlockService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TemporaryBlockService();
        }
        return INSTANCE;
    }

    // =========================================================================
    // Cycle API
    // =========================================================================
    /**
     * Begins a placement cycle for the given type and area.
     *
     * <p>Iterates over all entries belonging to {@code type} and {@code areaId}, and marks each
     * as not-alive (cycleData=null) and clears contributor IDs.
     *
     * <p>Must be called before the first {@link #refreshBlock} call for each type/area pair.</p>
     *
     * @param areaId the area to reset
     * @param type the type whose cycle begins
     * @throws IllegalStateException if a cycle is already active
     */
    public void beginCycle(int areaId, TemporaryBlockType type) {
        if (activeCycleType != null) {
            throw new IllegalStateException("Cannot begin cycle for " + type + " (area " + areaId + "): "
                    + "a cycle is already active for " + activeCycleType + " (area " + activeCycleAreaId + ")");
        }
        activeCycleType = type;
        activeCycleAreaId = areaId;

        // getLocationsByAreaAndType creates empty index sets on first use, so a first cycle for an
        // area and type simply finds nothing to reset.
        Set<BlockPos> positions = getLocationsByAreaAndType(areaId, type);
        for (BlockPos blockPos : positions) {
            Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.get(areaId);
            if (areaEntries == null) {
                continue;
            }
            TemporaryBlockEntry entry = areaEntries.get(blockPos);
            if (entry == null) {
                continue;
            }
            TypeRequest request = entry.getTypeRequest(type);
            // Resetting alive, cycle data and contributors here is what lets endCycle tell
            // refreshed blocks from stale ones; previousContributorIds are kept for the ownership
            // check in the contributor overload.
            if (request != null) {
                request.setAlive(false);
                request.setCycleBlockData(null);
                request.setContributorIds(null);
            }
        }
    }

    /**
     * Refreshes a single block during the active cycle.
     *
     * <p>Must be called between {@link #beginCycle} and {@link #endCycle}.</p>
     *
     * <p>If no entry exists for the position yet, it is created and added to the chunk index.
     * If the entry has no request for this type yet, one is created and the position is added
     * to the area+type index. Otherwise the existing request is reactivated and its cycle data
     * resolved with the type's algorithm.</p>
     *
     * @param location the world location to place the block at
     * @param areaId the area that owns this block
     * @param type the type of temporary block
     * @param blockData the {@link BlockData} to place
     * @throws IllegalStateException if no cycle is active for the given type/area
     * @throws IllegalArgumentException if {@code blockData} material is not valid for {@code type}
     */
    public void refreshBlock(Location location, int areaId, TemporaryBlockType type, BlockData blockData) {
        // Identity comparison is enough for enum types; the area is compared with Objects.equals
        // because activeCycleAreaId is a boxed Integer that may be null.
        if (activeCycleType != type || !Objects.equals(activeCycleAreaId, areaId)) {
            throw new IllegalStateException("No active cycle for " + type + " (area " + areaId + "). "
                    + "Active: " + activeCycleType + " (area " + activeCycleAreaId + ")");
        }
        if (!type.getMaterials().contains(blockData.getMaterial())) {
            throw new IllegalArgumentException("Material " + blockData.getMaterial() + " is not valid for type "
                    + type + ". Valid: " + type.getMaterials());
        }

        BlockPos blockPos = BlockPos.of(location);

        // Skip light blocks next to water (above or on a horizontal side).
        if (blockData.getMaterial() == Material.LIGHT && waterWantsCell(blockPos)) {
            return;
        }

        // A null entry means the chunk is unloaded or the block is not light, air or void; the
        // block is silently skipped for this cycle.
        TemporaryBlockEntry entry = getOrCreateEntry(blockPos, areaId);
        if (entry == null) {
            return;
        }

        TypeRequest request = entry.getTypeRequest(type);
        if (request == null) {
            // Data is cloned so later resolveBlockData merges never mutate the caller's BlockData.
            request = new TypeRequest(blockData.clone());
            entry.putTypeRequest(type, request);
            addToAreaTypeIndex(blockPos, areaId, type);
        } else {
            // Reactivate and resolve cycleData using the type's algorithm.
            request.setAlive(true);
            // The first refresh of a position in a cycle takes the data as given; later refreshes
            // of the same position in the same cycle are merged by the type's algorithm.
            if (request.getCycleBlockData() == null) {
                request.setCycleBlockData(blockData.clone());
            } else {
                request.setCycleBlockData(type.resolveBlockData(request.getCycleBlockData(), blockData));
            }
        }

        // Mark as alive
        request.setAlive(true);
    }

    /**
     * Overload of {@link #refreshBlock(Location, int, TemporaryBlockType, BlockData)} that also
     * records contributor IDs.
     *
     * <p>If the block's request for this type has previous contributor IDs and none of them is in
     * {@code contributorIds} (both sets non-empty), the block is skipped. Otherwise the block is
     * refreshed and {@code contributorIds} are added to its request.</p>
     *
     * @param location the block coordinates to validate and place
     * @param areaId the area that owns the beam
     * @param type the type of temporary block
     * @param blockData the block data to apply
     * @param contributorIds the set of group IDs contributing to the block
     */
    public void refreshBlock(Location location,
            int areaId,
            TemporaryBlockType type,
            BlockData blockData,
            Set<Integer> contributorIds) {
        BlockPos blockPos = BlockPos.of(location);

        // Skip the block if it was owned in the previous cycle by other contributors only.
        Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.get(areaId);
        if (areaEntries != null) {
            TemporaryBlockEntry existing = areaEntries.get(blockPos);
            if (existing != null) {
                TypeRequest existingRequest = existing.getTypeRequest(type);
                if (existingRequest != null) {
                    Set<Integer> prevOwners = existingRequest.getPreviousContributorIds();
                    // The skip applies only when both sets are non-empty; a block with no recorded
                    // previous owners, or a call without contributors, always goes through normal
                    // placement.
                    if (prevOwners != null && !prevOwners.isEmpty()
                            && contributorIds != null && !contributorIds.isEmpty()) {
                        // No id in contributorIds is present in prevOwners
                        if (Collections.disjoint(prevOwners, contributorIds)) {
                            return;
                        }
                    }
                }
            }
        }

        // Normal placement: write into the current type's request.
        refreshBlock(location, areaId, type, blockData);

        // The inner refresh may have skipped the block (water, unloaded chunk, non-void material),
        // so the entry and request are looked up again and absence means nothing to record.
        areaEntries = entriesByArea.get(areaId);
        if (areaEntries == null) {
            return;
        }
        TemporaryBlockEntry entry = areaEntries.get(blockPos);
        if (entry == null) {
            return;
        }
        TypeRequest request = entry.getTypeRequest(type);
        if (request == null) {
            return;
        }

        request.addContributorIds(contributorIds);
    }

    /**
     * Ends a placement cycle for the given type and area.
     *
     * <p>Iterates over all entries for the given type/area. For each:
     * <ul>
     *   <li>If {@code isAlive=false} → remove the type's request; if other types remain, apply the highest
     *       priority remaining one, otherwise restore the original block and mark for DB deletion</li>
     *   <li>If the block was externally modified → evict the entry and mark for DB deletion</li>
     *   <li>Otherwise → promote cycleData to appliedData and apply the highest priority block data</li>
     * </ul>
     *
     * @param areaId the area to process
     * @param type the type whose cycle is ended
     * @throws IllegalStateException if no cycle is active for the given type/area
     */
    public void endCycle(int areaId, TemporaryBlockType type) {
        if (activeCycleType != type || !Objects.equals(activeCycleAreaId, areaId)) {
            throw new IllegalStateException("Cannot end cycle for " + type + " (area " + areaId + "): "
                    + "active cycle is " + activeCycleType + " (area " + activeCycleAreaId + ")");
        }
        Logger diagLog = JaltaNoPlugin.getInstance().getJaltaNoLogger();

        try {
            List<Map.Entry<BlockPos, TemporaryBlockEntry>> toInsert = new ArrayList<>();
            List<BlockPos> toDelete = new ArrayList<>();
            int placedCount = 0, removedCount = 0;

            // Iterate over a snapshot to avoid concurrent modification
            Set<BlockPos> positions = new HashSet<>(getLocationsByAreaAndType(areaId, type));

            for (BlockPos blockPos : positions) {
                // Look the area map up again on every step: removeEntry drops the whole area map
                // once its last entry goes, so a reference cached before the loop could go stale
                // mid-iteration.
                Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.get(areaId);
                if (areaEntries == null) {
                    continue;
                }
                TemporaryBlockEntry entry = areaEntries.get(blockPos);
                if (entry == null) {
                    continue;
                }
                TypeRequest request = entry.getTypeRequest(type);
                if (request == null) {
                    continue;
                }

                // A request still marked not alive was never refreshed since beginCycle, so its
                // type no longer wants this block.
                if (!request.isAlive()) {
                    removedCount++;
                    diagLog.finest("[DIAG-TEMPBLOCK] endCycle REMOVE type={0} areaId={1} pos=({2},{3},{4}) "
                            + "appliedMat={5}",
                            type, areaId, blockPos.x(), blockPos.y(), blockPos.z(),
                            request.getAppliedBlockData() != null
                                    ? request.getAppliedBlockData().getMaterial().name() : "null");
                    entry.removeTypeRequest(type);
                    removeFromAreaTypeIndex(blockPos, areaId, type);

                    // Another type still holds a request here, so the block stays in the world and
                    // only the shown material changes to the next priority winner.
                    if (entry.hasActiveRequests()) {
                        // Other types still use this block: evict it if externally modified
                        if (isBlockExternallyModified(blockPos, entry)) {
                            evictExternallyModifiedEntry(blockPos, entry, areaId, toDelete);
                            continue;
                        }

                        // If no external modification, update block to highest priority remaining type
                        BlockData resolved = resolveHighestPriorityBlockData(entry);
                        applyBlockDataToWorld(blockPos, resolved);
                        updateAppliedWorldMaterial(entry, resolved);
                    } else {
                        // No remaining type, restore original block state and delete entry
                        // Check for external modifications first — if modified, just remove
                        // from DB tracking without restoring the original block.
                        if (!isBlockExternallyModified(blockPos, entry)) {
                            restoreOriginalBlock(blockPos, entry.getOriginalBlockType());
                        }
                        // The entry leaves memory right after this, so its row is deleted from the
                        // database rather than rewritten.
                        entry.setDbDirty(true);
                        toDelete.add(blockPos);
                        removeEntry(blockPos, areaId);
                    }
                    continue;
                }

                // Check for external modification before re-placing the block.
                if (isBlockExternallyModified(blockPos, entry)) {
                    entry.removeTypeRequest(type);
                    removeFromAreaTypeIndex(blockPos, areaId, type);
                    evictExternallyModifiedEntry(blockPos, entry, areaId, toDelete);
                    continue;
                }
                placedCount++;
                diagLog.finest("[DIAG-TEMPBLOCK] endCycle PLACE type={0} areaId={1} pos=({2},{3},{4}) "
                        + "material={5}",
                        type, areaId, blockPos.x(), blockPos.y(), blockPos.z(),
                        request.getCycleBlockData() != null
                                ? request.getCycleBlockData().getMaterial().name() : "null");
                // Promotion happens only here, so the appliedBlockData seen by
                // resolveHighestPriorityBlockData reflects this cycle's data for this type and the
                // last completed cycle for the others.
                request.setAppliedBlockData(request.getCycleBlockData());

                // Remember this cycle's contributors for the next cycle
                Set<Integer> cycleContributors = request.getContributorIds();
                // An empty contributor set is stored as null so the next cycle's disjoint check
                // treats the block as unowned and never skips it.
                request.setPreviousContributorIds(
                        cycleContributors != null && !cycleContributors.isEmpty()
                                ? new HashSet<>(cycleContributors) : null);

                // Resolve highest-priority applied block data across all active requests
                BlockData resolved = resolveHighestPriorityBlockData(entry);
                applyBlockDataToWorld(blockPos, resolved);
                updateAppliedWorldMaterial(entry, resolved);

                // Only entries whose applied material or state changed are rewritten; an unchanged
                // block re-placed each cycle causes no database write.
                if (entry.isDbDirty()) {
                    toInsert.add(Map.entry(blockPos, entry));
                }
            }

            diagLog.finest("[DIAG-TEMPBLOCK] endCycle SUMMARY type={0} areaId={1} placed={2} removed={3}",
                    type, areaId, placedCount, removedCount);
            // Entities are built on the server thread here and written later, so entries mutated
            // by the next cycle cannot leak into this write.
            persistDirtyEntries(toInsert, toDelete);
        } finally {
            activeCycleType = null;
            activeCycleAreaId = null;
        }
    }

    // =========================================================================
    // Entity life-cycle
    // =========================================================================
    /**
     * Removes all temporary blocks for the specified area, restoring
     * original blocks (unless externally modified).
     *
     * @param areaId the area to remove blocks for
     */
    public void removeBlocksForArea(int areaId) {
        Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.get(areaId);
        if (areaEntries == null) {
            return;
        }

        List<TemporaryBlockEntity> deleteEntities = new ArrayList<>();

        for (Map.Entry<BlockPos, TemporaryBlockEntry> mapEntry : areaEntries.entrySet()) {
            BlockPos blockPos = mapEntry.getKey();
            TemporaryBlockEntry entry = mapEntry.getValue();

            // An entry whose world block no longer matches is only dropped from tracking, never
            // restored.
            if (!isBlockExternallyModified(blockPos, entry)) {
                restoreOriginalBlock(blockPos, entry.getOriginalBlockType());
            }
            removeFromChunkIndex(blockPos);
            deleteEntities.add(TemporaryBlockEntity.forDeletion(blockPos.worldName(), blockPos.x(), blockPos.y(), blockPos.z()));
        }

        // Both area maps are dropped wholesale after the loop, so individual removals are not
        // needed inside it; the chunk index is shared across areas and is cleaned per position.
        entriesByArea.remove(areaId);
        locationsByAreaAndType.remove(areaId);

        if (!deleteEntities.isEmpty()) {
            scheduleAsyncDbWrite(() -> TemporaryBlockRepository.deleteBatch(deleteEntities));
        }
    }

    public boolean isBlockPosManaged(BlockPos blockPos) {
        ChunkKey chunkKey = blockPos.toChunkKey();
        Set<BlockPos> positions = locationsByChunk.get(chunkKey);
        return positions != null && positions.contains(blockPos);
    }

    // =========================================================================
    // Water-adjacency skip for light blocks: a cell is skipped when water is
    // above it or on one of its horizontal sides.
    // =========================================================================

    private boolean waterWantsCell(BlockPos blockPos) {
        Location location = blockPos.toLocation();
        if (location == null) {
            return false;
        }
        Block block = location.getBlock();
        return block.getRelative(BlockFace.UP).getType() == Material.WATER
                || block.getRelative(BlockFace.NORTH).getType() == Material.WATER
                || block.getRelative(BlockFace.SOUTH).getType() == Material.WATER
                || block.getRelative(BlockFace.EAST).getType() == Material.WATER
                || block.getRelative(BlockFace.WEST).getType() == Material.WATER;
    }

    /**
     * Restores temporary blocks in the given chunk that were not cleaned up
     * (e.g., after server crash or unexpected chunk unload).
     *
     * <p>Only restores blocks whose {@link BlockPos} is not currently managed
     * in memory (i.e., orphaned from a previous session).
     * Restoration is skipped if the block is externally modified.</p>
     *
     * @param chunk the chunk that was just loaded
     */
    public void restoreChunkBlocks(Chunk chunk) {
        String worldName = chunk.getWorld().getName();
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // While disabling, the scheduler cannot take new tasks, so the lookup and restore run
        // synchronously on the calling thread.
        if (plugin.isDisabling()) {
            applyChunkRestoration(chunk, TemporaryBlockRepository.findByChunk(worldName, chunkX, chunkZ));
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                List<TemporaryBlockEntity> entities = TemporaryBlockRepository.findByChunk(worldName, chunkX, chunkZ);
                if (entities.isEmpty()) {
                    return;
                }
                // Rows found after shutdown starts are left in the database and handled by the
                // next chunk load.
                if (plugin.isDisabling()) {
                    return; // Data stays in the DB
                }
                // World edits must run on the main thread, so the async lookup hands the result
                // back through runTask.
                Bukkit.getScheduler().runTask(plugin, () -> applyChunkRestoration(chunk, entities));
            });
        }
    }

    private void applyChunkRestoration(Chunk chunk, List<TemporaryBlockEntity> entities) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        if (plugin.isDisabling()) {
            return;
        }
        // The chunk may have unloaded between the async lookup and this task; its rows then stay
        // for a later load.
        if (!chunk.isLoaded()) {
            return;
        }
        List<TemporaryBlockEntity> toDelete = new ArrayList<>();
        for (TemporaryBlockEntity entity : entities) {
            RestorationData data = TemporaryBlockMapper.fromEntity(entity);
            BlockPos blockPos = data.blockPos();

            // A position tracked in memory belongs to the current session and is handled by the
            // cycle logic, not by crash recovery.
            if (isBlockPosManaged(blockPos)) {
                // Block is currently managed in memory, leave it alone
                continue;
            }

            // Recovery compares against the material stored as applied, so a block changed since
            // then is kept and only its row removed.
            if (!isBlockExternallyModified(blockPos, data.appliedBlockType())) {
                restoreOriginalBlock(blockPos, data.originalBlockType());
            }
            toDelete.add(entity);
        }
        if (!toDelete.isEmpty()) {
            plugin.getJaltaNoLogger().log(Level.FINE,
                    "Crash recovery: restored {0} temporary block(s) in chunk [{1}, {2}] (world: {3})",
                    toDelete.size(),
                    chunk.getX(),
                    chunk.getZ(),
                    chunk.getWorld().getName());
            scheduleAsyncDbWrite(() -> TemporaryBlockRepository.deleteBatch(toDelete));
        }
    }

    /**
     * Removes all temporary blocks from the database table.
     */
    public void removeAllBlocks() {
        TemporaryBlockRepository.deleteAll();
    }

    // =========================================================================
    // External queries
    // =========================================================================
    /**
     * Returns {@code true} if the given block's {@link TypeRequest} for the specified type and
     * area has contributors and all of them are in {@code queryIds} (i.e. the query set is a
     * superset of the current contributor set).
     *
     * @param block the world block to check
     * @param areaId the area that owns the block
     * @param type the type to check
     * @param queryIds the set of group IDs to test
     * @return whether all current contributors are in {@code queryIds}
     */
    public boolean hasExclusiveContributors(Block block,
            int areaId,
            TemporaryBlockType type,
            Set<Integer> queryIds) {
        BlockPos blockPos = new BlockPos(
                block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
        Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.get(areaId);
        if (areaEntries == null) {
            return false;
        }
        TemporaryBlockEntry entry = areaEntries.get(blockPos);
        if (entry == null) {
            return false;
        }
        TypeRequest request = entry.getTypeRequest(type);
        if (request == null) {
            return false;
        }
        Set<Integer> contributors = request.getContributorIds();
        if (contributors == null || contributors.isEmpty()) {
            return false;
        }
        // Example: contributors {1, 2} and queryIds {1, 2, 3} give true; contributors {1, 4} give
        // false. No contributors always gives false.
        return queryIds.containsAll(contributors);
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================
    /**
     * Gets or creates a {@link TemporaryBlockEntry} for the given position.
     * If creating a new entry, reads the original block type from the world and adds
     * it to the area map and chunk index — but does NOT modify the world block
     * (that happens in endCycle via {@code applyBlockDataToWorld}).
     *
     * @return the entry, or {@code null} if the location is not loaded or the block
     * is not light/air/void
     */
    private TemporaryBlockEntry getOrCreateEntry(BlockPos blockPos, int areaId) {
        Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.computeIfAbsent(areaId, k -> new HashMap<>());

        TemporaryBlockEntry existing = areaEntries.get(blockPos);
        if (existing != null) {
            return existing;
        }

        // New entry: read original block type from world
        Location location = blockPos.toLocation();
        // Reading the block of an unloaded chunk would load it, so new entries are only created in
        // loaded chunks.
        if (location == null || !location.getChunk().isLoaded()) {
            return null;
        }

        Block block = location.getBlock();
        Material currentType = block.getType();

        // Only temporarily substitute for light/air/void — require these materials
        if (!BlockUtils.isLightOrVoid(currentType)) {
            return null;
        }

        // An existing light block is recorded as air originally, so restoring never leaves a light
        // behind; the applied material is set to LIGHT so the current block is not seen as
        // externally modified.
        Material originalType = (currentType == Material.LIGHT) ? Material.AIR : currentType;
        TemporaryBlockEntry entry = new TemporaryBlockEntry(originalType);
        if (currentType == Material.LIGHT) {
            entry.setAppliedWorldMaterial(Material.LIGHT);
        }
        areaEntries.put(blockPos, entry);
        addToChunkIndex(blockPos);

        return entry;
    }

    private void removeEntry(BlockPos blockPos, int areaId) {
        Map<BlockPos, TemporaryBlockEntry> areaEntries = entriesByArea.get(areaId);
        if (areaEntries != null) {
            areaEntries.remove(blockPos);
            if (areaEntries.isEmpty()) {
                entriesByArea.remove(areaId);
            }
        }
        removeFromChunkIndex(blockPos);
    }

    /**
     * Handles cleanup of a block entry whose physical world block was replaced
     * by another plugin or player (external modification detected).
     *
     * <p>Removes the entry from all indices and marks it for DB deletion.
     * No block restoration is performed since the block is no longer managed.</p>
     *
     * @param blockPos the block that was externally modified
     * @param entry the entry to evict
     * @param areaId the area the entry belongs to
     * @param toDelete the list to accumulate DB deletions into
     */
    private void evictExternallyModifiedEntry(BlockPos blockPos,
            TemporaryBlockEntry entry,
            int areaId,
            List<BlockPos> toDelete) {
        // The entry is dropped completely, so every remaining type's index entry must go too or
        // later cycles would meet positions with no entry.
        for (TemporaryBlockType remainingType : entry.getActiveRequests().keySet()) {
            removeFromAreaTypeIndex(blockPos, areaId, remainingType);
        }
        entry.setDbDirty(true);
        toDelete.add(blockPos);
        removeEntry(blockPos, areaId);
    }

    /**
     * Resolves the applied block data from all active requests, returning the one of the highest priority type.
     *
     * <p>When multiple types claim the same position, the type with the higher {@code getPriority()} wins.</p>
     *
     * @param entry the entry to resolve
     * @return the applied block data to use, or {@code null} if no request has applied block data
     */
    private BlockData resolveHighestPriorityBlockData(TemporaryBlockEntry entry) {
        BlockData result = null;
        // Starting at -1 means any type with priority zero or more wins over an empty result; on
        // equal priority the first type in iteration order is kept.
        int highestPriority = -1;

        for (Map.Entry<TemporaryBlockType, TypeRequest> e : entry.getActiveRequests().entrySet()) {
            TemporaryBlockType type = e.getKey();
            TypeRequest request = e.getValue();

            BlockData data = request.getAppliedBlockData();
            if (data != null && type.getPriority() > highestPriority) {
                highestPriority = type.getPriority();
                result = data;
            }
        }
        return result;
    }

    private boolean isBlockExternallyModified(BlockPos blockPos, TemporaryBlockEntry entry) {
        // With nothing applied yet the world should still show the original material.
        Material expected = entry.getAppliedWorldMaterial() != null
                ? entry.getAppliedWorldMaterial()
                : entry.getOriginalBlockType();
        return isBlockExternallyModified(blockPos, expected);
    }

    /**
     * Detects external modification by comparing the current world block material with the expected one.
     */
    private boolean isBlockExternallyModified(BlockPos blockPos, Material expectedMaterial) {
        Location location = blockPos.toLocation();
        if (location == null) {
            // An unavailable location counts as unmodified, so callers go on to restore or apply,
            // which then skip the same unavailable location.
            return false; // Location unavailable — can't verify, assume not modified
        }
        Material actual = location.getBlock().getType();
        if (actual != expectedMaterial) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE, "Block externally modified at [{0},{1},{2}]: expected {3} but found {4}",
                    blockPos.x(),
                    blockPos.y(),
                    blockPos.z(),
                    expectedMaterial,
                    actual);
            return true;
        }
        return false;
    }

    private void updateAppliedWorldMaterial(TemporaryBlockEntry entry, BlockData blockData) {
        if (blockData == null) {
            return;
        }
        Material newMaterial = blockData.getMaterial();
        // Only a change of material marks the entry dirty; a same-material state change leaves the
        // dirty flag as it was.
        if (entry.getAppliedWorldMaterial() != newMaterial) {
            entry.setAppliedWorldMaterial(newMaterial);
            entry.setDbDirty(true);
        }
    }

    private void applyBlockDataToWorld(BlockPos blockPos, BlockData blockData) {
        if (blockData == null) {
            return;
        }
        Location location = blockPos.toLocation();
        if (location == null) {
            return;
        }
        Block block = location.getBlock();
        block.setBlockData(blockData);
    }

    private void restoreOriginalBlock(BlockPos blockPos, Material originalType) {
        Location location = blockPos.toLocation();
        if (location == null) {
            return;
        }
        location.getBlock().setType(originalType);
    }

    private void persistDirtyEntries(List<Map.Entry<BlockPos, TemporaryBlockEntry>> toInsert,
            List<BlockPos> toDelete) {
        // Build the entities on the calling thread, before the async write
        List<TemporaryBlockEntity> insertEntities = toInsert.stream()
                .map(e -> TemporaryBlockMapper.toEntity(e.getKey(), e.getValue()))
                .toList();
        List<TemporaryBlockEntity> deleteEntities = toDelete.stream()
                .map(bp -> TemporaryBlockEntity.forDeletion(bp.worldName(), bp.x(), bp.y(), bp.z()))
                .toList();

        // Mark inserted entries as clean
        for (Map.Entry<BlockPos, TemporaryBlockEntry> e : toInsert) {
            // Flags are cleared as soon as the write is scheduled, not when it finishes, so a
            // failed async write is not retried from this entry.
            e.getValue().setDbDirty(false);
        }

        if (!insertEntities.isEmpty() || !deleteEntities.isEmpty()) {
            scheduleAsyncDbWrite(() -> TemporaryBlockRepository.writeBatch(insertEntities, deleteEntities));
        }
    }

    private void scheduleAsyncDbWrite(Runnable dbWrite) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // While disabling, async tasks cannot be scheduled, so the write runs inline to reach the
        // database before shutdown.
        if (plugin.isDisabling()) {
            dbWrite.run();
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, dbWrite);
        }
    }

    // =========================================================================
    // Index helpers (chunk index and area+type index)
    // =========================================================================
    private Set<BlockPos> getLocationsByAreaAndType(int areaId, TemporaryBlockType type) {
        return locationsByAreaAndType
                .computeIfAbsent(areaId, k -> new EnumMap<>(TemporaryBlockType.class))
                .computeIfAbsent(type, k -> new HashSet<>());
    }

    private void addToChunkIndex(BlockPos blockPos) {
        ChunkKey chunkKey = blockPos.toChunkKey();
        locationsByChunk.computeIfAbsent(chunkKey, k -> new HashSet<>()).add(blockPos);
    }

    private void removeFromChunkIndex(BlockPos blockPos) {
        ChunkKey chunkKey = blockPos.toChunkKey();
        Set<BlockPos> positions = locationsByChunk.get(chunkKey);
        if (positions != null) {
            positions.remove(blockPos);
            if (positions.isEmpty()) {
                locationsByChunk.remove(chunkKey);
            }
        }
    }

    private void addToAreaTypeIndex(BlockPos blockPos, int areaId, TemporaryBlockType type) {
        getLocationsByAreaAndType(areaId, type).add(blockPos);
    }

    private void removeFromAreaTypeIndex(BlockPos blockPos, int areaId, TemporaryBlockType type) {
        EnumMap<TemporaryBlockType, Set<BlockPos>> typeMap = locationsByAreaAndType.get(areaId);
        if (typeMap == null) {
            return;
        }
        Set<BlockPos> positions = typeMap.get(type);
        if (positions != null) {
            positions.remove(blockPos);
            // Empty sets and maps are pruned so the index holds no leftovers for areas or types
            // with no blocks.
            if (positions.isEmpty()) {
                typeMap.remove(type);
            }
            if (typeMap.isEmpty()) {
                locationsByAreaAndType.remove(areaId);
            }
        }
    }
}
