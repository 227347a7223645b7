/*
 * Holds two package-private lookup arrays for pinyin conversion: syllable strings reached by
 * index, and eight single-bit masks. Code in this package turns a number into a syllable by
 * indexing PINYIN_TABLE. Any stored index must therefore stay below the table's length, and index
 * 0 marks a character with no reading. The final class holds nothing but these constants.
 */
package com.pribelio.doctor.utils.pinyin;

/**
 * 拼音表：PINYIN_TABLE 是不带声调的大写拼音（下标0表示没有读音），BIT_MASKS 是读第9位用的掩码。
 * 数据由 pinyin4j 2.5.1（com.belerweb:pinyin4j）生成，每个汉字取第一个读音。
 */
final class PinyinConstants {

    /**
     * Entry i equals 1 << i and tests bit i of a byte. The last entry is written (byte) 128
     * because 128 lies outside the byte range, so its stored value is -128. When that bit is set,
     * the AND result is negative, so tests must use (b & mask) != 0, never > 0.
     */
    static final byte[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, (byte) 128};

    /**
     * final fixes only the array reference. Elements can still be overwritten, and any write
     * changes lookups for every user in the package, so treat the table as read-only. Entries are
     * not in alphabetical order, and a syllable's number is its position here. Inserting or
     * reordering entries would shift the meaning of every stored index after that point.
     */
    static final String[] PINYIN_TABLE = {
            "", "YI", "DING", "KAO", "QI", "SHANG", "XIA", "WAN", "ZHANG", "SAN",
            "JI", "BU", "YU", "MIAN", "GAI", "CHOU", "ZHUAN", "QIE", "PI", "SHI",
            "QIU", "BING", "YE", "CONG", "DONG", "SI", "CHENG", "DIU", "LIANG", "YOU",
            "YAN", "SANG", "SHU", "JIU", "GE", "YA", "QIANG", "ZHONG", "JIE", "FENG",
            "GUAN", "CHUAN", "CHAN", "LIN", "ZHUO", "ZHU", "DAN", "WEI", "JING", "LI",
            "JU", "PIE", "FU", "NAI", "TUO", "ME", "ZHI", "WU", "ZHA", "HU",
            "FA", "LE", "PING", "PANG", "QIAO", "GUAI", "YIN", "MIE", "XI", "XIANG",
            "NANG", "JIA", "MAI", "LUAN", "RU", "SHA", "NA", "GAN", "QIAN", "GUI",
            "JUE", "ZHENG", "ER", "CHU", "KUI", "YUN", "SUI", "GEN", "XIE", "TOU",
            "WANG", "KANG", "TA", "JIAO", "HAI", "HENG", "MU", "TING", "QIN", "BO",
            "LIAN", "DUO", "REN", "SHEN", "ZE", "JIN", "PU", "BA", "RENG", "FO",
            "LUN", "CANG", "ZI", "XIAN", "CHA", "HONG", "TONG", "DI", "DAI", "LING",
            "CHAO", "CHANG", "SA", "MEN", "YANG", "JIAN", "YAO", "FEN", "FANG", "PEI",
            "DIAO", "DUN", "WEN", "XIN", "AI", "XIU", "BEI", "CHEN", "TANG", "HUO",
            "HUI", "CUI", "CHE", "XUN", "CHI", "XUAN", "NAO", "GU", "NI", "BAN",
            "XU", "ZHOU", "QU", "BENG", "DIAN", "HAN", "BI", "SHAO", "CI", "ZUO",
            "TI", "ZHAN", "HE", "SHE", "GOU", "NING", "YONG", "WA", "KA", "HUAI",
            "LAO", "BAI", "MING", "QUAN", "TIAO", "XING", "KAN", "LAI", "KUA", "GUANG",
            "MI", "AN", "LU", "MOU", "GONG", "ZAI", "LV", "ZHEN", "CE", "KUAI",
            "CHAI", "NONG", "HOU", "JIONG", "CUO", "NAN", "HAO", "BIAN", "TUI", "CU",
            "E", "KUANG", "KU", "JUN", "LANG", "ZU", "HUN", "PAI", "SU", "BAO",
            "XIAO", "BIAO", "FEI", "ZAN", "LIA", "ZONG", "TIAN", "DAO", "TAN", "CHUI",
            "PENG", "KONG", "JUAN", "WO", "LUO", "SONG", "LENG", "BEN", "CAI", "ZHAI",
            "QING", "YING", "NUAN", "CHUN", "RUO", "PIAN", "SHENG", "HUANG", "DUAN", "OU",
            "ZA", "LOU", "SOU", "YUAN", "RONG", "MA", "BANG", "SHAN", "SUO", "BIN",
            "NUO", "LEI", "ZAO", "AO", "PIAO", "MAN", "ZUN", "LIAO", "DENG", "FAN",
            "TIE", "SENG", "JIANG", "MIN", "SAI", "DANG", "TAI", "LAN", "MENG", "NENG",
            "QIONG", "LIE", "DU", "TENG", "LONG", "RANG", "XIONG", "CHONG", "ZHAO", "DUI",
            "KE", "TU", "DOU", "MAO", "NEI", "LIU", "SHOU", "RAN", "GANG", "GUA",
            "ZUI", "KOU", "PAN", "MEI", "ZHUN", "COU", "KAI", "CHUANG", "CUN", "HUA",
            "YUE", "BIE", "SHUA", "XUE", "LA", "POU", "TUAN", "FOU", "CUAN", "MO",
            "KENG", "NU", "WENG", "TAO", "PAO", "DA", "SUAN", "NIAN", "SHUAI", "ANG",
            "QUE", "ZHE", "CAN", "SHUANG", "ZHUI", "DIE", "RUI", "PO", "MANG", "A",
            "TUN", "HANG", "SHUN", "CHUO", "GAO", "M", "GUO", "PEN", "PIN", "HA",
            "YO", "GENG", "SHUO", "MIU", "HUAN", "NOU", "KEN", "PA", "SE", "NIE",
            "RE", "MIAO", "CAO", "NG", "DIA", "GA", "DE", "HEI", "O", "CA",
            "NIN", "KUN", "RI", "LVE", "QIA", "CEN", "SAO", "RUAN", "ZANG", "ZENG",
            "ZHUANG", "QUN", "WAI", "EN", "ZOU", "NV", "NIU", "KUO", "RAO", "NIANG",
            "ROU", "NIAO", "NEN", "SUN", "KUAN", "CENG", "SHUI", "SEN", "HEN", "TE",
            "ZEN", "ZHUA", "SHUAN", "ZHUAI", "GUN", "CHUAI", "ZUAN", "SHAI", "RUN", "E^",
            "NVE", "GEI", "NE", "EI", "SHEI", "ZEI", "YIAO"
    };
}
