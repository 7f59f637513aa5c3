/*
 * Draws an animated spirit level on a SurfaceView from its own thread, which wakes about every 40
 * ms and paints one of three layouts: a horizontal tube, a tube rotated by a settable angle, or a
 * round level. Each layout is followed by its degree readout and a row of three icons. On each
 * frame the bubble positions step toward target values read from static fields of L, minus
 * calibration offsets, unless a lock freezes them. localResume starts the thread and localPause
 * stops and joins it. The public button methods change mode, lock and calibration state, which the
 * thread reads on its next frame.
 */
package us.garrodex.precise.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Serves as the Runnable for the thread made in localResume, so run is the body of that drawing
 * thread.
 */
public class BubbleLevelView extends SurfaceView implements Runnable {
	
	Context context;
	
	/**
	 * Holds the drawing thread; set in localResume and cleared in localPause, because a finished
	 * Thread cannot be started again.
	 */
	private Thread thread;
	/**
	 * Sleep in milliseconds before each frame, so the view draws at most 1000 / 40 = 25 frames per
	 * second, fewer when drawing takes longer.
	 */
	private int THREAD_SLEEP_TIMING = 40;
	/**
	 * Read by the drawing thread and written by localPause/localResume; volatile, so the drawing
	 * thread sees the change. The loop only checks it between frames, so a stop takes effect after
	 * the current frame finishes.
	 */
	private volatile boolean allowRunning;
	
	/**
	 * When true, the bubbles and readouts use the locked_* snapshots and the current_* values stop
	 * stepping, because the stepping code only runs in the unlocked branch.
	 */
	private boolean isAirBubbleLocked = false;
	/**
	 * Selects the layout: 1 is the horizontal tube, 2 is the rotated tube and 3 is the round
	 * level; changeModeButtonClicked cycles it 1, 2, 3, 1.
	 */
	private short bubbleLevelCurrentMode = 1;
	
	/**
	 * Angle passed to canvas.rotate for everything drawn in mode 2; the mode 2 lock icon goes on
	 * one side when this is exactly 90 and on the other side otherwise.
	 */
	private int drawingDegreesesForSecondMode = 90;
	
	/**
	 * Calibration offsets are subtracted from current or locked values before drawing and in the
	 * readouts; they are set by the setters below or by calibrateButtonClicked.
	 */
	private float calibrated_X = 0;
	private float calibrated_Y = 0;
	private float calibratedOval_X = 0;
	private float calibratedOval_Y = 0;
	
	/**
	 * Tube thickness as a percentage of view height, the base for the sizes below; on a 1920 px
	 * tall view it gives (int)(14 * 1920 / 100) = 268 px.
	 */
	private double PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT = 14; //в процентах от высоты вида //Чем меньше число, тем меньше ширина-высота всей трубы
	/**
	 * Portrait code applies this to the view width, while mode 2 applies the LANDSPACE copy to the
	 * view height.
	 */
	private double PORTRAIT_NORMAL_BUBBLE_LEVEL_EDGE_METALS_WIDTH = PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT / 9;
	private double PORTRAIT_NORMAL_BUBBLE_LEVEL_CENTERED_METALS_WIDTH = PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT / 20;
	/**
	 * Air bubble height as a percentage, applied as height / 75 rather than / 100: 6.67 * 1920 /
	 * 75 gives 170 px, and the width becomes 170 * 167 / 92 = 308 px.
	 */
	private double PORTRAIT_NORMAL_BUBBLE_LEVEL_AIR_BUBBLE_HEIGHT = PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT / 2.1; 	// Чем меньше делитель, тем больше воздушный пузырь
	private double LANDSPACE_BUBBLE_LEVEL_EDGE_METALS_WIDTH = PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT / 9;
	private double LANDSPACE_BUBBLE_LEVEL_CENTERED_METALS_WIDTH = PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT / 20;
	/**
	 * Diameter of the round level as a percentage of view width; the air bubble below is that
	 * diameter divided by 5.4, about 14.8 % of the width.
	 */
	private double PORTRAIT_OVAL_BUBBLE_LEVEL_WIDTH = 80; 
	private double PORTRAIT_OVAL_BUBBLE_LEVEL_AIR_BUBBLE_HEIGHT = PORTRAIT_OVAL_BUBBLE_LEVEL_WIDTH / 5.4;  //Чем меньше делитель - тем больше воздушный пузырь
	
	//Icons (lock, mode, calibrate)
	private double ICON_SIZE= 15;	//в процентах от полной ширины экрана
	/**
	 * Gap between the outer icons and the view edges, as a percentage of view width.
	 */
	private double ICON_MARGIN = 3;
	/**
	 * Top of the icon row as a percentage of view height; it is used in every mode except for the
	 * mode 2 lock icon.
	 */
	private double ICON_PORTRAIT_POS_Y = 84; //в процентах от полной высоты экрана
	/**
	 * Used as a percentage of view width to place the mode 2 lock icon, near one side or the other
	 * depending on the rotation angle.
	 */
	private double ICON_LANDSCAPE_POS_Y = 97;
	
	//portrait normal BubbleLevel text
	private double TEXT_PORTRAIT_NORMAL_POS_Y = 50 + PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT / 2 + 14;
	
	//portrait oval Bubblelevel text
	private double TEXT_PORTRAIT_OVAL_POS_Y = 56;
	
	//landspace BubbleLevel text                                             
	private double TEXT_LANDSPACE_POS_Y = 14;		
	/**
	 * Text size in pixels, also used to estimate text width when centering: each character counts
	 * as 50 / 5.1, about 9.8 px.
	 */
	private double TEXT_SIZE = 50;
	
	// Spirit bubbles speed
	private double DEGREES_ON_BUBBLE_LEVEL_EDGE = 40;
	/**
	 * STEP_1 is used only by the round level; the tube code uses STEP_2 to STEP_4. A tube offset
	 * of 40 degrees (DEGREES_ON_BUBBLE_LEVEL_EDGE) moves the bubble half the tube length from the
	 * center.
	 */
	private double SPEED_BUBBLE_MOVING_STEP_1 = 4;
	private double SPEED_BUBBLE_MOVING_STEP_2 = 2;
	private double SPEED_BUBBLE_MOVING_STEP_3 = 1.2;
	private double SPEED_BUBBLE_MOVING_STEP_4 = 0.56;
	/**
	 * Offset in degrees that moves the round level's bubble by half the circle diameter; it also
	 * sets the thresholds for the fast 20 degree steps.
	 */
	private double OVAL_GETS_BORDER_ON_DEGREES = 25;
	
	
	/**
	 * Displayed positions in degrees; the getCurPos methods move them one step per frame toward
	 * the L targets.
	 */
	private double current_X = 0;
	private double current_Y = 0;
	private double currentOval_X = 0;
	private double currentOval_Y = 0;
	
