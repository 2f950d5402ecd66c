/*
 * Holds the data for one action entry: an id, a title, up to five icon drawables, two bitmaps,
 * selected and sticky flags, and five image views. The constructor fills in the id, title and
 * icons and creates an empty view list. Each setImN call stores its view and also appends it to
 * that list, which getImageViews returns directly. The list therefore reflects the order in which
 * the setters were called, not the slot numbers.
 */
package com.jallalia.ftalk.item;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;

public class ActionItem {
	/**
	 * Returns the live list, not a copy, so a caller that changes it changes this item's view
	 * list.
	 */
	public ArrayList<ImageView> getImageViews() {
		return arrayOfImages;
	}

	private int actionId = -1;
	private Bitmap thumb;
	public Drawable getIcon2() {
		return icon2;
	}

	public void setIcon2(Drawable icon2) {
		this.icon2 = icon2;
	}

	public Drawable getIcon3() {
		return icon3;
	}

	public void setIcon3(Drawable icon3) {
		this.icon3 = icon3;
	}

	public Drawable getIcon4() {
		return icon4;
	}

	public void setIcon4(Drawable icon4) {
		this.icon4 = icon4;
	}

	public Drawable getIcon5() {
		return icon5;
	}

	public void setIcon5(Drawable icon5) {
		this.icon5 = icon5;
	}

	private ImageView im1;
	private ImageView im2;
	private ImageView im3;
	private ImageView im4;
	private ImageView im5;
	/**
	 * Grows on every setImN call: calling the same setter twice adds that view twice, and passing
	 * null adds a null entry.
	 */
	private ArrayList<ImageView> arrayOfImages;
	           
	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	private Drawable icon1;
    private Drawable icon2;
    private Drawable icon3;
    private Drawable icon4;
    private Drawable icon5;

	private String title;
	private boolean selected;
	private boolean sticky;

	private Bitmap thumb1;
	
	public Drawable getIcon1() {
		return icon1;
	}

	public void setIcon1(Drawable icon1) {
		this.icon1 = icon1;
	}

	public Bitmap getThumb1() {
		return thumb1;
	}

	public void setThumb1(Bitmap thumb1) {
		this.thumb1 = thumb1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	
	public ImageView getIm1() {
		return im1;
	}

	public void setIm1(ImageView im1) {
		this.im1 = im1;
		arrayOfImages.add(this.im1);
	}

	public ImageView getIm2() {
		return im2;
	}

	public void setIm2(ImageView im2) {
		this.im2 = im2;
		arrayOfImages.add(this.im2);
	}

	public ImageView getIm3() {
		return im3;
	}

	public void setIm3(ImageView im3) {
		this.im3 = im3;
		arrayOfImages.add(this.im3);
	}

	public ImageView getIm4() {
		return im4;
	}

	public void setIm4(ImageView im4) {
		this.im4 = im4;
		arrayOfImages.add(this.im4);
	}

	public ImageView getIm5() {
		return im5;
	}

	public void setIm5(ImageView im5) {
		this.im5 = im5;
		arrayOfImages.add(this.im5);
	}

	/**
	 * Leaves thumb, thumb1, the image views and both flags unset. arrayOfImages is created only
	 * here, so the setImN methods depend on the item having been built through this constructor.
	 */
	public ActionItem(int actionId, String title, Drawable icon1, 
			Drawable icon2, Drawable icon3, Drawable icon4, Drawable icon5) {
		this.title = title;
		this.icon1 = icon1;
		this.icon2 = icon2;
		this.icon3 = icon3;
		this.icon4 = icon4;
		this.icon5 = icon5;
		arrayOfImages = new ArrayList<ImageView>();
		this.actionId = actionId;
	}
}
