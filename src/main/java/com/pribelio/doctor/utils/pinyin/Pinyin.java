/*
 * Maps a character to its pinyin string by looking up a table index stored in three split tables,
 * each covering 7000 consecutive code points starting at U+4E00. Characters that are not Hanzi
 * come back unchanged.
 */
package com.pribelio.doctor.utils.pinyin;

public final class Pinyin {
    public static String toPinyin(char character) {
        return isHanzi(character) ? (character == '〇' ? "LING" : PinyinConstants.PINYIN_TABLE[getIndex(character)]) : String.valueOf(character);
    }

    // 低8位取自 valueTable，第9位取自 bitTable
    private static short readEntry(byte[] bitTable, byte[] valueTable, int index) {
        int byteIndex = index / 8;
        int bitIndex = index % 8;
        short valueIndex = (short) (valueTable[index] & 0xFF);

        if ((bitTable[byteIndex] & PinyinConstants.BIT_MASKS[bitIndex]) != 0) {
            valueIndex |= 256;
        }

        return valueIndex;
    }

    public static boolean isHanzi(char character) {
        // An index of 0 is treated as no entry, so such characters inside the range do not count
        // as Hanzi here.
        return (0x4E00 <= character && character <= 0x9FA5 && getIndex(character) > 0) || 0x3007 == character;
    }

    private static int getIndex(char character) {
        int index = character - 19968;
        short valueIndex;

        if (index >= 0 && index < 7000) {
            valueIndex = readEntry(PinyinTableBase.HIGH_BITS, PinyinTableBase.LOW_BYTES, index);
        } else if (7000 <= index && index < 14000) {
            valueIndex = readEntry(PinyinTableMid.HIGH_BITS, PinyinTableMid.LOW_BYTES, index - 7000);
        } else {
            valueIndex = readEntry(PinyinTableHigh.HIGH_BITS, PinyinTableHigh.LOW_BYTES, index - 14000);
        }

        return valueIndex;
    }
}
