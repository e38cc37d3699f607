/*
 * Checks plain helpers on their own: AppUtils version comparison, TimeUtils formatting, pinyin
 * conversion, file MD5, and ListDataSaveUtils storage. Robolectric supplies the Context that the
 * file and list tests need.
 */
package com.peldetro.base.utils;

import android.content.Context;

import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.update.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plain utilities' rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void versionCompareIsNumericPerPart() {
        // Compared part by part as numbers: 10 > 9 makes 1.10 newer, and an extra part makes 1.2.1
        // newer than 1.2.
        assertTrue(AppUtils.isUpdateForVersion("1.10", "1.9"));
        assertTrue(AppUtils.isUpdateForVersion("1.2.1", "1.2"));
        // The _f suffix does not stop 2.0.0 from beating 1.9.9.
        assertTrue(AppUtils.isUpdateForVersion("2.0.0_f", "1.9.9"));
        assertFalse(AppUtils.isUpdateForVersion("1.2", "1.2.1"));
        assertFalse(AppUtils.isUpdateForVersion("1.2.0", "1.2.0"));
        assertFalse(AppUtils.isUpdateForVersion("1.1.9", "1.2.0"));
        // A null new version and the text "null" as the current one both give false.
        assertFalse(AppUtils.isUpdateForVersion(null, "1.0"));
        assertFalse(AppUtils.isUpdateForVersion("1.0", "null"));
    }

    @Test
    public void timesPinyinAndMd5FollowTheirRules() throws Exception {
        // 3661000 ms is 1 h 1 min 1 s, so "1:01:01" with unpadded hours. 3599999 ms has no hours
        // part and the 999 ms are dropped.
        assertEquals("1:01:01", TimeUtils.formatLongToStr(3661000));
        assertEquals("59:59", TimeUtils.formatLongToStr(3599999));
        assertEquals("00:00:00", TimeUtils.formatLongToStr(0));
        // A whole day, 86400000 ms, wraps back to "00:00:00".
        assertEquals("00:00:00", TimeUtils.formatLongToStr(24 * 3600 * 1000));

        // Surrounding spaces are trimmed and letters and digits kept; 绿 becomes "lv".
        assertEquals("zhangsanlvab1", PinyinUtils.getPingYin(" 张三绿ab1 "));
        // Only first letters of the Chinese characters are kept, along with letters and digits;
        // the space and "-" are dropped.
        assertEquals("ltxA1", PinyinUtils.getFirstSpell("李同学 A-1"));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "md5.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The well-known MD5 of "abc", returned as uppercase hex; isMd5eEquals accepts it in
        // lowercase.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.md5sum(file.getPath()));
        assertTrue(MD5Utils.isMd5eEquals("900150983cd24fb0d6963f7d28e17f72", file.getPath()));
        // "$" is accepted for an existing file but not for a missing one.
        assertTrue(MD5Utils.isMd5eEquals("$", file.getPath()));
        assertFalse(MD5Utils.isMd5eEquals("00000000000000000000000000000000", file.getPath()));
        assertFalse(MD5Utils.isMd5eEquals("$", file.getPath() + ".none"));
    }

    @Test
    public void savedListComesBackAsItsTypeAndReplacesTheOldData() {
        Context context = RuntimeEnvironment.getApplication();
        ListDataSaveUtils save = new ListDataSaveUtils(context, "lists");
        save.setDataList("old", Arrays.asList("x"));
        LoginBean bean = new LoginBean();
        bean.setUser("teacher01");
        save.setDataList("beans", Arrays.asList(bean));
        // A second instance with the same name must see the lists, so they are stored outside the
        // object.
        ListDataSaveUtils again = new ListDataSaveUtils(context, "lists");
        assertEquals("teacher01", again.getDataList("beans", LoginBean.class).get(0).getUser());
        // The test requires that saving "beans" left nothing under "old".
        assertTrue(again.getDataList("old", String.class).isEmpty());
    }
}
