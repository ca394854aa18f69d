/*
 * Turns a sampled symbol's module grid into its raw codeword bytes. The constructor checks the
 * height and looks up the version from the matrix size. It then copies the data regions, without
 * their one-module borders, into a compact mapping matrix and creates an empty read mask of the
 * same size. readCodewords walks that mapping matrix in alternating diagonal sweeps, with four
 * special corner shapes, and builds each byte from eight modules through readModuleBit.
 * readModuleBit marks every module it reads in the mask, so later sweeps skip consumed positions.
 * The mask is never cleared, so a second readCodewords call on the same instance starts with a
 * marked mask.
 */
package qrcode;

import common.BitMatrix;

import reader.FormatException;

/**
 * Разбирает матрицу символа на коды, используя функции «распознавания» и «чтения» (согласно спецификации).
**/
final class BitMatrixParser {

    /**
     * Holds data modules only and is indexed by every read during the walk; its size, not the
     * symbol's, bounds the traversal.
     */
    private final BitMatrix mappingMatrix;
    /**
     * Set by readModuleBit for every module consumed; the main sweeps consult it so that no block
     * overlaps one already read.
     */
    private final BitMatrix readMask;
    private final Version version;

    /**
     * @param bitMatrix {@link BitMatrix} представление данных
     * @throws FormatException если версия не распознана
     */
    BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
        int dimension = bitMatrix.getHeight();
        // Only the height is checked here: it must be even and between 8 and 144, so 7, 9 or 146
        // fail before any version lookup.
        if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
            throw FormatException.getInstance();
        }

        // The version must be set before remapping, because remapMatrix reads the region sizes
        // from this field.
        version = parseVersion(bitMatrix);
        this.mappingMatrix = remapMatrix(bitMatrix);
        this.readMask = new BitMatrix(this.mappingMatrix.getWidth(), this.mappingMatrix.getHeight());
    }

    // ********************************************************************************************
    // READ INFORMATION

    /**
     * Версия символа, определённая по размерам матрицы.
     */
    Version getVersion() {
        return version;
    }

    // ********************************************************************************************
    // READ CODEWORDS

    /**
     * Сначала он обозначает «узел», (r, c), по которому будет проходить процесс обхода,
     * затем счетчик распределения байтов.
     *  Когда достигается нижний правый угол, мы достигли конца.
     *
     * @return байты, закодированные внутри символа, полученные из матрицы кодов,
     *         в которых произошло распределение байтов
     * @throws FormatException если число прочитанных кодовых слов не совпадает с версией
     */
    byte[] readCodewords() throws FormatException {

        byte[] result = new byte[version.getTotalCodewords()];
        int resultOffset = 0;

        // The first anchor is row 4, column 0, which is the bottom-right module of the first
        // block.
        int row = 4;
        int column = 0;

        int rows = mappingMatrix.getHeight();
        int columns = mappingMatrix.getWidth();

        // Each corner shape is read at most once; the flags stop it from being read again if the
        // anchor returns to the same spot.
        boolean corner1Read = false;
        boolean corner2Read = false;
        boolean corner3Read = false;
        boolean corner4Read = false;

        // Начните обход
        do {
            // Corner one applies when the anchor has run to row == rows at column 0. Like each
            // corner case, it then steps the anchor up-right, as a normal sweep step would.
            if (row == rows && column == 0 && !corner1Read) {
                result[resultOffset++] = (byte) readCornerOne(rows, columns);
                row -= 2;
                column += 2;
                corner1Read = true;
            } else if (row == rows - 2 && column == 0 && ((columns & 0x03) != 0) && !corner2Read) {
                result[resultOffset++] = (byte) readCornerTwo(rows, columns);
                row -= 2;
                column += 2;
                corner2Read = true;
            } else if (row == rows + 4 && column == 2 && ((columns & 0x07) == 0) && !corner3Read) {
                result[resultOffset++] = (byte) readCornerThree(rows, columns);
                row -= 2;
                column += 2;
                corner3Read = true;
            } else if (row == rows - 2 && column == 0 && ((columns & 0x07) == 4) && !corner4Read) {
                result[resultOffset++] = (byte) readCornerFour(rows, columns);
                row -= 2;
                column += 2;
                corner4Read = true;
            } else {
                // диагональный проход вверх-вправо
                while (true) {
                    // Anchors past the bottom or left edge, and positions already consumed, are
                    // skipped but still advance the anchor. For example, in a grid at least six
                    // wide, the first sweep reads anchors (4,0), (2,2) and (0,4) before the row
                    // goes negative.
                    if (row < rows && column >= 0 && !readMask.get(column, row)) {
                        result[resultOffset++] = (byte) readModuleBlock(row, column, rows, columns);
                    }
                    row -= 2;
                    column += 2;
                    if (row < 0 || column >= columns) {
                        break;
                    }
                }
                // Shifts to the down-left sweep: one row down and three columns right of where the
                // up-right sweep left the grid.
                row++;
                column += 3;
                // диагональный проход вниз-влево
                while (true) {
                    if (row >= 0 && column < columns && !readMask.get(column, row)) {
                        result[resultOffset++] = (byte) readModuleBlock(row, column, rows, columns);
                    }
                    row += 2;
                    column -= 2;
                    if (row >= rows || column < 0) {
                        break;
                    }
                }
                // Shifts to the next up-right sweep: three rows down and one column right.
                row += 3;
                column++;
            }
        } while (row < rows || column < columns);

        // A walk that produced fewer bytes than the version expects is reported as a format error.
        if (resultOffset != version.getTotalCodewords()) {
            throw FormatException.getInstance();
        }
        return result;
    }

    /**
     * Looks up the version by height, then width; any FormatException from the lookup reaches the
     * constructor's caller.
     */
    private static Version parseVersion(BitMatrix bitMatrix) throws FormatException {
        return Version.getVersionForDimensions(bitMatrix.getHeight(), bitMatrix.getWidth());
    }

    /**
     * Maps an anchor-relative position into the grid and records it as read. A negative row wraps
     * to the bottom and shifts the column by 4 - ((numRows + 4) & 7): with 8 rows the shift is 0,
     * and with 10 rows it is -2. A negative column wraps to the right edge, with the matching row
     * shift computed from numColumns.
     */
    private boolean readModuleBit(int row, int column, int numRows, int numColumns) {
        if (row < 0) {
            row += numRows;
            column += 4 - ((numRows + 4) & 0x07);
        }

        if (column < 0) {
            column += numColumns;
            row += 4 - ((numColumns + 4) & 0x07);
        }
        readMask.set(column, row);
        return mappingMatrix.get(column, row);
    }

    /**
     * Packs the eight-module block ending at (row, column), with the first module read as the most
     * significant bit: two modules from row - 2, three from row - 1 and three from row. If only
     * (row - 2, column - 2) is dark the result is 128; if only the anchor is dark, it is 1. Each
     * read goes through readModuleBit, so offsets past the top or left edge wrap.
     */
    private int readModuleBlock(int row, int column, int numRows, int numColumns) {
        int currentByte = 0;
        if (readModuleBit(row - 2, column - 2, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row - 2, column - 1, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row - 1, column - 2, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row - 1, column - 1, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row - 1, column, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row, column - 2, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row, column - 1, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row, column, numRows, numColumns)) {
            currentByte |= 1;
        }
        return currentByte;
    }

    /**
     * Corner one reads the first three modules of the bottom row, then the top row's last two
     * modules, then rows 1 to 3 of the last column, high bit first. Like the other corner readers,
     * it reads without checking the mask but marks what it reads.
     */
    private int readCornerOne(int numRows, int numColumns) {
        int currentByte = 0;
        int row = numRows - 1;
        if (readModuleBit(row, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row, 1, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(row, 2, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        int col = numColumns - 2;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 1;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(1, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(2, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(3, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        return currentByte;
    }

    /**
     * Corner two reads the bottom three modules of column 0, then the top row's last four modules,
     * then row 1 of the last column.
     */
    private int readCornerTwo(int numRows, int numColumns) {
        int currentByte = 0;
        if (readModuleBit(numRows - 3, 0, numRows, numColumns)) {
            currentByte |= 1; // Если модуль чёрн, то кватим 1 например 1010
        }
        currentByte <<= 1;
        if (readModuleBit(numRows - 2, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(numRows - 1, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        int col = numColumns - 4;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 3;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 2;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 1;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(1, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        return currentByte;
    }

    /**
     * Corner three reads the bottom-left and bottom-right modules, then the last three columns of
     * row 0 and then of row 1.
     */
    private int readCornerThree(int numRows, int numColumns) {
        int currentByte = 0;
        int row = numRows - 1;
        if (readModuleBit(row, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        int col = numColumns - 1;
        if (readModuleBit(row, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 3;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 2;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns -1;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 3;
        if (readModuleBit(1, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 2;
        if (readModuleBit(1, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 1;
        if (readModuleBit(1, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        return currentByte;
    }

    /**
     * Corner four matches corner one, except that its first three bits come from the bottom three
     * modules of column 0 instead of the bottom row.
     */
    private int readCornerFour(int numRows, int numColumns) {
        int currentByte = 0;
        if (readModuleBit(numRows - 3, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(numRows - 2, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(numRows - 1, 0, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        int col = numColumns - 2;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        col = numColumns - 1;
        if (readModuleBit(0, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(1, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(2, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        currentByte <<= 1;
        if (readModuleBit(3, col, numRows, numColumns)) {
            currentByte |= 1;
        }
        return currentByte;
    }


    /**
     * Извлекает данные битовой матрицы, в которых каждый битовый или битовый блок
     * имеет заранее определенное положение, которое зависит от особенностей схемы выравнивания.
     */
    private BitMatrix remapMatrix(BitMatrix bitMatrix) {
        int symbolSizeRows = version.getSymbolSizeRows();
        int symbolSizeColumns = version.getSymbolSizeColumns();

        // Only the height is compared with the version; a mismatch is an IllegalArgumentException,
        // not a FormatException.
        if (bitMatrix.getHeight() != symbolSizeRows) {
            throw new IllegalArgumentException("Dimension of bitMatrix must match the version size");
        }

        int dataRegionSizeRows = version.getDataRegionSizeRows();
        int dataRegionSizeColumns = version.getDataRegionSizeColumns();

        int numDataRegionsRow = symbolSizeRows / dataRegionSizeRows;
        int numDataRegionsColumn = symbolSizeColumns / dataRegionSizeColumns;

        int sizeDataRegionRow = numDataRegionsRow * dataRegionSizeRows;
        int sizeDataRegionColumn = numDataRegionsColumn * dataRegionSizeColumns;

        BitMatrix bitMatrixWithoutAlignment = new BitMatrix(sizeDataRegionColumn, sizeDataRegionRow);
        for (int dataRegionRow = 0; dataRegionRow < numDataRegionsRow; ++dataRegionRow) {
            int dataRegionRowOffset = dataRegionRow * dataRegionSizeRows;
            for (int dataRegionColumn = 0; dataRegionColumn < numDataRegionsColumn; ++dataRegionColumn) {
                int dataRegionColumnOffset = dataRegionColumn * dataRegionSizeColumns;
                for (int i = 0; i < dataRegionSizeRows; ++i) {
                    int readRowOffset = dataRegionRow * (dataRegionSizeRows + 2) + 1 + i;
                    int writeRowOffset = dataRegionRowOffset + i;
                    for (int j = 0; j < dataRegionSizeColumns; ++j) {
                        int readColumnOffset = dataRegionColumn * (dataRegionSizeColumns + 2) + 1 + j;
                        if (bitMatrix.get(readColumnOffset, readRowOffset)) {
                            int writeColumnOffset = dataRegionColumnOffset + j;
                            bitMatrixWithoutAlignment.set(writeColumnOffset, writeRowOffset);
                        }
                    }
                }
            }
        }

        return bitMatrixWithoutAlignment;
    }

}
