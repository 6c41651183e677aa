/*
 * Reads raw configuration text from two places: an entry under META-INF inside the installed APK
 * file, opened as a zip archive, or a file in the app's assets. Both readers copy the stream in
 * 1024-byte chunks into a ByteArrayOutputStream and turn the bytes into a String using the
 * platform default charset. Any failure is logged and swallowed, so callers get null rather than
 * an exception and must handle a null result.
 */
package com.rallabex.sdk.base.config;

import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 配置读取类  读取 APK 中 META-INF 下的文件及 assets 下的配置文件
 */

public class MetaConfig {

    /**
     * Scans the APK's entries in zip order and uses the first one whose name starts with
     * "META-INF/" + key, so "package_config" also matches a name such as "package_config.json".
     * Returns null if no entry matches or any step throws.
     */
    public static String getMetaConfig(String key) {
        ZipFile zipFile = null;
        InputStream is = null;
        String META_PATH = null;
        String entryName;
        String value = null;
        try {
            LogUtil.e("获取meta文件夹下的相关文件");
            // This is a prefix match, not an exact name, so the key needs no file extension.
            META_PATH = "META-INF/" + key;
            LogUtil.e("获取META-INF");
            // sourceDir is the path of the installed APK, which can be opened as an ordinary zip
            // file.
            String apkPath = AppUtils.getContext().getApplicationInfo().sourceDir;
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();
                // 只读取第一个匹配的文件
                if (entryName.startsWith(META_PATH)) {
                    is = zipFile.getInputStream(entry);
                    byte[] buf = new byte[1024];
                    int i = 0;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // read returns -1 only at end of stream; each pass writes just the i bytes
                    // actually read.
                    while ((i = is.read(buf)) != -1) {
                        bytes.write(buf, 0, i);
                    }
                    is.close();
                    String rawText = bytes.toString();
                    LogUtil.e("获取META-INF config： " + rawText);
                    // The entry text is URL-decoded, so "%20" and "+" both become a space and
                    // "%E4%B8%AD" becomes one UTF-8 character. A malformed escape throws inside
                    // the try, which leaves value null.
                    value = URLDecoder.decode(rawText, "UTF-8");
                    LogUtil.e("获取META-INF" + "：" + " " + value);
                    // Stops after the first match, so any later entries with the same prefix are
                    // ignored.
                    break;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            LogUtil.e("MetaConfig date error: " + e.getMessage());
        } finally {
            try {
                // The finally block also closes the zip file and the stream when an exception
                // skipped the normal close calls.
                if (null != zipFile)
                    zipFile.close();
                if (null != is)
                    is.close();
            } catch (Exception e) {
                LogUtil.e("MetaConfig date IOError: " + e.getMessage());
            }
        }
        return value;
    }

    /**
     * Returns the whole text of the named file at the root of the assets folder, or null if it
     * cannot be opened or read.
     */
    public static String getConfigContent(String fileName) {
        InputStream is = null;
        try {
            is = AppUtils.getContext().getAssets().open(fileName);
            byte[] buf = new byte[1024];
            int i;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((i = is.read(buf)) != -1) {
                bytes.write(buf, 0, i);
            }
            is.close();
            return bytes.toString();
        } catch (Exception e) {
            // A missing file and a read error both end here and fall through to the null return.
            LogUtil.e(fileName + " file dismiss or not exit！");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
