package com.game.channelsdk.callback;

/**
 * Handed to Helper by APIManager.InitSDK; no caller asks anything more of it.
 */
public class AlwaysCallback {
}
