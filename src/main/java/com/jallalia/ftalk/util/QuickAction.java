package com.jallalia.ftalk.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.ActionItem;

/**
 * Popup window with rows of five icons (ActionItems) that opens above or below its anchor, with
 * an arrow pointing at it.
 */
public class QuickAction {

	private static final int[] ROW_VIEWS = { R.id.emoticon_action_first_in_row,
			R.id.emoticon_action_second_in_row, R.id.emoticon_action_third_in_row,
			R.id.emoticon_action_four_in_row, R.id.emoticon_action_five_in_row };

	private Context context;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View rootView;
	private LinearLayout tracks;
	private ImageView arrowUp;
	private ImageView arrowDown;

	/**
	 * @param orientation
	 *            layout of the rows; only the vertical one (popup_vertical) exists
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (LinearLayout) rootView.findViewById(R.id.tracks);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);

		window = new PopupWindow(context);
		window.setContentView(rootView);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for a touch outside to dismiss the window.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * Adds one row: the item's five icons are shown and their views handed to the item (setIm1
	 * to setIm5, in that order).
	 */
	public void addActionItem(ActionItem action) {
		View row = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		ImageView[] images = new ImageView[ROW_VIEWS.length];
		for (int i = 0; i < ROW_VIEWS.length; i++) {
			images[i] = (ImageView) row.findViewById(ROW_VIEWS[i]);
		}
		images[0].setImageDrawable(action.getIcon1());
		images[1].setImageDrawable(action.getIcon2());
		images[2].setImageDrawable(action.getIcon3());
		images[3].setImageDrawable(action.getIcon4());
		images[4].setImageDrawable(action.getIcon5());
		action.setIm1(images[0]);
		action.setIm2(images[1]);
		action.setIm3(images[2]);
		action.setIm4(images[3]);
		action.setIm5(images[4]);
		tracks.addView(row);
	}

	/**
	 * Shows the popup above the anchor when there is more room above it, else below it.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rootView.measure(unspecified, unspecified);
		int rootWidth = rootView.getMeasuredWidth();
		int rootHeight = rootView.getMeasuredHeight();

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
		int y = onTop ? Math.max(0, anchorRect.top - rootHeight) : anchorRect.bottom;

		showArrow(onTop ? arrowDown : arrowUp, onTop ? arrowUp : arrowDown,
				anchorRect.centerX() - x);

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	private void showArrow(ImageView shown, ImageView hidden, int centerX) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shown
				.getLayoutParams();
		params.leftMargin = centerX - shown.getMeasuredWidth() / 2;
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.INVISIBLE);
	}

	public void dismiss() {
		window.dismiss();
	}
}
