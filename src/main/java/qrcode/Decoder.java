package qrcode;

import common.BitMatrix;
import common.DecoderResult;

import reader.ChecksumException;
import reader.FormatException;

import reedsolomon.GaloisField;
import reedsolomon.ReedSolomonDecoder;
import reedsolomon.ReedSolomonException;

/**
 * Декодирует матрицу символа: читает кодовые слова, исправляет ошибки
 * и передаёт данные в ActionApproved.
 */
public final class Decoder {

    private final ReedSolomonDecoder rsDecoder;


    /**
     * Reed-Solomon correction uses the Data Matrix GF(256) field.
     */
    public Decoder() {
        rsDecoder = new ReedSolomonDecoder(GaloisField.DATA_MATRIX_FIELD_256);
    }

    /**
     * Декодирует матрицу символа с исправлением ошибок.
     */
    public DecoderResult decode(BitMatrix bits) throws ChecksumException, FormatException {

        // Throws FormatException for a size the parser rejects, before anything is read.
        BitMatrixParser parser = new BitMatrixParser(bits);
        Version version = parser.getVersion();

        // Чтение кодовых слов
        byte[] codewords = parser.readCodewords();
        // Разделить на блоки данных
        DataBlock[] dataBlocks = DataBlock.getDataBlocks(codewords, version);

        // Подсчитать общее число байтов данных
        int totalBytes = 0;
        for (DataBlock dataBlock : dataBlocks) {
            totalBytes += dataBlock.getNumDataCodewords();
        }
        byte[] resultBytes = new byte[totalBytes];

        // Исправляем ошибки в каждом блоке и раскладываем байты данных через блоки (чередованием).
        int dataBlocksCount = dataBlocks.length;
        // Blocks are corrected one at a time, and the first uncorrectable block aborts the whole
        // decode.
        for (int j = 0; j < dataBlocksCount; j++) {
            DataBlock dataBlock = dataBlocks[j];
            byte[] codewordBytes = dataBlock.getCodewords();
            int numDataCodewords = dataBlock.getNumDataCodewords();

            correctErrors(codewordBytes, numDataCodewords);

            for (int i = 0; i < numDataCodewords; i++) {
                // Undoes the interleaving: byte i of block j goes to index i * blockCount + j.
                // With 3 blocks, byte 1 of block 2 goes to index 5.
                resultBytes[i * dataBlocksCount + j] = codewordBytes[i];
            }
        }

        // разбор массива байтов данных
        return ActionApproved.decode(resultBytes);
    }

    /**
     * Кодовые слова имеют 8 бит в ширину. Обычно почти вся математика, которая здесь
     * проводится, предназначена для размеров 8 бит или меньше, поэтому преобразовано это во все целые числа
     * байты в целочисленный массив, содержит фактическое значение 0-255 во входе, и тоже получает правильный вывод.
     *
     * @param codewordBytes данные codeword, корректируем на месте
     * @param numDataCodewords количество байтов codeword, которые являются данными, а не коррекцией ошибок
     * @throws ChecksumException если ошибка не может быть устранена
     */
    private void correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
        int numCodewords = codewordBytes.length;
        // байты переводятся в беззнаковые значения 0-255
        int[] codewordsInts = new int[numCodewords];
        for (int i = 0; i < numCodewords; i++) {
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        try {
            // второй аргумент — число кодовых слов коррекции ошибок
            rsDecoder.decode(codewordsInts, codewordBytes.length - numDataCodewords);
        } catch (ReedSolomonException rre) {
            throw ChecksumException.getInstance();
        }
        // Копировать обратно в массив байт
        for (int i = 0; i < numDataCodewords; i++) {
            // Only data codewords are copied back. The error-correction bytes stay as read.
            codewordBytes[i] = (byte) codewordsInts[i];
        }
    }


}
