package cn.com.fenrabex.jiuyuan.rongyun.server.pinyin;

/**
 * 群组, 带按拼音排序用的首字母 (GroupPinyinComparator)
 */
public class Group {

    // 首字母: A-Z, 其它为 "#"
    private String letters;

    public String getLetters() {
        return letters;
    }
}
