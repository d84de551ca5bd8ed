/*
 * Robolectric tests of the album screens against TestBackend.SERVER. Setup goes over real HTTP:
 * newActivity posts an Act/edit form and finds the created id, and upload sends multipart forms
 * with a small PNG from png. The tests open ActivityPictureActivity, PhotoAlbumFragmentActivity
 * and ImgFileListActivity and wait with TestBackend.await for asynchronous loads. They then check
 * adapters, started intents, and the server's photo and file records. One test drives
 * CompressImage directly, and one uses the adapters with no server.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.childtravel.adapter.ActivityPictureAdapter;
import com.cydelor.childtravel.adapter.PhotoAlbumFragmentAdapter;
import com.cydelor.childtravel.bean.ActivityPictureDataBean;
import com.cydelor.childtravel.bean.PhotoAlbumDataNewBean;
import com.cydelor.childtravel.component.CompressImage;
import com.cydelor.childtravel.photochoice.ImgFileListActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** My albums, an activity's album with its two pages, and uploading photos chosen in the picker. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The Robolectric application serves as the context, and starts made through it are read back
     * with shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myAlbumsListTheAlbumsAndTheCoverOpensOne() throws Exception {
        String session = TestBackend.signIn(app, "13900001101");
        // One activity with one photo, so the list must show exactly one row.
        int act = newActivity(session, "春游");
        upload(session, "ActAlbum/add", png(0xFF0000), "actid", String.valueOf(act));

        ActivityPictureActivity screen = Robolectric.setupActivity(ActivityPictureActivity.class);
        ListView list = screen.findViewById(R.id.listview_friend_friend_list);
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, outside the list's layout.
        View row = list.getAdapter().getView(0, null, list);
        ImageView cover = row.findViewById(R.id.im_cover);
        // the photo cropped to the 80dp cover, in place of the 48-pixel placeholder
        TestBackend.await(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 80);
        cover.performClick();

        // The cover click starts the album through the application, so the intent is read from
        // app. Its "id" extra is the activity id as a string.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoAlbumFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(act), next.getStringExtra("id"));
    }

    @Test
    public void myAlbumsScrolledToTheEndOpenEachRowsOwnAlbum() throws Exception {
        String session = TestBackend.signIn(app, "13900001104");
        // Eight activities, each with one photo of its own colour, so the list is longer than the
        // screen.
        for (int i = 0; i < 8; i++) {
            int act = newActivity(session, "游" + i);
            upload(session, "ActAlbum/add", png(0x100000 * i), "actid", String.valueOf(act));
        }

        ActivityPictureActivity screen = Robolectric.setupActivity(ActivityPictureActivity.class);
        ListView list = screen.findViewById(R.id.listview_friend_friend_list);
        TestBackend.await(() -> list.getAdapter().getCount() == 8);
        // Scrolls in quarter-screen steps until the last row is visible, giving up after 20 steps.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < 7; i++) {
            list.scrollListBy(list.getHeight() / 4);
        }
        // Requires a real scroll, so the check covers rows that are reached only by scrolling.
        assertTrue("the list is longer than the screen", list.getFirstVisiblePosition() > 0);
        assertEquals(7, list.getLastVisiblePosition());
        // Each visible row's cover must open the id of the item at that row's position, so a row
        // showing another row's id fails here.
        for (int i = list.getFirstVisiblePosition(); i <= 7; i++) {
            list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.im_cover).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(String.valueOf(((ActivityPictureDataBean) list.getItemAtPosition(i)).getActId()),
                    next.getStringExtra("id"));
        }
    }

    @Test
    public void anAlbumWithoutImagesShowsAndEachAlbumKeepsItsOwnImages() throws Exception {
        ArrayList<ActivityPictureDataBean> albums = new ArrayList<>();
        // Two albums: id 1 with two images and id 2 with none.
        for (String[] images : new String[][] {{"a.png", "b.png"}, {}}) {
            ActivityPictureDataBean album = new ActivityPictureDataBean();
            album.setActId(albums.size() + 1);
            album.setImage(new ArrayList<>(Arrays.asList(images)));
            albums.add(album);
        }
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        // Building the row for the empty album must not throw.
        new ActivityPictureAdapter(screen, albums).getView(1, null, new ListView(screen));

        // Of the two albums, check returns one entry, and its second image is b.png from the first
        // album.
        ArrayList<PhotoAlbumDataNewBean> newest = new PhotoAlbumFragmentAdapter(screen.getSupportFragmentManager(),
                null, null).check(albums);
        assertEquals(1, newest.size());
        assertEquals("b.png", newest.get(0).getImage().get(1).getImage());
    }

    @Test
    public void albumPagesShowTheNewestGroupsAndEveryImageAndFollowTheTabs() throws Exception {
        String session = TestBackend.signIn(app, "13900001102");
        // Both photos go to the same activity, so they must form one group on the newest page.
        int act = newActivity(session, "秋游");
        upload(session, "ActAlbum/add", png(0x00FF00), "actid", String.valueOf(act));
        upload(session, "ActAlbum/add", png(0x0000FF), "actid", String.valueOf(act));

        PhotoAlbumFragmentActivity screen = Robolectric.buildActivity(PhotoAlbumFragmentActivity.class,
                new Intent(app, PhotoAlbumFragmentActivity.class).putExtra("id", String.valueOf(act))).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Waits until the pager has its adapter and the second page's grid has been inflated.
        TestBackend.await(() -> pager.getAdapter() != null && screen.findViewById(R.id.gridv_photo_gather) != null);

        ListView newest = screen.findViewById(R.id.listview);
        assertEquals(1, newest.getAdapter().getCount());
        View group = newest.getAdapter().getView(0, null, newest);
        // The group is dated today in ISO form, for example 2030-05-01, because the uploads have
        // just happened.
        assertEquals(LocalDate.now().toString(), ((TextView) group.findViewById(R.id.tv_photo_up_time)).getText().toString());
        assertEquals(2, ((GridView) group.findViewById(R.id.gridv_photo_up)).getAdapter().getCount());
        // The all-photos page lists the same two images.
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridv_photo_gather)).getAdapter().getCount());

        ((RadioButton) screen.findViewById(R.id.radio_photo_album_gather)).performClick();
        // The gather tab moves the pager to page 1, and moving the pager to page 0 checks the
        // latest tab, so tabs and pages follow each other both ways.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_photo_album_latest)).isChecked());
    }

    @Test
    public void chosenPicturesAreUploadedAndTheAlbumShowsThem() throws Exception {
        String session = TestBackend.signIn(app, "13900001103");
        int act = newActivity(session, "夏游");
        // Two PNGs in Pictures/trip give the picker exactly one folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "trip");
        dir.mkdirs();
        Files.write(new File(dir, "a.png").toPath(), png(0xFFFF00));
        Files.write(new File(dir, "b.png").toPath(), png(0x00FFFF));

        PhotoAlbumFragmentActivity album = Robolectric.buildActivity(PhotoAlbumFragmentActivity.class,
                new Intent(app, PhotoAlbumFragmentActivity.class).putExtra("id", String.valueOf(act))).setup().get();
        ViewPager pager = album.findViewById(R.id.viewpager);
        TestBackend.await(() -> pager.getAdapter() != null);
        album.findViewById(R.id.tvRight).performClick();
        // The album starts the picker for a result; the same intent is used later to deliver that
        // result.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(ImgFileListActivity.class.getName(), pick.getComponent().getClassName());

        ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
        ListView folders = picker.findViewById(R.id.listView1);
        assertEquals(1, folders.getAdapter().getCount());
        // Opening the folder must show both images in the grid.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        GridView images = picker.findViewById(R.id.gridView1);
        assertEquals(2, images.getAdapter().getCount());
        // Runs the work posted while the grid was filled before the items are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        images.performItemClick(images.getChildAt(0), 0, 0);
        images.performItemClick(images.getChildAt(1), 1, 1);
        assertTrue(((CheckBox) images.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
        // Confirming finishes the picker, and its result intent is then delivered to the album.
        picker.findViewById(R.id.button1).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Waits until both photos are recorded for this activity.
        TestBackend.await(() -> {
            synchronized (TestBackend.SERVER) {
                return TestBackend.SERVER.photos.stream().filter(p -> p.actId == act).count() == 2;
            }
        });
        synchronized (TestBackend.SERVER) {
            // The first photo's image name indexes the stored files. Its bytes start with 0xFF
            // 0xD8, the JPEG start marker, so the PNGs were re-encoded before sending.
            byte[] sent = TestBackend.SERVER.files.get(TestBackend.SERVER.photos.stream()
                    .filter(p -> p.actId == act).findFirst().get().image);
            assertTrue("a JPEG copy", (sent[0] & 0xFF) == 0xFF && (sent[1] & 0xFF) == 0xD8);
        }
        // The album must reload and show both uploads.
        TestBackend.await(() -> {
            GridView all = album.findViewById(R.id.gridv_photo_gather);
            return all != null && all.getAdapter() != null && all.getAdapter().getCount() == 2;
        });
    }

    @Test
    public void compressedCopyOfAPhotoNeedingFourHalvingsFitsTheLimit() throws Exception {
        File big = new File(app.getCacheDir(), "big.png");
        // A 10000x8 PNG: halving the width goes 10000, 5000, 2500, 1250, 625, so four halvings are
        // needed to get within 1000.
        ImageIO.write(new BufferedImage(10000, 8, BufferedImage.TYPE_INT_RGB), "png", big);
        List<List<String>> done = new ArrayList<>();
        // CompressImage hands the list of output paths to done::add; the await waits for that
        // call.
        new CompressImage(app, Collections.singletonList(big.getPath()), false, done::add).execute();
        TestBackend.await(() -> !done.isEmpty());
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // Reads only the bounds of the compressed copy.
        BitmapFactory.decodeFile(done.get(0).get(0), opt);
        assertTrue("width " + opt.outWidth, opt.outWidth > 0 && opt.outWidth <= 1000);
    }

    @Test
    public void aPictureThatCannotBeDecodedIsSkippedAndTheOthersUploaded() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // text decodes to no picture, as on a device
        int act = newActivity(TestBackend.signIn(app, "13900001105"), "秋游");
        File good = new File(app.getCacheDir(), "good.png");
        File bad = new File(app.getCacheDir(), "bad.png");
        Files.write(good.toPath(), png(0xFF00FF));
        Files.write(bad.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        PhotoAlbumFragmentActivity album = Robolectric.buildActivity(PhotoAlbumFragmentActivity.class,
                new Intent(app, PhotoAlbumFragmentActivity.class).putExtra("id", String.valueOf(act))).setup().get();
        album.findViewById(R.id.tvRight).performClick();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;

        // The picker's result is built by hand with the "files" extra: the valid file first, then
        // the text file.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files",
                new ArrayList<>(Arrays.asList(good.getPath(), bad.getPath()))));
        // A count of 1 means the undecodable file was dropped and the valid one was still
        // uploaded.
        TestBackend.await(() -> {
            GridView all = album.findViewById(R.id.gridv_photo_gather);
            return all != null && all.getAdapter() != null && all.getAdapter().getCount() == 1;
        });
    }

    /**
     * Creates an activity through Act/edit with its fields as JSON in "data" plus a cover image.
     * The id is found as the highest id among activities with this title, because the route's
     * answer is not used and titles such as 秋游 repeat across tests.
     */
    private static int newActivity(String session, String title) throws Exception {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("starttime", "2030-05-01");
        data.put("endtime", "2030-05-02");
        data.put("destination", "青城山");
        upload(session, "Act/edit", png(0x888888), "data", data.toJSONString());
        synchronized (TestBackend.SERVER) {
            return TestBackend.SERVER.activities.values().stream().filter(a -> a.title.equals(title))
                    .mapToInt(a -> a.id).max().getAsInt();
        }
    }

    /** A small real PNG of one colour. */
    static byte[] png(int rgb) throws Exception {
        // Every pixel of an 8x8 image is set to rgb.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A multipart backend call for setup: the params and the file as "image". */
    private static JSONObject upload(String session, String route, byte[] image, String... params) throws Exception {
        String boundary = "----b1112";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
                    + params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part is always named "image" with filename p.png and type image/png.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(image);
        // The closing boundary ends with "--" to mark the end of the form.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // Routes are addressed as baseUrl + "index.php?s=/App/" + route + ".html".
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.SERVER.baseUrl() + "index.php?s=/App/" + route
                + ".html").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The session travels as the TSKSESSID cookie, the same key saveUserInfo stores for the
        // app.
        c.setRequestProperty("cookie", "TSKSESSID=" + session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failed call stops
        // the test here.
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The whole answer is the assertion message, so a failure shows what the server
            // returned; status must be 1.
            assertEquals(answer.toJSONString(), 1, (int) answer.getInteger("status"));
            return answer;
        }
    }
}
