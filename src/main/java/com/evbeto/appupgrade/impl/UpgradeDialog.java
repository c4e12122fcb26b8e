/*
 * Shows an upgrade prompt with a title, a message, a confirm button, an optional "later" text
 * button and a download progress area, and switches between these according to a State value.
 * Callers set text, listeners and showNoButton before the dialog is shown, because onCreate reads
 * those fields only once, in updateViews. After creation, setState posts updateLayoutByState to
 * rearrange the views, and setProgress writes to the bar and percent label directly. A confirm
 * click passes the current State to the YesClickListener, so the caller decides whether to start,
 * continue, restart or install.
 */
package com.evbeto.appupgrade.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbeto.appupgrade.sdk.R;
import com.evbeto.appupgrade.sdk.utils.Log;

public class UpgradeDialog extends Dialog {

    public interface YesClickListener{
        /**
         * Receives the state at click time, so one listener can serve every stage of the upgrade.
         */
        void onYesClick(State curState);
    }

    public interface NoClickListener{
        void onNoClick();
    }

    private String title;
    private String message;
    private SpannableString titleSpannable;
    private YesClickListener yesListener;
    private NoClickListener noListener;
    private String yesText;
    private String noText;
    /**
     * The constructor always overwrites this default with curState.
     */
    private State state = State.IDLE;
    /**
     * False by default, which keeps the no button hidden unless setShowNoButton(true) is called
     * before onCreate.
     */
    private boolean showNoButton;

    private Button yesButton;
    private TextView noButton;
    private TextView titleView;
    private TextView messageView;

    private ViewGroup progressRoot;
    private ProgressBar progressBar;
    private TextView progressTipView;
    private TextView rateView;

