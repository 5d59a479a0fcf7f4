/*
 * Stand-in for the Google Maps MapView, which needs Google Play services: a plain view that keeps
 * its map's markers and camera and draws a placeholder (a light field, with a dot in the middle once a marker is set).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int FIELD_COLOR = Color.rgb(0xD8, 0xE8, 0xC8);
    private static final int MARKER_COLOR = Color.rgb(0xC0, 0x20, 0x20);

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * These lifecycle calls do nothing here; Google's MapView needs onCreate forwarded before it
     * shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(FIELD_COLOR);
        if (!map.getMarkers().isEmpty()) {
            paint.setColor(MARKER_COLOR);
            float radius = Math.max(4f, Math.min(getWidth(), getHeight()) / 16f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
