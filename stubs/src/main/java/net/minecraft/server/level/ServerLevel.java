// Stand-in of Minecraft's ServerLevel, for running the mod without the game:
// flat terrain, stone below GROUND_Y and air from it up, with any block set on top of that.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    public static final int GROUND_Y = 64;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.getY() < GROUND_Y ? BlockState.STONE : BlockState.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    // one above the highest block of the column that is not air
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        int y = MAX_Y;
        while (y > MIN_Y && getBlockState(new BlockPos(pos.getX(), y - 1, pos.getZ())).isAir()) {
            y--;
        }
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    // as the loader's patched game does, the join event is posted for every entity added
    public boolean addFreshEntity(Entity entity) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this));
        // Added even when a listener cancels the join event, which the game honours.
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return entities.stream()
            .filter(type::isInstance)
            .map(type::cast)
            .filter(entity -> area.contains(entity.getX(), entity.getY(), entity.getZ()) && filter.test(entity))
            .toList();
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /**
     * Picks among all listed players; the game skips dead ones.
     */
    public ServerPlayer getRandomPlayer() {
        return players.isEmpty() ? null : players.get(random.nextInt(players.size()));
    }
}
