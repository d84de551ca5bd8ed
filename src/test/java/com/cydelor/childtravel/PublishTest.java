/*
 * Tests `ReleaseActivity`, the publish form. Each helper stands in for one sub-screen. `pick` runs
 * the real list picker and returns its result, `result` returns a prepared intent, and `place`
 * answers like the address picker. `date` drives the `DatePickerDialog`, and `cover` runs through
 * the gallery and crop steps. Pressing `tvRight` runs the form's checks in a fixed order and
 * toasts only the first failure. A valid form creates an activity on the server, finishes the
 * screen and opens `MyActivityFragmentActivity`.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.childtravel.baidumap.MyInfoAddressActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import childtravel.backend.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing an activity: the pickers, dates, places and cover, the form's checks, quick fill. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void publishedFormCreatesTheActivityAndOpensMyActivities() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "13900000801");
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        ((EditText) release.findViewById(R.id.ed_start_title)).setText("春游");
        // Row 2 of the type picker and row 1 of the age picker end up on the server as `cateId`
        // "3" and `babyageId` "2". The picker lists decide those ids.
        pick(release, R.id.linear_type, ActivityTypeActivity.class, 2, 6);
        pick(release, R.id.linear_age, SuitAgeActivity.class, 1, 7);
        // Starting three days ahead, with the end one day later, passes the time check.
        LocalDate start = LocalDate.now().plusDays(3);
        date(release, R.id.tv_start_start_time, start);
        date(release, R.id.tv_start_end_time, start.plusDays(1));
        place(release, R.id.linear_start_address, "天府广场", "104.06", "30.65");
        place(release, R.id.linear_end_address, "青城山", "103.57", "30.90");
        ((EditText) release.findViewById(R.id.ed_start_describe)).setText("爬山");
        cover(release);

        release.findViewById(R.id.tvRight).performClick();
        // The screen finishes only after the backend has accepted the activity.
        TestBackend.await(release::isFinishing);

        // This owner has exactly one activity, so index 0 is the one just published.
        Model.Act act = mine("13900000801").get(0);
        assertEquals("春游", act.title);
        assertEquals("3", act.cateId);
        assertEquals("2", act.babyageId);
        assertEquals(start, act.start);
        assertEquals(start.plusDays(1), act.end);
        assertEquals("天府广场", act.departure);
        // A delta of 0 asks for exact equality, which holds because the values are parsed from the
        // same strings the test passed in.
        assertEquals(104.06, act.dpLongitude, 0);
        assertEquals(30.65, act.dpLatitude, 0);
        assertEquals("青城山", act.destination);
        assertEquals(103.57, act.desLongitude, 0);
        assertEquals(30.90, act.desLatitude, 0);
        assertEquals("爬山", act.description);
        assertFalse(act.image.isEmpty());
        assertEquals(MyActivityFragmentActivity.class.getName(),
                shadowOf(release).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachMissingOrWrongFieldToastsItsCheck() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "13900000802");
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        // Nothing is filled in yet. The toasts that follow come in the form's check order: title,
        // type, age, places, cover, then time.
        assertToast(release, R.string.title_null);
        ((EditText) release.findViewById(R.id.ed_start_title)).setText("春游");
        assertToast(release, R.string.type_null);
        // A prepared result skips the real picker. It sends both the label and its id, as the
        // picker would.
        result(release, R.id.linear_type, 6, new Intent().putExtra("type", "亲子游戏").putExtra("typeId", "2"));
        assertToast(release, R.string.suit_age_null);
        result(release, R.id.linear_age, 7, new Intent().putExtra("age", "1-3岁").putExtra("ageId", "2"));
        assertToast(release, R.string.start_parture_null);
        place(release, R.id.linear_end_address, "青城山", "103.57", "30.90");
        assertToast(release, R.string.end_parture_null);
        place(release, R.id.linear_start_address, "天府广场", "104.06", "30.65");
        assertToast(release, R.string.cover_null);
        cover(release);
        // No dates have been picked yet, which fails the time check.
        assertToast(release, R.string.time_error);
        // A start date of yesterday is rejected even though the end date lies ahead.
        date(release, R.id.tv_start_start_time, LocalDate.now().minusDays(1));
        date(release, R.id.tv_start_end_time, LocalDate.now().plusDays(1));
        assertToast(release, R.string.time_error);
        // A start two days ahead with an end one day ahead puts the end before the start, which is
        // rejected again.
        date(release, R.id.tv_start_start_time, LocalDate.now().plusDays(2));
        assertToast(release, R.string.time_error);
        // None of the failed attempts stored an activity.
        assertTrue(mine("13900000802").isEmpty());
    }

    @Test
    public void tappingAnEarlierActivityFillsTheForm() throws Exception {
        String session = TestBackend.signIn(RuntimeEnvironment.getApplication(), "13900000803");
        String start = LocalDate.now().plusDays(5).toString();
        // The seeded `cateId` "3" and `babyageId` "4" show up in the form as the names from the
        // type and age lists.
        TestBackend.call(session, "Act/edit", "data", "{\"title\":\"看熊猫\",\"cateId\":\"3\",\"babyageId\":\"4\","
                + "\"starttime\":\"" + start + "\",\"endtime\":\"" + start + "\",\"departure\":\"春熙路\","
                + "\"destination\":\"熊猫基地\",\"dpLongitude\":\"104.08\",\"dpLatitude\":\"30.66\"}");
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        GridView gallery = release.findViewById(R.id.id_gallery);
        TextView age = release.findViewById(R.id.tv_suitable_age);
        TextView type = release.findViewById(R.id.tv_start_type);
        // The history, type and age lists arrive in any order; tap until all three are in.
        TestBackend.await(() -> gallery.getAdapter() != null
                && gallery.performItemClick(null, 0, 0) && type.length() > 0 && age.length() > 0);

        assertEquals("看熊猫", ((EditText) release.findViewById(R.id.ed_start_title)).getText().toString());
        assertEquals("科普教育", type.getText().toString());
        assertEquals("6-9岁", age.getText().toString());
        // The start field shows the ISO date string exactly as it was posted.
        assertEquals(start, ((TextView) release.findViewById(R.id.tv_start_start_time)).getText().toString());
        assertEquals("春熙路", ((TextView) release.findViewById(R.id.tv_start_place_of_departure)).getText().toString());
        assertEquals("熊猫基地", ((TextView) release.findViewById(R.id.tv_start_destination)).getText().toString());
        // A toast confirms that the form was filled from the earlier activity.
        assertEquals(release.getString(R.string.history_ok), ShadowToast.getTextOfLatestToast());
    }

    private static List<Model.Act> mine(String mobile) {
        synchronized (TestBackend.SERVER) {
            int id = TestBackend.SERVER.user(mobile).id;
            // The server keeps activities from all tests, so the owner's id selects only this
            // user's.
            return TestBackend.SERVER.activities.values().stream().filter(a -> a.owner == id)
                    .collect(Collectors.toList());
        }
    }

    /** Publish shows exactly this one toast. */
    private static void assertToast(ReleaseActivity release, int text) {
        // Counting toasts before and after catches an extra or a missing toast, even when the
        // latest text happens to match.
        int shown = ShadowToast.shownToastCount();
        release.findViewById(R.id.tvRight).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(release.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the picker the view opens, taps its row and hands its result back. */
    private static void pick(ReleaseActivity release, int view, Class<? extends Activity> picker, int row,
            int code) {
        release.findViewById(view).performClick();
        // `getNextStartedActivityForResult` takes the intent off the queue, so every helper reads
        // exactly the intent its own click started.
        Intent started = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, started).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // The picker's list loads asynchronously, so the test waits for its adapter.
        TestBackend.await(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(row);
        // The picker reports its request code as the result code rather than `RESULT_OK`.
        assertEquals(code, shadowOf(screen).getResultCode());
        // The picker's own result code and data are handed back to the form unchanged.
        shadowOf(release).receiveResult(started, code, shadowOf(screen).getResultIntent());
    }

    /** Hands back the result of the screen the view opens. */
    private static void result(ReleaseActivity release, int view, int code, Intent data) {
        release.findViewById(view).performClick();
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivityForResult().intent, code, data);
    }

    private static void place(ReleaseActivity release, int view, String location, String lng, String lat) {
        release.findViewById(view).performClick();
        Intent started = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(MyInfoAddressActivity.class.getName(), started.getComponent().getClassName());
        // The coordinates are passed as String extras, as the address picker sends them.
        shadowOf(release).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("location", location)
                .putExtra("longitude", lng).putExtra("latitude", lat));
    }

    private static void date(ReleaseActivity release, int view, LocalDate day) {
        release.findViewById(view).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePicker` months count from zero, so `getMonthValue()` 3 (March) becomes 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button is what writes the chosen date into the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted UI updates run before the caller reads the field or presses publish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cover: a gallery photo, then the cropper writes its output where it was asked to. */
    private static void cover(ReleaseActivity release) throws Exception {
        release.findViewById(R.id.im_start_add_photo).performClick();
        // The popup's `btnPhoto` starts the gallery request read below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnPhoto).performClick();
        File photo = new File(release.getExternalFilesDir(null), "photo.png");
        png(photo);
        Intent gallery = shadowOf(release).getNextStartedActivityForResult().intent;
        shadowOf(release).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(release).getNextStartedActivityForResult().intent;
        // Without an output URI there would be no place to write the cropped cover.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The test writes the crop's output itself because no cropper runs in tests.
        png(new File(output.getPath()));
        // The data is null because the crop result is taken from the output file.
        shadowOf(release).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static void png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 blank bitmap is enough for a real PNG. Unlike the profile helper, this one
            // creates no folders, so the parent directory must already exist.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