	/**
	 * Snapshots taken by lockButtonClicked and shown while isAirBubbleLocked is true.
	 */
	private double locked_X = 0;
	private double locked_Y = 0;
	private double lockedOval_X = 0;
	private double lockedOval_Y = 0;
	
	
	
	//decode Bitmaps (Air Bubbles, Backgrounds, Separate metal things)
	private Bitmap landspaceNormalBubbleLevelAirBubble;
	/**
	 * These bitmaps are decoded and rescaled again on every mode 2 frame, so they keep no meaning
	 * between frames.
	 */
	private Bitmap landspaceNormalBubbleLevelBackground;
	private Bitmap landspaceNormalBubbleLevelLeftEdgeMetal;
	private Bitmap landspaceNormalBubbleLevelRightEdgeMetal;
	private Bitmap landspaceNormalBubbleLevelLeftCenteredMetal;
	
	//draw icons with next dynamic x/y
	public int calibrate_left_X;
	/**
	 * The icon rectangles are written during each frame's drawIcons and are public so they can be
	 * read from outside; they are zero until the first frame is drawn.
	 */
	public int calibrate_left_Y;
	public int calibrate_right_X;
	public int calibrate_right_Y;
	private Drawable calibrateIcon;
	/**
	 * Icon side in pixels, recomputed each frame from the current view width.
	 */
	private int iconWidth;
	
	/**
	 * In mode 2 this rectangle is the unrotated square; the icon is rotated about its center, so
	 * at 90 degrees it covers the same pixels.
	 */
	public int lock_left_X;
	public int lock_left_Y;
	public int lock_right_X;
	public int lock_right_Y;
	private Drawable lockIconPortrait;
	private Bitmap lockIconLandspace;
	
	/**
	 * Rectangle of the mode icon, always the rightmost slot of the row.
	 */
	public int mode_left_X;
	public int mode_left_Y;
	public int mode_right_X;
	public int mode_right_Y;
	private Drawable changeModeIcon;
	
	//Drawables rendered to canvas from run() method
	private Drawable canvasBackground;
	private Drawable portraitNormalBubbleLevelBackground;
	private Drawable portraitNormalBubbleLevelAirBubble;
	private Drawable portraitNormalBubbleLevelLeftEdgeMetal;
	private Drawable portraitNormalBubbleLevelRightEdgeMetal;
	private Drawable portraitNormalBubbleLevelLeftCenteredMetal;
	private Drawable portraitNormalBubbleLevelRightCenteredMetal;
	private Drawable portraitOvalBubbleLevelBackground;
	private Drawable portraitOvalBubbleLevelAirBubble;
	private Drawable portraitOvalBubbleLevelMetal;
	
	//для отрисовки
    private SurfaceHolder holder;
    
    /**
     * Only caches the holder; nothing is loaded here and nothing is drawn until localResume starts
     * the thread.
     */
    public BubbleLevelView(Context context) {
		
    	super(context);
    	holder = getHolder();
	}
    
    /**
     * Takes effect on the next frame; there is no range check, so any value goes straight to
     * canvas.rotate.
     */
    public void setDrawingDegreesesForSecondMode(int  degrees) {
    	drawingDegreesesForSecondMode = degrees;
    }
    
    public int getDrawingDegreesesForSecondMode() {
    	return drawingDegreesesForSecondMode;
    }

		/**
		 * Unlike calibrateButtonClicked, the calibration setters leave current_* alone, so the
		 * bubble eases to the new offset instead of jumping.
		 */
		public void setCalibrated_X (float value) {
			calibrated_X = value;
		}

		public void setCalibrated_Y (float value) {
			calibrated_Y = value;
		}

		public void setCalibratedOval_X(float value) {
			calibratedOval_X = value;
		}

		public void setCalibratedOval_Y (float value) {
			calibratedOval_Y = value;
		}

		public float getCalibrated_X () {
			return calibrated_X;
		}

		public float getCalibrated_Y () {
			return calibrated_Y;
		}

		public float getCalibratedOval_X () {
			return calibratedOval_X;
		}

		public float getCalibratedOval_Y () {
			return calibratedOval_Y;
		}
		
	/**
	 * Loops until allowRunning is cleared; each pass sleeps, then either skips the frame or paints
	 * one complete frame between lockCanvas and unlockCanvasAndPost.
	 */
	@Override		
	public void run() {
		
		Canvas myCanvas;
		
		// The flag is checked only once per pass, so a pause request ends the loop only after any
		// frame in progress and its sleep are done.
		while (allowRunning) {
			
			try {
				// The sleep comes first, so even the first frame waits 40 ms; an interrupt is
				// ignored and the pass goes on.
				Thread.sleep (THREAD_SLEEP_TIMING);
			} catch (InterruptedException e) {
				
			}
				
			// When the surface is not valid the pass is skipped; continue goes back to the flag
			// check, so localPause still ends the loop.
			if (!holder.getSurface().isValid())
				continue;
			//Locking this canvas. Any drawing will be performed before unlockCanvasAndPost(myCanvas) call
			myCanvas = holder.lockCanvas ();
				
					//main background draw
					drawBackgroundForBubbleLevel(myCanvas);
					
					//переключатель типов уровня
					switch (bubbleLevelCurrentMode) {
						// In each case the bubble is drawn before its text, because drawing the
						// bubble advances current_* and the text should show the value after this
						// frame's step.
						case 1: {
							//portrait system bubble level draw
							drawPortraitNormalBubbleLevel(myCanvas);
							drawPortraitNormalBubbleLevelText_X(myCanvas);
							break;
						}
						case 2: {
							//landspace system bubble level draw
							drawLandspaceBubbleLevel(myCanvas);
							drawLandspaceBubbleLevelText_Y(myCanvas);
							break;
						}
						case 3: {
							//portrait appeared bubble level draw
							drawPortraitOvalBubbleLevel(myCanvas);
							drawPortraitOvalBubbleLevelText_XY(myCanvas);
							break;
						}
					}
					//lock, change mode, calibrate icons
					drawIcons(myCanvas);

				// Posts the frame that was locked at the top of this pass; each lockCanvas is
				// paired with one post.
				holder.unlockCanvasAndPost(myCanvas); // Buffer Swap
		}
		
	}
	
