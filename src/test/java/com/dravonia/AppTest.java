/*
 * Robolectric tests that run the app end to end. Before each test, start() launches it the way
 * Android does through Launcher.startApp. Each test then plays Unity's and the player's part with
 * Launcher.run, feeding JSON commands, back presses and clicks. Results are read from the messages
 * that reached Unity (UnityPlayer.sentMessages, newest last), log lines by tag, the newest dialog,
 * and activities the game activity started for a result, whose answers are fed back through
 * receiveResult. Gallery plays the media provider for photo picks, and its static fields are set
 * by the test that uses them.
 */
package com.dravonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.game.channelsdk.APIManager;
import com.game.channelsdk.GameApplication;
import com.game.channelsdk.SplashActivity;
import com.game.natives.NativePhotoHelper;
import com.game.natives.helper.Helper;
import com.game.sharesdk.wxapi.WXEntryActivity;
import com.mob.MobSDK;
import com.unity3d.player.UnityPlayer;
import com.xipu.msdk.XiPuSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The game activity that Launcher.startApp returns, made anew before each test; the shadowOf
     * calls and Helper checks below act on it.
     */
    Activity activity;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the roots it read first; each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is not reachable from outside FileProvider, so reflection must lift the access
        // check before the static map can be read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // startApp also clears UnityPlayer.sentMessages, so each test sees only the messages its
        // own steps caused.
        activity = Launcher.startApp();
    }

    /**
     * Each sent message is kept as an array whose element 1 is the Unity method and element 2 the
     * text; the test fails here when the newest message went to another method.
     */
    static String last(String method) {
        String[] message = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals(method, message[1]);
        return message[2];
    }

    /**
     * Most commands answer through NativeCallback with the text of a JSON object, for example res
     * "0" after a Login, so this parses it and tests read fields by name.
     */
    static JSONObject answer() throws Exception {
        return new JSONObject(last("NativeCallback"));
    }

    /**
     * Message texts logged under the tag, oldest first, so get(0) is the first line that tag
     * wrote.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static boolean dialogShows(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while the newest dialog is on screen and holds a shown text view whose text
        // equals the label exactly.
        return dialog.isShowing() && Launcher.find(dialog.getWindow().getDecorView(), label) != null;
    }

    /**
     * Writes a 4 by 4 bitmap, compressed in the given format at quality 90, to external storage
     * under that name, giving tests a real image file to share, pick, crop or show.
     */
    static File picture(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    /**
     * Takes the next activity started for a result and answers it as the camera, gallery or crop
     * app would, which the tests expect to reach the callback Helper.StartActivity stored under
     * that request code; the started intent and code are returned for further checks.
     */
    IntentForResult answerNextStarted(int resultCode, Intent data) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    /** The gallery's media provider: every image it is asked for is image, listed under path. */
    public static class Gallery extends ContentProvider {
        /**
         * The file openFile serves for every URI, set by the pick test so the provider has real
         * bytes to hand out.
         */
        static File image;
        /**
         * The only value query returns; null plays a media store that lists no file path for the
         * image.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the selection, the cursor holds one row, so a lookup of any image id finds
            // path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, matching the image the pick test stores.
            return "image/png";
        }

        /**
         * Nothing is written through this provider: insert returns null, and delete and update
         * change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void appStartReadsSdkJsonAndInitsShareSdkWithTheApplication() {
        // The application object comes from the manifest, the first Tpush log line is the text
        // read as the SDK's JSON config (here an empty object), and ShareSDK is set up with the
        // application as its context.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals("{}", logs("Tpush").get(0));
        assertSame(RuntimeEnvironment.getApplication(), MobSDK.getContext());
    }

    @Test
    public void splashOpensMainActivityThroughTheAliasAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Resolving the splash's intent gives the alias's targetActivity, so this passes only
        // while the manifest alias points at MainActivity.
        assertEquals(MainActivity.class.getName(),
                splash.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameActivitySetsUpTheSdkAndBackKeyAsksToExit() throws Exception {
        assertTrue(activity instanceof MainActivity);
        assertSame(activity, Helper.GetInstance().MainActivity);
        // The agreement dialog shows at start, and back must raise the exit dialog through
        // APIManager.OnBackPressed while the activity stays unfinished.
        assertTrue(dialogShows("Agree"));
        Launcher.run("back");
        assertTrue(dialogShows("Exit"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void getPlantformIsAnsweredWhenThePlayerAgrees() throws Exception {
        Launcher.run("{\"FunctionName\":\"GetPlantform\"}");
        // A command sent before the player agrees gets no answer yet; the answer, with sdk "xipu"
        // and an empty IDFA, arrives once Agree is clicked.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        Launcher.run("click Agree");
        JSONObject answer = answer();
        assertEquals("xipu", answer.getString("sdk"));
        assertEquals("", answer.getString("IDFA"));
    }

    @Test
    public void loginAnswersTheGuestSession() throws Exception {
        Launcher.run("{\"FunctionName\":\"Login\"}");
        JSONObject answer = answer();
        assertEquals("0", answer.getString("res"));
        // A guest session: the user id starts with "guest-", the timestamp is all digits and the
        // channel token is not empty, while the game token stays empty.
        assertTrue(answer.getString("channelUserID").startsWith("guest-"));
        assertTrue(answer.getString("channelTimestamp").matches("\\d+"));
        assertFalse(answer.getString("channelToken").isEmpty());
        assertEquals("", answer.getString("token"));
    }

    @Test
    public void logoutAnswersDone() throws Exception {
        Launcher.run("{\"FunctionName\":\"Logout\"}");
        assertEquals("0", answer().getString("res"));
    }

    @Test
    public void switchAccountIsAnsweredFromTheFloatingMenu() throws Exception {
        // The successful Login event comes first, as the floating menu with the Switch account
        // entry is expected after it; the answer comes only on the click, and the entry is gone
        // afterwards.
        Launcher.run("{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"Login\",\"Boolean\":{\"is_success\":true}}",
                "{\"FunctionName\":\"SwitchAccount\"}");
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        Launcher.run("click Switch account");
        assertEquals("0", answer().getString("res"));
        assertNull(Launcher.find(activity.getWindow().getDecorView(), "Switch account"));
    }

    @Test
    public void rechargePaysPriceInCentsForTheRole() throws Exception {
        String recharge = "{\"FunctionName\":\"Recharge\",\"itemPrice\":6.0,\"CPOrderID\":\"CP1\",\"itemID\":\"p1\",\"itemName\":\"Gems\"}";
        Launcher.run("{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"EnterGame\",\"String\":{\"roleName\":\"Hero\"},\"Int\":{\"roleID\":7}}",
                recharge);
        assertTrue(logs("XiPuSDK").get(1).startsWith("pay amount 600, callback CP1, product p1 Gems, server 1 , role 7 Hero"));
        // Without sAnswerPaid the payment is not answered as paid, so res is "1"; with it set, res
        // is "0".
        assertEquals("1", answer().getString("res"));
        Launcher.run(recharge.replace("6.0", "4.35"));
        // 4.35 times 100 is 434.99999999999994 as a double, so the 435 here shows the price is
        // rounded to cents, not truncated.
        assertTrue(logs("XiPuSDK").get(2).startsWith("pay amount 435,"));
        XiPuSDK.sAnswerPaid = true;
        try {
            Launcher.run(recharge);
            assertEquals("0", answer().getString("res"));
        } finally {
            // The finally block puts the static flag back even when the assertion fails, so later
            // payments are again answered unpaid.
            XiPuSDK.sAnswerPaid = false;
        }
    }

    @Test
    public void getQuitmodeAnswersOne() throws Exception {
        Launcher.run("{\"FunctionName\":\"GetQuitmode\"}");
        assertEquals(1, answer().getInt("quitMode"));
    }

    @Test
    public void gameEventsReportTheRole() throws Exception {
        Launcher.run("{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"CreateRole\",\"String\":{\"serverName\":\"S1\",\"roleName\":\"Hero\"},\"Int\":{\"serverID\":2,\"roleID\":7}}",
                "{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"LevelUp\",\"Int\":{\"roleLevel\":5,\"vipLevel\":1,\"rechargeCount\":3}}",
                "{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"EnterGame\",\"String\":{},\"Int\":{\"roleLevel\":6}}",
                "{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"Register\",\"String\":{}}",
                "{\"FunctionName\":\"GameEventRecord\",\"EventName\":\"Unknown\"}");
        // Role fields carry over between events: LevelUp keeps CreateRole's server 2 S1 and role 7
        // Hero and adds level 5, vip 1 and remainder 3. The EnterGame with an empty String object
        // logs server 1, role 0 and vip 0 with only roleLevel 6. Register and the unknown event
        // write no SDK line, send nothing to Unity and log no error.
        assertEquals(List.of("createRole server 2 S1, role 7 Hero, level 1, vip 0, remainder 0",
                "upgradeRole server 2 S1, role 7 Hero, level 5, vip 1, remainder 3",
                "loginRole server 1 , role 0 , level 6, vip 0, remainder 0"), logs("XiPuSDK"));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertTrue(logs("Helper").isEmpty());
    }

    @Test
    public void quitAppExitsOnlyWhenConfirmed() throws Exception {
        // run returns the status trapped by Launcher's security manager: null when Cancel leaves
        // the app running, and 0 when Exit calls System.exit.
        assertNull(Launcher.run("{\"FunctionName\":\"QuitApp\"}", "click Cancel"));
        assertFalse(dialogShows("Exit"));
        assertEquals(Integer.valueOf(0), Launcher.run("{\"FunctionName\":\"QuitApp\"}", "click Exit"));
    }

    @Test
    public void shareReportsDoneOrTheMissingImage() throws Exception {
        String image = picture("share.png", Bitmap.CompressFormat.PNG).getPath();
        // The QQ share finds the written PNG and answers res "0"; the WeChat share names a file
        // that does not exist, so Platform.share calls onError and the answer carries res "1" with
        // the path as error.
        Launcher.run("{\"FunctionName\":\"Share\",\"platform\":\"QQ\",\"sharetype\":1,\"imagePath\":\"" + image + "\"}");
        assertEquals("0", answer().getString("res"));
        Launcher.run("{\"FunctionName\":\"Share\",\"platform\":\"wechat\",\"sharetype\":1,\"imagePath\":\"/missing.png\"}");
        assertEquals("1", answer().getString("res"));
        assertEquals("/missing.png", answer().getString("error"));
    }

    @Test
    public void weiboImageShareLeavesOutTheLinkWhenTheClientIsInstalled() throws Exception {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        Launcher.run("{\"FunctionName\":\"Share\",\"platform\":\"weibo\",\"sharetype\":1,\"titleUrl\":\"http://link\"}");
        // With the Weibo client package installed, the first ShareSDK log line, the parameters the
        // platform received, must not include the titleUrl.
        assertFalse(logs("ShareSDK").get(0).contains("http://link"));
    }

    @Test
    public void pickPhotoSendsNothingOnCancelAndConvertsOtherFormatsToJpg() throws Exception {
        Gallery.image = picture("pick.png", Bitmap.CompressFormat.PNG);
        Gallery.path = Gallery.image.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        NativePhotoHelper.PickPhoto();
        answerNextStarted(Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        NativePhotoHelper.PickPhoto();
        answerNextStarted(Activity.RESULT_OK, picked);
        File jpg = new File(activity.getExternalCacheDir(), "temp.jpg");
        assertEquals("PickPhoto|" + jpg.getPath(), last("NativeCallback2"));
        // 0xFF is the first byte of every JPEG file, so the PNG was converted to JPEG before the
        // path was sent.
        assertEquals((byte) 0xFF, Files.readAllBytes(jpg.toPath())[0]);

        // Newer Android lists no file path: the image is copied from the provider and converted.
        Gallery.path = null;
        // Deleting temp.jpg first makes the later byte check prove a new file was written; this
        // second answer brings the count to 2.
        jpg.delete();
        NativePhotoHelper.PickPhoto();
        answerNextStarted(Activity.RESULT_OK, picked);
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals((byte) 0xFF, Files.readAllBytes(jpg.toPath())[0]);

        // An image that can't be decoded sends nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.png");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Gallery.path = broken.getPath();
        NativePhotoHelper.PickPhoto();
        answerNextStarted(Activity.RESULT_OK, picked);
        assertEquals(2, UnityPlayer.sentMessages.size());
    }

    @Test
    public void takePhotoAnswersWithTheFileTheCameraWritesNotOnCancel() throws Exception {
        NativePhotoHelper.TakePhoto();
        answerNextStarted(Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        NativePhotoHelper.TakePhoto();
        IntentForResult camera = answerNextStarted(Activity.RESULT_OK, null);
        // The camera answers OK with no data, so the app must already know the file it asked the
        // camera to write: a content URI whose authority is the package name plus ".provider", as
        // in Helper.GetFileUri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dravonia.provider", output.getAuthority());
        assertEquals("PickPhoto|" + new File(activity.getExternalCacheDir(), "temp.jpg").getPath(), last("NativeCallback2"));
        // The callback was removed when it ran, so a second result for the same request code finds
        // nothing and returns false.
        assertFalse(Helper.GetInstance().onActivityResult(camera.requestCode, Activity.RESULT_OK, null));
    }

    @Test
    public void cropPhotoAnswersWithTheCroppedCopy() throws Exception {
        NativePhotoHelper.CropPhoto(picture("crop.jpg", Bitmap.CompressFormat.JPEG).getPath(), 64, 32);
        IntentForResult crop = answerNextStarted(Activity.RESULT_OK, null);
        // CropPhoto(path, 64, 32) must ask the crop app for an output height of 32, and the answer
        // names an existing copy in the app's external Pictures folder.
        assertEquals(32, crop.intent.getIntExtra("outputY", 0));
        String cropped = last("NativeCallback2").substring("PickPhoto|".length());
        assertTrue(new File(cropped).exists());
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), new File(cropped).getParent());
    }

    @Test
    public void showPhotoOpensAViewerOnAContentUri() throws Exception {
        NativePhotoHelper.ShowPhoto(picture("show.jpg", Bitmap.CompressFormat.JPEG).getPath());
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer gets a content URI from the FileProvider, not a file URI, as other apps on
        // Android N and later require.
        assertEquals("com.dravonia.provider", viewer.getData().getAuthority());
    }

    @Test
    public void photoCallsWithAnEmptyPathDoNothing() {
        NativePhotoHelper.CropPhoto("", 64, 64);
        NativePhotoHelper.ShowPhoto("");
        // getNextStartedActivity gives null when nothing was started, so an empty path must not
        // launch either a crop or a viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatRequestsBringTheAppUpOrToastTheirInfo() {
        WXEntryActivity get = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_req", "get")).setup().get();
        // The wx_req extra picks the request: "get" starts SplashActivity, and "show" makes a
        // toast of the extInfo text.
        assertEquals(SplashActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_req", "show").putExtra("extInfo", "hello")).setup();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smallCallsAnswerDirectly() {
        // GetExtrasConfig gives an empty string for any key, and QuitGame finishes the activity
        // directly.
        assertEquals("", APIManager.GetInstance().GetExtrasConfig("any"));
        assertEquals("xipu", APIManager.GetInstance().GetSDKName());
        ((MainActivity) activity).QuitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badCommandsAreLoggedNotThrown() throws Exception {
        Launcher.run("not json", "{\"FunctionName\":\"NoSuchCommand\"}");
        // Text that is not JSON and a FunctionName with no matching method each give one Helper
        // error log, and neither sends anything to Unity.
        assertEquals(2, logs("Helper").size());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
