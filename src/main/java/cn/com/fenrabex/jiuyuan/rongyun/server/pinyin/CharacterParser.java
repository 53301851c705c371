package cn.com.fenrabex.jiuyuan.rongyun.server.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (through pinyin4j): lower case, no tones; other characters are kept as they are.
 * For example "张三" gives "zhangsan" and "A车" gives "Ache".
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 词组解析
     *
     * @param chs 中文
     * @return 拼音 (the first reading of each character)
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                buffer.append(pinyin[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