	/**
	 * Rounds the offset to one decimal: 3.47 - 0.2 = 3.27, then Math.round(32.7) = 33, which gives
	 * "Y: 3.3°".
	 */
	private void drawLandspaceBubbleLevelText_Y(Canvas canvas) {
		String Y_String;		
		float X_POS;
		
		if (isAirBubbleLocked) {
			Y_String = "Y: " + Math.round((locked_Y - calibrated_Y) * 10) / 10.0 + "°";
		}
		else {
			Y_String = "Y: " + Math.round((current_Y - calibrated_Y) * 10) / 10.0 + "°";
		}
		
		// Centering estimate: "Y: 3.3°" has 7 characters, 7 * 50 / 5.1 ≈ 68.6, so on a 1080 px
		// wide view the text starts at 540 - 68.6 = 471.4.
		X_POS = (float) ((getMeasuredWidth() / 2) - Y_String.length() * TEXT_SIZE / 5.1);
		
		Paint textApperancePaint = new Paint();
		textApperancePaint.setTextSize ((float) TEXT_SIZE);
		textApperancePaint.setColor(getResources().getColor(R.color.textColor));
		//change Rotation
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The text is rotated with the tube so it reads along it; the save and restore around it
		// keep the rotation off the icons drawn later.
		canvas.rotate(drawingDegreesesForSecondMode, canvas.getWidth()/2, canvas.getHeight()/2);	    
		
        canvas.drawText (Y_String, X_POS, (float) ((getMeasuredHeight() / 2) + TEXT_LANDSPACE_POS_Y * getMeasuredHeight() / 100), textApperancePaint);
        canvas.restore();
		
	}
	
	/**
	 * The tube thickness uses the same percentage of view height as portrait mode. The order
	 * background, bubble, metal matters, because later layers cover earlier ones.
	 */
	private void drawLandspaceBubbleLevel(Canvas canvas) {
		
		int bubbleLevelHeight = (int) (PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT * getMeasuredHeight() / 100);
		
		//back, air, mettalrings
		drawBackgroundLandscapeBubbleLevel(canvas, bubbleLevelHeight);
		drawAirBubbleLandspaceBubbleLevel(canvas, bubbleLevelHeight);
		drawMetalThingsLandspaceBubbleLevel(canvas, bubbleLevelHeight);
		
	}
	
	private void drawBackgroundLandscapeBubbleLevel(Canvas canvas, int bubbleLevelHeight) {
		// Scaled to the view height by the tube thickness, then centered: on a 1080 by 1920 view
		// the 1920 by 268 bitmap spans x -420 to 1500 and y 826 to 1094. Rotated 90 degrees about
		// (540, 960), it covers x 406 to 674 across the whole height.
		landspaceNormalBubbleLevelBackground = BitmapFactory.decodeResource (getContext().getResources(), R.drawable.spiritone);
		landspaceNormalBubbleLevelBackground = Bitmap.createScaledBitmap(landspaceNormalBubbleLevelBackground, canvas.getHeight(), bubbleLevelHeight, false);
	//change Rotation
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(drawingDegreesesForSecondMode, canvas.getWidth()/2, canvas.getHeight()/2);	    
		
		
		//Левый верхний угол PNG. вычисление мат.операций
		canvas.drawBitmap (landspaceNormalBubbleLevelBackground, (getMeasuredWidth() / 2) - (landspaceNormalBubbleLevelBackground.getWidth() / 2), 
					(getMeasuredHeight() / 2) - (landspaceNormalBubbleLevelBackground.getHeight() / 2), null);	    
        canvas.restore();
	}
	
	private void drawAirBubbleLandspaceBubbleLevel(Canvas canvas, int bubbleLevelHeight) {

		//change Rotation
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(drawingDegreesesForSecondMode, canvas.getWidth()/2, canvas.getHeight()/2);	 
		
		landspaceNormalBubbleLevelAirBubble = BitmapFactory.decodeResource (getContext().getResources(), R.drawable.spirit);

		// Same sizing as the portrait bubble; with a 1920 px tall view this gives 170 by 308 px.
		int airBubbleHeight = (int) (PORTRAIT_NORMAL_BUBBLE_LEVEL_AIR_BUBBLE_HEIGHT * getMeasuredHeight() / 75);
		int airBubbleWidth = (int) (airBubbleHeight * 167.0 / 92.0);
		// Calling getCurPosOf_Y also advances current_Y, so current_Y moves only while mode 2 is
		// drawn. The offset is height * (pos / 40) / 2, so 20 degrees puts the bubble 1920 * 0.5 /
		// 2 = 480 px right of center before rotation.
		int leftCornerPos_X = (int) ((getMeasuredWidth() / 2) - airBubbleWidth / 2
				+ getMeasuredHeight() * (getCurPosOf_Y() / DEGREES_ON_BUBBLE_LEVEL_EDGE) / 2); 
		
		//keep the air bubble within the rotated tube
		if (leftCornerPos_X < -(getMeasuredHeight() / 2) - airBubbleWidth / 2 + getMeasuredWidth() / 2) {
			leftCornerPos_X = -(getMeasuredHeight() / 2) - airBubbleWidth / 2 + getMeasuredWidth() / 2;
		}
		else if (leftCornerPos_X > getMeasuredWidth() / 2 + getMeasuredHeight() / 2 - airBubbleWidth / 2) {
			leftCornerPos_X = getMeasuredWidth() / 2 + getMeasuredHeight() / 2 - airBubbleWidth / 2;
		}
		landspaceNormalBubbleLevelAirBubble = Bitmap.createScaledBitmap(landspaceNormalBubbleLevelAirBubble, airBubbleWidth, airBubbleHeight, false);
		
    	// Top-aligns the bubble with the tube's top edge, 960 - 134 = 826 on a 1920 px view.
    	canvas.drawBitmap (landspaceNormalBubbleLevelAirBubble, leftCornerPos_X, (getMeasuredHeight() / 2) - bubbleLevelHeight / 2, null);	 
    	canvas.restore();
	}
	
