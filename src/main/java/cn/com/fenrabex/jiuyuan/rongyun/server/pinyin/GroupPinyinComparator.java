/*
 * Sorts Group items by their letters string, with "@" placed before every other letter and "#"
 * after every other letter, and the rest in plain String order. getInstance lazily creates one
 * shared comparator.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.pinyin;

import java.util.Comparator;

/**
 * 汉字转换拼音比较其
 */
public class GroupPinyinComparator implements Comparator<Group> {
    public static GroupPinyinComparator instance = null;

    public static GroupPinyinComparator getInstance() {
        if (instance == null) {
            instance = new GroupPinyinComparator();
        }
        return instance;
    }

    @Override
    public int compare(Group o1, Group o2) {
        // Equal letters return 0 first, so two "@" or two "#" groups tie. For example "A" against
        // "#" hits the o2 "#" branch and returns -1, so "A" sorts before "#".
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
