/*
 * These tests cover the services JniStab and CoreSystem offer the engine: files by full path, in
 * the SD-card app folder, app-private and in another package; the input and notice dialogs and the
 * values they send back; camera, gallery, PSD and send intents; boot messages and toasts; string,
 * raw, bitmap and font resources; Shift_JIS text; billing; the Jaja pen service; and vibration,
 * cores and exit. Each test starts the activity through CoreTestBase and calls one service. It
 * lets posted work run with idle(), then reads the engine call log through last, calls and
 * callNames or inspects Robolectric shadows. The static helpers bytes, text, field, type, isOpen
 * and runJaja are also used from RulesTest.
 */
package fareast.CloverLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import fareast.CloverLib.purchase.BillingService;
import fareast.CloverPlugJaja.JajaService;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The services the engine calls through JniStab and CoreSystem. */
public class ServicesTest extends CoreTestBase {
    /**
     * Runs after every test so that the purchase set in the billing test does not carry over
     * through BillingService's static state.
     */
    @After
    public void notBought() {
        BillingService.setBought("brush_pack", false);
    }

    /**
     * The wrapped buffer starts at position 0 with its limit at the byte length, ready to be
     * written out.
     */
    static ByteBuffer bytes(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    static String text(ByteBuffer buffer) {
        buffer.flip();
        return StandardCharsets.UTF_8.decode(buffer).toString();
    }

    /**
     * Looks the EditText up by its id name through find and returns its current text.
     */
    static String field(AlertDialog dialog, String id) {
        return ((EditText) find(dialog, id)).getText().toString();
    }

    /**
     * Sets text without moving focus, which is enough for dialogs that read their fields on a
     * button click.
     */
    static void type(AlertDialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    // Whether this process still holds the file open, read from Linux's /proc/self/fd.
    static boolean isOpen(File file) throws IOException {
        // toRealPath resolves links so the path matches what the fd links point to; it throws if
        // the file does not exist.
        Path path = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Each entry in /proc/self/fd is a link to the file that descriptor holds
                    // open.
                    if (Files.readSymbolicLink(fd).equals(path)) return true;
                } catch (IOException e) {
                    // The descriptor was closed while the folder was read.
                }
            }
        }
        return false;
    }

    @Test
    public void files_fullPathSdCardPrivateSystemAndOtherPackage() throws IOException {
        start(false);
        JniStab stab = mCore.mJniStab;
        String base = mActivity.getCacheDir() + "/work/";
        assertTrue(stab.createFolderFullPath(base + "sub"));
        assertTrue(new File(base + "sub").isDirectory());
        // The return value is the number of bytes written, 5 for "hello".
        assertEquals(5, CoreSystem.writeFileFullPath(base + "a.bin", bytes("hello")));
        assertEquals("hello", text(stab.readFileFullPath(base + "a.bin")));
        // After the read returns, the file is no longer held open.
        assertFalse(isOpen(new File(base + "a.bin")));
        assertNull(stab.readFileFullPath(base + "missing.bin"));
        // The destination comes first and the source second.
        assertTrue(stab.copyFileFullPath(base + "sub/b.bin", base + "a.bin"));
        assertEquals("hello", text(stab.readFileFullPath(base + "sub/b.bin")));
        CoreSystem.writeFileFullPath(base + "a.tmp", bytes("new"));
        // With the flag false, the old a.bin is kept as ~~a.bin next to the new one.
        assertTrue(stab.renameOverFileFullPath(base, "a.bin", "a.tmp", false));
        assertEquals("new", text(stab.readFileFullPath(base + "a.bin")));
        assertEquals("hello", text(stab.readFileFullPath(base + "~~a.bin")));
        assertTrue(stab.deleteFileFullPath(base + "~~a.bin"));
        assertFalse(new File(base + "~~a.bin").exists());
        for (String name : new String[] {"img001.png", "img012.png", "img3.png", "img004.jpg"}) {
            CoreSystem.writeFileFullPath(base + name, bytes("x"));
        }
        // img3.png fails the three-digit rule and img004.jpg the extension, leaving 1 and 12. The
        // order is not fixed, hence the sort.
        int[] ids = stab.checkExistFilesFullPath(base, "img", 3, "png");
        Arrays.sort(ids);
        assertArrayEquals(new int[] {1, 12}, ids);
        // A regular expression over file names, so img3.png matches here although the numbered
        // scan skipped it.
        String[] pngs = stab.enumExistFiles(base, "img.*\\.png");
        Arrays.sort(pngs);
        assertArrayEquals(new String[] {"img001.png", "img012.png", "img3.png"}, pngs);

        // Relative to the SD card's app folder.
        assertEquals(4, stab.writeSdCardFile("note.txt", bytes("memo")));
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/CloverExample/note.txt").exists());
        // memo.txt does not exist yet, so this is a plain rename and the true flag has no backup
        // to remove.
        assertTrue(stab.renameOverSdCardFile("memo.txt", "note.txt", true));
        assertEquals("memo", text(stab.readSdCardFile("memo.txt")));

        // App-private files and the system info.
        assertEquals(3, stab.writeLocalFile("p.bin", bytes("abc")));
        assertEquals("abc", text(stab.readLocalFile("p.bin")));
        assertNull(stab.readLocalFile("none.bin"));
        assertEquals(3, stab.writeSystemInfo(bytes("sys")));
        assertEquals("sys", text(stab.readSystemInfo()));
        assertFalse(new File(mActivity.getFilesDir(), "~system.bin").exists());

        // A package's private files, here the app's own.
        String pkg = mActivity.getPackageName();
        // Uses the app's own package name, so p.bin written above is found.
        assertTrue(stab.checkExistPackageLocalFile(pkg, "p.bin"));
        assertFalse(stab.checkExistPackageLocalFile(pkg, "none.bin"));
        assertEquals("abc", text(stab.readPackageLocalFile(pkg, "p.bin")));
        assertFalse(isOpen(new File(mActivity.getFilesDir(), "p.bin")));
        // The copy creates the missing copy folder under base.
        assertTrue(stab.copyFileFromPackageLocalFile(base + "copy/p.bin", pkg, "p.bin"));
        assertEquals("abc", text(stab.readFileFullPath(base + "copy/p.bin")));
        // An unknown package gives false for existence and null for a read.
        assertFalse(stab.checkExistPackageLocalFile("no.such.pkg", "p.bin"));
        assertNull(stab.readPackageLocalFile("no.such.pkg", "p.bin"));
    }

    @Test
    public void inputDialogs_namesAndSizes() {
        start(false);
        JniStab stab = mCore.mJniStab;
        stab.inputCloverName("cap", "desc");
        idle();
        AlertDialog d = dialog();
        assertEquals("desc", field(d, "descriptionEdit"));
        type(d, "captionEdit", "cap2");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Positive sends true with the edited caption and the untouched description.
        assertArrayEquals(new Object[] {true, "cap2", "desc"}, last("onTransInputCloverName"));

        stab.inputLayerName("L1");
        idle();
        // Negative sends false with the name as it was opened.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[] {false, "L1"}, last("onTransInputLayerName"));

        stab.imageFileName("f.png");
        idle();
        // Cancelling the dialog reports like a discard: false and the name.
        dialog().cancel();
        idle();
        assertArrayEquals(new Object[] {false, "f.png"}, last("onTransImageFileName"));

        // Unparsable text falls back to the opening size; Apply clamps to [8, 32768].
        stab.imageOutputSize(800, 600);
        idle();
        d = dialog();
        type(d, "imageOutputWidthEdit", "abc");
        type(d, "imageOutputHeightEdit", "40000");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {true, 800, 32768}, last("onTransImageOutputSize"));

        stab.planeBoundSize(100, 100);
        idle();
        d = dialog();
        // An empty width falls back to 100, and a height of 5 is raised to the minimum of 8.
        type(d, "planeBoundWidthEdit", "");
        type(d, "planeBoundHeightEdit", "5");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {true, 100, 8}, last("onTransPlaneBoundSize"));
        // Discard reports what was typed, unclamped.
        stab.planeBoundSize(100, 100);
        idle();
        d = dialog();
        type(d, "planeBoundHeightEdit", "5");
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[] {false, 100, 5}, last("onTransPlaneBoundSize"));
    }

    @Test
    public void inputDialogs_transformAndRulers() {
        start(false);
        JniStab stab = mCore.mJniStab;
        stab.inputTransInfos(1, 2, 3, 4, 5, 6, 7, 8, 9);
        idle();
        AlertDialog d = dialog();
        // Values are shown with two decimals in the default locale, so the ninth value 9 reads
        // "9.00".
        assertEquals("9.00", field(d, "transTrapeYEdit"));
        type(d, "transRotateEdit", "45");
        // "x" cannot be parsed, so the skew keeps its opening value 6, as the result shows.
        type(d, "transSkewXEdit", "x");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The third value is the rotation and now carries the typed 45; the others are echoed
        // back.
        assertArrayEquals(new Object[] {true, 1f, 2f, 45f, 4f, 5f, 6f, 7f, 8f, 9f}, last("onTransInputTransInfos"));

        stab.inputRulerLineInfos(0, 0, 10, 0);
        idle();
        d = dialog();
        // A handle 10 along x from the origin reads as angle 90 and length 10.
        assertEquals("90.00", field(d, "rulerLineAngleEdit"));
        assertEquals("10.00", field(d, "rulerLineLengthEdit"));
        EditText angle = find(d, "rulerLineAngleEdit");
        angle.requestFocus();
        // Angle 180 with length 10 puts the handle straight down at (0, 10), which the sent values
        // and the handle X field show.
        angle.setText("180");
        click(d, DialogInterface.BUTTON_POSITIVE);
        Object[] line = last("onInputRulerLineInfos");
        assertEquals(true, line[0]);
        assertEquals(0f, (float) line[3], 1e-4f);
        assertEquals(10f, (float) line[4], 1e-4f);
        assertEquals("0.00", field(d, "rulerLineHandleXEdit"));

        // A comma-decimal locale: the fields show "10,00", and a typed "2,5" is kept.
        Locale locale = Locale.getDefault();
        // The default locale is swapped and restored in finally so later tests keep dot decimals.
        Locale.setDefault(Locale.GERMANY);
        try {
            stab.inputRulerLineInfos(0, 0, 10, 0);
            idle();
            d = dialog();
            assertEquals("10,00", field(d, "rulerLineLengthEdit"));
            EditText length = find(d, "rulerLineLengthEdit");
            length.requestFocus();
            length.setText("2,5");
            click(d, DialogInterface.BUTTON_POSITIVE);
            // At angle 90, a length of 2.5 parsed with a comma puts the handle at x = 2.5.
            assertEquals(2.5f, (float) last("onInputRulerLineInfos")[3], 1e-4f);
        } finally {
            Locale.setDefault(locale);
        }

        // The fifth value 3.5 is an angle in radians. 3.5 * 180 / pi is about 200.54 degrees,
        // which wraps to -159.46 for display.
        stab.inputRulerEllipseInfos(1, 2, 3, 4, 3.5f, 5, 6, 7, 8, 9, 10, 11, 12);
        idle();
        d = dialog();
        assertEquals("-159.46", field(d, "rulerEllipseAngleEdit"));
        assertEquals("12.00", field(d, "rulerEllipseFree3YEdit"));
        click(d, DialogInterface.BUTTON_NEGATIVE);
        Object[] ellipse = last("onInputRulerEllipseInfos");
        assertEquals(false, ellipse[0]);
        // Even on discard the angle comes back wrapped: 3.5 - 2 * pi, about -2.78 radians.
        assertEquals(3.5f - 2 * (float) Math.PI, (float) ellipse[5], 1e-4f);
        // The last value is sent back unchanged as 12.
        assertEquals(12f, (float) ellipse[13], 0f);
    }

    @Test
    public void noticeDialogs_brushExportPurchaseAndLimitedLicence() {
        start(false);
        JniStab stab = mCore.mJniStab;
        stab.openAboutBrushExportDialog();
        idle();
        AlertDialog d = dialog();
        assertTrue(page(d, "dispHelpInfo").contains("Brush export"));
        ((CheckBox) find(d, "notShowNextTime")).setChecked(true);
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Positive sends 0, and the checked "not show next time" box sends 1.
        assertArrayEquals(new Object[] {0, 1}, last("onCloseAboutBrushExportDialog"));

        stab.openAboutPurchaseEfTDialog();
        idle();
        d = dialog();
        assertTrue(page(d, "dispHelpInfo").contains("paid version"));
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {0}, last("onCloseAboutPurchaseEfTDialog"));

        stab.openAboutLimitLicenseEfTDialog();
        idle();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button sends 1 for this dialog.
        assertArrayEquals(new Object[] {1}, last("onCloseAboutLimitLicenseEfTDialog"));
    }

    @Test
    public void intents_cameraImagePsdAndSend() {
        start(false);
        JniStab stab = mCore.mJniStab;
        ShadowActivity activity = shadowOf(mActivity);
        // A result after the Activity was made again: no output uri is known, the returned one counts.
        mCore.dispatchOnActivityResult(IntentCall.INTENT_CAMERA, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/c.jpg"))));
        // With no output uri stored, the path comes from the uri in the returned data.
        assertArrayEquals(new Object[] {"/sdcard/c.jpg", IntentCall.INTENT_CAMERA}, last("onIntentImage"));
        stab.intentCamera();
        idle();
        // The camera request carries an output uri extra and uses the camera request code.
        ShadowActivity.IntentForResult camera = activity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(IntentCall.INTENT_CAMERA, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result has no data, so the path is taken from the stored output uri.
        activity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The path the media store gives for the output uri.
        Object[] photo = last("onIntentImage");
        assertTrue(((String) photo[0]).endsWith(".jpg"));
        assertEquals(IntentCall.INTENT_CAMERA, photo[1]);
        // A cancelled result sends a null path and request code 0.
        activity.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Object[] {null, 0}, last("onIntentImage"));

        stab.intentImage();
        idle();
        ShadowActivity.IntentForResult image = activity.getNextStartedActivityForResult();
        assertEquals(IntentCall.INTENT_IMAGE, image.requestCode);
        // The gallery request is a chooser wrapping an ACTION_PICK intent.
        Intent pick = image.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        activity.receiveResult(image.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/a.png"))));
        assertArrayEquals(new Object[] {"/sdcard/a.png", IntentCall.INTENT_IMAGE}, last("onIntentImage"));
        // A picked item that is gone: the media store answers with no row.
        Uri gone = Uri.parse("content://media/external/images/media/99");
        // The cursor has a column but no row, so reading it would throw; the path falls back to
        // the uri's own path.
        shadowOf(mActivity.getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public boolean moveToFirst() { return false; }
            @Override public String getString(int column) { throw new CursorIndexOutOfBoundsException(0, 0); }
            @Override public void close() {}
        });
        activity.receiveResult(image.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertArrayEquals(new Object[] {gone.getPath(), IntentCall.INTENT_IMAGE}, last("onIntentImage"));

        stab.intentImagePSD();
        idle();
        ShadowActivity.IntentForResult psd = activity.getNextStartedActivityForResult();
        assertEquals(IntentCall.INTENT_IMAGE_PSD, psd.requestCode);
        assertEquals("image/x-photoshop", ((Intent) psd.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A result with no data sends null and 0 even under RESULT_OK.
        activity.receiveResult(psd.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Object[] {null, 0}, last("onIntentImage"));

        String path = mActivity.getCacheDir() + "/out.png";
        CoreSystem.writeFileFullPath(path, bytes("png"));
        stab.intentSendImage(path, "image/png");
        idle();
        // The send is wrapped in a chooser whose inner intent streams the file's uri.
        Intent send = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A missing file shows a toast and starts no send.
        stab.intentSendImage(path + ".missing", "image/png");
        idle();
        assertEquals("image not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootMessages_sinceTheLastVersionWithNoticesAndToasts() {
        start(false);
        JniStab stab = mCore.mJniStab;
        int shown = ShadowDialog.getShownDialogs().size();
        // 12500 has one newer message per later version, except 12502, and opens only the message
        // dialog.
        stab.dispBootMessage(12500);
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Version 12501.\nVersion 12503.\nVersion 12504.\nVersion 12505.\nVersion 12506.\n"
                + "Version 12507.\nVersion 12508.\n", field(dialog(), "dispBootMsg"));

        // An old version also gets the donation and paint-version notices.
        stab.dispBootMessage(11000);
        idle();
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(shown + 4, dialogs.size());
        assertTrue(page((AlertDialog) dialogs.get(shown + 1), "dispHelpInfo").contains("donation"));
        assertTrue(page((AlertDialog) dialogs.get(shown + 2), "dispHelpInfo").contains("paint version"));
        assertTrue(field(dialog(), "dispBootMsg").startsWith("Version 12482.\n"));

        // Shows the toast with the false flag, and its text is read back unchanged.
        stab.dispToast("saved", false);
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootMessages_firstScRunOpensTheHelp() {
        // Both static flags are set before start so startup already sees the SC-only, donation
        // build.
        UtilityConf.LINK_ONLY_SC_LIB = true;
        UtilityConf.IS_SC_DONATE = true;
        start(true);
        int shown = ShadowDialog.getShownDialogs().size();
        mCore.mJniStab.dispBootMessage(0);
        idle();
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The help page and the paint-version notice; no SC message is newer than 12507.
        assertEquals(shown + 2, dialogs.size());
        assertTrue(page((AlertDialog) dialogs.get(shown), "dispHelpInfo").contains("donation"));
    }

    @Test
    public void resources_stringsRawBitmapsAndFonts() {
        start(false);
        JniStab stab = mCore.mJniStab;
        // The name is a field of R.string, looked up by its name; an unknown name gives null.
        assertEquals("Return", stab.getStringResourceByFieldName("dialog_Return"));
        assertNull(stab.getStringResourceByFieldName("no_such_string"));
        // Every declared field of the class is sent to the engine as a name and text pair.
        mCore.transStringResources(R.string.class);
        List<Object[]> sent = calls("onTransStringResource");
        assertEquals(R.string.class.getDeclaredFields().length, sent.size());
        assertTrue(sent.stream().anyMatch(c -> c[0].equals("B12508") && c[1].equals("Version 12508.")));

        ByteBuffer raw = stab.loadResourceRawData("cbsv2");
        // The buffer is returned with its position at the end of the data, which is why text flips
        // it.
        assertEquals(raw.capacity(), raw.position());
        assertTrue(text(raw).startsWith("<html>"));
        assertNull(stab.loadResourceRawData("no_such_raw"));
        Bitmap icon = stab.loadResourceBitmap("icon");
        assertEquals(48, icon.getWidth());
        assertNull(stab.loadResourceBitmap("no_such_drawable"));

        ResAccess.FontBitmap font = stab.createFont(24f);
        // The metrics are the same object the font holds, not a copy made per call.
        assertSame(font.mMetrics, stab.getFontMetrics(font));
        ResAccess.AllocFontCharsPacket packet = new ResAccess.AllocFontCharsPacket();
        packet.mBitmapId = 12;
        // Each glyph takes four shorts with the character first; the test reads the fourth of each
        // group back.
        packet.mAllocChars = new short[] {'W', 0, 0, 0, 'i', 40, 0, 0};
        stab.allocFontChars(font, new ResAccess.AllocFontCharsPacket[] {packet});
        // The glyph bitmap is registered in the pool under the packet's bitmap id 12.
        assertSame(mCore.mResAccess.mBitmapPool.get(12).mBitmap, packet.mBitmap);
        assertEquals(Bitmap.Config.RGB_565, packet.mBitmap.getConfig());
        // Each glyph's advance width is written back for the engine.
        assertEquals((short) font.mPaint.measureText("W"), packet.mAllocChars[3]);
        assertTrue(packet.mAllocChars[7] > 0);

        int[] infos = new int[4];
        JniStab.getBitmapInfo(stab.createBitmapARGB_8888(3, 2), infos);
        // A 3 by 2 ARGB_8888 bitmap gives 12 and 1 after its size, matching the 20 and 1 that
        // RulesTest expects at width 5.
        assertArrayEquals(new int[] {3, 2, 12, 1}, infos);
    }

    @Test
    public void text_shiftJisRoundTrip() {
        start(false);
        JniStab stab = mCore.mJniStab;
        ByteBuffer sjis = stab.convUTF8toSJIS("日本～abc");
        // The result is a direct buffer with its position at the end of the data, so it is flipped
        // before reading.
        assertTrue(sjis.isDirect());
        assertEquals(sjis.capacity(), sjis.position());
        sjis.flip();
        // Three double-byte characters and three single-byte letters give 6 + 3 = 9 bytes.
        assertEquals(9, sjis.remaining());
        // 日 is 0x93FA; the wave dash is MS932's 0x8160.
        assertEquals((byte) 0x93, sjis.get(0));
        assertEquals((byte) 0xFA, sjis.get(1));
        assertEquals((byte) 0x81, sjis.get(4));
        assertEquals((byte) 0x60, sjis.get(5));
        assertEquals("日本～abc", stab.convSJIStoUTF8(sjis));
    }

    @Test
    public void billing_supportedTypesPurchaseAndRestore() {
        start(false);
        JniStab stab = mCore.mJniStab;
        // At startup the engine is told both purchase types are supported.
        assertArrayEquals(new Object[] {true, true}, last("onPurchaseDefinitionSupported"));
        ShadowActivity activity = shadowOf(mActivity);
        stab.requestPurchaseManagedItem("brush_pack");
        // The request starts the billing activity with the product id as an extra.
        ShadowActivity.IntentForResult buy = activity.getNextStartedActivityForResult();
        assertEquals(IntentCall.INTENT_BILLING, buy.requestCode);
        assertEquals("brush_pack", buy.intent.getStringExtra(BillingService.EXTRA_PRODUCT_ID));
        EngineStandIn.CALLS.clear();
        activity.receiveResult(buy.intent, Activity.RESULT_OK, null);
        idle();
        // Unpaid: nothing changes.
        assertTrue(EngineStandIn.CALLS.isEmpty());

        BillingService.setBought("brush_pack", true);
        stab.requestPurchaseManagedItem("brush_pack");
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        // A bought item is reported as a begin, state change and end sequence in that order.
        assertEquals(List.of("onBeginPurchaseStateChange", "onPurchaseStateChange", "onEndPurchaseStateChange"),
                callNames());
        Object[] change = last("onPurchaseStateChange");
        assertEquals("PURCHASED", change[0]);
        assertEquals("brush_pack", change[1]);

        EngineStandIn.CALLS.clear();
        // Restoring replays the same three-call sequence for the bought item.
        stab.restoreTransactions();
        idle();
        assertEquals(List.of("onBeginPurchaseStateChange", "onPurchaseStateChange", "onEndPurchaseStateChange"),
                callNames());
    }

    // The Jaja pen service runs and can be bound.
    static JajaService runJaja() {
        // Creates the service, lists it as running in the ActivityManager shadow and answers binds
        // to it with its binder; it must run before start to be found.
        JajaService service = Robolectric.setupService(JajaService.class);
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), JajaService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(List.of(running));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(null));
        return service;
    }

    @Test
    public void jaja_boundEventsAndUnbound() throws Exception {
        JajaService service = runJaja();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        start(false);
        EngineStandIn.CALLS.clear();
        service.sendEvent(CoreSystem.eJajaChangedPress, true, 0.5f);
        idle();
        List<Object[]> events = calls("onJajaEvent");
        // A signal-restored event is sent before the forwarded press, and a "Jaja connected" toast
        // follows.
        assertArrayEquals(new Object[] {CoreSystem.eJajaSignalRestored, false, 0f}, events.get(0));
        assertArrayEquals(new Object[] {CoreSystem.eJajaChangedPress, true, 0.5f}, events.get(1));
        assertEquals("Jaja connected", ShadowToast.getTextOfLatestToast());

        // Destroying the activity unbinds it, and events sent afterwards no longer reach the
        // engine.
        mController.pause().stop().destroy();
        assertFalse(app.getUnboundServiceConnections().isEmpty());
        EngineStandIn.CALLS.clear();
        service.sendEvent(CoreSystem.eJajaChangedButton1, true, 0f);
        assertNull(last("onJajaEvent"));
    }

    @Test
    public void jaja_diedServiceIsUnboundOnce() {
        runJaja();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        start(false);
        // Simulates the service dying while bound. The later destroy still unbinds exactly once
        // and sends onFinished.
        app.getBoundServiceConnections().get(0).onServiceDisconnected(null);
        mController.pause().stop().destroy();
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertNotNull(last("onFinished"));
    }

    @Test
    public void vibrateAppExitAndCores() {
        start(false);
        JniStab stab = mCore.mJniStab;
        stab.requestVibrate(40);
        assertEquals(40, shadowOf((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The reported core count is at least the number of processors the runtime reports.
        assertTrue(mCore.getAvailCores() >= Runtime.getRuntime().availableProcessors());
        stab.requestAppExit();
        assertTrue(mActivity.isFinishing());
    }
}