	/**
	 * Draws the edge pieces at both tube ends and the middle pieces one third and two thirds along
	 * the tube, all after the bubble so they cover it. Widths are about 29 px and 13 px on a 1920
	 * px tall view.
	 */
	private void drawMetalThingsLandspaceBubbleLevel(Canvas canvas, int bubbleLevelHeight) {
		//Draw edge devisions
		//change Rotation
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(drawingDegreesesForSecondMode, canvas.getWidth()/2, canvas.getHeight()/2);	    
		
		landspaceNormalBubbleLevelLeftEdgeMetal = BitmapFactory.decodeResource (getResources(), R.drawable.spirittwo);
        landspaceNormalBubbleLevelLeftEdgeMetal = Bitmap.createScaledBitmap(landspaceNormalBubbleLevelLeftEdgeMetal, (int) (LANDSPACE_BUBBLE_LEVEL_EDGE_METALS_WIDTH * getMeasuredHeight() / 100), bubbleLevelHeight, false);

		canvas.drawBitmap (landspaceNormalBubbleLevelLeftEdgeMetal,
				(getMeasuredWidth() / 2 - getMeasuredHeight() / 2), (getMeasuredHeight() / 2) - bubbleLevelHeight / 2, null);
        
		landspaceNormalBubbleLevelRightEdgeMetal = BitmapFactory.decodeResource (getResources(), R.drawable.spirittwo);
		landspaceNormalBubbleLevelRightEdgeMetal = Bitmap.createScaledBitmap(landspaceNormalBubbleLevelRightEdgeMetal, (int) (LANDSPACE_BUBBLE_LEVEL_EDGE_METALS_WIDTH * getMeasuredHeight() / 100), bubbleLevelHeight, false);
		
        canvas.drawBitmap (landspaceNormalBubbleLevelRightEdgeMetal, getMeasuredWidth() / 2 + getMeasuredHeight() / 2 - landspaceNormalBubbleLevelRightEdgeMetal.getWidth(),
        		(getMeasuredHeight() / 2) - bubbleLevelHeight / 2, null);
     
        
        //Draw centered devisions
        landspaceNormalBubbleLevelLeftCenteredMetal = BitmapFactory.decodeResource (getResources(), R.drawable.spiritthree);
        landspaceNormalBubbleLevelLeftCenteredMetal = Bitmap.createScaledBitmap(landspaceNormalBubbleLevelLeftCenteredMetal, 
        		(int) (LANDSPACE_BUBBLE_LEVEL_CENTERED_METALS_WIDTH * getMeasuredHeight() / 100), bubbleLevelHeight, false);
        
    	canvas.drawBitmap (landspaceNormalBubbleLevelLeftCenteredMetal, 
    			(getMeasuredWidth() / 2 - getMeasuredHeight() / 2) + getMeasuredHeight() / 3, (getMeasuredHeight() / 2) - bubbleLevelHeight / 2, null);
    	
 
    	//already enetered variable
    	landspaceNormalBubbleLevelLeftCenteredMetal = Bitmap.createScaledBitmap(landspaceNormalBubbleLevelLeftCenteredMetal, 
        		(int) (LANDSPACE_BUBBLE_LEVEL_CENTERED_METALS_WIDTH * getMeasuredHeight() / 100), bubbleLevelHeight, false);
    	canvas.drawBitmap (landspaceNormalBubbleLevelLeftCenteredMetal, 
    			(getMeasuredWidth() / 2 - getMeasuredHeight() / 2) + getMeasuredHeight() * 2 / 3, (getMeasuredHeight() / 2) - bubbleLevelHeight / 2, null);        				
        canvas.restore();
	}
	
	
	/**
	 * Shows both round-level offsets on one line, rounded to one decimal in the same way as the
	 * tube readouts.
	 */
	private void drawPortraitOvalBubbleLevelText_XY(Canvas canvas) {
		String XY_String;		
		float X_POS;
		float Y_POS;
		
		if (isAirBubbleLocked)
			XY_String = "X: " + Math.round((lockedOval_X - calibratedOval_X) * 10) / 10.0 + "°" + "    " +
			"Y: " + Math.round((lockedOval_Y - calibratedOval_Y) * 10) / 10.0 + "°";
		else
			XY_String = "X: " + Math.round((currentOval_X - calibratedOval_X) * 10) / 10.0 + "°" + "    " + 
			"Y: " + Math.round((currentOval_Y - calibratedOval_Y) * 10) / 10.0 + "°";
		
		X_POS = (float) ((getMeasuredWidth() / 2) - XY_String.length() * TEXT_SIZE / 5.1);
		// 0.4 of the width plus 56 % of the height; on 1080 by 1920 that is 432 + 1075.2 = 1507.2,
		// below the circle's bottom edge at 960 + 432 = 1392.
		Y_POS = (float) (PORTRAIT_OVAL_BUBBLE_LEVEL_WIDTH * getMeasuredWidth() / 200
		+ TEXT_PORTRAIT_OVAL_POS_Y * getMeasuredHeight() / 100); //текст под кружком
		
		Paint textApperancePaint = new Paint();
		textApperancePaint.setTextSize ((float) TEXT_SIZE);
		textApperancePaint.setColor(getResources().getColor(R.color.textColor));
		
        canvas.drawText (XY_String, X_POS, Y_POS, textApperancePaint);
	}
	
	
	/**
	 * The round level is 80 % of the width and centered: on a 1080 px wide view it is 864 px
	 * across, with its left edge at 108 and its top at 960 - 432 = 528.
	 */
	private void drawPortraitOvalBubbleLevel(Canvas canvas) {
		//portrait appeared bubble level draw
	 								
		int circleWidth = (int) (PORTRAIT_OVAL_BUBBLE_LEVEL_WIDTH * getMeasuredWidth() / 100); //в процентах от полной ширины экрана 
		int circleLeft_X = (int) ((getMeasuredWidth() - PORTRAIT_OVAL_BUBBLE_LEVEL_WIDTH * getMeasuredWidth() / 100) / 2);
		int circleLeft_Y = (int) (getMeasuredHeight() / 2 - circleWidth / 2);
		
		//draw background palet
		portraitOvalBubbleLevelBackground = getResources().getDrawable(R.drawable.background);
		portraitOvalBubbleLevelBackground.setBounds(circleLeft_X, circleLeft_Y, circleLeft_X + circleWidth, circleLeft_Y + circleWidth);
		portraitOvalBubbleLevelBackground.draw(canvas);
	
		//draw air bubble
		int airBubbleSize = (int) (PORTRAIT_OVAL_BUBBLE_LEVEL_AIR_BUBBLE_HEIGHT * getMeasuredWidth() / 100);
		// Circle center, (540, 960) in the example above.
		int circleCenterX = (circleLeft_X + circleLeft_X + circleWidth) / 2;
		int circleCenterY = (circleLeft_Y + circleLeft_Y + circleWidth) / 2;
		//circle radius reduced by 1/8 of the air bubble size
		double radius = (circleWidth / 2) - airBubbleSize / 8;
		
		// Each getCurPosOfOval call also advances its value one step. The offset is half the
		// diameter times pos / 25, so 12.5 degrees moves the bubble 216 px. Y is subtracted, so a
		// positive Y moves the bubble up.
		int airBubbleLeft_X = (int) (circleCenterX + 0.5 * circleWidth * getCurPosOfOval_X() / OVAL_GETS_BORDER_ON_DEGREES) - airBubbleSize / 2;
		int airBubbleLeft_Y = (int) (circleCenterY - 0.5 * circleWidth * getCurPosOfOval_Y() / OVAL_GETS_BORDER_ON_DEGREES) - airBubbleSize / 2;
		
		double airBubbleCenter_X = airBubbleSize / 2 + airBubbleLeft_X;
		double airBubbleCenter_Y = airBubbleSize / 2  + airBubbleLeft_Y;
		
		//keep the air bubble inside the circle
		double lengthFromCenterToAirBubble = Math.sqrt(Math.pow(circleCenterX - airBubbleCenter_X, 2) + Math.pow(circleCenterY - airBubbleCenter_Y, 2));
		// Bubble size 159 gives radius 432 - 19 = 413, so its center may lie at most 413 - 79 =
		// 334 px from the circle center. A farther center is pulled back along the same direction:
		// offset (400, 300), length 500, scale 0.668, becomes (267.2, 200.4).
		if ((radius - airBubbleSize / 2) < lengthFromCenterToAirBubble) {
			double X_Diagonal_length = airBubbleCenter_X - circleCenterX;
			double Y_Diagonal_length = airBubbleCenter_Y - circleCenterY;
			double scale = (radius - airBubbleSize / 2) / lengthFromCenterToAirBubble;
			airBubbleCenter_X = circleCenterX + X_Diagonal_length * scale;
			airBubbleCenter_Y = circleCenterY + Y_Diagonal_length * scale;
			airBubbleLeft_X = (int) (airBubbleCenter_X - airBubbleSize / 2);
			airBubbleLeft_Y = (int) (airBubbleCenter_Y - airBubbleSize / 2);
		}
		 
		// Drawn between the background and the foreground overlay, so the overlay's rim covers the
		// bubble's edge.
		portraitOvalBubbleLevelAirBubble = getResources().getDrawable(R.drawable.smallcircle);
		portraitOvalBubbleLevelAirBubble.setBounds(airBubbleLeft_X, airBubbleLeft_Y, airBubbleLeft_X + airBubbleSize, airBubbleLeft_Y + airBubbleSize);
		portraitOvalBubbleLevelAirBubble.draw(canvas);
		
		//draw foreground stuff
		portraitOvalBubbleLevelMetal = getResources().getDrawable(R.drawable.foreground);
		portraitOvalBubbleLevelMetal.setBounds(circleLeft_X, circleLeft_Y, circleLeft_X + circleWidth, circleLeft_Y + circleWidth);
		portraitOvalBubbleLevelMetal.draw(canvas);
		
	}


