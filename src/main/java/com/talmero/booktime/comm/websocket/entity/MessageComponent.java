package com.talmero.booktime.comm.websocket.entity;

/**
 * A screen part that takes server pushes. WebSocketManager declares a map of them by push type
 * but never fills it.
 */
public class MessageComponent {
}
