/*
 * Scores a candidate matrix with four independent penalties, each reading the cell array directly.
 * patternPenalty and balancePenalty treat only 1 as dark, while runPenalty and blockPenalty
 * compare cell values for equality. isDataBit evaluates one of eight coordinate formulas and
 * reports whether it is zero at a cell. The two range helpers let the pattern check look past the
 * matrix edge, where missing cells count as light.
 */
package qrcode.matrix;

final class MaskUtil {
    
    // Penalty for runs of five or more same-valued cells, in rows and columns
    static int runPenalty(ByteMatrix matrix) {
        int sum = 0;
        sum += runPenalty(matrix, true);
        sum += runPenalty(matrix, false);
        return sum;
    }
    
    
    /**
     * Scans rows when isHorizontal is true and columns otherwise, swapping which limit drives the
     * outer loop.
     */
    private static int runPenalty(ByteMatrix matrix, boolean isHorizontal) {
        int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] cells = matrix.getCells();
        int result = 0;
        for (int i = 0; i < iLimit; i++) {
            // Starting at -1 makes the first cell open a new run with count 1.
            int current = -1;
            int count = 0;
            for (int j = 0; j < jLimit; j++) {
                int value;
                if (isHorizontal)
                    value = cells[i][j];
                else
                    value = cells[j][i];
                if (value == current)
                    count++;
                else {
                    // A finished run of length n of at least 5 scores 3 + (n - 5), so a run of 7
                    // adds 5.
                    if (count >= 5)
                        result += 3 + (count - 5);
                    current = value;
                    count = 1;
                }
            }
            // Closes the run still open at the end of the line, which the else branch never
            // reaches.
            if (count >= 5)
                result += 3 + (count - 5);
        }
        return result; 
    }
    
    
    // Penalty for each 2x2 block of same-valued cells
    static int blockPenalty(ByteMatrix matrix) {
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int result = 0;
        // Stops one short in each direction so x + 1 and y + 1 stay in range; overlapping blocks
        // each count, so a uniform 3x3 area gives 4 blocks and 12 points.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                byte value = cells[y][x];
                if (value == cells[y][x + 1] && value == cells[y + 1][x] && value == cells[y + 1][x + 1])
                    result++;
            }
        }
        return 3 * result;
    }
    
    
    // Penalty for 1:1:3:1:1 patterns with a light area on one side
    static int patternPenalty(ByteMatrix matrix) {
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int result = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] row = cells[y];
                if (x + 6 < width) {
                   // Matches dark, light, three dark, light, dark on seven cells, then needs four
                   // light cells directly before or directly after the match.
                   if (row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1
                        && (isWhiteRange(row, x - 4, x) || isWhiteRange(row, x + 7, x + 11)))
                        result++; 
                }
                if (y + 6 < height) {
                    // Applies the same test down column x, starting at row y.
                    if (cells[y][x] == 1 && cells[y + 1][x] == 0 && cells[y + 2][x] == 1 && cells[y + 3][x] == 1 && cells[y + 4][x] == 1 && cells[y + 5][x] == 0 && cells[y + 6][x] == 1
                            && (isWhiteColumnRange(cells, x, y - 4, y) || isWhiteColumnRange(cells, x, y + 7, y + 11)))
                        result++; 
                } 
            }
        }
        // Each horizontal or vertical hit adds 40.
        return 40 * result;
    }
    
    
    // Penalty for deviation of the dark-cell share from 50%
    static int balancePenalty(ByteMatrix matrix) {
        byte[][] cells = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCells = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = cells[y];
            for (int x = 0; x < width; x++) {
                if (row[x] == 1)
                    darkCells++;
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // Doubling the dark count lets the comparison with total measure the share against one
        // half without fractions.
        darkCells <<= 1;
        // Integer division keeps whole steps of five percentage points: 300 dark cells of 441 give
        // abs(600 - 441) * 10 / 441 = 3, so the penalty is 30.
        return 10 * (Math.abs(darkCells - total) * 10 / total);
    }
    
    
    /**
     * Returns true where the chosen formula is zero at (x, y); patterns outside 0 to 7 throw
     * IllegalArgumentException.
     */
    static boolean isDataBit(int maskPattern, int x, int y) {
        int value;
        switch (maskPattern) {
            case 0: value = (y + x) % 2; break;
            case 1: value = y % 2; break;
            case 2: value = x % 3; break;
            case 3: value = (y + x) % 3; break; 
            case 4: value = ((y / 2) + (x / 3)) % 2; break; 
            // This sum is not reduced to one bit as in 6 and 7, so it can reach 2 and is zero only
            // when both terms are zero.
            case 5: value = (y * x) % 3 + ((y * x) & 1); break; 
            case 6: value = ((y * x) % 3 + ((y * x) & 1)) & 1; break; 
            case 7: value = ((y * x) % 3 + ((y + x) & 1)) & 1; break; 
            default: throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return value == 0;
    }
    
    
    private static boolean isWhiteRange(byte[] row, int from, int to) {
        // Indices outside the row are skipped, so a span reaching past either edge still counts as
        // light.
        for (int x = from; x < to; x++) {
            if (x >= 0 && x < row.length && row[x] == 1)
                return false;
        }
        return true;
    }
    
    
    private static boolean isWhiteColumnRange(byte[][] cells, int x, int from, int to) {
        for (int y = from; y < to; y++) {
            // Rows outside the matrix are skipped in the same way.
            if (y >= 0 && y < cells.length && cells[y][x] == 1)
                return false;
        }
        return true;
    }
    
}
