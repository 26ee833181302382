/*
 * Draws a 24-hour attendance dial: a white disc, coloured wedges for worked time, overtime and
 * time after midnight, a ring with hour ticks and labels, and a grey centre disc that hides the
 * inner part of the wedges so they read as a band. The caller passes angles, minute values and the
 * data list through setmSubCurProgress, which stores them and calls invalidate. onDraw then hands
 * off to the inner CircleAttribute, whose rectangles autoFix sizes in onSizeChanged. Minutes map
 * to degrees over a 1440-minute day, and angles are shifted by -90 so zero sits at the top.
 */
package norvefen.absent2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class AbsentProgress2 extends View{
	private CircleAttribute mCircleAttribute;	//원 
	
	/**
	 * Minutes per day; every minute value becomes degrees as 360 * value / 1440, a quarter degree
	 * per minute.
	 */
	private float mMaxProgress = 60*24;
	private float mSubCurProgress;				//현재 진행된 정보
	/**
	 * Minutes marking the end of the regular wedge (Over_gra); a negative value selects the
	 * single-colour case in drawCircle.
	 */
	private float LastLine;
	/**
	 * Minutes up to which the overtime wedge runs in the after-midnight cases (AM_gra).
	 */
	private float AMLine;
	/**
	 * Already shifted by -90 so it works as a Canvas angle, where 0 is three o'clock; a start of 0
	 * becomes -90, the top.
	 */
	private float mDrawPos;						//시작 위치
	
	private boolean is24;
	/**
	 * When false, drawCircle skips every wedge and the data list is never read.
	 */
	private boolean start_draw;					//타원을 시작하지 않을 때의 예외처리
	private ArrayList<AbsentData> mAbsentArrayList;	//데이터
	
	/**
	 * Only ARC is drawn; onDraw draws nothing for any other value set through setType.
	 */
	private int type = ARC;
	
	public static final int ARC = 0x00;			//타원 모양//	

	public AbsentProgress2(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultParam();
	}
	
	public AbsentProgress2(Context context){
		this(context,null);
	}
	
	
	private void defaultParam(){	//주요한  변수의 초기화
		mCircleAttribute = new CircleAttribute();
		mMaxProgress = 24 * 60;
		mSubCurProgress = 0;
		LastLine = 0;
		AMLine = 0;
		start_draw = false;
		// Stays null until setmSubCurProgress; the list is only read while start_draw is true.
		mAbsentArrayList = null;
	}
	
	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
		switch (type) {
		case ARC:
			mCircleAttribute.drawCircle(canvas);
			break;
		}
        
    }
	
	/**
	 * All arguments take effect on the next draw, which invalidate schedules; when mode is true
	 * the list must hold a first entry with a numeric go-work time and an end time.
	 */
	public void setmSubCurProgress(ArrayList<AbsentData> mAbsentArrayList ,float start, float progress, float LastLine, float AMLine, boolean mode, boolean is24) {
		this.mAbsentArrayList = mAbsentArrayList;
		this.mDrawPos = start-90;
		this.mSubCurProgress = progress;
		this.LastLine = LastLine;
		this.AMLine = AMLine;
		this.start_draw = mode;
		this.is24 = is24;
		System.out.println("***************************************");
		System.out.println("start= "+start);
		System.out.println("progress= "+progress);
		System.out.println("LastLine= "+LastLine);
		System.out.println("AMLine= "+AMLine);
		System.out.println("mode= "+mode);
		System.out.println("***************************************");
		invalidate();
	}
	
	public void setType(int attr){
		type = attr;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both dimensions are resolved from the width, so the view is square and the dial centre
        // sits at half width, half height.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(width, heightMeasureSpec));
    }
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        
        // The dial rectangles depend on the view size, so they are recomputed whenever it changes.
        mCircleAttribute.autoFix(w, h);
    }
	
	
	class CircleAttribute {
		
		//그려질 도형
		public Paint mMainPaints;
		public Paint mMainPaints2;
		public Paint mMainPaints3;
		public Paint mMainPaints4;
		public Paint mMainPaints5;
		
		public Paint mSubPaint;
		
		/**
		 * Ring radius in pixels, two fifths of the view width, set by autoFix.
		 */
		public int mRadius;
		
		public  boolean mBRoundPaintsFill = true;			//원을 채울 것인지의 여부?
		public  int mSubPaintColor = Color.parseColor("#13DEFF");			//진행 패널의 색깔	//
		public  int mSubPaintColor2 = Color.parseColor("#4374D9");			//진행 패널의 색깔	//
		public  int mSubPaintColor3 = Color.parseColor("#003399");
		public  int mMainPaintColor = Color.parseColor("#eeeeee");			//원의 배경색	//
		public  int mPaintWidth = 0;										//외각선의 길이
		public Paint mScalePaintBig;
		
		/**
		 * numRectF is the ring at mRadius, inRoundOval sits 2 px inside it and holds the wedges,
		 * and num2RectF sits 10 px outside it and carries the labels.
		 */
		public RectF inRoundOval = new RectF();
		
		public RectF numRectF = new RectF();
		public RectF num2RectF = new RectF();
		
		public int mSidePaintInterval = 70; 		//중심과 외각선의 margin
		
		public void drawCircle(Canvas canvas) {
			// Sweep angles in degrees; for example progress 480 minutes gives 360*480/1440 = 120.
			float Now_gra = 360 * mSubCurProgress / mMaxProgress;
			float Over_gra = 360 * LastLine / mMaxProgress;
			float AM_gra = 360 * AMLine / mMaxProgress;
			
			// Equals Now_gra plus the caller's start angle, so it is the current point measured
			// clockwise from the top; its range picks which wedge pattern to draw.
			float ansAngle = Now_gra+(mDrawPos+90);
			
			System.out.println("=======================================");
			System.out.println("Now_gra= "+Now_gra);
			System.out.println("Over_gra= "+Over_gra);
			System.out.println("AM_gra= "+AM_gra);
			System.out.println("ansAngle= "+ansAngle);	
			System.out.println("mDrawPos= "+mDrawPos);
			System.out.println("=======================================");
			
			
			mMainPaints4 = new Paint();
			mMainPaints4.setAntiAlias(true);
			mMainPaints4.setStyle(Paint.Style.FILL);
			mMainPaints4.setStrokeWidth(2);

			mMainPaints4.setColor(Color.parseColor("#ffffff"));
			// White background disc across the whole ring area, drawn first so the wedges, ticks
			// and centre disc are layered on top.
			canvas.drawArc(numRectF, 0, 360, mBRoundPaintsFill, mMainPaints4);
			
			// 원을 그리기 위한 부분				
			mSubPaint = new Paint();					//생성자 생성
			mSubPaint.setAntiAlias(true);				//들쭉 들쑥 안생기게?
			mSubPaint.setStyle(Style.FILL_AND_STROKE);	//STROKE,FILL,FILL_AND_STROCK로 설정
			mSubPaint.setStrokeWidth(2.5f);				//두께
			
			if(start_draw){

				// Hours as decimals, for example 14:30 gives 14.5; is_ans1 is the current time and
				// is_ans2 the go-work time.
				float is_ans1 = AbsentUtil2.getHour()  + AbsentUtil2.getMin()/60f ;
				float is_ans2 = AbsentUtil2.getSplitMilliHour(Long.valueOf(mAbsentArrayList.get(0).getGoWorkTime())) + AbsentUtil2.getSplitMilliMin(Long.valueOf(mAbsentArrayList.get(0).getGoWorkTime()))/60f ;
				
				//날짜가 다르다면
		 		if(!AbsentUtil2.isTodayDate((Long.valueOf(mAbsentArrayList.get(0).getGoWorkTime())))&& is_ans1 >= is_ans2){
		 			// Reached when the go-work time falls on another day and the current time of
		 			// day is at or past the go-work time of day.
		 			System.out.println("여긴머지");
		 			// 출근하고~12시 전까지
					mSubPaint.setColor(mSubPaintColor);
					//시작 위치, 시작 각도, 그 다음 각도, 중심, paint
					canvas.drawArc(inRoundOval, mDrawPos, Over_gra, mBRoundPaintsFill, mSubPaint);		
					
					// 12시부터~자정
					mSubPaint.setColor(mSubPaintColor2);
					// The overtime wedge starts at the end-time angle, shifted by -90 like
					// mDrawPos, and sweeps AM_gra - Over_gra, the span between the two caller
					// minute values.
					canvas.drawArc(inRoundOval, AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24)-90, AM_gra-Over_gra, mBRoundPaintsFill, mSubPaint);		
					
					mSubPaint.setColor(mSubPaintColor3);
					mSubPaint.setColor(mSubPaintColor3);
					// Recomputed from the wall clock: 01:30 is 90 minutes, and 360*90/1440 = 22.5
					// degrees, drawn from 270, the top.
					Now_gra = 360 * ((AbsentUtil2.getHour() *60) + AbsentUtil2.getMin())/ mMaxProgress;
					canvas.drawArc(inRoundOval, 270, Now_gra, mBRoundPaintsFill, mSubPaint);
		 		}else {
		 			
			 		// The current point lies between the start angle and the end-time angle, so
			 		// one wedge in the first colour is drawn from the start.
			 		if(ansAngle >= mDrawPos + 90 && ansAngle < AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24)){
			 			System.out.println("출근~퇴근");
			 			// 출근 ~ 퇴근시간 전까지
						mSubPaint.setColor(mSubPaintColor);
						canvas.drawArc(inRoundOval, mDrawPos, Now_gra, mBRoundPaintsFill, mSubPaint);
			 		}
			 		System.out.println(".getEndTime()= "+AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24));

			 		// The current point is at or past the end-time angle; 720 is two full turns,
			 		// the upper bound for start plus sweep.
			 		if(ansAngle >= AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24)
			 				&& ansAngle < 720){ 
			 			System.out.println("퇴근시간부터~자정전");
			 			//Over_gra가 음수인 경우
			 			if(Over_gra < 0){
			 				// A negative Over_gra leaves no regular span, so the whole elapsed
			 				// sweep uses the overtime colour.
			 				mSubPaint.setColor(mSubPaintColor2);
				 			canvas.drawArc(inRoundOval, mDrawPos, Now_gra, mBRoundPaintsFill, mSubPaint);	
				 			mSubPaint.setColor(mSubPaintColor3);
			 			}else{
			 				// Otherwise the regular span is drawn first, and the overtime wedge
			 				// continues from the end-time angle for the remaining Now_gra -
			 				// Over_gra degrees.
			 				mSubPaint.setColor(mSubPaintColor);
			 				canvas.drawArc(inRoundOval, mDrawPos, Over_gra, mBRoundPaintsFill, mSubPaint);		
			 				mSubPaint.setColor(mSubPaintColor2);
			 				//퇴근 시간부터~자정
			 				canvas.drawArc(inRoundOval, AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24)-90, Now_gra-Over_gra, mBRoundPaintsFill, mSubPaint);		
			 				mSubPaint.setColor(mSubPaintColor3);
			 				
			 			}
						
			 		}

					System.out.println("getOverTime_Angle= "+AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24));
			 		// 12시가 넘어서는 순간
			 		if(ansAngle >= 0 && ansAngle < mDrawPos + 90){ 
			 			// The current point precedes the start angle; this draws the same
			 			// three-wedge pattern as the other-day case above.
			 			System.out.println("12~출근전");
			 			mSubPaint.setColor(mSubPaintColor);
						canvas.drawArc(inRoundOval, mDrawPos, Over_gra, mBRoundPaintsFill, mSubPaint);		
						
						mSubPaint.setColor(mSubPaintColor2);
						// 12시부터
						canvas.drawArc(inRoundOval, AbsentUtil2.getOverTime_Angle(mAbsentArrayList.get(0).getEndTime(), is24)-90, AM_gra-Over_gra, mBRoundPaintsFill, mSubPaint);		
						
						mSubPaint.setColor(mSubPaintColor3);
						
						mSubPaint.setColor(mSubPaintColor3);
						Now_gra = 360 * ((AbsentUtil2.getHour() *60) + AbsentUtil2.getMin())/ mMaxProgress;
						canvas.drawArc(inRoundOval, 270, Now_gra, mBRoundPaintsFill, mSubPaint);
			 		}

		 		}
				
			}
			
			
			//외각선(가만히 있는 선들)
			mMainPaints2 = new Paint();					//생성자 생성
			mMainPaints2.setAntiAlias(true);			//들쭉 들쑥 안생기게?
			mMainPaints2.setStyle(Paint.Style.STROKE);	//STROKE,FILL,FILL_AND_STROCK로 설정
			mMainPaints2.setStrokeWidth(2);				//두께 설정

			// This grey paint draws the hour ticks, while mMainPaints3 uses the same grey to draw
			// the ring outline.
			mMainPaints2.setColor(Color.parseColor("#959595"));

			mMainPaints3 = new Paint();					//생성자 생성
			mMainPaints3.setAntiAlias(true);			//들쭉 들쑥 안생기게?
			mMainPaints3.setStyle(Paint.Style.STROKE);	//STROKE,FILL,FILL_AND_STROCK로 설정
			mMainPaints3.setStrokeWidth(2);				//두께 설정

			mMainPaints3.setColor(Color.parseColor("#959595"));
			
			mScalePaintBig = new Paint();
			mScalePaintBig.setAntiAlias(true);
			mScalePaintBig.setStyle(Paint.Style.FILL_AND_STROKE);
			mScalePaintBig.setStrokeWidth(0.0f);
			mScalePaintBig.setColor(Color.parseColor("#bfbfbf"));


			// Label size is 14 dp, converted to pixels for the current screen density.
			float mTextSize = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , 14, getResources().getDisplayMetrics());
			mScalePaintBig.setTextSize(mTextSize);
			
			mMainPaints5 = new Paint();
			mMainPaints5.setAntiAlias(true);			//들쭉 들쑥 안생기게?
			mMainPaints5.setStyle(Paint.Style.STROKE);	//STROKE,FILL,FILL_AND_STROCK로 설정
			mMainPaints5.setStrokeWidth(2);				//두께 설정

			// Fully transparent, so drawing each label path leaves no line and only the text along
			// it shows.
			mMainPaints5.setColor(Color.parseColor("#00000000"));
			
			/* 숫자 표시 표 */
			canvas.drawArc(numRectF, 0, 360, mBRoundPaintsFill, mMainPaints3);	 
			// One tick per hour at i*15 degrees (24 × 15 = 360); labels appear every third hour.
			for (int i=0; i<24; i++){		
				//측정 링(선다 긋는 부분)
				canvas.drawArc(numRectF,(i*15), 0, mBRoundPaintsFill, mMainPaints2);	
				switch(i){
				case 12:
					Path mPath3 = new Path();
					// Each label path is a 5-degree arc on num2RectF; 87.5 to 92.5 centres this
					// one on 90 degrees, the bottom, opposite the 24 at the top.
					mPath3.addArc(num2RectF, 87.5f, 5f);				
					canvas.drawPath(mPath3, mMainPaints5);
					canvas.drawTextOnPath("12", mPath3, 0, 0, mScalePaintBig);								
					break;									
				case 0:
					Path mPath = new Path();
					// 267.5 to 272.5 centres the label on 270 degrees, the top of the dial.
					mPath.addArc(num2RectF, 267.5f, 5f);				
					canvas.drawPath(mPath, mMainPaints5);
					canvas.drawTextOnPath("24", mPath, 0, 0, mScalePaintBig);								
					break;
				case 3:
					Path mPath2 = new Path();
					mPath2.addArc(num2RectF, 314.5f, 5f);				
					canvas.drawPath(mPath2, mMainPaints5);
					canvas.drawTextOnPath("3", mPath2, 0, 0, mScalePaintBig);								
					break;
				case 6:
					Path mPath4 = new Path();
					mPath4.addArc(num2RectF, 358.5f, 5f);				
					canvas.drawPath(mPath4, mMainPaints5);
					canvas.drawTextOnPath("6", mPath4, 0, 0, mScalePaintBig);								
					break;
				case 9:
					Path mPath5 = new Path();
					mPath5.addArc(num2RectF, 43.5f, 5f);				
					canvas.drawPath(mPath5, mMainPaints5);
					canvas.drawTextOnPath("9", mPath5, 0, 0, mScalePaintBig);								
					break;
				case 15:
					Path mPath6 = new Path();
					mPath6.addArc(num2RectF, 132.5f, 5f);				
					canvas.drawPath(mPath6, mMainPaints5);
					canvas.drawTextOnPath("15", mPath6, 0, 0, mScalePaintBig);								
					break;
				case 18:
					Path mPath7 = new Path();
					mPath7.addArc(num2RectF, 177.5f, 5f);				
					canvas.drawPath(mPath7, mMainPaints5);
					canvas.drawTextOnPath("18", mPath7, 0, 0, mScalePaintBig);								
					break;
				case 21:
					Path mPath8 = new Path();
					mPath8.addArc(num2RectF, 222.5f, 5f);				
					canvas.drawPath(mPath8, mMainPaints5);
					canvas.drawTextOnPath("21", mPath8, 0, 0, mScalePaintBig);								
					break;
				}

			}	 

			
			
			// 원을 그리기 위한 부분
			mMainPaints = new Paint();					//생성자 생성
			mMainPaints.setAntiAlias(true);				//들쭉 들쑥 안생기게?
			mMainPaints.setStyle(Style.FILL);	//STROKE,FILL,FILL_AND_STROCK로 설정
			mMainPaints.setStrokeWidth(2);				//두께
			mMainPaints.setColor(mMainPaintColor);
				//큰 원을 그리는 부분//
			canvas.drawCircle(AbsentProgress2.this.getWidth() / 2, AbsentProgress2.this.getHeight() / 2, (float) (mRadius * 0.80), mMainPaints);
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Style.STROKE);
			mMainPaints.setStrokeWidth(2);
			mMainPaints.setColor(Color.parseColor("#959595"));
			canvas.drawCircle(AbsentProgress2.this.getWidth() / 2, AbsentProgress2.this.getHeight() / 2, (float) (mRadius * 0.80), mMainPaints);
		

		}
		
		
		
		//auto fitting//
		public void autoFix(int w, int h) {
			// Integer division happens first: width 500 gives 500/5*2 = 200, and width 502 also
			// gives 200.
			mRadius = AbsentProgress2.this.getWidth()/5*2;

			numRectF.set(AbsentProgress2.this.getWidth() / 2 - mRadius,
					AbsentProgress2.this.getHeight() / 2 - mRadius,
					AbsentProgress2.this.getWidth() / 2 + mRadius,
					AbsentProgress2.this.getHeight() / 2 + mRadius);

			inRoundOval.set(AbsentProgress2.this.getWidth() / 2 - (mRadius-2),
					AbsentProgress2.this.getHeight() / 2 - (mRadius-2),
					AbsentProgress2.this.getWidth() / 2 + (mRadius-2),
					AbsentProgress2.this.getHeight() / 2 + (mRadius-2));



			// The label circle lies 10 px outside the ring, so text drawn on its paths sits just
			// beyond the ticks.
			num2RectF.set(AbsentProgress2.this.getWidth() / 2 - (mRadius+10),
					AbsentProgress2.this.getHeight() / 2 - (mRadius+10),
					AbsentProgress2.this.getWidth() / 2 + (mRadius+10),
					AbsentProgress2.this.getHeight() / 2 + (mRadius+10));
			

		}
	}


}
