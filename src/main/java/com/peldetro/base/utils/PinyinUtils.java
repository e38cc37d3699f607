/*
 * Converts Chinese text to pinyin with pinyin4j, either as full lowercase syllables without tones
 * or as the first letter of each syllable. Both methods walk the string one char at a time, pass
 * other characters through, and take only the first reading of characters with several
 * pronunciations.
 */
package com.peldetro.base.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音util
 */
public class PinyinUtils {

    /**
     * PinYin4j  汉字转拼音
     *
     * @param inputString
     * @return
     */
    public static String getPingYin(String inputString) {

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, keeping the output to plain letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char[] input = inputString.trim().toCharArray();
        String output = "";
        // 汉字
        String regex = "[\\u4E00-\\u9FA5]+";
        // Only chars in U+4E00–U+9FA5 are converted; a format error stops the loop and returns
        // what was built so far.
        try {
            for (char curchar : input) {
                if (java.lang.Character.toString(curchar).matches(regex)) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output += temp[0];
                } else
                    output += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 获取拼音首字母
     *
     * @param chinese
     * @return
     */
    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : arr) {
            // Any char above 128 is looked up, and those with no pinyin return null and are
            // dropped; lower chars are kept as they are.
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // \W strips everything but letters, digits and underscore, so "中国 A-1" becomes "zg A-1"
        // and then "zgA1".
        return pybf.toString().replaceAll("\\W", "").trim();
    }
}
