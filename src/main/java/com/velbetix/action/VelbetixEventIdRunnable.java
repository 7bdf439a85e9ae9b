package com.velbetix.action;

// gets the google advertising id off the main thread, then starts the chain
public class VelbetixEventIdRunnable implements Runnable {
	private VelbetixEvent event;

	public VelbetixEventIdRunnable(VelbetixEvent event) {
		this.event = event;
	}

	@Override
	public void run() {
		event.getIdThread();
		event.handler.sendEmptyMessage(VelbetixEventHandler.START_CONNECTION);
	}
}
