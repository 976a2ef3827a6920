package com.zenvora.chat.uikit;

/**
 * The UI kit's name for the app's RxTool.
 */
public class RxTool extends com.zenvora.chat.Util.RxTool {
}
