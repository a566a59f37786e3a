/*
 * Declares DevEntity as an empty class with no declared members.
 */
package org.quatetix.mc.remotecontrol.db.entity;

public class DevEntity {
}
