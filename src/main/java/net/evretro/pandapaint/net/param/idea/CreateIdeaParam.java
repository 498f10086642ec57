/*
 * Holds the fields for creating an idea. The constructor fixes userId from the logged-in user, and
 * every other field starts as null or 0 until a caller fills it through the setters. clazz()
 * returns plain ResultBase and code() returns 106003. UpdateIdeaParam has the same shape but adds
 * ideaId and exposes userId.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 创建点子参数
 */
public class CreateIdeaParam implements IParam {
  int userId;// 用户ID

  String draftId;
  String name;// 点子名称
  String summary;// 点子简介

  String fullContent;// 完整内容
  String content;// 点子摘录内容
  String draftUrl;

  String coverUrl;// 封面图

  /**
   * Stays 0 unless setIsActive is called; the two activity times are independent strings, not
   * checked against this flag or against each other.
   */
  int isActive;// 是否是活动
  String activeStartTime;// 活动开始时间
  String activeEndTime;// 活动结束时间

  /**
   * Only userId is set here, and no getter or setter exists for it; AppState.loginUser must be
   * non-null at this point.
   */
  public CreateIdeaParam() {
    userId = AppState.loginUser.getId();
  }

  @Override
  public Class<? extends ResultBase> clazz() {
    return ResultBase.class;
  }

  @Override
  public String url() {
    return StringDecoder.decode("");
  }

  @Override
  public int code() {
    return 106003;
  }

  /**
   * These accessors do no validation, so the setters accept null strings and any int as given.
   */
  public String getActiveEndTime() {
    return activeEndTime;
  }

  public String getActiveStartTime() {
    return activeStartTime;
  }

  public String getContent() {
    return content;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public String getDraftId() {
    return draftId;
  }

  public String getDraftUrl() {
    return draftUrl;
  }

  public String getFullContent() {
    return fullContent;
  }

  public int getIsActive() {
    return isActive;
  }

  public String getName() {
    return name;
  }

  public String getSummary() {
    return summary;
  }

  public void setActiveEndTime(String activeEndTime) {
    this.activeEndTime = activeEndTime;
  }

  public void setActiveStartTime(String activeStartTime) {
    this.activeStartTime = activeStartTime;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public void setDraftId(String draftId) {
    this.draftId = draftId;
  }

  public void setDraftUrl(String draftUrl) {
    this.draftUrl = draftUrl;
  }

  public void setFullContent(String fullContent) {
    this.fullContent = fullContent;
  }

  public void setIsActive(int isActive) {
    this.isActive = isActive;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }
}
