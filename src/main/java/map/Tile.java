package map;

/**
 * One tile of a sector's grid. solid is the shape code (0 empty, 1 square, 2-5 half tiles),
 * tileset and variation pick the art, backdrop1 to backdrop4 are the backdrop layers (0 = none).
 * The tenth constructor value has no use in the game.
 */
public class Tile {
    public final int x;
    public final int y;
    public int solid;
    public int tileset;
    public int variation;
    public int backdrop1;
    public int backdrop2;
    public int backdrop3;
    public int backdrop4;

    public Tile(int x, int y, int solid, int tileset, int variation, int backdrop1, int backdrop2, int backdrop3, int backdrop4, int p10) {
        this.x = x;
        this.y = y;
        this.solid = solid;
        this.tileset = tileset;
        this.variation = variation;
        this.backdrop1 = backdrop1;
        this.backdrop2 = backdrop2;
        this.backdrop3 = backdrop3;
        this.backdrop4 = backdrop4;
    }

    boolean hasBackdrop() {
        return backdrop1 != 0 || backdrop2 != 0 || backdrop3 != 0 || backdrop4 != 0;
    }
}
