/*
 * Fans busy and free events out to every registered monitor. It also remembers the task of the
 * latest busy event, so a monitor added while work is in progress is sent that busy event at once
 * instead of waiting for the next one.
 */
package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.util.interactor.CMMonitor;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class CMMonitorDispatcher implements CMMonitor {
	/**
	 * Null before any busy event and after each free event. It is volatile so that addMonitor on
	 * another thread sees the latest value.
	 */
	private volatile String fLatestTask = null;
	private final Collection<CMMonitor> fMonitors;
	
	public CMMonitorDispatcher() {
		fMonitors = new CopyOnWriteArrayList<CMMonitor>();
	}
	
	public void addMonitor(final CMMonitor monitor) {
		fMonitors.add(monitor);
		// The field is read once into a local so that a concurrent free event cannot null it
		// between the check and the send.
		final String latestTask = fLatestTask;
		if (latestTask != null) {
			monitor.sendCMBusyEvent(latestTask);
		}
	}
	
	public void removeMonitor(CMMonitor monitor) {
		fMonitors.remove(monitor);
	}
	
	public void sendCMBusyEvent(final String s) {
		fLatestTask = s;
 		// The copy-on-write list lets monitors be added or removed during this loop without
 		// disturbing it.
 		for(final CMMonitor monitor : fMonitors) {
			monitor.sendCMBusyEvent(s);
		}
	}
	
	public void sendCMFreeEvent() {
		fLatestTask = null;

 		for(final CMMonitor monitor : fMonitors) {
			monitor.sendCMFreeEvent();
		}
	}
}
