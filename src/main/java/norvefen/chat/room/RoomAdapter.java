package norvefen.chat.room;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norvefen.data.SessionData;
import norvefen.emoticons.EmojiParser;
import norvefen.util.DateUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norvefen.nffice.R;

public class RoomAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<RoomData> mList;
    public LayoutInflater mInflate;
    SessionData mSession;
    int emo_width;
    int emo_height;

    public RoomAdapter(Context context, ArrayList<RoomData> array) {
        mContext = context;
        mList = array;
        mInflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSession = new SessionData(context);

        emo_width = (int) mContext.getResources().getDimension(
                R.dimen.tv_emoticon_width);
        emo_height = (int) mContext.getResources().getDimension(
                R.dimen.tv_emoticon_height);

    }

    public void reset(ArrayList<RoomData> array) {
        mList = array;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder mHolder;
        if (view == null) {
            view = mInflate.inflate(R.layout.item_room, parent, false);
            mHolder = new Holder();

            mHolder.profile = (ImageView) view
                    .findViewById(R.id.iv_profile);
            mHolder.count = (TextView) view.findViewById(R.id.tv_conunt);
            mHolder.name = (TextView) view.findViewById(R.id.tv_name);
            mHolder.time = (TextView) view.findViewById(R.id.tv_time);
            mHolder.message = (TextView) view.findViewById(R.id.tv_message);

            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        RoomData data = mList.get(position);

        if (data != null) {
            String url = StringUtil.setProfilelUrl(mContext, data.getPersonID());
            ImageUtil.setProfileImage(mContext, url, mHolder.profile, data.getPersonID());
            if (Integer.parseInt(data.getCount()) > 0) {
                mHolder.count.setVisibility(View.VISIBLE);
                mHolder.count.setText(data.getCount());
            } else {
                mHolder.count.setVisibility(View.INVISIBLE);
            }
            mHolder.name.setText(data.getPersonName());

            try {
                mHolder.time.setText(DateUtil.dateComparison(data.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Html.ImageGetter ii = new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    // strip the surrounding delimiters to get the emoticon code
                    String hexStr = source.substring(1, source.length() - 1);

                    int imageResource = mContext.getResources().getIdentifier(
                            "emo_" + hexStr, "drawable", mContext.getPackageName());
                    Drawable emoji = mContext.getResources().getDrawable(
                            imageResource);
                    emoji.setBounds(0, 0, emo_width, emo_height);
                    return emoji;
                }
            };

            String msg = data.getMessage().replace("<br />", " ");
            if (msg.length() > 200) {
                msg = msg.substring(0, 200);
            }
            final Spanned MESSAGE = Html.fromHtml(demojizedTextSpan(msg), ii, null);
            mHolder.message.setText(MESSAGE);
        }
        return view;
    }

    static class Holder {
        TextView name;
        TextView time;
        TextView count;
        TextView message;
        ImageView profile;

    }

    public String demojizedTextSpan(String text) {
        StringBuilder returnText = new StringBuilder();
        Pattern pattern = Pattern.compile("(\\([^\\)]+\\))");
        Matcher matcher = pattern.matcher(text);
        int last = 0;
        while (matcher.find()) {
            String found = matcher.group();
            returnText.append(TextUtils.htmlEncode(text.substring(last, matcher.start())));
            if (EmojiParser.IEmojiMap.get(found) != null) {
                returnText.append("<img src ='" + EmojiParser.IEmojiMap.get(found)
                        + "'/>");
            } else {
                returnText.append(TextUtils.htmlEncode(found));
            }
            last = matcher.end();
        }
        returnText.append(TextUtils.htmlEncode(text.substring(last)));

        return returnText.toString();
    }

}
