/*
 * Writes a temporary zip holding only META-INF/package_config, points the application's sourceDir
 * at it and checks that MetaConfig.getMetaConfig returns the entry's text unchanged.
 */
package com.rallabex.sdk.base.config;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An APK's META-INF/package_config read whole, a character across the 1024-byte reads kept. */
@RunWith(RobolectricTestRunner.class)
public class MetaConfigTest {

    @Test
    public void multiByteTextAcrossReadsIsKept() throws Exception {
        // The prefix {"appName":" is 12 bytes, plus 1010 x's gives 1022, so the first three-byte
        // character occupies bytes 1022 to 1024 and is split by the 1024-byte read boundary.
        String config = "{\"appName\":\"" + "x".repeat(1010) + "中文游戏\"}";
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/package_config"));
            zip.write(config.getBytes(UTF_8));
        }
        // MetaConfig finds the package through this path, so the temporary zip stands as the
        // installed APK.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(config, MetaConfig.getMetaConfig("package_config"));
    }
}
