/*
 * Runnable that logs the running thread's name and sends a "login" message with an empty parameter
 * map through WebSocketManager; any exception is printed and swallowed.
 */
package com.talmero.booktime.comm.websocket.runnable;

import com.talmero.booktime.comm.websocket.WebSocketManager;

import java.util.HashMap;

public class Heartbeat
  implements Runnable
{
  public boolean beat = true;

  public void run() {
    try {
      System.out.println("login-----  threadname=" + Thread.currentThread().getName());
      WebSocketManager.getInstance(); WebSocketManager.send("login", new HashMap(), null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
