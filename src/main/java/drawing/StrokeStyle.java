package drawing;

import android.graphics.Paint;

/**
 * One path of a letter tracing, in SVG path notation, drawn stroked or filled.
 */
public class StrokeStyle {
    public String path;
    public Paint.Style style;

    public void setPath(String path) {
        this.path = path;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }
}