	/**
	 * Text sits at 50 + 7 + 14 = 71 % of the height, 1363.2 on a 1920 px view, below the tube's
	 * bottom edge at 1094.
	 */
	private void drawPortraitNormalBubbleLevelText_X(Canvas canvas) {
		String X_String;		
		float X_POS;
		
		if (isAirBubbleLocked)
			X_String = "X: " + Math.round((locked_X - calibrated_X) * 10) / 10.0 + "°";
		else
			X_String = "X: " + Math.round((current_X - calibrated_X) * 10) / 10.0 + "°";
		
		X_POS = (float) ((getMeasuredWidth() / 2) - X_String.length() * TEXT_SIZE / 5.1);
		
		Paint textApperancePaint = new Paint();
		textApperancePaint.setTextSize ((float) TEXT_SIZE);
		textApperancePaint.setColor(getResources().getColor(R.color.textColor));
		
        canvas.drawText (X_String, X_POS, (float) (getMeasuredHeight() * TEXT_PORTRAIT_NORMAL_POS_Y) / 100, textApperancePaint);
    }

	
	/**
	 * Lays out three equal slots: on a 1080 px wide view, icons of 162 px and margins of 32 px
	 * leave freeSpace = (1080 - 486 - 64) / 2 = 265. That puts calibrate at x 32, lock at 459 and
	 * mode at 886, which ends 32 px from the right edge.
	 */
	private void drawIcons(Canvas canvas) {
		//lock, change mode, calibrate icons
		
		//variables only for Icons - take from constants in class
		iconWidth = (int) (ICON_SIZE * getMeasuredWidth() / 100);
		int margin = (int) (ICON_MARGIN * getMeasuredWidth() / 100);
		int freeSpace = (getMeasuredWidth() - (iconWidth * 3 + margin * 2)) / 2;
		int posLeftPortraitY = (int) (ICON_PORTRAIT_POS_Y * getMeasuredHeight() / 100);

		// The calibrate icon is in the same place in every mode; only the lock icon depends on the
		// mode.
		drawCalibrateBubbleLevelIcon(canvas, iconWidth, margin, posLeftPortraitY);
 		
		switch(bubbleLevelCurrentMode) {
		
			case 1:
				drawLockPortraitBubbleLevelIcon(canvas, iconWidth, margin, posLeftPortraitY, freeSpace);
				break;
			case 2:
				drawLockLandscapeBubbleLevelIcon(canvas, iconWidth);
				break;
			case 3:
				drawLockPortraitBubbleLevelIcon(canvas, iconWidth, margin, posLeftPortraitY, freeSpace);
				break;
		}
		
		drawChangeModeBubbleLevelIcon(canvas, iconWidth, margin, posLeftPortraitY, freeSpace);
		
	}


	/**
	 * On a 1080 px wide view, 90 degrees gives a left edge of (int)(1080 - 1047.6) = 32; other
	 * angles give 1047 - 162 = 885. In both cases the icon is vertically centered and rotated
	 * about its own center.
	 */
	private void drawLockLandscapeBubbleLevelIcon(Canvas canvas, int iconWidth) {
		
		if (drawingDegreesesForSecondMode == 90) {
			lock_left_X = (int) (getMeasuredWidth() - ICON_LANDSCAPE_POS_Y * getMeasuredWidth() / 100);
			lock_left_Y = getMeasuredHeight() / 2 - iconWidth / 2;
		}
		else {
			lock_left_X = (int) (ICON_LANDSCAPE_POS_Y * getMeasuredWidth() / 100) - iconWidth;
			lock_left_Y = getMeasuredHeight() / 2 - iconWidth / 2;
		}
		lock_right_X = lock_left_X + iconWidth;
		lock_right_Y = lock_left_Y + iconWidth;
		
 		if (isAirBubbleLocked == false) {
 			// One of two resources is chosen by the lock state, and it is decoded and scaled to
 			// the icon size on every frame.
 			lockIconLandspace = BitmapFactory.decodeResource (getResources(), R.drawable.stopmeasure);
 		} else {
 			lockIconLandspace = BitmapFactory.decodeResource (getResources(), R.drawable.v);
 		}
 		lockIconLandspace = Bitmap.createScaledBitmap(lockIconLandspace, iconWidth, iconWidth, false);
 		
    	//change Rotation
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(drawingDegreesesForSecondMode, (lock_left_X + lock_right_X) / 2,  (lock_left_Y + lock_right_Y) / 2);	    
		canvas.drawBitmap (lockIconLandspace, lock_left_X, lock_left_Y, null);
        canvas.restore();
	}


