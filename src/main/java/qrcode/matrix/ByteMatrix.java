/*
 * Stores a rectangular grid of byte cells addressed by x and y, with bulk fill, typed setters and
 * a text dump. getCells hands out the backing array, so other code such as the mask penalty
 * scorers can read whole rows directly.
 */
package qrcode.matrix;

public final class ByteMatrix {
    
    // Indexed as [y][x]
    private final byte[][] cells;
    private final int width;
    private final int height;
    
    
    public ByteMatrix(int width, int height) {
        // Rows are allocated first, so the outer array has height entries of width bytes each; a
        // negative size throws NegativeArraySizeException.
        cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }
    
    
    public void fill(byte value) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                cells[y][x] = value;
        }
    }
    
    public byte get(int x, int y) {
        return cells[y][x];
    }
    
    /**
     * Returns the live array, not a copy, so writes through it change this matrix.
     */
    public byte[][] getCells() {
        return cells;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void set(int x, int y, byte value) {
        cells[y][x] = value;
    }
    
    public void setInt(int x, int y, int value) {
        // Only the low eight bits are kept, so 256 stores 0 and 255 stores -1.
        cells[y][x] = (byte)value;
    }
    
    public void setBoolean(int x, int y, boolean value) {
        cells[y][x] = (byte)(value ? 1 : 0);
    }
    
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(width * 2 * height + 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Cells other than 0 or 1 print as two blanks, keeping every cell two characters
                // wide; a row holding 1 then 5 prints " 1" followed by two spaces.
                switch (cells[y][x]) {
                    case 0 : result.append(" 0"); break;
                    case 1 : result.append(" 1"); break;
                    default: result.append("  "); break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
    
}
