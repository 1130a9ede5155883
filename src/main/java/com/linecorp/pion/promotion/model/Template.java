/*
 * Describes a promotion template, built from a builder, a JSON object string or an Android Parcel.
 * The JSON constructor requires promotionId and defaults every other field, reading the JSON key
 * frame into frameJson. writeToParcel and the private Parcel constructor, which is reached through
 * CREATOR, must handle the seven fields in the same order, with allowCache packed into one byte.
 */
package com.linecorp.pion.promotion.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * promotion template information object
 */

@Data
@NoArgsConstructor
public class Template implements Parcelable {

  private String promotionId;
  private String channel;
  private boolean allowCache;
  private String type;
  private String defaultLanguage;
  private String frameJson;
  private String frameType;

  @Builder
  public Template(String promotionId, String channel, boolean allowCache, String type, String defaultLanguage, String frameJson, String frameType) {
    this.promotionId = promotionId;
    this.channel = channel;
    this.allowCache = allowCache;
    this.type = type;
    this.defaultLanguage = defaultLanguage;
    this.frameJson = frameJson;
    this.frameType = frameType;
  }

  public Template(String jsonString) throws JSONException {
    JSONObject templateJO = new JSONObject(jsonString);
    // getString throws JSONException when promotionId is absent, while each optString below yields
    // an empty string and optBoolean yields false for a missing key.
    this.promotionId = templateJO.getString("promotionId");
    this.channel = templateJO.optString("channel");
    this.allowCache = templateJO.optBoolean("allowCache");
    this.type = templateJO.optString("type");
    this.defaultLanguage = templateJO.optString("defaultLanguage");
    this.frameJson = templateJO.optString("frame");
    this.frameType = templateJO.optString("frameType");
  }

  private Template(Parcel in) {
    promotionId = in.readString();
    channel = in.readString();
    // Fields are read in exactly the order writeToParcel writes them, with frameJson before
    // defaultLanguage on both sides, so reordering either side shifts every later value.
    allowCache = in.readByte() != 0;
    type = in.readString();
    frameJson = in.readString();
    defaultLanguage = in.readString();
    frameType = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(promotionId);
    dest.writeString(channel);
    // Any nonzero byte reads back as true, so 1 and 0 round-trip to true and false.
    dest.writeByte((byte) (allowCache ? 1 : 0));
    dest.writeString(type);
    dest.writeString(frameJson);
    dest.writeString(defaultLanguage);
    dest.writeString(frameType);
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  /**
   * Android uses this to rebuild Template instances from a Parcel, and newArray supplies typed
   * arrays of the requested size.
   */
  public static final Creator<Template> CREATOR = new Creator<Template>() {
    @Override
    public Template createFromParcel(Parcel in) {
      return new Template(in);
    }

    @Override
    public Template[] newArray(int size) {
      return new Template[size];
    }
  };

}
