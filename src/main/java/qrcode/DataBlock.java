package qrcode;

/**
 * Кодовые слова могут быть разделены на группы, а группы могут быть разделены на блоки.
 * Блок данных (class) представляет одно из них и содержит кодовые слова, взятые
 * из любой группы.
 *
 */
final class DataBlock {

    /**
     * Создаёт массив блоков данных с соответствующими блоками кода ошибок согласно спецификации.
     *
     * @param rawCodewords байты, как прочитано из символа
     * @param version версия символа
     * @return DataBlock
     */
    static DataBlock[] getDataBlocks(byte[] rawCodewords, Version version) {
        // All blocks share the version's error-correction codeword count. Data codewords are
        // interleaved across blocks: codeword 0 of every block, then codeword 1, and so on.
        Version.ECBlocks ecBlocks = version.getECBlocks();

        int totalBlocks = 0;
        // Определите, сколько блоков данных и блоков ошибок есть,
        // а затем количество кодовых слов данных и исправления ошибок в каждом блоке.
        Version.ECB[] ecBlockArray = ecBlocks.getECBlocks();
        for (Version.ECB ecBlock : ecBlockArray) {
            totalBlocks += ecBlock.getCount();
        }

        DataBlock[] result = new DataBlock[totalBlocks];
        int numResultBlocks = 0;

        // Каждый блок получает свои кодовые слова данных и общее для всех блоков число
        // кодовых слов коррекции ошибок.
        for (Version.ECB ecBlock : ecBlockArray) {
            for (int i = 0; i < ecBlock.getCount(); i++) {
                int numDataCodewords = ecBlock.getDataCodewords();
                int numBlockCodewords = ecBlocks.getECCodewords() + numDataCodewords;
                result[numResultBlocks++] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
            }
        }

        // result[0] is taken as a longer block. Shorter blocks have exactly one data codeword
        // fewer, so block sizes may differ by at most one.
        int longerBlocksTotalCodewords = result[0].codewords.length;
        int longerBlocksNumDataCodewords = longerBlocksTotalCodewords - ecBlocks.getECCodewords();
        int shorterBlocksNumDataCodewords = longerBlocksNumDataCodewords - 1;
        //"Interleave" (part 1)
        // Сначала скопируйте codewords данных, которые находятся в «более короткой» последовательности блоков
        int rawCodewordsOffset = 0;
        // The data codewords every block has are dealt round-robin across all blocks.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
            }
        }

        // Версия 24 — особый случай: более длинными являются только первые 8 блоков.
        boolean specialVersion = version.getVersionNumber() == 24;
        // Последнее кодовое слово данных более длинных блоков.
        int numLongerBlocks = specialVersion ? 8 : numResultBlocks;
        // Only longer blocks receive a final data codeword.
        for (int j = 0; j < numLongerBlocks; j++) {
            result[j].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
        }

        int max = result[0].codewords.length;
        // Теперь добавьте в блоки кодовые слова коррекции ошибок.
        for (int i = longerBlocksNumDataCodewords; i < max; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                // For version 24 the error-correction codewords start at block 8 and wrap. With 10
                // blocks, j = 2 goes to block 0. Blocks 8 and up hold one data codeword fewer, so
                // their target index shifts down by one.
                int iOffset = specialVersion ? (j + 8) % numResultBlocks : j;
                int jOffset = specialVersion && iOffset > 7 ? i - 1 : i;
                result[iOffset].codewords[jOffset] = rawCodewords[rawCodewordsOffset++];
            }
        }

        // Every raw codeword must be used exactly once. Leftovers throw here, and a shortfall
        // throws earlier on the array read.
        if (rawCodewordsOffset != rawCodewords.length) {
            throw new IllegalArgumentException();
        }

        return result;
    }

    private final int numDataCodewords;
    private final byte[] codewords;

    private DataBlock(int numDataCodewords, byte[] codewords) {
        this.numDataCodewords = numDataCodewords;
        this.codewords = codewords;
    }

    int getNumDataCodewords() {
        return numDataCodewords;
    }

    byte[] getCodewords() {
        return codewords;
    }

}
