/*
 * Shows one SMS in a pageable list and lets the user go back, page to a neighbouring message, hear
 * the text spoken, or send a typed reply to the sender over the Bluetooth phone link. The message
 * passed to setSms is the shared state here. The adapter renders it and holds the reply draft,
 * read-aloud speaks its text, and reply sends to its number. Paging and return clicks do not
 * change the message in this view. They stop any speech this view started, then hand the current
 * message or view to the registered outer listener, which decides what to show next.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selronia.bluetoothphone.adapter.SmsReadAdapter;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.custom.TurnListView;
import com.selronia.proxy.bt.BtPhoneManager;
import com.selronia.proxy.bt.Sms;
import com.selronia.proxy.voice.VoiceManager;

/**
 * Its only constructor takes an AttributeSet, so it is built from layout XML. It inflates its
 * children into itself, so findViewById works right after inflation.
 */
public class SmsReadReply extends FrameLayout {
    private static final String TAG = "SmsReadReply";
    private static final boolean DBG = true;

    private Context mContext;

    private TurnListView smsTextTurnListView;
    private MultiImageButton readReturnButton;
    private MultiImageButton readReplyButton;
    private MultiImageButton readAloudButton;

    private SmsReadAdapter mSmsReadAdapter;

    private Sms mSms;

    /**
     * Created on the thread that builds the view, normally the UI thread, so posted reply work
     * runs there and may show toasts.
     */
    private Handler mHandler;

    private OnReadPrevClickListener mOnReadPrevClickListener;
    private OnReadNextClickListener mOnReadNextClickListener;
    private OnReadReturnClickListener mOnReadReturnClickListener;

    /**
     * Set only by startTtsPlaySms and cleared only by stopTtsPlaySms. It marks speech started from
     * this view, so stopOtherSpeak is called only after such speech was requested.
     */
    private boolean isSmsTtsPlaying = false;

