/*
 * Draws a radar whose scanner turns every four seconds about the view's center and reveals
 * randomly placed people images as it passes their bearing, fading each out afterward. The image
 * set used for new people follows mCurrRadarColor, which picks one of three color rows. On the
 * first layout with a size, the view scales its images, builds the scanner and six person slots,
 * and starts the animator that calls the scanner's rotation setter; each step checks for a new
 * turn, respawns finished slots, lights up people the sweep has reached and invalidates the view.
 */
package com.ixritec.radarscannerpeoplesimulator;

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
	/**
	 * These values also serve as the row index into mObjImages for people of that color.
	 */
	public static final int RADAR_BLUE = 1;
	public static final int RADAR_RED = 2;
	public static final int RADAR_GREEN = 0;

	public static final int MAX_OBJECT_NUMBER = 6;

	public int mCurrRadarColor;

	private Bitmap[][] mObjImages;
	private RadarObject[] mObjects;
	private RadarObject mScanner;

	private ObjectAnimator radarRotator;

	private Random mRandom = new Random();
	private Paint mPaint = new Paint();

	/**
	 * One row per color, in the order of the RADAR_ constants; each row holds three images.
	 */
	int[][] objImgIds = {
			{ R.drawable.man_green, R.drawable.woman_green, R.drawable.boy_green },
			{ R.drawable.man_blue, R.drawable.woman_blue, R.drawable.boy_blue },
			{ R.drawable.man_red, R.drawable.woman_red, R.drawable.boy_red } };

	private float mPrcnt;

	private final float resize = .5f;


	public RadarView(Context context) {
		super(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void recycleBitmaps() {
		// The sweep is cancelled first, so nothing draws the recycled bitmaps.
		if (radarRotator != null) {
			radarRotator.cancel();
		}
		if (mObjImages != null) {
			for (int i = 0; i < mObjImages.length; i++)
				for (int j = 0; j < mObjImages[i].length; j++)
					mObjImages[i][j].recycle();
		}
	}
	
	public int getOnCircleX(double angle, int r) {
        return (int) Math.round(radarPivotX + Math.cos(angle) * r);
    }
	
	public int getOnCircleY(double angle, int r) {
        return (int) Math.round(radarPivotY + Math.sin(angle) * r);
	}
	
	/**
	 * Affects only people spawned at later turnovers; ones already placed keep their image.
	 */
	public void setRadarColor(int color) {
		mCurrRadarColor = color;
	}
	
	public void start() {
		if (radarRotator != null) {
			radarRotator.start();
		}
	}
	
	/**
	 * Clearing every alpha frees all slots for the next turnover; mObjects must already exist from
	 * the first layout.
	 */
	public void stop() {
		if (radarRotator != null) {
			radarRotator.cancel();
		}
		for (int i = 0; i < mObjects.length; i++)
			mObjects[i].alpha = 0;
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);

	    if (right - left > 0 && bottom - top > 0 && inflated == false) {
	    	onViewInflated();
	    }
	}
	
	private boolean inflated;
	private void onViewInflated() {
		inflated = true;
		
		mPrcnt = getHeight() / 670f;
		// getWidth() / 2 is integer division here, so a width of 481 counts as 240 before the
		// scaled dimension is subtracted.
		radarRadius = Math.round(.53f * (getWidth() / 2 - getResources().getDimension(R.dimen.radar_radius_ident) * mPrcnt));
		
		radarPivotX = getWidth() / 2;
		radarPivotY = getHeight() / 2;

		loadImages();
		
		initRadarObjects();
		
		
        start();
	}

	public void loadImages() {
		// Rows 0 to 2 follow the color order of objImgIds.
		mObjImages = new Bitmap[4][];
		for (int i = 0; i < mObjImages.length; i++) {
			// The last row holds the scanner image
			if (i == 3) {
				mObjImages[i] = new Bitmap[1];
				Bitmap temp1 = BitmapFactory.decodeResource(getResources(), R.drawable.radar_scanner);
				// The scanner is scaled by mPrcnt alone, not to the view size; it is drawn from
				// (0,0) and its bounds are the area setRotation invalidates.
				int w = Math.round(temp1.getWidth() * mPrcnt);
				int h = Math.round(temp1.getHeight() * mPrcnt);
				Bitmap temp2 = Bitmap.createScaledBitmap(temp1, w, h, true);
				mObjImages[i][0] = temp2;
				// createScaledBitmap may return its source when the size is unchanged, so only a
				// separate source is recycled.
				if (temp1 != temp2) {
					temp1.recycle();
				}
				break;
			}
			
			mObjImages[i] = new Bitmap[3];

			for (int j = 0; j < objImgIds[i].length; j++) {
				Bitmap temp1 = BitmapFactory.decodeResource(getResources(), objImgIds[i][j]);
				// With resize 0.5, a 120 px tall image on a 670 px tall view becomes 60 px tall.
				int w = Math.round(temp1.getWidth() * mPrcnt * resize);
				int h = Math.round(temp1.getHeight() * mPrcnt * resize);

				Bitmap temp2 = Bitmap.createScaledBitmap(temp1, w, h, true);
				mObjImages[i][j] = temp2;
				if (temp1 != temp2) {
					temp1.recycle();
				}
			}
		}
	}

	private int radarPivotX;
	private int radarPivotY;
	private int radarRadius;
	private void initRadarObjects() {
		mScanner = new RadarObject(3, 0, 0, 0);
		mScanner.visible = true;
		mScanner.alpha = 255;
		mScanner.isScanner = true;


		// The animator drives the scanner through setRotation(int), found by the property name
		// "rotation"; renaming that setter stops the sweep.
		radarRotator = ObjectAnimator.ofInt(mScanner, "rotation", 0, 360);
		radarRotator.setDuration(4 * 1000);
		radarRotator.setInterpolator(new LinearInterpolator());
		radarRotator.setRepeatCount(ValueAnimator.INFINITE);
		
		mObjects = new RadarObject[MAX_OBJECT_NUMBER];
		for (int i = 0; i < mObjects.length; i++)
			mObjects[i] = new RadarObject();
	}

	/**
	 * Counts people still showing, that is detected and not yet faded to zero.
	 */
	private int getObjWithNotZeroAlpha() {
		int num = 0;
		for (int i = 0; i < mObjects.length; i++)
			if (mObjects[i].alpha > 0)
				num++;
		return num;
	}

	private void updateObjects() {
		for (int i = 0; i < mObjects.length; i++) {
			if (mObjects[i].alpha == 0) {
				mObjects[i].visible = true;
				mObjects[i].isDetected = false;

				// The color at respawn time picks the image row; the column is one of the three
				// people images.
				final int imgGroupId = mCurrRadarColor;
				final int imgId = mRandom.nextInt(3);

				// Distance from the center is the image height plus 0 to radarRadius − 1; nextInt
				// needs radarRadius above zero.
				final int radius = mRandom.nextInt(radarRadius) + mObjImages[imgGroupId][imgId].getHeight();

				float angle = mRandom.nextInt(360);

				double rawAngle = Math.toRadians(angle);
				int x = getOnCircleX(rawAngle, radius);
				int y = getOnCircleY(rawAngle, radius);

				mObjects[i].initObject(imgGroupId, imgId, x, y);
				mObjects[i].angle = angle;
				mObjects[i].alpha = 0;

			}
		}
	}


	public void onScannerTurnover() {
		updateObjects();

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mScanner.draw(canvas);
		for (RadarObject obj : mObjects) {
			if (obj.visible)
				obj.draw(canvas);
		}
		mPaint.setAlpha(255);
	}

	public class RadarObject {
		public int imgI;
		public int imgJ;
		public int left, top, bot, right;
		public int width, height;
		public int alpha;
		public int rotation;
		public int pivotX, pivotY;
		public float angle;
		public boolean isDetected;
		public boolean isScanner;

		public boolean visible = false;

		public RadarObject() {
			angle = 1;
		}

		public RadarObject(int imageI, int imageJ, int X, int Y) {
			initObject(imageI, imageJ, X, Y);
		}

		public void initObject(int imageI, int imageJ, int X, int Y) {
			imgI = imageI;
			imgJ = imageJ;
			width = mObjImages[imgI][imgJ].getWidth();
			height = mObjImages[imgI][imgJ].getHeight();

			pivotX = radarPivotX;
			pivotY = radarPivotY;

			left = X;
			top = Y;
			right = left + width;
			bot = top + height;
		}

		public void onObjDetected() {
			isDetected = true;
			alpha = 255;
		}

		// Called by the rotation animator
		public void setRotation(int r) {
			int lastRotation = rotation;
			rotation = r;

			// Rotation 0, or a value below the last one, marks the start of each turn, when free
			// slots are refilled. A turn's first frame often lands past 0.
			if (rotation == 0 || rotation < lastRotation) {
				onScannerTurnover();
			}

			checkDetection();
			invalidate(left, top, right, bot);
		}

		public void checkDetection() {
			for (int i = 0; i < mObjects.length; i++) {
				// A person spawned at angle 30 lights up on the first step where the sweep is at
				// 30 or more, once per spawn.
				if (mObjects[i].angle <= rotation && !mObjects[i].isDetected) {
					mObjects[i].onObjDetected();
				}
			}
		}


		public void decAlpha() {
			// Only detected people fade, 3 per draw, so from 255 it takes 85 draws before the slot
			// is free again.
			if (alpha > 0 && !isScanner && isDetected) {
				alpha -= 3;
				if (alpha < 0)
					alpha = 0;
			}
		}
		public void draw(Canvas canvas) {
			decAlpha();
			mPaint.setAlpha(alpha);
			canvas.save();
			canvas.rotate(rotation, pivotX, pivotY);
			canvas.drawBitmap(mObjImages[imgI][imgJ], left, top, mPaint);
			canvas.restore();
		}
	}
}
