/*
 * Draws a radar whose scanner image turns once every four seconds about the view's center,
 * lighting up randomly placed ghost images as the sweep reaches their bearing and then fading them
 * out. On the first layout with a size, the view scales its images, builds one scanner object and
 * six ghost slots, and starts an animator that drives the scanner's rotation setter. Each rotation
 * step checks for a new turn, respawns finished slots, marks ghosts the sweep has reached and
 * invalidates; each draw fades detected ghosts a little further.
 */
package com.ixritec.ghostradarsimulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class RadarView extends View {
    
    public static final int RADAR_GREEN = 0;
    public static final int RADAR_BLUE = 1;
    public static final int RADAR_RED = 2;
    public static final int MAX_OBJECT_NUMBER = 6;
    private float mPrcnt;
    private Random mRandom = new Random(); 
    public int mCurrRadarColor;
    /**
     * Row 0 holds the ghost images and row 1 the scanner image; each RadarObject draws
     * mObjImages[imgI][imgJ].
     */
    private Bitmap[][] mObjImages;
    private RadarObject mScanner;
    private RadarObject[] mObjects;
    private boolean inflated;
    private int radarPivotX;
    private int radarPivotY;
    private int radarRadius;
    private final float resize = 0.37f;
    private ObjectAnimator radarRotator;
    private Paint mPaint = new Paint();
    
    
    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Every bitmap, scanner included, is recycled, so the view must not draw again afterward.
     */
    public void recycleBitmaps(){
        // The sweep is cancelled first, so nothing draws the recycled bitmaps.
        if(radarRotator != null){
            radarRotator.cancel();
        }
        if(mObjImages != null){
            for (int i = 0; i < mObjImages.length; i++) {
                for (int j = 0; j < mObjImages[i].length; j++) {
                    mObjImages[i][j].recycle();
                }
            }
        }
    }
    
    /**
     * Point at the given angle and distance from the view center, rounded; a center x of 240,
     * angle 0 and radius 100 give 340.
     */
    public int getOnCircleX(double radians, int radius) {
        return (int) Math.round(radarPivotX + (Math.cos(radians) * radius));
    }
    
    
    public int getOnCircleY(double radians, int radius) {
        return (int) Math.round(radarPivotY + (Math.sin(radians) * radius));
    }
    
    public void setRadarColor(int color){
        mCurrRadarColor = color; 
    }
    
    public void start(){
        if(radarRotator != null){
            radarRotator.start(); 
        } 
    }
    
    /**
     * Zero alpha hides every ghost and frees its slot for the next turnover; mObjects must already
     * exist from the first layout.
     */
    public void stop(){
        if(radarRotator != null){
            radarRotator.cancel(); 
        }
        for (int i = 0; i < mObjects.length; i++) {
            mObjects[i].alpha = 0;
        }
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);     
        // Setup runs once, on the first layout with a non-zero size, because radius, pivot and
        // image scale all come from the view size.
        if((r-l) > 0 && (b-t) > 0){
            if(!inflated){
                onViewInflated();
            }
        }
        
    }
    
    private void onViewInflated() {
        inflated = true;
        // images are scaled relative to a reference view height of 670
        mPrcnt = getHeight() / 670f;
        // For example, width 480, height 800 and a dimension of 40 px give mPrcnt ≈ 1.194 and
        // radius round((240 − 47.8) × 0.53) = 102.
        radarRadius = Math.round((getWidth() / 2f - getResources().getDimension(R.dimen.radar_radius_ident) * mPrcnt) * 0.53f);
        radarPivotX = getWidth() / 2;
        radarPivotY = getHeight() / 2;
        // Images come first because RadarObject reads its bitmap size, and start comes last
        // because the animator is built in initRadarObjects.
        loadImages();
        initRadarObjects();
        start();
    }
    
    public void loadImages() {
        mObjImages = new Bitmap[2][];
        mObjImages[1] = new Bitmap[1];
        Bitmap scan_temp1 = BitmapFactory.decodeResource(getResources(), R.drawable.radar_scanner);
        int ww = getWidth();
        int hh = getHeight();
        Bitmap scan_temp2 = Bitmap.createScaledBitmap(scan_temp1, ww, hh, true);   
        mObjImages[1][0] = scan_temp2;
        // createScaledBitmap may return its source when the size does not change, so the source is
        // recycled only if a new bitmap was made.
        if(scan_temp1 != scan_temp2){
            scan_temp1.recycle();
        }
        
        mObjImages[0] = new Bitmap[5];
        for (int i = 0; i < objImgIds.length; i++) {
            Bitmap temp1 = BitmapFactory.decodeResource(getResources(), objImgIds[i]);
            // A 200 px tall ghost on an 800 px view becomes round(200 × 1.194 × 0.37) = 88 px
            // tall.
            int w = Math.round(temp1.getWidth()*mPrcnt*resize);
            int h = Math.round(temp1.getHeight()*mPrcnt*resize);
            Bitmap temp2 = Bitmap.createScaledBitmap(temp1, w, h, true);   
            mObjImages[0][i] = temp2;
            if(temp1 != temp2){
                temp1.recycle();
            }
        }
    }
    
    
    int[] objImgIds = {R.drawable.chost_1, R.drawable.chost_2, R.drawable.chost_3, R.drawable.chost_4, R.drawable.chost_5};
    private void initRadarObjects() {    
        mScanner = new RadarObject(1, 0, 0, 0);
        mScanner.visible = true;
        mScanner.alpha = 255;
        mScanner.isScanner = true;
        // The animator calls the scanner's setRotation(int) through the property name "rotation",
        // so that setter must keep its name and parameter type; one linear turn takes four seconds
        // and repeats forever.
        radarRotator = ObjectAnimator.ofInt(mScanner, "rotation", 0, 360);
        radarRotator.setDuration(4000);
        radarRotator.setInterpolator(new LinearInterpolator());
        radarRotator.setRepeatCount(ValueAnimator.INFINITE);
        
        mObjects = new RadarObject[MAX_OBJECT_NUMBER];
        for (int i = 0; i < mObjects.length; i++) {
            mObjects[i] = new RadarObject();
        }
    }
    
    private void updateObjects() {
        for (int j = 0; j < mObjects.length; j++) {
            // Only slots that were never shown or have fully faded are respawned; alpha stays 0 so
            // the new ghost is hidden until the sweep reaches it.
            if(mObjects[j].alpha == 0){
                mObjects[j].visible = true;
                mObjects[j].isDetected = false;
                int imgGroupId = 0;
                int imgId = mRandom.nextInt(mObjImages[imgGroupId].length);
                // The distance is the image height plus 0 to radarRadius − 1, e.g. 88 + 0..101
                // with the sizes above; nextInt needs radarRadius above zero.
                int radius = mRandom.nextInt(radarRadius) + mObjImages[imgGroupId][imgId].getHeight();
                float angle = mRandom.nextInt(360);
                double radAngle = Math.toRadians(angle);
                int left = getOnCircleX(radAngle, radius);
                int top = getOnCircleY(radAngle, radius);          
                mObjects[j].initObject(imgGroupId, imgId, left, top); 
                mObjects[j].angle = angle;
                mObjects[j].alpha = 0;
            }
        }
    }
    
    
    /**
     * Called each time the scanner rotation wraps round to start a new turn.
     */
    public void onScannerTurnover(){
        updateObjects();
    }

    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mScanner.draw(canvas);
        for (RadarObject obj : mObjects) {           
            if(obj.visible){
                obj.draw(canvas);
            }
        }
        mPaint.setAlpha(255); 
    }
    

    public class RadarObject {
        public int left, top, right, bot;
        public int rotation;
        public int pivotX, pivotY;
        public int alpha;
        public boolean visible;
        public float angle;
        public boolean isDetected;
        public int width, height;
        public int imgI, imgJ;
        public boolean isScanner;

        public RadarObject() {
            visible = false;
            angle = 1;
        }

        public RadarObject(int i, int j, int x, int y) {
            initObject(i, j, x, y);
        }

        public void initObject(int i, int j, int x, int y) {
            imgI = i;
            imgJ = j;
            width = mObjImages[imgI][imgJ].getWidth();
            height = mObjImages[imgI][imgJ].getHeight();
            // Only the scanner's rotation ever changes, so ghosts are drawn unrotated while the
            // scanner turns about this center.
            pivotX = radarPivotX;
            pivotY = radarPivotY;

            left = x;
            top = y;
            right = left + width;
            bot = top + height;
        }

        public void onObjDetected() {
            isDetected = true; 
            alpha = 255;
        }

        public void setRotation(int value) {
            int lastRotation = rotation;
            rotation = value;
            // A value of 0, or one below the last value, marks the start of a new sweep, since a
            // turn's first frame often lands past 0. Ghosts are respawned before the detection
            // check.
            if(rotation == 0 || rotation < lastRotation){
                onScannerTurnover();
            }
            checkDetection();
            RadarView.this.invalidate(left, top, right, bot);
        }

        /**
         * Runs on the scanner: each ghost at or below the current rotation lights up once per
         * spawn, so one respawned at 3 when the turn starts at 5 lights up at once.
         */
        public void checkDetection() {
            for (int i = 0; i < mObjects.length; i++) {
                if (mObjects[i].angle <= this.rotation) {
                    if (!mObjects[i].isDetected) {
                        mObjects[i].onObjDetected();
                    }
                } 
            }                   
        }

        /**
         * From 255, a detected ghost reaches 0 after 85 draws, which frees its slot; the scanner
         * and undetected ghosts never fade.
         */
        public void decAlpha() {
            if(alpha > 0) {
                if(!isScanner){
                    if(isDetected) {
                        alpha -= 3;
                        if(alpha < 0){
                            alpha = 0;
                        }
                    }
                }
            }
        }

        
        public void draw(Canvas canvas){
            decAlpha();         
            mPaint.setAlpha(alpha);
            canvas.save();             
            canvas.rotate(this.rotation, pivotX, pivotY);     
            canvas.drawBitmap(mObjImages[imgI][imgJ], left, top, mPaint);
            canvas.restore();
        }
    }
    
}
