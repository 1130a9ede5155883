/*
 * Checks ZipUtil's round trip and how unzip treats an entry named outside its target and an
 * archive that does not exist. Everything lives in a JUnit temporary folder that is deleted after
 * each test. zip takes the archive path and an array of file paths and stores each file under its
 * own name. That is why the unpacked files sit directly under the target directory.
 */
package com.linecorp.LGBB3.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipThenUnzipGivesTheSameBytes() throws Exception {
        File a = tmp.newFile("a.txt");
        File b = tmp.newFile("b.bin");
        byte[] aBytes = "hello zip".getBytes(StandardCharsets.UTF_8);
        byte[] bBytes = new byte[2000];
        // 7 is odd, so i * 7 cast to a byte cycles through all 256 values; i = 40 gives 280,
        // stored as 24.
        for (int i = 0; i < bBytes.length; i++) bBytes[i] = (byte) (i * 7);
        Files.write(a.toPath(), aBytes);
        Files.write(b.toPath(), bBytes);
        String archive = new File(tmp.getRoot(), "out.zip").getPath();

        ZipUtil.zip(archive, new String[] {a.getPath(), b.getPath()});
        File target = new File(tmp.getRoot(), "unpacked");
        // The target directory does not exist yet, so unzip creates it.
        ZipUtil.unzip(archive, target.getPath());

        assertArrayEquals(aBytes, Files.readAllBytes(new File(target, "a.txt").toPath()));
        assertArrayEquals(bBytes, Files.readAllBytes(new File(target, "b.bin").toPath()));
    }

    @Test
    public void entryLeadingOutsideTheTargetIsNotWritten() throws Exception {
        File archive = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            // The first entry's name climbs one level above the target and an ordinary entry
            // follows it, so the test shows that unzip skips the bad entry and goes on.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("inside.txt"));
            out.write(2);
        }
        File target = new File(tmp.getRoot(), "target");

        ZipUtil.unzip(archive.getPath(), target.getPath());

        // escaped.txt would land directly in the temporary root if the .. were followed.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertTrue(new File(target, "inside.txt").exists());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingArchiveFailsTheUnzip() throws Exception {
        // The FileNotFoundException from opening the missing archive reaches the caller instead of
        // ending in a quiet return.
        ZipUtil.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), tmp.getRoot().getPath());
    }
}
