/*
 * Carries the parameters of a promotion web view request and can be passed between components as a
 * Parcelable. Instances come from the Lombok builder or the all-arguments constructor; every field
 * has a getter and a setter, and the fields marked Nullable may be null. Parceling writes the
 * fields in a fixed order, and CREATOR rebuilds the object by reading them back in that same
 * order.
 */
package com.linecorp.pion.promotion.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
public class WebViewReq implements Parcelable{
    @Setter
    private String trigger;
    @Setter
    private String promotionId;
    @Nullable
    @Setter
    private String advertisingId;
    @Setter
    private String language;
    @Setter
    private String osType;
    @Setter
    private String country;
    @Nullable
    @Setter
    private Long screenWidth;
    @Nullable
    @Setter
    private Long screenHeight;
    @Setter
    private String appId;
    @Setter
    private String region;
    @Setter
    private String userKey;
    @Setter
    private String appVersion;
    @Setter
    private String templateId;
    @Nullable
    @Setter
    private Float scale;

    /**
     * Lombok generates a builder over these parameters, so any builder method left uncalled leaves
     * its field null.
     */
    @Builder
    public WebViewReq(String trigger, String promotionId, @Nullable String advertisingId, String language, String osType, String country, @Nullable Long screenWidth, @Nullable Long screenHeight, String appId, String region, String userKey, String appVersion, String templateId, @Nullable Float scale) {
        this.trigger = trigger;
        this.promotionId = promotionId;
        this.advertisingId = advertisingId;
        this.language = language;
        this.osType = osType;
        this.country = country;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.appId = appId;
        this.region = region;
        this.userKey = userKey;
        this.appVersion = appVersion;
        this.templateId = templateId;
        this.scale = scale;
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild single instances and
     * typed arrays from a parcel.
     */
    public static final Creator<WebViewReq> CREATOR = new Creator<WebViewReq>() {
        @Override
        public WebViewReq createFromParcel(Parcel in) {
            return new WebViewReq(in);
        }

        @Override
        public WebViewReq[] newArray(int size) {
            return new WebViewReq[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly: six strings up to country, then two
     * longs, five strings and one float. The longs and the float travel as values, so a null one
     * stays null.
     */
    private WebViewReq(Parcel in){
        this.trigger = in.readString();
        this.promotionId = in.readString();
        this.advertisingId = in.readString();
        this.language = in.readString();
        this.osType = in.readString();
        this.country = in.readString();
        this.screenWidth = (Long) in.readValue(Long.class.getClassLoader());
        this.screenHeight = (Long) in.readValue(Long.class.getClassLoader());
        this.appId = in.readString();
        this.region = in.readString();
        this.userKey = in.readString();
        this.appVersion = in.readString();
        this.templateId = in.readString();
        this.scale = (Float) in.readValue(Float.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trigger);
        dest.writeString(this.promotionId);
        dest.writeString(this.advertisingId);
        dest.writeString(this.language);
        dest.writeString(this.osType);
        dest.writeString(this.country);
        // writeValue stores a type tag before the value, which lets readValue restore a boxed Long
        // or a null.
        dest.writeValue(this.screenWidth);
        dest.writeValue(this.screenHeight);
        dest.writeString(this.appId);
        dest.writeString(this.region);
        dest.writeString(this.userKey);
        dest.writeString(this.appVersion);
        dest.writeString(this.templateId);
        dest.writeValue(this.scale);
    }
}
