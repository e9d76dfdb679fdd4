package com.pelnenix.bearing.game.model;

public class PlayerAction {

    /** User actions that count toward game achievements, stored by name in player_actions. */
    public enum TriggerName { VIEW_SCHEDULE, ADD_SESSION }
}
