/*
 * Carries what a resolver view needs to start, a ReserveResult's cookie, receipt number and HTML
 * content plus a user id, across the binder in IResolverView.start. writeToParcel flattens the
 * four strings, and CREATOR rebuilds the ReserveResult and the param from them in the same order.
 */
package jp.co.telvezo.oru.service;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.telvezo.oru.webapi.ReserveResult;

public class ResolverViewParam implements Parcelable {
	public final ReserveResult reserveResult;
	public final String userId;
	/**
	 * Reads must follow writeToParcel's order exactly. A null user id in the parcel makes the
	 * constructor throw IllegalArgumentException here.
	 */
	public static final Creator<ResolverViewParam> CREATOR = new Creator<ResolverViewParam>() {
		public ResolverViewParam createFromParcel(Parcel source) {
			String cookie = source.readString();
			String receiptNumber = source.readString();
			String htmlContent = source.readString();
			String userId = source.readString();
			ReserveResult reserveResult = new ReserveResult(cookie, receiptNumber, htmlContent);
			return new ResolverViewParam(reserveResult, userId);
		}

		public ResolverViewParam[] newArray(int size) {
			return new ResolverViewParam[size];
		}
	};

	/**
	 * Both fields are required, and a null for either throws IllegalArgumentException. The
	 * ReserveResult's own strings are not checked.
	 */
	public ResolverViewParam(ReserveResult reserveResult, String userId) {
		if(reserveResult == null) {
			throw new IllegalArgumentException("reserveResult is null.");
		} else if(userId == null) {
			throw new IllegalArgumentException("userId is null.");
		} else {
			this.reserveResult = reserveResult;
			this.userId = userId;
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.reserveResult.cookie);
		dest.writeString(this.reserveResult.receiptNumber);
		dest.writeString(this.reserveResult.htmlContent);
		dest.writeString(this.userId);
	}

	/**
	 * 0 declares that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
}
