/*
 * Broadcast kinds identified by ordinal, so the int message code (msgWhat) equals ordinal().
 * Inserting a constant anywhere but the end shifts every later code.
 */
package org.quatetix.mc.remotecontrol.enums;

public enum RCBroadcastType {
   // ----------- BROADCAST 类型-----------
   UNKNOWN,
   KB_SIZE_CHANGED,
   DEV_PAIR,
   DEV_CONNECTED,
   DEV_FORBIDDEN,
   DEV_NOTIFICATION,
   APP_UPDATE;

   public boolean is(int msgWhat) {
      return ordinal() == msgWhat;
   }

   /**
    * Negative or too-large ordinals give UNKNOWN. With seven constants, of(7) returns UNKNOWN and
    * of(6) returns APP_UPDATE.
    */
   public static RCBroadcastType of(int ordinal) {
      var vs = values();
      return ordinal < 0 || ordinal >= vs.length ? UNKNOWN : vs[ordinal];
   }
}
