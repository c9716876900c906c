package com.cv.media.m.e2ee.proxy;

import com.cv.media.m.e2ee.E2eeApiBox;
import com.cv.media.m.e2ee.utils.TagUtils;

import java.io.File;

public class ProxyFileUtils {

    private final static String TAG = TagUtils.getTag(ProxyFileUtils.class.getSimpleName());

    private static final String special_regex_1 = "[/\\\\:*?|]";
    private static final String special_regex_2 = "[\"<>]";

    /**
     * 生成本地文件名称 通过时间戳生成
     */
    public static String generateFileNameByTime(String target, long timeStamp, int delta) {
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
            int key = target.lastIndexOf("objId=");
            int lastSplit = target.lastIndexOf("/");
            if (key >= 0) {
                if ((key + "objId=".length()) > lastSplit) {
                    localFileName = target.substring(key + "objId=".length());
                    localFileName = replaceSpecialCharacters(localFileName);
                } else {
                    localFileName = target.substring(key + "objId=".length(), lastSplit);
                    localFileName = replaceSpecialCharacters(localFileName);
                }
            }
        } else if (target.contains(".png")) {
            int key = target.lastIndexOf(".png");
            if (key >= 0) {
                String prefix = target.substring(0, key);
                int split = prefix.lastIndexOf("/");
                if (split >= 0) {
                    localFileName = prefix.substring(split + 1);
                }
            }
        } else if (target.contains(".jpg")) {
            int key = target.lastIndexOf(".jpg");
            if (key >= 0) {
                String prefix = target.substring(0, key);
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
        name = name.replaceAll(special_regex_1, ".");
        name = name.replaceAll(special_regex_2, "'");
        return name;
    }

    /**
     * 生成新的地址
     */
    public static String generateNewUrl(String real_path) {
        return "http://127.0.0.1:" + ProxyFileService.getInstance().getPort() + "/" + real_path;
    }

    /**
     * 生成临时文件名称
     */
    public static String generateTempFileName(String localFileName) {
        String tempName = "";
        if (localFileName.length() > 250) {
            localFileName = localFileName.substring(0, 250);
        }
        if (localFileName.indexOf(".") >= 0) {
            int key = localFileName.indexOf(".");
            String prefix = localFileName.substring(0, key);
            String suffix = localFileName.substring(key);
            tempName = prefix + "_temp" + suffix;
        } else {
            tempName = localFileName + "_temp";
        }
        return tempName;
    }

    public static void deleteFile(File file) {
        if (file != null) {
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }
}
