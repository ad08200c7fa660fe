/*
 * Base type for vector annotation shapes. It holds styling (explicit colors override a parsed
 * style string), a Path that subclasses build in rebuildPath, a parent/child tree, lock and
 * visibility flags, and selection handles. Bounds come from the path padded by the stroke width,
 * and setPath keeps a cached copy of them; fill, stroke and handle paints are derived from these
 * fields at draw time. copyFrom and clone copy children, attributes and decoration afresh but
 * share the path and style. Locking, viewport and applyAsync recurse through the children, while
 * permission and clip checks consult the AnnotationModelManager singleton.
 */
package app.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.pageview.layer.view.Viewport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SvgElement extends TaskEntity implements Serializable {
    private final static String TAG = "SvgElement";

    /**
     * setScale scales this together with scale, and getBounds adds it around the path whenever a
     * stroke color is set.
     */
    protected float strokeWidth = 2f;
    /**
     * Multiplies the handle sizes in drawHandles and the padding in getBoundsRect.
     */
    protected float scale = 1f;
    /**
     * Also sets the hit distance in selectHandle, which accepts points within twice this radius,
     * unscaled.
     */
    protected static int handleRadius = 16;          // 句柄的半径
    private static int handleInnerRadius = 10;     // 句柄内圆的半径
    private static int handleStrokeWidth = 2;

    protected Path path = null;
    private boolean hidden = false;
    protected Map<String, String> attributes = null;

    /**
     * Set by selectHandle to the handle point that was hit.
     */
    protected PointF selectedPoint;
    private String uniqueId;
    protected Paint handlePaint;
    protected Paint selectionPaint;
    protected Viewport viewport;

    private String elementId;

    /**
     * getUniqueId falls back to the parent's id, and isLocked combines its flag with the parent's.
     */
    private ElementGroup parent = null;
    private Boolean locked = false;
    private List<SvgElement> children = null;


    protected ShapeDecoration decoration;
    private Style style;
    /**
     * setPath keeps this in step with the path and empties it when the path is set to null.
     */
    private RectF cachedBounds;
    private Integer fillColor;
    private Integer strokeColor;
    /**
     * Applied as alpha to stroke paints only; createFillPaint does not use it.
     */
    private Integer opacity = 255;//alpha
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    /**
     * Reused for every handle circle and reconfigured before each draw call.
     */
    private Paint outlinePaint = new Paint();
    /**
     * Counts the children that have completed during applyAsync.
     */
    private int pendingCount = 0;

    public SvgElement() {
        Paint localPaint = new Paint();
    }

    public ElementGroup getParent() {
        return this.parent;
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + getElementType();
    }

    public abstract AnnotationTool getType();

    public Integer getOpacity() {
        return opacity;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    /**
     * An explicitly set color wins; otherwise the style's stroke property is parsed, and null
     * means no stroke.
     */
    public Integer getStrokeColor() {
        if (this.strokeColor != null) {
            return this.strokeColor;
        }
        return this.style != null ? this.style.parseColor("stroke") : null;
    }

    public Integer getFillColor() {
        if (this.fillColor != null) {
            return this.fillColor;
        }
        return this.style != null ? this.style.parseColor("fill") : null;
    }

    /**
     * Returns a new paint on each call, or null when no fill color resolves, in which case callers
     * skip filling.
     */
    Paint createFillPaint() {
        Integer color = getFillColor();
        if (color != null) {
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color.intValue());
            return fillPaint;
        }
        return null;
    }

    /**
     * Returns a new paint on each call, or null without a stroke color; its width, alpha and cap
     * come from the current field values.
     */
    Paint createStrokePaint() {
        Integer color = getStrokeColor();
        if (color != null) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(color.intValue());
            strokePaint.setStrokeWidth(strokeWidth);
            //设置透明度
            strokePaint.setAlpha(opacity);
            strokePaint.setStrokeCap(strokeCap);
            return strokePaint;
        }
        return null;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public Style getStyle() {
        return this.style;
    }

    public ShapeDecoration getDecoration() {
        return decoration;
    }

    public ElementType getElementType() {
        return ElementType.svgPath;
    }

    /**
     * With no id of its own, the element inherits the id of the nearest ancestor that has one; the
     * result is null if none has one.
     */
    public String getUniqueId() {
        if (uniqueId == null && getParent() != null) {
            return getParent().getUniqueId();
        }
        return uniqueId;
    }

    /**
     * True when the padded bounds lie within the manager's clip bounds, or when no clip is set.
     */
    public boolean isInsideClip() {
        return isInClipArea(getBounds());
    }

    /**
     * The path and style are shared references with other. Children are copied one by one and
     * reparented to this, which requires this element to be an ElementGroup whenever other has
     * children. The attributes map is copied, and a null map stays null.
     */
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        this.elementId = other.elementId;
        this.uniqueId = other.uniqueId;  //uniqueId也clone
        this.style = other.style;
        this.cachedBounds = other.cachedBounds;
        this.fillColor = other.fillColor;
        this.strokeColor = other.strokeColor;
        this.opacity = other.opacity;
        this.strokeCap = other.strokeCap;
        this.strokeWidth = other.strokeWidth;
        this.path = other.path;
        this.hidden = other.hidden;
        if (other.children != null) {
            this.children = new ArrayList<>();
            for (SvgElement ele : other.children) {
                SvgElement e = ele.copy();
                e.setParent((ElementGroup) this);
                this.children.add(e);
            }
        }
        if (other.attributes != null) {
            this.attributes = new HashMap<>(other.attributes);
        } else {
            this.attributes = null;
        }
        this.locked = other.locked;
        if (other.decoration != null) {
            try {
                // If cloning the decoration fails, the error is logged and this element keeps its
                // current decoration.
                this.decoration = (ShapeDecoration) other.decoration.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "Error when clone element", e);
            }
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone supplies the new instance, and copyFrom(this) then gives it its own children
        // list, attributes map and decoration copy.
        SvgElement newElement = (SvgElement) super.clone();
        if (newElement != null) {
            newElement.copyFrom(this);
        }
        return newElement;
    }

    public void setStyleText(String text) {
        this.style = new Style(text);
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on uniqueId, including an inherited one; an element whose id
        // resolves to null equals nothing, not even itself.
        if (!(o instanceof SvgElement)) {
            return false;
        }
        if (getUniqueId() == null) {
            return false;
        }
        return o != null && getUniqueId().equals(((SvgElement) o).getUniqueId());
    }

    /**
     * Parses an inline style string into name/value pairs and turns color properties into ARGB
     * ints.
     */
    public static class Style implements Serializable {
        HashMap<String, String> properties = new HashMap<>();

        /**
         * Entries are separated by ';' and use ':', or failing that '=', between name and value.
         * Entries that split into anything other than two parts are dropped, and a repeated name
         * keeps its last value. Example: "fill:#fff; stroke=red" gives fill -> #fff and stroke ->
         * red.
         */
        private Style(String text) {
            if (text != null) {
                for (String prop : text.split(";")) {
                    String[] keyval = prop.split(":");
                    if (keyval.length == 2) {
                        this.properties.put(keyval[0].trim(), keyval[1].trim());
                    } else {
                        String[] s = prop.split("=");
                        if (s.length == 2) {
                            this.properties.put(s[0].trim(), s[1].trim());
                        }
                    }
                }
            }
        }

        /**
         * Accepts a hex value after '#', rgb(r,g,b) and rgba(r,g,b,a) with decimal components. Any
         * other form, a malformed number or a wrong component count returns null. Example: "#abc"
         * is widened to "aabbcc" before parsing, and "rgb(1, 2, 3)" becomes (1 << 16) | (2 << 8) |
         * 3 once whitespace is removed.
         */
        public Integer parseColor(String name) {
            String text = this.properties.get(name);
            if (text == null) {
                return null;
            }
            Integer val;
            int r;
            int g;
            int b;
            if (text.startsWith("#")) {
                String hex = text.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                try {
                    // Parsing as a long and then truncating to int lets an eight-digit hex value
                    // with its top bit set parse without a NumberFormatException.
                    val = Integer.valueOf((int) Long.parseLong(hex, 16));
                } catch (NumberFormatException e) {
                    val = null;
                }
                if (val != null) {
                    val = toOpaqueColor(val.intValue());
                }
                return val;
            } else if (text.startsWith("rgb(")) {
                text = text.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] rgb = text.split(",");
                    if (rgb.length == 3) {
                        r = Integer.parseInt(rgb[0], 10);
                        g = Integer.parseInt(rgb[1], 10);
                        b = Integer.parseInt(rgb[2], 10);
                        // rgb results pass through toOpaqueColor, while the rgba branch packs the
                        // given alpha directly.
                        return toOpaqueColor(r << 16 | (g << 8 | b));
                    }
                } catch (NumberFormatException e2) {
                    return null;
                }
            } else if (text.startsWith("rgba(")) {
                text = text.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] rgba = text.split(",");
                    if (rgba.length == 4) {
                        r = Integer.parseInt(rgba[0], 10);
                        g = Integer.parseInt(rgba[1], 10);
                        b = Integer.parseInt(rgba[2], 10);
                        int alpha = Integer.parseInt(rgba[3], 10);
                        return alpha << 24 | (r << 16 | (g << 8 | b));
                    }
                } catch (NumberFormatException e3) {
                    return null;
                }
            }
            return null;
        }

        public String getProperty(String name) {
            return this.properties.get(name);
        }

        /**
         * If none of the bits in the constant mask are set, the mask is ORed in; a value that
         * already has any of them is returned unchanged.
         */
        private Integer toOpaqueColor(int color) {
            return (color & -16777216) == 0 ? Integer.valueOf(color | -16777216) : Integer.valueOf(color);
        }

        /**
         * Drops alpha and writes the channels in decimal, with Locale.US keeping ASCII digits;
         * null gives "rgb(0,0,0)".
         */
        public static String toRgbString(Integer color) {
            if (color == null) {
                return "rgb(0,0,0)";
            }
            int r = Color.red(color.intValue());
            int g = Color.green(color.intValue());
            int b = Color.blue(color.intValue());
            return String.format(Locale.US, "rgb(%d,%d,%d)", new Object[]{Integer.valueOf(r), Integer.valueOf(g), Integer.valueOf(b)});
        }
    }


    public void setUniqueId(String uid) {
        this.uniqueId = uid;
    }

    public String getElementId() {
        return this.elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    /**
     * Locked when this element or any ancestor is locked, checked recursively up the parent chain.
     */
    public Boolean isLocked() {
        if (getParent() != null) {
            return this.locked.booleanValue() || getParent().isLocked();
        } else {
            return this.locked;
        }
    }

    /**
     * isDeleted comes from TaskEntity; draw in subclasses such as CircleElement skips the element
     * when this is false.
     */
    public boolean isVisible() {
        return !isDeleted() && !this.hidden;
    }

    /**
     * Logs the error and returns null when cloning is not supported.
     */
    public SvgElement copy() {
        try {
            SvgElement newElement = (SvgElement) clone();
            return newElement;
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "cloneElement: ", e);
            return null;
        }
    }

    public void refresh() {
        rebuildPath();
    }

    protected Paint getSelectionPaint() {
        if (selectionPaint == null) {
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectionPaint.setStyle(Paint.Style.FILL);
            selectionPaint.setColor(Color.GRAY);
            selectionPaint.setAlpha(127);
        }
        return selectionPaint;
    }

    /**
     * Rounds the bounds outward and pads each side by round(handleRadius * scale) + 1. Example:
     * scale 1 pads each side by 16 + 1 = 17.
     */
    public Rect getBoundsRect() {
        Rect rect = new Rect();
        getBounds().roundOut(rect);
        int delta = Math.round(handleRadius * scale) + 1;
        rect.left -= delta;
        rect.top -= delta;
        rect.right += delta;
        rect.bottom += delta;
        return rect;
    }

    @Override
    public RectF getBounds() {
        // Builds the path lazily; if a subclass's rebuildPath leaves path null, the result is an
        // empty rect.
        if (path == null) {
            rebuildPath();
        }
        RectF rect = new RectF();
        if (path != null) {
            path.computeBounds(rect, true);
        }
        // A stroke extends the rect by strokeWidth on every side. Example: a circle centered at
        // (50, 50) with radius 10 and stroke width 2 gives (38, 38, 62, 62).
        if (getStrokeColor() != null) {
            rect.inset(-strokeWidth, -strokeWidth);
        }
        return rect;
    }

    public void rebuildPath() {
    }

    /**
     * Hit testing uses the padded bounding rectangle, not the exact outline of the path.
     */
    public boolean containsPoint(float x, float y) {
        RectF rect = getBounds();
        return rect.contains(x, y);
    }

    public boolean isContainer() {
        return false;
    }

    public boolean isSelectable() {
        return true;
    }

    public List<SvgElement> getChildren() {
        return this.children;
    }

    /**
     * The flag is pushed down to every child recursively.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (getChildren() != null) {
            for (SvgElement child : this.children) {
                child.setLocked(locked);
            }
        }
    }

    public void setParent(ElementGroup parent) {
        this.parent = parent;
    }

    public void setAttributes(Map<String, String> mapAttributes) {
        this.attributes = mapAttributes;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    public int getHandleCount() {
        return 0;
    }

    /**
     * Picks the first handle within twice handleRadius of pt, unscaled. With radius 16, a tap 30
     * away selects the handle and one 33 away does not.
     */
    public boolean selectHandle(PointF pt) {
        List<PointF> handles = getHandlePoints();
        if (handles != null) {
            for (PointF handle : handles) {
                float d = distance(pt, handle);
                if (d <= (float) (handleRadius*2)){
                    selectedPoint = handle;
                    return true;
                }
            }
        }
        return false;
    }

    public void onDrag(float dx, float dy) {
    }

    public List<PointF> getHandlePoints() {
        return null;
    }

    /**
     * Draws the body before the handles, so the handles are painted over the shape.
     */
    public void render(Canvas canvas) {
        draw(canvas);
        drawHandles(canvas);
    }

    public void draw(Canvas canvas) {

    }

    public String getText() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    /**
     * Reverts the move when the new bounds leave the clip area, so the element stays where it was.
     */
    public void moveChecked(float dx, float dy) {
        move(dx, dy);
        if (!isInsideClip()) {
            move(-dx, -dy);
        }
    }

    /**
     * Each handle is three concentric circles: a blue ring of radius handleRadius, a white fill 2
     * smaller, and a blue dot of radius handleInnerRadius, all multiplied by scale. With scale 1
     * these radii are 16, 14 and 10.
     */
    protected void drawHandles(Canvas canvas) {
        List<PointF> handles = getHandlePoints();
        if (handles != null) {
            for (PointF pt : handles) {
                outlinePaint.setAntiAlias(true);
                outlinePaint.setAlpha(200);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setColor(Color.BLUE);
                outlinePaint.setStrokeWidth(handleStrokeWidth * scale);
                canvas.drawCircle(pt.x, pt.y, handleRadius * scale, outlinePaint);

                outlinePaint.setStyle(Paint.Style.FILL);
                outlinePaint.setColor(Color.WHITE);
                canvas.drawCircle(pt.x, pt.y, (handleRadius - handleStrokeWidth) * scale, outlinePaint);

                outlinePaint.setStyle(Paint.Style.FILL);
                outlinePaint.setColor(Color.BLUE);
                canvas.drawCircle(pt.x, pt.y, handleInnerRadius * scale, outlinePaint);
            }
        }
    }

    protected Paint getHandlePaint() {
        if (handlePaint == null) {
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //用于句柄
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setColor(Color.CYAN);
        }
        return handlePaint;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeCap(Paint.Cap cap) {
        this.strokeCap = cap;
    }

    /**
     * Refreshes cachedBounds from getBounds, which measures this new path; a null path empties the
     * cached rect instead.
     */
    public void setPath(Path p) {
        this.path = p;
        if (this.path != null) {
            if (this.cachedBounds == null) {
                this.cachedBounds = new RectF();
            }
            this.cachedBounds.set(getBounds());
            return;
        }
        if (this.cachedBounds != null) {
            this.cachedBounds.setEmpty();
        }
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void move(float dx, float dy) {

    }

    /**
     * In mode 1, access is allowed when the user found for userId is unknown or equals the current
     * user. Mode 2 allows it only when that user equals the host user, and mode 3 never allows it.
     * Any other mode always allows it. A missing current or host user gives false in modes 1 and
     * 2.
     */
    protected boolean isPermitted(String userId) {
        if (AnnotationModelManager.getInstance().getMode() == 1) {
            UserInfo caller = AnnotationModelManager.getInstance().getCurrentUser();
            UserInfo userInput = AnnotationModelManager.getInstance().getUser(userId);
            if (userInput == null) {
                return true;
            }
            if (caller != null) {
                return caller.equals(userInput);
            }
        } else if (AnnotationModelManager.getInstance().getMode() == 3) {
            return false;
        } else if (AnnotationModelManager.getInstance().getMode() == 2) {
            UserInfo caller = AnnotationModelManager.getInstance().getHostUser();
            UserInfo userInput = AnnotationModelManager.getInstance().getUser(userId);
            if (caller != null && userInput != null) {
                return caller.equals(userInput);
            }
        } else return true;
        return false;
    }

    /**
     * Falls back to a fixed color when the id maps to no user.
     */
    protected int resolveStyleColor(String id) {
        UserInfo mUserInfo = AnnotationModelManager.getInstance().getUser(id);
        if (mUserInfo != null) {
            return mUserInfo.getBackgroundColor();
        }
        return Color.parseColor("#F0F0F5");
    }

    /**
     * Returns -1 when the id maps to no user.
     */
    protected int resolveStyleValue(String id) {
        UserInfo mUserInfo = AnnotationModelManager.getInstance().getUser(id);
        if (mUserInfo != null) {
            return mUserInfo.getColor();
        }
        return -1;
    }

    /**
     * With no clip bounds set, every rect counts as inside.
     */
    protected boolean isInClipArea(RectF r) {
        if (AnnotationModelManager.getInstance().getClipBounds() == null || AnnotationModelManager.getInstance().getClipBounds().contains(r)) {
            return true;
        }
        return false;
    }

    public void setScale(float scale) {
        // Stroke width follows the change from the old scale to the new one, so two calls with 2
        // give twice the width while scale reads 2.
        this.strokeWidth *= scale / this.scale;
        // The new scale also sizes the handles in drawHandles and the padding in getBoundsRect.
        this.scale = scale;
    }

    public void moveBy(float dx, float dy, boolean isCheck) {
        move(dx, dy);
    }

    public void reset() {
    }

    public enum ElementType {
        svgGroup,
        svgPath,
        svgRect,
        svgCircle,
        svgEllipse,
        svgLine,

        svgPolyline,
        svgPolygon,
        svgText,
        svgImage,
        svgAudio;
    }

    private float distance(PointF pt1, PointF pt2) {
        return (float) Math.sqrt(Math.pow(pt1.x - pt2.x, 2) + Math.pow(pt1.y - pt2.y, 2));
    }

    /**
     * The viewport is passed down to every child recursively.
     */
    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
        if (this.children != null) {
            for (SvgElement child : children) {
                child.setViewport(viewport);
            }
        }
    }

    public void applyAsync(final Callback<Void> callback) {
        // Completes once every child has completed; the counter restarts on each call. A child
        // error is logged and passed on to the callback. With no children
        // it completes at once.
        if (this.children != null && this.children.size() > 0) {
            pendingCount = 0;
            for (SvgElement child : children) {
                child.applyAsync(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // A child that reports an error never increments the counter, so
                        // onCompleted is not delivered once any child has failed.
                        pendingCount++;
                        if (pendingCount == children.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "onError() called with: errorCode = [" + errorCode + "], message = [" + message + "]");
                        callback.onError(errorCode, message);
                    }
                });
            }
        } else {
            callback.onCompleted(null);
        }
    }
}
