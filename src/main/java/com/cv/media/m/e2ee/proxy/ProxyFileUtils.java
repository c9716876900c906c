/*
 * Derives local cache file names from remote URLs, builds loopback proxy URLs, and removes files
 * for FileBrowseHandler. generateFileNameByTarget takes a name from an objId value, from the
 * segment before .png or .jpg, or from the last path segment, and caps it at 250 characters. When
 * it yields nothing, the handler uses generateFileNameByTime instead. generateTempFileName derives
 * the download's temp name from the final name, so the two stay paired.
 */
package com.cv.media.m.e2ee.proxy;

import com.cv.media.m.e2ee.E2eeApiBox;
import com.cv.media.m.e2ee.utils.TagUtils;

import java.io.File;

public class ProxyFileUtils {

    private final static String TAG = TagUtils.getTag(ProxyFileUtils.class.getSimpleName());

    /**
     * In objId-based names, path separators and wildcard characters become dots, and quotes and
     * angle brackets become apostrophes.
     */
    private static final String DOT_REPLACED_CHARACTERS = "[/\\\\:*?|]";
    private static final String QUOTE_REPLACED_CHARACTERS = "[\"<>]";

    /**
     * 生成本地文件名称 通过时间戳生成
     */
    public static String generateFileNameByTime(String target, long timeStamp, int delta) {
        // Builds "<timeStamp>_<delta>", plus .png or .jpg when the target mentions one, and
        // recurses with delta+1 while that name exists in the files directory. For timeStamp 123
        // and a png target, "123_0.png" is tried first, then "123_1.png".
        String localFileName = timeStamp + "_" + delta;
        if (target.contains(".png")) {
            localFileName = localFileName + ".png";
        } else if (target.contains(".jpg")) {
            localFileName = localFileName + ".jpg";
        }
        File file = new File(E2eeApiBox.get().getContext().getFilesDir(), localFileName);
        if (file.exists()) {
            return generateFileNameByTime(target, timeStamp, delta + 1);
        } else {
            return localFileName;
        }
    }

    /**
     * 生成本地文件名称 通过目标target url
     */
    public static String generateFileNameByTarget(String target) {
        String localFileName = null;
        if (target.contains("objId=")) {
            int index = target.lastIndexOf("objId=");
            int lastSplit = target.lastIndexOf("/");
            if (index >= 0) {
                if ((index + "objId=".length()) > lastSplit) {
                    localFileName = target.substring(index + "objId=".length());
                    localFileName = replaceSpecialCharacters(localFileName);
                } else {
                    localFileName = target.substring(index + "objId=".length(), lastSplit);
                    localFileName = replaceSpecialCharacters(localFileName);
                }
            }
        } else if (target.contains(".png")) {
            int index = target.lastIndexOf(".png");
            if (index >= 0) {
                String prefix = target.substring(0, index);
                int split = prefix.lastIndexOf("/");
                if (split >= 0) {
                    localFileName = prefix.substring(split + 1);
                }
            }
        } else if (target.contains(".jpg")) {
            int index = target.lastIndexOf(".jpg");
            if (index >= 0) {
                String prefix = target.substring(0, index);
                int split = prefix.lastIndexOf("/");
                if (split >= 0) {
                    localFileName = prefix.substring(split + 1);
                }
            }
        } else {
            int split = target.lastIndexOf("/");
            if (split >= 0) {
                if (split + 1 == target.length()) {
                    target = target.substring(0, split);
                    split = target.lastIndexOf("/");
                }
                if ((split + 1) < target.length()) {
                    localFileName = target.substring(split + 1);
                    int point = localFileName.indexOf(".");
                    if (point >= 0) {
                        localFileName = localFileName.substring(0, point);
                    }
                }
            }

        }
        if (localFileName != null && localFileName.length() > 250) {
            localFileName = localFileName.substring(0, 250);
        }
        return localFileName;
    }

    /**
     * 替换特殊字符
     */
    public static String replaceSpecialCharacters(String name) {
        name = name.replaceAll(DOT_REPLACED_CHARACTERS, ".");
        name = name.replaceAll(QUOTE_REPLACED_CHARACTERS, "'");
        return name;
    }

    /**
     * 生成新的地址
     */
    public static String generateNewUrl(String realPath) {
        // Produces the shape FileBrowseHandler expects: the handler strips the leading slash and
        // treats the rest of the path as the remote URL.
        return "http://127.0.0.1:" + ProxyFileService.getInstance().getPort() + "/" + realPath;
    }

    /**
     * 生成临时文件名称
     */
    public static String generateTempFileName(String localFileName) {
        String tempName = "";
        // The 250 cap is applied before "_temp" is added, so a temp name can reach 255 characters.
        if (localFileName.length() > 250) {
            localFileName = localFileName.substring(0, 250);
        }
        // The marker goes before the first dot, so "123_0.png" becomes "123_0_temp.png"; a name
        // without a dot just gets "_temp" appended.
        if (localFileName.indexOf(".") >= 0) {
            int index = localFileName.indexOf(".");
            String prefix = localFileName.substring(0, index);
            String suffix = localFileName.substring(index);
            tempName = prefix + "_temp" + suffix;
        } else {
            tempName = localFileName + "_temp";
        }
        return tempName;
    }

    public static void deleteFile(File file) {
        if (file != null) {
            // Only existing regular files are removed, and the result of delete is ignored, so a
            // failed delete goes unreported.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }
}
