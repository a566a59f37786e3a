/*
 * Empty final class with no fields or methods; it carries no state or behavior.
 */
package org.quatetix.mc.remotecontrol.adb;

public final class AdbCommand$$ExternalSyntheticBackport0 {
}
