/*
 * Fuel gauge levels, each pairing an integer code with a display label, plus a lookup from a code
 * back to its constant.
 */
package linx.lib.model.checkin;

import android.util.SparseArray;

/**
 * Codes 0 to 4 cover quarter steps and codes 5 to 8 cover eighth steps, so code order does not
 * follow fuel order. By label, AN_EIGHTH has code 5 yet holds less than QUARTER at code 1.
 */
public enum NivelCombustivel {
    EMPTY(0, "Vazio"),
    QUARTER(1, "1/4"),
    HALF(2, "1/2"),
    THREE_QUARTES(3, "3/4"),
    FULL(4, "Cheio"),
    AN_EIGHTH(5, "1/8"),
    THREE_EIGHTHS(6, "3/8"),
    FIVE_EIGHTHS(7, "5/8"),
    SEVEN_EIGHTHS(8, "7/8");

    private final int level;
    private final String label;

    private NivelCombustivel(int level, String label) {
        this.level = level;
        this.label = label;
    }

    public int level() {
        return level;
    }

    public String label() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Filled once in the static block from values(); fromInt returns null for a code with no
     * constant, such as 9.
     */
    private static final SparseArray<NivelCombustivel> intToEnum = new SparseArray<NivelCombustivel>();

    static {
        for (NivelCombustivel fuelLevel : NivelCombustivel.values()) {
            intToEnum.put(fuelLevel.level, fuelLevel);
        }
    }

    public static NivelCombustivel fromInt(int i) {
        return intToEnum.get(i);
    }

}
