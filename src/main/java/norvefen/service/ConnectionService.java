/*
 * Keeps one XMPP connection for the signed-in user alive in a background service and routes what
 * comes over it. A daemon loop started by conLoop checks the network and the connection every
 * second and calls connect when either is down. It also re-creates the open chat and, every 15
 * passes, runs setBeaconService, which drives automatic go-to-work detection through Bluetooth
 * beacon scans and Handler-posted AbsentBeaconAsyncPro tasks. Incoming packets go to
 * mPushListener, which dispatches on a numeric subject to message, document and group/member sync
 * work, while outgoing chat text arrives through the norvefen.send broadcast. The connection is
 * static, and groupSync/memberSync are shared by every sync path; setInit must run before the
 * receivers and the loop start, since both read the fields it fills.
 */
package norvefen.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.sysanex.sdk.central.Central;
import com.sysanex.sdk.central.CentralManager;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;

import norvefen.NfficeApplication;
import norvefen.absent2.AbsentCheckFragment2;
import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.common.TokenAsync;
import norvefen.common.TokenAsync.TokenCallback;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.document.AsyncForDocumentSync;
import norvefen.fellow.group.GroupAsync;
import norvefen.fellow.group.GroupAsync.GroupCallback;
import norvefen.fellow.member.MemberAsync;
import norvefen.fellow.member.MemberAsync.MemberCallback;
import norvefen.intro.ChoiceActivity;
import norvefen.main.MainActivity;
import norvefen.profile.ClientData;
import norvefen.service.AbsentBeaconAsyncPro.AbsentBeaconCallback;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.imageTest.ImageLoader;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DateUtil;
import norvefen.util.DebugLog;
import norvefen.util.EventNotiUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.HardwareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

import net.norvefen.nffice.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * xmpp 소켓서비스 
 */

@SuppressLint("NewApi")
public class ConnectionService extends Service{
	private static final String CHAT_ROOM_ACTIVITY = "ChatActivity";