	/**
	 * Always the left slot, starting one margin in from the left edge.
	 */
	private void drawCalibrateBubbleLevelIcon(Canvas canvas, int iconWidth, int margin, int posLeftPortraitY) {
		//square boundary coordinates
		calibrate_left_X = iconWidth * 0 + margin;
		calibrate_left_Y = posLeftPortraitY;
		calibrate_right_X = calibrate_left_X + iconWidth;
		calibrate_right_Y = posLeftPortraitY + iconWidth;
		
		calibrateIcon = getResources().getDrawable(R.drawable.calibrate);
		calibrateIcon.setBounds (calibrate_left_X, calibrate_left_Y, calibrate_right_X, calibrate_right_Y);
		calibrateIcon.draw (canvas);
	}


	/**
	 * Middle slot, shared by modes 1 and 3.
	 */
	private void drawLockPortraitBubbleLevelIcon(Canvas canvas, int iconWidth, int margin, int posLeftPortraitY, int freeSpace) {
		//square boundary coordinates
		lock_left_X = iconWidth * 1 + margin + freeSpace;
		lock_left_Y = posLeftPortraitY;
		lock_right_X = lock_left_X + iconWidth;
		lock_right_Y = posLeftPortraitY + iconWidth;
		
		if (isAirBubbleLocked == false) {
			lockIconPortrait = getResources().getDrawable(R.drawable.stopmeasure);
 		} else {
 			lockIconPortrait = getResources().getDrawable(R.drawable.v);
 		}
 		
 		lockIconPortrait.setBounds (lock_left_X, lock_left_Y, lock_right_X, lock_right_Y);
 		lockIconPortrait.draw (canvas);
	}


	/**
	 * The icon resource follows the mode: "two" in mode 1, "three" in mode 2 and "one" in mode 3,
	 * matching the mode the next press switches to.
	 */
	private void drawChangeModeBubbleLevelIcon(Canvas canvas, int iconWidth, int margin, int posLeftPortraitY, int freeSpace) {
 		//square boundary coordinates
		mode_left_X = iconWidth * 2 + margin + freeSpace * 2;
		mode_left_Y = posLeftPortraitY;
		mode_right_X = mode_left_X + iconWidth;
		mode_right_Y = posLeftPortraitY + iconWidth;
		
		switch (bubbleLevelCurrentMode) {
			case 1: {
				changeModeIcon = getResources().getDrawable(R.drawable.two);
				break;
			}
			case 2: {
				changeModeIcon = getResources().getDrawable(R.drawable.three);
 				break;
			}
			case 3: {
				changeModeIcon = getResources().getDrawable(R.drawable.one);
				break;
			}
		}
		
		changeModeIcon.setBounds (mode_left_X, mode_left_Y, mode_right_X, mode_right_Y);
		changeModeIcon.draw (canvas);
	}


	/**
	 * The tube is 14 % of the height thick and vertically centered. Background, bubble and metal
	 * are layered in that order.
	 */
	private void drawPortraitNormalBubbleLevel(Canvas canvas) {
		//portrait system bubble level draw
		int bubbleLevelHeight = (int) (PORTRAIT_NORMAL_BUBBLE_LEVEL_HEIGHT * getMeasuredHeight() / 100);
		
		//now drawing ...
		drawBackgroundPortraitNormalBubbleLevel(canvas, bubbleLevelHeight);
		drawAirBubblePortraitNormalBubbleLevel(canvas, bubbleLevelHeight);
		drawMetalThingsPortraitNormalBubbleLevel(canvas, bubbleLevelHeight);
	
	}

	private void drawBackgroundPortraitNormalBubbleLevel(Canvas canvas, int bubbleLevelHeight) {
		portraitNormalBubbleLevelBackground = getResources().getDrawable(R.drawable.spiritone);
		// Stretches the tube image across the full view width.
		portraitNormalBubbleLevelBackground.setBounds (0, getMeasuredHeight() / 2 - bubbleLevelHeight / 2, getMeasuredWidth(), getMeasuredHeight() / 2 + bubbleLevelHeight / 2);
		portraitNormalBubbleLevelBackground.draw (canvas);
	}

	private void drawAirBubblePortraitNormalBubbleLevel(Canvas canvas, int bubbleLevelHeight) {
        
		int airBubbleHeight = (int) (PORTRAIT_NORMAL_BUBBLE_LEVEL_AIR_BUBBLE_HEIGHT * getMeasuredHeight() / 75);
		int airBubbleWidth = (int) (airBubbleHeight * 167.0 / 92.0);
		
		// Calling getCurPosOf_X advances current_X, so it moves only while mode 1 is drawn. The
		// offset is width * (pos / 40) / 2, so 20 degrees gives 1080 * 0.25 = 270 px right of
		// center.
		int leftCornerPos_X = (int) (getMeasuredWidth() / 2 - airBubbleWidth / 2
					+ getMeasuredWidth() * (getCurPosOf_X() / DEGREES_ON_BUBBLE_LEVEL_EDGE) / 2); 
		
		// Keeps the bubble center within 0 to width. For example, 50 degrees gives 540 - 154 + 675
		// = 1061, which is clamped to 1080 - 154 = 926.
		if (leftCornerPos_X < -airBubbleWidth / 2)
			leftCornerPos_X = -airBubbleWidth / 2;
			else if (leftCornerPos_X > getMeasuredWidth() - airBubbleWidth / 2)
				leftCornerPos_X = getMeasuredWidth() - airBubbleWidth / 2;
		
				// Top-aligned with the tube like the mode 2 bubble; the bubble's own height sets
				// its bottom edge.
				int leftCornerPos_Y = getMeasuredHeight() / 2 - bubbleLevelHeight / 2;
		int rightCornerPos_X = leftCornerPos_X + airBubbleWidth;
		int rightCornerPos_Y = leftCornerPos_Y + airBubbleHeight;
		
		portraitNormalBubbleLevelAirBubble = getResources().getDrawable(R.drawable.spirit);
		portraitNormalBubbleLevelAirBubble.setBounds (leftCornerPos_X, leftCornerPos_Y, rightCornerPos_X, rightCornerPos_Y);
		portraitNormalBubbleLevelAirBubble.draw (canvas);
	}


