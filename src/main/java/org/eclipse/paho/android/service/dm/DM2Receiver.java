package org.eclipse.paho.android.service.dm;

/**
 * A second daemon receiver, doing what {@link DM1Receiver} does.
 */
public class DM2Receiver extends DM1Receiver {
}
