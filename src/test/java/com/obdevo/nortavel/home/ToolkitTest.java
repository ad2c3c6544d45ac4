/*
 * Drives the app's toolkit screens end to end under Robolectric against the stub server, and
 * checks what each screen shows and what the server store holds afterwards. Most tests log in,
 * open the toolkit from the home tab, tap a tile by its label and follow the started activity.
 * Location and geocoding results are handed straight to the check-in screen's callbacks, and
 * camera frames are handed straight to the scanner fragment. Screens opened for a result get that
 * result back by hand through the shadow activity. Because the test reaches into the store after
 * each flow, a step that only waits, such as a waitUntil, must come before any assertion on the
 * store.
 */
package com.obdevo.nortavel.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.toolkit.activity.ToolkitActivity;
import com.obdevo.nortavel.toolkit.checkin.CheckInActivityReplace;
import com.obdevo.nortavel.toolkit.checkin.CheckInHistoryActivity;
import com.obdevo.nortavel.toolkit.checkin.CheckInNearbyActivity;
import com.obdevo.nortavel.toolkit.companycar.CompanyCarQRCode;
import com.obdevo.nortavel.toolkit.companycar.RegisterCompanyCar;
import com.obdevo.nortavel.toolkit.companycheckin.CheckInOverviewActivity;
import com.obdevo.nortavel.toolkit.invoice.InvoiceInputActivity;
import com.obdevo.nortavel.toolkit.invoice.InvoiceResultActivity;
import com.obdevo.nortavel.toolkit.ocr.OcrInvoiceRecognitionActivity;
import com.obdevo.nortavel.toolkit.ticketinfo.TicketInfoActivity;
import com.obdevo.nortavel.company.InputStaffInfoActivity;
import com.obdevo.nortavel.toolkit.ocr.OcrInvoiceUploadActivity;
import com.obdevo.nortavel.view.calendar.MonthView;
import com.obdevo.nortavel.zxing.activity.CaptureActivity;
import com.obdevo.nortavel.zxing.activity.ScanFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static com.obdevo.nortavel.account.AccountTestBase.answer;
import static com.obdevo.nortavel.account.AccountTestBase.attachPhoto;
import static com.obdevo.nortavel.account.AccountTestBase.city;
import static com.obdevo.nortavel.account.AccountTestBase.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The toolkit reached from the home tab's toolkit entry: check-in, company check-ins, company car QR code and the
 * invoice checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitTest extends AppTest {

    /**
     * Logs the user in, taps the toolkit entry in the home layout and returns the toolkit screen
     * that the tap started.
     */
    private ToolkitActivity toolkit(String user) {
        MainReplaceActivity main = enterMain(user);
        click(main.findViewById(R.id.layout_replace_home).findViewById(R.id.tv_top_toolkit_fragment_main));
        return next(main, ToolkitActivity.class);
    }

    /** Taps the tile (or grid cell) showing the label and returns the screen it opens. */
    private static <T extends Activity> T tile(Activity from, int grid, String label, Class<T> type) {
        // The label has to be on a row that is laid out, because tap only looks at attached
        // children.
        tap(from.findViewById(grid), label);
        return next(from, type);
    }

    /** Taps the tile or row of the list that shows the label. */
    private static void tap(RecyclerView list, String label) {
        // getChildCount counts only the rows the RecyclerView has laid out, so a label scrolled
        // out of view is not found; pick scrolls first for that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(label)) {
                click(list.getChildAt(i));
                return;
            }
        }
        // The failure message lists every text shown in the list, so a misspelt or missing label
        // can be seen at once.
        throw new AssertionError("no " + label + " in " + shownTexts(list));
    }

    @Test
    public void aCheckInSendsTheLocatedPlaceAndTheServerKeepsIt() {
        // Location permissions are granted before the screens open, so the check-in screen can
        // start locating without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ToolkitActivity toolkit = toolkit(USER);
        // the app hands the AMap SDKs the user's consent when it starts; this user consented after the start
        app().onCreate();
        // The plain user has no company check-in tile; the boss test logs in as another account to
        // reach it.
        assertFalse("only a boss sees the company's check-ins", shownTexts(toolkit.findViewById(R.id.rv_toolkit)).contains("公司签到记录"));
        CheckInActivityReplace checkIn = tile(toolkit, R.id.rv_toolkit, "签到", CheckInActivityReplace.class);

        // A tap before any location fix only shows the "refreshing location" toast, and nothing is
        // sent.
        click(checkIn, R.id.btn_check_in);
        assertEquals("正在刷新定位，请稍后签到", ShadowToast.getTextOfLatestToast());
        locate(checkIn);
        type(checkIn, R.id.et_check_in, "拜访客户");
        click(checkIn, R.id.btn_check_in);
        // The screen finishes once the server has answered, so the store is read only after this
        // wait.
        waitUntil("the check-in", checkIn::isFinishing);

        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Filters on the address from locate and takes the last match, so records that already
        // exist at the same place do not disturb the check.
        List<JsonObject> mine = Store.where(server.store.array("mainCheckIns"), "locationName", "北京市海淀区知春路1号");
        JsonObject record = mine.get(mine.size() - 1);
        assertEquals("S1001", record.get("staffId").getAsString());
        assertEquals("拜访客户", record.get("remark").getAsString());
        // AMap's coordinates (GCJ-02) go to the server as GPS ones, a few hundred metres off
        assertTrue(Math.abs(record.get("lat").getAsDouble() - 39.9841) > 0.0005 && Math.abs(record.get("lat").getAsDouble() - 39.9841) < 0.01);
    }

    /** No fix and no geocoder here: the fix and its address come as AMap's SDKs would deliver them. */
    private static void locate(CheckInActivityReplace checkIn, PoiItem... nearby) {
        // The fix holds the same coordinates as the geocode query below, so the shown address and
        // the position agree.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9841);
        fix.setLongitude(116.3075);
        checkIn.onLocationChanged(fix);
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市海淀区知春路1号");
        // The given nearby places become the address's POI list; with no arguments the list is
        // empty.
        address.setPois(new ArrayList<>(java.util.Arrays.asList(nearby)));
        // The query uses a 300 radius with the AMap coordinate type, and the callback gets the
        // result code 1000.
        checkIn.onRegeocodeSearched(new RegeocodeResult(new RegeocodeQuery(new LatLonPoint(39.9841, 116.3075), 300, GeocodeSearch.AMAP), address), 1000);
    }

    @Test
    public void aQuestionnaireNeedsTheRequiredAnswersAndSendsThemAsTheRemark() {
        // Switching the company's local report mode renames the check-in tile to the questionnaire
        // tile that this test taps.
        server.company("C100").getAsJsonObject("companyBasicConfig").addProperty("localReportMode", "CHECK_IN");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ToolkitActivity toolkit = toolkit(USER);
        app().onCreate();
        CheckInActivityReplace report = tile(toolkit, R.id.rv_toolkit, "填报", CheckInActivityReplace.class);
        locate(report);
        // The two arrays run in step: required[i] answers question unanswered[i], in the order the
        // screen checks them.
        int[] required = {R.id.first_yes, R.id.second_healthy, R.id.fourth_not_closed, R.id.fifth_no_or_expiration, R.id.eleventh_no_trip, R.id.fifteenth_no};
        String[] unanswered = {"1", "2", "4", "5", "11", "15"};
        // Each round submits, expects a toast naming the first unanswered required question, and
        // then answers it. With nothing answered the toast names question 1; after the first
        // answer it names question 2, and so on.
        for (int i = 0; i < required.length; i++) {
            click(report, R.id.btn_submission);
            assertEquals("你有未填选项，请填写必答题第" + unanswered[i] + "题", ShadowToast.getTextOfLatestToast());
            click(report, required[i]);
        }
        // Once all six are answered the submission goes through.
        click(report, R.id.btn_submission);
        waitUntil("the report", report::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = Store.where(server.store.array("mainCheckIns"), "staffId", "S1001");
        // The remark is a JSON array text, one object per answered question.
        com.google.gson.JsonArray answers = com.google.gson.JsonParser.parseString(sent.get(sent.size() - 1).get("remark").getAsString()).getAsJsonArray();
        // Six entries, one for each required answer that was clicked, with titles A for the first
        // and B for the last.
        assertEquals(6, answers.size());
        assertEquals("A", answers.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("B", answers.get(5).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void aBossSeesTodaysCheckInsOfTheCompany() {
        // A record of the user's staff member, timestamped now, so it belongs to today's list.
        JsonObject record = new JsonObject();
        record.addProperty("signId", "SG-today");
        record.addProperty("companyId", "C100");
        record.addProperty("staffId", "S1001");
        record.addProperty("userId", "U1001");
        record.addProperty("lat", 39.98);
        record.addProperty("lng", 116.30);
        record.addProperty("locationName", "北京市海淀区中关村大街27号");
        // Formatted in Asia/Shanghai, the same zone that today is taken in below, so the record
        // and the calendar agree on the day.
        record.addProperty("signTime", LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server.store.array("mainCheckIns").add(record);

        CheckInOverviewActivity overview = tile(toolkit("lina@travel-app.example"), R.id.rv_toolkit, "公司签到记录", CheckInOverviewActivity.class);
        // The overview first lists today's check-ins, once the server's answer arrives.
        waitUntil("the check-ins", () -> shownTexts(overview.findViewById(R.id.rv_refresh_common)).contains("张伟"));
        assertTrue(shownTexts(overview.findViewById(R.id.rv_refresh_common)).contains("北京市海淀区中关村大街27号"));

        // the month's calendar: back to March 2026, day 2 holds a check-in of each of two staff members
        click(overview, R.id.layout_title);
        // Counts how many months to page back. For example, a today five months after the target
        // month gives 5 taps; a today in the target month gives none.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        for (int i = (today.getYear() - 2026) * 12 + today.getMonthValue() - 3; i > 0; i--) {
            click(overview, R.id.iv_check_overview_left);
        }
        assertEquals("2026年3月", text(overview, R.id.tv_calendar));
        MonthView month = ((com.obdevo.nortavel.view.calendar.MonthCalendarView) overview.findViewById(R.id.calendar_check_overview)).getCurrentMonthView();
        // Grid cell of day 2 in a Sunday-first week: that month starts on a Sunday, getValue()
        // gives 7, 7 % 7 + 1 = 1, which is column 1 of the first week row.
        int cell = LocalDate.of(2026, 3, 1).getDayOfWeek().getValue() % 7 + 1;
        // Week rows are (1 - 1 + 31 + 6) / 7 = 5; adding 1 gives 6 equal row heights. x = width /
        // 7 × 1.5 is the centre of column 1, and y = row × 1.5 is the middle of the second row.
        float row = month.getHeight() / ((cell - 1 + 31 + 6) / 7 + 1f), x = month.getWidth() / 7f * (cell % 7 + 0.5f), y = row * (cell / 7 + 1.5f);
        // A down and an up at the same point make a tap on the month view.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The title switches to the tapped day, which confirms that the touch landed on day 2.
        assertEquals("2026年03月02日", overview.customTitle.getText().toString());
        waitUntil("that day's check-ins", () -> shownTexts(overview.findViewById(R.id.rv_refresh_common)).containsAll(
                java.util.Arrays.asList("张伟", "北京市海淀区知春路1号", "李娜", "北京市东城区东长安街1号")));
        // Today's record is no longer listed once the other day is picked.
        assertFalse(shownTexts(overview.findViewById(R.id.rv_refresh_common)).contains("北京市海淀区中关村大街27号"));
    }

    @Test
    public void theCompanyCarFormMakesAQrCodeAndIsKeptForNextTime() throws Exception {
        // The company car form opens from its tile.
        RegisterCompanyCar form = tile(toolkit(USER), R.id.rv_toolkit, "派车登记", RegisterCompanyCar.class);
        type(form, R.id.et_toolkit_car_order_num, "PC-20260302");
        type(form, R.id.et_toolkit_car_num, "京A12345");
        type(form, R.id.et_toolkit_car_start, "知春路1号");
        // With the city still empty, the QR code button stays disabled.
        assertFalse(form.findViewById(R.id.btn_create_qrcode).isEnabled());
        // The city field opens its picker on a lifted finger, not on a click, so an ACTION_UP is
        // dispatched.
        form.findViewById(R.id.et_toolkit_car_city).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent cities = shadowOf(form).getNextStartedActivity();
        assertEquals(CityListReplace2.class.getName(), cities.getComponent().getClassName());
        // Plays the city list's answer back to the form, with the city under the "simple_data"
        // extra.
        shadowOf(form).receiveResult(cities, Activity.RESULT_OK, new Intent().putExtra("simple_data", "北京"));
        type(form, R.id.et_toolkit_car_end, "首都机场T3");
        // Every field is now filled, so the button is enabled.
        assertTrue(form.findViewById(R.id.btn_create_qrcode).isEnabled());

        click(form, R.id.btn_create_qrcode);
        CompanyCarQRCode code = next(form, CompanyCarQRCode.class);
        assertEquals("车牌号  京A12345", text(code, R.id.tv_company_car_qrcode_carnum));
        // The code image is the view's background, not its drawable.
        Bitmap bitmap = ((BitmapDrawable) code.findViewById(R.id.iv_company_car_qrcode).getBackground()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Reads the image back with ZXing, so the check covers what a scanner would actually
        // decode.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(content, content.startsWith("companyCar://"));
        // After the scheme prefix the text is a JSON object; its driver is the logged-in user.
        JsonObject car = com.google.gson.JsonParser.parseString(content.substring("companyCar://".length())).getAsJsonObject();
        assertEquals("北京", car.get("city").getAsString());
        assertEquals("U1001", car.get("driverUserId").getAsString());

        // A fresh form, started without extras, refills the fields from the last submission.
        RegisterCompanyCar again = start(RegisterCompanyCar.class, new Intent(app(), RegisterCompanyCar.class));
        assertEquals("首都机场T3", text(again, R.id.et_toolkit_car_end));
        assertEquals("PC-20260302", text(again, R.id.et_toolkit_car_order_num));
    }

    /**
     * Opens ticket info, then the manual invoice check, and waits until the invoice templates have
     * been stored in preferences; the form reads them to recognise an invoice code.
     */
    private InvoiceInputActivity invoiceInput() {
        // Returns once the templates are stored, so the codes typed afterwards can be matched.
        TicketInfoActivity tickets = tile(toolkit(USER), R.id.rv_toolkit, "票务信息", TicketInfoActivity.class);
        InvoiceInputActivity input = tile(tickets, R.id.rv_ticket_info, tickets.getString(R.string.label_invoice_input), InvoiceInputActivity.class);
        waitUntil("the invoice templates", () -> !com.obdevo.nortavel.utils.PreferenceUtils.getInstance(app()).getInvoiceList().isEmpty());
        return input;
    }

    @Test
    public void anInvoiceCheckedByHandShowsWhatTheRegistryHolds() {
        // beside its 6% line the invoice has a tax-exempt one, whose rate is a label
        JsonArray lines = Store.first(server.store.array("mainTaxInvoices"), "invoiceNumber", "00582716").getAsJsonArray("invoiceDetailData");
        // A deep copy, so the new line does not share its object with the first line. It gets line
        // number 2 and a text label in place of a numeric rate.
        JsonObject exempt = lines.get(0).getAsJsonObject().deepCopy();
        exempt.addProperty("lineNum", "2");
        exempt.addProperty("taxRate", "免税");
        lines.add(exempt);
        InvoiceInputActivity input = invoiceInput();
        type(input, R.id.et_invoice_code, "1100201330");
        // The title comes from the invoice code just typed.
        assertEquals("北京增值税普通发票查验", input.getTitle().toString());
        // This code's form hides the amount field and asks for a check code instead; the invoice
        // at 276 is asked for an amount.
        assertEquals(View.GONE, input.findViewById(R.id.til_invoice_money).getVisibility());
        type(input, R.id.et_invoice_num, "00582716");
        type(input, R.id.et_invoice_date, "2026-02-15");
        // Submit stays disabled until the check code is filled in.
        assertFalse(input.findViewById(R.id.btn_invoice_submit).isEnabled());
        type(input, R.id.et_invoice_check_code, "304826");
        click(input, R.id.btn_invoice_submit);
        // The result screen opens only after the server check returns.
        waitUntil("the check", () -> shadowOf(input).peekNextStartedActivity() != null);

        // The shown texts must hold the code, the number, and the seller and buyer names from the
        // registry record.
        InvoiceResultActivity result = next(input, InvoiceResultActivity.class);
        List<String> shown = shownTexts(result.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("1100201330", "00582716", "北京国贸大酒店有限公司", "北辰科技有限公司")));
    }

    @Test
    public void theResultBooksANewInvoiceOnceAndRefusesABookedOne() throws Exception {
        InvoiceInputActivity input = invoiceInput();
        type(input, R.id.et_invoice_code, "1100201130");
        type(input, R.id.et_invoice_num, "00193845");
        type(input, R.id.et_invoice_date, "2026-02-20");
        type(input, R.id.et_invoice_money, "1000.00");
        click(input, R.id.btn_invoice_submit);
        waitUntil("the check", () -> shadowOf(input).peekNextStartedActivity() != null);
        // The intent is consumed here and kept, so the same checked invoice can be opened a second
        // time at 307.
        Intent checked = shadowOf(input).getNextStartedActivity();

        InvoiceResultActivity result = start(InvoiceResultActivity.class, checked);
        click(result, R.id.btn_invoice_account);
        waitUntil("the booking", () -> shadowOf(result).peekNextStartedActivity() != null);
        Intent calculator = shadowOf(result).getNextStartedActivity();
        assertEquals(AccountCalculatorActivityReplace.class.getName(), calculator.getComponent().getClassName());
        // The result screen hands the calculator an Account under "delivery_entity".
        Account account = (Account) calculator.getSerializableExtra("delivery_entity");
        // The sum is the typed amount plus the tax: 1000.00 + 130.00 = 1130.00.
        assertEquals(1130.0, account.getAccountsSumMoney(), 0.001);
        assertEquals(130.0, account.getTax(), 0.001);
        // The invoice was saved for the user at the moment of booking, and the Account carries its
        // id.
        JsonObject saved = Store.first(server.store.array("accountInvoices"), "invoiceNumber", "00193845");
        assertEquals(account.getInvoiceId(), saved.get("invoiceId").getAsString());
        assertEquals("U1001", saved.get("userId").getAsString());

        // the entry booked from it links the invoice; checked again, the invoice is refused
        AccountCalculatorActivityReplace entry = start(AccountCalculatorActivityReplace.class, calculator);
        // Choosing a category, a reason, a city and a photo fills what the calculator needs before
        // it saves.
        tap(entry.findViewById(R.id.rv_calculator), "餐饮");
        type(entry, R.id.et_account_reason, "客户晚餐");
        touch(entry, R.id.et_account_city);
        answer(entry, city("北京", "0,110000"));
        attachPhoto(entry);
        menu(entry, R.id.account_save);
        waitUntil("the entry", entry::isFinishing);
        JsonObject booked = Store.first(server.store.array("accounts"), "invoiceId", account.getInvoiceId());
        // The saved entry's id is written back on the invoice record, which links the two.
        assertEquals(booked.get("accountsId"), saved.get("accountId"));
        // Reopened from the same intent, the now-booked invoice is refused with a toast, and the
        // calculator is not started.
        InvoiceResultActivity refused = start(InvoiceResultActivity.class, checked);
        click(refused, R.id.btn_invoice_account);
        waitUntil("the refusal", () -> "此发票已经记过账了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the calculator opened again", refused.isFinishing());
    }

    @Test
    public void aPhotographedInvoiceIsReadFromItsQrCodeAndChecked() throws Exception {
        enterMain();
        // The text is written as a 400×400 QR matrix, then painted pixel by pixel into a bitmap:
        // black where a module is set, white elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode("01,04,1100201330,00582716,471.70,20260215,73920184625519304826,", BarcodeFormat.QR_CODE, 400, 400);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                photo.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Saved as a JPEG in the cache directory; the recognition screen reads the file from the
        // IMAGE_PATH extra.
        File file = new File(app().getCacheDir(), "invoice.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        OcrInvoiceRecognitionActivity recognition = start(OcrInvoiceRecognitionActivity.class,
                new Intent(app(), OcrInvoiceRecognitionActivity.class).putExtra("IMAGE_PATH", file.getAbsolutePath()));
        // Glide's load of the photo may or may not finish under Robolectric: it is cancelled, and the photo is
        // put in the view as Glide would show it
        ImageView shown = recognition.findViewById(R.id.iv_invoice_recognition);
        com.bumptech.glide.Glide.clear(shown);
        // The view gets a GlideBitmapDrawable decoded from the same file, so the screen finds the
        // image where a finished Glide load would have put it.
        shown.setImageDrawable(new com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable(recognition.getResources(), android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath())));
        // Upload reads the QR code from the shown image and checks the invoice that it names.
        click(recognition, R.id.tv_upload_recognition);
        waitUntil("the recognition", () -> shadowOf(recognition).peekNextStartedActivity() != null);
        Intent result = shadowOf(recognition).getNextStartedActivity();
        assertEquals(InvoiceResultActivity.class.getName(), result.getComponent().getClassName());
        // The result intent carries the invoice number and, under "simple_data", the registry text
        // with the seller's name.
        assertEquals("00582716", result.getStringExtra("delivery_entity_sub"));
        assertTrue(result.getStringExtra("simple_data").contains("北京国贸大酒店有限公司"));
    }

    /**
     * Grants location, opens the toolkit, hands the AMap SDKs consent by re-running the
     * application's onCreate, and taps the check-in tile.
     */
    private CheckInActivityReplace checkIn() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ToolkitActivity toolkit = toolkit(USER);
        app().onCreate();
        return tile(toolkit, R.id.rv_toolkit, "签到", CheckInActivityReplace.class);
    }

    @Test
    public void theHistoryShowsTheUsersCheckInsOfThePickedMonth() {
        CheckInActivityReplace checkIn = checkIn();
        // The history opens from the check-in screen.
        click(checkIn, R.id.tv_check_in_history);
        CheckInHistoryActivity history = next(checkIn, CheckInHistoryActivity.class);
        // With no record in the current month, the count reads zero.
        waitUntil("this month's check-ins", () -> "本月签到0次".equals(text(history, R.id.tv_check_in_history_count)));

        click(history, R.id.layout_check_in_history_title);
        // Tapping the title shows a year and month picker dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2026 - 1900 = 126 is the year row, so the year list is expected to start at
        // 1900; month position 2 is the third row, "03".
        pick(picker.findViewById(R.id.rv_check_in_history_year), 2026 - 1900, "2026");
        pick(picker.findViewById(R.id.rv_check_in_history_month), 2, "03");
        // Confirming reloads the list for the picked month, which holds one record.
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2026年03月", text(history, R.id.tv_check_in_history_date));
        waitUntil("March's check-ins", () -> "本月签到1次".equals(text(history, R.id.tv_check_in_history_count)));
        assertTrue(shownTexts(history.findViewById(R.id.rv_check_in_history)).contains("北京市海淀区知春路1号"));
    }

    /** Scrolls the list to the row and taps it. */
    private static void pick(RecyclerView list, int position, String label) {
        // Scrolling brings the row into the laid-out children, where tap can find it.
        list.scrollToPosition(position);
        // The layout pass that follows the scroll runs before the children are searched.
        idle();
        tap(list, label);
    }

    @Test
    public void aNearbyPlacePickedIsWhereTheCheckInIsMade() {
        CheckInActivityReplace checkIn = checkIn();
        // Two nearby places come with the address; the second one is the one that is picked.
        locate(checkIn, new PoiItem("P1", new LatLonPoint(39.9850, 116.3080), "中关村大厦", "海淀区"),
                new PoiItem("P2", new LatLonPoint(39.9760, 116.3160), "知春大厦", "海淀区知春路"));
        click(checkIn, R.id.layout_check_in_report);
        // The intent to the nearby picker is consumed here and reused below for the result.
        Intent toNearby = shadowOf(checkIn).getNextStartedActivity();
        // the list crosses to the picker as the system carries it, through a parcel
        Parcel parcel = Parcel.obtain();
        toNearby.writeToParcel(parcel, 0);
        // Rewinding to 0 lets createFromParcel read from the start; otherwise it would read from
        // the parcel's end and get nothing.
        parcel.setDataPosition(0);
        CheckInNearbyActivity nearby = start(CheckInNearbyActivity.class, Intent.CREATOR.createFromParcel(parcel));
        RecyclerView places = nearby.findViewById(R.id.rv_check_in_nearby);
        assertTrue(shownTexts(places).containsAll(java.util.Arrays.asList("中关村大厦", "知春大厦")));
        // The second row is tapped, then the button confirms the choice.
        click(places.getChildAt(1));
        click(nearby, R.id.fab_check_in_nearby);
        // The picker's result code and intent are handed back to the check-in screen as the system
        // would.
        shadowOf(checkIn).receiveResult(toNearby, shadowOf(nearby).getResultCode(), shadowOf(nearby).getResultIntent());
        // The location shown is the place's area followed by its name.
        assertEquals("海淀区知春路知春大厦", text(checkIn, R.id.tv_check_in_location));

        click(checkIn, R.id.btn_check_in);
        waitUntil("the check-in", checkIn::isFinishing);
        JsonObject record = Store.first(server.store.array("mainCheckIns"), "locationName", "海淀区知春路知春大厦");
        // The stored coordinates are the picked place's, not the location fix's.
        assertTrue(Math.abs(record.get("lat").getAsDouble() - 39.9760) < 0.01 && Math.abs(record.get("lng").getAsDouble() - 116.3160) < 0.01);
    }

    /** Holds a QR code of the text before the scanner's camera: one preview frame, decoded by the scanner itself. */
    private static void showCode(CaptureActivity scanner, String text) throws Exception {
        pause();
        // The fragment that does the decoding lives in the scanner's container.
        ScanFragment scan = (ScanFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        Camera camera = Camera.open();
        // The frame is built at the camera's preview size, so the fragment reads it as a real
        // frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // UTF-8, as the app's own codes (utils.BarCode)
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 layout: a full luminance plane of width × height bytes, then half as many chroma
        // bytes. Filling with 128 leaves the chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        // Centres the square horizontally; for example, a 640×480 preview gives left = 80.
        int left = (size.width - size.height) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written: 0 for a dark module inside the square, 255
                // everywhere else.
                boolean dark = x >= left && x < left + size.height && code.get(x - left, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The frame goes straight to the fragment's preview callback, so decoding runs as it would
        // on a camera frame.
        scan.onPreviewFrame(frame, camera);
        // The camera is released after the frame is handled.
        camera.release();
    }

    @Test
    public void theScannerLeadsWhereCompanyCarAndInvoiceCodesSendThem() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        TicketInfoActivity tickets = tile(toolkit(USER), R.id.rv_toolkit, "票务信息", TicketInfoActivity.class);
        CaptureActivity scanner = tile(tickets, R.id.rv_ticket_info, tickets.getString(R.string.label_invoice_scan), CaptureActivity.class);
        // Each decoded code leads the scanner away, so the starting intent is kept and a fresh
        // scanner is started for each later code.
        Intent scan = scanner.getIntent();

        // A company code leads to the staff info form, which names that company.
        showCode(scanner, "company://C200");
        waitUntil("the company", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertEquals("南湖咨询有限公司", text(next(scanner, InputStaffInfoActivity.class), R.id.tv_input_staff_company));

        String car = "companyCar://{\"customId\":\"PC-1\",\"remark\":\"京A12345\",\"city\":\"北京\",\"fromPlace\":\"知春路1号\",\"toPlace\":\"首都机场T3\",\"driverUserId\":\"U1002\"}";
        showCode(start(CaptureActivity.class, scan), car);
        // A car code from another driver creates an order in the user's company.
        waitUntil("the car order", () -> "公司派车单创建成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = Store.first(server.store.array("toolkitCarOrders"), "customId", "PC-1");
        assertEquals("U1002", order.get("driverUserId").getAsString());
        assertEquals("C100", order.get("companyId").getAsString());
        assertEquals("首都机场T3", order.get("toPlace").getAsString());
        // The same car code scanned again is refused.
        showCode(start(CaptureActivity.class, scan), car);
        waitUntil("the refusal", () -> "请勿重复扫描".equals(ShadowToast.getTextOfLatestToast()));
        // A car code without a driver is refused with a failure toast.
        showCode(start(CaptureActivity.class, scan), "companyCar://{\"customId\":\"PC-2\",\"city\":\"北京\"}");
        waitUntil("the code without a driver refused", () -> "公司派车单创建失败".equals(ShadowToast.getTextOfLatestToast()));

        CaptureActivity invoice = start(CaptureActivity.class, scan);
        // An invoice QR text opens the check result directly.
        showCode(invoice, "01,04,1100201330,00582716,471.70,20260215,73920184625519304826,");
        waitUntil("the invoice check", () -> shadowOf(invoice).peekNextStartedActivity() != null);
        InvoiceResultActivity result = next(invoice, InvoiceResultActivity.class);
        assertTrue(shownTexts(result.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("00582716", "北京国贸大酒店有限公司")));
    }

    @Test
    public void anInvoiceCheckTakesItsFieldsFromTheScannedCode() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        InvoiceInputActivity input = invoiceInput();
        pause();
        // The scan menu item starts the scanner for a result.
        shadowOf(input).clickMenuItem(R.id.invoice_scan);
        ShadowActivity.IntentForResult toScanner = shadowOf(input).getNextStartedActivityForResult();
        CaptureActivity scanner = start(CaptureActivity.class, toScanner.intent);
        // The scanner answers with the decoded text and finishes.
        showCode(scanner, "01,04,1100201330,00582716,471.70,20260215,73920184625519304826,");
        waitUntil("the scan", scanner::isFinishing);
        // Handing that result back fills the form's fields, and the form then submits the check by
        // itself.
        shadowOf(input).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("00582716", text(input, R.id.et_invoice_num));
        waitUntil("the check", () -> shadowOf(input).peekNextStartedActivity() != null);
        InvoiceResultActivity result = next(input, InvoiceResultActivity.class);
        assertTrue(shownTexts(result.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("1100201330", "北京国贸大酒店有限公司")));
    }

    @Test
    public void ticketInfoOffersTheThreeInvoiceChecks() {
        // The scan, input and OCR invoice entries all sit in ticket info; the OCR entry opens the
        // upload screen.
        TicketInfoActivity tickets = tile(toolkit(USER), R.id.rv_toolkit, "票务信息", TicketInfoActivity.class);
        assertTrue(shownTexts(tickets.findViewById(R.id.rv_ticket_info)).containsAll(java.util.Arrays.asList(tickets.getString(R.string.label_invoice_scan),
                tickets.getString(R.string.label_invoice_input), tickets.getString(R.string.label_invoice_ocr))));
        tile(tickets, R.id.rv_ticket_info, tickets.getString(R.string.label_invoice_ocr), OcrInvoiceUploadActivity.class);
    }
}
