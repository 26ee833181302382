/*
 * Converts epoch milliseconds into display strings with SimpleDateFormat in the default locale and
 * time zone. It also counts calendar days with half-day adjustments and classifies the current
 * clock time against a start and end time of day. Day counting runs from getDateDifference into
 * getDateDiffWithAPM and then returnDateCount, which turns the number into a label. The
 * time-of-day checks read their inputs through StringUtil.splitHour and splitMin and build every
 * comparison point on today's date. All methods are static and share no state, so they can be
 * called in any order.
 */
package norvefen.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date Util 날짜 관련 함수 API
 * 
 */
public class DateUtil {

	// 날짜포맷 fns가 true면 yyyy년 MM월 dd일 형태, 아니면 aa h:mm 형태
	@SuppressLint("SimpleDateFormat")
	public static String currentTime(Boolean fns, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);

		SimpleDateFormat simNow;
		// fns is unboxed by this test, so a null Boolean throws NullPointerException; true gives a
		// Korean-labelled year, month and day, false an AM/PM marker with an unpadded 12-hour
		// time.
		if (fns) {
			simNow = new SimpleDateFormat("yyyy년 MM월 dd일");
		} else {
			simNow = new SimpleDateFormat("aa h:mm");
		}

		String strNow = simNow.format(c.getTime());
		return strNow;
	}

	public static String expanseTime(long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		// Each slash is followed by a space, and month and day are zero-padded.
		SimpleDateFormat simNow = new SimpleDateFormat("yyyy/ MM/ dd");
		String strNow = simNow.format(c.getTime());
		return strNow;
	}

	public static String tempDocTime(long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		// Korean characters are not pattern letters, so the trailing sentence is copied literally
		// after a date and a zero-padded 12-hour time.
		SimpleDateFormat simNow = new SimpleDateFormat(
				"yyyy. MM. dd aa hh:mm 임시저장된 문서입니다.");
		String strNow = simNow.format(c.getTime());

		return strNow;
	}

	public static String test(long getTime) {

		Date date = new Date(getTime);
		// kk is the 1-24 hour, so midnight prints as 24 rather than 00.
		SimpleDateFormat simNow = new SimpleDateFormat("yyyy.MM.dd/kk시mm분ss초");
		String strNow = simNow.format(date);

		return strNow;
	}

	public static String changeDateFormat(long getTime) {

		Date date = new Date(getTime);
		// E inserts the abbreviated weekday name for the default locale.
		SimpleDateFormat simNow = new SimpleDateFormat("yyyy.MM.dd (E)");
		String strNow = simNow.format(date);

		return strNow;
	}

	public static String changeDateFormatYMD(long getTime) {

		Date date = new Date(getTime);
		SimpleDateFormat simNow = new SimpleDateFormat("yyyy년 MM월 dd일");
		String strNow = simNow.format(date);

		return strNow;
	}

	// 날짜비교후 특정 날짜 계산시 3을 매개변수로 넘겨주면 현재 시각 기준으로 3일전의 시간이 Long형으로
	// 리턴
	public static long dateComparisonSync(int date) {
		GregorianCalendar cal = new GregorianCalendar();
		// Subtracting calendar days keeps the current time of day: passing 3 yields the same clock
		// time three days ago, and a negative argument moves forward instead.
		cal.add(GregorianCalendar.DAY_OF_MONTH, -date); // 클라이언트가 서버시간에 얼마만큼의 날짜를 빼주면 될지!
		long result = cal.getTimeInMillis();
		return result;
	}

	// 날자비교
	public static String dateComparison(long getTime) throws ParseException {

		// 당일시각.
		long nowTime = System.currentTimeMillis();
		SimpleDateFormat simday = new SimpleDateFormat("yyyyMMdd");
		// 당일날짜.
		Date nowDate = new Date(nowTime);
		// 들어온 시간
		Date getDate = new Date(getTime);
		// date말고 string에 있는 날짜로 설정해주기위해
		String nowformat = new SimpleDateFormat("yyyyMMdd").format(nowDate);
		String serverformat = new SimpleDateFormat("yyyyMMdd").format(getDate);
		String nowYear = new SimpleDateFormat("yyyy").format(nowDate);
		String serverYear = new SimpleDateFormat("yyyy").format(getDate);

		// 당일날짜 getTime
		Calendar nowCal = Calendar.getInstance();
		// Formatting to yyyyMMdd and parsing back strips the time of day, so the compareTo below
		// asks only whether both values fall on the same calendar date.
		nowCal.setTime(simday.parse(nowformat));

		// 서버보내온날
		Calendar serverCal = Calendar.getInstance();
		serverCal.setTime(simday.parse(serverformat));

		String result;
		// Same date gives an AM/PM marker plus a time such as 3:07. The same year on another day
		// gives an unpadded month and day, and any other year adds the year and a zero-padded day.
		if (nowCal.compareTo(serverCal) == 0) { // 같다면 0이 반환된다.
			// 현재날짜와 같다면 aa h:mm, 같은 해라면 M. d, 아니라면 yyyy. M. dd 형식으로 설정
			SimpleDateFormat todayFormat = new SimpleDateFormat("aa h:mm");
			result = todayFormat.format(getDate);

		} else if (nowYear.equals(serverYear)) {

			SimpleDateFormat elseFormat = new SimpleDateFormat("M. d");
			result = elseFormat.format(getDate);
		} else {

			SimpleDateFormat elseFormat = new SimpleDateFormat("yyyy. M. dd");
			result = elseFormat.format(getDate);
		}

		return result;
	}

	public static String dateDocResult(long getTime) {

		// 들어온 시간
		Date getDate = new Date(getTime);
		// Unlike dateComparison's other-year format, the month here is zero-padded too.
		SimpleDateFormat elseFormat = new SimpleDateFormat("yyyy. MM. dd");
		String result = elseFormat.format(getDate);

		return result;
	}

	public static float getDateDiffWithAPM(long startDate, int startApm, long endDate, int endApm) {
		// The +1 makes the count inclusive, so a start and end on the same day give 1 and two days
		// apart give 3; the -1 error from getDateDifference becomes 0.
		float diff = (float) getDateDifference(startDate, endDate) + 1;

		// getDateDifference가 -1(오류)을 돌려주면 diff는 0이 된다.
		if(diff == 0) {
			diff = -1;

		} else {
			// A same-day span whose start code is 2 and end code is 1 is rejected as -1.
			if(diff == 1 && startApm == 2 && endApm == 1) {
				diff = -1;

			} else {
				// For a three-day span, codes 1/1 and 2/2 each give 2.5, 2/1 gives 2, and 1/2 or
				// any other pair keeps 3.
				if(startApm == 1 && endApm == 1) {
					diff = (float) (diff - 0.5);
				} else if(startApm == 2 && endApm == 2) {
					diff = (float) (diff - 0.5);
				} else if(startApm == 2 && endApm == 1) {
					diff = diff - 1;
				}
			}
		}

		return diff;
	}

	/**
	 * 두 날짜의 차이를 일(day) 단위로 출력한다.
	 * 
	 * @return 일 수, 잘못된 입력이면 -1
	 */
	public static long getDateDifference(long startDate, long endDate) {

		// A zero timestamp or a start after the end leaves the -1 error value.
		long diff = -1;
		if(startDate != 0 && endDate != 0 && startDate <= endDate) {
			// calendar 생성
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();

			// Calendar 에 timestamp를 밀리세컨드값으로 넣는다.
			start.setTimeInMillis(startDate);
			end.setTimeInMillis(endDate);

			// 일 단위로 값 구하기
			int startYear = start.get(Calendar.YEAR);
			int startMonth = start.get(Calendar.MONTH);
			int startDay = start.get(Calendar.DATE);

			int endYear = end.get(Calendar.YEAR);
			int endMonth = end.get(Calendar.MONTH);
			int endDay = end.get(Calendar.DATE);

			start = Calendar.getInstance();
			end = Calendar.getInstance();

			// 시간 부분을 날짜부분으로 변경
			start.set(startYear, startMonth, startDay);
			end.set(endYear, endMonth, endDay);

			// The millisecond gap is divided by one day's length and rounded to the nearest whole
			// day.
			long temp = end.getTimeInMillis() - start.getTimeInMillis();

			// 차이를 구한다.
			diff = Math.round((double) temp / (1000 * 60 * 60 * 24));
		}

		return diff;
	}

	public static boolean isWeekend(long date, boolean isFiveDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		// With isFiveDay both Saturday and Sunday count as weekend; otherwise only Sunday does.
		if(isFiveDay) {
			return (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) ? true : false;
		} else {
			return (dayOfWeek == Calendar.SUNDAY) ? true : false;
		}
	}

	/**
	 * 날짜 계산후 계산된 날짜 리턴
	 * 
	 * @param startDate
	 * @param startH
	 * @param endDate
	 * @param endH
	 * @return
	 */
	public static String returnDateCount(long startDate, int startH, long endDate, int endH) {
		float aPM = getDateDiffWithAPM(startDate, startH, endDate, endH);
		String result = null;

		// -1 becomes the error label. Any other value prints as a float, so 2.5 gives (2.5일) and a
		// whole count such as 3 gives (3.0일).
		if(aPM == -1) {
			result = "오류";
		} else {
			result = "(" + String.valueOf(aPM) + "일)";
		}

		return result;

	}

	/**
	 * 생성된 지 24시간이 지나지 않았는지 체크해주는 api
	 * 
	 * @param time
	 * @return boolean
	 */
	public static boolean isNewDate(long time) {
		long now = System.currentTimeMillis();
		// A time in the future makes the gap negative and so also counts as new, and a time
		// exactly 24 hours old still counts.
		long ans = now - time;
		long flagTime = (long) (1000 * 60 * 60 * 24);

		return (ans <= flagTime ? true : false);
	}

	public static String changeDateTime(long getTime) {

		Date date = new Date(getTime);
		// HH gives a zero-padded 24-hour clock, whereas changeDateTime2 uses an AM/PM marker with
		// an unpadded 12-hour value.
		SimpleDateFormat simNow = new SimpleDateFormat("HH:mm");
		String strNow = simNow.format(date);

		return strNow;
	}
	
	public static String changeDateTime2(long getTime) {

		Date date = new Date(getTime);
		SimpleDateFormat simNow = new SimpleDateFormat("aa h:mm");
		String strNow = simNow.format(date);

		return strNow;
	}

	/**
	 * Date 날짜의 요일 구하기 [예 : "19900505" -> "토" 이런식으로 return 한다.]
	 * 
	 * @param date
	 * @param dateType
	 * @return
	 * @throws Exception
	 */

	public static String getDateDay(String date, String dateType) throws Exception {
		String day = "";

		// date must match the dateType pattern; otherwise parse throws and the exception reaches
		// the caller.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateType);
		java.util.Date nDate = dateFormat.parse(date);

		Calendar cal = Calendar.getInstance();
		cal.setTime(nDate);

		// Calendar.SUNDAY값은 1 - 일요일이다.
		int dayNum = cal.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, each mapped to a one-character
		// Korean weekday name.
		switch (dayNum) {
			case 1 :
				day = "일";
				break;
			case 2 :
				day = "월";
				break;
			case 3 :
				day = "화";
				break;
			case 4 :
				day = "수";
				break;
			case 5 :
				day = "목";
				break;
			case 6 :
				day = "금";
				break;
			case 7 :
				day = "토";
				break;

		}

		return day;
	}

	/**
	 * 요일 int형 받아서 문자열로 변환
	 */
	public static String getDateDay(int daynum) {
		String day = "";

		// Uses the same Sunday-first 1-7 numbering as Calendar.DAY_OF_WEEK; any other number
		// returns an empty string.
		switch (daynum) {
			case 1 :
				day = "일";
				break;
			case 2 :
				day = "월";
				break;
			case 3 :
				day = "화";
				break;
			case 4 :
				day = "수";
				break;
			case 5 :
				day = "목";
				break;
			case 6 :
				day = "금";
				break;
			case 7 :
				day = "토";
				break;

		}

		return day;
	}

	/*
	 * calendar를 이용한 시간비교
	 * 기준시간이되는 두 시간을 받아
	 * 현재 시간이 주어진 두시간 사이에 존재하는지 비교하는 함수
	 * isTime = 1 : 정상 타임
	 * isTime = 2 : 지각 타임
	 * isTime = 3 : 결근 타임
	 * isTime = 4 : 퇴근 시작 타임 or 퇴근 종료 타임 (지각 종료 시간도 해당)
	 * isTime = 5 : 출근 타임 시작
	 */
	public static int isTimeAfter(String StartTime,String EndTime){
		
		int isTime = 0;  
		
		Calendar cal_CurrentTime = Calendar.getInstance();
		cal_CurrentTime.set(Calendar.SECOND, 0);
		cal_CurrentTime.set(Calendar.MILLISECOND, 0);
		
		Calendar cal_StartTime = Calendar.getInstance();
		// Only hour and minute are set, so start and end keep today's date; seconds and
		// milliseconds are cleared so all three compare at minute precision.
		cal_StartTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(StartTime)));
		cal_StartTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(StartTime)));
		cal_StartTime.set(Calendar.SECOND, 0);
		cal_StartTime.set(Calendar.MILLISECOND, 0);
		
		Calendar cal_EndTime = Calendar.getInstance();
		cal_EndTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(EndTime)));
		cal_EndTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(EndTime)));
		cal_EndTime.set(Calendar.SECOND, 0);
		cal_EndTime.set(Calendar.MILLISECOND, 0);
		
		Calendar cal_12Time = Calendar.getInstance();
		cal_12Time.set(Calendar.HOUR_OF_DAY, 12);
		cal_12Time.set(Calendar.MINUTE, 0);
		cal_12Time.set(Calendar.SECOND, 0);
		

			java.util.Date date1 = cal_CurrentTime.getTime();
			java.util.Date date2 = cal_StartTime.getTime();
			java.util.Date date3 = cal_EndTime.getTime();
			// date4 is noon today and is used only in the overnight case, where it separates the
			// morning gap from the afternoon.
			java.util.Date date4 = cal_12Time.getTime();
			
			// 스타트타임보다 엔드타임이 더큼
			if(!date2.after(date3)){
				
				if(date1.after(date2)){
					if(!date1.after(date3)){
						isTime = 1;
					}else{
						isTime = 2;	
					}
				}else{
					isTime = 3;
				}
				
				if(date1.equals(date2)){
					isTime = 5;   
				}
				if(date1.equals(date3)){
					isTime = 4;
				}

				
			}
			// EX) 스타트타임이 엔드타임보다 큼 
			else{
				
				// Overnight range, start after end: with 22:00 to 6:00, 23:00 is compared with
				// 6:00 tomorrow and gives 1, 3:00 gives 1, 15:00 (after noon) gives 3 and 8:00
				// gives 2.
				if(date1.after(date2)){
					
					// 엔드타임을 다음날로 옮겨서 비교
					cal_EndTime.add(Calendar.DATE, 1);
					date3 = cal_EndTime.getTime();
					
					if(!date1.after(date3)){
						isTime = 1;
					}else{
						isTime = 2;
					}
				}else if(!date1.after(date3)){
					isTime = 1;
				}else if(date1.after(date4)){
					isTime = 3;
				}else{
					isTime = 2;
				}
				
				if(date1.equals(date2)){
					isTime = 5;
				}
				if(date1.equals(date3)){
					isTime = 4;
				}
				
			}
		
		System.out.println("isTime= " + isTime);
		return isTime;
	}			
	
	/**
	 * 시간이 경과했는지 안했는지 확인
	 * true = 경과한 시간이다
	 */
	public static boolean isTimeAfter2(String StartTime,String EndTime){
		
		boolean isTime = false;
		
		Calendar cal_CurrentTime = Calendar.getInstance();
		
		Calendar cal_StartTime = Calendar.getInstance();
		cal_StartTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(StartTime)));
		cal_StartTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(StartTime)));
		cal_StartTime.set(Calendar.SECOND, 0);

		Calendar cal_EndTime = Calendar.getInstance();
		cal_EndTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(EndTime)));
		cal_EndTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(EndTime)));
		cal_EndTime.set(Calendar.SECOND, 0);
		
		Calendar cal_24Time = Calendar.getInstance();
		// date4 is today's midnight, the lower edge of the early-morning window.
		cal_24Time.set(Calendar.HOUR_OF_DAY, 0);
		cal_24Time.set(Calendar.MINUTE, 0);
		cal_24Time.set(Calendar.SECOND, 0);
		
		
			java.util.Date date1 = cal_CurrentTime.getTime(); // 현재시간 
			java.util.Date date2 = cal_StartTime.getTime(); // 출근시간
			java.util.Date date3 = cal_EndTime.getTime(); // 퇴근시간
			java.util.Date date4 = cal_24Time.getTime();
			
			// EX) 출근시간이 더뺀거 보다 작다 출근타임빼고 EX)(00:00 ~ 스타트시간 / 엔드시간 ~ 23:59)
			if(!date2.after(date3)){
				
				if((date1.after(date4) 
					&& !date1.after(date2))){
					
					if(date1.equals(date2)){
						isTime = false;// 확인버튼을 누를수 있는 상태
					}else{
					System.out.println("자정~출근사이");
						isTime = true;// 확인버튼 누를수 없음
					}
				}else{
					isTime = false;// 확인버튼을 누를수 있는 상태

				}
				
			}
			// EX) 스타트타임이 엔드타임보다 크다 
			else{
				System.out.println("ex스타트타임이 더큼");
				
				// Overnight range: true only between the end and the start, e.g. 15:00 with 22:00
				// to 6:00; outside that window or exactly at the start gives false.
				if((date1.after(date3) 
					&& !date1.after(date2))){
					
					if(date1.equals(date2)){ 
						isTime = false;// 확인버튼 누를수 있음
					}else{
					System.out.println("6시이후 출근 사이");
						isTime = true; // 확인버튼 누를수 없음
					}
				}else{
					isTime = false; // 확인버튼 누를수 있음
				}
			}
			
		System.out.println("date1= " + date1);
		System.out.println("date2= " + date2);
		System.out.println("date3= " + date3);
		System.out.println("date4= " + date4);
		System.out.println("isTime=" + isTime);	
		
		return isTime;
	}			
	
	/**
	 * 	출퇴근은 전근무를 하고 그다음 출근이므로 24시~start시이거나 end시~12시가 전근무이므로 화면에 출퇴근 버튼을 보이면 안된다.
	 */
	public static int isTimeAfterTEST(String StartTime,String EndTime){
		
		int isTime = 0;
				
		Calendar cal_CurrentTime = Calendar.getInstance();
		cal_CurrentTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(StartTime)) );
		cal_CurrentTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(StartTime)) );
		
		Calendar cal_StartTime = Calendar.getInstance();
		cal_StartTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(StartTime)) );
		cal_StartTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(StartTime)) );
		
		Calendar cal_EndTime = Calendar.getInstance();
		cal_EndTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(EndTime)) );
		cal_EndTime.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(EndTime)) );
		
		Calendar cal_24Time = Calendar.getInstance();
		// Hour 24 is out of range, but a lenient Calendar rolls it to 00:00 of the next day, so
		// date4 is the end of today while date5 is its start.
		cal_24Time.set(Calendar.HOUR_OF_DAY, 24);
		cal_24Time.set(Calendar.MINUTE, 0);
		cal_24Time.set(Calendar.SECOND, 0);
		
		Calendar cal_0Time = Calendar.getInstance();
		cal_0Time.set(Calendar.HOUR_OF_DAY, 0);
		cal_0Time.set(Calendar.MINUTE, 0);
		cal_0Time.set(Calendar.SECOND, 0);

		java.util.Date date1 = cal_CurrentTime.getTime();
		java.util.Date date2 = cal_StartTime.getTime();
		java.util.Date date3 = cal_EndTime.getTime();
		java.util.Date date4 = cal_24Time.getTime();
		java.util.Date date5 = cal_0Time.getTime();
		
		
		// 새벽(자정)경계를 넘어가지 않음, 즉 스타트타임보다 엔드타임이 더 큼
		if(!date2.after(date3)){ // date2 <= date3
			System.out.println("스타트타임보다 엔드타임이 더큼");
			if(date1.after(date2)){
				if(!date1.after(date3)){
					isTime = 1;
				}else{ //같은 자정 영역안에서만 
					isTime = 2;
				}
			}else{ //date1 <= date2
				isTime = 3;    
			}
			
			if(date1.equals(date2)){
				isTime = 5;   
			}
			if(date1.equals(date3)){
				isTime = 4;
			}
		}
		else{ // date2>date3
			System.out.println("엔드타임보다 스타트타임이 더큼");
			// Overnight range: up to the coming midnight, a time after the start gives 1 and any
			// other time 3. Beyond it, a time up to the end gives 1 and a later one gives 2.
			if( !date1.after(date4) ){

				if(date1.after(date2)){  
					isTime = 1;
				}else{
					isTime = 3;    
				}
			}else{ //date1>date4
				if(date1.after(date5)){

					if(!date1.after(date3)){
						isTime = 1;
					}else{
						isTime = 2;
					}
				}else{
					isTime = 1;      
				}	
			}	
		}
		
		
		
		
		System.out.println("date1= " + date1);
		System.out.println("date2= " + date2);
		System.out.println("date3= " + date3);
		System.out.println("date4= " + date4);
		System.out.println("date5= " + date5);
		
		return isTime;

	}			
		
	
	/*
	 * 받아온 시간에 파라미터로 받은 분을 더해주는 함수
	 */
	public static String setTimePlus(String time ,int plusTime){
		
		// 현재 시간으로 Calendar에 시간 설정
		Calendar cal = Calendar.getInstance(); 
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(time)) );
		// Minutes are added before reading back, so a lenient Calendar carries overflow into the
		// hour: 50 plus 20 becomes 10 past the next hour. Since only hour and minute are read,
		// 23:50 plus 20 wraps to 00:10.
		cal.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(time)) + plusTime);
		
		// 한자리수 시간, 분을 두자리로 만들어주기 위함  
		String Hour = "";
		// Zero-padding by hand keeps the result in HH:mm form, e.g. hour 7 and minute 5 give
		// 07:05.
		if(cal.get(Calendar.HOUR_OF_DAY) < 10){
			Hour = "0" + String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		}else{
			Hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		}
		String Min = "";
		if(cal.get(Calendar.MINUTE) < 10){
			Min = "0" + String.valueOf(cal.get(Calendar.MINUTE));
		}else{
			Min = String.valueOf(cal.get(Calendar.MINUTE));
		}
			
		String retrunTime =  Hour  + ":" + Min; 
		
		return retrunTime;
	}
	
	
	/**
	 * 오늘인지 체크하는 함수 - boolean 메소드로 오늘인지 아닌지 설정한다.
	 */
	public static boolean isToday(long time) {

		// Delegates to Android's DateUtils, which tests whether the value falls on the current
		// date.
		return DateUtils.isToday(time);
		
	}

}
