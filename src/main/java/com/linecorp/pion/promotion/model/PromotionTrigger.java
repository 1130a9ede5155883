/*
 * Holds one trigger's record together with the fields of the promotion template it refers to, and
 * converts it to and from a Template and Android ContentValues rows. The ContentValues constructor
 * reads back what toContentValuesWithPk writes: the timestamp travels as a decimal string and hide
 * as 1 or 0. getTemplate and the Template-based constructor move promotionId, channel, allowCache,
 * type and frame between the two types, so defaultLanguage and frameType are not carried over.
 */
package com.linecorp.pion.promotion.model;

import android.content.ContentValues;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PromotionTrigger {

  // promotion info + trigger info
  private String triggerId;
  private String promotionId;
  private String channel;
  private boolean allowCache;
  private String type;
  private String frame;

  private Long lastAccessTimestamp;
  private Boolean hide;

  @Builder
  public PromotionTrigger(String triggerId, String promotionId, String channel, boolean allowCache, String type, String frame, Long lastAccessTimestamp, Boolean hide) {
    this.triggerId = triggerId;
    this.promotionId = promotionId;
    this.channel = channel;
    this.allowCache = allowCache;
    this.type = type;
    this.frame = frame;
    this.lastAccessTimestamp = lastAccessTimestamp;
    this.hide = hide;
  }

  /**
   * Takes the template's frameJson as frame, so getTemplate on the result gives back the same
   * frame text.
   */
  public PromotionTrigger(String triggerId, Template template, Long lastAccessTimestamp, Boolean hide) {
    this.triggerId = triggerId;
    this.promotionId = template.getPromotionId();
    this.channel = template.getChannel();
    this.allowCache = template.isAllowCache();
    this.type = template.getType();
    this.frame = template.getFrameJson();
    this.lastAccessTimestamp = lastAccessTimestamp;
    this.hide = hide;
  }

  public PromotionTrigger(ContentValues contentValues) {
    this.promotionId = contentValues.getAsString("promotionId");
    this.triggerId = contentValues.getAsString("triggerId");
    this.channel = contentValues.getAsString("channel");
    // The Boolean is unboxed into the primitive field, so the row must contain allowCache or this
    // line throws.
    this.allowCache = contentValues.getAsBoolean("allowCache");
    this.type = contentValues.getAsString("type");
    this.frame = contentValues.getAsString("frame");
    // The timestamp is stored as text, so "1500" parses to 1500L, while a missing or non-numeric
    // value throws NumberFormatException.
    this.lastAccessTimestamp = Long.parseLong(contentValues.getAsString("lastAccessTimestamp"));
    // Only a stored 1 means hidden: 0 or 2 both give false, and a missing key throws when the null
    // Integer is unboxed.
    this.hide = contentValues.getAsInteger("hide") == 1;
  }

  public Template getTemplate() {
    return Template.builder()
      .promotionId(promotionId)
      .channel(channel)
      .allowCache(allowCache)
      .type(type)
      .frameJson(frame)
      .build();
  }

  public ContentValues toContentValues() {
    ContentValues contentValues = new ContentValues();
    // lastAccessTimestamp and hide are both unboxed here, so both must be non-null before calling;
    // triggerId and promotionId are left out of this map.
    contentValues.put("lastAccessTimestamp", Long.toString(this.getLastAccessTimestamp()));
    contentValues.put("allowCache", this.isAllowCache());
    contentValues.put("channel", this.getChannel());
    contentValues.put("type", this.getType());
    contentValues.put("frame", this.getFrame());
    contentValues.put("hide", this.getHide() ? 1 : 0);
    return contentValues;
  }

  /**
   * Adds the two identifying keys to toContentValues, giving the full row that the ContentValues
   * constructor reads back.
   */
  public ContentValues toContentValuesWithPk() {
    ContentValues contentValues = this.toContentValues();
    contentValues.put("triggerId", this.getTriggerId());
    contentValues.put("promotionId", this.getPromotionId());
    return contentValues;
  }

}
