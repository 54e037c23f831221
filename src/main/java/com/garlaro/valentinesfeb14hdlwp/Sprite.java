package com.garlaro.valentinesfeb14hdlwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class Sprite {

	// Pixels a pushed sprite moves per frame while its temp counter runs.
	private static final int PUSH_STEP = 8;

	private Bitmap bitmap;

	private int xPosition;

	private int yPosition;

	private int xDelta;

	private int yDelta;

	private int tempCounter;

	private int tempXDirection;

	private int tempYDirection;

	// parameters: { x delta, y delta } per frame. The sprite starts at a random spot on the
	// display, shifted right by xOffset.
	public Sprite(Context context, int type, Bitmap bitmap, int[] parameters,
			int displayWidth, int displayHeight, int xOffset) {
		Random random = new Random();
		this.bitmap = bitmap;
		xDelta = parameters[0];
		yDelta = parameters[1];
		xPosition = random.nextInt(displayWidth) + xOffset;
		yPosition = random.nextInt(displayHeight);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public int getXPosition() {
		return xPosition;
	}

	public void setXPosition(int xPosition) {
		this.xPosition = xPosition;
	}

	public int getYPosition() {
		return yPosition;
	}

	public void setYPosition(int yPosition) {
		this.yPosition = yPosition;
	}

	public int getXDelta() {
		return xDelta;
	}

	public int getYDelta() {
		return yDelta;
	}

	public void setTempCounter(int tempCounter) {
		this.tempCounter = tempCounter;
	}

	public void setTempXDirection(int tempXDirection) {
		this.tempXDirection = tempXDirection;
	}

	public void setTempYDirection(int tempYDirection) {
		this.tempYDirection = tempYDirection;
	}

	// Moves one frame, pushed in the temp directions while the temp counter runs, else by the
	// deltas, and draws the sprite there, shifted right by xOffset.
	public void render(Canvas canvas, int xOffset) {
		if (tempCounter > 0) {
			tempCounter--;
			xPosition += tempXDirection * PUSH_STEP;
			yPosition += tempYDirection * PUSH_STEP;
		} else {
			xPosition += xDelta;
			yPosition += yDelta;
		}
		canvas.drawBitmap(bitmap, xPosition + xOffset, yPosition, null);
	}
}
