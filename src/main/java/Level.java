/**
 * The ground of the level being played, one entry per column (20 pixels),
 * the player's column and the checkpoint to start again at.
 * Ground: 0 water, 1 plain ground, 3 and 4 raised ground, 7 blocked, -1 the rope trap.
 */
public class Level {

    // one string per difficulty (Leicht, Mittel, Schwer), as Background draws the level;
    // a character less '0' is the ground of a column, so '/' is the rope trap (-1)
    public static final String[] LEVEL_ONE = {
        "11111111111111011011101111111111111111010110001100111100101000100011311300000000111344411111111/1111111111111111111111111",
        "11111111111111011011101111001111111111010110001100111100101000100011311300000000111344411111111/1111111111111111111111111",
        "11110011110011011011101117001111111111010110001100111100101000100011311300000000111344410011001/1111110011001111111111111"
    };
    /**
     * Same encoding as LEVEL_ONE, one string per difficulty.
     */
    public static final String[] LEVEL_TWO = {
        "1111111111111111334431000000111111110101001000111111111111001111111111111111001011134411/111111111111111111111111111111111111",
        "1111110011111111334431000000111100110101001000111111111111001111110011110011001011134411/111111111111111111100111111111111111",
        "1111001100111111334431000000111100110101001000111111111111001111110011110011001011134411/111111111111100111100111111110011111"
    };

    /**
     * Static, so Enemy and the other classes read one shared ground; a new Level replaces it.
     */
    public static int column;
    public static byte[] tiles;
    public static byte checkpoint;
    public static int restartColumn;
    public static int finishColumn;

    public int scrollOffset;
    public int baseY;
    public int tileSize;
    public byte savedVineIndex;

    public Level(GameCanvas parent, int difficulty) {
        String ground = GameCanvas.gameMode == 2 ? LEVEL_TWO[difficulty] : LEVEL_ONE[difficulty];
        // One byte per column, as long as the chosen string.
        tiles = new byte[ground.length()];
        for (int i = 0; i < tiles.length; i++) {
            // '1' gives 1, '0' gives 0, '/' gives -1.
            tiles[i] = (byte) (ground.charAt(i) - '0');
        }
        // Play, the checkpoint and the restart column all start at column 2.
        column = 2;
        checkpoint = 2;
        restartColumn = 2;
    }
}
