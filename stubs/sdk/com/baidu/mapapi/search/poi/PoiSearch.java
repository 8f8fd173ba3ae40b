// Stand-in for Baidu's PoiSearch: answers nearby searches on the main looper from the places in
// com/baidu/mapapi/search/pois.json (bd09ll), those within the radius whose name, address or tags
// contain the keyword, nearest first, one page at a time; an empty page is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        // The search runs here, at once on the calling thread, over a bundled JSON resource,
        // whereas Baidu's PoiSearch sends the query to Baidu's online service and answers when the
        // reply arrives.
        final PoiResult result = search(option);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        // Always true, whereas Baidu's searchNearby returns false when the request could not be
        // sent.
        return true;
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private static PoiResult search(PoiNearbySearchOption option) {
        final LatLng center = option.location;
        List<PoiInfo> hits = new ArrayList<>();
        try (InputStream in = PoiSearch.class.getResourceAsStream("/com/baidu/mapapi/search/pois.json")) {
            JSONArray places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                PoiInfo info = new PoiInfo();
                info.name = place.getString("name");
                info.address = place.getString("address");
                info.phoneNum = place.optString("phoneNum");
                info.location = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
                String text = info.name + " " + info.address + " " + place.optString("tags");
                if (DistanceUtil.getDistance(center, info.location) <= option.radius
                        && (option.keyword == null || text.contains(option.keyword))) {
                    hits.add(info);
                }
            }
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException("pois.json", e);
        }
        Collections.sort(hits, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(center, a.location),
                        DistanceUtil.getDistance(center, b.location));
            }
        });
        PoiResult result = new PoiResult();
        int from = option.pageNum * option.pageCapacity;
        if (from >= hits.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.pois = new ArrayList<>(hits.subList(from, Math.min(from + option.pageCapacity, hits.size())));
        }
        return result;
    }
}
