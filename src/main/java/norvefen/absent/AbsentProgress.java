/*
 * Draws a square 24-hour dial with coloured arcs for the worked span of a day. setmSubCurProgress
 * supplies a start angle and three minute counts, then invalidates the view. onDraw hands the
 * drawing to the inner CircleAttribute, whose rectangles autoFix sizes from onSizeChanged.
 * drawCircle turns minutes into degrees at 360 per 1440 minutes. It picks which arcs to draw from
 * the current time, the AbsentUtil helpers and the goWorkTime entry of
 * AbsentCheckFragment.Absent_ArrayList. It then paints hour labels and a face disc over the
 * centre, which leaves only a ring of each arc visible.
 */
package norvefen.absent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AbsentProgress extends View {
	/**
	 * onDraw draws only when type is ARC; any other type leaves the view blank.
	 */
	public static final int ARC = 0;
	
	/**
	 * One day in minutes, so a minute count m maps to 360*m/1440 = m/4 degrees; 600 minutes gives
	 * 150 degrees.
	 */
	private float mMaxProgress = 1440;	
	private float mSubCurProgress;
	private float mDrawPos;
	private float LastLine;
	private float AMLine;
	private int type = 0;
	private boolean start_draw;
	/**
	 * Holds the paints and rectangles; its rectangles are empty until autoFix has run from
	 * onSizeChanged.
	 */
	private CircleAttribute mCircleAttribute;
		
	public AbsentProgress(Context context)
	{
		this(context, null);
	}
	
	public AbsentProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultParam();
	}
	
	private void defaultParam() {
		mCircleAttribute = new CircleAttribute();
		
		mMaxProgress = 1440;
		mSubCurProgress = 0;
		LastLine = 0;
		AMLine = 0;
		start_draw = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (type) {
		case ARC:
		{
			mCircleAttribute.drawCircle(canvas);
		}break;
		default:
			break;
		}
	}

	/**
	 * start is in degrees clockwise from the top of the dial. Canvas angle 0 points to the right,
	 * so 90 is subtracted. progress, LastLine and AMLine are minute counts. invalidate schedules
	 * onDraw with the new values.
	 */
	public void setmSubCurProgress(float start, float progress, float LastLine, float AMLine, boolean is_start_today) {	
		this.mDrawPos = start - 90;//현재 시간을 12시를 기준으로 
		this.mSubCurProgress = progress;
		this.LastLine = LastLine;
		this.AMLine = AMLine;
		this.start_draw = is_start_today;
		invalidate();
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize still limits each side by its own spec, so a tighter height constraint can
		// make the view non-square.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		// the view is kept square, using the width for both dimensions
		setMeasuredDimension(resolveSize(sizeWidth, widthMeasureSpec),
				resolveSize(sizeWidth, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangles are recomputed on every size change so the dial follows the new width.
		mCircleAttribute.autoFix(w, h);
	}

	class CircleAttribute {
		public boolean mBRoundPaintsFill = true;
		public int mSubPaintColor = Color.parseColor("#13DEFF");
		public int mSubPaintColor2 = Color.parseColor("#4374D9");
		public int mSubPaintColor3 = Color.parseColor("#003399");
		public int mMainPaintColor = Color.parseColor("#eeeeee");
		
		public int mPaintWidth = 0;
		public int mRadius;
		public Paint mSubPaint;
		public Paint mMainPaints;
		public Paint mMainPaints2;
		public Paint mMainPaints3;
		public Paint mMainPaints4;
		public Paint mMainPaints5;
		
		public Paint mScalePaintBig;
		
		public RectF inRoundOval = new RectF();
		public RectF numRectF = new RectF();
		public RectF num2RectF = new RectF();
		
		public int mSidePaintInterval = 70;

		public void drawCircle(Canvas canvas) {
			// ansAngle is the end of the worked span in degrees from the top. For example, start
			// 90 with progress 240 gives Now_gra 60 and ansAngle 150.
			float Now_gra = ((360 * mSubCurProgress) / mMaxProgress);
			float Over_gra = ((360 * LastLine) / mMaxProgress);
			float AM_gra = ((360 * AMLine) / mMaxProgress);
			float ansAngle = (Now_gra+(mDrawPos+90));
			
			mMainPaints4 = new Paint();
			mMainPaints4.setAntiAlias(true);
			mMainPaints4.setStyle(Paint.Style.FILL);
			mMainPaints4.setStrokeWidth(2);
			mMainPaints4.setColor(Color.parseColor("#ffffff"));

			// A white disc under the coloured arcs forms the dial background.
			canvas.drawArc(numRectF, 0, 360, mBRoundPaintsFill, mMainPaints4);			
			mSubPaint = new Paint();
			mSubPaint.setAntiAlias(true);
			mSubPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mSubPaint.setStrokeWidth(2.5f);
			
			//근무정보가 존재 할시 
			if(start_draw)
			{

				// Both values are minutes since midnight, which lets them be compared directly.
				float is_ans1=AbsentUtil.getHour()*60+AbsentUtil.getMin();//현제시간
				float is_ans2=AbsentUtil.getAhour()*60+AbsentUtil.getAmin();//오전 오후의 구분선 시각
				// goWorkTime must be a numeric string here, or Long.valueOf throws. This branch
				// runs when clock-in was not today and the current time is at or past the dividing
				// time.
				if((!AbsentUtil.isTodayDate(Long.valueOf(AbsentCheckFragment.Absent_ArrayList.get("goWorkTime"))))&&is_ans1>=is_ans2)
				{
					mSubPaint.setColor(mSubPaintColor);//오전 파트
					canvas.drawArc(inRoundOval, mDrawPos, Over_gra,
							mBRoundPaintsFill, mSubPaint);
					mSubPaint.setColor(mSubPaintColor2);//오후 파트
					// The second arc starts at the overtime angle, shifted by 90 into canvas
					// angles, and sweeps the remaining AM_gra minus Over_gra degrees.
					canvas.drawArc(inRoundOval,AbsentUtil.getOverTime_Angle()-90, (AM_gra-Over_gra),
							mBRoundPaintsFill, mSubPaint);
					mSubPaint.setColor(mSubPaintColor3);
					
	
					mSubPaint.setColor(mSubPaintColor3);//해당시간 까지의 시간파트(검푸른선)
					float Now_gra2 = ((360 * (AbsentUtil.getHour()*60+AbsentUtil.getMin())) / mMaxProgress);
					// Canvas angle 270 is the top of the dial, so this dark arc spans from
					// midnight to the current time.
					canvas.drawArc(inRoundOval,
							270 , Now_gra2,
							mBRoundPaintsFill, mSubPaint);
				}
				else{
					// The three range checks are separate ifs, so each one whose range contains
					// ansAngle draws. This first range covers ends between the start and the
					// overtime angle, drawn as one arc.
					if((ansAngle>=(mDrawPos+90)) && ansAngle<AbsentUtil.getOverTime_Angle())
					{	
						mSubPaint.setColor(mSubPaintColor);
						canvas.drawArc(inRoundOval,
								mDrawPos, Now_gra,
								mBRoundPaintsFill, mSubPaint);
					}
					if((ansAngle>=AbsentUtil.getOverTime_Angle())&&(ansAngle<360))
					{
						// A negative Over_gra draws the whole span in the second colour without
						// splitting it at the overtime angle.
						if(Over_gra<0)
						{
							mSubPaint.setColor(mSubPaintColor2);
							canvas.drawArc(inRoundOval, mDrawPos,
									Now_gra, mBRoundPaintsFill, mSubPaint);
							mSubPaint.setColor(mSubPaintColor3);
						}
						else
						{
							mSubPaint.setColor(mSubPaintColor);
							canvas.drawArc(inRoundOval, mDrawPos,
									Over_gra, mBRoundPaintsFill, mSubPaint);
							mSubPaint.setColor(mSubPaintColor2);
							canvas.drawArc(inRoundOval, AbsentUtil.getOverTime_Angle()-90, (Now_gra-Over_gra),
									mBRoundPaintsFill, mSubPaint);
							
							mSubPaint.setColor(mSubPaintColor3);
						}
					}
					// An end angle below the start, or exactly 360, means the span wrapped past
					// midnight. It is drawn the same way as the first branch.
					if((ansAngle>=0 && (ansAngle<mDrawPos+90))||(ansAngle==360))
					{
						mSubPaint.setColor(mSubPaintColor);
						canvas.drawArc(inRoundOval,
								mDrawPos, Over_gra,
								mBRoundPaintsFill, mSubPaint);
						mSubPaint.setColor(mSubPaintColor2);
						canvas.drawArc(inRoundOval,AbsentUtil.getOverTime_Angle()-90, (AM_gra-Over_gra),
								mBRoundPaintsFill, mSubPaint);
						mSubPaint.setColor(mSubPaintColor3);
		
						mSubPaint.setColor(mSubPaintColor3);
						float Now_gra2 = ((360 * (AbsentUtil.getHour()*60+AbsentUtil.getMin())) / mMaxProgress);
						canvas.drawArc(inRoundOval,
								270 ,Now_gra2,
								mBRoundPaintsFill, mSubPaint);
					}											
				}
			}
			
			
			mMainPaints2 = new Paint();
			mMainPaints2.setAntiAlias(true);
			mMainPaints2.setStyle(Paint.Style.STROKE);
			mMainPaints2.setStrokeWidth(2);
			mMainPaints2.setColor(Color.parseColor("#959595"));
			
			mMainPaints3 = new Paint();
			mMainPaints3.setAntiAlias(true);
			mMainPaints3.setStyle(Paint.Style.STROKE);
			mMainPaints3.setStrokeWidth(2);
			mMainPaints3.setColor(Color.parseColor("#959595"));

			// Grey outline around the outer rectangle.
			canvas.drawArc(numRectF, 0, 360, mBRoundPaintsFill, mMainPaints3);
			// 작은 눈금 그리기
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
			mScalePaintBig = new Paint();
			mScalePaintBig.setAntiAlias(true);
			mScalePaintBig.setStyle(Paint.Style.FILL_AND_STROKE);
			mScalePaintBig.setStrokeWidth(0);
			mScalePaintBig.setColor(Color.parseColor("#bfbfbf"));
			mScalePaintBig.setTextSize(px);
			int key=0;
			mMainPaints5 = new Paint();
			mMainPaints5.setAntiAlias(true);
			mMainPaints5.setStyle(Paint.Style.STROKE);
			mMainPaints5.setStrokeWidth(2);
			mMainPaints5.setColor(Color.parseColor("#00000000"));
			// 24 steps of 15 degrees give one zero-sweep arc per hour, with a label every three
			// hours.
			for (int i = key; i < 24; i++) {
				canvas.drawArc(numRectF, i * 15, 0,
						mBRoundPaintsFill, mMainPaints2);
                switch (i)
                {
                    case 0: {
                        // The label path is a 5-degree arc on num2RectF, 10 px outside the dial,
                        // and 267.5 centres it on 270, the top. The paint's colour has zero alpha,
                        // so only the text along the path shows.
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 267.5f, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(24+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 3: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 267.5f+47, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(3+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 6: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 267.5f+91, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(6+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 9: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 43.5f, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(9+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 12: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 87.5f, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(12+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 15: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 132.5f, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(15+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 18: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 177.5f, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(18+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                    case 21: {
                        Path mPath = new Path();
                        mPath.addArc(num2RectF, 222.5f, 5);
                        canvas.drawPath(mPath,mMainPaints5);
                        canvas.drawTextOnPath(21+"", mPath, 0, 0, mScalePaintBig);
                    } break;
                }
			}
			
			// 시계의 face 바탕부분
			mMainPaints = new Paint();
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Paint.Style.FILL);
			mMainPaints.setStrokeWidth(2);
			mMainPaints.setColor(mMainPaintColor);

			// The face disc at 0.8 of the radius is drawn after the arcs and covers their inner
			// part; the grey stroke below then outlines it.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2,
					(float) (mRadius * 0.8), mMainPaints);			
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Paint.Style.STROKE);
			mMainPaints.setStrokeWidth(2);
			mMainPaints.setColor(Color.parseColor("#959595"));
			canvas.drawCircle(getWidth() / 2, getHeight() / 2,
					(float) (mRadius * 0.8), mMainPaints);			
		}

		public void autoFix(int width, int height) {
			// Integer division truncates, so a width of 500 gives 500/5*2 = 200. The three
			// rectangles share the centre with radii mRadius, mRadius-2 for the arcs and
			// mRadius+10 for the labels.
			mRadius = getWidth() / 5 * 2;
			numRectF.set(getWidth() / 2 - mRadius, getHeight() / 2
					- mRadius, getWidth() / 2 + mRadius,
					getHeight() / 2 + mRadius);
			inRoundOval.set(getWidth() / 2 - (mRadius-2), getHeight() / 2
					- (mRadius-2), getWidth() / 2 + (mRadius-2),
					getHeight() / 2 + (mRadius-2));
			num2RectF.set(getWidth() / 2 - (mRadius+10), getHeight() / 2
					- (mRadius+10), getWidth() / 2 + (mRadius+10),
					getHeight() / 2 + (mRadius+10));
		}
	}
}
