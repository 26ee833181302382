/*
 * Renders chat rows from a database cursor, picking one of four layouts (own text message, another
 * person's text message, document card, file transfer) from each row's "v_type" column. newView
 * inflates the layout for a row and stores a view-holder as the view's tag, and bindView casts
 * that tag back and fills it, so each holder type must match the layouts newView builds for the
 * same types. Text goes through demojizedTextSpan and SpannedMESSAGE, which turn emoticon tokens
 * into inline drawables. Document cards run extra database queries on every bind for the document,
 * its type-specific details and its history. Long presses open a delete and copy dialog, failed
 * sends are resent through a broadcast, and taps on incoming files start a download task; the
 * dialog keeps the pressed row's id and text in the fields l_id and l_temp for its later
 * callbacks.
 */
package norvefen.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import norvefen.common.BroadCast;
import norvefen.common.DefalutListAdapter;
import norvefen.common.KeyValue;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.database.table.ChatTable;
import norvefen.emoticons.EmojiParser;
import norvefen.fellow.FellowDialogActivity;
import norvefen.main.PageChange;
import norvefen.test.seol.fileUpDownTest.FileDownLoadAsync;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DateUtil;
import norvefen.util.DebugLog;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norvefen.nffice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends CursorAdapter {

    /**
     * Used by newView for row layouts and by bindView to inflate one history row per entry on
     * document cards.
     */
    public LayoutInflater mInflate;
    private Context mContext;
    private String docID;

    private PageChange mChange;
    /**
     * Shared singleton from the image loading library; the constructor configures it through
     * initImageLoader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Written by LongClick_Dialog from the row that was long-pressed and read later by that
     * dialog's delete and copy callbacks, so they always describe the most recently long-pressed
     * row.
     */
    private String l_id;
    private String l_temp;

    /**
     * Pixel sizes read from dimension resources, with the float from getDimension truncated by the
     * cast; the big pair is used when a message is a lone emoticon (mode 1 in SpannedMESSAGE), the
     * small pair for emoticons inside text.
     */
    int emo_BigWidth;
    int emo_BigHeight;
    int emo_width;
    int emo_height;


    public ChatAdapter(Context context, Cursor c, PageChange Change) {
        // The third argument turns on auto-requery, so the adapter reloads the cursor when its
        // content observer reports a change.
        super(context, c, true);
        this.mContext = context;
        this.mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mChange = Change;


        // Runs on every adapter construction, passing emo_blank for all three drawable slots that
        // ImageUtil.setImageLoaderConfig takes.
        initImageLoader();

        emo_BigWidth = (int) mContext.getResources().getDimension(R.dimen.tv_big_emoticon_width);
        emo_BigHeight = (int) mContext.getResources().getDimension(R.dimen.tv_big_emoticon_height);
        emo_width = (int) mContext.getResources().getDimension(R.dimen.tv_emoticon_width);
        emo_height = (int) mContext.getResources().getDimension(R.dimen.tv_emoticon_height);
    }

    private void initImageLoader() {
        imageLoader.init(ImageUtil.setImageLoaderConfig(mContext, R.drawable.emo_blank, R.drawable.emo_blank, R.drawable.emo_blank));
    }

    /**
     * CursorAdapter.getItem moves the shared cursor to the given position and returns it, so the
     * type is read from that row.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return viewType(cursor);
    }

    /**
     * Values handled in newView and bindView are 1, 2 and 3 for the user's own messages, 11 for
     * others' messages, 4 and 12 for document cards, 7, 8 and 9 for the user's files and 13, 14
     * and 15 for others' files. Any other value gets no layout from newView.
     */
    private int viewType(Cursor c) {
        return c.getInt(c.getColumnIndex("v_type"));
    }

    /**
     * ListView requires every value returned by getItemViewType to lie in 0 to this count minus 1.
     * ChatTable.MAX_TYPE lies one above the largest "v_type" value.
     */
    @Override
    public int getViewTypeCount() {
        return ChatTable.MAX_TYPE;
    }

    //imoficon parsing
    public String demojizedTextSpan(String text) {

        // The matcher scans the original text while the replacements go into a copy, so inserted
        // img tags are never rescanned. Example: "hi (smile)" with "(smile)" in IEmojiMap becomes
        // "hi " followed by an img tag whose src is the map value, while "(nope)" with no map
        // entry stays as typed. The pattern takes the shortest parenthesised run without a closing
        // parenthesis inside, so "(a(b)" is one candidate token.
        String returnTextString = text;

        // Match pattern that looks like (:segfault:)
        Pattern pattern = Pattern.compile("(\\([^\\)]+\\))");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            String found = matcher.group();
            // Using the replace (rather than replaceAll) replaces all the
            // matches
            if (EmojiParser.IEmojiMap.get(found) != null) {
                // Because String.replace changes every occurrence, a token found again later has
                // nothing left to replace and the second pass is a no-op.
                returnTextString = returnTextString.replace(found, "<img src ='" + EmojiParser.IEmojiMap.get(found) + "'/>");
            }
        }
        return returnTextString;
    }

    /**
     * Builds a Spanned from stored message text in which each known emoticon token shows as a
     * drawable. mode 1 sizes drawables to the big emoticon dimensions and any other value to the
     * small ones; bindView passes 1 when the whole message counts as one emoticon and 2 otherwise.
     */
    @SuppressWarnings("deprecation")
    public Spanned SpannedMESSAGE(final String msg, final int mode) {

        // Html.fromHtml calls this once for every img tag and places the returned drawable at that
        // point in the text.
        Html.ImageGetter mImageGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // strip the first and last character of the source
                String str = source.substring(1, source.length() - 1);

                // getIdentifier returns 0 when no drawable named "emo_" plus the suffix exists,
                // and getDrawable(0) then throws Resources.NotFoundException, so every map value
                // must name a packaged drawable.
                int imageResource = mContext.getResources().getIdentifier("emo_" + str, "drawable", mContext.getPackageName());

                Drawable emoji = mContext.getResources().getDrawable(imageResource);


                // Bounds must be set explicitly; a drawable with empty bounds would take no space
                // in the text.
                if (mode == 1) {
                    emoji.setBounds(0, 0, emo_BigWidth, emo_BigHeight);
                } else {
                    emoji.setBounds(0, 0, emo_width, emo_height);
                }

                return emoji;
            }
        };

        // The stored text is HTML-escaped, its line breaks kept as br tags, before HTML parsing.
        // The emoji img tags must already be in place at this point so that Html.fromHtml calls
        // the ImageGetter.
        String ans = demojizedTextSpan(EmojiParser.escapedChatText(msg));
        // No tag handler is given, so tags Html does not know are dropped and only their text
        // stays.
        return Html.fromHtml(ans, mImageGetter, null);
    }


    /**
     * Fills a recycled or new view for the cursor's current row, chosen by the same type newView
     * used to build it. Each branch casts the view tag to its own holder, so a type handled here
     * must be built by the matching branch of newView. Types outside the listed cases leave the
     * view untouched. Because views are reused across rows, each branch sets visibility,
     * background and listeners explicitly instead of relying on layout defaults.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DebugLog.d("CHAT", "bindView");

        new SessionData(mContext);

        // getItemViewType moves the cursor to its own current position, so the row does not
        // change.
        int itemType = getItemViewType(cursor.getPosition());

        // Captured for the listeners below, which look the row up again by this position when
        // clicked, not by its id.
        final int mPosition = cursor.getPosition();

        System.out.println("cursor.getPosition()1= " + cursor.getPosition());
        System.out.println("view= " + view.getTag());
        System.out.println("채팅아이디= " + cursor.getString(cursor.getColumnIndex("_id")));
        System.out.println("cursor.getPosition()2= " + cursor.getPosition());

        CLIENT_NORMAL_ViewHolder CLIENT_NORMAL_Holder = null;
        OTHER_NORMAL_ViewHolder OTHER_NORMAL_Holder = null;
        DOCUMENT_ViewHolder DOCUMENT_Holder = null;

        long time;

        // Types 1 to 3 are the user's own text messages with status default, loading or failed.
        switch (itemType) {
            case 1:
            case 2:
            case 3:
                CLIENT_NORMAL_Holder = (CLIENT_NORMAL_ViewHolder) view.getTag();

                // If the column cannot be read, time stays 0, and setDateFlag then leaves the date
                // header as the reused view last had it.
                time = 0;
                try {
                    time = cursor.getLong(cursor.getColumnIndex("time"));
                } catch (Exception e) {
                }

                setDateFlag(cursor, cursor.getPosition(), CLIENT_NORMAL_Holder.CLIENT_NORMAL_dateLineView, CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvDate, time);

                // A count of 1 marks a message drawn as one big emoticon: no bubble background,
                // text in tv_msg2 and the time in tv_msg_date2 instead of tvTime.
                if (EmojiParser.Emoji_Count2(cursor.getString(cursor.getColumnIndex("message"))) == 1) {
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_flag.setBackgroundResource(0);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_longtext.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg2.setVisibility(View.VISIBLE);

                    Spanned CLIENT_NORMAL_MESSAGE1 = SpannedMESSAGE(cursor.getString(cursor.getColumnIndex("message")), 1);

                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg2.setText(CLIENT_NORMAL_MESSAGE1);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvMessage.setVisibility(View.GONE);

                    // The same three statuses as the outer case, applied to the emoticon-only
                    // views.
                    switch (itemType) {
                        case 1: // default
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2.setVisibility(View.GONE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2.setVisibility(View.VISIBLE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2.setText(DateUtil.currentTime(false, time));
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime.setText(DateUtil.currentTime(false, time));
                            break;
                        case 2: // loading
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2.setVisibility(View.GONE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2.setVisibility(View.VISIBLE);
                            // The loading icon is put at the left of the date text as a compound
                            // drawable.
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_loading, 0, 0, 0);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_dateLineView.setVisibility(View.GONE);
                            break;
                        case 3: // fail
                            // Only a failed row shows the retry button, and only here is its click
                            // routed to onClickFailBtn.
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2.setVisibility(View.VISIBLE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2.setVisibility(View.INVISIBLE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_dateLineView.setVisibility(View.GONE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClickFailBtn(mPosition);
                                }
                            });
                            break;
                    }

                } else {

                    // Ordinary text: yellow bubble, text in tvMessage, and the emoticon-only views
                    // hidden.
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_flag.setBackgroundResource(R.drawable.balloons_yellow);

                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_longtext.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvMessage.setVisibility(View.VISIBLE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg2.setVisibility(View.GONE);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2.setVisibility(View.GONE);

                    String CLIENT_LongMsg = cursor.getString(cursor.getColumnIndex("message"));

                    // Rows longer than 700 characters show only the first 700 plus a "read more"
                    // area; a 1000-character message shows characters 0 to 699, and a tap opens
                    // ChatReadAcitivity with all 1000 in the "LongText" extra. The cut is made on
                    // the raw text before escaping and emoticon replacement, so a token split at
                    // character 700 stays as plain text.
                    if (CLIENT_LongMsg.length() > 700) {
                        final String TempMSG = CLIENT_LongMsg;
                        CLIENT_LongMsg = CLIENT_LongMsg.substring(0, 700);

                        CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_longtext.setVisibility(View.VISIBLE);

                        CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_longtext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ChatReadAcitivity.class);
                                intent.putExtra("LongText", TempMSG);
                                mContext.startActivity(intent);
                            }
                        });
                    }

                    Spanned CLIENT_NORMAL_MESSAGE2 = SpannedMESSAGE(CLIENT_LongMsg, 2);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvMessage.setText(CLIENT_NORMAL_MESSAGE2);

                    // For the ordinary bubble the time, loading icon and retry button live in
                    // tvTime and failBtn instead of the emoticon-only views.
                    switch (itemType) {
                        case 1: // default
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime.setVisibility(View.VISIBLE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn.setVisibility(View.GONE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime.setText(DateUtil.currentTime(false, time));
                            break;
                        case 2: // loading
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn.setVisibility(View.GONE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_loading, 0, 0, 0);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_dateLineView.setVisibility(View.GONE);
                            break;
                        case 3: // fail
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn.setVisibility(View.VISIBLE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime.setVisibility(View.INVISIBLE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_dateLineView.setVisibility(View.GONE);
                            CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClickFailBtn(mPosition);
                                }
                            });
                            break;
                    }

                }

                // Both text views get the dialog because either one may be visible; returning
                // false leaves the long click unconsumed, so any further long-click handling of
                // the view still runs.
                CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg2.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        LongClick_Dialog(v, mPosition);

                        return false;
                    }
                });

                CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvMessage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        LongClick_Dialog(v, mPosition);

                        return false;
                    }
                });

                break;

            // Messages from other people: same emoticon split as above but with a white bubble,
            // plus the sender's profile image and name, and no send-status handling.
            case 11:
                OTHER_NORMAL_Holder = (OTHER_NORMAL_ViewHolder) view.getTag();

                time = 0;
                try {
                    time = cursor.getLong(cursor.getColumnIndex("time"));
                } catch (Exception e) {
                }

                setDateFlag(cursor, cursor.getPosition(), OTHER_NORMAL_Holder.OTHER_NORMAL_dateLineView, OTHER_NORMAL_Holder.OTHER_NORMAL_tvDate, time);
                // Set before the split so tvTime holds the time in both paths even when it is
                // hidden.
                OTHER_NORMAL_Holder.OTHER_NORMAL_tvTime.setText(DateUtil.currentTime(false, time));

                if (EmojiParser.Emoji_Count2(cursor.getString(cursor.getColumnIndex("message"))) == 1) {
                    OTHER_NORMAL_Holder.OTHER_NORMAL_rl_flag.setBackgroundResource(0);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_rl_longtext.setVisibility(View.GONE);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvTime.setVisibility(View.GONE);

                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg_date2.setVisibility(View.VISIBLE);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg_date2.setText(DateUtil.currentTime(false, time));
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg2.setVisibility(View.VISIBLE);

                    Spanned OTHER_NORMAL_MESSAGE1 = SpannedMESSAGE(cursor.getString(cursor.getColumnIndex("message")), 1);

                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg2.setText(OTHER_NORMAL_MESSAGE1);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvMessage.setVisibility(View.GONE);
                } else {

                    OTHER_NORMAL_Holder.OTHER_NORMAL_rl_flag.setBackgroundResource(R.drawable.balloons_white);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_rl_longtext.setVisibility(View.GONE);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvMessage.setVisibility(View.VISIBLE);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvTime.setVisibility(View.VISIBLE);

                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg_date2.setVisibility(View.GONE);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg2.setVisibility(View.GONE);


                    String OTHER_LongMsg = cursor.getString(cursor.getColumnIndex("message"));

                    if (OTHER_LongMsg.length() > 700) {
                        final String TempMSG = OTHER_LongMsg;
                        OTHER_LongMsg = OTHER_LongMsg.substring(0, 700);

                        OTHER_NORMAL_Holder.OTHER_NORMAL_rl_longtext.setVisibility(View.VISIBLE);

                        OTHER_NORMAL_Holder.OTHER_NORMAL_rl_longtext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ChatReadAcitivity.class);
                                intent.putExtra("LongText", TempMSG);
                                mContext.startActivity(intent);
                            }
                        });
                    }

                    Spanned OTHER_NORMAL_MESSAGE2 = SpannedMESSAGE(OTHER_LongMsg, 2);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvMessage.setText(OTHER_NORMAL_MESSAGE2);

                }

                // Final so the profile click listener can pass this sender's id to
                // FellowDialogActivity as "id".
                final String userID = cursor.getString(cursor.getColumnIndex("person_id"));

                String url = StringUtil.setProfilelUrl(mContext, userID);

                ImageUtil.setProfileImage(mContext, url, OTHER_NORMAL_Holder.OTHER_NORMAL_ivProfile, userID);


                OTHER_NORMAL_Holder.OTHER_NORMAL_ivProfile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FellowDialogActivity.class);
                        intent.putExtra("id", userID);
                        mContext.startActivity(intent);
                    }
                });

                OTHER_NORMAL_Holder.OTHER_NORMAL_tvName.setText(cursor.getString(cursor.getColumnIndex("person_name")));

                OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg2.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        LongClick_Dialog(v, mPosition);

                        return false;
                    }
                });

                OTHER_NORMAL_Holder.OTHER_NORMAL_tvMessage.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        LongClick_Dialog(v, mPosition);

                        return false;
                    }
                });

                break;

            // Document cards; the chat row only carries doc_id, and every other field comes from
            // further queries made here on each bind.
            case 4:
            case 12:
                DOCUMENT_Holder = (DOCUMENT_ViewHolder) view.getTag();

                time = 0;
                try {
                    time = cursor.getLong(cursor.getColumnIndex("time"));
                } catch (Exception e) {
                }

                // When no document row is found, nothing is bound and no listeners are set, so the
                // card keeps what the reused view showed before.
                Cursor docCursor = DatabaseManager.openCursor(mContext, QueryData.searchDocument(cursor.getString(cursor.getColumnIndex("doc_id"))));

                if (docCursor == null || docCursor.getCount() == 0) {

                } else {
                    docCursor.moveToFirst();

                    String title = docCursor.getString(docCursor.getColumnIndex("title"));
                    int docType = docCursor.getInt(docCursor.getColumnIndex("doc_type"));
                    String docStatus = docCursor.getString(docCursor.getColumnIndex("state"));

                    // The state text's first character is skipped and the rest parsed as a number,
                    // so "A3" gives 3; a non-numeric remainder throws NumberFormatException.
                    // Status 0 gets the red head and animated arrow, 1 and 3 the plain head and
                    // still arrow, and any other value leaves the head as it was.
                    int status = Integer.parseInt(docStatus.substring(1));

                    switch (status) {
                        case 0:
                            DOCUMENT_Holder.DOCUMENT_llHeadView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_doc_head_bg_red));
                            DOCUMENT_Holder.DOCUMENT_ivArrow.setBackgroundResource(R.anim.arrow_repeat);

                            // The frame animation only runs once the background set from the anim
                            // resource is fetched back as an AnimationDrawable and started.
                            AnimationDrawable frameAnimation = (AnimationDrawable) DOCUMENT_Holder.DOCUMENT_ivArrow.getBackground();
                            frameAnimation.start();
                            break;

                        case 1:
                        case 3:
                            DOCUMENT_Holder.DOCUMENT_llHeadView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_doc_head_bg));
                            DOCUMENT_Holder.DOCUMENT_ivArrow.setBackgroundResource(R.drawable.arrow_off);
                            break;
                    }

                    // doc_type picks the icon, a title prefix and which detail table fills the
                    // contents line: 0 an absence request, 1 a consultation, 2 an expense report;
                    // any other value sets none of them.
                    switch (docType) {
                        case 0:
                            DOCUMENT_Holder.DOCUMENT_ivIcon.setBackgroundResource(R.drawable.chat_doc_type_absent);
                            DOCUMENT_Holder.DOCUMENT_tvTitle.setText("[근태계] " + title);
                            Cursor absentCursor = DatabaseManager.openCursor(mContext, QueryData.searchAbsentDocument(cursor.getString(cursor.getColumnIndex("doc_id"))));

                            if (absentCursor == null || absentCursor.getCount() == 0) {
                            } else {
                                absentCursor.moveToFirst();

                                long start_time = absentCursor.getLong(absentCursor.getColumnIndex("start_time"));
                                long end_time = absentCursor.getLong(absentCursor.getColumnIndex("end_time"));
                                String day = absentCursor.getString(absentCursor.getColumnIndex("day"));

                                String statH;
                                String endH;

                                // A flag of 1 appends the morning marker to that end of the range
                                // and any other value the afternoon marker, giving text such as
                                // start date, morning marker, "~", end date, afternoon marker and
                                // the day count followed by the day unit in parentheses.
                                if (1 == absentCursor.getInt(absentCursor.getColumnIndex("start_flag"))) {
                                    statH = " 오전";
                                } else {
                                    statH = " 오후";
                                }

                                if (1 == absentCursor.getInt(absentCursor.getColumnIndex("end_flag"))) {
                                    endH = " 오전";
                                } else {
                                    endH = " 오후";
                                }

                                DOCUMENT_Holder.DOCUMENT_tvContents.setText(DateUtil.changeDateFormat(start_time) + statH + " ~ " + DateUtil.changeDateFormat(end_time) + endH + " " + "(" + day + "일)");
                            }

                            DatabaseManager.closeCursor(absentCursor);
                            break;

                        case 1:
                            DOCUMENT_Holder.DOCUMENT_ivIcon.setBackgroundResource(R.drawable.chat_doc_type_consult);
                            DOCUMENT_Holder.DOCUMENT_tvTitle.setText("[품의서] " + title);
                            Cursor consultCursor = DatabaseManager.openCursor(mContext, QueryData.searchConsultDocument(cursor.getString(cursor.getColumnIndex("doc_id"))));

                            if (consultCursor == null || consultCursor.getCount() == 0) {
                            } else {
                                consultCursor.moveToFirst();

                                String content = consultCursor.getString(consultCursor.getColumnIndex("content"));
                                // HTML collapses raw newlines, so they are turned into br tags to
                                // keep the content's line breaks after Html.fromHtml.
                                String ans = content.replace("\n", "<br />");

                                DOCUMENT_Holder.DOCUMENT_tvContents.setText(Html.fromHtml(ans));
                            }

                            DatabaseManager.closeCursor(consultCursor);
                            break;

                        case 2:
                            DOCUMENT_Holder.DOCUMENT_ivIcon.setBackgroundResource(R.drawable.chat_doc_type_expense);
                            DOCUMENT_Holder.DOCUMENT_tvTitle.setText("[지출결의서] " + title);
                            Cursor expenseCursor = DatabaseManager.openCursor(mContext, QueryData.searchExpenseDocument(cursor.getString(cursor.getColumnIndex("doc_id"))));

                            if (expenseCursor == null || expenseCursor.getCount() == 0) {

                            } else {
                                expenseCursor.moveToFirst();

                                String content = expenseCursor.getString(expenseCursor.getColumnIndex("content"));

                                try {
                                    // The content is a JSON array of objects whose "cost" strings
                                    // are summed: [{"cost":"1000"},{"cost":"2500"}] gives 3500,
                                    // which StringUtil.expnseSumProcess formats for display.
                                    // Malformed JSON lands in the catch and leaves the contents
                                    // text unchanged; a cost that is not a whole number makes
                                    // parseLong throw NumberFormatException, which this catch does
                                    // not cover.
                                    JSONArray test = new JSONArray(content);
                                    long result = 0;
                                    for (int i = 0; i < test.length(); i++) {
                                        result += Long.parseLong(test.getJSONObject(i).getString("cost"));
                                    }
                                    DOCUMENT_Holder.DOCUMENT_tvContents.setText(StringUtil.expnseSumProcess(String.valueOf(result)));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            DatabaseManager.closeCursor(expenseCursor);
                            break;
                    }


                    // The reused view may already hold history rows from an earlier bind, so they
                    // are removed before new ones are added.
                    DOCUMENT_Holder.DOCUMENT_llHistoryView.removeAllViews();
                    setDateFlag(cursor, cursor.getPosition(), DOCUMENT_Holder.DOCUMENT_dateLineView, DOCUMENT_Holder.DOCUMENT_tvDate, time);

                    Cursor historyCursor = DatabaseManager.openCursor(mContext, QueryData.searchHistory(cursor.getString(cursor.getColumnIndex("doc_id"))));

                    if (historyCursor == null || historyCursor.getCount() == 0) {
                    } else {
                        // The count check above guarantees a first row, so the do-while body runs
                        // at least once.
                        historyCursor.moveToFirst();

                        // Rows of an in-progress document (status 0) use a red dot and this red
                        // text; any other status uses a black dot and the grey text.
                        String ingColor = "#8d1111";
                        String finColor = "#434343";

                        do {
                            View docHistoryView = mInflate.inflate(R.layout.item_doc_history, null, false);
                            ImageView ivHistoryLine = (ImageView) docHistoryView.findViewById(R.id.iv_history_line);
                            TextView tvHistoryContents = (TextView) docHistoryView.findViewById(R.id.tv_history_contents);
                            TextView tvHistoryTime = (TextView) docHistoryView.findViewById(R.id.tv_history_time);
                            LinearLayout llmain = (LinearLayout) docHistoryView.findViewById(R.id.ll_main);

                            String docHistoryContents = historyCursor.getString(historyCursor.getColumnIndex("message"));

                            try {
                                // If DateUtil.dateComparison throws ParseException, the freshly
                                // inflated time view keeps its layout text.
                                tvHistoryTime.setText(DateUtil.dateComparison(historyCursor.getLong(historyCursor.getColumnIndex("arr_time"))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The last history row takes the bottom background that closes the
                            // card; earlier rows take the middle one.
                            if (historyCursor.isLast()) {
                                llmain.setBackgroundResource(R.drawable.chat_doc_bot_bg);
                            } else {
                                llmain.setBackgroundResource(R.drawable.chat_doc_mid_bg);
                            }

                            switch (status) {
                                case 0:
                                    ivHistoryLine.setBackgroundResource(R.drawable.dot_red);
                                    tvHistoryContents.setTextColor(Color.parseColor(ingColor));
                                    break;

                                default:
                                    ivHistoryLine.setBackgroundResource(R.drawable.dot_black);
                                    tvHistoryContents.setTextColor(Color.parseColor(finColor));
                                    break;
                            }

                            tvHistoryContents.setText(docHistoryContents);

                            DOCUMENT_Holder.DOCUMENT_llHistoryView.addView(docHistoryView);
                        } while (historyCursor.moveToNext());
                    }

                    DatabaseManager.closeCursor(historyCursor);

                    // Returning true consumes the long press so the click listener below does not
                    // also fire.
                    DOCUMENT_Holder.DOCUMENT_docMain.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            LongClick_Dialog(v, mPosition);
                            return true;
                        }
                    });

                    // Closes the chat fragment's open panels through its static instance, then
                    // reads doc_id from the row at mPosition and asks the page changer to show
                    // that document's detail view.
                    DOCUMENT_Holder.DOCUMENT_docMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatFragment cf = ChatFragment.mChatFragment;
                            cf.allClose();

                            Cursor c = (Cursor) getItem(mPosition);
                            String docID = c.getString(c.getColumnIndex("doc_id"));

                            mChange.documentDetailView(docID, 1, "select_item");
                        }
                    });
                }

                // Closed after all branches, including the one where the query found nothing.
                DatabaseManager.closeCursor(docCursor);
                break;

            // File rows: 8 sending, 7 sent, 9 failed (mine); 13 not yet received, 14 receiving,
            // 15 received (the partner's). A tap on 13 or 15 downloads the file.
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
            case 15:
                FILE_ViewHolder FILE_Holder = (FILE_ViewHolder) view.getTag();
                // Uses an explicit null check where the other branches catch exceptions; a null
                // time gives 0, which blanks the time text and leaves the date header as it was.
                time = cursor.isNull(cursor.getColumnIndex("time")) ? 0 : cursor.getLong(cursor.getColumnIndex("time"));
                setDateFlag(cursor, cursor.getPosition(), FILE_Holder.dateLineView, FILE_Holder.tvDate, time);
                FILE_Holder.tvTime.setText(time == 0 ? "" : DateUtil.currentTime(false, time));
                FILE_Holder.tvName.setText(cursor.getString(cursor.getColumnIndex("message")));
                // option_one is the size and option_two the progress, both in transfer blocks.
                int max = Integer.parseInt(cursor.getString(cursor.getColumnIndex("option_one")));
                int cur = Integer.parseInt(cursor.getString(cursor.getColumnIndex("option_two")));
                String state;
                switch (itemType) {
                    case 8: state = "보내는 중 " + (max == 0 ? 0 : Math.min(100, cur * 100 / max)) + "%"; break;
                    case 9: state = "전송 실패"; break;
                    case 13: state = "받기"; break;
                    case 14: state = "받는 중 " + (max == 0 ? 0 : Math.min(100, cur * 100 / max)) + "%"; break;
                    case 15: state = "받기 완료"; break;
                    default: state = "전송 완료"; break;
                }
                FILE_Holder.tvState.setText(state);
                // Only rows not yet received or already received can be tapped; other rows clear
                // any listener a reused view still carries.
                if (itemType == 13 || itemType == 15) {
                    FILE_Holder.llFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClick_rl_file_group(mPosition);
                        }
                    });
                } else {
                    FILE_Holder.llFile.setOnClickListener(null);
                }
                // When the inflated layout has no iv_profile, findViewById returned null and the
                // profile image and sender name are skipped.
                if (FILE_Holder.ivProfile != null) {
                    final String fileUserID = cursor.getString(cursor.getColumnIndex("person_id"));
                    ImageUtil.setProfileImage(mContext, StringUtil.setProfilelUrl(mContext, fileUserID), FILE_Holder.ivProfile, fileUserID);
                    FILE_Holder.tvUser.setText(cursor.getString(cursor.getColumnIndex("person_name")));
                }
                break;
        }

    }

    /**
     * Inflates the layout for the row's type and builds the holder that bindView casts back from
     * the view tag. Types outside the listed cases return null. The holder looks up each child
     * once here, so bindView needs no view lookups for the main row views.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        DebugLog.d("CHAT", "newView");

        View view = null;

        // Read at creation only; ListView passes a view back only for rows of the same type, which
        // keeps the holder cast in bindView valid.
        final int itemType = getItemViewType(cursor.getPosition());
        CLIENT_NORMAL_ViewHolder CLIENT_NORMAL_Holder = null;
        OTHER_NORMAL_ViewHolder OTHER_NORMAL_Holder = null;
        DOCUMENT_ViewHolder DOCUMENT_Holder = null;

        switch (itemType) {
            case 1:
            case 2:
            case 3:
                view = mInflate.inflate(R.layout.item_chat_client_normal_msg, parent, false);
                CLIENT_NORMAL_Holder = (CLIENT_NORMAL_ViewHolder) view.getTag();

                // The holder is built only when the inflated view carries no tag.
                if (CLIENT_NORMAL_Holder == null) {
                    CLIENT_NORMAL_Holder = new CLIENT_NORMAL_ViewHolder();
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_dateLineView = (RelativeLayout) view.findViewById(R.id.rl_date_view);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvDate = (TextView) view.findViewById(R.id.tv_date);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvTime = (TextView) view.findViewById(R.id.tv_time);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tvMessage = (TextView) view.findViewById(R.id.tv_msg);

                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg2 = (TextView) view.findViewById(R.id.tv_msg2);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_tv_msg_date2 = (TextView) view.findViewById(R.id.tv_msg_date2);

                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn = (ImageButton) view.findViewById(R.id.ib_fail);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_failBtn2 = (ImageButton) view.findViewById(R.id.ib_fail2);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_flag = (RelativeLayout) view.findViewById(R.id.rl_flag);
                    CLIENT_NORMAL_Holder.CLIENT_NORMAL_rl_longtext = (RelativeLayout) view.findViewById(R.id.rl_longtext);

                    view.setTag(CLIENT_NORMAL_Holder);
                }
                break;

            case 11:
                view = mInflate.inflate(R.layout.item_chat_other_normal_msg, parent, false);
                OTHER_NORMAL_Holder = (OTHER_NORMAL_ViewHolder) view.getTag();

                if (OTHER_NORMAL_Holder == null) {
                    OTHER_NORMAL_Holder = new OTHER_NORMAL_ViewHolder();

                    OTHER_NORMAL_Holder.OTHER_NORMAL_dateLineView = (RelativeLayout) view.findViewById(R.id.rl_date_view);

                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvDate = (TextView) view.findViewById(R.id.tv_date);

                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvTime = (TextView) view.findViewById(R.id.tv_time);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvMessage = (TextView) view.findViewById(R.id.tv_msg);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tvName = (TextView) view.findViewById(R.id.tv_name);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_ivProfile = (ImageView) view.findViewById(R.id.iv_profile);

                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg_date2 = (TextView) view.findViewById(R.id.tv_msg_date2);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_tv_msg2 = (TextView) view.findViewById(R.id.tv_msg2);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_rl_flag = (RelativeLayout) view.findViewById(R.id.rl_flag);
                    OTHER_NORMAL_Holder.OTHER_NORMAL_rl_longtext = (RelativeLayout) view.findViewById(R.id.rl_longtext);

                    view.setTag(OTHER_NORMAL_Holder);
                }
                break;

            case 4:
            case 12:
                view = mInflate.inflate(R.layout.item_chat_document, parent, false);
                DOCUMENT_Holder = (DOCUMENT_ViewHolder) view.getTag();

                if (DOCUMENT_Holder == null) {
                    DOCUMENT_Holder = new DOCUMENT_ViewHolder();
                    DOCUMENT_Holder.DOCUMENT_docMain = (LinearLayout) view.findViewById(R.id.doc_main);
                    DOCUMENT_Holder.DOCUMENT_dateLineView = (RelativeLayout) view.findViewById(R.id.rl_date_view);
                    DOCUMENT_Holder.DOCUMENT_tvDate = (TextView) view.findViewById(R.id.tv_date);
                    DOCUMENT_Holder.DOCUMENT_tvTitle = (TextView) view.findViewById(R.id.tv_title);
                    DOCUMENT_Holder.DOCUMENT_tvContents = (TextView) view.findViewById(R.id.tv_contents);
                    DOCUMENT_Holder.DOCUMENT_ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                    DOCUMENT_Holder.DOCUMENT_llHistoryView = (LinearLayout) view.findViewById(R.id.ll_history_view);
                    DOCUMENT_Holder.DOCUMENT_llHeadView = (LinearLayout) view.findViewById(R.id.ll_head_view);
                    DOCUMENT_Holder.DOCUMENT_ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
                    view.setTag(DOCUMENT_Holder);
                }
                break;

            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
            case 15:
                // Types below 10 (7, 8, 9) are the user's own files and use the client file
                // layout; 13, 14 and 15 use the other-person layout.
                view = mInflate.inflate(itemType < 10 ? R.layout.item_chat_client_file : R.layout.item_chat_other_file, parent, false);
                // The file holder is always new, with no check for an existing tag.
                FILE_ViewHolder FILE_Holder = new FILE_ViewHolder();
                FILE_Holder.dateLineView = (RelativeLayout) view.findViewById(R.id.rl_date_view);
                FILE_Holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
                FILE_Holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                FILE_Holder.llFile = (LinearLayout) view.findViewById(R.id.ll_file);
                FILE_Holder.tvName = (TextView) view.findViewById(R.id.tv_file_name);
                FILE_Holder.tvState = (TextView) view.findViewById(R.id.tv_file_state);
                FILE_Holder.ivProfile = (ImageView) view.findViewById(R.id.iv_profile);
                FILE_Holder.tvUser = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(FILE_Holder);
                break;
        }
        return view;
    }


    /**
     * Views of a user's own text row; the "2" views belong to the emoticon-only form of the
     * message and the others to the ordinary bubble.
     */
    class CLIENT_NORMAL_ViewHolder {
        RelativeLayout CLIENT_NORMAL_dateLineView = null;
        TextView CLIENT_NORMAL_tvDate = null;
        TextView CLIENT_NORMAL_tvTime = null;
        TextView CLIENT_NORMAL_tvMessage = null;
        TextView CLIENT_NORMAL_tv_msg2 = null;
        TextView CLIENT_NORMAL_tv_msg_date2 = null;
        ImageButton CLIENT_NORMAL_failBtn = null;
        ImageButton CLIENT_NORMAL_failBtn2 = null;
        RelativeLayout CLIENT_NORMAL_rl_flag = null;
        RelativeLayout CLIENT_NORMAL_rl_longtext = null;
    }

    /**
     * Views of another person's text row, with the same split between ordinary and emoticon-only
     * views plus name and profile image.
     */
    class OTHER_NORMAL_ViewHolder {
        RelativeLayout OTHER_NORMAL_dateLineView = null;
        TextView OTHER_NORMAL_tvDate = null;
        TextView OTHER_NORMAL_tvTime = null;
        TextView OTHER_NORMAL_tvMessage = null;
        TextView OTHER_NORMAL_tvName = null;
        ImageView OTHER_NORMAL_ivProfile = null;
        TextView OTHER_NORMAL_tv_msg_date2 = null;
        TextView OTHER_NORMAL_tv_msg2 = null;
        RelativeLayout OTHER_NORMAL_rl_flag = null;
        RelativeLayout OTHER_NORMAL_rl_longtext = null;
    }

    /**
     * Views of a document card; llHistoryView is refilled with inflated rows on every bind.
     */
    class DOCUMENT_ViewHolder {
        LinearLayout DOCUMENT_docMain = null;
        RelativeLayout DOCUMENT_dateLineView = null;
        TextView DOCUMENT_tvDate = null;
        TextView DOCUMENT_tvTitle = null;
        TextView DOCUMENT_tvContents = null;
        ImageView DOCUMENT_ivIcon = null;
        LinearLayout DOCUMENT_llHistoryView = null;
        LinearLayout DOCUMENT_llHeadView = null;
        ImageView DOCUMENT_ivArrow = null;
    }

    /**
     * Views shared by both file layouts; ivProfile and tvUser are null when the layout lacks those
     * ids.
     */
    class FILE_ViewHolder {
        RelativeLayout dateLineView;
        TextView tvDate;
        TextView tvTime;
        LinearLayout llFile;
        TextView tvName;
        TextView tvState;
        ImageView ivProfile;
        TextView tvUser;
    }

    /**
     * On any message, opens the detail view for the document in the field docID; the Handler is
     * bound to the looper of the thread that constructs the adapter.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mChange.documentDetailView(docID, 1, "select_item");
        }
    };

    /**
     * Resends a failed message. The message text and type are copied into an "norvefen.send"
     * broadcast before the failed row is deleted, because the cursor row is needed to read them.
     * The attach extra is a single space.
     */
    public void onClickFailBtn(final int position) {
        // getItem moves the shared cursor to the failed row, so all reads below come from that
        // row.
        Cursor cursor = (Cursor) getItem(position);

        try {
            Intent intent = new Intent("norvefen.send");
            intent.putExtra("content", cursor.getString(cursor.getColumnIndex("message")));
            intent.putExtra("msg_type", cursor.getInt(cursor.getColumnIndex("message_type")));
            intent.putExtra("attach", " ");

            // The row's _id is quoted into the where clause, which removes exactly that chat row.
            String where = "_id='" + cursor.getString(cursor.getColumnIndex("_id")) + "'";

            DatabaseManager.delete(mContext, "chat", where);

            // Sent last, after the values were copied into the intent and the old row deleted.
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a download of the file attached to the row at position. The "attach" column is parsed
     * as JSON for "fileID" and "name"; optString returns an empty string for a missing key, and
     * malformed JSON leaves both empty. On Honeycomb and later, execute runs tasks one at a time,
     * so THREAD_POOL_EXECUTOR is chosen to let several downloads run at once; older versions
     * already run tasks in parallel with execute.
     */
    public void onClick_rl_file_group(int position) {
        Cursor cursor = (Cursor) getItem(position);

        String msgID = cursor.getString(cursor.getColumnIndex("_id"));

        String fileID = "";
        String name = "";

        try {
            JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("attach")));
            fileID = json.optString("fileID");
            name = json.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (AndroidVersionCheck.hasHoneycomb()) {
            new FileDownLoadAsync(mContext, msgID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileID, name);
        } else {
            new FileDownLoadAsync(mContext, msgID).execute(fileID, name);
        }
    }


    /**
     * Returns 1 for the image extensions jpg, png, gif and jpeg, compared in lower case so "a.PNG"
     * gives 1, and 2 for anything else.
     */
    private int fileType(String key) {
        String FileExtenstion = fileExtenstion(key).toLowerCase();
        if (FileExtenstion.equals("jpg") || FileExtenstion.equals("png") || FileExtenstion.equals("gif") || FileExtenstion.equals("jpeg")) {
            return 1;
        }
        return 2;
    }

    private String fileExtenstion(String key) {
        // Without a dot, lastIndexOf gives -1 and substring(0) returns the whole key, so "notes"
        // yields "notes" as its extension.
        int pos = key.lastIndexOf(".");
        String ext = key.substring(pos + 1);
        return ext;
    }

    /**
     * Shows the date header above a row when it is the first row or its day differs from the
     * previous row's day, both formatted by DateUtil.currentTime with true. The cursor is moved
     * back to position after reading the previous row, since bindView keeps reading the current
     * row afterwards. A time of 0 leaves the header untouched.
     */
    private void setDateFlag(Cursor c, int position, RelativeLayout dateView, TextView date, long time) {
        boolean dateFlag;

        if (c.isFirst()) {
            dateFlag = true;
        } else {
            c.moveToPosition(position - 1);
            // Reads the previous row's own time column, not the time argument, so the comparison
            // is always between the two stored values.
            String standardTime = DateUtil.currentTime(true, c.getLong(c.getColumnIndex("time")));
            c.moveToPosition(position);
            String compareTime = DateUtil.currentTime(true, c.getLong(c.getColumnIndex("time")));

            if (standardTime.equals(compareTime)) {
                dateFlag = false;
            } else {
                dateFlag = true;
            }
        }

        if (0 != time) {
            if (dateFlag) {
                dateView.setVisibility(View.VISIBLE);

                date.setText(DateUtil.changeDateFormat(time));
            } else {
                dateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the row's id and message in l_id and l_temp, then shows a list dialog whose items
     * depend on the pressed view: delete, copy and cancel for either text view, delete and cancel
     * for a document card. The item handler switches on list position, so for a card position 1 is
     * cancel and only dismisses.
     */
    public void LongClick_Dialog(final View v, int position) {

        Cursor cursor = (Cursor) getItem(position);
        l_id = cursor.getString(cursor.getColumnIndex("_id"));
        l_temp = cursor.getString(cursor.getColumnIndex("message"));

        final ArrayList<KeyValue> items = new ArrayList<KeyValue>();
        switch (v.getId()) {
            case R.id.tv_msg:
                items.add(new KeyValue("0", "삭제"));
                items.add(new KeyValue("1", "복사"));
                items.add(new KeyValue("2", "취소"));
                break;
            case R.id.tv_msg2:
                items.add(new KeyValue("0", "삭제"));
                items.add(new KeyValue("1", "복사"));
                items.add(new KeyValue("2", "취소"));
                break;
            case R.id.doc_main:
                items.add(new KeyValue("0", "삭제"));
                items.add(new KeyValue("1", "취소"));
                break;
        }

        DefalutListAdapter typeAdpater = new DefalutListAdapter(items, mContext);

        final Dialog typeDialog = new Dialog(mContext);
        typeDialog.setContentView(R.layout.common_listview);
        typeDialog.setCancelable(true);
        typeDialog.setTitle("대화");

        ListView dialogList = (ListView) typeDialog.findViewById(R.id.list);

        dialogList.setAdapter(typeAdpater);

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                switch (position) {

                    case 0:
                        // The confirmation uses the Holo light dialog theme through a theme
                        // wrapper around the adapter's context.
                        ContextThemeWrapper dcontext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog);
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(dcontext);

                        alert_confirm.setTitle("대화내용 삭제");
                        alert_confirm.setMessage("선택한 메시지를 삭제하시겠습니까?" + "\n" + "삭제한 메시지는 내 대화방에서만 적용되며 상대방의 대화방에서는 삭제되지 않습니다.").setCancelable(false).setPositiveButton("삭제",

                                new DialogInterface.OnClickListener() {
                                    @SuppressWarnings("deprecation")
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 'YES'

                                        String whereChat = "_id='" + l_id + "'";
                                        try {
                                            // A failed delete is only printed; the chat and room
                                            // broadcasts below are sent either way so other
                                            // screens can refresh.
                                            DatabaseManager.delete(mContext, "chat", whereChat);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        BroadCast.sendChatBroadCast(mContext);

                                        BroadCast.sendRoomBroadCast(mContext);
                                    }
                                }).setNegativeButton("취소",

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 'No'
                                        return;
                                    }
                                });
                        AlertDialog alert = alert_confirm.create();

                        alert.show();

                        // The list dialog closes as soon as the confirmation appears; the
                        // confirmation reads l_id only when its button is pressed.
                        typeDialog.dismiss();
                        break;
                    case 1:
                        switch (v.getId()) {
                            case R.id.tv_msg:
                                TextView view = (TextView) v;

                                // Copies l_temp, the stored message text, not the displayed
                                // Spanned, so emoticons are copied as their text tokens.
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(l_temp);
                                typeDialog.dismiss();
                                break;
                            case R.id.tv_msg2:
                                TextView view2 = (TextView) v;

                                ClipboardManager clipboard2 = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard2.setText(l_temp);
                                typeDialog.dismiss();
                                break;
                            case R.id.doc_main:
                                typeDialog.dismiss();
                                break;
                        }
                        break;
                    case 2:
                        typeDialog.dismiss();
                        break;
                }

            }
        });
        // Non-modal: the dialog returns at once and everything else happens in the item click
        // handler.
        typeDialog.show();
    }
}
