/*
 * Reads the origin and destination from the intent, centres a Baidu map on the destination at zoom
 * 16, and puts the same marker icon at both points. It then shows the straight-line distance
 * between them, rounded.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellelin.coral.R;

/**
 * "Go there": marks the user's position and the place on the map and shows the straight-line
 * distance. Origin extras are doubles, destination extras strings, all bd09ll.
 */
public class VitasphereToThereActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitasphere_to_there);
        ((TextView) findViewById(R.id.title)).setText(R.string.to_there_title);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A missing origin extra defaults to 0, so the origin marker and the distance then use
        // latitude or longitude 0.
        LatLng from = new LatLng(intent.getDoubleExtra("key_from_latitude", 0),
                intent.getDoubleExtra("key_from_longitude", 0));
        // Destination extras are parsed from strings, so a missing or non-numeric value throws
        // here and the screen fails to open.
        LatLng to = new LatLng(Double.parseDouble(intent.getStringExtra("key_to_latitude")),
                Double.parseDouble(intent.getStringExtra("key_to_longitude")));

        BaiduMap baiduMap = ((MapView) findViewById(R.id.to_there_map_view)).getMap();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(to, 16);
        baiduMap.setMapStatus(mapStatusUpdate);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        baiduMap.addOverlay(new MarkerOptions().position(from).icon(bitmap).zIndex(8));
        // The higher zIndex draws the destination marker above the origin when the two overlap.
        baiduMap.addOverlay(new MarkerOptions().position(to).icon(bitmap).zIndex(9));

        // Rounded to a whole number before formatting, e.g. 1234.6 becomes 1235.
        long distance = Math.round(DistanceUtil.getDistance(from, to));
        ((TextView) findViewById(R.id.to_there_distance)).setText(getString(R.string.to_there_distance, distance));
    }
}
