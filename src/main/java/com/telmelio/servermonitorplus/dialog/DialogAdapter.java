/*
 * Builds and shows Android toasts and dialogs from the single Context given to the constructor, so
 * callers need one line per dialog. Each createDialog overload fills an androidx
 * AlertDialog.Builder (or a plain Dialog) with a title, icon, message, item list or inflated
 * layout, and then shows it at once. The one exception is the layout-plus-style overload, which
 * returns an unshown, non-cancelable Dialog for the caller to show and close. Buttons given a null
 * listener simply close the dialog when tapped. showTipsDialog fills the about layout from HTML
 * string resources.
 */
package com.telmelio.servermonitorplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.servermonitorplus.R;

//对话框定制类
public class DialogAdapter {
    /**
     * Used by every toast, builder and inflater here. The androidx AlertDialog.Builder needs a
     * context with an AppCompat theme, so this should be an Activity rather than the application
     * context.
     */
    private Context context;
    public DialogAdapter(Context context) {
        this.context = context;
    }

    //定制标准Toast
    public void onToast(String string,int during){
        // during is passed to Toast unchanged as the duration, so it should be Toast.LENGTH_SHORT
        // or Toast.LENGTH_LONG.
        Toast.makeText(context,string,during).show();

    }

    //定制标准AlertDialog
    public void createDialog(int icon, String title, String msg, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon);
        builder.setMessage(msg);
        // Both buttons have null listeners, so either one only closes the dialog.
        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //定制监听器AlertDialog
    public void createDialog(int icon, String title, String msg, String positiveText, String negativeText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon);
        builder.setMessage(msg);
        // Only the positive button runs the caller's listener. Because of setCancelable(false)
        // below, the back key and taps outside the dialog are ignored, so the user has to press
        // one of the two buttons.
        builder.setPositiveButton(positiveText, listener);
        builder.setNegativeButton(negativeText, null);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //定制OK按钮AlertDialog(标准通知)
    public void createDialog(int icon, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon);
        builder.setMessage(msg);
        // The button text comes from a string resource, and this is the only button; tapping it
        // just closes the dialog.
        builder.setPositiveButton(R.string.button_ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //自定义UI界面AlertDialog
    public void createDialog(int icon, String title, String positiveText, String negativeText, int layoutId) {
        // The layout is inflated with no parent, so the layout params on its root are dropped and
        // the dialog decides the view's size.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon);
        builder.setView(view);
        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //自定义信息Dialog(简单通知)
    public void createDialog(String msg) {
        // There is no title, icon or button, so the user can only close this dialog with back or
        // an outside tap, which the builder's default cancelable setting allows.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //自定义UI界面Dialog
    public void createDialog(int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //自定义UI界面Dialog(无Title)
    public Dialog createDialog(int layoutId, int style) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // style is a theme resource id for the Dialog constructor. The dialog is returned without
        // being shown and cannot be cancelled, so the caller must call show() and dismiss it from
        // its own views.
        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }

    //列表Dialog，点击条目时Toast显示该条目
    protected void createDialog(String title, int icon, String positiveText, String negativeText, final String items[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon);
        // which is the index of the tapped row in items, so the toast shows that same string.
        // Tapping a row also closes the dialog.
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, items[which], Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(negativeText, null);
        builder.setPositiveButton(positiveText, null);
        builder.create().show();

    }

    //自定义For Tips Dialog
    public void showTipsDialog() {
        // The about layout must contain TextViews with the ids content and contactUs; otherwise
        // findViewById returns null and the setText calls below throw.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setTitle(R.string.app_name);
        dialog.setIcon(R.drawable.ic_logo_dialog);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(Html.fromHtml(context.getResources().getString(R.string.thank)));
        // Only the content view gets LinkMovementMethod, so links parsed by Html.fromHtml can be
        // tapped there but not in contactUs.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView contactUs = (TextView) view.findViewById(R.id.contactUs);
        contactUs.setText(Html.fromHtml(context.getResources().getString(R.string.about_context)));
        dialog.setNegativeButton(R.string.button_ok, null);//设定Negative Button
        dialog.create().show();//生成对话框
    }
}
