/*
 * Follows a photo of an invoice from the camera screen to a saved entry. photo() draws a real QR
 * code with ZXing. The test feeds its JPEG to the camera's picture callback or answers a gallery
 * pick, answers the crop request by writing the bitmap to the file the crop intent names, and the
 * server's OCR reads the code, so the entry form opens with the invoice amount. NATIVE graphics
 * mode gives bitmaps real pixels, so the drawn code survives compression and can be decoded.
 * Refused photos are checked through the toast text and through the OCR store not growing. The
 * library test checks the order in which the report receives the library's entries.
 */
package com.obdevo.nortavel.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.camera.CameraActivity;
import com.obdevo.nortavel.camera.InvoiceLibraryActivity;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 拍照识票 on the type grid: the camera (or the gallery) and the crop give a photo of an invoice, the stand-in's
 * OCR reads the invoice QR code in it, and the result becomes an entry; the invoice library behind the camera.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceCameraTest extends AccountTestBase {

    /** An electronic invoice's QR code: version, type, code, number, amount, date, check code, crc. */
    private static final String INVOICE = "01,10,011002600211,61234567,238.50,20261210,12345678901234567890,A1B2";

    /**
     * Runs before each test: mounted external storage lets the photo and crop files be written,
     * and the granted permissions mean no permission prompt stands in the way.
     */
    @Before
    public void allowTheCamera() {
        // a phone's own storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
    }

    /** A photo of a paper holding the QR code (or a blank paper). */
    private static Bitmap photo(String qr) throws Exception {
        // The 300×300 code is drawn at an offset of 30, which leaves a 30-pixel white margin on
        // every side of the 360-pixel picture (30 + 300 + 30). QR decoders need such a quiet zone.
        Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A null qr gives a blank white page, which is used for the photo that cannot be
        // recognised.
        if (qr != null) {
            BitMatrix matrix = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(30 + x, 30 + y, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // Makes any missing folders first, so a crop output path that does not exist yet can still
        // be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the cropped code reaches the
            // OCR unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private CameraActivity openCamera() {
        AccountCalculatorActivityReplace calc = openCalculator();
        tapText(calc.findViewById(R.id.rv_calculator), "拍照识票");
        return next(calc, CameraActivity.class);
    }

    /** The system crop screen answers: it writes the cropped photo where it was asked to. */
    private static void crop(CameraActivity camera, Bitmap cropped) throws Exception {
        // peekNextStartedActivity leaves the crop request queued, so answer() can then deliver
        // RESULT_OK for it. When the intent gives no output Uri, head_portrait.jpg at the storage
        // root is written instead.
        Intent request = shadowOf(camera).peekNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", request.getAction());
        Uri output = request.getParcelableExtra("output");
        save(cropped, output != null ? new File(output.getPath())
                : new File(Environment.getExternalStorageDirectory(), "head_portrait.jpg"));
        answer(camera, new Intent());
    }

    @Test
    public void turnsAPhotographedInvoiceIntoAnEntry() throws Exception {
        CameraActivity camera = openCamera();
        click(camera, R.id.take_photo_button);
        // the camera device delivers the JPEG of what it sees to the picture callback
        Field field = CameraActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera device = (Camera) field.get(camera);
        Field jpeg = Camera.class.getDeclaredField("mJpegCallback");
        jpeg.setAccessible(true);
        ByteArrayOutputStream shot = new ByteArrayOutputStream();
        photo(INVOICE).compress(Bitmap.CompressFormat.JPEG, 95, shot);
        ((Camera.PictureCallback) jpeg.get(device)).onPictureTaken(shot.toByteArray(), device);
        idle();
        crop(camera, photo(INVOICE));
        // A successful recognition makes the camera screen start the entry form and finish itself.
        waitUntil("the recognised invoice", () -> shadowOf(camera).peekNextStartedActivity() != null);
        assertTrue(camera.isFinishing());

        AccountCalculatorActivityReplace calc = next(camera, AccountCalculatorActivityReplace.class);
        // The form's amount is the 238.50 read from the QR code.
        assertEquals(238.5, calc.sumEditText.getMoney(), 0.001);
        calc.viewPager.setCurrentItem(1, false);
        idle();
        List<String> ocr = shownTexts(calc.viewPager);
        assertTrue(ocr.toString(), ocr.contains("61234567") && ocr.contains("011002600211") && ocr.contains("增值税电子普通发票"));
        calc.viewPager.setCurrentItem(0, false);
        idle();
        type(calc, R.id.et_account_reason, "打印耗材");
        touch(calc, R.id.et_account_city);
        answer(calc, city("北京", "0,110000"));
        attachPhoto(calc);
        menu(calc, R.id.account_save);
        waitUntil("the save", () -> calc.isFinishing());

        // The saved entry is found through the id of the OCR record at index 1 of accountOcr. That
        // is the record this recognition added after the one already there.
        JsonObject invoice = stored("invoiceIdV2", server.store.array("accountOcr").get(1).getAsJsonObject().get("id").getAsString()).get(0);
        assertEquals(238.5, invoice.get("accountsSumMoney").getAsDouble(), 0.001);
        // The entry date comes from the invoice's date field, not from today.
        assertEquals("2026-12-10", invoice.get("accountDate").getAsString().substring(0, 10));
        assertEquals("打印耗材", invoice.get("accountsDescription").getAsString());
    }

    @Test
    public void refusesAPickedPhotoOfAnInvoiceEnteredBeforeOrWithoutAnInvoice() throws Exception {
        CameraActivity camera = openCamera();
        // the library's invoice 58312764 of the stand-in's accountOcr.json has its entry A9003 already
        String entered = "01,10,011002600111,58312764,126.00,20261208,98765432109876543210,C3D4";
        // Each pair holds a photo's QR text (null for blank paper) and the toast expected for that
        // photo.
        for (String[] photo : new String[][]{{entered, "关联账目已经存在"}, {null, "发票识别失败，请重试"}}) {
            click(camera, R.id.bt_select_im_file);
            // answer() takes the pick request from the queue and returns a gallery image Uri. The
            // crop request this starts is answered next.
            Intent pick = answer(camera, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            crop(camera, photo(photo[0]));
            waitUntil("the refusal", () -> photo[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The OCR was asked, yet neither refusal added a record, so accountOcr still holds only
        // its one.
        assertTrue(server.requests().contains("POST /dbot/invoice/ocr"));
        assertEquals(1, server.store.array("accountOcr").size());
    }

    @Test
    public void opensAndSubmitsInvoicesOfTheLibrary() throws Exception {
        // Linking A9001 to OCR0802 and setting A9003's date shape what the library lists: 126.00
        // and 86.00 show, 900.00 does not, and the report lists A9003 before A9001.
        JsonObject taxi = stored("accountsId", "A9001").get(0);
        taxi.addProperty("invoiceIdV2", "OCR0802");
        stored("accountsId", "A9003").get(0).addProperty("accountDate", "2026-12-08 00:00:00");
        CameraActivity camera = openCamera();
        click(camera, R.id.bt_bill_library);
        InvoiceLibraryActivity library = next(camera, InvoiceLibraryActivity.class);
        View list = library.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        waitUntil("the library", () -> shownTexts(list).contains("126.00"));
        assertTrue(shownTexts(list).contains("86.00"));
        assertFalse(shownTexts(list).contains("900.00"));

        tapText(list, "126.00");
        AccountCalculatorActivityReplace entry = next(library, AccountCalculatorActivityReplace.class);
        ViewPager pager = entry.viewPager;
        pager.setCurrentItem(1, false);
        // Tapping the 126.00 row opens the entry linked to invoice 58312764, with its details on
        // page 1.
        waitUntil("the recognised invoice", () -> shownTexts(pager).contains("58312764"));

        // Select is pressed twice before submitting. The report then holds both listed entries,
        // and their exact order is checked.
        menu(library, R.id.account_select);
        menu(library, R.id.account_select);
        menu(library, R.id.account_submit);
        Intent report = shadowOf(library).getNextStartedActivity();
        assertEquals(ProjectSearchActivity.class.getName(), report.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Account> chosen = (ArrayList<Account>) report.getSerializableExtra("simple_data");
        List<String> ids = new ArrayList<>();
        for (Account account : chosen) {
            ids.add(account.getAccountsId());
        }
        assertEquals("[A9003, A9001]", ids.toString());
    }
}