	/**
	 * One-time full sync posted from onCreate while the session's group-sync marker is 0. It runs
	 * a compulsion group sync for the client's group code, then a member sync in its callback,
	 * whose own callback sets the marker to 1 so later onCreate calls skip it. Nothing starts if
	 * either shared task exists and has not reached FINISHED.
	 */
	private Handler SyncHandler  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
				if(groupSync == null || groupSync.getStatus() == Status.FINISHED){
					if(memberSync == null || memberSync.getStatus() == Status.FINISHED)
					{ 
								GroupCallback GCallback = new GroupCallback(){
									@Override
									public void groupResult(int resultCode) {
										MemberCallback mCallback = new MemberCallback(){
											@Override
											public void memberResult(int resultCode) {
												//여기서 동기화 완료 값을 세션에 저장
												mSession.setGroupSyncLastOne(1);
												GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(getApplicationContext(), mSession.getClientID(), "syncBackGround_", "event = S");
											}
										};
										// On Honeycomb and later, plain execute() runs AsyncTasks
										// one at a time on a shared serial executor, so the pool
										// executor lets this sync run beside other tasks; older
										// versions only offer execute().
										if(AndroidVersionCheck.hasHoneycomb())
										{
											memberSync = (MemberAsync) new MemberAsync(ConnectionService.this.getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION, mCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
										}
										else{
											memberSync = (MemberAsync) new MemberAsync(ConnectionService.this.getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION, mCallback,false).execute("");
										}
									}
								};
								if(AndroidVersionCheck.hasHoneycomb())
								{
									groupSync = (GroupAsync) new GroupAsync(ConnectionService.this.getApplicationContext(), GroupAsync.TYPE_COMPULSION_SYNCHRONIZIATION, GCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mClientData.getGroupCode());
								}
								else
								{
									groupSync = (GroupAsync) new GroupAsync(ConnectionService.this.getApplicationContext(), GroupAsync.TYPE_COMPULSION_SYNCHRONIZIATION, GCallback,false).execute(mClientData.getGroupCode());
								}
					}
				}
		};
	};
	
	/**
	 * Periodic background sync: a plain group sync followed by a member sync. The next pass is
	 * posted only from the member callback, so the cycle goes on only through passes that get past
	 * the running-task check above.
	 */
	private Handler RandomSync  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
				if(groupSync == null || groupSync.getStatus() == Status.FINISHED){
					if(memberSync == null || memberSync.getStatus() == Status.FINISHED)
					{ 
								GroupCallback GCallback = new GroupCallback(){
									@Override
									public void groupResult(int resultCode) {
										MemberCallback mCallback = new MemberCallback(){
											@Override
											public void memberResult(int resultCode) {
												// Next delay is nextInt(43200000), which gives 0 to
												// 43,199,999, plus 1,080,000, so between 1,080,000
												// and 44,279,999 ms (18 minutes to just over 12.3
												// hours).
												RandomSync.sendEmptyMessageDelayed(0, ((new Random().nextInt(43200000))+1080000));
											}
										};
										if(AndroidVersionCheck.hasHoneycomb())
										{
											memberSync = (MemberAsync) new MemberAsync(ConnectionService.this.getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION, mCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
										}
										else{
											memberSync = (MemberAsync) new MemberAsync(ConnectionService.this.getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION, mCallback,false).execute("");
										}
									}
								};
								if(AndroidVersionCheck.hasHoneycomb())
								{
									groupSync = (GroupAsync) new GroupAsync(ConnectionService.this.getApplicationContext(), GroupAsync.TYPE_SYNCHRONIZIATION, GCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
								}
								else
								{
									groupSync = (GroupAsync) new GroupAsync(ConnectionService.this.getApplicationContext(), GroupAsync.TYPE_SYNCHRONIZIATION, GCallback,false).execute("");
								}
					}
				}
		};
	};
	
	/**
	 * Group then member sync with no follow-up, posted 500 ms after push subjects 410 and 421 and
	 * after the group add for 420. Posts that arrive while a sync is still running are dropped by
	 * the FINISHED checks, not queued.
	 */
	private Handler GMSync = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(groupSync == null || groupSync.getStatus() == Status.FINISHED)
			{
				if(memberSync == null || memberSync.getStatus() == Status.FINISHED)
				{
					GroupCallback GCallback = new GroupCallback(){
						@Override
						public void groupResult(int resultCode) {
							MemberCallback mCallback = new MemberCallback(){
								@Override
								public void memberResult(int resultCode) {
								}
							};
							if(AndroidVersionCheck.hasHoneycomb())
							{
								memberSync = (MemberAsync) new MemberAsync(ConnectionService.this.getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION, mCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
							}
							else{
								memberSync = (MemberAsync) new MemberAsync(ConnectionService.this.getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION, mCallback,false).execute("");
							}
						}
					};
					if(AndroidVersionCheck.hasHoneycomb())
					{
						groupSync = (GroupAsync) new GroupAsync(ConnectionService.this.getApplicationContext(), GroupAsync.TYPE_SYNCHRONIZIATION, GCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
					else
					{
						groupSync = (GroupAsync) new GroupAsync(ConnectionService.this.getApplicationContext(), GroupAsync.TYPE_SYNCHRONIZIATION, GCallback,false).execute("");
					}
				}
			}
		};
	};

	/**
	 * Hold the last group and member tasks started here; the handlers read their status so they do
	 * not start a new chain while one is still running.
	 */
	private MemberAsync memberSync;
	private GroupAsync groupSync;
	
	private final String RESOURCE = "@chat.example"; // xmpp 고정 서버
	private final IBinder mBinder;	
	private String mMyId;	//나의 Id
	private String mCompanyID; 	//회사 ID
	/**
	 * Peer of the last chat opened; chatBinder compares against it to decide whether the
	 * sent-message tracking list must be replaced.
	 */
	private String mPreToId; //이전 채팅 상대 ID
	/**
	 * Peer of the chat currently open, or null after disableChat. The loop re-creates the chat for
	 * it after each reconnect, and mPushListener leaves plain messages from it to that chat's own
	 * listener.
	 */
	private String mToID ; 	//상대방아이디

	private SessionData mSession; 	// 저장된 세션값
	private ClientData mClientData;
	private PowerManager pm ;
	
	private Chat mChat; 
	private NotificationManager mNoti; //Notification 클래스
	/**
	 * Static, so one connection is shared by all instances of the service; closeConnection sets it
	 * back to null.
	 */
	private static Connection mConnection;	//xmpp connection
	/**
	 * Counts loop passes, not failures: it rises once a pass in any state and is reset to 0 at 180
	 * and by every conLoop call.
	 */
	private int retryCount; //connection 재시도 횟수 카운트
	/**
	 * Set when a connect attempt or the network fails and cleared once a pass finds the connection
	 * up; onDestroy registers the restart alarm only while it is false.
	 */
	private boolean errorFlag;
	/**
	 * True from the loop's own 180-pass disconnect until the next successful connect; while set,
	 * the loop does not broadcast the disconnected state, so that planned reconnect stays silent.
	 */
	private boolean retryFlag;
	private Thread mBeaconThread;
	private volatile Thread mConnectThread;
	/**
	 * Loop condition. Failures set it to false, but relogin calls conLoop, which sets it back to
	 * true, so the same thread keeps looping; only a token error or onDestroy leaves it false.
	 */
	volatile boolean isStop;   //connection 재시도 플래그
	private volatile boolean destroyed; // onDestroy ran: no loop goes on, whatever relogin sets
	
	/**
	 * Static gate for beacon work: onInSideTime starts anything only while it is true. A go-work
	 * failure or success sets it false, while network errors and the before- and after-window
	 * callbacks set it true again.
	 */
	public static boolean isBtw = true; // 비콘 체크중지 플레그
	
	/**
	 * One single-entry map per sent message, from message ID to its MessageThread.
	 * serverGetClientMessage removes the entry when the server's 400 reply arrives, and chatBinder
	 * replaces the whole list when the peer changes.
	 */
	private ArrayList<HashMap<String, MessageThread>> msgThreadList ;
	private HashMap<String, MessageThread> msgThreadMap ;

	private CentralManager centralManager;	 //비콘 매니저 
	private AbsentBeaconAsyncPro mAbsentBeaconAsyncPro = null;
	private BluetoothAdapter mBluetoothAdapter; //블루투스 어댑터
	private PackageReceiver pReceiver;
	
	public boolean beforeStartTime = false;	//자동출근 가능시간 인지 판별하는 플래그
	
	public static boolean isTokenER = false; //토큰오류발생 플래그
	public static boolean isBeaconStartNotiProgeass = false;
	/**
	 * The success and failure paths of the beacon checks turn the adapter off only when this is
	 * set, so Bluetooth the user turned on is left on.
	 */
	static boolean isTempBlueToothON = false; //자동출근을 위해 임시로 블루투스를 켰는지 여부
	NotificationCompat.Builder builder;

	public ConnectionService() {
		mBinder = new LocalBinder();
	}
	
	/**
	 * Handed to bound clients through onBind; chatBinder is how a chat screen opens a chat with a
	 * peer.
	 */
	public class LocalBinder extends Binder{
		public void chatBinder(String toID){ // 새로운 채팅방이 열리면 메세지 스레드 목록 초기화
			if(!mPreToId.equals(toID))
			{
				setMsgThreadReset();
			}
			// Failures are only printed. createChat stores the peer before it touches the
			// connection, so a call made while mConnection is null throws here but still leaves
			// the peer for the loop to use.
			try {
				createChat(toID);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drops tracking of messages sent to the previous peer; their threads can no longer be reached
	 * by serverGetClientMessage.
	 */
	private void setMsgThreadReset()
	{
		msgThreadList = new ArrayList<HashMap<String, MessageThread>>();
	}
	
	/**
	 * Registers the send, logout, absent-check and token-alarm receivers plus a package add,
	 * remove and replace receiver; onDestroy unregisters each of them, so a receiver added here
	 * must also be removed there.
	 */
	private void setReceivers() {
		/**
		 * 이벤트 리시버들 등록부
		 */
		registerReceiver(mSendReceiver,new IntentFilter("norvefen.send"));
		registerReceiver(LogOutReciver,new IntentFilter("norvefen.logout")); 
		registerReceiver(AbsentReciver,new IntentFilter("norvefen.absentcheck")); 
		registerReceiver(mTokenAlarmReceiver, new IntentFilter("norvefen.tokenalarm"));
		
		IntentFilter pFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		pFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		pFilter.addDataScheme("package");
		pReceiver = new PackageReceiver();
		registerReceiver(pReceiver, pFilter);
	}
	
	/**
	 * Opens the connection with the chat server, port and certificate held in the session, and
	 * logs in as "<id>!<company>" with resource "m" (id u1 and company c9 give u1!c9). Receipt
	 * providers are registered and automatic receipts enabled before login, and mPushListener is
	 * added together with the login. Any failure propagates to the loop's catch.
	 */
	private void connect() throws Exception{
		PacketFilter mPacketFilter = null;
		
		mPacketFilter =  new PacketTypeFilter(Message.class);
		
		String chatServer = mSession.getChatServer();
		// Integer.parseInt throws on a missing or non-numeric port, and the loop treats that like
		// any other connect failure.
		int chatPort = Integer.parseInt(mSession.getChatPort());
		String certificate = mSession.getCertificate();
		ConnectionConfiguration config = new ConnectionConfiguration(chatServer,chatPort,mCompanyID);
		config.setCompressionEnabled(true); //데이터 압축
		config.setSASLAuthenticationEnabled(false);
		config.setReconnectionAllowed(true);
		config.setSecurityMode(SecurityMode.enabled);
		if(mConnection == null || mConnection.isConnected() || !mConnection.isAuthenticated())
		{
			mConnection = new XMPPConnection(config);
		}
		mConnection.connect();
		ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
		ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
		DeliveryReceiptManager.getInstanceFor(mConnection).enableAutoReceipts();
		DeliveryReceiptManager.getInstanceFor(mConnection).addReceiptReceivedListener(new ReceiptReceivedListener() {
			
			@Override
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				Log.v("onReceiptReceived", fromJid + ", " + toJid + ", " + receiptId); 
			}
		});
		// Through this listener, a server stream error with the code conflict leads to logout.
		mConnection.addConnectionListener(mConnectionListener);
		if(mConnection == null || mConnection.isConnected() || !mConnection.isAuthenticated())
		{
			mConnection.login(mMyId+"!"+mCompanyID, certificate, "m");
			mConnection.addPacketListener(mPushListener, mPacketFilter); // 메세지를 받으면 pushListener로 넘어간다.
		}
		
	}
	
	/**
	 * Resets the loop state and starts the connection thread only when none exists. When relogin
	 * calls this from the loop thread itself, mConnectThread is still that thread, so no new
	 * thread starts and the reset flags simply let the current loop go on. logout sets
	 * mConnectThread to null first, so its call does start a fresh thread.
	 */
	private void conLoop(){
		
		errorFlag = false;
		retryFlag = false;
		isStop = true;
		retryCount = 0;
		
		if(mConnectThread == null)
		{
			mConnectThread = new Thread(new Runnable() { 
				@Override
				public void run() {
				
					// a loop that a newer one replaced ends too
					while(isStop && !destroyed && mConnectThread == Thread.currentThread())
					{ //isStop 값이 true 면 루프~
						if(HardwareUtil.networkState(getApplicationContext()) )
						{
								// Healthy pass: clears the error state and broadcasts the
								// connected state once a second.
								if(mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated())
								{
									errorFlag = false;
									BroadCast.sendServiceErrrorToService(ConnectionService.this.getApplicationContext(),true);
								}
								else
								{
									try {
											// The disconnected state is broadcast before each
											// attempt, except for the silent reconnect that
											// follows the 180-pass disconnect.
											if(!retryFlag)
											{
												BroadCast.sendServiceErrrorToService(ConnectionService.this.getApplicationContext(),false);
											}
											connect();
											// Re-creates the chat on the new connection so the
											// open chat screen's peer has a message listener
											// again.
											if(mToID != null)
											{
												createChat(mToID); // 메세지 리스너 다시 달기.
											}
											retryFlag = false;
									} catch (Exception e) { 
										DebugLog.d("SERVICE","error = " + e.toString());
										System.out.println("Exception 발생! 리로긴 시작");
										// isStop is cleared here and then set back by relogin's
										// conLoop call. While a token error is being handled,
										// relogin is skipped, isStop stays false and the loop
										// ends, leaving logout's token callback to start a new
										// loop.
										errorFlag = true;
										isStop = false;
										if(!isTokenER)
										{
											relogin();
										} 
										if(!retryFlag)
										{
											BroadCast.sendServiceErrrorToService(getApplicationContext(),false);
										} 
									}
								}
								// Beacon check on pass 0 and on every 15th pass. setBeaconService
								// sleeps one more second on this thread, so a 15-pass cycle takes
								// at least 16 seconds.
								if(retryCount % 15 == 0){
									setBeaconService();
								}
						}
						else
						{ 	//네트워크가 끊어졌을 경우 루프 중지
							DebugLog.d("SERVICE","네트워크 문제에러! 리로긴 시작");
							errorFlag = true;
							isStop = false; //여기서 stop을 걸어서 다시 origin 으로 리로그인 시도
							relogin();
							if(!retryFlag)
							{
								BroadCast.sendServiceErrrorToService(getApplicationContext(),false);
							}
						} 
						
						try
						{
							Thread.sleep(1000); //1초 딸레이
						}
						catch(InterruptedException e)
						{
							Log.e("connect", "error = " + e.toString());
						}
						if(retryCount >= 180){ //180회가 되면 카운트를 초기화하고 연결을 끊음
							retryCount = 0;
							// With about one pass a second, this forces a reconnect after at least
							// 180 seconds; retryFlag keeps that reconnect from broadcasting the
							// disconnected state.
							retryFlag = true;
							if(mConnection != null){
								mConnection.disconnect();
							}
						}else{
							if(retryCount % 20 == 0){
							}
							retryCount++;
						}
					}//while
				}//run()
			});
			mConnectThread.setDaemon(true);	//데몬쓰레드로 설정
			mConnectThread.start(); //비동기 시작! 
		}
	}
	
	/**
	 * Shows an ongoing notification with an indeterminate progress bar under the fixed ID 3535
	 * while scanning; the flag lets BeaconEndNotiProgeass cancel it only when it was shown.
	 */
	public void BeaconStartNotiProgeass() //비콘검색중 노티뛰우기
	{
		builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setContentTitle("비콘 검색 중...")
		.setContentText(
				"출근시간 이후 블루투스를 OFF하시면 비콘검색을 종료합니다.")
				.setSmallIcon(R.drawable.icon).setDefaults(32).setOngoing(true);
		builder.setProgress(0, 0, true);
		mNoti.notify(3535, builder.build());
		isBeaconStartNotiProgeass = true;
	}
	
	public void BeaconEndNotiProgeass(){
		if(isBeaconStartNotiProgeass){
			mNoti.cancel(3535);
			isBeaconStartNotiProgeass = false;
		}
	}
	/**
	 * Maps DateUtil.isTimeAfter for the auto go-work start and end times onto the beacon listener.
	 * Results 1, 4 and 5 go to onInSideTime, 2 to onAfterTime and 3 to onBeforeTime, and any other
	 * value does nothing. It runs on the loop thread, and the trailing one-second sleep lengthens
	 * that pass.
	 */
	public void setBeaconService(){
		
		if(mSession.getIsAutoGowork()){ //자동출근설정했다면
			switch(DateUtil.isTimeAfter(mSession.getAutoGoWorkStartTime(), mSession.getAutoGoWorkEndTime()) ){
				case 1:
					mOnBeaconListener.onInSideTime();
					break;
				case 2:
					mOnBeaconListener.onAfterTime();
					break;
				case 3:
					mOnBeaconListener.onBeforeTime();
					break;
				case 4:
					mOnBeaconListener.onInSideTime();
					break;
				case 5:
					mOnBeaconListener.onInSideTime();
					break;
			}
		}
		else{
			DebugLog.d("BEACON TEST", "자동출근 OFF 상태");
		}
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
	}
	
	/**
	 * Posts with no delay, so the check runs on the handler's thread after the current receiver
	 * call returns.
	 */
	public void BeaconBlueToothCheckSync(){ //블루투스 켜졌을시 비콘으로 자동출근하는 핸들
		BeaconBlueToothCheckSync.sendEmptyMessageDelayed(0, 0);
	}
	
	/**
	 * Reached 300 ms after onInSideTime finds Bluetooth already on, and runs a GOWORKCHECK query
	 * unless a beacon task is still running. Result 1 restarts the central manager and scanning
	 * and shows the scan notification. Result -1 ends beacon work (isBtw false) and turns off
	 * Bluetooth this service turned on, and any other code leaves isBtw true so a later pass can
	 * try again. Analytics events carry the EC value when present.
	 */
	private Handler BeaconCheckSync  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DebugLog.d("BEACON TEST", "비콘체크핸들러");
			if(mAbsentBeaconAsyncPro == null || mAbsentBeaconAsyncPro.getStatus() == Status.FINISHED)
			{
				AbsentBeaconCallback ABCallback = new AbsentBeaconCallback(){
					
					@Override
					public void AbsentResult(int resultCode,HashMap<String, Object> GoWorkValues) {
						if(resultCode == 1){
							DebugLog.d("BEACON TEST", "자동출근가능>비콘스캔시작");
							// The manager is stopped, closed and set up again before scanning, so
							// every scan starts with the scan listener attached; the stop paths
							// elsewhere set it to null.
							centralManager.stopScanning();
							centralManager.close();
							setCentralManager();
							centralManager.startScanning();
							BeaconStartNotiProgeass();
							GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),  "BeaconQurey_BeaconStart_", "event = S");
						}
						else if(resultCode == -1){
							DebugLog.d("BEACON TEST", "출근F");
							isBtw = false;
							if(isTempBlueToothON)
							{
								mBluetoothAdapter.disable();
								isTempBlueToothON = false;
							}
							if(GoWorkValues != null && GoWorkValues.get("EC") != null)
							{
								GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),  "BeaconQurey_BeaconStart_", "event = F_"+GoWorkValues.get("EC").toString());
							}
						}
						else{
							DebugLog.d("BEACON TEST", "네트워크에러");
							isBtw = true;
							if(GoWorkValues != null && GoWorkValues.get("EC") != null)
							{
								GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),  "BeaconQurey_BeaconStart_", "event = N_"+GoWorkValues.get("EC").toString());
							}
						}
					}
				};
				if(AndroidVersionCheck.hasHoneycomb())
				{
					mAbsentBeaconAsyncPro = (AbsentBeaconAsyncPro) new AbsentBeaconAsyncPro(getApplicationContext(), ABCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,String.valueOf(AbsentBeaconAsyncPro.GOWORKCHECK));
				}
				else
				{
					mAbsentBeaconAsyncPro = (AbsentBeaconAsyncPro) new AbsentBeaconAsyncPro(getApplicationContext(), ABCallback).execute(String.valueOf(AbsentBeaconAsyncPro.GOWORKCHECK));
				}
			}
		};
	};
	
	/**
	 * Reached when Bluetooth turns on, and follows the same GOWORKCHECK flow as BeaconCheckSync
	 * under its own analytics labels.
	 */
	private Handler BeaconBlueToothCheckSync  = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DebugLog.d("BEACON TEST", "블루투스핸들러");
			if(mAbsentBeaconAsyncPro == null || mAbsentBeaconAsyncPro.getStatus() == Status.FINISHED)
			{
				AbsentBeaconCallback ABCallback = new AbsentBeaconCallback(){
					
					@Override
					public void AbsentResult(int resultCode,HashMap<String, Object> GoWorkValues) {
						if(resultCode == 1){
							DebugLog.d("BEACON TEST", "자동출근가능>비콘스캔시작2");
							centralManager.stopScanning();
							centralManager.close();
							setCentralManager();
							centralManager.startScanning();
							BeaconStartNotiProgeass();
							GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),  "BlueToothBeaconQurey_BeaconStart_", "event = S");
						}
						else if(resultCode == -1){
							DebugLog.d("BEACON TEST", "출근F");
							isBtw = false;
							if(isTempBlueToothON)
							{
								mBluetoothAdapter.disable();
								isTempBlueToothON = false;
							}
							if(GoWorkValues != null && GoWorkValues.get("EC") != null)
							{
								GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),  "BlueToothBeaconQurey_BeaconStart_", "event = F_"+GoWorkValues.get("EC").toString());
							}
						}
						else{
							DebugLog.d("BEACON TEST", "네트워크에러");
							isBtw = true;
							if(GoWorkValues != null && GoWorkValues.get("EC") != null)
							{
								GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),  "BlueToothBeaconQurey_BeaconStart_", "event = N_"+GoWorkValues.get("EC").toString());
							}
						}
					}
				};
				// Only results 1, 4 and 5 run the query, and only while the absent screen is not
				// using BLE; other results leave isBtw and the task unchanged.
				switch(DateUtil.isTimeAfter(mSession.getAutoGoWorkStartTime(),mSession.getAutoGoWorkEndTime())){
				
					case 1:
					case 4:
					case 5:
						isBtw = true;
						if(!AbsentCheckFragment2.isAbsentBLEON)
						{
							if(AndroidVersionCheck.hasHoneycomb())
							{
								mAbsentBeaconAsyncPro = (AbsentBeaconAsyncPro) new AbsentBeaconAsyncPro(getApplicationContext(), ABCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,String.valueOf(AbsentBeaconAsyncPro.GOWORKCHECK));
							}
							else
							{
								mAbsentBeaconAsyncPro = (AbsentBeaconAsyncPro) new AbsentBeaconAsyncPro(getApplicationContext(), ABCallback).execute(String.valueOf(AbsentBeaconAsyncPro.GOWORKCHECK));
							}
						}
						break;
				}
			}
		};
	};
	
	/**
	 * Posted 100 ms after a listed beacon is seen, with its address under "data", and sends a
	 * GOWORKBEACON request for that address. Result 1 shows the go-work notification, ends beacon
	 * work, turns off temporary Bluetooth and tells the absent screens to refresh. Result -1 ends
	 * beacon work the same way without those steps, 0 leaves isBtw true so a later inside-time
	 * pass checks and scans again, and other codes change nothing.
	 */
	private Handler BeaconGoworkSync  = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			DebugLog.d("BEACON TEST", "비콘출근핸들러");
			
			if(mAbsentBeaconAsyncPro == null || mAbsentBeaconAsyncPro.getStatus() == Status.FINISHED)
			{
				AbsentBeaconCallback ABCallback = new AbsentBeaconCallback(){
					@Override
					public void AbsentResult(int resultCode,HashMap<String, Object> GoWorkValues) {
						if(resultCode == 1){
							GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(), "BeaconGowork_","AutoGoWork = S");
							DebugLog.d("BEACON TEST", "자동출근하기!");
							EventNotiUtil.BeaconNoti(getApplicationContext(), GoWorkValues);
							isBtw = false; 
							if(isTempBlueToothON)
							{
								mBluetoothAdapter.disable();
								isTempBlueToothON = false;
							}
							BroadCast.sendAbsentMenuTime(getApplicationContext());
							BroadCast.sendAbsentPage(getApplicationContext());
							
						}
						else if(resultCode == -1){ //출근 F
							if(GoWorkValues != null && GoWorkValues.get("EC") != null)
							{
								GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(), "BeaconGowork_","AutoGoWork = F_"+GoWorkValues.get("EC").toString());
							}
							DebugLog.d("BEACON TEST", "에러로 인한 출근실패 멈춤");
							isBtw = false; 
							if(isTempBlueToothON)
							{
								mBluetoothAdapter.disable();
								isTempBlueToothON = false;
							}
						}
						else if(resultCode == 0){ //네트웍에러
							if(GoWorkValues != null && GoWorkValues.get("EC") != null)
							{
								GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(ConnectionService.this.getApplicationContext(), mSession.getClientID(),"BeaconGowork_","AutoGoWork = N_"+GoWorkValues.get("EC").toString());
							}
							DebugLog.d("BEACON TEST", "네트워크 에러로 인한 출근실패 다시시도");
							isBtw = true; 
						}
					}
				};
				// Bundle.getString gives null when the entry is missing, and that null is passed
				// on as the address.
				String Address = msg.getData().getString("data");
				if(AndroidVersionCheck.hasHoneycomb())
				{
					mAbsentBeaconAsyncPro = (AbsentBeaconAsyncPro) new AbsentBeaconAsyncPro(getApplicationContext(), ABCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,String.valueOf(AbsentBeaconAsyncPro.GOWORKBEACON),Address);
				}
				else
				{
					mAbsentBeaconAsyncPro = (AbsentBeaconAsyncPro) new AbsentBeaconAsyncPro(getApplicationContext(), ABCallback).execute(String.valueOf(AbsentBeaconAsyncPro.GOWORKBEACON),Address);
				}
				
			}
		};
	};
	
	/**
	 * Registered in onCreate for adapter state changes, and acts only while auto go-work is on. It
	 * reads the adapter's current state rather than the intent extra: on or turning on starts the
	 * Bluetooth check, and any other state stops a scan and clears its notification.
	 */
	public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.d("BEACON TEST", "블루투스리시버");
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if(mSession.getIsAutoGowork())
				{
					if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON  || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON )
					{
						DebugLog.d("BEACON TEST", "블루투스 켜짐");
						BeaconBlueToothCheckSync();
					}
					else
					{
						DebugLog.d("BEACON TEST", "블루투스 꺼짐");
						if(centralManager != null ){ 
							BeaconEndNotiProgeass();
							centralManager.stopScanning();
							centralManager.setPeripheralScanListener(null);
							DebugLog.d("BEACON TEST", "비콘멈춰!");
							centralManager.close();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Compares each scanned device address with the session's beacon list. On the first match it
	 * stops and closes the scan, detaches itself, and hands the address to BeaconGoworkSync 100 ms
	 * later; devices not on the list change nothing.
	 */
	PeripheralScanListener mPeripheralScanListener = new PeripheralScanListener(){ //비콘 스캔 리스너
		@Override
		public void onPeripheralScan(Central central, Peripheral peripheral) { //비콘뭐 발견하면
			String BDAddress = peripheral.getBDAddress();
			
			for(int i = 0; i < mSession.getBeaconList().size(); i++){
				if(BDAddress.equals(mSession.getBeaconList().get(i))){
					DebugLog.d("BEACON TEST", "비콘발견!");
					BeaconEndNotiProgeass();
					centralManager.stopScanning();
					DebugLog.d("BEACON TEST", "비콘멈춰!");
					centralManager.setPeripheralScanListener(null);
					centralManager.close();
					Bundle data = new Bundle();
					data.putString("data", BDAddress);
					android.os.Message msg = BeaconGoworkSync.obtainMessage();
					msg.setData(data);
					BeaconGoworkSync.sendMessageDelayed(msg, 100);
					break;
				}
			}
		}
	};
	
	/**
	 * Gets the manager instance, initialises it with the application context and attaches the scan
	 * listener. onCreate calls this only on Android 4.3 or later, so centralManager stays null on
	 * older devices, and onInSideTime checks for that.
	 */
	private void setCentralManager(){
		centralManager = CentralManager.getInstance();
		centralManager.init(getApplicationContext());
		centralManager.setPeripheralScanListener(mPeripheralScanListener);
	}
	
	/**
	 * Order matters: setInit fills the session, notification and adapter fields that the
	 * receivers, the loop and the beacon code read. The first random sync is 5,000 to 43,204,999
	 * ms away. The restart alarm is cancelled because the service is running again, and onDestroy
	 * registers it again.
	 */
	@Override
	public void onCreate() {
		System.out.println("서비스살아남");
		Random r = new Random();
		RandomSync.sendEmptyMessageDelayed(0, r.nextInt(43200000)+5000);
    setInit();
    ServiceRestart.unregisterRestartAlram(this); //인텐트  UnRegister 처리 
    setReceivers();
	conLoop();
	registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	isTokenER = false;
	EventBeacon eb = new EventBeacon();
	eb.setUseCheckListener(mOnBeaconListener);
	if(AndroidVersionCheck.hasJellyBean_4_3()){ //jellyBean2 ver4.3 이상부터 지원
		setCentralManager();
	}

	if(mSession.getGroupSyncLastOne() ==0)	SyncHandler.sendEmptyMessageDelayed(0, 5000);
	TokenAlarmService.registerTokenAlarm(getApplicationContext());
    super.onCreate();
	}
	
	/**
	 * Must run before anything that reads mSession, mNoti, pm or mBluetoothAdapter. The user and
	 * company IDs are read once here, so connect logs in with the values the session held when the
	 * service was created.
	 */
	public  void setInit()
	{
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mNoti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mSession = new SessionData(getApplicationContext());
		mClientData = new ClientData(getApplicationContext());
		mPreToId = "";
		mMyId = mSession.getClientID();// step1 로그인성공후 sharedPreference에 저장된 ID 셋팅
		mCompanyID = mSession.getCompanyID(); //step2 로그인성공후 sharedPreference 에 저장된 CompanyID 셋팅.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	 /**
	  * Returns 1, the value of Service.START_STICKY, so the system recreates the service after
	  * killing it. The super.onCreate call does not run this class's setInit or conLoop again.
	  */
	 @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         super.onCreate();
         return 1;
     }

	/**
	 * Stops the loop and closes the shared connection first. The restart alarm is registered only
	 * after a stop with no connection or token error, so a logout that ends in stopSelf does not
	 * bring the service back. While auto go-work is on, the beacon alarm is set for the start
	 * time.
	 */
	@Override
	public void onDestroy() {
		System.out.println("서비스죽음");
		destroyed = true;
		isStop = false; // the loop ends and the static connection closes: no chat of this user outlives the service
		closeConnection();
		if(mAbsentBeaconAsyncPro != null )
		{
			if(mAbsentBeaconAsyncPro.getStatus() == Status.RUNNING){
				mAbsentBeaconAsyncPro.cancel(true);
			}
		}
		
		if(!errorFlag && !isTokenER) ServiceRestart.registerRestartAlram(this);
		
		if(mSession.getIsAutoGowork())
		{
			BeaconAlarmService.registerBeaconAlarm(getApplicationContext(), mSession.getAutoGoWorkStartTime());
		}
		unregisterReceiver(AbsentReciver);
		unregisterReceiver(mSendReceiver);
		unregisterReceiver(LogOutReciver);
		unregisterReceiver(bluetoothReceiver);
		unregisterReceiver(mTokenAlarmReceiver);
		if(pReceiver != null)
		{
			unregisterReceiver(pReceiver);
		}
		TokenAlarmService.cancleTokenAlarm(getApplicationContext());
		TokenAlarmService.cancleRestartTokenAlarm(getApplicationContext());
		isTokenER = false;
		super.onDestroy();
	}
	
	public void createChat(String toID) throws IOException,XMPPException,NullPointerException{ 
		String serviceName = "!"+ mCompanyID + RESOURCE; // 상대방 JID 뒷부분 만들기 
		// kept first: with no connection yet, the loop makes this chat once it is connected
		mToID = toID;
		mPreToId = toID;
		final ChatManager chatManager = mConnection.getChatManager();
		
		mChat = chatManager.createChat(mToID+serviceName, new MessageListener() { //chatting 함수
			@Override
			public void processMessage(Chat chat, Message message) {
				String from = getFromID(message);
				MessageProcess.processMessage(getApplicationContext(), message, from, mNoti, pm,from);
			}
		});
	}
	
	/**
	 * Clears the open peer and removes the chat's listeners. With no peer open, mPushListener
	 * processes every plain message itself, because no sender ID equals null.
	 */
	public void disableChat(){
		mToID = null;
		if(mChat != null){
			Collection<MessageListener> listeners = mChat.getListeners();
			for(MessageListener m : listeners){
				mChat.removeMessageListener(m);
			}
		}
	}
	
	@Override
	public 	
	IBinder onBind(Intent arg0) { //binding
		return mBinder;
	}
	
	/**
	 * Called when the last client unbinds; closing the chat sends plain messages from that peer
	 * through mPushListener again. Returning true asks the system to call onRebind on the next
	 * bind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		disableChat();
		return true;
	}
	
 	/**
 	 * Handles norvefen.send by building a message with body, type and attach properties, using the
 	 * generated packet ID followed by the current time in ms as its ID. Offline or without
 	 * network, the message is recorded as failed. Otherwise a MessageThread is started and listed
 	 * under that ID before sending, so the server's 400 reply can reach it, and a delivery-receipt
 	 * request is added.
 	 */
 	private BroadcastReceiver mSendReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
			Message message = new Message();
			String attach = intent.getStringExtra("attach");
			int messageType = intent.getIntExtra("msg_type", 0);
			String content =intent.getStringExtra("content");
			message.setBody(content);
			message.setProperty("type", messageType);
			message.setProperty("attach", attach);
			String messageID = message.getPacketID()+System.currentTimeMillis();
			if(mConnection == null  || !mConnection.isConnected() || !HardwareUtil.networkState(getApplicationContext())){
				try {
					ChatControl.messageFailProcess(context, messageID, content, messageType, mToID, attach);
					BroadCast.sendChatBroadCast(getApplicationContext());
				} catch (Exception e) {
					Log.e("SendMessageError", e.toString());
				}
			}
			else{
				try {
					
					message.setPacketID(messageID);
					
					MessageThread msgThread = new MessageThread(getApplicationContext(), messageID, mToID, message,content);
					msgThread.start();
					msgThreadMap = new HashMap<String, MessageThread>();
					msgThreadMap.put(messageID,msgThread);
					msgThreadList.add(msgThreadMap);
					ChatControl.messagePreProcess(context, messageID, content, messageType, mToID, attach);
					DeliveryReceiptManager.addDeliveryReceiptRequest(message);
					
					// Exceptions are only logged, and by then the message has already been
					// recorded by messagePreProcess and its thread started.
					mChat.sendMessage(message);
					
					BroadCast.sendChatBroadCast(getApplicationContext());
					
					
					
				} catch (XMPPException e) {
					Log.e("SendMessageError", e.toString());
				}catch(Exception e){
					Log.e("SendMessageError", e.toString());
				}  
			}
		}
	};

 	/**
 	 * Fired by the token alarm, it refreshes the token with TokenAsync. Result -1 counts as
 	 * success and cancels the retry alarm, and any other code schedules the retry alarm.
 	 */
 	private BroadcastReceiver mTokenAlarmReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			System.out.println("토큰알람");
			TokenCallback tokenCallback = new TokenCallback() {
				
				@Override
				public void tokenResult(int resultCode) {
					if(resultCode == -1)	
					{
						System.out.println("토큰성공");
						TokenAlarmService.cancleRestartTokenAlarm(getApplicationContext());
						GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(getApplicationContext(), mSession.getClientID(), "토큰", "토큰성공");
					}
					else{
						System.out.println("토큰실패");
						TokenAlarmService.reStartTokenAlarm(getApplicationContext());
						GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(getApplicationContext(), mSession.getClientID(), "토큰", "토큰실패");
					}
				}
			};
			TokenAsync tokenAsync = new TokenAsync(getApplicationContext(), tokenCallback,false);
			tokenAsync.execute();
			GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(getApplicationContext(), mSession.getClientID(), "토큰","알람성공");
		}
	};
	
	private String getFromID(Message message){
		String from = message.getFrom().split("!")[0]; 
		return  from;
	}
	
	/**
	 * Same split on the recipient JID.
	 */
	private String getToID(Message message){
		String from = message.getTo().split("!")[0]; 
		return  from;
	}
	/**
	 * 서버의 수신 확인을 해당 메세지 스레드에 전달
	 */
 	private void serverGetClientMessage(String messageID, Message message,String subject){
		MessageThread m;
		for(int i = 0; i < msgThreadList.size(); i++){
			HashMap<String, MessageThread> result = msgThreadList.get(i);
			if(result.get(messageID) != null){
				m  = result.get(messageID);
				m.valueTest(messageID,message,subject);
				msgThreadList.remove(i);
				break;
			}
		}
	}
 	/**
 	 * Receives every message packet on the connection. A non-empty subject is a numeric command:
 	 * 400 is the server's reply to a sent message, 402 an attachment, 410, 420 and 421
 	 * group/member refreshes, and 430 to 432 member add, delete and update. The codes 380, 371,
 	 * 370, 30 to 36 and 301 go to MessageProcess or a document sync, 450 clears two cached images,
 	 * and unknown numbers are ignored.
 	 */
 	private PacketListener mPushListener = new PacketListener() {
	
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override 		// Push Vo객체 receive 부분
		public void processPacket(Packet packet) {
			Message message = (Message)packet;
			Log.e("PacketListener", message.toXML());
			String fromID = getFromID(message);
			String subject =  message.getSubject();
			String messageID = message.getPacketID();
			
			if(subject != null && !subject.equals("") ){
				switch(Integer.parseInt(subject))
				{
					case 400:
						serverGetClientMessage(messageID,message,"");
						break;
					case 402:
						MessageProcess.attachMessage(getApplicationContext(), message.getBody(), pm, mNoti, mToID);
						break;
					case 410: 		//그룹멤버 업데이트
						GMSync.sendEmptyMessageDelayed(0, 500);
						break;
					case 420: 		//직원 업데이트
						// A group add with the body, then the group/member refresh once it
						// returns.
						GroupCallback gCallback = new GroupCallback(){
							@Override
							public void groupResult(int resultCode) {
									GMSync.sendEmptyMessageDelayed(0, 500);
							}
						};
						if(AndroidVersionCheck.hasHoneycomb())
						{
							new GroupAsync(getApplicationContext(), GroupAsync.TYPE_ADD,gCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message.getBody());
						}
						else
						{
							new GroupAsync(getApplicationContext(), GroupAsync.TYPE_ADD,gCallback,false).execute(message.getBody());
						}
						break;
					case 421: //팀원삭제
						GMSync.sendEmptyMessageDelayed(0, 500);
						break;
					case 430: //팀원변경
					case 431:
					case 432:
					{
						// pType maps 430, 431 and 432 to the member add, delete and update types;
						// the body and type are final copies for the nested callbacks.
						final int pType = setProcessType(Integer.parseInt(subject));
						final String pBody = message.getBody();
						try{
							JSONObject jsonValue = new JSONObject(message.getBody());
							String jsonUserID = jsonValue.optString("userID","");
							String depID = jsonValue.optString("department","");
							// When the change concerns this user, a compulsion group sync for the
							// body's department runs first and the member change follows in its
							// callback; otherwise only the member change runs. In both cases -1
							// broadcasts a person update and -2 falls back to syncing this user's
							// own record.
							if(mSession.getClientID().equals(jsonUserID)) //내가 변경되었을 경우.
							{

								// Both tasks must be idle, otherwise the change is dropped rather
								// than queued.
								if((groupSync == null || groupSync.getStatus() == Status.FINISHED))
								if((memberSync == null || memberSync.getStatus() == Status.FINISHED))
								{ 
									GroupCallback cCallback = new GroupCallback(){
										@Override
										public void groupResult(int resultCode) {
											MemberCallback mCallback = new MemberCallback(){
												@Override
												public void memberResult(int resultCode2) {
													if(resultCode2 == -1)
													{
														BroadCast.sendPersonUpdate(getApplicationContext());	
													}
													else if(resultCode2 == -2)
													{
														if(AndroidVersionCheck.hasHoneycomb())
														{
															memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION_ONE , null,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSession.getClientID());
														}
														else
														{
															memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION_ONE , null,false).execute(mSession.getClientID());
														}
													}
												}
											};
											if(AndroidVersionCheck.hasHoneycomb())
											{
												memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), pType , mCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pBody);
											}
											else
											{
												memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), pType , mCallback,false).execute(pBody);
											}
										}
									};
									if(AndroidVersionCheck.hasHoneycomb())
									{
										groupSync = (GroupAsync) new GroupAsync(getApplicationContext(), GroupAsync.TYPE_COMPULSION_SYNCHRONIZIATION, cCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, depID);
									}
									else
									{
										groupSync = (GroupAsync) new GroupAsync(getApplicationContext(), GroupAsync.TYPE_COMPULSION_SYNCHRONIZIATION, cCallback,false).execute(depID);
									}
								}
							}
							else
							{
								if((memberSync == null || memberSync.getStatus() == Status.FINISHED))
								{
									MemberCallback mCallback = new MemberCallback(){
										@Override
										public void memberResult(int resultCode) {
											if(resultCode == -1)
											{
												BroadCast.sendPersonUpdate(getApplicationContext());
											}
											else if(resultCode == -2)
											{
												if(AndroidVersionCheck.hasHoneycomb())
												{
													memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION_ONE , null,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSession.getClientID());
												}
												else
												{
													memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), MemberAsync.TYPE_SYNCHRONIZIATION_ONE , null,false).execute(mSession.getClientID());
												}
											}
										}
									};
									if(AndroidVersionCheck.hasHoneycomb())
									{
										memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), pType , mCallback,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message.getBody());
									}
									else
									{
										memberSync = (MemberAsync) new MemberAsync(getApplicationContext(), pType , mCallback,false).execute(message.getBody());
									}
								}
							}
								
						}catch(JSONException e){
							e.printStackTrace();
						}
						break;
					}
					case 380:
						try {
							MessageProcess.processAgree(getApplicationContext(), message);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 35:
					case 36:
						MessageProcess.processComment(getApplicationContext(), message, subject);
						break;
					case 371:
						try {
							MessageProcess.documentChange(getApplicationContext(), mToID, message, mNoti, pm);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							MessageProcess.processAgree(getApplicationContext(), message);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 370:
						try {
							MessageProcess.documentDelete(getApplicationContext(), mToID, message, mNoti, pm);
							MessageProcess.deleteDocBroadcast(getApplicationContext(), message); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
						try {
							MessageProcess.documentResponse(message, getApplicationContext(), mToID, mNoti, pm);
						} catch (Exception e1) {
							Log.e("error", e1.toString());
						}
						break;
					case 301:
						// Reads docID from the JSON body and starts a document sync with the
						// arguments docID and "1".
						String jsonString = message.getBody();
						JSONObject jObject = null;
						try {
							jObject = new JSONObject(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String docID = jObject.optString("docID");
						if(AndroidVersionCheck.hasHoneycomb())
						{
							new AsyncForDocumentSync(getApplicationContext(),1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docID,"1");
						}
						else
						{
							new AsyncForDocumentSync(getApplicationContext(),1).execute(docID,"1");
						}
						break;
					case 450:		//image bg 지우기
						ImageLoader imgloader = ImageLoader.getInstance(getApplicationContext());
						imgloader.removeItem("nffice_intro_bg");
						imgloader.removeItem("nffice_intro_landing_bg");
						break;
					default:
						break;
				}
			}else{
				// Messages from the open chat's peer are skipped because the listener attached in
				// createChat already handles them.
				if(!fromID.equals(mToID)){
				  	MessageProcess.processMessage(getApplicationContext(),message, fromID, mNoti, pm,mToID);
				}
			}
		}
	};
	
	
	/**
	 * Holds one OnBeaconListener; onCreate gives it mOnBeaconListener.
	 */
	public class EventBeacon{ //인터페이스 이벤트 리스너
		private OnBeaconListener mOnBeaconListener;

		public void setUseCheckListener(OnBeaconListener _listener)
		{
			mOnBeaconListener = _listener;
			
		}
	}
	
	/**
	 * Callbacks for where the current time falls against the auto go-work window; setBeaconService
	 * uses onInSideTime, onBeforeTime and onAfterTime.
	 */
	public interface OnBeaconListener{
		public void onSameEndTime();
		public void onSameStartTime();
		public void onInSideTime();
		public void onBeforeTime();
		public void onAfterTime();
	}
	
	/**
	 * Set when an absent-check pause actually stopped a running scan; a later resume restores
	 * isBtw only if it is set, and then clears it.
	 */
	boolean tmpBtw = false;
	OnBeaconListener mOnBeaconListener = new OnBeaconListener(){
		@Override
		public void onSameEndTime() {
		}
		
		@Override
		public void onSameStartTime() {
		}
		
		// Does nothing unless isBtw is true and the manager exists and is not scanning. With
		// Bluetooth off, it turns the adapter on only when the auto go-work start compares to the
		// work start time as 1 or 5, and marks it as turned on here. With Bluetooth already on,
		// the go-work check runs 300 ms later.
		@Override
		public void onInSideTime() {
			DebugLog.d("BEACON TEST", "사이에 있음="+(isBtw));
			if(isBtw && centralManager != null){ //isBtw 시간내에만 동작하게끔.
				if(!centralManager.isScanning()){
					if(mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON){
						beforeStartTime = false;
						
						DebugLog.d("BEACON TEST", "mSession.getStartTime()="+mSession.getStartTime());
						switch(DateUtil.isTimeAfter(mSession.getAutoGoWorkStartTime(), mSession.getStartTime()))
						{
							case 1 :
							case 5 :
								beforeStartTime = true;
								DebugLog.d("BEACON TEST", "사이에 있는데 출근시간전");
								break;
							case 2 :
							case 3 :
							case 4 :
								beforeStartTime = false;
								DebugLog.d("BEACON TEST", "사이에 있는데 출근시간후");
								break;
						}
						
						if(beforeStartTime)
						{
							DebugLog.d("BEACON TEST", "블루투스 켜기");
							// enable() only requests the change; the work continues when
							// bluetoothReceiver sees the adapter on.
							mBluetoothAdapter.enable();
							isTempBlueToothON = true; //자동출근을 위해 블루투스켬.
						}
					}else{
						DebugLog.d("BEACON TEST", "블루투스 켜져있음");
						BeaconCheckSync.sendEmptyMessageDelayed(0, 300);
						isTempBlueToothON = false;
					}
				}else{
					DebugLog.d("BEACON TEST", "스캐닝중");
				}
			}
		}
		
		@Override
		public void onBeforeTime() {
			DebugLog.d("BEACON TEST", "시작시간 전");
			isBtw = true;
		}
		
		@Override
		public void onAfterTime() {
			DebugLog.d("BEACON TEST", "엔드시간 지남");
			if(!AbsentCheckFragment2.isAbsentBLEON){
				if(centralManager != null ){
					if(centralManager.isScanning()){
						BeaconEndNotiProgeass();
						centralManager.stopScanning();
						centralManager.setPeripheralScanListener(null);
						DebugLog.d("BEACON TEST", "비콘멈춰!");
						centralManager.close();
					}
				}
			}
			
			isBtw = true; //시간지나도 다시 비콘동작을 할 수 있게끔 한다.
		}
	};

	/**
	 * Detaches this service's listeners before disconnecting, so the close does not call back into
	 * mConnectionListener. It then clears the static reference, so the next connect builds a new
	 * connection.
	 */
	public void closeConnection() { //conneciont닫기
		if(mConnection != null)
		{
			mConnection.removeConnectionListener(mConnectionListener);
			mConnection.removePacketListener(mPushListener);
			if(mConnection.isConnected()){
				mConnection.disconnect();
			}
			mConnection = null;
		}
		Log.i("mConnection","closeConnection");
	}


	/**
	 * The reconnect callbacks only log. The one action is a logout when the server closes the
	 * stream with the error code conflict, which then has logout check the token before it
	 * reconnects or signs out.
	 */
	private ConnectionListener mConnectionListener =  new ConnectionListener() {
		
		@Override
		public void reconnectionSuccessful() {
			Log.e("XMPPConnectionListener", "reconnectionSuccessful ");
		}
		
		@Override
		public void reconnectionFailed(Exception arg0) {
			Log.e("XMPPConnectionListener", "reconnectionFailed = "+arg0.toString());
		}
		
		@Override
		public void reconnectingIn(int arg0) {
			Log.e("XMPPConnectionListener", "reconnectingIn = " +arg0);
		}
		
		/**
		 * 서버 측에서 서버연결이 끊었을 경우.
		 * 또는 에러가 발생하여 끊음.
		 */
		@Override
		public void connectionClosedOnError(Exception arg0) {	
			Log.e("XMPPConnectionListener", "connectionClosedOnError = "+arg0.toString());
			if(arg0 instanceof XMPPException)
			{
				XMPPException xmppEx = (XMPPException) arg0;
				final StreamError error = xmppEx.getStreamError();
				if(error != null )
				{
					final String reason = error.getCode();
					if("conflict".equals(reason))
					{
						logout();
					}
				}
			}
		}
		
		//여기 들어가랴면 연결을 스스로 끊었을때 임...
		@Override
		public void connectionClosed() {
			Log.e("XMPPConnectionListener", "connectionClosed");
		}
	};
	
	/**
	 * 430 gives TYPE_ADD, 431 gives TYPE_DELETE and 432 gives TYPE_UPDATE; any other subject gives
	 * 0.
	 */
	private int setProcessType(int subject){ //Subject가 넘어와서 Type으로 변환
		int Type = 0;
		switch(subject){
			case 430:
				Type = MemberAsync.TYPE_ADD;
				break;
			case 431:
				Type = MemberAsync.TYPE_DELETE;
				break;
			case 432:
				Type = MemberAsync.TYPE_UPDATE;
				break;
		}
		return Type;
	}

	/**
	 * Called from the loop thread on failure: it closes the connection and chat, restores the peer
	 * that disableChat cleared, and resets the loop state. The same loop thread then keeps running
	 * and connects on its next pass.
	 */
	public void relogin() {
		String toID = mToID; // the open chat is made again once reconnected (conLoop)
		closeConnection();
		disableChat();
		mToID = toID;
		conLoop();
	}
	/**
	 * Stops the loop, closes the connection and checks the token. Result -1 means the token is
	 * still good: the flags are cleared and a new loop thread starts, because mConnectThread is
	 * set to null first. Codes 1 to 5 only stop the service. Any other code stops the service and,
	 * if an activity is open, signs the user out by clearing session flags, database, preferences,
	 * image cache and app data, finishing every open activity and starting the choice screen.
	 */
	public void logout(){ // 토큰오류에러임
		// Set before stopSelf can run, so onDestroy registers no restart alarm and the loop skips
		// relogin.
		isTokenER = true;
		errorFlag = true;
		isStop = false;
		final String toID = mToID; // the open chat, made again if the token is good after all
		closeConnection(); //connection 닫기
		disableChat(); // 채팅 닫기
		final MainActivity ma = MainActivity.mMainActivity;
		TokenCallback tokenCallback = new TokenCallback() {
			@Override
			public void tokenResult(int resultCode) {
				if(resultCode == -1) //토큰성공함
				{
					DebugLog.d("BEACON TEST", "토큰에러아닌1");
					// the service goes on, its receivers still registered: only the loop starts again
					isTokenER = false;
					mToID = toID;
					mConnectThread = null;
					conLoop();
					BroadCast.sendPersonToken(getApplicationContext());
				}
				else if(resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 4 || resultCode == 5 ){
					DebugLog.d("BEACON TEST", "토큰에러아닌2");
					stopSelf();
				}
				else{
					DebugLog.d("BEACON TEST", "토큰에러임");
					stopSelf();
					// With no open activity the service stops but local data is kept; the clearing
					// below runs only when there is a screen to return to.
					if(BaseFragmentActivity.getActivityArray() == null ||BaseFragmentActivity.getActivityArray().size() == 0)
					{
						return;
					}
					isStop = false; //isStop 값이 true 면 루프~
					SessionData session = new SessionData(getApplicationContext());
					session.setLogin(false);
					session.setIsAutoGowork(false);
					
					for(int i = 0; i < BaseFragmentActivity.getActivityArray().size(); i ++)
					{
						BaseFragmentActivity.getActivityArray().get(i).finish();
					}
					DatabaseManager.DeleteDataBase(getApplicationContext());
					SharedPreferences mPref;
					mPref = getApplicationContext().getSharedPreferences("setting",MODE_PRIVATE);
					
					SharedPreferences.Editor editor = mPref.edit();
					editor.clear();
					editor.commit();

					mPref = getApplicationContext().getSharedPreferences("session",MODE_PRIVATE);
					
					editor = mPref.edit();
					editor.clear();
					editor.commit();
					
					ImageLoader imgloader = ImageLoader.getInstance(getApplicationContext());
					imgloader.clearCache();

					NfficeApplication.getInstance().clearApplicationData();
					
					
					Intent i = new Intent(ma, ChoiceActivity.class);
					// NEW_TASK with CLEAR_TASK starts the choice screen in a fresh task with the
					// old screens removed.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.putExtra("isLogOut", true);
					ma.startActivity(i);
					ma.finish();
					
					isStop = false; //isStop 값이 true 면 루프~
				}
			}
		};
		TokenAsync tokenAsync = new TokenAsync(ma, tokenCallback,false);
		tokenAsync.execute();
	}
	/**
	 * norvefen.logout runs the same token check as a server conflict error.
	 */
	private BroadcastReceiver LogOutReciver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			logout();
		}
	};
	
	/**
	 * Mode 0 pauses auto go-work: a running scan is stopped, and if a pause has stopped one, now
	 * or earlier, isBtw is cleared and a toast is shown. Mode 1 resumes only such a pause, and
	 * other modes do nothing.
	 */
	private BroadcastReceiver AbsentReciver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int mode = intent.getIntExtra("mode", 0);
			switch(mode)
			{
				case 0: //비콘멈춤
					if(centralManager != null){ 
						if(centralManager.isScanning()){
							BeaconEndNotiProgeass();
							centralManager.stopScanning();
							centralManager.setPeripheralScanListener(null);
							DebugLog.d("BEACON TEST", "비콘멈춰!");
							centralManager.close();
							tmpBtw = true; 
						}
					}
					if(tmpBtw )
					{
						Toast.makeText(getApplicationContext(), "자동출근기능이 일시 중지됩니다.",Toast.LENGTH_LONG).show();
						isBtw = false;
					}
					break;
				case 1: //비콘동작
					if(tmpBtw)
					{
						isBtw = true; //일시 중지했던 비콘동작을 다시 허용
						tmpBtw = false;
					}
					break;
			}
		}
	};
}