    /**
     * In PAUSE, DOWNLOAD_ERROR and INSTALL_ERROR this replaces the no button's click handler, so
     * tapping "later" closes the dialog instead of calling noListener.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("MyDialog", "dismiss ->");
            UpgradeDialog.this.dismiss();
        }
    };

    public UpgradeDialog(@NonNull Context context, @StyleRes int themeResId, State curState) {
        super(context, themeResId);
        state = curState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before updateViews and setListeners, because both dereference the
        // view fields it fills.
        setContentView(R.layout.my_dialog);
        setCanceledOnTouchOutside(false);
        findViews();
        updateViews();
        setListeners();
        setCancelable(false);
    }

    /**
     * Each case touches only the views that stage needs and leaves the rest as they were. For
     * example, CHECK changes visibility but keeps whatever texts the buttons already have.
     */
    private void updateLayoutByState() {
        Log.d("MyDialog", "layout state= "+state);
        switch (state){
            case PAUSE:
                progressRoot.setVisibility(View.GONE);
                if(showNoButton){
                    noButton.setText(getContext().getString(R.string.update_later));
                    noButton.setOnClickListener(dismissListener);
                }else{
                    // Clearing the text and listener leaves the no button blank and inert, but its
                    // visibility is not changed.
                    noButton.setText(null);
                    noButton.setOnClickListener(null);
                }
                yesButton.setText(getContext().getString(R.string.update_continue));
                yesButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD:
                noButton.setText(null);
                noButton.setOnClickListener(null);
                yesButton.setVisibility(View.GONE);
                progressRoot.setVisibility(View.VISIBLE);
                break;
            case CHECK:
                progressRoot.setVisibility(View.GONE);
                yesButton.setVisibility(View.VISIBLE);
                break;
            case INSTALL:
                if (yesButton.getVisibility() != View.GONE){
                    yesButton.setVisibility(View.GONE);
                }
                if (progressRoot.getVisibility() != View.VISIBLE){
                    progressRoot.setVisibility(View.VISIBLE);
                }
                progressTipView.setText(getContext().getString(R.string.update_installing));
                break;
            case DOWNLOAD_ERROR:
                progressRoot.setVisibility(View.GONE);
                if(showNoButton){
                    noButton.setText(getContext().getString(R.string.update_later));
                    noButton.setOnClickListener(dismissListener);
                }else{
                    noButton.setText(null);
                    noButton.setOnClickListener(null);
                }
                yesButton.setText(getContext().getString(R.string.update_restart));
                yesButton.setVisibility(View.VISIBLE);
                progressTipView.setText(getContext().getString(R.string.update_please_wait));
                // Resets the bar and the label to "0%", so a restarted download shows no stale
                // progress.
                setProgress(0);
                break;
            case INSTALL_ERROR:
                // After one second, the runnable hides the progress area and restores the install
                // and later buttons. Here the later button gets dismissListener whatever the value
                // of showNoButton.
                yesButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressRoot.setVisibility(View.GONE);
                        yesButton.setText(getContext().getString(R.string.update_install));
                        yesButton.setVisibility(View.VISIBLE);
                        noButton.setText(getContext().getString(R.string.update_later));
                        noButton.setOnClickListener(dismissListener);
                    }
                }, 1000);
                break;
            default:
                Log.d("MyDialog", "state error");
                break;
        }
    }


    /**
     * titleSpannable is applied after title, so when both are set the spannable version is the one
     * displayed.
     */
    private void updateViews(){
        if (null != title){
            titleView.setText(title);
        }
        if (null != titleSpannable){
            titleView.setText(titleSpannable);
        }
        if (null != message) {
            messageView.setText(message);
        }
        if (null != yesText){
            yesButton.setText(yesText);
        }
        // A noText value alone does not show the button; showNoButton must also be true.
        if (null != noText && showNoButton) {
            noButton.setText(noText);
            noButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            noButton.getPaint().setAntiAlias(true);//抗锯齿
            noButton.setVisibility(View.VISIBLE);
        }
        if (!showNoButton){
            noButton.setVisibility(View.GONE);
        }
        // Only DOWNLOAD starts with the progress area visible; every other initial state, INSTALL
        // included, shows the confirm button instead.
        if (state == State.DOWNLOAD){
            yesButton.setVisibility(View.GONE);
            progressRoot.setVisibility(View.VISIBLE);
        }else{
            yesButton.setVisibility(View.VISIBLE);
            progressRoot.setVisibility(View.GONE);
        }
    }

    private void setListeners(){
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so calling setYesButton after onCreate
                // still swaps the handler, although the button text will not change.
                if (null != yesListener){
                    yesListener.onYesClick(state);
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != noListener){
                    noListener.onNoClick();
                }
            }
        });
    }

    private void findViews(){
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (TextView) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        progressRoot = (ViewGroup) findViewById(R.id.progress_root);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressTipView = (TextView) findViewById(R.id.progress_tip);
        rateView = (TextView) findViewById(R.id.rate);
    }

    /*--------------------------public method-----------------*/

    public void setNoButton(String text, NoClickListener listener){
        // A null text keeps the earlier noText, but the listener is always replaced, even by null.
        if (null != text){
            noText = text;
        }
        noListener = listener;
    }

    public void setYesButton(String text, YesClickListener listener){
        // When text is null, the label is chosen from the state at call time: INSTALL gets the
        // install label, and any other state gets the "update now" label.
        if (null != text){
            yesText = text;
        } else {
            if (state.equals(State.INSTALL)) {
                yesText = getContext().getString(R.string.update_install);
            } else {
                yesText = getContext().getString(R.string.update_now);
            }
        }
        yesListener = listener;
    }

    public State getState(){
        return state;
    }

    public void setState(State s){
        // Returning early means repeated calls with the same state neither redo the layout nor
        // queue another INSTALL_ERROR timer.
        if (this.state == s){
            Log.d("MyDialog", "state equal");
            return;
        }
        state = s;
        // Posting runs the layout change on the view's UI thread. yesButton is assigned only in
        // findViews, so calling this before onCreate throws a NullPointerException.
        yesButton.post(new Runnable() {
            @Override
            public void run() {
                updateLayoutByState();
            }
        });
    }

    public void setShowNoButton(boolean isShow){
        showNoButton = isShow;
    }

    public void setTitleSpannable(SpannableString titleSpannable) {
        this.titleSpannable = titleSpannable;
    }

    public void setMessage(String message) {
        // In INSTALL the caller's message is ignored and replaced by the install text resource.
        if (state == State.INSTALL){
            this.message = getContext().getString(R.string.update_install_txt);
        } else {
            this.message = message;
        }
    }

    /**
     * Needs the views from findViews. For example, 42 sets the bar to 42 and the label to "42%".
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
        StringBuilder builder = new StringBuilder(String.valueOf(progress)).append("%");
        rateView.setText(builder.toString());
    }
}
