package metro.lib;

/**
 * Door of the train
 */
public enum DoorState {

    CLOSE,
    OPEN,
    /**
     * CLOSING and OPENING are separate from CLOSE and OPEN, so moving doors can be told apart from
     * settled ones.
     */
    CLOSING,
    OPENING
}
