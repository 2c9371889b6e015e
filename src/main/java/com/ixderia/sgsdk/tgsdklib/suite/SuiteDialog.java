/*
 * Shows a cancelable list dialog, built entirely in code, that lists the ad entries for one
 * placement with their install state and a Ready or Not Ready badge. The constructor builds the
 * dialog once. show displays and sizes it, refresh asks TGSDKAD whether each entry can show and
 * redraws the list, and tapping a ready row shows that ad and dismisses the dialog. The suites
 * list is shared by reference with the caller and read directly by the adapter, and the dismiss
 * listener is told each time the dialog closes.
 */
package com.ixderia.sgsdk.tgsdklib.suite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import java.util.List;

public class SuiteDialog {

    private Activity activity ;
    private final String placement;
    private ListView listView;
    private AlertDialog dialog = null;
    private SuiteAdapter adapter;
    /**
     * Held by reference: refresh writes each bean's couldShow and the adapter reads this same
     * list, so the row count comes from its current size.
     */
    private List<SuiteBean > suites;
    private DismissListener dismissListener;

    public SuiteDialog(Activity activity , String placement , List<SuiteBean > suites){
        this.activity = activity;
        this.placement = placement;
        this.suites = suites;

        buildView();
    }
    /**
     * The whole view tree is built in code. The dialog is created once here and reused by show.
     */
    private  void buildView(){

        LinearLayout linearLayout= new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setPadding(20,20,20,20);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        TextView textView = new TextView(activity);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(21);
        textView.setText("TGSDK1.8.6-Test View");
        linearLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(activity);
        listView.setSelector(new ColorDrawable(Color.parseColor("#ff303F9F")));

        adapter = new SuiteAdapter();
        listView.setAdapter(adapter);

        linearLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog = new AlertDialog.Builder(activity).setView(linearLayout).setCancelable(true).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Notifies the listener; the activity is kept, as show reuses the dialog.
                if (dismissListener != null){
                    dismissListener.onDismissed();
                }
            }
        });


    }


    public SuiteDialog show(){

        // Returns early when the dialog is already visible, so repeated calls never stack windows;
        // the method returns this for chaining.
        if (dialog == null || dialog.isShowing()) {
            return this;
        }
        dialog.show();

        // The window is resized after dialog.show(), using the display size. In portrait a
        // 1080x1920 screen gives a 980x1680 window, and in landscape a 1920x1080 screen gives a
        // 1680x980 window.
        ScreenSize size = new ScreenSize(activity);

        try {
            int height = size.getHeight();
            int width = size.getWidth();
            if(height >width){
                dialog.getWindow().setLayout((width-100),(height-240));
            }else {
                dialog.getWindow().setLayout((width-240),(height-100));
            }
        }catch (NullPointerException nul){

        }
        return this;
    }

    public void refresh(){
        // Each entry is asked under this dialog's placement, so the badges reflect that placement
        // only.
        for (int i = 0 ;i<suites.size();i++) {

            suites.get(i).setCouldShow(TGSDKAD.getInstance().couldShow(placement, suites.get(i).getAdName()));
        }
        if ( listView!= null && listView.getAdapter() != null && adapter != null) {
            // This makes the list call getView again, rebuilding every visible row with the new
            // state.
            adapter.notifyDataSetChanged();
        }
    }

    public void setDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public interface  DismissListener {

        public void onDismissed();
    }

    /**
     * Reads rows straight from the outer suites list; getItem and getItemId both return the
     * position.
     */
    private class SuiteAdapter extends BaseAdapter{

        @Override
        public int getCount() {

            return suites.size();
        }

        @Override
        public Object getItem(int position) {
            return  position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is built on every call because convertView is not reused; the frame
            // holds the label at the start and the badge pinned to the end.
            final FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            final TextView textView = new TextView(activity);
            textView.setTextColor(Color.BLACK);

            final SuiteBean suite = suites.get(position);
            String text = String.format("%s   :     %s", suite.getAdName(),suite.isInstalled() ? "install" : "uninstall");
            SpannableString spannableString = new SpannableString(text);
            // Only the uninstall part and what follows it is colored red; for "abc   :
            // uninstall" the span starts at index 12 and runs to the end.
            if (text.contains("uninstall")) {
                int index = text.indexOf("uninstall");
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setPadding(20, 30, 10, 30);

            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps on a row that is not ready do nothing. A ready row shows its ad on the
                    // activity and then closes the dialog, which fires the dismiss listener.
                    if (suite.isCouldShow()) {
                        TGSDKAD.getInstance().show(activity, placement, suite.getAdName());
                        dialog.dismiss();
                    }
                }
            });

            textView.setText(spannableString);
            frameLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView rightTv = new TextView(activity);

            // Color and text both follow couldShow as read when the row is built, so they change
            // only after refresh redraws the list.
            rightTv.setBackgroundColor(Color.parseColor(suite.isCouldShow() ? "#FFBE1640" : "#FF5AA1A9"));
            rightTv.setText(suite.isCouldShow() ? "Ready" : "Not Ready");
            rightTv.setPadding(20,5,5,10);
            rightTv.setTextColor(Color.parseColor("#ffffff"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            params.rightMargin = 30;
            frameLayout.addView(rightTv,params);

            return frameLayout;
        }
    }

    /**
     * Non-static inner class that records the default display's width and height in pixels when it
     * is constructed.
     */
    public class ScreenSize {
        private final Point size;

        public ScreenSize(Context context){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            size = new Point();
            wm.getDefaultDisplay().getSize(size);
        }

        public int getHeight(){
            return size.y;
        }
        public int getWidth(){
            return  size.x;
        }

    }
}
