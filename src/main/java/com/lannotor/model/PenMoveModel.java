/*
 * Holds one recorded pen move: a page value p, a type, and two PointF points, whose setters keep
 * the given object references.
 */
package com.lannotor.model;

import android.graphics.PointF;

public class PenMoveModel {
	private int p;
	private int type;
	private PointF point;
	private PointF point2;
	public PointF getPoint() {
		return point;
	}
	public void setPoint(PointF point) {
		this.point = point;
	}
	public PointF getPoint2() {
		return point2;
	}
	public void setPoint2(PointF point2) {
		this.point2 = point2;
	}
	public int getP() {
		return p;
	}
	public void setP(int p) {
		this.p = p;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
