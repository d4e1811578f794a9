/*
 * Shows a two-entry menu for choosing received or sent messages next to a pageable list of message
 * titles, and reports menu choices and title taps to outer listeners. The title adapter holds the
 * list given to setSmses. getCount, getSms and the prev/next lookups all read from it, so they
 * always reflect the latest list. The turn buttons only scroll the title list by one item, whereas
 * SmsReadReply forwards its turn clicks outward.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.selronia.bluetoothphone.adapter.SmsMenuAdapter;
import com.selronia.bluetoothphone.adapter.SmsTitleAdapter;
import com.selronia.bluetoothphone.custom.TurnListView;
import com.selronia.proxy.bt.Sms;

import java.util.ArrayList;

public class SmsTittleList extends FrameLayout {
    private static final String TAG = "SmsTittleList";
    private static final boolean DBG = true;

    private Context mContext;

    private ListView smsMenuListView;
    private TurnListView smsTitleTurnListView;

    private SmsMenuAdapter mSmsMenuAdapter;
    private SmsTitleAdapter mSmsTitleAdapter;

    private OnReceivedMenuClickListener mOnReceivedMenuClickListener;
    private OnSendMenuClickListener mOnSendMenuClickListener;
    private OnTittleItemClickListener mOnTittleItemClickListener;

    public SmsTittleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DBG) Log.i(TAG, "SmsTittleList()");
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.sms_tittle_list, this);

        smsMenuListView = (ListView) findViewById(R.id.list_sms_menu);
        mSmsMenuAdapter = new SmsMenuAdapter(mContext);
        smsMenuListView.setAdapter(mSmsMenuAdapter);
        smsMenuListView.setOnItemClickListener(menuOnItemClickListener);

        smsTitleTurnListView = (TurnListView) findViewById(R.id.list_sms_title);
        mSmsTitleAdapter = new SmsTitleAdapter(mContext);
        smsTitleTurnListView.setAdapter(mSmsTitleAdapter);
        smsTitleTurnListView.setOnItemClickListener(titleOnItemClickListener);
        smsTitleTurnListView.setOnTurnUpClickListener(titleTurnUpClickListener);
        smsTitleTurnListView.setOnTurnDownClickListener(titleTurnDownClickListener);
    }

    public void setNewTheme(int themeId) {
        // isDay is computed only for the log line. Theming here is left to the adapters and the
        // page-turning list.
        boolean isDay = (R.style.DaytimeTheme == themeId);
        if (DBG) Log.i(TAG, "setNewTheme() " + "isDay == " + isDay);

        mSmsMenuAdapter.notifyDataSetChanged();
        mSmsTitleAdapter.notifyDataSetChanged();
        smsTitleTurnListView.setNewTheme(themeId);
    }

    public void setSmses(ArrayList<Sms> smsList) {
        mSmsTitleAdapter.setSmses(smsList);
    }

    public int getCount() {
        return mSmsTitleAdapter.getCount();
    }

    public Sms getSms(int position) {
        return mSmsTitleAdapter.getItem(position);
    }

    /**
     * Searches linearly using equals. On the first match it returns the item before it, or the
     * item itself when it is first. An unmatched or null message falls back to the first item, and
     * an empty list gives null. With titles A, B, C: A gives A, C gives B, and an unknown message
     * gives A.
     */
    public Sms getPrevSms(Sms selectedSms) {
        if (getCount() != 0) {
            for (int i = 0; i < getCount(); i++) {
                if (mSmsTitleAdapter.getItem(i).equals(selectedSms)) {
                    return i == 0 ? mSmsTitleAdapter.getItem(i) : mSmsTitleAdapter.getItem(i - 1);
                }
            }
            return mSmsTitleAdapter.getItem(0);
        }
        return null;
    }

    /**
     * Mirrors getPrevSms, except the last item returns itself. With A, B, C: C gives C and A gives
     * B. An unmatched or null message still falls back to the first item, and an empty list gives
     * null.
     */
    public Sms getNextSms(Sms selectedSms) {
        if (getCount() != 0) {
            for (int i = 0; i < getCount(); i++) {
                if (mSmsTitleAdapter.getItem(i).equals(selectedSms)) {
                    return getCount() == i + 1 ? mSmsTitleAdapter.getItem(i) : mSmsTitleAdapter.getItem(i + 1);
                }
            }
            return mSmsTitleAdapter.getItem(0);
        }
        return null;
    }

    private AdapterView.OnItemClickListener menuOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            // The selection is updated before dispatch, so any position gets marked. Only
            // positions 0 and 1 reach a listener: 0 goes to the received listener and 1 to the
            // send listener.
            mSmsMenuAdapter.select(position);
            switch (position) {
                case 0: {
                    if (mOnReceivedMenuClickListener != null) {
                        mOnReceivedMenuClickListener.onClick(view);
                    }
                    break;
                }
                case 1: {
                    if (mOnSendMenuClickListener != null) {
                        mOnSendMenuClickListener.onClick(view);
                    }
                    break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener titleOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (mOnTittleItemClickListener != null) {
                // Passes the message at the tapped position rather than the row view.
                mOnTittleItemClickListener.onClick(mSmsTitleAdapter.getItem(position));
            }
        }
    };

    private OnClickListener titleTurnUpClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Scrolls one item up or down, with no outer listener told.
            smsTitleTurnListView.scrollByItems(-1);
        }
    };

    private OnClickListener titleTurnDownClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            smsTitleTurnListView.scrollByItems(1);
        }
    };

    public void setOnReceivedMenuClickListener(OnReceivedMenuClickListener listener) {
        mOnReceivedMenuClickListener = listener;
    }

    public void setOnSendMenuClickListener(OnSendMenuClickListener listener) {
        mOnSendMenuClickListener = listener;
    }

    public void setOnTittleItemClickListener(OnTittleItemClickListener listener) {
        mOnTittleItemClickListener = listener;
    }

    public interface OnReceivedMenuClickListener {
        public void onClick(View view);
    }

    public interface OnSendMenuClickListener {
        public void onClick(View view);
    }

    public interface OnTittleItemClickListener {
        public void onClick(Sms sms);
    }
}
