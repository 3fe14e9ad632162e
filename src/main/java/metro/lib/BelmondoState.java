/*
 * Enum of seventeen named states whose ordinals follow declaration order, from JUMPING2 to
 * DISABLED.
 */
package metro.lib;

public enum BelmondoState {

    JUMPING2,
    JUMPING3,
    JUMPING4,
    JUMPING5,
    JUMPING6,
    DOWN,
    DOWN0,
    UP2,
    UP3,
    UP4,
    UP5,
    UP6,
    UP7,
    UP8,
    UP,
    UP0,
    DISABLED
}