    public SmsReadReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DBG) Log.i(TAG, "SmsReadReply()");
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.sms_read_reply, this);

        mHandler = new Handler();

        smsTextTurnListView = (TurnListView) findViewById(R.id.list_sms_text);

        mSmsReadAdapter = new SmsReadAdapter(mContext);
        smsTextTurnListView.setAdapter(mSmsReadAdapter);
        smsTextTurnListView.setOnTurnUpClickListener(readTurnUpClickListener);
        smsTextTurnListView.setOnTurnDownClickListener(readTurnDownClickListener);

        readReturnButton = (MultiImageButton) findViewById(R.id.bn_sms_read_return);
        readReplyButton = (MultiImageButton) findViewById(R.id.bn_sms_read_reply);
        readAloudButton = (MultiImageButton) findViewById(R.id.bn_sms_read_speak);

        readReturnButton.setOnClickListener(readReturnClickListener);
        readReplyButton.setOnClickListener(readReplyClickListener);
        readAloudButton.setOnClickListener(readAloudClickListener);
    }

    public void setNewTheme(int themeId) {
        // Any theme id other than the daytime style counts as night.
        boolean isDay = (R.style.DaytimeTheme == themeId);
        if (DBG) Log.i(TAG, "setNewTheme() " + "isDay == " + isDay);

        // Only the return button gets a top icon. The reply and read-aloud buttons get a text
        // colour instead, and all three share the same padding set.
        readReturnButton.setMiddleImageResource(isDay ?
                R.drawable.selector_button_common_middle_day : R.drawable.selector_button_common_middle_night);
        readReturnButton.setTopImageResource(isDay ?
                R.drawable.selector_return_top_day : R.drawable.selector_return_top_night);
        readReturnButton.setPadding(
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom1_day : R.dimen.button_padding_common_bottom1_night));

        readReplyButton.setMiddleImageResource(isDay ?
                R.drawable.selector_button_common_middle_day : R.drawable.selector_button_common_middle_night);
        readReplyButton.setTextColorResource(isDay ?
                R.color.selector_font_color_button_day : R.color.selector_font_color_button_night);
        readReplyButton.setPadding(
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom1_day : R.dimen.button_padding_common_bottom1_night));

        readAloudButton.setMiddleImageResource(isDay ?
                R.drawable.selector_button_common_middle_day : R.drawable.selector_button_common_middle_night);
        readAloudButton.setTextColorResource(isDay ?
                R.color.selector_font_color_button_day : R.color.selector_font_color_button_night);
        readAloudButton.setPadding(
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
                getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom1_day : R.dimen.button_padding_common_bottom1_night));

        // Rebinds the message rows and passes the theme id on to the page-turning list.
        mSmsReadAdapter.notifyDataSetChanged();
        smsTextTurnListView.setNewTheme(themeId);
    }

    /**
     * Reply and read-aloud act on the message set last. With none set, reply reports failure and
     * read-aloud does nothing.
     */
    public void setSms(Sms sms) {
        mSms = sms;
        mSmsReadAdapter.setSms(mSms);
    }

    public void setTurnable(boolean turnable) {
        smsTextTurnListView.setPageTurnable(turnable);
    }

    /**
     * Does nothing unless speech was started here. The flag is cleared before the stop call, so a
     * second call is a no-op.
     */
    public void stopTtsPlaySms() {
        if (isSmsTtsPlaying) {
            isSmsTtsPlaying = false;

            VoiceManager.getInstance().stopOtherSpeak();
        }
    }

    /**
     * Speaks the message body through the shared voice manager. With no message set, the flag
     * stays false and nothing is spoken.
     */
    private void startTtsPlaySms() {
        if (mSms != null) {
            isSmsTtsPlaying = true;

            VoiceManager.getInstance().playOtherTTS(mSms.txt);
        }
    }

    private OnClickListener readTurnUpClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Speech is stopped only when a listener exists, so without one a turn-up click has no
            // effect at all. The listener gets the message currently shown, not the one to move
            // to.
            if (mOnReadPrevClickListener != null) {
                stopTtsPlaySms();

                mOnReadPrevClickListener.onClick(mSms);
            }
        }
    };

    private OnClickListener readTurnDownClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same rule as turn-up: the outer listener works out the next message from the current
            // one.
            if (mOnReadNextClickListener != null) {
                stopTtsPlaySms();

                mOnReadNextClickListener.onClick(mSms);
            }
        }
    };

    private OnClickListener readReturnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stops speech before handing control back, so leaving this screen silences the
            // message.
            if (mOnReadReturnClickListener != null) {
                stopTtsPlaySms();

                mOnReadReturnClickListener.onClick(v);
            }
        }
    };

    private OnClickListener readReplyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (DBG) Log.i(TAG, "readReplyClickListener");

            // The reply is read and sent in a posted task that runs after the click finishes, on
            // the handler's thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String smsReply = mSmsReadAdapter.getSmsReply();
                    // A null or empty draft only shows a notice. Nothing is sent and the draft is
                    // kept.
                    if (TextUtils.isEmpty(smsReply)) {
                        Toast.makeText(getContext(), R.string.sms_send_empty, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The limit counts bytes in the platform default encoding, not characters,
                        // so text with multi-byte characters reaches it sooner.
                        int sms_max_byte_num_per = mContext.getResources().getInteger(R.integer.sms_max_byte_num_per);
                        if (smsReply.getBytes().length <= sms_max_byte_num_per)
                        {
                            if (DBG) Log.i(TAG, "smsReply = " + smsReply.getBytes().length + ": " + smsReply);

                            if (mSms != null) {
                                if (BtPhoneManager.getInstance().sendSMS(mSms.tel, smsReply)) {
                                    Toast.makeText(getContext(), R.string.sms_send_successful, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.sms_send_failed, Toast.LENGTH_SHORT).show();
                                }
                                // The draft is cleared after both a successful and a failed send,
                                // but kept when there is no message to reply to.
                                mSmsReadAdapter.setSmsReply(null);
                            } else {
                                Toast.makeText(getContext(), R.string.sms_send_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // The notice gives how far over the limit the draft is. With a limit
                            // of 140 bytes and a 150-byte draft, it formats 10 into the message.
                            // The draft is kept for editing.
                            Toast.makeText(mContext,
                                    String.format(mContext.getResources().getString(R.string.sms_send_more_than_allow), (smsReply.getBytes().length - sms_max_byte_num_per)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    };

    private OnClickListener readAloudClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (DBG) Log.i(TAG, "readAloudClickListener");

            // No stop is issued first, so a repeat click calls playOtherTTS again while the flag
            // is already true.
            startTtsPlaySms();
        }
    };

    /**
     * Each setter replaces any earlier listener, and passing null disables the matching click.
     */
    public void setOnReadPrevClickListener(OnReadPrevClickListener listener) {
        mOnReadPrevClickListener = listener;
    }

    public void setOnReadNextClickListener(OnReadNextClickListener listener) {
        mOnReadNextClickListener = listener;
    }

    public void setOnReadReturnClickListener(OnReadReturnClickListener listener) {
        mOnReadReturnClickListener = listener;
    }

    /**
     * Prev and next listeners get the message shown at click time, which is null if setSms was
     * never called.
     */
    public interface OnReadPrevClickListener {
        public void onClick(Sms sms);
    }

    public interface OnReadNextClickListener {
        public void onClick(Sms sms);
    }

    public interface OnReadReturnClickListener {
        public void onClick(View view);
    }
}
