/*
 * Wraps one Context to show toasts and to build several kinds of dialog. The createDialog
 * overloads differ only in their parameter lists, and every button they add has a null listener,
 * so a button simply dismisses the dialog. Each of them shows its dialog at once, except
 * createDialog(int, int), which returns a non-cancelable Dialog that the caller must show and
 * dismiss. showTipsDialog builds the about box from HTML string resources.
 */
package com.telmelio.servermonitor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;

/**
 * 自定义提示框，没有任何事件。
 * 
 * 
 */
public class DialogAdapter {

	/**
	 * Used for every toast, inflation and builder; showing the dialogs normally needs an Activity
	 * context here.
	 */
	private Context context;

	public DialogAdapter(Context context) {
		this.context = context;
	}
	/**
	 * 显示提示的方法Toast
	 * 
	 * @param string
	 */
	public void onToast(String string, int duration) {
		// duration goes straight to Toast, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(context, string, duration).show();
	}

	/**
	 * 创建对话框的方法,不带View.int Icon, String Title, String Message, String
	 * PostionButton, String NegativeButton
	 * 
	 * @param Icon
	 * @param Title
	 * @param Message
	 * @param PostionButton
	 * @param NegativeButton
	 */
	public void createDialog(int Icon, String Title, String Message,
			String PostionButton, String NegativeButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setIcon(Icon);
		builder.setMessage(Message);
		// A null listener means the button does nothing beyond closing the dialog.
		builder.setPositiveButton(PostionButton, null);
		builder.setNegativeButton(NegativeButton, null);
		AlertDialog adialog = builder.create();
		adialog.show();
	}

	/**
	 * 创建对话框的方法,不带View.不带Negative Button
	 * 
	 * @param Icon
	 * @param Title
	 * @param msg
	 */
	public void createDialog(int Icon, String Title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setIcon(Icon);
		builder.setMessage(msg);
		// The lone button takes its label from a string resource. This is the only overload that
		// catches a failure in create or show, printing it instead of throwing it to the caller.
		builder.setPositiveButton(R.string.button_ok, null);
		try {
			AlertDialog adialog = builder.create();
			adialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dialog带自定义View的方法.int Icon, String Title, String PostionButton,
	 * String NegativeButton, int view
	 * 
	 * @param Icon
	 * @param Title
	 * @param PostionButton
	 * @param NegativeButton
	 * @param DialogView
	 */
	public void createDialog(int Icon, String Title, String PostionButton,
			String NegativeButton, int DialogView) {
		LayoutInflater factory = LayoutInflater.from(context);
		// DialogView is a layout resource id inflated without a parent. The inflated view is not
		// returned, so callers cannot reach its widgets or read input from it.
		final View DialogView1 = factory.inflate(DialogView, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setIcon(Icon);
		builder.setView(DialogView1);
		builder.setPositiveButton(PostionButton, null);
		builder.setNegativeButton(NegativeButton, null);
		AlertDialog adialog = builder.create();
		adialog.show();
	}

	/**
	 * 单一个View作为框方法
	 * 
	 * @param DialogView
	 */
	public void createDialog(int DialogView) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View DialogView1 = factory.inflate(DialogView, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// No title, icon or buttons are set, so the inflated layout is the whole dialog.
		builder.setView(DialogView1);
		AlertDialog adialog = builder.create();
		adialog.show();
	}

	/**
	 * 一个View做为框信息内容。这种只适应单事件。
	 * 
	 */
	public Dialog createDialog(int view, int style) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View DialogView = factory.inflate(view, null);
		// style is a theme resource id applied to the plain Dialog.
		Dialog dialog = new Dialog(context, style);
		dialog.setContentView(DialogView);
		// Back cannot close this dialog, so the caller must dismiss it through the returned
		// object.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 创建ListDialog框
	 * 
	 * @param Title
	 * @param Icon
	 * @param PostionButton
	 * @param NegativeButton
	 * @param items
	 */
	protected void createDialog(String Title, int Icon, String PostionButton,
			String NegativeButton, final String[] items) {
		// Protected, so only subclasses or classes in this package can use the list variant.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setIcon(Icon);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The tapped row's index selects the text to show, e.g. tapping the second row
				// shows items[1].
				Toast.makeText(context, items[item], Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton(NegativeButton, null);
		builder.setPositiveButton(PostionButton, null);
		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

	/**
	 * 显示关于对话框
	 */
	public void showTipsDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_about, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_logo_dialog);
		// 设置说明信息
		TextView thank = (TextView) layout.findViewById(R.id.content);
		// The string resource is parsed as HTML, so markup in it renders as styled text and links.
		thank.setText(Html.fromHtml(context.getResources().getString(
				R.string.thank)));
		// 响应LinkText点击
		thank.setMovementMethod(LinkMovementMethod.getInstance());
		// 设置联系方式
		TextView contactUs = (TextView) layout.findViewById(R.id.contactUs);
		contactUs.setText(Html.fromHtml(context.getResources().getString(
				R.string.about_context)));
		// 设置取消按钮
		builder.setNegativeButton(R.string.button_ok, null);
		// 生成
		AlertDialog alertDialog = builder.create();
		// 显示
		alertDialog.show();
	}
}