	/**
	 * Returns the locked offset unchanged while locked. Otherwise it moves current_X one step
	 * toward L.my_X based on the gap: over 100 moves 50, over 50 moves 10, over 30 moves 2, over
	 * 10 moves 1.2, over 2 moves 0.56, and over 0.5 moves 0.2. Gaps of 0.5 or less are left alone,
	 * so the shown value can differ from the target by up to 0.5.
	 */
	private double getCurPosOf_X() {
		double drawPos;
		if (isAirBubbleLocked) {
			drawPos = locked_X - calibrated_X;
		}
		else {			
			// Only one branch runs per call: a target 12 above current moves current up 1.2, and a
			// target 5 above moves it 0.56.
			if (L.my_X > current_X + 100)
				current_X += 50;
			else if (L.my_X > current_X + 50)
				current_X += 10;
			else if (L.my_X > current_X + 30)
				current_X += SPEED_BUBBLE_MOVING_STEP_2;
			else if (L.my_X > current_X + 10)
				current_X += SPEED_BUBBLE_MOVING_STEP_3;
			else if (L.my_X > current_X + 2)
				current_X += SPEED_BUBBLE_MOVING_STEP_4;
			else if (L.my_X > current_X + 0.5)
				current_X += 0.2;
			else if (L.my_X < current_X - 100)
				current_X -= 50;
			else if (L.my_X < current_X - 50)
				current_X -= 10;
			else if (L.my_X < current_X - 30)
				current_X -= SPEED_BUBBLE_MOVING_STEP_2;
			else if (L.my_X < current_X - 10)
				current_X -= SPEED_BUBBLE_MOVING_STEP_3;
			else if (L.my_X < current_X - 2)
				current_X -= SPEED_BUBBLE_MOVING_STEP_4;
			else if (L.my_X < current_X - 0.5)
				current_X -= 0.2;
			
			drawPos = current_X - calibrated_X;
		}
		
		return drawPos;
	}
	
	/**
	 * Uses the same thresholds as the X method, but steps 2, 1.2 and 0.56 are multiplied by height
	 * / width. On a 1080 by 1920 view, 1.2 becomes about 2.13 degrees per frame.
	 */
	private double getCurPosOf_Y() {
			double drawPos;
			if (isAirBubbleLocked)
				drawPos = locked_Y - calibrated_Y;
			else {
				double scaleSpeed = ((double) getMeasuredHeight()) / getMeasuredWidth();
				
				if (L.my_Y > current_Y + 100)
					current_Y += 50;
				else if (L.my_Y > current_Y + 50)
					current_Y += 10;
				else if (L.my_Y > current_Y + 30)
					current_Y += SPEED_BUBBLE_MOVING_STEP_2 * scaleSpeed;
				else if (L.my_Y > current_Y + 10)
					current_Y += SPEED_BUBBLE_MOVING_STEP_3 * scaleSpeed;
				else if (L.my_Y > current_Y + 2)
					current_Y += SPEED_BUBBLE_MOVING_STEP_4 * scaleSpeed;
				else if (L.my_Y > current_Y + 0.5)
					current_Y += 0.2;
				else if (L.my_Y < current_Y - 100)
					current_Y -= 50;
				else if (L.my_Y < current_Y - 50)
					current_Y -= 10;
				else if (L.my_Y < current_Y - 30)
					current_Y -= SPEED_BUBBLE_MOVING_STEP_2 * scaleSpeed;
				else if (L.my_Y < current_Y - 10)
					current_Y -= SPEED_BUBBLE_MOVING_STEP_3 * scaleSpeed;
				else if (L.my_Y < current_Y - 2)
					current_Y -= SPEED_BUBBLE_MOVING_STEP_4 * scaleSpeed;
				else if (L.my_Y < current_Y - 0.5)
					current_Y -= 0.2;
			 	  
				drawPos = current_Y - calibrated_Y;
			}
			
			return drawPos;
		}		
	
	
	/**
	 * Adds a 20 degree step, used only when the gap exceeds 50 and current is at or beyond plus or
	 * minus 41. Otherwise the steps are 4, 2, 1.2, 0.56 and 0.2 for gaps over 25, 10, 5, 2 and
	 * 0.5.
	 */
	private double getCurPosOfOval_X() {
		double drawPos;
		if (isAirBubbleLocked) {
			drawPos = lockedOval_X - calibratedOval_X;
		}
		else {			
			// Current -45 with target 10 gives a gap of 55 outside the band, so current jumps to
			// -25. Current 0 with target 60 is inside the band and moves only 4.
			if (L.myOval_X > currentOval_X + 2 * OVAL_GETS_BORDER_ON_DEGREES 
			&& (!(currentOval_X > -OVAL_GETS_BORDER_ON_DEGREES - 2 * 8) || !(currentOval_X < OVAL_GETS_BORDER_ON_DEGREES + 2 * 8))) {
				currentOval_X += 20;
			}
			else if (L.myOval_X > currentOval_X + 25)
				currentOval_X += SPEED_BUBBLE_MOVING_STEP_1;
			else if (L.myOval_X > currentOval_X + 10)
				currentOval_X += SPEED_BUBBLE_MOVING_STEP_2;
			else if (L.myOval_X > currentOval_X + 5)
				currentOval_X += SPEED_BUBBLE_MOVING_STEP_3;
			else if (L.myOval_X > currentOval_X + 2)
				currentOval_X += SPEED_BUBBLE_MOVING_STEP_4;
			else if (L.myOval_X > currentOval_X + 0.5)
				currentOval_X += 0.2;
			else if (L.myOval_X < currentOval_X - 2 * OVAL_GETS_BORDER_ON_DEGREES 
			&& (!(currentOval_X > -OVAL_GETS_BORDER_ON_DEGREES - 2 * 8) || !(currentOval_X < OVAL_GETS_BORDER_ON_DEGREES + 2 * 8))) {
				currentOval_X -= 20;
			}					
			else if (L.myOval_X < currentOval_X - 25)
				currentOval_X -= SPEED_BUBBLE_MOVING_STEP_1;
			else if (L.myOval_X < currentOval_X - 10)
				currentOval_X -= SPEED_BUBBLE_MOVING_STEP_2;
			else if (L.myOval_X < currentOval_X - 5)
				currentOval_X -= SPEED_BUBBLE_MOVING_STEP_3;
			else if (L.myOval_X < currentOval_X - 2)
				currentOval_X -= SPEED_BUBBLE_MOVING_STEP_4;
			else if (L.myOval_X < currentOval_X - 0.5)
				currentOval_X -= 0.2;
			
			drawPos = currentOval_X - calibratedOval_X;
		}
		
		return drawPos;
	}
	
