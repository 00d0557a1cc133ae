/*
 * Shows a three-column province, city and area picker in a bottom popup, built from a tree that
 * the constructor reads once from the assets file. Opening the popup fills the first column, and
 * each fill cascades into the next column using the checked row, so every column lists the
 * children of the selection to its left. The mode and paramMap decide which entries appear and
 * which columns are locked, so paramMap must be set before showAreaPop. Confirming passes each
 * column's checked entry, or null for an empty column, to the callback.
 */
package com.briribex.common.area;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briribex.common.util.ScreenUtil;
import com.briribex.common.widget.MyPopupWindow;
import com.briribex.data.bean.CityBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择弹窗，地区数据来自assets/area.json。
 * paramMap的键为province、city、area，值为一个名称或名称的集合。
 */
public class AreaCaptureView {
    private static final String AREA_FILE = "area.json";
    /**
     * Keys looked up in paramMap, indexed by column; the array length also fixes the number of
     * columns.
     */
    private static final String[] LEVELS = {"province", "city", "area"};

    private Activity activity;
    private AreaCaptureCallback areaCaptureCallback;
    private Map<String, Object> paramMap;
    private AreaCaptureMode areaCaptureMode = AreaCaptureMode.AreaCapture_Dynamic;

    private List<CityBean> provinces;
    private ListView[] lists = new ListView[LEVELS.length];
    /**
     * Holds the entries each list currently shows, in display order, so a checked position maps
     * back to its CityBean.
     */
    private List<List<CityBean>> columns = new ArrayList<List<CityBean>>();
    private MyPopupWindow areaPop;

    public AreaCaptureView(Activity activity, AreaCaptureCallback areaCaptureCallback) {
        this.activity = activity;
        this.areaCaptureCallback = areaCaptureCallback;
        // The assets are read here, so a missing or malformed file makes the constructor throw
        // IllegalStateException.
        this.provinces = loadAreas();
        initAreaPop();
    }

    public void setAreaCaptureCallback(AreaCaptureCallback areaCaptureCallback) {
        this.areaCaptureCallback = areaCaptureCallback;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public void setAreaCaptureMode(AreaCaptureMode areaCaptureMode) {
        this.areaCaptureMode = areaCaptureMode;
    }

    public void showAreaPop(View parentView, AreaCaptureMode areaCaptureMode) {
        setAreaCaptureMode(areaCaptureMode);
        // Refilling from the top resets every column to its first allowed entry each time the
        // popup opens.
        fillColumn(0, provinces);
        areaPop.setParentView(parentView);
        areaPop.showAsLocation(Gravity.BOTTOM, 0, 0);
    }

    private void initAreaPop() {
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < lists.length; i++) {
            final int level = i;
            lists[i] = new ListView(activity);
            lists[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last column has no children to refresh. Single-choice mode has already
                    // moved the check mark to the clicked row, so getSelected returns the new
                    // choice.
                    if (level + 1 < lists.length) {
                        fillColumn(level + 1, childrenOf(getSelected(level)));
                    }
                }
            });
            row.addView(lists[i], new LinearLayout.LayoutParams(0, ScreenUtil.dip2px(200), 1));
            // One empty entry list per column, created in the same order as lists so the indexes
            // match.
            columns.add(new ArrayList<CityBean>());
        }
        areaPop = MyPopupWindow.okPanel(activity, new Runnable() {
            @Override
            public void run() {
                // With no callback set, confirming just closes the popup.
                if (areaCaptureCallback != null) {
                    areaCaptureCallback.onAreaChangeFinished(getSelected(0), getSelected(1), getSelected(2));
                }
            }
        }, row);
    }

    /**
     * 按模式筛选该级地区并显示，然后以选中项的下一级刷新后面的列
     */
    private void fillColumn(int level, List<CityBean> source) {
        // The per-column list is cleared and reused, so getSelected always reads what is on
        // screen.
        List<CityBean> beans = columns.get(level);
        beans.clear();
        for (CityBean bean : source) {
            if (isAllowed(level, bean)) {
                beans.add(bean);
            }
        }
        List<String> names = new ArrayList<String>();
        for (CityBean bean : beans) {
            names.add(bean.getName());
        }
        ListView list = lists[level];
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
        // Checks the first row, or clears the check when the column is empty; getSelected relies
        // on this to index only a non-empty list.
        list.setItemChecked(0, !beans.isEmpty());
        // Fixed mode locks a column only when paramMap gives a value for that level, while Dynamic
        // and Filter columns stay clickable. Example: in Fixed mode with only province set, that
        // one province is shown and disabled, while city and area stay selectable.
        list.setEnabled(areaCaptureMode != AreaCaptureMode.AreaCapture_Fixed || paramValue(level) == null);
        if (level + 1 < lists.length) {
            // Recursion ends after the last column; an empty column hands null to childrenOf,
            // which empties every column after it.
            fillColumn(level + 1, childrenOf(getSelected(level)));
        }
    }

    private boolean isAllowed(int level, CityBean bean) {
        Object value = paramValue(level);
        // Dynamic mode ignores paramMap entirely; in Fixed and Filter mode, a level without a
        // value allows every entry.
        if (areaCaptureMode == AreaCaptureMode.AreaCapture_Dynamic || value == null) {
            return true;
        }
        // Matching is by name, not code: a collection must contain the exact name, and any other
        // value is compared through its toString.
        if (value instanceof Collection) {
            return ((Collection<?>) value).contains(bean.getName());
        }
        return value.toString().equals(bean.getName());
    }

    private Object paramValue(int level) {
        return paramMap == null ? null : paramMap.get(LEVELS[level]);
    }

    private CityBean getSelected(int level) {
        List<CityBean> beans = columns.get(level);
        return beans.isEmpty() ? null : beans.get(lists[level].getCheckedItemPosition());
    }

    private static List<CityBean> childrenOf(CityBean bean) {
        // Null stands for nothing selected and yields an empty list, so later columns are cleared
        // instead of failing.
        return bean == null ? new ArrayList<CityBean>() : bean.getChildren();
    }

    private List<CityBean> loadAreas() {
        try {
            InputStream in = activity.getAssets().open(AREA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole file is buffered and decoded as UTF-8 first, since JSONArray needs the
            // complete text.
            return parseAreas(new JSONArray(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read assets/" + AREA_FILE, e);
        }
    }

    /**
     * Expects an array of objects, each with string "code" and "name" and an optional "children"
     * array of the same shape, parsed recursively to any depth; a missing code or name throws
     * JSONException.
     */
    private static List<CityBean> parseAreas(JSONArray array) throws JSONException {
        List<CityBean> beans = new ArrayList<CityBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            CityBean bean = new CityBean(item.getString("code"), item.getString("name"));
            JSONArray children = item.optJSONArray("children");
            if (children != null) {
                bean.getChildren().addAll(parseAreas(children));
            }
            beans.add(bean);
        }
        return beans;
    }
}
