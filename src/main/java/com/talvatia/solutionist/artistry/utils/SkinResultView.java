/*
 * Draws a five-axis radar chart of skin measurements. It has two paths: onDrawPhone sizes the
 * chart to the canvas, for the screen or for HTML output, and drawPolygonResult draws into a
 * caller-given width and height. Each draw reads fresh scores and levels from the SharedData
 * singleton through getScores and getLevels. Index i means the same measurement in the click-id,
 * score and level arrays. onDrawPhone looks up the child layouts, stores them in mClickViews and
 * toggles their caution icons; drawPolygonResult reads its axis labels from that cache, so labels
 * stay empty until onDrawPhone has run at least once.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;

public class SkinResultView extends ResultView {

    private static final int MARGIN = 20;
    /**
     * Child rows matching getClickIds, refreshed on every onDrawPhone call; stays null until then,
     * and drawPolygonResult checks for that null.
     */
    private LinearLayout[] mClickViews = null;
    /**
     * Set to true after onDrawPhone finishes a non-HTML draw.
     */
    private boolean mPhoneViewCreated = false;
    /**
     * Assigned after init(), so init must not use it; drawPolygonResult resolves its string
     * resources through it.
     */
    private Context mContext;

    private int mCautionIconSize = 0;

    public SkinResultView(Context context) {
        super(context);
        init();
        mContext = context;
    }

    public SkinResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        mContext = context;
    }

    public SkinResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        mContext = context;
    }

    /**
     * Looks up each id from getClickIds in this view's hierarchy, keeping the same order, so
     * views[i] is axis i; an id that is not found leaves a null entry, and a child that is not a
     * LinearLayout makes the cast throw.
     */
    protected LinearLayout[] getClickViews() {
        int[] ids = getClickIds();

        LinearLayout[] views = new LinearLayout[ids.length];
        for (int loop = 0; loop < ids.length; loop++) {
            views[loop] = (LinearLayout) findViewById(ids[loop]);
        }

        return views;
    }

    /**
     * The order here fixes the axis order of the chart: index 0 is drawn at the top and later
     * indices go clockwise, because each angle is index * 72 - 90 degrees in screen coordinates,
     * where y points down.
     */
    protected int[] getClickIds() {
        int[] ids = new int[]{
                R.id.result_hydration,
                R.id.result_pore,
                R.id.result_melanin,
                R.id.result_wrinkle,
                R.id.result_elasticity
        };

        return ids;
    }

    /**
     * Builds the five plotted values, each meant as a 0-100 distance along its axis; pore, melanin
     * and wrinkle pass through unchanged, while hydration and elasticity are inverted.
     */
    protected int[] getScores() {
        int[] score = null;

        int hydration = 0;
        int elasticity = 0;
        // A raw hydration of 0 stays 0 instead of becoming 100, so a missing reading plots at the
        // center.
        if (SharedData.getInstance().getHydrationResultValue() != 0) {
            hydration = 100 - SharedData.getInstance().getHydrationResultValue();
        }

        if (SharedData.getInstance().getElasticityIdleValue() != 0) {
            // Age-adjusted elasticity: idle * ((170 - 2 * age) / 100) * 0.85, truncated to int;
            // with idle 50 and age 35 this gives 50 * 1.0 * 0.85 = 42.5, which becomes 42, so
            // elasticity = 100 - 42 = 58. Casting age to double keeps the division from being
            // integer division: at age 40, 90 / 100 would otherwise become 0.
            int tempElasticity = (int)(SharedData.getInstance().getElasticityIdleValue() * ((170 - ((double)SharedData.getInstance().getAgeValue() * 2)) / 100) * 0.85);
            // Math.min caps only the top; a negative product (age above 85) makes the result
            // exceed 100.
            elasticity = 100 - Math.min(tempElasticity, 100);
        }

        score = new int[]{
                hydration,
                SharedData.getInstance().getPoreResultValue(),
                SharedData.getInstance().getMelaninResultValue(),
                SharedData.getInstance().getWrinkleResultValue(),
                elasticity
        };

        return score;
    }
    /**
     * Levels decide where caution icons appear: a level of 1 or 2 marks an axis. In the layout
     * editor preview, fixed levels 1-5 are used because SharedData is not consulted there.
     */
    protected int[] getLevels() {
        int[] levels;

        if (isInEditMode()) {
            levels = new int[]{1, 2, 3, 4, 5};
        } else {
            // Repeats the age-adjusted elasticity product from getScores, but without the cap or
            // the inversion, and feeds it to the fifth level.
            int tempElasticity = (int) (SharedData.getInstance().getElasticityIdleValue() * ((170 - ((double) SharedData.getInstance().getAgeValue() * 2)) / 100) * 0.85);
            int hydration = SkinDefineData.getHydrationLevel(tempElasticity, SharedData.getInstance().getSkinTypeValue(getContext()));

            levels = new int[]{
                    SkinDefineData.getHydrationLevel(SharedData.getInstance().getHydrationResultValue(), SharedData.getInstance().getSkinTypeValue(getContext())),
                    SkinDefineData.getPoreLevel(SharedData.getInstance().getPoreResultValue(), SharedData.getInstance().getSkinTypeValue(getContext())),
                    SkinDefineData.getMelaninLevel(SharedData.getInstance().getMelaninResultValue(), SharedData.getInstance().getSkinTypeValue(getContext())),
                    SkinDefineData.getWrinkleLevel(SharedData.getInstance().getWrinkleResultValue(), SharedData.getInstance().getSkinTypeValue(getContext())),
                    hydration
            };
        }


        return levels;
    }

    /**
     * The layout editor preview uses a fixed color instead of the app color resource.
     */
    protected int getDotColor() {
        if (isInEditMode()) {
            return Color.rgb(255, 0, 0);
        }

        return getResources().getColor(R.color.color_skin);
    }

    protected int getAlphaColor() {
        if (isInEditMode()) {
            return Color.rgb(0, 255, 0);
        }

        return getResources().getColor(R.color.color_skin_alpha);
    }

    /**
     * Clears the will-not-draw flag so the view system still calls the drawing code for this
     * container.
     */
    private void init() {
        if (!isInEditMode()) {
            setWillNotDraw(false);
        }
    }

    /**
     * Returns 70 for on-screen drawing when ConnectActivity.isPhone is false, otherwise 50;
     * onDrawPhone converts this from dip to pixels only for on-screen drawing.
     */
    protected int getViewMargin(boolean isHtml) {
        if (!isHtml && !ConnectActivity.isPhone(getContext())) {
            return 70;
        }

        return 50;
    }

    /**
     * Draws three shaded concentric pentagons, spokes, optional HTML labels and icons, then score
     * dots and a translucent score polygon; needs picks vertical centering and isHtml switches
     * between fixed pixel sizes and density-scaled sizes.
     */
    @Override
    protected void onDrawPhone(Canvas canvas, boolean needs, boolean isHtml) {
        if (isInEditMode()) {
            return;
        }

        // Re-resolved on every draw, and stored in the field so drawPolygonResult can read the
        // labels.
        mClickViews = getClickViews();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        Paint textColor = new Paint();
        textColor.setColor(Color.rgb(0, 0, 0));
        // HTML uses a fixed 10 px; on screen the size is 12 dp, for example 24 px at density 2.
        textColor.setTextSize(isHtml ? 10 : 12 * metrics.density);
        textColor.setAntiAlias(true);

        int width;
        int height;
        if (isInEditMode()) {
            width = getWidth();
            height = getHeight();
        } else {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }

        int[] mScores = getScores();
        int[] mLevels = getLevels();

        // A zero width (before layout) stops before any drawing or icon updates.
        if (width <= 0) {
            return;
        }

        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        // The radius is half the width minus the margin. Only on-screen drawing passes the margin
        // through Utils.getPxFromDip. HTML at width 600 gives 300 - 50 = 250.
        int r = (width >> 1) - (int) (!isInEditMode() && !isHtml
                ? Utils.getPxFromDip(getContext(), getViewMargin(isHtml)) : getViewMargin(isHtml));

        int x = width >> 1;
        // When needs is false the center sits higher, at height / 2.5, for example 200 instead of
        // 250 for a height of 500.
        int y = needs ? (height >> 1) : (int) (height / 2.5);

        double count = isInEditMode() ? 5 : mClickViews.length;
        // Five axes give 72 degrees between neighbours.
        double degree = 360. / count;

        float nr;

        nr = r;

        // With an odd axis count the center moves down by 25 dp, for example 75 px at density 3.
        if (count % 2 != 0) {
            y += 25 * metrics.density;
        }

        Path path = new Path();

        // Starts at the top vertex; the first lineTo lands on that same point, and the default
        // FILL style closes the shape when it is drawn, so each ring is a filled polygon.
        path.moveTo(x, y - nr);

        paint.setColor(Color.rgb(204, 204, 204));

        for (int loop = 0; loop < count; loop++) {
            float nx = (float) (x + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
            float ny = (float) (y + nr * Math.sin(Math.toRadians((loop * degree) - 90)));

            path.lineTo(nx, ny);
        }

        canvas.drawPath(path, paint);

        paint.setColor(Color.rgb(224, 224, 224));

        // Integer division happens before the multiply: r = 250 gives 250 / 3 = 83, then 166, not
        // 166.67.
        nr = r / 3 * 2;
        path = new Path();

        path.moveTo(x, y - nr);

        for (int loop = 0; loop < count; loop++) {
            float nx = (float) (x + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
            float ny = (float) (y + nr * Math.sin(Math.toRadians((loop * degree) - 90)));

            path.lineTo(nx, ny);
        }

        canvas.drawPath(path, paint);

        paint.setColor(Color.rgb(255, 255, 255));

        // Painted last in white over the grey rings, so the three fills look like bands.
        nr = r / 3;
        path = new Path();

        path.moveTo(x, y - nr);

        for (int loop = 0; loop < count; loop++) {
            float nx = (float) (x + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
            float ny = (float) (y + nr * Math.sin(Math.toRadians((loop * degree) - 90)));

            path.lineTo(nx, ny);
        }

        canvas.drawPath(path, paint);

        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(240, 240, 240));

        Bitmap ic = Utils.decodeResource(getResources(), R.drawable.ic_caution);

        // The icon is shrunk to 10x10 px for use beside the HTML labels.
        Bitmap resize = isInEditMode()?ic:Bitmap.createScaledBitmap(ic, 10, 10, false);

        int loop = 0;
        while (loop < count) {
            float nx = (float) (x + r * Math.cos(Math.toRadians((loop * degree) - 90)));
            float ny = (float) (y + r * Math.sin(Math.toRadians((loop * degree) - 90)));

            canvas.drawLine(x, y, nx, ny, paint);

            // Bounds are measured only for HTML; on screen they stay empty, so only the
            // density-based shifts of axes 1 and 4 apply.
            Rect bounds = new Rect();
            if (isHtml) {
                String label = ((TextView) mClickViews[loop].findViewById(R.id.text_view)).getText().toString();
                textColor.getTextBounds(label, 0, label.length(), bounds);
            }

            int marX = 0;
            int marY = 0;
            // Per-axis label offsets, subtracted from the vertex: the top label is centered and
            // raised by half its height, the bottom-left label (3) ends at its vertex, and the
            // left label (4) sits a further 6 dp left; axes past index 4 get no shift.
            switch (loop) {
                case 0: {
                    marX = bounds.width() >> 1;
                    marY = bounds.height() >> 1;
                    break;
                }
                case 1: {
                    marX = (int) -(6 * metrics.density);
                    break;
                }
                case 2: {
                    marX = mScores.length == 4 ? bounds.width() >> 1 : 0;
                    marY = -bounds.height();
                    break;
                }
                case 3: {
                    marX = bounds.width();
                    marY = -bounds.height();
                    break;
                }
                case 4: {
                    marX = (int) (bounds.width() + 6 * metrics.density);
                    break;
                }
            }

            nx -= marX;
            ny -= marY;

            if (isHtml) {
                canvas.drawText(((TextView) mClickViews[loop].findViewById(R.id.text_view)).getText().toString(), nx, ny, textColor);
            }

            try {
                // The caution icon goes 10 px up and left of the label anchor, only in HTML and
                // only for level 1 or 2; the catch covers an index beyond the levels array.
                if (mLevels[loop] >= 1 && mLevels[loop] <= 2 && isHtml) {
                    canvas.drawBitmap(resize, nx - 10, ny - 10, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loop++;
        }

        // Both bitmaps are decoded and scaled again on each draw, so they are recycled before the
        // method returns.
        if (ic != null) {
            ic.recycle();
        }

        if (resize != null) {
            resize.recycle();
        }

        if (!isHtml) {
            mPhoneViewCreated = true;
        }

        // Second pass: score dots and the score polygon, reusing the now-reset path.
        paint.setColor(getDotColor());
        path.reset();

        loop = 0;
        while (loop < count) {

            try {
                final LinearLayout btn = mClickViews[loop];

                final View icon = btn.findViewById(R.id.ic_caution);

                Log.v("SCO","mLevels["+loop+"] : " + mLevels[loop]);
                Log.v("SCO","mClickViews[loop] : " + btn + ", icon : " + icon);

                // The visibility change and animation are posted to the icon's queue, so they run
                // after the current draw pass instead of during it; hiding happens right away.
                if( mLevels[loop] >= 1 && mLevels[loop] <= 2 ) {
                    Log.v("SCO","show icon..");
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            icon.setVisibility(View.VISIBLE);
                            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                            ani.setRepeatMode(Animation.INFINITE);
                            ani.setDuration(1000);
                            icon.startAnimation(ani);
                        }
                    });
                } else {
                    icon.setVisibility(View.GONE);
                }

                // A score gives a distance of r * score / 100 from the center along its axis: r =
                // 250 and score 40 put the dot 100 px out; scores above 100 fall outside the outer
                // ring.
                float nx = (float) (x + (r / 100.0 * (mScores[loop] * Math.cos(Math.toRadians((loop * degree) - 90)))));
                float ny = (float) (y + (r / 100.0 * (mScores[loop] * Math.sin(Math.toRadians((loop * degree) - 90)))));

                if (loop == 0) {
                    path.moveTo(nx, ny);
                } else {
                    path.lineTo(nx, ny);
                }

                // A null row or missing icon throws inside this try, is logged, and leaves that
                // axis out of the polygon.
                canvas.drawCircle(nx, ny, isHtml ? 3 : 6, paint);
            } catch (Exception e) {
                Log.e("SCO", e.toString(), e);
            }

            loop++;
        }

        // The score polygon is filled with the translucent color over the dots through the default
        // FILL style.
        paint.setColor(getAlphaColor());
        canvas.drawPath(path, paint);

        paint.setStrokeWidth(1);
        paint.setTextSize(15f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(153, 153, 153));

        r += MARGIN;
    }

    /**
     * Draws the same chart into an arbitrary canvas area with fixed hex colors; the radius is
     * min(width, height) / 2 - 20, so 400x300 gives 150 - 20 = 130. Paths are built from indices
     * 0-4 directly, so at least five scores are needed, which getScores always supplies.
     */
    @Override
    protected void drawPolygonResult(Canvas canvas, float width, float height) {
        int margin = 10;
        int[] mDatas = getScores();
        int[] mLevels = getLevels();

        String[] mTexts = new String[]{
                mContext.getResources().getString(R.string.Pore),
                mContext.getResources().getString(R.string.Melanin),
                mContext.getResources().getString(R.string.Acne),
                mContext.getResources().getString(R.string.Wrinkle),
                mContext.getResources().getString(R.string.Hemoglobin)
        };

        float[] xpos = new float[mDatas.length];
        float[] ypos = new float[mDatas.length];

        float[] mArea = new float[mDatas.length * 2];

        // Drawn at full size beside the labels and recycled at the end.
        Bitmap ic = Utils.decodeResource(getResources(), R.drawable.ic_caution);
        if (mDatas != null && mDatas.length > 0) {
            double length = Math.min(width, height);
            float mR = (float) (length / 2 - (margin * 2));
            float mCenterX = width / 2;
            float mCenterY = height / 2;

            double count = mDatas.length;
            double degree = 360. / count;

            float nr;

            nr = mR;

            // Same odd-count shift as onDrawPhone, but a fixed 25 px with no density scaling.
            if (count % 2 != 0) {
                mCenterY += 25;
            }

            xpos[0] = mCenterX;
            ypos[0] = mCenterY - nr;

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#cccccc"));
            paint.setAntiAlias(true);

            int loop = 0;
            while (loop < count) {
                float nx = (float) (mCenterX + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
                float ny = (float) (mCenterY + nr * Math.sin(Math.toRadians((loop * degree) - 90)));

                xpos[loop] = nx;
                ypos[loop] = ny;

                mArea[loop * 2] = nx;
                mArea[loop * 2 + 1] = ny;

                loop++;
            }

            Path mPath = new Path();
            mPath.reset();

            mPath.moveTo(xpos[0], ypos[0]);
            mPath.lineTo(xpos[1], ypos[1]);
            mPath.lineTo(xpos[2], ypos[2]);
            mPath.lineTo(xpos[3], ypos[3]);
            mPath.lineTo(xpos[4], ypos[4]);
            mPath.moveTo(xpos[0], ypos[0]);

            canvas.drawPath(mPath, paint);

            paint.setColor(Color.parseColor("#e0e0e0"));

            nr = (float) (((float) mR / 3) * 2);
            xpos[0] = mCenterX;
            ypos[0] = mCenterY - nr;

            loop = 0;
            while (loop < count) {
                float nx = (float) (mCenterX + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
                float ny = (float) (mCenterY + nr * Math.sin(Math.toRadians((loop * degree) - 90)));

                xpos[loop] = nx;
                ypos[loop] = ny;

                mArea[loop * 2] = nx;
                mArea[loop * 2 + 1] = ny;

                loop++;
            }

            mPath.reset();

            mPath.moveTo(xpos[0], ypos[0]);
            mPath.lineTo(xpos[1], ypos[1]);
            mPath.lineTo(xpos[2], ypos[2]);
            mPath.lineTo(xpos[3], ypos[3]);
            mPath.lineTo(xpos[4], ypos[4]);
            mPath.moveTo(xpos[0], ypos[0]);

            canvas.drawPath(mPath, paint);

            paint.setColor(Color.parseColor("#ffffff"));

            nr = mR / 3;
            xpos[0] = mCenterX;
            ypos[0] = mCenterY - nr;

            loop = 0;
            while (loop < count) {
                float nx = (float) (mCenterX + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
                float ny = (float) (mCenterY + nr * Math.sin(Math.toRadians((loop * degree) - 90)));
                xpos[loop] = nx;
                ypos[loop] = ny;

                mArea[loop * 2] = nx;
                mArea[loop * 2 + 1] = ny;

                loop++;
            }

            mPath.reset();

            mPath.moveTo(xpos[0], ypos[0]);
            mPath.lineTo(xpos[1], ypos[1]);
            mPath.lineTo(xpos[2], ypos[2]);
            mPath.lineTo(xpos[3], ypos[3]);
            mPath.lineTo(xpos[4], ypos[4]);
            mPath.moveTo(xpos[0], ypos[0]);

            canvas.drawPath(mPath, paint);

            paint.setStrokeWidth(1);
            // Semi-transparent light spokes from the center to each outer vertex.
            paint.setColor(Color.parseColor("#80f2f2f2"));

            loop = 0;
            while (loop < count) {
                float nx = (float) (mCenterX + mR * Math.cos(Math.toRadians((loop * degree) - 90)));
                float ny = (float) (mCenterY + mR * Math.sin(Math.toRadians((loop * degree) - 90)));

                canvas.drawLine(mCenterX, mCenterY, nx, ny, paint);

                loop++;
            }

            paint.setColor(Color.parseColor("#b6a07b"));

            loop = 0;

            while (loop < count) {
                // Same score-to-distance scaling as onDrawPhone, using mR in place of r.
                float nx = (float) (mCenterX + (mR / 100.0 * mDatas[loop] * Math.cos(Math.toRadians((loop * degree) - 90))));
                float ny = (float) (mCenterY + (mR / 100.0 * mDatas[loop] * Math.sin(Math.toRadians((loop * degree) - 90))));

                xpos[loop] = nx;
                ypos[loop] = ny;

                canvas.drawOval(new RectF(nx - 4, ny - 4, nx + 4, ny + 4), paint);

                mArea[loop * 2] = nx;
                mArea[loop * 2 + 1] = ny;

                loop++;
            }

            paint.setColor(Color.parseColor("#66b6a07b"));
            mPath.reset();

            mPath.moveTo(xpos[0], ypos[0]);
            mPath.lineTo(xpos[1], ypos[1]);
            mPath.lineTo(xpos[2], ypos[2]);
            mPath.lineTo(xpos[3], ypos[3]);
            mPath.lineTo(xpos[4], ypos[4]);
            mPath.moveTo(xpos[0], ypos[0]);

            canvas.drawPath(mPath, paint);

            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.CENTER);


            nr = mR;
            loop = 0;

            while (loop < count) {
                float nx = (float) (mCenterX + nr * Math.cos(Math.toRadians((loop * degree) - 90)));
                float ny = (float) (mCenterY + nr * Math.sin(Math.toRadians((loop * degree) - 90)));

                String mText = "";
                // Each link in the chain is checked, so a missing cache, row, TextView or text
                // gives an empty label instead of an exception.
                if (mClickViews != null && mClickViews[loop] != null && mClickViews[loop].findViewById(R.id.text_view) != null && ((TextView) mClickViews[loop].findViewById(R.id.text_view)).getText() != null) {
                    mText = ((TextView) mClickViews[loop].findViewById(R.id.text_view)).getText().toString();
                }

                paint.setColor(Color.parseColor("#999999"));
                paint.setTextAlign(Paint.Align.LEFT);
                float mWidth = paint.measureText(mText);
                Rect bounds = new Rect();
                // Height comes from a fixed sample string so every label gets the same vertical
                // offset whatever its text.
                String mSample = "TEST";
                paint.getTextBounds(mSample, 0, mSample.length(), bounds);
                float mHeight = bounds.height();

                // Placement per axis: the top label is centered just above its vertex, labels 1
                // and 2 start just right of their vertices, labels 3 and 4 end just left, and the
                // two lower ones drop by one text height; a level 1-2 icon sits on the outer side
                // of its label.
                if (loop == 0) {
                    ny -= 5;
                    nx -= mWidth / 2;

                    if (mLevels[loop] >= 1 && mLevels[loop] <= 2) {
                        canvas.drawBitmap(ic, nx - ic.getWidth(), ny - ic.getWidth() / 2, paint);
                    }

                } else if (loop == 1) {
                    nx += 5;
                    if (mLevels[loop] >= 1 && mLevels[loop] <= 2) {
                        canvas.drawBitmap(ic, nx + mWidth + 2, ny - ic.getWidth() / 2, paint);
                    }
                } else if (loop == 2) {
                    nx += 5;
                    ny += mHeight;
                    if (mLevels[loop] >= 1 && mLevels[loop] <= 2) {
                        canvas.drawBitmap(ic, nx + mWidth + 2, ny - ic.getWidth() / 2, paint);
                    }
                } else if (loop == 3) {
                    nx = nx - mWidth - 5;
                    ny += mHeight;
                    if (mLevels[loop] >= 1 && mLevels[loop] <= 2) {
                        canvas.drawBitmap(ic, nx - ic.getWidth(), ny - ic.getWidth() / 2, paint);
                    }
                } else if (loop == 4) {
                    nx = nx - mWidth - 4;
                    if (mLevels[loop] >= 1 && mLevels[loop] <= 2) {
                        canvas.drawBitmap(ic, nx - ic.getWidth(), ny - ic.getWidth() / 2, paint);
                    }
                }
                canvas.drawText(mText, nx, ny, paint);

                loop++;
            }

            if (ic != null) {
                ic.recycle();
            }
        }
    }
}
