package io.github.quadetec.reduceendermanworlddmg;

import java.util.UUID;

/**
 * Where a picked-up block came from, what it was and when its return becomes due. It is stored as
 * one string of fields separated by semicolons, with the block data last.
 */
record ReturnOrigin(UUID world, int x, int y, int z, String blockData, long due) {
    private static final String SEPARATOR = ";";

    /**
     * Fields go world, x, y, z, due, block data, not the record's order; decode reads due from
     * part 4 and block data from part 5.
     */
    String encode() {
        return String.join(SEPARATOR, this.world.toString(), Integer.toString(this.x), Integer.toString(this.y),
                Integer.toString(this.z), Long.toString(this.due), this.blockData);
    }

    /**
     * Throws IllegalArgumentException, saying what is wrong, for any value that encode could not
     * have written.
     */
    static ReturnOrigin decode(String encoded) {
        // The limit -1 keeps trailing empty parts, so "…;4;" makes six parts and fails on its
        // empty block data, not on the count.
        String[] parts = encoded.split(SEPARATOR, -1);
        if (parts.length != 6) {
            throw new IllegalArgumentException("expected 6 fields but found " + parts.length);
        }
        if (parts[5].isEmpty()) {
            throw new IllegalArgumentException("block data is empty");
        }
        // UUID.fromString and NumberFormatException both report the bad value.
        return new ReturnOrigin(UUID.fromString(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]), parts[5], Long.parseLong(parts[4]));
    }
}
