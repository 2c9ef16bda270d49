package com.qualerex.sdk.chat;

/**
 * A utility class to provide references to the properties of the data used in data binding layout files.
 */
public class BR {
  /**
   * _all is 0; the other properties take ids 1 to 11, one each, so every id here is distinct.
   */
  public static final int _all = 0;

  public static final int activeMessageSend = 1;

  public static final int channelLastActive = 2;

  public static final int channelName = 3;

  public static final int command = 4;

  public static final int isAttachFile = 5;

  public static final int noConnection = 6;

  public static final int offlineText = 7;

  public static final int onlineStatus = 8;

  public static final int showMainProgressbar = 9;

  public static final int user = 10;

  public static final int viewModel = 11;
}
