/*
 * Tests the detail activity's title bar and a BaseFragment subclass attached to it: title and back
 * wiring, confirm dialogs, network requests, and the area and date pop-up pickers. DetailFragment
 * records every callback as a string in got, so tests check outcomes by comparing that list.
 * Fragments are added to the host's content view, and pop-up widgets are found by walking the
 * latest popup window's view tree. Network tests alternate idling the main looper with short
 * sleeps until a reply is recorded or about five seconds pass.
 */
package com.fenvero.dingdudu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briribex.common.area.AreaCaptureMode;
import com.briribex.common.conn.Request;
import com.briribex.common.conn.Response;
import com.briribex.data.bean.CityBean;
import com.fenvero.dingdudu.R;
import com.fenvero.dingdudu.activity.im.PPSystemDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen, and BaseFragment hosted in it as the app hosts fragments in a BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class PPSystemDetailActivityTest {

    /**
     * Fragment under test. Set layoutId before adding it so a test can choose a layout, or 0 for
     * none.
     */
    public static class DetailFragment extends BaseFragment {
        int layoutId = R.layout.activity_ppsystemdetail;
        final List<String> got = new ArrayList<>();

        @Override public String setTitle() { return "片段"; }
        @Override public int getLayoutId() { return layoutId; }
        /**
         * Records code and body, so the /ping reply reads "200 pong" and a request that cannot
         * connect reads "-1 null".
         */
        @Override public void DealData(Response response) { got.add(response.getCode() + " " + response.getBody()); }
        @Override public void cacheTask(Response task) { }
        @Override public void onCreate(Context context, Bundle savedInstanceState) { }

        @Override
        public void onAreaChangeFinished(CityBean province, CityBean city, CityBean area) {
            // Joins the three picked names: 浙江省, 宁波市 and 鄞州区 give 浙江省宁波市鄞州区.
            got.add(province.getName() + city.getName() + area.getName());
        }

        @Override
        public void onDataFinished(String formatDate, int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second) {
            // Records the formatted date, then the raw fields with a zero-based month, so 31
            // January 2025 at 23:08:09 reads "2025-01-31 23:08:09 2025/0/31 23:8:9".
            got.add(formatDate + " " + year + "/" + monthOfYear + "/" + dayOfMonth + " " + hour + ":" + minute + ":" + second);
        }
    }

    /**
     * JUnit creates a new test instance per test, so each test gets its own fully set-up host.
     */
    private final PPSystemDetailActivity host = Robolectric.buildActivity(PPSystemDetailActivity.class).setup().get();

    private DetailFragment addFragment(int layoutId) {
        DetailFragment fragment = new DetailFragment();
        fragment.layoutId = layoutId;
        // commitNow attaches the fragment synchronously, so its view exists as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Depth-first walk collecting views of the given type in tree order. A matching view is not
     * searched further, so matches nested inside it are skipped.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Content of the most recently shown popup window, read again after each picker is shown.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Assumes the list adapter's items are plain strings.
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    @Test
    public void detailShowsItsTitleAndBackCloses() {
        assertEquals("详情", ((TextView) host.findViewById(R.id.title_text)).getText().toString());
        Button back = host.findViewById(R.id.leftBtn);
        // The back button must use the left-arrow drawable, and clicking it finishes the host.
        assertEquals(R.drawable.btn_arrow_left, shadowOf(back.getBackground()).getCreatedFromResId());
        back.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void fragmentTitleAndBackUseItsOwnLayoutOrElseTheHosts() {
        DetailFragment fragment = addFragment(R.layout.activity_ppsystemdetail);
        assertEquals("片段", ((TextView) fragment.getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals("详情", ((TextView) host.findViewById(R.id.title_text)).getText().toString());
        // A fragment with layout 0 has no view of its own, so its title lands on the host's title
        // bar. The first fragment kept its title in its own layout.
        DetailFragment noLayout = addFragment(0);
        assertNull(noLayout.getView());
        assertEquals("片段", ((TextView) host.findViewById(R.id.title_text)).getText().toString());
        // The fragment's own back button still finishes the hosting activity.
        fragment.getView().findViewById(R.id.leftBtn).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void confirmDialogHasCancelOnlyWithACancelListener() {
        DetailFragment fragment = addFragment(R.layout.activity_ppsystemdetail);
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        // A null cancel listener hides the negative button, leaving only the positive one.
        fragment.showConfirmDialog("标题", "内容", listener, null);
        AlertDialog okOnly = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, okOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("确定", okOnly.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        okOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fragment.showConfirmDialog("标题", "内容", listener, listener);
        AlertDialog both = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", both.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        both.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any posted click handling run before the recorded order is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void sendDataHandsTheResponseToDealDataOrAFailureWhenNoServerAnswers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("pong".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
        DetailFragment fragment = addFragment(R.layout.activity_ppsystemdetail);
        try {
            fragment.sendData(new Request(url));
            // The one-argument sendData shows a progress dialog, which must be dismissed once the
            // reply is handled.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Up to 250 rounds of 20 ms, about five seconds, stopping as soon as a response is
            // recorded.
            for (int i = 0; i < 250 && fragment.got.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertFalse(progress.isShowing());
        } finally {
            server.stop(0);
        }
        // The server is stopped now, so this request cannot connect and DealData gets code -1 with
        // a null body.
        fragment.sendData(new Request(url), false);
        for (int i = 0; i < 250 && fragment.got.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("200 pong", "-1 null"), fragment.got);
    }

    @Test
    public void areaPickerFollowsThePicksAndTheModesFilter() {
        DetailFragment fragment = addFragment(R.layout.activity_ppsystemdetail);
        Map<String, Object> params = new HashMap<>();
        params.put("province", Arrays.asList("浙江省", "广东省"));
        // In dynamic mode the province list starts with 北京市 and then lists the provinces given in
        // params.
        fragment.showAreaPop(fragment.getView(), AreaCaptureMode.AreaCapture_Dynamic, params);
        List<ListView> lists = find(popup(), ListView.class, new ArrayList<ListView>());
        assertEquals(Arrays.asList("北京市", "浙江省", "广东省"), names(lists.get(0)));
        // Position 1 picks 浙江省 and fills the city list. Position 1 there gives 宁波市, then 鄞州区 in
        // the district list.
        lists.get(0).performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("杭州市", "宁波市"), names(lists.get(1)));
        lists.get(1).performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("海曙区", "鄞州区"), names(lists.get(2)));
        lists.get(2).performItemClick(null, 1, 1);
        // The first button in the popup confirms, reporting the three picks to
        // onAreaChangeFinished.
        find(popup(), Button.class, new ArrayList<Button>()).get(0).performClick();

        // The ListViews found for the first popup are read again here, so the test relies on the
        // picker reusing the same views. Filter mode lists only the provinces from params.
        fragment.showAreaPop(fragment.getView(), AreaCaptureMode.AreaCapture_Filter, params);
        assertEquals(Arrays.asList("浙江省", "广东省"), names(lists.get(0)));
        assertTrue(lists.get(0).isEnabled());
        // Fixed mode with a city keeps the full province list. Picking 广东省 at position 2 narrows
        // the city list to 深圳市 alone and disables it.
        fragment.showAreaPop(fragment.getView(), AreaCaptureMode.AreaCapture_Fixed, Collections.<String, Object>singletonMap("city", "深圳市"));
        assertEquals(Arrays.asList("北京市", "浙江省", "广东省"), names(lists.get(0)));
        lists.get(0).performItemClick(null, 2, 2);
        assertEquals(Collections.singletonList("深圳市"), names(lists.get(1)));
        assertFalse(lists.get(1).isEnabled());
        find(popup(), Button.class, new ArrayList<Button>()).get(0).performClick();
        // No district was clicked in fixed mode, so 罗湖区 is the district the picker chose for 深圳市
        // by itself.
        assertEquals(Arrays.asList("浙江省宁波市鄞州区", "广东省深圳市罗湖区"), fragment.got);
    }

    @Test
    public void datePickerStartsAtTheGivenDateAndReportsThePick() {
        DetailFragment fragment = addFragment(R.layout.activity_ppsystemdetail);
        fragment.showDatePicker(fragment.getView(), "2024-05-06 07:08:09");
        DatePicker date = find(popup(), DatePicker.class, new ArrayList<DatePicker>()).get(0);
        TimePicker time = find(popup(), TimePicker.class, new ArrayList<TimePicker>()).get(0);
        // Packs year, zero-based month and day into one number: 6 May 2024 is month 4, giving
        // 20240406.
        assertEquals(2024 * 10000 + 4 * 100 + 6, date.getYear() * 10000 + date.getMonth() * 100 + date.getDayOfMonth());
        assertEquals(7, (int) time.getCurrentHour());
        date.updateDate(2025, 0, 31);
        time.setCurrentHour(23);
        // Confirming keeps the minute and second from the starting string, so only the date and
        // hour change.
        find(popup(), Button.class, new ArrayList<Button>()).get(0).performClick();
        assertEquals(Collections.singletonList("2025-01-31 23:08:09 2025/0/31 23:8:9"), fragment.got);

        // A date without a time part starts the time picker at hour 0. The picker views found
        // above are reused.
        fragment.showDatePicker(fragment.getView(), "2024-05-06");
        assertEquals(0, (int) time.getCurrentHour());
        // A string in another pattern falls back to the current date.
        fragment.showDatePicker(fragment.getView(), "06/05/2024");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.getYear());
    }
}
