package norvefen.chat.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.BroadCast;
import norvefen.common.DefalutListAdapter;
import norvefen.common.KeyValue;
import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.select.RoomSelectActivity;
import norvefen.main.PageChange;
import norvefen.util.DebugLog;
import norvefen.util.GoogleAnalyticsUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class RoomListFragment extends SherlockFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "ROOM";
    private ListView lvList;
    private RoomAdapter mAdapter;
    private ArrayList<RoomData> mRoomList;
    PageChange mChange;
    private int count;

    @Override
    public void onAttach(Activity activity) {
        DebugLog.d(TAG, "onAttach");
        super.onAttach(activity);
        mChange = (PageChange) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreateView");
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.f_roomlist, container, false);

        lvList = (ListView) v.findViewById(R.id.lv_room_list);
        lvList.setOnItemClickListener(this);
        lvList.setOnItemLongClickListener(this);

        mRoomList = new ArrayList<RoomData>();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        getActivity().registerReceiver(roomUpdate, new IntentFilter("norvefen.room"));

        mRoomList = setList();
        sendMainRoomCount(mRoomList);
        mAdapter = new RoomAdapter(getActivity(), mRoomList);
        lvList.setAdapter(mAdapter);

        GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass()
                .getSimpleName());

    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy");
        super.onDestroy();
        getActivity().unregisterReceiver(roomUpdate);
    }

    private BroadcastReceiver roomUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mRoomList = setList();
            mAdapter.reset(mRoomList);
            sendMainRoomCount(mRoomList);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        RoomData data = mRoomList.get(position);
        mChange.chatView(data.getPersonID());
    }

    private ArrayList<RoomData> setList() {
        ArrayList<RoomData> roomArray = new ArrayList<RoomData>();
        Cursor roomCusror = DatabaseManager.openCursor(getActivity(), QueryData.searchAllRoom());

        if (roomCusror != null && roomCusror.getCount() != 0) {
            roomCusror.moveToFirst();
            do {
                String roomID = roomCusror.getString(roomCusror.getColumnIndex("_id"));
                String personID = roomCusror.getString(roomCusror.getColumnIndex("uu_id"));
                RoomData data = new RoomData();
                data.setRoomID(roomID);
                data.setTime(roomCusror.getLong(roomCusror.getColumnIndex("r_time")));
                data.setPersonID(personID);
                data.setRoomType(roomCusror.getInt(roomCusror.getColumnIndex("room_type")));
                data.setCount(setUnchekMsgCount(roomID));
                data.setPersonName(setPersonName(personID));
                data.setMessage(setChatMsg(roomID));
                roomArray.add(data);
            } while (roomCusror.moveToNext());
        }
        DatabaseManager.closeCursor(roomCusror);

        return roomArray;
    }

    private void sendMainRoomCount(ArrayList<RoomData> array) {
        int count = 0;
        for (int i = 0; i < array.size(); i++) {
            RoomData data = array.get(i);
            if (data.getCount() != null && !data.getCount().equals("")) {
                count += Integer.parseInt(data.getCount());
            }
        }
        String result;
        if (count == 0) {
            result = "";
        } else {
            result = String.valueOf(count);
        }
        BroadCast.sendMainBroadCast(getActivity(), result);
    }

    private String setUnchekMsgCount(String roomID) {
        Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchUnCheckMsg(roomID));
        String result = String.valueOf(c.getCount());
        DatabaseManager.closeCursor(c);

        return result;
    }

    private String setPersonName(String personID) {
        ReferFellow.ReferData data = ReferFellow.name_Position(getActivity(), personID);
        return data.getUserName();
    }

    private String setChatMsg(String roomID) {
        String result;
        Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchRoomMsg(roomID));
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("message"));
        } else {
            result = "";
        }

        DatabaseManager.closeCursor(c);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().equals("room")) {
            Intent i = new Intent(getActivity(), RoomSelectActivity.class);
            getActivity().startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        final RoomData data = mRoomList.get(arg2);
        ArrayList<KeyValue> items = new ArrayList<KeyValue>();
        items.add(new KeyValue("0", "대화방 들어가기"));
        items.add(new KeyValue("1", "대화방 나가기"));
        items.add(new KeyValue("2", "취소"));

        DefalutListAdapter typeAdpater = new DefalutListAdapter(items, getActivity());
        final Dialog typeDialog;
        ContextThemeWrapper dcontext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog);
        typeDialog = new Dialog(dcontext);
        typeDialog.setContentView(R.layout.common_listview);
        typeDialog.setCancelable(true);
        typeDialog.setTitle(data.getPersonName());
        ListView dialogList = (ListView) typeDialog.findViewById(R.id.list);
        dialogList.setAdapter(typeAdpater);
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                switch (position) {
                    case 0:
                        typeDialog.dismiss();
                        mChange.chatView(data.getPersonID());
                        break;
                    case 1:
                        ContextThemeWrapper dcontext = new ContextThemeWrapper(getActivity(),
                                android.R.style.Theme_Holo_Light_Dialog);
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(dcontext);
                        alert_confirm.setTitle("대화방 나가기");
                        alert_confirm.setMessage("대화방에서 나가시겠습니까? \n나가기를 하면 모든 대화내용이 삭제되고, 대화목록에서도 삭제됩니다.")
                                .setCancelable(false)
                                .setPositiveButton("확인",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String id = data.getRoomID();
                                                String whereRoom = "_id='" + id + "'";
                                                String whereChat = "room_id='" + id + "'";
                                                try {
                                                    DatabaseManager.delete(getActivity(), "room",
                                                            whereRoom);
                                                    DatabaseManager.delete(getActivity(), "chat",
                                                            whereChat);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                BroadCast.sendRoomBroadCast(getActivity());
                                            }
                                        }).setNegativeButton("취소",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                        AlertDialog alert = alert_confirm.create();
                        alert.show();

                        typeDialog.dismiss();

                        break;
                    case 2:

                        typeDialog.dismiss();
                        break;

                    default:
                        break;
                }

            }
        });

        typeDialog.show();

        return true;
    }

}