	/**
	 * Same rules as the X method, applied to currentOval_Y and L.myOval_Y.
	 */
	private double getCurPosOfOval_Y() {
			double drawPos;
			if (isAirBubbleLocked)
				drawPos = lockedOval_Y - calibratedOval_Y;
			else {
				if (L.myOval_Y > currentOval_Y + 2 * OVAL_GETS_BORDER_ON_DEGREES 
					&& (!(currentOval_Y > -OVAL_GETS_BORDER_ON_DEGREES - 2 * 8) || !(currentOval_Y < OVAL_GETS_BORDER_ON_DEGREES + 2 * 8))) {
					currentOval_Y += 20;
				}		
				else if (L.myOval_Y > currentOval_Y + 25)
					currentOval_Y += SPEED_BUBBLE_MOVING_STEP_1;
				else if (L.myOval_Y > currentOval_Y + 10)
					currentOval_Y += SPEED_BUBBLE_MOVING_STEP_2;
				else if (L.myOval_Y > currentOval_Y + 5)
					currentOval_Y += SPEED_BUBBLE_MOVING_STEP_3;
				else if (L.myOval_Y > currentOval_Y + 2)
					currentOval_Y += SPEED_BUBBLE_MOVING_STEP_4;
				else if (L.myOval_Y > currentOval_Y + 0.5)
					currentOval_Y += 0.2;
				else if (L.myOval_Y < currentOval_Y - 2 * OVAL_GETS_BORDER_ON_DEGREES 
					&& (!(currentOval_Y > -OVAL_GETS_BORDER_ON_DEGREES - 2 * 8) || !(currentOval_Y < OVAL_GETS_BORDER_ON_DEGREES + 2 * 8))) {
					currentOval_Y -= 20;
				}
				else if (L.myOval_Y < currentOval_Y - 25)
					currentOval_Y -= SPEED_BUBBLE_MOVING_STEP_1;
				else if (L.myOval_Y < currentOval_Y - 10)
					currentOval_Y -= SPEED_BUBBLE_MOVING_STEP_2;
				else if (L.myOval_Y < currentOval_Y - 5)
					currentOval_Y -= SPEED_BUBBLE_MOVING_STEP_3;
				else if (L.myOval_Y < currentOval_Y - 2)
					currentOval_Y -= SPEED_BUBBLE_MOVING_STEP_4;
				else if (L.myOval_Y < currentOval_Y - 0.5)
					currentOval_Y -= 0.2;
				
				drawPos = currentOval_Y - calibratedOval_Y;
			}
			
			return drawPos;
		}
	
	
	private void drawMetalThingsPortraitNormalBubbleLevel(Canvas canvas, int bubbleLevelHeight) {
		//Draw edge devisions		
		portraitNormalBubbleLevelLeftEdgeMetal = getResources().getDrawable(R.drawable.spirittwo);
		portraitNormalBubbleLevelLeftEdgeMetal.setBounds (0, getMeasuredHeight() / 2 - bubbleLevelHeight / 2, 
				(int) (getMeasuredWidth() * PORTRAIT_NORMAL_BUBBLE_LEVEL_EDGE_METALS_WIDTH
				/ 100), getMeasuredHeight() / 2 + bubbleLevelHeight / 2);
		portraitNormalBubbleLevelLeftEdgeMetal.draw (canvas);
		
		portraitNormalBubbleLevelRightEdgeMetal = getResources().getDrawable(R.drawable.spirittwo);
		portraitNormalBubbleLevelRightEdgeMetal.setBounds ((int) (getMeasuredWidth() - 
				getMeasuredWidth() * PORTRAIT_NORMAL_BUBBLE_LEVEL_EDGE_METALS_WIDTH / 100), 
				getMeasuredHeight() / 2 - bubbleLevelHeight / 2, getMeasuredWidth(), getMeasuredHeight() / 2 + bubbleLevelHeight / 2);
		portraitNormalBubbleLevelRightEdgeMetal.draw (canvas);
		
		//Draw centered devisions
		portraitNormalBubbleLevelLeftCenteredMetal = getResources().getDrawable(R.drawable.spiritthree);
		portraitNormalBubbleLevelLeftCenteredMetal.setBounds (getMeasuredWidth() / 3, 
				getMeasuredHeight() / 2 - bubbleLevelHeight / 2, (int) (getMeasuredWidth() / 3 + 
				PORTRAIT_NORMAL_BUBBLE_LEVEL_CENTERED_METALS_WIDTH * getMeasuredWidth() / 100),
				getMeasuredHeight() / 2 + bubbleLevelHeight / 2);
		portraitNormalBubbleLevelLeftCenteredMetal.draw (canvas);
		
		portraitNormalBubbleLevelRightCenteredMetal = getResources().getDrawable(R.drawable.spiritthree);
		portraitNormalBubbleLevelRightCenteredMetal.setBounds (getMeasuredWidth() * 2 / 3, 
				getMeasuredHeight() / 2 - bubbleLevelHeight / 2, (int) (getMeasuredWidth() * 2 / 3 + 
				PORTRAIT_NORMAL_BUBBLE_LEVEL_CENTERED_METALS_WIDTH  * getMeasuredWidth() / 100),
				getMeasuredHeight() / 2 + bubbleLevelHeight / 2);
		portraitNormalBubbleLevelRightCenteredMetal.draw (canvas);
	}	
	
	
	/**
	 * Painted first on every frame over the whole view, so nothing from the previous frame shows
	 * through.
	 */
	private void drawBackgroundForBubbleLevel(Canvas canvas) {
		
		canvasBackground = getResources().getDrawable(R.drawable.wall);
		canvasBackground.setBounds (0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		//Главный фон перед проверкой mode
        canvasBackground.draw (canvas);
        
	}

		
		//**END DRAW PIC STUFF FUNCTIONS***

		public void localPause() {
					// Clears the flag and then joins, blocking the caller until run returns. That
					// can take up to one sleep plus one frame.
					allowRunning = false;
					try {
							thread.join();
					} catch (Exception e) {
			
							e.printStackTrace();
					}

					thread = null;
		}

		public void localResume() {
					// The flag must be set before start, or run would find it false and return at
					// once; each call makes a new Thread.
					allowRunning = true;
					thread = new Thread (this);
					thread.start();
		}
		
		/**
		 * Sets both the current and the calibration value to the live target for the active mode
		 * only. The shown offset becomes 0 at once, and the other modes keep their calibration.
		 */
		public void calibrateButtonClicked() {
			switch(bubbleLevelCurrentMode) {
			 case 1:
				 current_X = calibrated_X = L.my_X;
				 break;
			 case 2:
				 current_Y = calibrated_Y = L.my_Y;
				 break;
			 case 3:
				 currentOval_X = calibratedOval_X = L.myOval_X;
				 currentOval_Y = calibratedOval_Y = L.myOval_Y;
				 break;
			}
		}
		
		/**
		 * Toggles the lock and takes a snapshot on every press. While locked, current_* do not
		 * move, so after unlocking the bubble eases on from where it froze.
		 */
		public void lockButtonClicked() {
			isAirBubbleLocked = !isAirBubbleLocked;
			locked_X = current_X;
			locked_Y = current_Y;
			lockedOval_X = currentOval_X;
			lockedOval_Y = currentOval_Y;
		}
		
		/**
		 * Always unlocks first; (mode % 3) + 1 maps 1 to 2, 2 to 3 and 3 to 1.
		 */
		public void changeModeButtonClicked() {
			isAirBubbleLocked = false;
			bubbleLevelCurrentMode = (short) ((bubbleLevelCurrentMode % 3) + 1); //3-levels of bubblelevels
		}

		
}
