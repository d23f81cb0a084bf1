// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.client.event.RenderLevelStageEvent: posted on the game bus at each stage of the level's rendering.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    public enum Stage {
        AFTER_PARTICLES
    }
}
