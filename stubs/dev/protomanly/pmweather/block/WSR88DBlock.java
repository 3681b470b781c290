// Stand-in for PMWeather's WSR-88D block: a block state property tells whether the site is completed.
package dev.protomanly.pmweather.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class WSR88DBlock extends Block {
    public static final BooleanProperty COMPLETED = BooleanProperty.create("completed");

    public WSR88DBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(COMPLETED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COMPLETED);
    }
}
