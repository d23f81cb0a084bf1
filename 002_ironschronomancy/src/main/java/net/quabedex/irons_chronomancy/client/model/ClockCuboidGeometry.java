package net.quabedex.irons_chronomancy.client.model;

/**
 * Faces, corners and normals of an axis-aligned cuboid. Vertex indices carry
 * one bit per axis (bit 0 = x, bit 1 = y, bit 2 = z; set = max side). Faces
 * follow the direction order down, up, north, south, west, east. The corners
 * of a face run counter-clockwise seen from outside, matching the UVs
 * u = corner >= 2 and v = corner in {1, 2}.
 */
public final class ClockCuboidGeometry {
    private static final int[] FACE_AXIS = {1, 1, 2, 2, 0, 0};
    // The face's right and up directions seen from outside, as {axis, sign}.
    private static final int[][] RIGHT = {{0, 1}, {0, 1}, {0, -1}, {0, 1}, {2, 1}, {2, -1}};
    private static final int[][] UP = {{2, 1}, {2, -1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};
    private static final int[][] CORNERS = new int[6][4];

    static {
        for (int face = 0; face < 6; face++) {
            for (int corner = 0; corner < 4; corner++) {
                int right = corner >= 2 ? 1 : -1;
                int up = corner == 1 || corner == 2 ? -1 : 1;
                int vertex = normal(face, FACE_AXIS[face]) > 0 ? 1 << FACE_AXIS[face] : 0;
                if (right * RIGHT[face][1] > 0) vertex |= 1 << RIGHT[face][0];
                if (up * UP[face][1] > 0) vertex |= 1 << UP[face][0];
                CORNERS[face][corner] = vertex;
            }
        }
    }

    private ClockCuboidGeometry() {
    }

    public static float normal(int face, int axis) {
        return axis != FACE_AXIS[face] ? 0.0F : (face & 1) == 0 ? -1.0F : 1.0F;
    }

    public static int corner(int face, int cornerIndex) {
        return CORNERS[face][cornerIndex];
    }

    public static float coordinate(int vertex, int axis, float min, float max) {
        return (vertex >> axis & 1) != 0 ? max : min;
    }
}
