/*
 * Checks ImageViewPagerActivity, the full-screen image gallery. setUp serves three 8 by 8 PNGs
 * from a StandInServer, each with a different top-left pixel. The test opens the gallery at index
 * 1 of the three URLs, pages to the last one, and waits until the image loader has it in its disk
 * cache. It then presses save and expects exactly one new .jpg in ServerUrls.dataDirPath. Starting
 * with null URLs must finish the activity at once with a toast.
 */
package com.netease.hearthstoneapp.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.netease.hearthstoneapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import app.config.ServerUrls;
import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J16: the gallery opens at the given image, pages on, and saves the image on screen to the image folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewPagerActivityTest {

    private StandInServer server;

    /**
     * Only the top-left pixel is set, which is enough to make the three files' bytes differ.
     */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        Store store = new Store();
        // Files stored under ssapp/article/ are fetched as base + /nos/ssapp/article/, as the URLs
        // in the test show.
        store.putFile("ssapp/article/p1.png", png(0xff0000));
        store.putFile("ssapp/article/p2.png", png(0x00ff00));
        store.putFile("ssapp/article/p3.png", png(0x0000ff));
        server = StandInServer.start(store);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensAtPositionPagesAndSaves() {
        String base = server.base() + "/nos/ssapp/article/";
        String[] urls = {base + "p1.png", base + "p2.png", base + "p3.png"};
        ImageViewPagerActivity.start(RuntimeEnvironment.getApplication(), urls, 1);
        // AppRun.next builds the activity that start asked for, so the gallery reads the URLs and
        // index from that intent.
        ImageViewPagerActivity gallery = (ImageViewPagerActivity) AppRun.next();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        // Save is pressed only after the third image is in the loader's disk cache, waiting up to
        // 40 settle(50) rounds.
        for (int i = 0; i < 40 && !cached(urls[2]); i++) {
            AppRun.settle(50);
        }
        // the image folder is shared by all tests of the run: check the one file this save wrote
        Set<String> before = files();
        gallery.findViewById(R.id.image_viewpager_save).performClick();
        Set<String> saved = files();
        saved.removeAll(before);
        assertEquals(1, saved.size());
        // The saved copy has a .jpg name even though the served file is a PNG.
        assertTrue(saved.iterator().next().endsWith(".jpg"));
    }

    /** The image folder's files as "modified time size name" (a file written again counts as new). */
    private static Set<String> files() {
        Set<String> files = new HashSet<String>();
        File[] list = new File(ServerUrls.dataDirPath).listFiles();
        // If the folder does not exist yet, listFiles returns null; that is treated as empty, so
        // the first save of a run still counts.
        for (File f : list == null ? new File[0] : list) {
            files.add(f.lastModified() + " " + f.length() + " " + f.getName());
        }
        return files;
    }

    private static boolean cached(String url) {
        // Both a null result and a file that no longer exists count as not cached.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists();
    }

    @Test
    public void noImagesSaysSo() {
        ImageViewPagerActivity.start(RuntimeEnvironment.getApplication(), null, 0);
        assertTrue(AppRun.next().isFinishing());
        assertEquals("没有图片要展示", ShadowToast.getTextOfLatestToast());
    }
}
